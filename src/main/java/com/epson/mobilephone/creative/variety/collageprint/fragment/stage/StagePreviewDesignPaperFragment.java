/*
 * Shows the collage document on a background-setting and print screen. A pager draws the current
 * document in edit-and-draw mode, the paper size is applied and labelled, and the current layout's
 * pattern size is copied into a background element. After the first layout, the background
 * selection board is requested and the board container's touch cancel is cleared. Gallery results
 * and edit requests swap in the custom-background board with the navigation back button disabled;
 * boardCustomBackgroundReturn re-enables it and goes back to the selection board. Printing sends
 * one image path to PrintProgress, and back presses go to a one-shot listener.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.stage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.print.PrintProgress;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.adapter.EditLayoutViewPagerAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.designpaper.DesignPaperBoardAddCustomBackgroundFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.designpaper.DesignPaperBoardSelectBackgroundFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.AlertDialog_Fragment;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomDummyFrameLayout;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomViewPager;

import java.util.ArrayList;

/****************************************************/
/***** 背景設定＆印刷   ******/
/****************************************************/
public class StagePreviewDesignPaperFragment extends CollageStageFragment
						implements AlertDialog_Fragment.OnDialogClickListener {


    String LOGTAG = "SFM_PreviewDesignPaper";


    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊ BackKEYのコールバック
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    public interface OnNotifyBackPressedListener {
        /**
         * Called at most once per registration, because onEventBackPressed clears the field after
         * calling it.
         */
        void OnNotifyBackPressed();
    }
    public OnNotifyBackPressedListener mNotifyBackPressedListener;
    /**
     * Replaces any earlier listener; the next back press uses it up.
     */
    public void setOnNotifyBackPressedListener(OnNotifyBackPressedListener listener) {
        mNotifyBackPressedListener = listener;
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊ 画面作成
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    @Override
    public View	onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view returned by the parent is discarded; the layout inflated below is the one this
        // method returns.
        super.onCreateView(inflater,container,savedInstanceState);

        View view = inflater.inflate(R.layout.collageprint_fragment_preview_designpaper_data, container, false);

        // プログレス
        mProgress = (ProgressBar) view.findViewById(R.id.progress);

        // adapter
        EditLayoutViewPagerAdapter adapter =
                new EditLayoutViewPagerAdapter(
                        getContext(), getCollagePrint(),
                        CollagePrintDrawEngine.DRAW_MODE.MODE_EDIT_AND_DRAW,
                        CollagePrintDrawEngine.DRAW_PAPER.DARW_PS,
                        CollagePrintDrawEngine.DRAW_TRAY.NO_TRAY,
                        CollagePrintDrawEngine.CANVAS_CLIP.CLIP_NON,
                        CollagePrintDrawEngine.COORDINATE_ORIGIN.ORIGIN_BL);
        // The adapter is built for edit-and-draw on DARW_PS with NO_TRAY, CLIP_NON and ORIGIN_BL,
        // and null is passed for its event listener.
        adapter.setOnEventListener(null);

        // 部品ID
        int parts_id = R.id.edit_layout_viewpager;

        // 先頭ページを選択
        ((CustomViewPager)view.findViewById(parts_id)).setCurrentItem(0);

        // Viewpagerとadapterの関連付け
        mCustomViewPager = (CustomViewPager) view.findViewById(parts_id);
        mCustomViewPager.setAdapter(adapter);
        mCustomViewPager.addOnPageChangeListener(null);

        // paper size 変更
        updatePaperSize();

        // paper size 表示
        updatePaperSizeName((TextView)view.findViewById(R.id.paper_info));

        // 背景ファイルのサイズ情報(パターン)をセット
        updateBackgroundFileSizeInfo();

        // レイアウト完了時の処理
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // getView() can still be null during a layout pass before the fragment holds
                    // its view. In that case nothing runs and the listener stays registered until
                    // a call where the view exists.
                    @Override public void onGlobalLayout() {
                        View view = getView();
                        if (view != null) {
                            // 一度のみ
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            // 背景選択ボードを表示
                            showBoardSelectBackground();

                            // タッチイベントキャンセルを解除(カスタムイベント)
                            CustomDummyFrameLayout board_container =
                                (CustomDummyFrameLayout) view.findViewById(R.id.board_container);
                            if (board_container != null) {
                                // The flag is cleared only after showBoardSelectBackground has
                                // been called, and only if the container is found. The board is
                                // therefore requested before touches are released, and a missing
                                // container leaves the flag as it was.
                                board_container.setTouchEventCancel(false);
                            }
                        }
                    }
                });

        return view;
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊ 背景ファイルのサイズ情報(パターン)をセット
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    private void updateBackgroundFileSizeInfo() {
        // 背景パターンのサイズのみセットする
        String size = getDocumentCurrentLayoutData().getBackgroundData().getBackgroundPatternSize();

        // Only the pattern size is copied: it is read from the current layout's background data
        // and written into the element fetched with index 1. When that element is null, the size
        // is dropped.
        ElementsBackgroundData bg_data = getCollagePrint().getElementsBackgroundData(1);

        // 背景ファイルのサイズ情報(パターン)をセット
        if (bg_data != null) {
            bg_data.setBackgroundPatternSize(size);
        }
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊ Activity結果 ギャラリー復帰
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    @Override
    protected void backgroundSinglePhotoActivityResult(ActivityResult result) {
        // getData() may be null for a result that is not OK; it is only dereferenced inside the
        // RESULT_OK branch.
        Intent resultData = result.getData();

        if (result.getResultCode() == Activity.RESULT_OK) {

            // ギャラリーからのパス文字列をセット
            ArrayList<String> imagePathList = resultData.getStringArrayListExtra("imageList");
            // The picker returns paths under imageList and URIs under uriList. Either can come
            // back null when its extra is missing; only the URI list is null-checked before use.
            ArrayList<Uri> imageUriList = resultData.getParcelableArrayListExtra("uriList");

            // The URI overload is used only on Android Q or later with a non-empty URI list. For
            // example, on Q with an empty uriList, or on any version below Q, only the paths are
            // passed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && imageUriList != null && !imageUriList.isEmpty()){
                boardAddCustomBackground(true, imagePathList,imageUriList);
            } else {
                // カスタム背景追加ボード（カスタム背景選択画面で選択された画像を表示する） を表示
                boardAddCustomBackground(true, imagePathList);
            }
        }
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊ ボードの実行 カスタムバックグランドを追加する
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    @Override
    public void boardAddCustomBackground(boolean singleOrMulti, ArrayList<String> pathList) {
        // ナビゲーションのバックボタンを無効化
        ((CollagePrintActivity)getActivity()).setDisableNavigationBackButton(true);

        // カスタム背景追加ボード（カスタム背景選択画面で選択された画像を表示する） を表示
        Bundle bundle = new Bundle();
        // The back button stays disabled while this board is open, until
        // boardCustomBackgroundReturn re-enables it. The board is told to show its close button
        // and receives the selected paths under PATH_LIST.
        bundle.putBoolean("CLOSE_BUTTON", true);
        bundle.putStringArrayList("PATH_LIST", pathList);
        // The board opens over C_DARK_MASK with ANIME_TYPE_R, and the current board is replaced
        // through changeBoardFragmentCloseNonAnime.
        CollageBaseFragment.BoardFragmentParams fragmentParams = new CollageBaseFragment.BoardFragmentParams(DesignPaperBoardAddCustomBackgroundFragment.class, C_DARK_MASK, false, bundle,ANIME_TYPE_R);
        changeBoardFragmentCloseNonAnime(fragmentParams);
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊ ボードの実行 カスタムバックグランドを追加する
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    @Override
    public void boardAddCustomBackground(boolean singleOrMulti, ArrayList<String> pathList, ArrayList<Uri> uriList) {
        ((CollagePrintActivity)getActivity()).setDisableNavigationBackButton(true);

        // カスタム背景追加ボード（カスタム背景選択画面で選択された画像を表示する） を表示
        Bundle bundle = new Bundle();
        bundle.putBoolean("CLOSE_BUTTON", true);
        bundle.putStringArrayList("PATH_LIST", pathList);
        // Same as the path-only overload, except that URI_LIST carries the URIs alongside
        // PATH_LIST.
        bundle.putParcelableArrayList("URI_LIST", uriList);
        CollageBaseFragment.BoardFragmentParams fragmentParams = new CollageBaseFragment.BoardFragmentParams(DesignPaperBoardAddCustomBackgroundFragment.class, C_DARK_MASK, false, bundle,ANIME_TYPE_R);
        changeBoardFragmentCloseNonAnime(fragmentParams);
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊ ボードの実行 カスタムバックグランドを編集する
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    @Override
    public void boardEditCustomBackground(String id) {
        ((CollagePrintActivity)getActivity()).setDisableNavigationBackButton(true);

        // カスタム背景追加ボード（カスタム背景選択画面で選択された画像を表示する） を表示
        Bundle bundle = new Bundle();
        bundle.putBoolean("CLOSE_BUTTON", true);
        // Editing opens the same add-custom-background board, identified by EDIT_ID instead of a
        // path list.
        bundle.putString("EDIT_ID", id);
        CollageBaseFragment.BoardFragmentParams fragmentParams = new CollageBaseFragment.BoardFragmentParams(DesignPaperBoardAddCustomBackgroundFragment.class, C_DARK_MASK, false, bundle,ANIME_TYPE_R);
        changeBoardFragmentCloseNonAnime(fragmentParams);
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊ ボードの実行 カスタムバックグランドを編集する カスタム背景設定画面へ戻る
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    public void boardCustomBackgroundReturn(boolean isEdit, String id) {
        ((CollagePrintActivity)getActivity()).setDisableNavigationBackButton(false);

        // カスタム背景設定ボードを表示（カスタム背景設定画面へ戻る）
        Bundle bundle = new Bundle();
        // Undoes the back-button lock set by the add and edit boards, then reopens the selection
        // board with no close button. It passes the return flag, the edit flag and the id for that
        // board to read.
        bundle.putBoolean("CLOSE_BUTTON", false);
        bundle.putBoolean("CUSTOM_BACKGROUND_RETURN", true);
        bundle.putBoolean("CUSTOM_BACKGROUND_EDIT", isEdit);
        bundle.putString("CUSTOM_BACKGROUND_ID", id);
        // Uses C_TRANSPARENT with no animation-type argument, and goes through changeBoardFragment
        // rather than the CloseNonAnime variant used when opening the custom board.
        CollageBaseFragment.BoardFragmentParams fragmentParams = new CollageBaseFragment.BoardFragmentParams(DesignPaperBoardSelectBackgroundFragment.class, C_TRANSPARENT, false, bundle);
        changeBoardFragment(fragmentParams);
    }

    //●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●
    //●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●
    //●
    //● 背景選択ボードを表示する
    //●
    //●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●
    protected void showBoardSelectBackground() {
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊ ダイアログのボタン押下（処理なし）
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    @Override
    public void onClick(DialogInterface dialog, int which, String tag, Bundle bundle, int requestCode) {
    }

    /**
     * Prints one image: PrintProgress gets the path under PrintSimpleImage with PRINT_SIMPLE set
     * true. It is started through requestPrintLauncher, so its result comes back to that
     * launcher's callback.
     */
    @Override
    protected void runPrint(String imagePath) {
        // ------------------------------
        // 単一画像のプリント実行
        // -----------------------------
        Intent printIntent = new Intent(getContext(), PrintProgress.class);
        printIntent.putExtra("PrintSimpleImage", imagePath);
        printIntent.putExtra("PRINT_SIMPLE", true);

        requestPrintLauncher.launch(printIntent);
    }

    /**
     * Back is passed to the registered listener once, and the field is then cleared. A second
     * press does nothing until setOnNotifyBackPressedListener is called again, and with no
     * listener set the press is ignored here.
     */
    @Override
    public void onEventBackPressed() {

        if(mNotifyBackPressedListener != null) {
            mNotifyBackPressedListener.OnNotifyBackPressed();
            mNotifyBackPressedListener = null;
        }

    }
}
