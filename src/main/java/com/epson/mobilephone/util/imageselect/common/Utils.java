/*
 * Static helpers that turn file names into extensions and MIME type strings through ExtType and
 * MimeType, check photo files and storage state, and set up edge-to-edge layout. getExtType
 * expects an extension with its dot, not a whole file name, so isPhotoFile and checkMimeType first
 * pass names through getExtention. edgeToEdge installs an insets listener that sets margins on a
 * view and, on API 35 and above, colors the window areas around it.
 */
package com.epson.mobilephone.util.imageselect.common;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Locale;

public class Utils {

	private static String TAG = Utils.class.getSimpleName();

	private Utils() {
	};

    /**
     * Text after the last dot: "a.b.JPG" gives "JPG"; no dot, or only a leading dot as in ".jpg",
     * gives null.
     */
    public static String getSuffix(final String fileName) {
        if (fileName == null) {
            return null;
        }

        int point = fileName.lastIndexOf(".");

        if (point != -1 && point != 0) {
            return (fileName.substring(point + 1));
        }
        return null;
    }

    /**
     * Case is kept, "photo.JPG" giving ".JPG"; getExtType lowercases later.
     */
    public static String getExtention(final String fileName) {
        String suffix = getSuffix(fileName);
        if (suffix == null) {
            return null;
        }
        return new StringBuilder().append(".").append(suffix).toString();
    }

    public static String getExtType(final String fileName) {

        if (fileName == null) {
            return null;
        }

        // A fixed locale keeps lowercasing stable: under a Turkish default locale ".HEIC" would
        // get a dotless i and miss FileType_HEIF.
        String extName = fileName.toLowerCase(Locale.ENGLISH);

        //MimeType
        ExtType extType = ExtType.toExtType(extName);

        // A whole file name such as "a.pdf" matches no constant and ends at default with null.
        switch (extType) {

            case FileType_PDF:
                return com.epson.mobilephone.util.imageselect.common.MimeType.PDF_TYPE.toString();

            case FileType_WORD_1:
                return com.epson.mobilephone.util.imageselect.common.MimeType.DOC_TYPE_1.toString();

            case FileType_WORD_2:
                return com.epson.mobilephone.util.imageselect.common.MimeType.DOCX_TYPE_2.toString();

            case FileType_EXCEL_1:
                return com.epson.mobilephone.util.imageselect.common.MimeType.EXCEL_TYPE_1.toString();

            case FileType_EXCEL_2:
                return com.epson.mobilephone.util.imageselect.common.MimeType.EXCEL_TYPE_2.toString();

            case FileType_POWERPOINT_1:
                return com.epson.mobilephone.util.imageselect.common.MimeType.POWERPOINT_TYPE_1.toString();

            case FileType_POWERPOINT_2:
                return com.epson.mobilephone.util.imageselect.common.MimeType.POWERPOINT_TYPE_2.toString();

            case FileType_TXT:
                return com.epson.mobilephone.util.imageselect.common.MimeType.TEXT_TYPE.toString();

            case FileType_RTF:
                return com.epson.mobilephone.util.imageselect.common.MimeType.RTF_TYPE.toString();

            case FileType_CSV:
                // Returned as a literal, so this text differs from MimeType.CSV_TYPE.
                return "text/csv";

            case FileType_HTML_1:
                //break through

            case FileType_HTML_2:
                return com.epson.mobilephone.util.imageselect.common.MimeType.HTML_TYPE.toString();

            case FileType_JPG:
                //break through

            case FileType_JPEG:
                return com.epson.mobilephone.util.imageselect.common.MimeType.IMAGE_TYPE.toString();

            case FileType_PNG:
                return com.epson.mobilephone.util.imageselect.common.MimeType.IMAGE_TYPE_PNG.toString();

            case FileType_BMP:
                return com.epson.mobilephone.util.imageselect.common.MimeType.IMAGE_TYPE_BMP.toString();

            case FileType_HEIF:
                return MimeType.IMAGE_TYPE_HEIF.toString();

            default:
                return null;
        }
    }

    /**
     * Returns true if the file name has a JPEG or HEIF extension.
     *
     * @param fileName file name
     * @return true if the file is a photo file
     */
    public static boolean isPhotoFile(final String fileName) {

        if (fileName == null) {
            return false;
        }

        // Traced: "IMG_1.HEIC" gives ".HEIC", then "image/heif", then IMAGE_TYPE_HEIF and true;
        // "a.png" reaches IMAGE_TYPE_PNG and false.
        String extension = getExtention(fileName);
        if (extension == null) {
            return false;
        }

        String mimeType = getExtType(extension);
        if (mimeType == null) {
            return false;
        }

        MimeType mimeTypeStr = MimeType.toMimeType(mimeType);
        switch (mimeTypeStr) {

            case IMAGE_TYPE:
                //Fall Through

            case IMAGE_TYPE_HEIF:
                return true;

            default:
                return false;
        }
    }

    /**
     * Returns true if the type is correct
     * @param fileName file name
     * @param mimeType correct mime type
     * @return true if match
     */
    public static boolean checkMimeType(final String fileName, final String mimeType) {

        if (mimeType == null) {
            return false;
        }

        // A null file name or unknown extension makes this null and the comparison false;
        // "report.csv" matches "text/csv" but not MimeType.CSV_TYPE's text.
        String mimeTypeFromFile = getExtType(getExtention(fileName));
        if (mimeType.equalsIgnoreCase(mimeTypeFromFile)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the external storage status is "mounted".
     *
     * @return true if the external storage status is "mounted".
     */
    public static boolean isMediaMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * エッジ ツー エッジを設定する
     *
     *
     * @param activity アクティビティ
     * @param targetView Insetsを適用させるView
     * @param statusBarColor ステータスバー予約領域の色 (必ず不透明色を指定すること)
     * @param otherColor その他予約領域の色 (透明色を許容しているので、制限に気を付けること)
     */
    public static void edgeToEdge(Activity activity, View targetView, int statusBarColor, int otherColor) {

        // システムバーの Insets を受け取り、その分のマージンを targetView に設定するリスナーを設置
        ViewCompat.setOnApplyWindowInsetsListener(targetView, (v, windowInsets) -> {

            // The listener runs on every insets dispatch, so margins follow changes in the bars,
            // such as after rotation.
            Insets mainInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Casts the layout params, so targetView's parent must give it margin-capable params
            // or this throws ClassCastException.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            lp.leftMargin = mainInsets.left;
            lp.topMargin = mainInsets.top;
            lp.rightMargin = mainInsets.right;
            lp.bottomMargin = mainInsets.bottom;

            v.setLayoutParams(lp);

            Window window = activity.getWindow();
            if (window != null) {
                // On API 35 and above, where apps targeting it are drawn edge to edge, the areas
                // behind the bars get colors here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    // ナビゲーションバーのコントラスト強制を無効にする
                    window.setNavigationBarContrastEnforced(false);

                    // その他予約領域の色を設定する
                    window.getDecorView().setBackgroundColor(otherColor);

                    //ステータス用の余白、予約領域の描画
                    ViewGroup content = window.findViewById(android.R.id.content);

                    // 子viewが一つだけで、Insets が取得できている場合のみ追加する
                    if (content != null
                            && content.getChildCount() == 1
                            && mainInsets.top > 0
                            && mainInsets.bottom > 0
                    ) {
                        // ステータスバーの色に着色するだけの View を追加
                        View sv = new View(activity);
                        sv.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                mainInsets.top
                        ));
                        sv.setBackgroundColor(statusBarColor);

                        // Once added, the content has two children, so later insets dispatches
                        // fail the single-child check and add no further bar view; the view is as
                        // tall as the top inset.
                        content.addView(sv);
                    }

                }
            }

            // Insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });
    }

}
