/*
 * Shows a list of options passed in the launching Intent, each row with an optional thumbnail and
 * a check mark on the preselected entry, and returns the tapped position as the activity result.
 * onCreate reads the extras only when external storage is mounted, builds a SelectOptionAdapter
 * over the still-empty bitmapList, and posts UPDATE to LoadingHandler. The handler starts
 * LoadProjectTask. The task recycles any old bitmaps, decodes each drawable resource scaled toward
 * 48 pixels into bitmapList, then attaches the adapter and posts NOTIFY_DATA_CHANGED. bitmapList
 * is shared by reference with the adapter, so filling or clearing it changes what the rows draw.
 */
package com.epson.mobilephone.creative.variety.syntheticsheet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;

import java.util.ArrayList;

/**
 * 選択リスト画面クラス.
 *
 * 選択リスト/詳細付き画面の表示用
 */
public class ActivitySelectOption extends ActivityIACommon implements CommonDefine, AdapterView.OnItemClickListener {

    /**
     * Message codes handled by LoadingHandler; each code selects one branch of its switch.
     */
    public static final int NOTIFY_DATA_CHANGED = 3;
    public static final int UPDATE = 1;
    public static final int ERROR_FINISH = 2;

    /**
     * Intent extra keys: callers put the option texts, drawable resource ids and preselected index
     * under the first three, and the result Intent carries the tapped position under
     * OPTION_RETURN_INDEX.
     */
    static final String OPTION_STRING_LIST = "OptionStringList";
    static final String OPTION_BITMAP_RES_ID_LIST = "OptionBitmapResIdList";
    static final String OPTION_SELECTED_INDEX = "OptionSelectedIndex";
    static final String OPTION_RETURN_INDEX = "OptionReturnIndex";

    private ListView lv_image;
    private SelectOptionAdapter imageAdapter;
    private ArrayList<String> stringList = null;
    private ArrayList<Integer> bitmapResIdList = null;
    /**
     * Handed to the adapter as the same list object, filled by LoadProjectTask, and recycled and
     * emptied by releaseResources.
     */
    ArrayList<Bitmap> bitmapList = new ArrayList<>();
    private int selectedIndex = 0;
    /**
     * Target thumbnail size used as the divisor for the decode sample size; both start at 1 and
     * are set to 48 in onCreate before the task is started.
     */
    private int itmW = 1;
    private int itmH = 1;
    private LoadProjectTask loadTask = null;  //画像読み込みスレッド

    private Context mContext = null;

    /**
     * アクティビティ生成時のイベント関数
     *
     * @param savedInstanceState 保存された状態
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_option_detail);

        mContext = this;

        setActionBar(R.string.str_btn_printer_settings, true);
        setWindowInsets((Toolbar) findViewById(R.id.navigation_bar), (LinearLayout) findViewById(R.id.LinearLayout1));

        //アダプターの作成
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Intent intent_project = this.getIntent();
            if (intent_project != null) {
                stringList = intent_project.getStringArrayListExtra(OPTION_STRING_LIST);
                bitmapResIdList = intent_project.getIntegerArrayListExtra(OPTION_BITMAP_RES_ID_LIST);
                selectedIndex = intent_project.getIntExtra(OPTION_SELECTED_INDEX, 0);

                // bitmapList is still empty here, so rows get thumbnails only after the task fills
                // the list and NOTIFY_DATA_CHANGED refreshes the adapter.
                imageAdapter = new SelectOptionAdapter(this, stringList, bitmapList, selectedIndex);

                lv_image = findViewById(R.id.project_list);
                if (lv_image != null) {
                    lv_image.setOnItemClickListener(this);
                }
                // The adapter size and itmW/itmH are set to the same 48 so the decoded bitmaps are
                // sampled toward the size the rows use.
                imageAdapter.setImageSize(48, 48);
                itmW = 48;
                itmH = 48;

                // The title extra is optional; when it is absent, the title set by setActionBar
                // above stays.
                String title = intent_project.getStringExtra("SetTitleText");
                if (title != null) {
                    setTitle(title);
                }

                // The handler was created on the thread that built the activity, so UPDATE is
                // handled on that thread after onCreate returns, and only then is the task
                // created.
                LoadingHandler.sendEmptyMessage(UPDATE);
            }
        }else{
            // SDカードアンマウント状態
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.str_no_sdcard)).setCancelable(false).setPositiveButton(
                    getString(R.string.str_btn_close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * 戻るボタン　クリックイベント
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        //画像読み込み処理スレッドが実行中ならキャンセル
        if (loadTask != null) {
            // Only the task held in loadTask is cancelled; a new UPDATE message replaces that
            // reference.
            loadTask.cancel(true);
        }
    }

    /**
     * アクティビティ破棄時のイベント関数
     */
    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Recycles every non-null bitmap that is not yet recycled and then empties the list. It runs
     * from onDestroy and at the start of each load, so a repeated load does not keep the previous
     * bitmaps, and the adapter sees an empty list until decoding refills it.
     */
    protected void releaseResources(){
        if (bitmapList != null) {
            Bitmap bitmap;
            for (int i = 0; i < bitmapList.size(); i++) {
                bitmap = bitmapList.get(i);
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            bitmapList.clear();
        }
        System.gc();
    }

    /**
     * オプションアイテムをタッチ
     *
     * @param adapterView
     * @param viewArg
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View viewArg, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra(OPTION_RETURN_INDEX, position);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * 画像読み込み処理スレッド
     */
    public class LoadProjectTask extends JavaConcurrent<Void, Void, Void> {

        public LoadProjectTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            BitmapFactory.Options opt;
            Bitmap bitmap;

            //用意済みの画像
            releaseResources();
            // Two-pass decode per resource: the first pass reads only the bounds, and the second
            // decodes with a sample size equal to the longer side divided by the target. Example:
            // a 480x320 image gives 480/48 = 10, and BitmapFactory rounds this down to a power of
            // two, 8, for a 60x40 bitmap. An image smaller than 48 gives 0, which the decoder
            // treats as 1.
            for (int i = 0; i < bitmapResIdList.size(); i++) {
                opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), bitmapResIdList.get(i), opt);

                // Square images take the height branch; with itmW equal to itmH the result is the
                // same.
                if (opt.outWidth > opt.outHeight) {
                    opt.inSampleSize = opt.outWidth / itmW;
                } else {
                    opt.inSampleSize = opt.outHeight / itmH;
                }
                opt.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeResource(getResources(), bitmapResIdList.get(i), opt);
                // Bitmaps are added in resource order, so index i matches stringList index i. A
                // resource that fails to decode adds null, and the adapter hides that row's
                // thumbnail.
                bitmapList.add(bitmap);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... arg0) {
        }

        @Override
        protected void onPostExecute(Void result) {
            // The adapter is attached only after decoding, so the list shows no rows until then.
            if (lv_image != null) {
                lv_image.setAdapter(imageAdapter);
            }
            LoadingHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
        }
    }

    /**
     * ハンドラ
     */
    Handler LoadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE:
                    // Each UPDATE creates a new task and overwrites loadTask.
                    loadTask = new LoadProjectTask(mContext);
                    if (loadTask != null) {
                        loadTask.executeJobSingle();
                    }
                    break;

                case NOTIFY_DATA_CHANGED:
                    if (imageAdapter != null) {
                        imageAdapter.notifyDataSetChanged();
                    }
                    break;

                case ERROR_FINISH:
                    // Shows the out-of-memory text as a long toast and closes the screen without
                    // setting a result.
                    String str_err = getString(R.string.str_err_msg_out_of_memory_title);
                    Toast.makeText(mContext, str_err, Toast.LENGTH_LONG).show();

                    finish();
                    break;
                default:
                    break;
            }
        }
    };

}
