/*
 * Shows the photo book pages in a grid through PhotoBookPageAdapter, with delete, move-back and
 * move-forward buttons. Button enabling is recomputed from the adapter's position and page count
 * on creation, on item click and after each move. Back and the Done menu item both change to stage
 * -2 and pass the currently selected page. Only Done first writes the adapter's order into the
 * document's page list, dropping added pages. Deleting a page needs confirmation in a dialog.
 */
package com.epson.mobilephone.creative.variety.photobook.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;
import com.epson.mobilephone.creative.variety.photobook.page.PhotoBookPageAdapter;

import java.util.ArrayList;

/**
 * フォトブック フロー ページ選択一覧画面表示用フラグメント
 */

public class PhotoBookPageListFragment extends CollageStageFragment {

    private PhotoBookPageAdapter photoBookPageAdapter;

    private GridView pageListGridView;

    private Button deleteButton;
    private Button prevButton;
    private Button nextButton;

    /**
     * インスタンス生成
     */
    public static PhotoBookPageListFragment newInstance() {
        // An empty Bundle is set so getArguments() is non-null; without the last-page key the list
        // opens at page 0.
        PhotoBookPageListFragment fragment = new PhotoBookPageListFragment();
        //引数を新しいBundleでセットし渡す
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected, and the Done item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_photo_book_page_list, container, false);

        deleteButton = view.findViewById(R.id.btn_delete);
        prevButton = view.findViewById(R.id.btn_prev);
        nextButton = view.findViewById(R.id.btn_next);
        deleteButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        pageListGridView = view.findViewById(R.id.photobook_page_list_grid_view);

        // 前画面からの戻りチェック
        int lastShowPage = 0;
        // The key is the same string literal used by the other photo book stages, so the page
        // shown there is restored here.
        if (getArguments() != null && getArguments().containsKey("PhotoBookStageEditLayoutDataFragment.BUNDLE_KEY_LAST_SHOW_PAGE_NUM")) {
            lastShowPage = getArguments().getInt("PhotoBookStageEditLayoutDataFragment.BUNDLE_KEY_LAST_SHOW_PAGE_NUM");
        }
        photoBookPageAdapter = new PhotoBookPageAdapter(getContext(), getOnPageItemClickListener(), getOnPageMoveCompletedListener(), lastShowPage);
        // The cell size is given to the adapter and grid before the adapter is attached.
        adjustGridSize();
        pageListGridView.setAdapter(photoBookPageAdapter);

        // Buttons start from the restored page and the adapter's page count.
        setButtonState(lastShowPage, photoBookPageAdapter.getPageCount());

        return view;
    }

    private PhotoBookPageAdapter.OnPageItemClickListener getOnPageItemClickListener() {
        return new PhotoBookPageAdapter.OnPageItemClickListener() {
            @Override
            public void onClick(View view, int position, int pageCount) {
                setButtonState(position, pageCount);
            }
        };
    }

    private PhotoBookPageAdapter.OnPageMoveCompletedListener getOnPageMoveCompletedListener() {
        return new PhotoBookPageAdapter.OnPageMoveCompletedListener() {
            @Override
            public void onMoveCompleted(int position, int pageCount) {
                setButtonState(position, pageCount);
            }
        };
    }

    /**
     * backボタン処理
     */
    @Override
    public void onEventBackPressed() {

        Bundle args = new Bundle();
        // 選択したページ情報を引き継ぐ
        args.putInt("PhotoBookStageEditLayoutDataFragment.BUNDLE_KEY_LAST_SHOW_PAGE_NUM", photoBookPageAdapter.getCurrentSelectedPage());
        // Back does not call applyPageList, so reordering and deletions made on this screen are
        // not written to the document.
        mNotifyStageFragmentListener.onNotifyChangeStage(-2, args);
    }

    /**
     * ToolBar上の"Done"ボタン処理
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //判定結果
        boolean result = true;

        // Unknown item IDs also return true.
        switch (item.getItemId()) {
            default:
                break;
            case R.id.menu_page_list_apply:
                // The document is updated before the stage change, so the next stage sees the new
                // page order.
                applyPageList(photoBookPageAdapter.getPageList());
                Bundle args = new Bundle();
                // 選択したページを情報を引き継ぐ
                args.putInt("PhotoBookStageEditLayoutDataFragment.BUNDLE_KEY_LAST_SHOW_PAGE_NUM", photoBookPageAdapter.getCurrentSelectedPage());
                mNotifyStageFragmentListener.onNotifyChangeStage(-2, args);
                break;
        }
        return result;
    }

    /**
     * ToolBar表示
     *
     * @param menu         The options menu in which you place your items.
     * @param menuInflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_photobook_page_list, menu);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_delete:
                // ページ削除の確認ダイアログを表示。OKの場合ページを削除し、キャンセルの場合何もしない。
                showRemoveConfirmDialog();
                break;
            case R.id.btn_prev:
                // １枚上へ
                photoBookPageAdapter.movePageBack();
                break;
            case R.id.btn_next:
                // １枚下へ
                photoBookPageAdapter.movePageForward();
                break;
        }
    }

    private void adjustGridSize() {

        // Cells are square, each half of the screen width minus 30 dp; a 1080 px screen where 30
        // dp is 90 px gives 990 / 2 = 495 px.
        int margin = getResources().getDisplayMetrics().widthPixels - EPCommonUtil.dp2px(getResources(), 30);
        int width = margin / 2;
        int height = margin / 2;
        photoBookPageAdapter.setImageSize(width, height);
        pageListGridView.setColumnWidth(width);
    }

    // ボタン状態を設定
    private void setButtonState(int currentPosition, int count) {

        // Delete needs at least two pages so one always remains; with 3 pages at position 2, prev
        // is enabled and next is disabled since 3 < 3 is false.
        deleteButton.setEnabled(count > 1);
        prevButton.setEnabled(currentPosition > 0);
        nextButton.setEnabled(currentPosition + 1 < count);
    }

    // 削除ボタン押下時に呼ばれる
    private void showRemoveConfirmDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        // The dialog cannot be dismissed by back or an outside tap; "no" has no listener and just
        // closes it.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getString(R.string.d_str_delete_project));
        alertDialog.setNegativeButton(R.string.str_no, null);
        alertDialog.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                photoBookPageAdapter.removePage();
            }
        });
        alertDialog.show();
    }

    /**
     * 画面上で操作されたページ毎の配置枚数・削除・並び替え情報をPrintDocumentDataに適用する。
     *
     * @param pageList
     */
    private void applyPageList(ArrayList<PhotoBookPageAdapter.PageItem> pageList) {
        // orgPageNum indexes the document's current list. Pages missing from the adapter list or
        // added on this screen are dropped; for example, orgPageNum values [2, 0, -1] yield [old
        // page 2, old page 0].
        ArrayList<CollagePageData> currentDataList = getDocumentData().getPageDataList();
        ArrayList<CollagePageData> newDataList = new ArrayList<>();
        for (PhotoBookPageAdapter.PageItem item : pageList) {
            if (item.orgPageNum < 0) {
                // 追加ページは無視
                continue;
            }
            // 表示順で元ページ番号のデータを追加
            newDataList.add(currentDataList.get(item.orgPageNum));
        }
        // データ差し替え
        getDocumentData().setmPageDataList(newDataList);
    }
}
