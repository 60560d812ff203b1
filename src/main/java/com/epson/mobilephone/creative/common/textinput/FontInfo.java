/*
 * Describes one selectable font: a key name, a display name, flags for Japanese support and for
 * how height is measured, and a TypefaceProvider that turns the key into a Typeface. One provider
 * copies the font from the app's assets under fonts/ into internal storage on first use and then
 * loads it from there; the other loads the key from a fixed directory. A provider returns null
 * when the font file is absent, and FontInfo passes that null on to its callers and to Paint.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.epson.sd.common.util.EpLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FontInfo {
    private String mFontKeyName;
    private String mDisplayName;
    private TypefaceProvider mTypefaceProvider;
    private boolean mIsContainedJapanese;
    private boolean mHeightUseBottom;

    private boolean mIsValid;

    /**
     * The key name is passed in on each call rather than stored, so one provider instance can
     * serve several FontInfo entries.
     */
    public interface TypefaceProvider {
        Typeface getTypeface(Context context, String keyName);
    }

    /**
     * Assetsからの読み込み＆キャッシュ法
     */
    public static class InternalStorageTypefaceProvider implements TypefaceProvider {
        private String mRelativePath;
        public InternalStorageTypefaceProvider(String relativePath) {
            mRelativePath = relativePath;
        }

        @Override
        public Typeface getTypeface(Context context, String keyName) {
            // The copy must come first, because the load below only reads the file in internal
            // storage; a font not copied yet would otherwise give null.
            copyTypeFaceToInternalStorage(context, keyName);

            // Resolves the same directory as copyTypeFaceToInternalStorage; the two must stay in
            // step or the copied file would not be found.
            File fontsDir;
            if (mRelativePath != null) {
                File filesDir = context.getFilesDir();
                fontsDir = new File(filesDir, mRelativePath);
            } else {
                fontsDir = context.getFilesDir();
            }
            File fontFile = new File(fontsDir, keyName);
            //ファイルが無い場合はnullが返る
            return FontUtil.getFont(fontFile.getPath());

        }

        // Assetsフォルダにあるフォントをファイルにコピーする（存在する場合や失敗した場合は何もしない）
        private void copyTypeFaceToInternalStorage(Context context, String keyName){
            File fontToDir;

            if (mRelativePath != null) {
                File filesDir = context.getFilesDir();
                fontToDir = new File(filesDir, mRelativePath);
            } else {
                fontToDir = context.getFilesDir();
            }

            File fontToFile = new File(fontToDir, keyName);
            // An existing file is trusted as complete. A partial copy is removed when the copy
            // fails with an IOException.
            if (fontToFile.exists()) {
                //ファイルが存在する場合は何もしない
                return;
            }

            // When the directory is missing and cannot be created, nothing is copied and
            // getTypeface ends up with null.
            if (!fontToDir.exists()) {
                if (!fontToDir.mkdirs()) {
                    EpLog.e("Epson", "Failed create directory: " + fontToDir.getAbsolutePath());
                    //ディレクトリの作成に失敗した場合は何もしない
                    return;
                }
            }

            //コピー
            try (InputStream is = context.getAssets().open("fonts/" + keyName); OutputStream os = new FileOutputStream(fontToFile)) {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                EpLog.d("Epson", "Font succeed copied to: " + fontToFile.getAbsolutePath());
            } catch (IOException e) {
                //InternalStorageにコピーできない場合は途中までのファイルを削除する
                EpLog.e("Epson", "failed copy font to internal storage", e);
                // try-with-resources has already closed both streams when this runs, so the
                // partial file is no longer open; if opening the asset failed, the output file was
                // never created and this delete finds nothing.
                fontToFile.delete();
            }
        }
    }

    /**
     * 絶対パス文字列からtypefaceを生成するのみ
     */
    public static class AbsolutePathTypefaceProvider implements TypefaceProvider {
        private String mFontPath;
        public AbsolutePathTypefaceProvider(String fontPath) {
            mFontPath = fontPath;
        }
        @Override
        public Typeface getTypeface(Context context, String keyName) {
            // Joins the configured directory and the key, e.g. "/system/fonts" and
            // "DroidSerif-Regular.ttf" give "/system/fonts/DroidSerif-Regular.ttf"; nothing is
            // copied or cached.
            File dir = new File(mFontPath);
            File file = new File(dir, keyName);
            return FontUtil.getFont(file.getPath());
        }
    }
    /**
     *
     * @param keyName Typeface取得時のキー
     * @param displayName　表示名
     * @param typefaceProvider　typefaceを生成するクラス
     * @param isContainedJapanese　日本語も表示できるか
     *
     * @param isHeightUseBottom　文字の高さを計算する際に、descentを使うか、bottomを利用するか
     */
    public FontInfo(String keyName,
                    String displayName,
                    TypefaceProvider typefaceProvider,
                    boolean isContainedJapanese,
                    boolean isHeightUseBottom ){
        mFontKeyName = keyName;
        mDisplayName = displayName;
        mTypefaceProvider = typefaceProvider;
        mIsContainedJapanese = isContainedJapanese;
        mHeightUseBottom = isHeightUseBottom;
    }

    public String getKeyName(){
        return mFontKeyName;
    }

    public String getDisplayName(){
        return mDisplayName;
    }

    public void setDisplayName(String displayName){
        mDisplayName = displayName;
    }

    public Typeface getTypeface(Context context){
        // A missing provider or key yields null instead of an exception.
        if((mTypefaceProvider == null) || (mFontKeyName == null)) { return null; }
        return mTypefaceProvider.getTypeface(context, mFontKeyName);
    }

    public boolean isContainedJapanese(){
        return mIsContainedJapanese;
    }

    public void setTypefaceToPaint(Context context, Paint paint){
        Typeface typeface = getTypeface(context);
        // A null typeface resets the paint to its default typeface.
        paint.setTypeface(typeface);
    }

    // フォントの高さを取得する。
    // ascentとdescent(またはbottom)から計算する。
    public int getFontVirtualHeight(Paint paint){
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float x2 = mHeightUseBottom ? fontMetrics.bottom : fontMetrics.descent;

        // ascent is negative above the baseline, so it is negated, and each part is rounded on its
        // own, e.g. ascent -38.6 and descent 10.2 give 39 + 10 = 49, while bottom 11.7 in place of
        // descent gives 39 + 12 = 51.
        return Math.round(-fontMetrics.ascent) + Math.round(x2);
    }
}
