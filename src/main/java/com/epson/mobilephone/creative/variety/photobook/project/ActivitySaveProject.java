/*
 * Lets the user name and save the current photo book project, showing its title and a page
 * thumbnail, and returns the name to the caller on success. Every step runs through the mHandler
 * message queue: INIT_ACTIVITY fills the screen, the save menu posts CHECK_PROJECT_NAME, a valid
 * name leads to SAVE_PROJECT, and AsyncSaveTask writes the data and posts SAVE_PRJECT_SUCCESSFUL
 * or SAVE_PRJECT_FAILED. Failures go through SHOW_ERROR_DIALOG, whose buttons re-enable the save
 * item that was disabled on tap. projectName and dataManager are shared by the handler, the
 * duplicate check and the background save. A missing storage permission is requested with code
 * 32770, and the save resumes in onActivityResult.
 */
package com.epson.mobilephone.creative.variety.photobook.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.permissions.ActivityRequestPermission;
import com.epson.mobilephone.creative.common.util.WholeSurfaceProgressDialog;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.photobook.data.CBDataManager;
import com.epson.sd.common.util.EpLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivitySaveProject extends ActivityIACommon {

    /**
     * Starts as the loaded book title, is replaced by the edited text on each save attempt, and is
     * read by the save task and the success result.
     */
    private String projectName = null;
    /**
     * Captured when the activity instance is created; only used to build the default name when the
     * book has no title.
     */
    private Date date = new Date();
    private EditText projectEditText = null;
    private ImageView thumbnailImageView = null;
    private Bitmap bitmap = null;
    private Context context = null;
    private Activity act = null;
    private MenuItem mMenuItemSave = null;

    /**
     * what codes handled by mHandler.
     */
    private static final int INIT_ACTIVITY = 0;
    private static final int CHECK_PROJECT_NAME = 1;
    private static final int SAVE_PROJECT = 2;
    private static final int SHOW_ERROR_DIALOG = 3;
    // プロジェクト名が既に存在する
    private static final int PROJECT_ALREADY_EXIST = 4;
    private static final int SAVE_PRJECT_SUCCESSFUL = 5;
    private static final int SAVE_PRJECT_FAILED = 6;

    /**
     * arg1 codes that SHOW_ERROR_DIALOG uses to pick its message and buttons.
     */
    private static final int EPIMAGE_NOT_FOUND = -1;
    private static final int PROJECT_NAME_LENGTH_OVER = -2;
    private static final int PROJECT_NOT_FOUND = -3;
    private static final int PROJECT_SAVE_ERROR = -4;

    /**
     * Upper bound checked in CHECK_PROJECT_NAME and inserted into the length error text.
     */
    private static final int MAX_PROJECT_NAME_LENGTH = 64;

    protected CBDataManager dataManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        act = this;

        setContentView(R.layout.photobook_save_project);

        setActionBar(R.string.d_title_save_layout, true);

        dataManager = new CBDataManager(this, 3);
        // Loads the current book so its title and page thumbnail are available to INIT_ACTIVITY.
        dataManager.LoadBookData();

        // プロジェクト名の設定
        projectName = dataManager.GetBookTitle();
        projectEditText = (EditText)findViewById(R.id.input_project_title);

        // サムネール画像の設定
        thumbnailImageView = (ImageView) findViewById(R.id.thumbnailImageView);

        // Posting rather than calling directly runs the text and thumbnail setup on the main
        // looper after onCreate returns.
        mHandler.sendEmptyMessage(INIT_ACTIVITY);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ActionBarのボタンが選択された際に呼び出される処理
        switch (item.getItemId()) {
            case R.id.menuSave:
                // 保存ボタンタップ時の処理
                if (mMenuItemSave != null && mMenuItemSave.isEnabled()) {
                    MenuEditItemEnable(false);
                    mHandler.sendEmptyMessage(CHECK_PROJECT_NAME);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // アクションバー　メニューのセットアップ
        getMenuInflater().inflate(R.menu.menu_save, menu);

        mMenuItemSave = menu.findItem(R.id.menuSave);

        // 保存ボタンを有効にする
        MenuEditItemEnable(true);

        return true;
    }

    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Activityの戻り値を受け取る
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Android6のパーミッション設定
        if( requestCode == 32770 ){
            if( resultCode == RESULT_OK ){
                // 戻り後の処理 （ パーミッション許可 ）
                new AsyncSaveTask(context).execute();
            } else {
                // 戻り後の処理 （ パーミッション不許可 ）
                setResult(RESULT_CANCELED);
                finish();
            }
            return;
        }
    }

    private void MenuEditItemEnable(boolean enable) {

        // 保存ボタン
        if( mMenuItemSave != null ) {
            // The menu may not be created yet, in which case this call does nothing.
            mMenuItemSave.setEnabled(enable);
        }
    }

    /**
     * Called from onDestroy; it recycles the bitmap held by the thumbnail view and clears the
     * view. It assumes any drawable there is a BitmapDrawable.
     */
    protected void releaseResources() {
        // BitmapDrawableを取得
        Drawable drawable = thumbnailImageView.getDrawable();
        if(drawable != null) {
            // BitmapDrawableからbitmapを取得
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            // Bitmapをを開放
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            thumbnailImageView.setImageBitmap(null);
        }
        System.gc();
    }

    /**
     * UIスレッドを設定
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_ACTIVITY:
                    // kk gives hours 1 to 24, so a save at midnight yields 24 in the hour field
                    // rather than 00.
                    SimpleDateFormat sdf = new SimpleDateFormat("'PhotoBook-'yyyyMMdd'-'kkmmss");

                    // The generated name is used only when the loaded book has no title; an
                    // existing title is shown unchanged.
                    if (projectName == null || projectName.equals("")) {
                        if (date != null) {
                            projectName = sdf.format(date);
                        } else {
                            projectName = "";
                        }
                    }
                    projectEditText.setText(projectName);
                    // Puts the cursor after the last character so typing appends to the name.
                    projectEditText.setSelection(projectName.length());

                    if (thumbnailImageView != null) {
                        // Any earlier thumbnail is recycled before loading a new one to limit
                        // memory use.
                        if (bitmap != null) {
                            bitmap.recycle();
                            bitmap = null;
                            System.gc();
                        }
                        try {
                            bitmap = dataManager.GetPageThumbnail(dataManager.GetCurrentPage());
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getString(R.string.str_err_msg_out_of_memory_title), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                    thumbnailImageView.setImageBitmap(bitmap);
                    thumbnailImageView.setVisibility(View.VISIBLE);

                    // 最初はキーボードを表示しない
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    break;
                case CHECK_PROJECT_NAME: {
                    EpLog.i("CHECK_PROJECT_NAME");

                    // プロジェクト名を取得
                    SpannableStringBuilder builder = (SpannableStringBuilder) projectEditText.getText();
                    projectName = builder.toString();

                    // 入力したプロジェクト名のチェック（64文字以下か、既存のプロジェクトと重複していないかどうか）
                    if (projectName.length() <= 0 || projectName.length() > MAX_PROJECT_NAME_LENGTH) {
                        // プロジェクト名が空、または64文字を超える場合
                        Message message = new Message();
                        message.what = SHOW_ERROR_DIALOG;
                        message.arg1 = PROJECT_NAME_LENGTH_OVER;
                        mHandler.sendMessage(message);
                    } else if (isExistProject(projectName) && !projectName.equals(dataManager.GetBookTitle())){
                        // 既存のプロジェクトと重複した場合
                        // メッセージを作成
                        Message message = new Message();
                        message.what = SHOW_ERROR_DIALOG;
                        message.arg1 = PROJECT_ALREADY_EXIST;
                        mHandler.sendMessage(message);
                    } else {
                        mHandler.sendEmptyMessage(SAVE_PROJECT);
                    }
                    break;
                }
                case SAVE_PROJECT: {
                    EpLog.i("SAVE_PROJECT");

                    // Android6の認証処理
                    if (!ActivityRequestPermission.checkPermission(context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                        EpLog.e("", "権限ない");
                        ActivityRequestPermission.requestPermission(act, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 32770);
                    }
                    else {
                        new AsyncSaveTask(context).execute();
                    }
                    break;
                }
                case SAVE_PRJECT_SUCCESSFUL: {
                    // 保存の成功を通知
                    Intent intent = new Intent();
                    // The caller receives the saved name under the "ProjectName" extra.
                    intent.putExtra("ProjectName", projectName);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
                case SAVE_PRJECT_FAILED:
                    // 保存の失敗
                    msg = new Message();
                    msg.what = SHOW_ERROR_DIALOG;
                    msg.arg1 = PROJECT_SAVE_ERROR;
                    mHandler.sendMessage(msg);
                    break;
                case SHOW_ERROR_DIALOG :
                    // エラーダイアログを表示
                    AlertDialog.Builder errDialogBuilder = new AlertDialog.Builder(context);
                    // Not cancelable, so the user must press a button, and the button is what
                    // re-enables the save item.
                    errDialogBuilder.setCancelable(false);
                    errDialogBuilder.setPositiveButton(getString(R.string.str_ok), new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which){
                            MenuEditItemEnable(true);
                        }
                    });
                    switch (msg.arg1) {
                        case PROJECT_NAME_LENGTH_OVER :
                            // プロジェクト名が64文字を超えたエラーを表示
                            errDialogBuilder.setMessage(String.format(
                                    getString(R.string.d_error_project_name_length),MAX_PROJECT_NAME_LENGTH));
                            break;
                        case PROJECT_NOT_FOUND : // レア系
                        case PROJECT_SAVE_ERROR : // レア系
                            errDialogBuilder.setMessage(String.format(
                                    getString(R.string.d_error_project_not_found)));
                            break;
                        case EPIMAGE_NOT_FOUND :
                            // OK ボタンで画面を閉じる
                            errDialogBuilder.setPositiveButton(getString(R.string.str_ok),
                                    new AlertDialog.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which){
                                            finish();
                                        }
                                    });
                            errDialogBuilder.setMessage(String.format(
                                    getString(R.string.d_error_project_not_found)));
                            break;
                        case PROJECT_ALREADY_EXIST :
                            // 既にプロジェクトが存在していることを通知
                            String msgStr = getString(R.string.d_error_project_already_exist);
                            // The resource uses "%@" placeholders, which are turned into Java "%s"
                            // before the name is formatted in.
                            msgStr = msgStr.replaceAll("%@", "%s");
                            errDialogBuilder.setMessage(String.format(msgStr, projectName));
                            // The positive slot is labelled cancel and only re-enables saving; the
                            // negative slot, labelled OK, goes on to save anyway.
                            errDialogBuilder.setPositiveButton(getString(R.string.str_cancel),
                                    new AlertDialog.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which){
                                            MenuEditItemEnable(true);
                                        }
                                    });
                            // OK ボタンが押されたら SAVE_PROJECT に
                            errDialogBuilder.setNegativeButton(getString(R.string.str_ok),
                                    new AlertDialog.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which){
                                            MenuEditItemEnable(true);
                                            // Goes directly to SAVE_PROJECT, so the length and
                                            // duplicate checks are not repeated.
                                            mHandler.sendEmptyMessage(SAVE_PROJECT);
                                        }
                                    });
                            break;
                        default:
                            break;
                    }
                    errDialogBuilder.show();
                    break;
            }
            return true;
        }
    });

    /**
     * プロジェクトの存在チェック
     * @param projectname 調べるプロジェクト名
     * @return true:既にプロジェクトが存在する false:プロジェクトが存在しない
     */
    public boolean isExistProject(String projectname){
        // Each project directory is loaded with a fresh manager and its title is compared with the
        // name. If the directory cannot be listed, list() returns null and the
        // NullPointerException is caught, so the method returns false.
        try {
            // 保存先ディレクトリを取得
            String dirPath = EpApp.getAppContext().getExternalFilesDir(null) + "/data/EpsonPhotoBook";
            String[] pathlist = new File(dirPath).list();

            CBDataManager dm = new CBDataManager(this, 3);

            // Stops at the first match; names are compared exactly, including case.
            for (int i = 0; i < pathlist.length; i++) {
                // 調べたいプロジェクトでないか確認
                dm.LoadBookData((dirPath + "/" + pathlist[i]), 1);
                String title = dm.GetBookTitle();
                if (projectname.equals(title)) {
                    return true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Runs the save off the UI thread behind a progress dialog, then reports the result back
     * through mHandler.
     */
    public class AsyncSaveTask extends AsyncTask<Void, Void, Boolean> {

        private Context mCon = null;
        private WholeSurfaceProgressDialog mWhellDialog = null;

        public AsyncSaveTask(Context context) {
            mCon = context;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created here on the UI thread, before doInBackground runs.
            mWhellDialog = new WholeSurfaceProgressDialog(mCon, false);
            mWhellDialog.setCancelable(false);
            mWhellDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            showExecutingDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            EpLog.i("doInBackground");
            showExecutingDialog();
            // The title is stored in the book data before saving, so the saved file carries the
            // new name.
            dataManager.SetBookTitle(projectName);
            // 無効文字列を違う文字に置き換える
            String filename = "";
            // Builds the file name one character at a time, turning each < > : * ? \ or / into an
            // underscore; for example "a/b:c" becomes "a_b_c".
            for(int i = 0; i < projectName.length(); i++) {
                String str = projectName.substring(i, i + 1);
                if(str.equals("<") || str.equals(">") || str.equals(":")
                        || str.equals("*") || str.equals("?") || str.equals("\\")
                        || str.equals("/") || str.equals("\0xa5")) {
                    str = "_";
                }
                filename += str;
            }
            // This is the same directory that isExistProject lists, so later duplicate checks will
            // find the saved project.
            String path = context.getExternalFilesDir(null) + "/data/EpsonPhotoBook" + "/" + filename;
            boolean ret = dataManager.SaveBookData(path);
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            EpLog.i("onPostExecute");
            // 保存結果により、スレッド終了に成功したか失敗したかを知らせる。
            // 1秒後にメッセージを送る
            mHandler.sendEmptyMessageDelayed(result?SAVE_PRJECT_SUCCESSFUL:SAVE_PRJECT_FAILED, 1000);
            cancelExecutingDialog();
        }

        public void showExecutingDialog() {
            if (mWhellDialog != null) {
                mWhellDialog.show();
            }
        }

        /**
         * Setting the field to null after dismissing makes any later show or cancel call do
         * nothing.
         */
        public void cancelExecutingDialog() {
            if (mWhellDialog != null && mWhellDialog.isShowing()) {
                EpLog.i("cancelExecutingDialog");
                mWhellDialog.dismiss();
                mWhellDialog = null;
            }
        }
    }
}
