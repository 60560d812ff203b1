/*
 * Shows a print preview of Facebook photos inside a chosen decorative frame and builds the print
 * job from it. onCreate restores print and frame settings from shared preferences, then a delayed
 * handler message starts AllReloadTask, which downloads the photos and the album link in the
 * background and fills EPPreviewImageView. loadFrameRects renders the user name, QR code, post
 * text, date and logo overlays into bitmaps for the frame picked in the horizontal thumbnail
 * gallery, following the flags loadEnableFrameRects reads from the options store. The print button
 * posts START_PRINT, and CreatePrintDataTask writes the background, frame and overlay bitmaps as
 * BMP files, computes normalized crop rectangles and launches PrintProgress. The PrintSetting,
 * FacebookPrintSetting, Prefs_Facebook_Config and Prefs_Facebook_Options stores are the state
 * shared with the settings, options and login screens.
 */
package com.epson.mobilephone.creative.variety.facebookprint.print;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.common.escpr.EscprLib;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.common.util.epimage.EPImage;
import com.epson.mobilephone.common.util.epimage.EPImageUtil;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.data.EPImageList;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.print.PrintProgress;
import com.epson.mobilephone.creative.common.util.BMPFile;
import com.epson.mobilephone.creative.common.util.EpFileCP;
import com.epson.mobilephone.creative.common.util.EpText2Bitmap;
import com.epson.mobilephone.creative.common.widgets.SimpleGalleryRecyclerViewAdapter;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.variety.facebookprint.common.ContentManager;
import com.epson.mobilephone.creative.variety.facebookprint.common.FacebookPrintUtils;
import com.epson.mobilephone.creative.variety.facebookprint.facebook.FacebookAlbumData;
import com.epson.mobilephone.creative.variety.facebookprint.facebook.FacebookPhotoData;
import com.epson.mobilephone.creative.variety.facebookprint.options.ActivityFacebookOptionsMain;
import com.epson.mobilephone.creative.variety.facebookprint.printsetting.FacebookPrintSettingScr;
import com.epson.mobilephone.creative.variety.facebookprint.qrcode.EpQr;
import com.epson.mobilephone.creative.variety.facebookprint.selectimage.ActivityFacebookLogin;
import com.epson.sd.common.util.EpFile;
import com.epson.sd.common.util.EpLog;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.zxing.WriterException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects FacebookPhotoData and FacebookAlbumData extras; without extras it forwards to the login
 * screen and waits for that screen's result instead of building the preview.
 */
public class ActivityViewImageSelect extends ActivityIACommon implements CommonDefine, View.OnClickListener {

    private GaTrackerData mGaTrackerData;
    /**
     * Message codes for the what field of mHandler messages; START_PRINT also serves as the
     * default value of the StartActivityFrom extra.
     */
    private final int PREVIEW_LOAD_DIALOG_SHOW = 0;
    private final int PREVIEW_LOAD_DIALOG_DISMISS = 1;
    private final int LOAD_ALL_IMAGE = 3;
    private final int START_PRINT = 5;
    private final int UPDATE_PAPERSIZE_TEXT = 6;
    private final int OUT_OF_MEMORY_ERROR = 7;
    private final int SHOW_ERROR_DIALOG = 8;

    /**
     * Codes carried in arg1 of a SHOW_ERROR_DIALOG message; ERROR_FILE_NOT_FOUND has no case in
     * the handler, so it yields a dialog with an empty message.
     */
    private final int ERROR_FILE_NOT_FOUND = 0;
    private final int ERROR_LOAD_PROJECT = 1;
    private final int ERROR_LOAD_FACEBOOK_PHOTO = 2;

    private TextView papersizeTextView = null;      // 用紙サイズ名
    private EPPreviewImageView previewImageView = null;     // プレビュー用イメージ
    private TextView pageTextView = null;       // ページ表示
    private RecyclerView gallery = null;            // ギャラリー表示
    private Button addButton = null;        //写真追加ボタン
    private Button rotateButton = null;     // 回転ボタン
    private Button optionsButton = null;    //　オプションボタン
    private Button printButton = null;      // プリントボタン
    private int startActivityFrom = 0; //このActivityを起動した方
    /**
     * Downloaded photos. AllReloadTask fills it only while it is empty, so later reloads reuse the
     * files already fetched; CreatePrintDataTask replaces it with the list held by the preview.
     */
    private EPImageList imageList = new EPImageList();
    private SimpleGalleryRecyclerViewAdapter galleryAdapter = null;


    /**
     * Index into every list of frameInfoList and persisted as FBC_FrameNo; 0 is the entry shown
     * without frame or background images.
     */
    private int frameNo = 0;        // ユーザーの選択したフレーム
    FrameInfoList frameInfoList = null; // フレームパターン

    private String currentPrinterName = "";
    private int currentLayout = 2;
    private int currentPaperSize = 0;           // PAPER_SIZE
    private int currentColor = 0;
    /**
     * Set by loadFrameRects when the frame is wider than tall; it selects the rotated geometry in
     * CreatePrintDataTask.
     */
    private boolean isPaperLandscape = false;

    private ProgressDialog loadDialog = null;
    private Context context = null;

    // FacebookOptionsの設定値
    private int options_name = 1;        //名前表示 1..表示あり 0..表示なし
    private int options_qr_code = 1;     //QRコード表示 0..表示なし 1..写真のリンク それ以外..アルバムのリンク
    private int options_post = 0;       //投稿文表示 0..表示あり 1..表示なし
    private int options_posted_day = 1;  //投稿日表示 0..表示なし 1..yyyy.mm.dd 2..mm.dd.yyyy 3..dd.mm.yyyy 4..yy.mm.dd 5..mm.dd.yy 6..dd.mm.yy
    private int options_facebook_logo = 1;  //FacebookLogoを表示 1..表示あり 0..表示なし

    /**
     * Photos passed in by the intent; AllReloadTask downloads each entry, while overlays and
     * option values read only index 0.
     */
    private List<FacebookPhotoData> dataObjectList = null;
    private FacebookAlbumData mAlbumData = null;
    /**
     * Filled by LoginTask from the Graph /me request; if still empty when loadFrameRects draws the
     * name, the photo poster's name is used and kept here.
     */
    private String loginUserName = "";

    // ダイアログ
    protected AlertDialog dialog = null;


    // ***************************************** >
    // onCreate
    // ***************************************** >
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_photo_preview);
        this.context = this;

        ensureInflaterFactory();

        mGaTrackerData = GaTrackerData.getInstance(this);

        // Pulls paper size, type and source, then COLOR, from the Facebook-specific store into the
        // shared PrintSetting store; onDestroy and a colour change in settings copy them back.
        copyPreference("FacebookPrintSetting", "PrintSetting");
        copyPreference_copy("FacebookPrintSetting", "PrintSetting");
        // Resets layout, quality, copies and image adjustments unless the select-photo button
        // turned FBC_Clear_Preference off before leaving.
        initFacebookPreference();

        setActionBar(R.string.DLP_APP_TITLE, true);

        // インテント取得
        Intent intent = getIntent();
        // The caller's origin defaults to START_PRINT when the StartActivityFrom extra is absent.
        startActivityFrom = intent.getIntExtra("StartActivityFrom", START_PRINT);


        // With extras present the name lookup starts at once on a worker thread; the rest of
        // onCreate does not wait for it.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            dataObjectList = bundle.getParcelableArrayList("FacebookPhotoData");    //インテントからFacebookPhotoDataを取得
            mAlbumData = this.getIntent().getExtras().getParcelable("FacebookAlbumData");           //インテントからFacebookAlbumDataを取得
            new LoginTask().execute();      //ログインユーザー名を取得する
        } else {
            // データが無い場合はFacebookのログイン画面へ
            Intent loginIntent = new Intent(this, ActivityFacebookLogin.class);
            // NextActivity names this class, and request code 239 is the one onActivityResult uses
            // to close this screen if it comes back still without photo data.
            loginIntent.putExtra("NextActivity", ActivityViewImageSelect.class.getName());
            this.startActivityForResult(loginIntent, 239);
            // FBC_Color is reset to -1 so that no saved frame colour overrides PrintSetting's
            // COLOR on the next start.
            SharedPreferences fprefs = this.getSharedPreferences("Prefs_Facebook_Config", 0);
            if (fprefs != null) {
                SharedPreferences.Editor editor = fprefs.edit();
                if (editor != null) {
                    editor.putInt("FBC_Color", -1);
                    editor.commit();
                }
            }
            // Returning here leaves previewImageView and the buttons unbound, which
            // ReleaseResources tolerates through its null check.
            return;
        }

        previewImageView = (EPPreviewImageView) findViewById(R.id.previewImageView);
        papersizeTextView = (TextView) findViewById(R.id.btn_paper_size);
        pageTextView = (TextView) findViewById(R.id.btn_photo_count);
        rotateButton = (Button) findViewById(R.id.btn_rotate);
        optionsButton = (Button) findViewById(R.id.btn_options);
        gallery = (RecyclerView) findViewById(R.id.gallery);
        addButton = (Button) findViewById(R.id.btn_select_photo);
        printButton = (Button) findViewById(R.id.btn_add);
        printButton.setOnClickListener(this);

        // The load dialog is shown and hidden only through PREVIEW_LOAD_DIALOG_SHOW and
        // PREVIEW_LOAD_DIALOG_DISMISS messages, and the user cannot cancel it.
        loadDialog = new ProgressDialog(context);
        loadDialog.setMessage(getString(R.string.str_load));
        loadDialog.setCancelable(false);

        // The preview starts empty until AllReloadTask supplies the downloaded list.
        previewImageView.setImageList(null);        //プレビュー画像を0に設定


        //PrintSettingの設定値を変数に読み込む
        SharedPreferences prefs = this.getSharedPreferences("PrintSetting", 0);
        if (prefs != null) {
            prefs = this.getSharedPreferences("PrintSetting", 0);
            currentPrinterName = prefs.getString("PRINTER_NAME", getString(R.string.str_lbl_title_scan));

            currentPaperSize = prefs.getInt("PAPER_SIZE", 0);

            // A stored size of 0 or 16 is replaced: 16 with type 42 when the printer's size list
            // contains 16 and the default locale's country is Japan, otherwise 10 with type 11.
            // For example a stored 16 in a US locale becomes 10 and 11; the choice is written back
            // to PrintSetting.
            if (currentPaperSize == 0 || currentPaperSize == 16) {

                // そのモデルに応じた用紙種類を選択する
                currentPaperSize = 10;
                int paperType = 11;
                int[] printer_paper_size = EscprLib.getInstance().get_paper_size();
                if (printer_paper_size != null) {
                    for (int i = 0; i < printer_paper_size.length; i++) {
                        if ((printer_paper_size[i] == 16)
                                && Locale.getDefault().getCountry().equals(Locale.JAPAN.getCountry())
                        ) {
                            currentPaperSize = 16;
                            paperType = 42;
                            break;
                        }
                    }
                }
                prefs = this.getSharedPreferences("PrintSetting", 0);
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("PAPER_SIZE", currentPaperSize);
                    editor.putInt("PAPER_TYPE", paperType);
                    editor.commit();
                }
            }

            // The LAYOUT and COLOR defaults apply only when those keys are absent from
            // PrintSetting.
            currentLayout = prefs.getInt("LAYOUT", 1);
            currentColor = prefs.getInt("COLOR", 0);
        }

        //Prefs_Facebook_ConfigからFrameNoの設定値を変数に読み込む
        prefs = this.getSharedPreferences("Prefs_Facebook_Config", 0);
        // A saved frame colour greater than 0 overrides PrintSetting's COLOR; the -1 written when
        // the screen opened without data leaves COLOR as read.
        if (prefs != null) {
            frameNo = prefs.getInt("FBC_FrameNo", 0);
            int color = prefs.getInt("FBC_Color", -1);
            if (color > 0) currentColor = color;
        }

        //options
        loadEnableFrameRects();

        // Frame data depends on the paper size, so it is loaded only after currentPaperSize is
        // final; loadFrameRects below indexes into it.
        frameInfoList = ContentManager.getFrameData(getResources(), currentPaperSize);

        previewImageView.setPaper(currentPaperSize);
        previewImageView.setLayout(currentLayout);
        previewImageView.setColor(currentColor);

        // With reload false the photo area and paper orientation are set; isReloadPhotos false
        // draws nothing and only reports whether the frame has overlay areas, which enables or
        // disables the options button. Overlay bitmaps are drawn later in
        // AllReloadTask.onPostExecute.
        EnableOptions(loadFrameRects(frameNo, 0, false, false));

        // 用紙サイズ名を設定
        papersizeTextView.setText(getPaperSizeName());

        rotateButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // The placeholder printer name means no printer has been chosen, so printing stays
        // disabled.
        if (currentPrinterName.equals(this.getString(R.string.str_lbl_title_scan))) {
            printButton.setEnabled(false);
        }

        //プリントのテンポラリデータ削除
        EpFileCP.clearTempFoler(TEMP_VIEW_FOLDER);

        // imageList is emptied here, so AllReloadTask will download every photo.
        imageList.clear();
        if (null != intent) {
            // When the intent carries none of listAlbum, imageList or from, copies and image
            // adjustments are reset, unless FBC_Clear_Preference was turned off by the
            // select-photo button.
            if ((intent.getStringArrayListExtra("listAlbum") == null)
                    && (intent.getStringArrayListExtra("imageList") == null)
                    && (-1 == intent.getIntExtra("from", -1))) {
                prefs = this.getSharedPreferences("PrintSetting", 0);
                boolean clearFlag = prefs.getBoolean("FBC_Clear_Preference", true);
                if (clearFlag == true) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("COPIES", 1);
                    editor.putInt("BRIGHTNESS", 0);
                    editor.putInt("CONTRAST", 0);
                    editor.putInt("SATURATION", 0);
                    editor.commit();
                }
            }
        }

        // prefs refers to PrintSetting only if the block above ran; otherwise it still refers to
        // the Prefs_Facebook_Config store. imageList is empty at this point, so END_PAGE is
        // written as 0.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putBoolean("PRINT_ALL", true);
                editor.putInt("START_PAGE", 1);
                editor.putInt("END_PAGE", imageList.size());
                editor.commit();
            }
        }

        // Gallery items are frame thumbnails, not photos; their count follows frameThumbnailList
        // and is 0 while no frame data exists.
        galleryAdapter = new SimpleGalleryRecyclerViewAdapter(this) {
            @Override
            public int getItemCount() {
                if ((frameInfoList == null) || (frameInfoList.frameThumbnailList == null))
                    return 0;
                else {
                    return frameInfoList.frameThumbnailList.size();
                }
            }

            @Override
            protected void OnClickListener(int position) {
                // Tapping the frame that is already selected does nothing.
                if (frameNo != position) {
                    itemSelected(position);
                }
            }

            @Override
            protected Bitmap getThumbnail(int position) {
                // Thumbnails are decoded from assets on every bind; an out-of-range position or an
                // unreadable asset gives null.
                ArrayList<String> thumbnailList = frameInfoList.frameThumbnailList;
                if ((thumbnailList == null) || (thumbnailList.size() <= 0) || (position >= thumbnailList.size())) {
                    return null;
                }
                String fname = thumbnailList.get(position);
                try {
                    InputStream istr = getResources().getAssets().open(fname);
                    Bitmap bm = BitmapFactory.decodeStream(istr);
                    return bm;
                } catch (IOException e) {
                    // ファイル開けなかった場合は何もしないで帰る。ダイアログも出さない
                    e.printStackTrace();
                }
                return null;
            }
        };

        // A grid with one row laid out horizontally, so frames scroll sideways.
        gallery.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        gallery.setAdapter(galleryAdapter);
        // Highlights the stored frame before any photo has loaded.
        setSelection(frameNo);
        // Turns the clear flag back on so the next normal entry resets settings; the select-photo
        // button turns it off only for the trip through the login screen.
        SharedPreferences prefs1 = this.getSharedPreferences("PrintSetting", 0);
        if (prefs1 != null) {
            SharedPreferences.Editor editor = prefs1.edit();

            if (editor != null) {
                editor.putBoolean("FBC_Clear_Preference", true);
                editor.commit();
            }
        }


        // AllReloadTask is started from the handler 300 ms later, after onCreate has returned,
        // rather than inline.
        mHandler.sendEmptyMessageDelayed(LOAD_ALL_IMAGE, 300);
    }


    /*******************************************************************************
     * 関数名　：setSelection
     * 機能　　：ギャラリーの選択画像を設定するメソッド
     * 引数　　：position　表示位置
     * 戻り値　：なし
     ******************************************************************************/
    private void setSelection(int position) {
        // Highlights the item in the adapter and scrolls the strip so it is visible; positions are
        // frame indices.
        galleryAdapter.setSelection(position);
        gallery.scrollToPosition(position);
    }


    /*******************************************************************************
     * 関数名　：itemSelected
     * 機能　　：アイテムを選択する時に呼ばれるメソッド
     * 引数　　：position　表示位置
     * 戻り値　：なし
     ******************************************************************************/
    private void itemSelected(int position) {
        // The choice is persisted first, so this screen reopens with the same frame next time.
        frameNo = position;
        SharedPreferences prefs = this.getSharedPreferences("Prefs_Facebook_Config", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("FBC_FrameNo", frameNo);
            editor.commit();
        }

        // Photo rotation returns to its default whenever the frame changes.
        previewImageView.resetRotate();

        // Frame 0 gets no overlays: name, QR, date and logo receive 0, and comment receives 1, the
        // value options_post uses for hidden. Other frames take the user's saved flags.
        if (frameNo == 0) {
            previewImageView.setEnableName(0);
            previewImageView.setEnableQrCode(0);
            previewImageView.setEnableComment(1);
            previewImageView.setEnableDate(0);
            previewImageView.setEnableLogo(0);

            // isReloadPhotos true rebuilds the overlay bitmaps for photo 0; the returned flag
            // enables the options button only when the frame has an overlay area.
            EnableOptions(loadFrameRects(frameNo, 0, true, false));
        } else {
            previewImageView.setEnableName(options_name);
            previewImageView.setEnableQrCode(options_qr_code);
            previewImageView.setEnableComment(options_post);
            previewImageView.setEnableDate(options_posted_day);
            previewImageView.setEnableLogo(options_facebook_logo);

            EnableOptions(loadFrameRects(frameNo, 0, true, false));
        }

        setSelection(position);

        try {
            if (frameNo == 0) {
                previewImageView.setFrameImage(null);
                previewImageView.setBackgroundImage(null);
            } else {
                // Frame and background asset names come from parallel lists at the same index as
                // the frame.
                previewImageView.setFrameImage(frameInfoList.frameList.get(frameNo));
                previewImageView.setBackgroundImage(frameInfoList.backgroundList.get(frameNo));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        previewImageView.invalidate();
    }


    /**
     * Uri の 表示名を取得する
     *
     * @param resolver ContentResolver
     * @param uri      Uri File Uri
     * @return String uri の 表示名
     */
    public static String getContentName(ContentResolver resolver, Uri uri) {
        // Reads DISPLAY_NAME from the first row of the query and returns null when the provider
        // gives no such column.
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
        cursor.moveToFirst();
        int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
        if (nameIndex >= 0) {
            return cursor.getString(nameIndex);
        } else {
            return null;
        }
    }


    /*******************************************************************************
     * 関数名　：getRealPathFromURI
     * 機能　　：URIを実際のパスに変換するメソッド
     * 引数　　：contentUri　URI
     * 戻り値　：String 実際のパス
     ******************************************************************************/
    public String getRealPathFromURI(Uri contentUri) {
        // Reads the DATA column of the first row; getColumnIndexOrThrow throws
        // IllegalArgumentException when that column is absent.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    /*******************************************************************************
     * 関数名　：checkEPImage
     * 機能　　：EPImageが有効かを確認するメソッド
     * 引数　　：epImage　EPImage
     * 戻り値　：boolean
     ******************************************************************************/
    private boolean checkEPImage(EPImage epImage) {
        // An image counts as valid only when both source dimensions are positive; a 0 by 480 image
        // is rejected.
        if (epImage == null) {
            return false;
        }
        if (epImage.srcWidth > 0 && epImage.srcHeight > 0) {
            return true;
        }
        return false;
    }


    /*******************************************************************************
     * 関数名　：endsWith
     * 機能　　：文字列の終わりを比較するメソッド
     * 引数　　：checkItsEnd　チェックする文字列
     * 　　　　　fileName　ファイル名
     * 戻り値　：判定結果
     ******************************************************************************/
    private boolean endsWith(String checkItsEnd, String fileName) {
        // Returns true when checkItsEnd ends with fileName, ignoring case: endsWith("photo.JPG",
        // ".jpg") compares ".JPG" with ".jpg" and is true. A fileName longer than checkItsEnd
        // returns false before substring could get a negative index.
        if (fileName.length() > checkItsEnd.length()) {
            return false;
        }
        String comparison = checkItsEnd.substring(checkItsEnd.length() - fileName.length());
        return fileName.regionMatches(true, 0, comparison, 0, fileName.length());
    }


    /*******************************************************************************
     * 関数名　：png2jpeg
     * 機能　　：png形式をjpeg形式に変換するメソッド
     * 引数　　：pngFileName　pngファイル名
     * 　　　　　inSampleSize　サンプルサイズ
     * 戻り値　：作成したjpegファイル名
     ******************************************************************************/
    public static String png2jpeg(String pngFileName, int inSampleSize) {
        // Decodes the file at the given sample size, paints it over white so transparent pixels
        // become white, writes a quality-100 JPEG named by the current time into TEMP_VIEW_FOLDER
        // and returns that name without the folder.
        String src_path = pngFileName;
        Bitmap src_bitmap = null;
        Bitmap dst_bitmap = null;
        boolean isHeavyMemory = true;

        // Retries only on OutOfMemoryError, raising inSampleSize by 1 each time: a failure at 1
        // retries at 2, which decodes half the width and height. File errors end the loop and
        // return null.
        while (isHeavyMemory) {
            try {
                File srcFile = new File(src_path);
                FileInputStream fs = new FileInputStream(new File(src_path));
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = inSampleSize;
                src_bitmap = BitmapFactory.decodeStream(fs, null, opt);
                dst_bitmap = Bitmap.createBitmap(src_bitmap.getWidth(), src_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(dst_bitmap);
                c.drawColor(Color.WHITE);
                c.drawBitmap(src_bitmap, 0, 0, null);

                String dst_name = String.valueOf(System.currentTimeMillis()) + ".jpg";
                String dst_path = TEMP_VIEW_FOLDER + "/" + dst_name;
                File dst_file = new File(dst_path);

                // Any file already at the destination name is deleted before createNewFile is
                // attempted.
                if (srcFile.exists()) {
                    dst_file.delete();  //IOExceptionを避けるため、削除する
                }
                if (dst_file.createNewFile()) {
                    FileOutputStream fos = new FileOutputStream(dst_file);
                    fos.write(bmp2data(dst_bitmap, Bitmap.CompressFormat.JPEG, 100));
                    fos.close();
                }

                return dst_name;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                isHeavyMemory = false;
            } catch (IOException e) {
                e.printStackTrace();
                isHeavyMemory = false;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                inSampleSize += 1;

                // Bitmaps from the failed attempt are recycled before the retry so their memory
                // can be reclaimed.
                if (src_bitmap != null) {
                    src_bitmap.recycle();
                    src_bitmap = null;
                }
                if (dst_bitmap != null) {
                    dst_bitmap.recycle();
                    dst_bitmap = null;
                }
            }
        }
        return null;
    }


    /*******************************************************************************
     * 関数名　：bmp2data
     * 機能　　：BMPをデータ変換するためのメソッド
     * 引数　　：bitmap　一時的に格納されたBitmap
     * 　　　　　compressFormat　圧縮形式
     * 　　　　　quality　品質
     * 戻り値　：圧縮したデータ
     ******************************************************************************/
    private static byte[] bmp2data(Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality) {
        // Compresses into memory and returns the encoded bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(compressFormat, quality, baos);
        byte[] data = baos.toByteArray();
        return data;
    }


    /*******************************************************************************
     * 関数名　：getPaperSizeName
     * 機能　　：用紙サイズの名前を取得するメソッド
     * 引数　　：なし
     * 戻り値　：String 用紙サイズの名前
     ******************************************************************************/
    private String getPaperSizeName() {
        MediaInfo.PaperSize paperSize = new MediaInfo.PaperSize();

        SharedPreferences prefs = this.getSharedPreferences("PrintSetting", 0);
        // The fallback used when PAPER_SIZE is missing is 1 in the US and Canada and 0 elsewhere;
        // a stored value always wins.
        String strCountry = Locale.getDefault().getCountry();
        int nCurPaperSize = 0;

        EpLog.d("ActivityImageViewSelect", "getPaperSizeID(): strCountry = " + strCountry);
        // 初期Preferenceがない場合
        if (!strCountry.equals(Locale.US.getCountry()) && !strCountry.equals(Locale.CANADA.getCountry())) {
            nCurPaperSize = prefs.getInt("PAPER_SIZE", 0);
        } else {
            nCurPaperSize = prefs.getInt("PAPER_SIZE", 1);
        }

        return this.getString(paperSize.getStringId(nCurPaperSize));
    }


    /*******************************************************************************
     * 関数名　：ensureInflaterFactory
     * 機能　　：View関連Factory
     * 引数　　：なし
     * 戻り値　：なし
     ******************************************************************************/
    void ensureInflaterFactory() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A LayoutInflater accepts one factory, so one is installed only when none is set yet.
        if (inflater.getFactory() == null) {
            inflater.setFactory(new LayoutInflater.Factory() {
                @Override
                public View onCreateView(String name,
                                         Context context, AttributeSet attrs) {
                    // アイコンメニューに半透明の背景を設定する
                    if (name.equals("com.android.internal.view.menu.IconMenuView")) {
                        ViewGroup view = null;
                        try {
                            // The view class is loaded and built by reflection with the (Context,
                            // AttributeSet) constructor; on any failure, and for every other name,
                            // null lets the inflater create the view itself.
                            Class<?> clazz = getClassLoader().loadClass(name);
                            Constructor<?> constructor = clazz.getConstructor(Context.class, AttributeSet.class);
                            view = (ViewGroup) constructor.newInstance(context, attrs);
                            view.setBackgroundColor(Color.parseColor("#7fffffff"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                        return view;
                    }
                    return null;
                }
            });
        }
    }


    /*******************************************************************************
     * 関数名　：onOptionsItemSelected
     * 機能　　：設定アイテムを押下したときのイベントを処理するメソッド
     * 引数　　：item　選択したアイテム
     * 戻り値　：boolean
     ******************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the print settings with the photo count as SHEETS; the result arrives under
        // REQUEST_SETTING, and the call still passes on to the superclass.
        if (item.getItemId() == R.id.Menu_Show_PrintSettings) {
            Intent intent = new Intent(this, FacebookPrintSettingScr.class);

            if (imageList != null) {
                intent.putExtra("SHEETS", imageList.size());
            }
            this.startActivityForResult(intent, REQUEST_SETTING);
        }
        return super.onOptionsItemSelected(item);
    }


    /*******************************************************************************
     * 関数名　：onPrepareOptionsMenu
     * 機能　　：設定アイテムを用意するメソッド
     * 引数　　：menu　メニュー
     * 戻り値　：boolean
     ******************************************************************************/
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared and inflated again each time it is about to show, so items are never
        // duplicated.
        menu.clear();
        this.getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }


    /*******************************************************************************
     * 関数名　：onActivityResult
     * 機能　　：他のアクティビティから返された結果を処理するメソッド
     * 引数　　：requestCode　要求コード
     * 　　　　　resultCode　結果コード
     * 　　　　　data　データー
     * 戻り値　：なし
     ******************************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This block stands apart from the if/else chain below, so a print result also reaches
        // that chain, which re-enables printing and clears PRINT_FOLDER.
        if (requestCode == REQUEST_PRINT && data != null) {
            int CurCopy = data.getIntExtra("RESULT_CURCOPY", -1);
            int CurSheet = data.getIntExtra("RESULT_CURSHEET", -1);
            int Copies = data.getIntExtra("RESULT_COPIES", -1);
            int Sheets = data.getIntExtra("RESULT_SHEETS", -1);

            String frameData;
            // Frame numbers 1 to 6 map to analytics labels; any other number, including 0, is
            // reported as noFrame.
            if (frameNo == 1) {
                frameData = "frame1";
            } else if (frameNo == 2) {
                frameData = "frame2";
            } else if (frameNo == 3) {
                frameData = "frame3";
            } else if (frameNo == 4) {
                frameData = "frame4";
            } else if (frameNo == 5) {
                frameData = "frame5";
            } else if (frameNo == 6) {
                frameData = "frame6";
            } else {
                frameData = "noFrame";
            }

            // With result code 4 the reported copy count is CurCopy; with 0 it is one less and
            // sent only if positive: CurCopy 3 reports 2, CurCopy 1 reports nothing.
            if (resultCode == 4) {
                mGaTrackerData.sendPrintData(this, "Facebook", frameData, null, null, CurCopy);
            } else if (resultCode == 0) {
                if ((CurCopy - 1) > 0) {
                    mGaTrackerData.sendPrintData(this, "Facebook", frameData, null, null, CurCopy - 1);
                }
            }
        }

        if (requestCode == REQUEST_SETTING) {
            // 印刷設定
            if (resultCode == RESULT_OK) {
                // Printing is enabled first and disabled again below if there are no photos or the
                // printer is still the placeholder.
                printButton.setEnabled(true);

                SharedPreferences prefs = this.getSharedPreferences("PrintSetting", 0);
                int nPrinterNameID = R.string.str_lbl_title_scan;
                String StringPrinterName = this.getString(nPrinterNameID);

                if (prefs != null) {
                    String printerName = prefs.getString("PRINTER_NAME", this.getString(R.string.str_lbl_title_scan));
                    int nPaperSize = prefs.getInt("PAPER_SIZE", 0);
                    int nLayout = prefs.getInt("LAYOUT", 1);
                    int nColor = prefs.getInt("COLOR", 0);

                    // reload is set by a printer, layout or paper change; a colour change alone
                    // only redraws the preview.
                    boolean reload = false;

                    if (!currentPrinterName.equals(printerName)) {
                        currentPrinterName = printerName;
                        reload = true;
                    }

                    if (currentLayout != nLayout) {
                        currentLayout = nLayout;
                        previewImageView.setLayout(nLayout);
                        reload = true;
                    }

                    // Each paper size has its own frame set, so frameInfoList is reloaded; frameNo
                    // is kept and now indexes the new lists.
                    if (currentPaperSize != nPaperSize) {
                        currentPaperSize = nPaperSize;

                        frameInfoList = ContentManager.getFrameData(getResources(), currentPaperSize);
                        previewImageView.setPaper(nPaperSize);
                        papersizeTextView.setText(this.getString(new MediaInfo.PaperSize().getStringId(nPaperSize)));
                        previewImageView.setPaper(currentPaperSize);
                        reload = true;
                    }

                    if (currentColor != nColor) {
                        currentColor = nColor;

                        previewImageView.setColor(nColor);

                        // The new colour is stored as FBC_Color, which onCreate prefers over
                        // PrintSetting, and COLOR is copied back to FacebookPrintSetting.
                        SharedPreferences fprefs = this.getSharedPreferences("Prefs_Facebook_Config", 0);
                        if (fprefs != null) {
                            SharedPreferences.Editor editor = fprefs.edit();

                            if (editor != null) {
                                editor.putInt("FBC_Color", nColor);
                                editor.commit();
                            }
                        }
                        copyPreference_copy("PrintSetting", "FacebookPrintSetting");
                        previewImageView.invalidate();
                    }

                    if (imageList.size() == 0) {
                        printButton.setEnabled(false);
                    }

                    if (printerName.equals(this.getString(R.string.str_lbl_title_scan))) {
                        printButton.setEnabled(false);
                    }

                    // Overlay bitmaps are cleared and LOAD_ALL_IMAGE posted; since imageList is
                    // normally filled by now, AllReloadTask skips the downloads and only rebuilds
                    // overlays and frame images.
                    if (reload) {
                        previewImageView.setNameBitmap(null);
                        previewImageView.setQrBitmap(null);
                        previewImageView.setCommentBitmap(null);
                        previewImageView.setDateBitmap(null);
                        previewImageView.setLogoBitmap(null);
                        mHandler.sendEmptyMessage(LOAD_ALL_IMAGE);
                    }
                }
            }
        } else if (requestCode == 239) {
            // Returning from the login screen with no photo data closes this screen.
            if (dataObjectList == null) finish();
        } else if (requestCode == 237) {
            // オプション画面
            if (resultCode == RESULT_OK) {
                // PreviewからBitmapを作成しなおす
                loadEnableFrameRects();
                // reload true redraws the overlay bitmaps with the new option flags without
                // touching the photo area or orientation.
                loadFrameRects(frameNo, 0, true, true);
                previewImageView.invalidate();
            }
        } else if ((requestCode == REQUEST_PRINT) || (requestCode == REQUEST_PREVIEW)) {
            // After printing or preview the print files are deleted; the button is enabled both
            // before and after the cleanup.
            printButton.setEnabled(true);
            EpFileCP.clearTempFoler(PRINT_FOLDER);
            printButton.setEnabled(true);
        }
    }


    @Override
    protected void onDestroy() {
        // Paper size, type and source chosen here are saved back to the Facebook-specific store
        // before the preview bitmaps are released.
        copyPreference("PrintSetting", "FacebookPrintSetting");

        ReleaseResources();
        EpLog.d("ActivityImageViewSelect", "onDestroy");
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        SharedPreferences fprefs = this.getSharedPreferences("FacebookPrintSetting", 0);
        SharedPreferences prefs = this.getSharedPreferences("PrintSetting", 0);

        Intent intent = new Intent();
        ArrayList<String> data = new ArrayList<String>();
        // Collects loadImageFileName of each loaded photo in list order.
        for (int i = 0; i < imageList.size(); i++) {
            data.add(imageList.get(i).loadImageFileName);
        }
        intent.putStringArrayListExtra("imageList", data);
        // ON_BACK carries back the file names of the loaded images.
        setResult(ON_BACK, intent);

        //テンポラリデータの削除
        EpFileCP.initTempFolder2();
        finish();
    }


    protected void ReleaseResources() {
        // previewImageView is null when onCreate returned early for the login screen, hence the
        // check.
        if (previewImageView != null) {
            previewImageView.ReleaseResource();
        }
    }


    //****************************************************************
    // onClick (implements View.OnClickListener)
    //****************************************************************

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /*
             ******************************************/
            case R.id.btn_rotate:
                // Rotation is held by the preview; itemSelected undoes it through resetRotate when
                // the frame changes.
                previewImageView.rotateImageR90();
                break;

            /*
             ******************************************/
            case R.id.btn_options:
                // Before the options screen opens, the current frame's needs are written to
                // Prefs_Facebook_Options: photo and album links only when the frame has a QR area,
                // and the first photo's post text with font and box size only when it has a
                // comment area.
                SharedPreferences prefs = this.getSharedPreferences("Prefs_Facebook_Options", 0);
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        String photoURL = "";
                        String albumURL = "";
                        String photoComment = "";
                        float photoComment_Size = 0;
                        int photoComment_Face = 0;
                        int photoComment_Align = 0;
                        int width = 0;
                        int height = 0;

                        // frameNo must be a valid index into frameInfoList.frameInfo;
                        // ArrayList.get throws otherwise.
                        FrameInfoList.FrameInfo frameInfo = frameInfoList.frameInfo.get(frameNo);
                        if (frameInfo != null) {
                            // URL
                            if ((frameInfo.QRCode != null) && (!frameInfo.QRCode.Rect.isEmpty())) {
                                photoURL = dataObjectList.get(0).data.link;
                                albumURL = mAlbumData.data.link;
                            }
                            // Comment
                            if ((frameInfo.Comment != null) && (!frameInfo.Comment.Rect.isEmpty())) {
                                photoComment = dataObjectList.get(0).data.name;
                                // Font size is scaled by 5, the same factor loadFrameRects uses
                                // when drawing overlay text.
                                photoComment_Size = frameInfo.Comment.FontSize * 5;
                                photoComment_Face = frameInfo.Comment.Bold == true ? 1 : 0;
                                photoComment_Align = frameInfo.Comment.Align;
                                width = frameInfo.Comment.Rect.width();
                                height = frameInfo.Comment.Rect.height();
                            }
                        }
                        // URL
                        editor.putString("FBO_PrintQrURL_Photo", photoURL);
                        editor.putString("FBO_PrintQrURL_Album", albumURL);
                        // Comment
                        if (photoComment.length() > 0) {
                            editor.putString("FBO_PhotoComment", photoComment);
                            editor.putFloat("FBO_PhotoComment_Size", photoComment_Size);
                            editor.putInt("FBO_PhotoComment_Color", Color.BLACK);
                            editor.putInt("FBO_PhotoComment_Face", photoComment_Face);
                            editor.putInt("FBO_PhotoComment_Align", photoComment_Align);
                            editor.putBoolean("FBO_PhotoComment_Wordwrap", true);
                            editor.putInt("FBO_PhotoComment_LineFeed", 0);
                            editor.putInt("FBO_PhotoComment_Width", width);
                            editor.putInt("FBO_PhotoComment_Height", height);
                        } else {
                            // 空文字設定
                            editor.putString("FBO_PhotoComment", photoComment);
                        }

                        editor.commit();
                    }
                }

                Intent intent2 = new Intent(this, ActivityFacebookOptionsMain.class);
                // The result comes back as request code 237, which reloads the option flags and
                // redraws the overlays.
                this.startActivityForResult(intent2, 237);
                break;

            /*
             ******************************************/
            case R.id.btn_select_photo:
                SharedPreferences prefs1 = this.getSharedPreferences("PrintSetting", 0);
                if (prefs1 != null) {
                    SharedPreferences.Editor editor = prefs1.edit();
                    if (editor != null) {
                        // Stops the next onCreate from resetting layout, copies and adjustments
                        // after the login screen, which is told to continue to this class.
                        editor.putBoolean("FBC_Clear_Preference", false);
                        editor.commit();
                    }
                }
                Intent intent1 = new Intent(this, ActivityFacebookLogin.class);
                intent1.putExtra("NextActivity", ActivityViewImageSelect.class.getName());
                // Request code 239 is the one onCreate uses; its result closes this screen when no
                // photo data is present.
                this.startActivityForResult(intent1, 239);
                break;

            /*
             ******************************************/
            case R.id.btn_add:
                // prefs was declared in the options case; Java scopes it to the whole switch
                // block, so it is assigned afresh here.
                prefs = this.getSharedPreferences("PrintSetting", 0);
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        editor.putInt("A5_Print_From", 3);    // "A5_Print_From"に"Facebook"を設定
                        editor.commit();
                    }
                }
                // Printing goes through the handler, which creates and starts CreatePrintDataTask
                // on the main thread.
                mHandler.sendEmptyMessage(START_PRINT);
                break;

            default:
                break;
        }
    }


    /*******************************************************************************
     * 関数名　：onKeyDown
     * 機能　　：キーを押した時のイベントを処理するメソッド
     * 引数　　：keyCode  押したキーのコード
     * 　　　　　event  キーイベント
     * 戻り値　：判定結果
     ******************************************************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Search is swallowed. Back goes through onBackPressed, which sends ON_BACK.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && KeyEvent.KEYCODE_SEARCH == keyCode) {
            EpLog.e("key search", "diable");
            return true; // Disable
        }
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
            return true;
        }
        return false;   // Normal
    }


    public void EnableButtons(boolean enable) {
        // Disabling greys the rotate text and enabling restores the theme green; the options and
        // print buttons follow the same flag.
        if (!enable) {
            rotateButton.setEnabled(false);
            rotateButton.setTextColor(Color.GRAY);
            optionsButton.setEnabled(false);
            printButton.setEnabled(false);
        } else {
            rotateButton.setEnabled(true);
            rotateButton.setTextColor(ContextCompat.getColor(context, R.color.creative_green));
            optionsButton.setEnabled(true);
            printButton.setEnabled(true);
        }
    }


    public void EnableOptions(boolean enable) {
        // Receives the result of loadFrameRects, so the options button is active only for frames
        // with at least one overlay area.
        if (enable) {
            optionsButton.setEnabled(true);
        } else {
            optionsButton.setEnabled(false);
        }
    }


    public boolean copyPreference(String srcName, String dstName) {
        SharedPreferences srcPrefs = getSharedPreferences(srcName, Context.MODE_PRIVATE);
        SharedPreferences dstPrefs = getSharedPreferences(dstName, Context.MODE_PRIVATE);
        if ((srcPrefs == null) || (dstPrefs == null)) {
            return false;
        }

        // Only PAPER_SIZE, PAPER_TYPE and PAPER_SOURCE are copied. A missing source size, read as
        // -1, becomes 10, or 16 with type 42 when the printer lists 16 and the locale's country is
        // Japan; otherwise the source's type, default 11, is kept.
        int paperType = srcPrefs.getInt("PAPER_TYPE", 11);
        int paperSize = srcPrefs.getInt("PAPER_SIZE", -1);
        if (paperSize == -1) {  // Not Set
            paperSize = 10;
            // そのモデルに応じた用紙種類を選択する
            int[] printer_paper_size = EscprLib.getInstance().get_paper_size();
            if (printer_paper_size != null) {
                for (int i = 0; i < printer_paper_size.length; i++) {
                    if ((printer_paper_size[i] == 16)
                            && Locale.getDefault().getCountry().equals(Locale.JAPAN.getCountry())
                    ) {
                        paperType = 42;
                        paperSize = 16;
                        break;
                    }
                }
            }
        }
        int paperSource = srcPrefs.getInt("PAPER_SOURCE", 0);

        SharedPreferences.Editor editor = dstPrefs.edit();
        if (editor != null) {
            editor.putInt("PAPER_SIZE", paperSize);
            editor.putInt("PAPER_TYPE", paperType);
            editor.putInt("PAPER_SOURCE", paperSource);
            editor.commit();
        }
        // true is returned even when the editor was null and nothing was written.
        return true;
    }


    public boolean copyPreference_copy(String srcName, String dstName) {
        SharedPreferences srcPrefs = getSharedPreferences(srcName, Context.MODE_PRIVATE);
        SharedPreferences dstPrefs = getSharedPreferences(dstName, Context.MODE_PRIVATE);
        if ((srcPrefs == null) || (dstPrefs == null)) {
            return false;
        }

        // Copies COLOR alone, using 0 when the source has none.
        int iColor = srcPrefs.getInt("COLOR", 0);

        SharedPreferences.Editor editor = dstPrefs.edit();
        if (editor != null) {
            editor.putInt("COLOR", iColor);
            editor.commit();
        }
        return true;
    }

    public void initFacebookPreference() {
        SharedPreferences prefs = this.getSharedPreferences("PrintSetting", 0);
        if (prefs != null) {
            // The flag defaults to true, so settings are reset on each entry except right after
            // the select-photo button turned it off.
            boolean clearFlag = prefs.getBoolean("FBC_Clear_Preference", true);
            if (clearFlag == true) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("LAYOUT", 1);
                    editor.putInt("QUALITY", 4);
                    editor.putInt("COPIES", 1);
                    editor.putInt("DUPLEX", 0);
                    editor.putInt("FEED_DIRECTION", 0);
                    editor.putInt("PRINTDATE", 0);
                    editor.putInt("BRIGHTNESS", 0);
                    editor.putInt("CONTRAST", 0);
                    editor.putInt("SATURATION", 0);
                    editor.commit();
                }
            }
        }
    }


    /**
     * 写真が属するアルバムのリンクを取得する
     */
    public void getAlbumLink(final String object_id) {

        List<GraphRequest> requests = new ArrayList<GraphRequest>();

        Bundle params = new Bundle();
        //アルバムのリンクを取得する
        String fqlQuery = "SELECT link FROM album where aid IN(SELECT aid FROM photo where object_id=\"" + object_id + "\")";
        params.putString("q", fqlQuery);

        // Facebookの言語設定
        if (Locale.getDefault().getCountry().equals(Locale.JAPAN.getCountry()) || Locale.getDefault().getCountry().equals(Locale.JAPANESE.getCountry())) {
            // Japanese locale checks select ja_JP; every other locale sends en_US.
            params.putString("locale", "ja_JP");
        } else {
            params.putString("locale", "en_US");
        }
        //WEB APIの設定
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/fql", params, null, new GraphRequest.Callback() {

            //レスポンスからデータを取得する
            @Override
            public void onCompleted(GraphResponse response) {
                // The callback writes mAlbumData.data.link; with several rows the last link wins,
                // and an error is only logged, leaving the link unchanged.
                JSONObject jobj = response.getJSONObject();
                FacebookRequestError error = response.getError();
                if (jobj != null) {
                    try {
                        EpLog.d("ActivityViewImageSelect", jobj.toString());
                        JSONArray jsonArray = jobj.getJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject data_object = jsonArray.getJSONObject(i);
                                // アルバムのリンクを取得
                                mAlbumData.data.link = data_object.getString("link");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error != null) {
                    String errorMes = error.getErrorMessage();
                    EpLog.e("ActivityViewImageSelect", errorMes);
                }
            }
        });
        requests.add(request);
        // executeBatchAndWait blocks until the callback has run, so the link is set when this
        // returns; network calls like this must run off the main thread, as they do in
        // AllReloadTask.
        GraphRequest.executeBatchAndWait(requests);
    }

    public void loadEnableFrameRects() {
        // Defaults when a key is unset: name, QR with the photo link, date in the first format and
        // logo on, post text shown. The flags are then pushed to the preview, so previewImageView
        // must already be bound.
        SharedPreferences prefs = this.getSharedPreferences("Prefs_Facebook_Options", 0);
        if (prefs != null) {
            options_name = prefs.getInt("FBO_PrintName", 1);
            options_qr_code = prefs.getInt("FBO_PrintQrCode", 1);
            options_post = prefs.getInt("FBO_PrintPost", 0);
            options_posted_day = prefs.getInt("FBO_PrintPostedDate", 1);
            options_facebook_logo = prefs.getInt("FBO_PrintFacebookLogo", 1);
        }
        // 枠表示設定
        previewImageView.setEnableName(options_name);
        previewImageView.setEnableQrCode(options_qr_code);
        previewImageView.setEnableComment(options_post);
        previewImageView.setEnableDate(options_posted_day);
        previewImageView.setEnableLogo(options_facebook_logo);
    }


    /**
     * Prepares the preview for frame no using photo img_no. reload false also sets the photo area
     * and orientation; isReloadPhotos true renders the overlay bitmaps, and each overlay the frame
     * lacks has its bitmap cleared. Returns true when any of name, QR, comment, date or logo has a
     * non-empty area, whatever the option flags.
     */
    public boolean loadFrameRects(int no, int img_no, boolean isReloadPhotos, boolean reload) {
        boolean activeItem = false;
        FrameInfoList.FrameInfo frameInfo = frameInfoList.frameInfo.get(no);
        if (frameInfo != null) {
            if (!reload) {
                // Photo
                previewImageView.setPhoteFrame(frameInfo.Photo.Rect);
                // A frame wider than tall means landscape paper: Size (1800, 1200) gives true,
                // (1200, 1800) gives false.
                if (frameInfo.Size.x > frameInfo.Size.y) {
                    isPaperLandscape = true;
                } else {
                    isPaperLandscape = false;
                }
                previewImageView.setIsPaperLandscape(isPaperLandscape);
            }
            EpText2Bitmap ept2b = new EpText2Bitmap();
            // User Name
            if ((frameInfo.Name != null) && (!frameInfo.Name.Rect.isEmpty())) {
                if (isReloadPhotos && (options_name != 0)) {
                    previewImageView.setNameRect(frameInfo.Name.Rect);
                    // If LoginTask has not yet stored the login name, the photo poster's name is
                    // used and kept in loginUserName.
                    if (loginUserName.equals("")) {
                        loginUserName = dataObjectList.get(img_no).from.name;
                    }
                    // Text is drawn black into a bitmap sized to the area's rectangle, with the
                    // font size scaled by 5 and bold passed as 1.
                    Bitmap bmp_name = ept2b.makeText2Bitmap(loginUserName, frameInfo.Name.FontSize * 5, Color.BLACK, frameInfo.Name.Bold == true ? 1 : 0, frameInfo.Name.Align, true, false, 0, frameInfo.Name.Rect.width(), frameInfo.Name.Rect.height());
                    previewImageView.setNameBitmap(bmp_name);
                }
                activeItem = true;
            } else {
                previewImageView.setNameBitmap(null);
            }

            // QR Code
            if ((frameInfo.QRCode != null) && (!frameInfo.QRCode.Rect.isEmpty())) {
                if (isReloadPhotos && (options_qr_code != 0)) {
                    String url = "";
                    // QR flag 1 encodes the photo's link; any other non-zero value encodes the
                    // album link fetched by getAlbumLink.
                    if (options_qr_code == 1) {
                        url = dataObjectList.get(img_no).data.link;
                    } else {
                        url = mAlbumData.data.link;
                    }
                    previewImageView.setQrRect(frameInfo.QRCode.Rect);
                    EpQr epQr = new EpQr();
                    try {
                        // A WriterException from encoding leaves whatever QR bitmap the preview
                        // already had.
                        Bitmap bmp_qr = epQr.makeQRImageByZXing(url, 20.0, -11513776);
                        previewImageView.setQrBitmap(bmp_qr);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }
                activeItem = true;
            } else {
                previewImageView.setQrBitmap(null);
            }

            // Post Comment
            if ((frameInfo.Comment != null) && (!frameInfo.Comment.Rect.isEmpty())) {
                // The comment uses the inverted flag: 0 means shown, so drawing happens unless
                // options_post is 1.
                if (isReloadPhotos && (options_post != 1)) {
                    previewImageView.setCommentRect(frameInfo.Comment.Rect);
                    Bitmap bmp_comment = ept2b.makeText2Bitmap(dataObjectList.get(img_no).data.name, frameInfo.Comment.FontSize * 5, Color.BLACK, frameInfo.Comment.Bold == true ? 1 : 0, frameInfo.Comment.Align, true, false, 0, frameInfo.Comment.Rect.width(), frameInfo.Comment.Rect.height());
                    previewImageView.setCommentBitmap(bmp_comment);
                }
                activeItem = true;
            } else {
                previewImageView.setCommentBitmap(null);
            }

            // Date
            if ((frameInfo.Date != null) && (!frameInfo.Date.Rect.isEmpty())) {
                if (isReloadPhotos && (options_posted_day != 0)) {
                    previewImageView.setDateRect(frameInfo.Date.Rect);
                    // The date text comes from makeDateString, which formats according to
                    // options_posted_day.
                    Bitmap bmp_date = ept2b.makeText2Bitmap(makeDateString(dataObjectList.get(img_no).data.created_time), frameInfo.Date.FontSize * 5, Color.BLACK, frameInfo.Date.Bold == true ? 1 : 0, frameInfo.Date.Align, true, false, 0, frameInfo.Date.Rect.width(), frameInfo.Date.Rect.height());
                    previewImageView.setDateBitmap(bmp_date);
                }
                activeItem = true;
            } else {
                previewImageView.setDateBitmap(null);
            }

            // Facebook Logo
            if ((frameInfo.Logo != null) && (!frameInfo.Logo.Rect.isEmpty())) {
                // The logo is an asset from iconList at the frame index; an empty path draws
                // nothing, and unlike the text items it needs no photo data.
                if (options_facebook_logo != 0) {
                    String path = frameInfoList.iconList.get(no);
                    if (isReloadPhotos) {
                        if (path.length() > 0) {
                            previewImageView.setLogoRect(frameInfo.Logo.Rect);
                            int logo_w = frameInfo.Logo.Rect.width();
                            int logo_h = frameInfo.Logo.Rect.height();
                            Bitmap bmp_logo = EPImageUtil.loadAssetsBitmap(path, getResources());
                            previewImageView.setLogoBitmap(bmp_logo);
                        }
                    }
                }
                activeItem = true;
            } else {
                previewImageView.setLogoBitmap(null);
            }
        }
        return activeItem;
    }


    public String makeDateString(String date) {
        String result = "";
        // The part before T is split on '-' into year, month and day, so fewer than three parts
        // throws ArrayIndexOutOfBoundsException. For input shaped yyyy-mm-ddThh:mm:ss, format 1
        // gives yyyy.mm.dd and format 5 gives mm.dd.yy.
        String[] spl_date = date.split("T");
        String[] spl_date2 = spl_date[0].split("-");
        String year = spl_date2[0];
        String month = spl_date2[1];
        String day = spl_date2[2];

        // Format 0 and unknown values return an empty string.
        switch (options_posted_day) {
            case 0: //無し
                break;

            case 1: //yyyy.mm.dd
                result = year + "." + month + "." + day;
                break;

            case 2: //mm.dd.yyyy
                result = month + "." + day + "." + year;
                break;

            case 3: //dd.mm.yyyy
                result = day + "." + month + "." + year;
                break;

            case 4: //yy.mm.dd
                // substring(2) keeps the last two digits of a four-digit year.
                year = year.substring(2);
                result = year + "." + month + "." + day;
                break;

            case 5: //mm.dd.yy
                year = year.substring(2);
                result = month + "." + day + "." + year;
                break;

            case 6: //dd.mm.yy
                year = year.substring(2);
                result = day + "." + month + "." + year;
                break;
            default:
                break;
        }
        return result;
    }


    /*******************************************************************************
     * 関数名　：LoginTask
     * 機能　　：ログインユーザー名を取得するクラス
     * 引数　　：なし
     * 戻り値　：なし
     ******************************************************************************/
    class LoginTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread because executeBatchAndWait blocks; only the name field of
            // the current token's user is requested.
            String fields = "name";
            List<GraphRequest> requests = new ArrayList<GraphRequest>();

            //ユーザー名の取得
            Bundle profileParams = new Bundle();
            profileParams.putString("fields", fields);

            // Facebookの言語設定
            if (Locale.getDefault().getCountry().equals(Locale.JAPAN.getCountry()) || Locale.getDefault().getCountry().equals(Locale.JAPANESE.getCountry())) {
                profileParams.putString("locale", "ja_JP");
            } else {
                profileParams.putString("locale", "en_US");
            }

            //WEB APIの設定
            GraphRequest profileRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", profileParams, null, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    JSONObject jobj = response.getJSONObject();
                    FacebookRequestError error = response.getError();
                    // A missing name key raises JSONException, which is logged and leaves
                    // loginUserName as it was.
                    if (jobj != null) {
                        try {
                            EpLog.d("ActivityViewImageSelect", jobj.toString());
                            if (jobj != null) {
                                loginUserName = jobj.getString("name");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (error != null) {
                        String errorMes = error.getErrorMessage();
                        EpLog.e("ActivityViewImageSelect", errorMes);
                    }
                }
            });
            requests.add(profileRequest);
            GraphRequest.executeBatchAndWait(requests);
            return null;
        }
    }


    // Facebookのフレームに設定されている内容を保持するクラス
    public static class FrameInfoList {
        /**
         * One frame's layout: the total Size in the same units as the rectangles, and an Element
         * per overlay, where a null Element or an empty Rect means the frame has no such area.
         */
        public static class FrameInfo {
            public static class Element {
                /**
                 * Position and size within the frame; FontSize is scaled by 5 when text is drawn.
                 */
                public Rect Rect = new Rect(0, 0, 0, 0);
                public float FontSize = 0.0f;
                public Boolean Bold = false;
                public int Align = 0;
            }

            public int FrameID = 0;
            public Point Size = new Point(0, 0);
            public Element Photo = null;    // 写真表示位置/サイズ
            public Element QRCode = null;    // QRコード
            public Element Logo = null;    // ロゴ
            public Element Date = null;    // 日付
            public Element Name = null;    // ユーザー名
            public Element Comment = null;    // 投稿文
        }

        /**
         * All five lists are read with the same frame index, so entry n of each belongs to frame
         * n; frame 0 still supplies a background used when printing.
         */
        public ArrayList<FrameInfo> frameInfo = new ArrayList<FrameInfoList.FrameInfo>();
        public ArrayList<String> frameThumbnailList = new ArrayList<String>();      // サムネイルファイルの配列
        public ArrayList<String> frameList = new ArrayList<String>();               // フレームファイルの配列
        public ArrayList<String> backgroundList = new ArrayList<String>();          // 背景ファイルの配列
        public ArrayList<String> iconList = new ArrayList<String>();                // アイコンファイルの配列
    }


    //Bitmapを非同期処理で取得する
    public class AllReloadTask extends AsyncTask<Void, Integer, Boolean> {
        public AllReloadTask(Context context) {
        }

        /**
         * Shows the load dialog through the handler and reapplies the paper size so the preview
         * matches any change made in settings.
         */
        @Override
        protected void onPreExecute() {
            // プログレス表示開始
            mHandler.sendEmptyMessage(PREVIEW_LOAD_DIALOG_SHOW);
            // 用紙サイズ再設定
            previewImageView.setPaper(currentPaperSize);
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (imageList != null) {
                    // Downloads only when the list is empty, as it is after onCreate; reloads
                    // after settings changes find it filled and go straight to the overlays.
                    if (imageList.size() <= 0) {
                        imageList.clear();
                        for (int no = 0; no < dataObjectList.size(); no++) {
                            FacebookPhotoData photoData = dataObjectList.get(no);
                            if (photoData != null) {
                                // Each photo's source URL is downloaded to a local file whose path
                                // becomes a new EPImage.
                                String path = FacebookPrintUtils.DownloadPhoto(photoData.data.source);
                                imageList.add(path);
                                publishProgress(no);

                                // アルバムリンク取得
                                if (mAlbumData.data.link.equals("")) {
                                    // The album link is fetched synchronously only while it is
                                    // still empty, using that photo's id; the album QR option
                                    // depends on it.
                                    getAlbumLink(photoData.data.id);
                                }

                                // 写真リンク設定
                                if ((dataObjectList != null) && (mAlbumData != null)) {
                                    // The photo's Facebook link is stored on the image as
                                    // imageUrl, replacing the entry at the same index.
                                    EPImage epImage = imageList.get(no);
                                    // Facebook上の写真のリンク
                                    epImage.imageUrl = dataObjectList.get(no).data.link;
                                    imageList.set(no, epImage);
                                }
                            }
                            // スリープ
                            try {
                                // Waits one second after each photo before the next download.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    publishProgress(0);
                }
            } catch (Exception e) {
                // Any failure, including a failed download, shows the network error dialog whose
                // OK closes this screen; the task still returns true and onPostExecute still runs.
                e.printStackTrace();
                // 失敗した場合は、失敗した旨を伝えるメッセージボックスを表示する。
                Message msg = Message.obtain();
                msg.what = SHOW_ERROR_DIALOG;
                msg.arg1 = ERROR_LOAD_FACEBOOK_PHOTO;
                mHandler.sendMessage(msg);

            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Overlays are drawn only after the downloads, because they need photo 0's data and the
         * album link; then the first photo is shown.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // UI更新
            loadFrameRects(frameNo, 0, true, false);
            previewImageView.setImageList(imageList);
            previewImageView.setImage(0);
            setSelection(frameNo);
            try {
                if (frameNo == 0) {
                    previewImageView.setFrameImage(null);
                    previewImageView.setBackgroundImage(null);
                } else {
                    previewImageView.setFrameImage(frameInfoList.frameList.get(frameNo));
                    previewImageView.setBackgroundImage(frameInfoList.backgroundList.get(frameNo));
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (NullPointerException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Memory, null and I/O failures while loading frame images are only logged, and the
            // preview is still redrawn and the dialog dismissed.
            previewImageView.invalidate();
            mHandler.sendEmptyMessage(PREVIEW_LOAD_DIALOG_DISMISS);
        }
    }


    /**
     * Created with the activity, so messages are handled on the main thread; the background tasks
     * reach the UI through it, and each message is reported as handled.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAPERSIZE_TEXT:
                    SharedPreferences prefs = getSharedPreferences("PrintSetting", 0);
                    if (prefs != null) {
                        prefs = getSharedPreferences("PrintSetting", 0);
                        int paperSize = prefs.getInt("PAPER_SIZE", 0);
                        // Refreshes the preview and the size label only when PrintSetting's size
                        // differs from the current one.
                        if (currentPaperSize != paperSize) {
                            currentPaperSize = paperSize;
                            previewImageView.setPaper(paperSize);
                            papersizeTextView.setText(getString(new MediaInfo.PaperSize().getStringId(paperSize)));
                            previewImageView.setPaper(currentPaperSize);
                        }
                    }
                    break;
                case START_PRINT:
                    new CreatePrintDataTask(context).execute();
                    break;
                case LOAD_ALL_IMAGE:
                    // 全画像登録
                    new AllReloadTask(context).execute();
                    break;
                case PREVIEW_LOAD_DIALOG_SHOW:
                    if ((loadDialog != null) && (!loadDialog.isShowing())) {
                        loadDialog.show();
                    }
                    break;
                case PREVIEW_LOAD_DIALOG_DISMISS:
                    if ((loadDialog != null) && (loadDialog.isShowing())) {
                        loadDialog.dismiss();
                    }
                    break;
                case OUT_OF_MEMORY_ERROR:
                    // With no photos left the frame returns to 0, printing is disabled and the
                    // preview emptied; the label shows frameNo over the photo count.
                    if (imageList.size() <= 0) {
                        printButton.setEnabled(false);
                        frameNo = 0;
                        previewImageView.setImageList(null);
                    }
                    pageTextView.setText(frameNo + "/" + imageList.size());
                    galleryAdapter.notifyDataSetChanged();
                    previewImageView.invalidate();
                    Toast.makeText(context, context.getString(R.string.str_err_msg_out_of_memory_title), Toast.LENGTH_LONG).show();
                    break;
                case SHOW_ERROR_DIALOG:     // FacebookPrint用のエラーのダイアログを表示する

                    String errorMes = "";   // エラー表示するメッセージ本文(引数によって表示するメッセージを変化させる)

                    // arg1 picks the message text; ERROR_FILE_NOT_FOUND and unknown codes leave it
                    // empty.
                    switch (msg.arg1) {
                        case ERROR_LOAD_PROJECT:
                            errorMes = context.getString(R.string.d_error_project_not_found);
                            break;
                        case ERROR_LOAD_FACEBOOK_PHOTO:
                            errorMes = context.getString(R.string.facebook_str_error_network);
                            break;
                        default:
                            break;
                    }
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setMessage(errorMes);
                    // Confirming the error closes this screen.
                    alertBuilder.setPositiveButton(context.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    AlertDialog alert = alertBuilder.show();
                    break;
                default:
                    break;
            }
            return true;
        }
    });


    /*******************************************************************************
     * 関数名　：CreatePrintDataTask
     * 機能　　：印刷データを非同期で作成するクラス
     ******************************************************************************/
    public class CreatePrintDataTask extends AsyncTask<Void, Intent, Intent> {
        /**
         * Snapshots taken on the main thread in onPreExecute, so doInBackground never reads the
         * preview view.
         */
        Bitmap nameBitmap;
        Bitmap dataBitmap;
        Bitmap commentBitmap;
        Bitmap qrBitmap;
        Bitmap logoBitmap;
        RectF imageRect;

        ProgressDialog progressDialog = null;

        public CreatePrintDataTask(Context context) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setMessage(getString(R.string.str_personalstationeryprint_create_print_image));
            this.progressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog != null) {
                progressDialog.show();
            }
            // Stays disabled until the print screen returns or creation fails.
            printButton.setEnabled(false);

            EpFile.createTempFolder(PRINT_FOLDER);
            // imageList is replaced by the list held by the preview before anything is written.
            imageList = previewImageView.getImageList();
            nameBitmap = previewImageView.getNameBitmap();
            dataBitmap = previewImageView.getDateBitmap();
            commentBitmap = previewImageView.getCommentBitmap();
            qrBitmap = previewImageView.getQrBitmap();
            logoBitmap = previewImageView.getLogoBitmap();

            // The photo's placed rectangle in the preview, used below as the destination in frame
            // coordinates.
            imageRect = previewImageView.getPreviewImageRect();
        }

        @Override
        protected Intent doInBackground(Void... params) {
            Intent intent = new Intent(ActivityViewImageSelect.this, PrintProgress.class);
            EPImageList prtImageList = new EPImageList();

            // 最初の1枚だけ処理する
            for (int i = 0; i < 1; i++) {
                // Only index 0 is processed, so imageList must hold at least one image.
                EPImage src = imageList.get(i);
                if (src == null) continue;
                // Output names are cleared first so files from an earlier run are not reused when
                // an item is now off.
                src.frameImageName = null;
                src.nameImageName = null;
                src.dateImageName = null;
                src.commentImageName = null;
                src.qrImageName = null;
                src.logoImageName = null;
                BMPFile bmpFile = new BMPFile();
                Bitmap image = null;
                FrameInfoList.FrameInfo frameInfo = frameInfoList.frameInfo.get(frameNo);

                // 背景ファイル選択
                try {
                    // The background is decoded even for frame 0 and saved as background_0.bmp in
                    // PRINT_FOLDER.
                    image = ContentManager.decodeAssetsPngFile(getResources(), frameInfoList.backgroundList.get(frameNo), null);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // The Toast is shown on the UI thread. Returning null makes onPostExecute turn
                    // the print button back on.
                    runOnUiThread(() -> Toast.makeText(context, context.getString(R.string.str_err_msg_out_of_memory_title), Toast.LENGTH_LONG).show());
                    return null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (image != null) {
                    // 背景画像のファイル名を設定
                    src.backgroundImageName = PRINT_FOLDER + "/background_" + i + ".bmp";
                    bmpFile.saveBitmapQR(src.backgroundImageName, image, image.getWidth(), image.getHeight(), false);
                    image.recycle();
                    image = null;
                }

                // フレーム0はフレームなし
                if (frameNo != 0) {
                    // 前面フレームが選択されている
                    try {
                        image = ContentManager.decodeAssetsPngFile(getResources(), frameInfoList.frameList.get(frameNo), null);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(context, context.getString(R.string.str_err_msg_out_of_memory_title), Toast.LENGTH_LONG).show());
                        return null;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    if (image != null) {
                        // フレーム画像のファイル名を設定し、保存
                        src.frameImageName = PRINT_FOLDER + "/frame_" + i + ".bmp";
                        bmpFile.saveBitmapQR(src.frameImageName, image, image.getWidth(), image.getHeight(), true);

                        // フレームの位置・サイズを設定
                        src.frame_sx = frameInfo.Photo.Rect.left;
                        src.frame_sy = frameInfo.Photo.Rect.top;
                        src.frame_ex = frameInfo.Photo.Rect.right - 1;
                        src.frame_ey = frameInfo.Photo.Rect.bottom - 1;

                        image.recycle();
                    }
                }

                // 名前ファイル選択
                if ((options_name == 1) && (nameBitmap != null)) {
                    // Each overlay is saved only when its option is on and the preview produced a
                    // bitmap, positioned at its area's top-left. Name and logo need their flag to
                    // equal 1, date and QR any non-zero value, and comment 0.
                    src.nameImageName = PRINT_FOLDER + "/name_" + i + ".bmp";
                    bmpFile.saveBitmapQR(src.nameImageName, nameBitmap, nameBitmap.getWidth(), nameBitmap.getHeight(), true);

                    src.name_x = frameInfo.Name.Rect.left;
                    src.name_y = frameInfo.Name.Rect.top;
                }

                // 日付ファイル選択
                if ((options_posted_day != 0) && (dataBitmap != null)) {
                    src.dateImageName = PRINT_FOLDER + "/date_" + i + ".bmp";
                    bmpFile.saveBitmapQR(src.dateImageName, dataBitmap, dataBitmap.getWidth(), dataBitmap.getHeight(), true);

                    src.date_x = frameInfo.Date.Rect.left;
                    src.date_y = frameInfo.Date.Rect.top;
                }

                // コメントファイル選択
                if ((options_post == 0) && (commentBitmap != null)) {
                    src.commentImageName = PRINT_FOLDER + "/comment_" + i + ".bmp";
                    bmpFile.saveBitmapQR(src.commentImageName, commentBitmap, commentBitmap.getWidth(), commentBitmap.getHeight(), true);

                    src.comment_x = frameInfo.Comment.Rect.left;
                    src.comment_y = frameInfo.Comment.Rect.top;
                }

                // QRコードファイル選択
                if ((options_qr_code != 0) && (qrBitmap != null)) {
                    src.qrImageName = PRINT_FOLDER + "/qr_" + i + ".bmp";
                    bmpFile.saveBitmapQR(src.qrImageName, qrBitmap, qrBitmap.getWidth(), qrBitmap.getHeight(), true);

                    src.qr_x = frameInfo.QRCode.Rect.left;
                    src.qr_y = frameInfo.QRCode.Rect.top;
                }

                // ロゴファイル選択
                if ((options_facebook_logo == 1) && (logoBitmap != null)) {
                    src.logoImageName = PRINT_FOLDER + "/logo_" + i + ".bmp";
                    bmpFile.saveBitmapQR(src.logoImageName, logoBitmap, logoBitmap.getWidth(), logoBitmap.getHeight(), true);

                    src.logo_x = frameInfo.Logo.Rect.left;
                    src.logo_y = frameInfo.Logo.Rect.top;
                }

                RectF previewImageRect = imageRect;
                RectF srcRect = new RectF();
                RectF dstRect = new RectF();
                float gw, gh, gl, gt, gr, gb;

                // On landscape paper the preview rectangle is turned into portrait frame space as
                // (Size.y - bottom, left, Size.y - top, right): with Size (1800, 1200) and preview
                // (100, 50, 1700, 1150) this gives (50, 100, 1150, 1700), and the bounds become
                // 1200 by 1800.
                if (isPaperLandscape) {
                    src.isPaperLandScape = true;
                    // 横印刷の場合、サイズが通常時と倒れるため、ここも合わせる
                    dstRect.set(
                            frameInfo.Size.y - previewImageRect.bottom,
                            previewImageRect.left,
                            frameInfo.Size.y - previewImageRect.top,
                            previewImageRect.right);
                    // On landscape paper source width and height are swapped unless the photo is
                    // turned 90 or 270 degrees, where the two swaps cancel.
                    if (src.rotate == 90 || src.rotate == 270) {
                        gw = src.srcWidth;
                        gh = src.srcHeight;
                    } else {
                        gw = src.srcHeight;
                        gh = src.srcWidth;
                    }
                    gl = 0.0f;
                    gt = 0.0f;
                    gr = frameInfo.Size.y;
                    gb = frameInfo.Size.x;
                } else {
                    src.isPaperLandScape = false;
                    // Portrait paper uses the preview rectangle as is and swaps the source sides
                    // only for a 90 or 270 degree turn.
                    dstRect.set(previewImageRect);
                    if (src.rotate == 90 || src.rotate == 270) {
                        gw = src.srcHeight;
                        gh = src.srcWidth;
                    } else {
                        gw = src.srcWidth;
                        gh = src.srcHeight;
                    }
                    gl = 0.0f;
                    gt = 0.0f;
                    gr = frameInfo.Size.x;
                    gb = frameInfo.Size.y;
                }
                srcRect.set(0, 0, gw, gh);
                float epiW, epiH;
                float dstW = gr;
                float dstH = gb;
                if (src.srcWidth > src.srcHeight) {
                    epiW = dstRect.width();
                    epiH = srcRect.width();
                } else {
                    epiW = dstRect.height();
                    epiH = srcRect.height();
                }
                // ratio is destination units per source pixel along the photo's longer side: a
                // 2000-wide area over a 4000-wide photo gives 0.5.
                float ratio = epiW / epiH;
                // Parts of the destination outside the paper are cut off and the matching amount
                // removed from the source: with ratio 0.5, a dst.left of -200 moves src.left to
                // 400 and dst.left to 0.
                if (dstRect.left < gl) {
                    srcRect.left = (float) Math.abs(dstRect.left) / ratio;
                    dstRect.left = 0;
                }
                if (dstRect.top < gt) {
                    srcRect.top = (float) Math.abs(dstRect.top) / ratio;
                    dstRect.top = 0;
                }
                if (dstRect.right > dstW) {
                    srcRect.right -= (float) (dstRect.right - dstW) / ratio;
                    dstRect.right = dstW;
                }
                if (dstRect.bottom > dstH) {
                    srcRect.bottom -= (float) (dstRect.bottom - dstH) / ratio;
                    dstRect.bottom = dstH;
                }

                if (src.src == null) src.src = new RectF();
                if (src.dst == null) src.dst = new RectF();
                // Both rectangles are stored as fractions of their full size; a source right edge
                // of 3800 over gw 4000 becomes 0.95.
                src.src.set(srcRect.left / gw, srcRect.top / gh, srcRect.right / gw, srcRect.bottom / gh);
                src.dst.set(dstRect.left / dstW, dstRect.top / dstH, dstRect.right / dstW, dstRect.bottom / dstH);
            }


            SharedPreferences prefs = ActivityViewImageSelect.this.getSharedPreferences("PrintSetting", 0);

            int nMaxPageNumber = imageList.size();
            if ((prefs != null)) {
                // PRINT_ALL sends the whole list; otherwise the 1-based START_PAGE and END_PAGE
                // become 0-based and are clamped, so START 2 and END 5 with three images send
                // indices 1 and 2.
                if (prefs.getBoolean("PRINT_ALL", true)) {
                    intent.putExtra("EPImageList", imageList);
                } else {
                    int nPrintStartPage = prefs.getInt("START_PAGE", 1) - 1;
                    int nPrintEndPage = prefs.getInt("END_PAGE", nMaxPageNumber) - 1;
                    if (nPrintStartPage < 0) nPrintStartPage = 0;
                    if (nPrintEndPage > (imageList.size() - 1))
                        nPrintEndPage = (imageList.size() - 1);

                    for (int i = nPrintStartPage; i <= nPrintEndPage; i++) {
                        prtImageList.add(imageList.get(i));
                    }

                    intent.putExtra("EPImageList", prtImageList);
                }
            }
            return intent;

        }

        @Override
        protected void onPostExecute(Intent intent) {
            if ((progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
            // null comes back only from an out-of-memory failure and re-enables the print button;
            // otherwise PrintProgress starts under REQUEST_PRINT, whose result later clears
            // PRINT_FOLDER.
            if (intent != null) {
                ActivityViewImageSelect.this.startActivityForResult(intent, REQUEST_PRINT);
            } else {
                printButton.setEnabled(true);
            }
        }
    }
}
