/*
 * Lets the user reorder and delete the pages of the photo book being edited, then writes the new
 * order back. onCreate loads the book through CBDataManager, publishes its page thumbnails by
 * index to the shared PhotoBookThumbnailManager, and builds PhotoBookPageAdapter starting at the
 * book's current page. The adapter reports selection changes and finished moves through two
 * listeners, which keep the delete, prev and next buttons in step. Moves and deletes change only
 * the adapter's own page list. The book itself is changed only in applyPageList, which runs from
 * the menu.
 */
package com.epson.mobilephone.creative.variety.photobook.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.variety.photobook.data.CBBookDataInfo;
import com.epson.mobilephone.creative.variety.photobook.data.CBDataManager;
import com.epson.mobilephone.creative.variety.photobook.data.CBPageDataInfo;
import com.epson.mobilephone.creative.variety.photobook.data.PhotoBookThumbnailManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Page list of the photo book being edited: choose a page, move it back or forward, delete it.
 * The book comes from the temporary copy that the editor saved before opening this screen; "Done"
 * applies the new order to it, saves it back as the temporary copy and returns the chosen page as
 * "page_no" with RESULT_OK, after which the editor reloads the copy. Back leaves the book as it
 * was.
 */
public class ActivitySelectPage extends ActivityIACommon implements CommonDefine, View.OnClickListener {

    /** Result extra: zero-based page to show. */
    public static final String EXTRA_PAGE_NO = "page_no";

    /**
     * Paper size code handed to CBDataManager, the same value the frame screen uses.
     */
    private static final int PHOTOBOOK_PAPER_SIZE = 48;

    private CBDataManager mDataManager = null;
    private PhotoBookPageAdapter mPageAdapter = null;
    private GridView mPageGridView = null;
    private Button mDeleteButton = null;
    private Button mPrevButton = null;
    private Button mNextButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photobook_select_page);
        setActionBar(R.string.str_photobook_page_select_title, true);

        mDataManager = new CBDataManager(this, PHOTOBOOK_PAPER_SIZE);
        // Loads the book before anything below reads it. If GetBookDataInstance then returns null,
        // the screen opens on page 0 with an empty thumbnail map.
        mDataManager.LoadBookData();

        int currentPage = 0;
        HashMap<Integer, Bitmap> pageBitmapMap = new HashMap<>();
        if (mDataManager.GetBookDataInstance() != null) {
            ArrayList<Bitmap> thumbnails = mDataManager.GetPageThumbnailAll();
            // Keys are page indexes in the book's current order, the same indexes applyPageList
            // later reads back from each item's orgPageNum.
            for (int i = 0; i < thumbnails.size(); i++) {
                pageBitmapMap.put(i, thumbnails.get(i));
            }
            currentPage = mDataManager.GetCurrentPage();
        }
        // Published even when the book did not load; onDestroy clears the shared manager when this
        // screen goes away.
        PhotoBookThumbnailManager.getInstance().setPageBitmapMap(pageBitmapMap);

        mDeleteButton = (Button) findViewById(R.id.btn_delete);
        mPrevButton = (Button) findViewById(R.id.btn_prev);
        mNextButton = (Button) findViewById(R.id.btn_next);
        mDeleteButton.setOnClickListener(this);
        mPrevButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);

        mPageGridView = (GridView) findViewById(R.id.photobook_page_list_grid_view);
        mPageAdapter = new PhotoBookPageAdapter(this,
                new PhotoBookPageAdapter.OnPageItemClickListener() {
                    @Override
                    public void onClick(View v, int selectedPage, int totalCount) {
                        setButtonState(selectedPage, totalCount);
                    }
                },
                new PhotoBookPageAdapter.OnPageMoveCompletedListener() {
                    @Override
                    public void onMoveCompleted(int selectedPage, int totalCount) {
                        setButtonState(selectedPage, totalCount);
                    }
                },
                currentPage);
        // Two square cells across the screen, less 30dp of margins.
        int width = (getResources().getDisplayMetrics().widthPixels - EPCommonUtil.dp2px(getResources(), 30)) / 2;
        mPageAdapter.setImageSize(width, width);
        mPageGridView.setColumnWidth(width);
        mPageGridView.setAdapter(mPageAdapter);

        // Sets the buttons for the starting page before the adapter has reported any click or
        // move.
        setButtonState(currentPage, mPageAdapter.getPageCount());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photobook_page_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_page_list_apply) {
            applyPageList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // None of these actions touch the book data; the adapter's list is applied only when the
        // menu item runs applyPageList.
        switch (v.getId()) {
            case R.id.btn_delete:
                showRemoveConfirmDialog();
                break;
            case R.id.btn_prev:
                mPageAdapter.movePageBack();
                break;
            case R.id.btn_next:
                mPageAdapter.movePageForward();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The book is left untouched, so the editor keeps its temporary copy exactly as it saved
        // it.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        PhotoBookThumbnailManager.getInstance().clear();
        super.onDestroy();
    }

    /** Delete only while more than one page is left; prev and next stay inside the book. */
    private void setButtonState(int currentPosition, int count) {
        // For example, with 3 pages and page 2 selected, delete and prev are enabled and next is
        // not, since 2 + 1 is not less than 3.
        mDeleteButton.setEnabled(count > 1);
        mPrevButton.setEnabled(currentPosition > 0);
        mNextButton.setEnabled(currentPosition + 1 < count);
    }

    private void showRemoveConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.d_str_delete_project);
        // A null listener just closes the dialog; the page is removed only after Yes.
        builder.setNegativeButton(R.string.str_no, null);
        builder.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPageAdapter.removePage();
            }
        });
        builder.show();
    }

    /**
     * Puts the book's pages in the order shown (deleted pages left out), renumbers them and hands
     * the book back to the editor.
     */
    private void applyPageList() {
        // Read first; it indexes the adapter's list and is clamped below to the length of the
        // rebuilt page list.
        int selectedPage = mPageAdapter.getCurrentSelectedPage();
        CBBookDataInfo book = mDataManager.GetBookDataInstance();
        if (book != null && book.mBookDataBody.mPageDataList != null) {
            ArrayList<CBPageDataInfo> current = book.mBookDataBody.mPageDataList;
            ArrayList<CBPageDataInfo> reordered = new ArrayList<>();
            for (PhotoBookPageAdapter.PageItem item : mPageAdapter.getPageList()) {
                // Items whose orgPageNum falls outside the book's page list are skipped, so they
                // cannot cause an IndexOutOfBoundsException.
                if (item.orgPageNum < 0 || item.orgPageNum >= current.size()) {
                    continue;
                }
                reordered.add(current.get(item.orgPageNum));
            }
            // A shorter list means a page was deleted; otherwise pages are compared by identity
            // one by one. For example, [A, B, C] shown as [B, A, C] marks a change at i = 0.
            boolean changed = reordered.size() != current.size();
            for (int i = 0; i < reordered.size(); i++) {
                if (!changed && reordered.get(i) != current.get(i)) {
                    changed = true;
                }
                // Every page is renumbered, changed or not, so the numbers run 0, 1, 2 in the new
                // order.
                reordered.get(i).mPageNo = i;
            }
            book.mBookDataBody.mPageDataList = reordered;
            // The update flag is raised only when the count or order differs, so applying without
            // edits leaves it as it was.
            if (changed) {
                book.mBookDataHeader.mUpdateFlag = true;
            }
            // Deleting pages can leave the selection past the end; for example, selection 4 with 3
            // pages left becomes 2. Math.max then stores 0 instead of a negative page.
            if (selectedPage >= reordered.size()) {
                selectedPage = reordered.size() - 1;
            }
            mDataManager.SetCurrentPage(Math.max(selectedPage, 0));
            // Saving happens only when the book was loaded; the result below is sent either way.
            mDataManager.SaveBookData();
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PAGE_NO, selectedPage);
        setResult(RESULT_OK, intent);
        finish();
    }
}
