/*
 * Serves as the shared base for screens that download or delete collage content. A tap on the
 * contents button targets the whole current category, stored as position -1. A tap on a pager item
 * targets that single item by its position. Depending on the mode set by setContentsActionDownload
 * or setContentsActionDelete, a yes/no dialog is raised, and onClick then runs the download or the
 * delete. Downloads go through DownloadPrintContentsTask, whose callback refreshes adapters and
 * sends an analytics event. Deletes first remove entries from the selector's lists and views, then
 * remove files through ContentManager and refresh the matching history JSON.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.download.ContentManager;
import com.epson.mobilephone.creative.common.download.DownloadPrintContentsTask;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectCategoryItemViewPagerAdapter;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectCategoryRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.component.CategoryItemSelector;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.AlertDialog_Fragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_Ok;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_YesNo;

import java.io.File;
import java.util.ArrayList;

/**
 * 選択系の親フラグメント
 *
 */
public class BoardSelectFragment extends CollageBoardFragment
        implements AlertDialog_Fragment.OnDialogClickListener
{
    String LOGTAG = "FMB_Select";

    /**
     * Besides the exclusive lock, this selector owns the list of category items that the view
     * pager's page index points into; getCurrentCategoryItemInfo and both removal methods read and
     * mutate that list directly.
     */
    public CategoryItemSelector mItemSelector; // 排他制御のために利用
    /**
     * Set to true by askDownload/askDelete and back to false only in onClick, so a second request
     * while a dialog is open is silently dropped.
     */
    private boolean mShowingConfirmDialog = false; // ダイアログを１つだけにするために利用
    /**
     * -1 means the whole current category (contents button); a value of 0 or more is an index into
     * the current category's item list (pager item tap). It is set before the dialog and read
     * again after it in onClick's follow-up steps.
     */
    private int mContentsItemPosition;
    /**
     * 0 selects download and 1 selects delete; any other value makes setContentsAction leave the
     * button text alone and askAction do nothing.
     */
    private int mContentsItemAction;
    /**
     * Written only in onConfigurationChanged with the pager page shown at rotation time.
     */
    public int mCurrentpage; //画面回転前のpage保存のために使う

    /**
     * Mode must be set before wiring, because setContentsAction picks the button text from it and
     * the listeners read it later through askAction.
     */
    public void setContentsActionDownload(View view) {
        mContentsItemAction = 0;

        // 「ダウンロード」ボタン表示設定
        setContentsAction(view);

        // ダウンロードアイテムタップ設定
        setContentsActionPager(view);
    }

    public void setContentsActionDelete(View view) {
        mContentsItemAction = 1;

        // 「削除」ボタン表示設定
        setContentsAction(view);

        // 削除アイテムタップ設定
        setContentsActionPager(view);
    }

    /**
     * When true, removals skip updating the category RecyclerView, since the layout screen is
     * handled as having none.
     */
    public void setIsLayout(boolean isLayout){ mIsLayout = isLayout; }
    protected boolean mIsLayout = false;
    /**
     * Does nothing when the view has no contents info frame, so screens without that frame get no
     * button listener.
     */
    protected void setContentsAction(final View view) {
        FrameLayout contentsInfoView = (FrameLayout) view.findViewById(R.id.select_category_contents_info_view);
        if( contentsInfoView != null ) {
            Button contentsButton = (Button) view.findViewById(R.id.select_category_contents_button);
            if (mContentsItemAction == 0) {
                contentsButton.setText(R.string.str_button_download);
            } else if (mContentsItemAction == 1) {
                contentsButton.setText(R.string.delete_contents_title);
            }
            // The button always targets the whole category, and only proceeds when
            // requestExclusive grants the lock; onClick releases it again.
            contentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // すでにダイアログは表示されていないか確認
                    if (mItemSelector.requestExclusive()) {
                        // コンテンツアイテムをタップ
                        mContentsItemPosition = -1;
                        askAction();
                    }
                }
            });
        }
    }

    /**
     * Item taps store the tapped position and ask directly, without requesting the exclusive lock;
     * the one-dialog flag still blocks a second dialog.
     */
    protected void setContentsActionPager(final View contentsInfoView) {
        ViewPager pager = (ViewPager) contentsInfoView.findViewById(R.id.select_category_item_viewpager);
        if( pager != null ) {
            SelectCategoryItemViewPagerAdapter adapter = (SelectCategoryItemViewPagerAdapter) pager.getAdapter();
            if( adapter != null ) {

                adapter.setOnItemContentsListener(new SelectCategoryItemViewPagerAdapter.OnNotifyClickItemContentsListener() {
                    @Override
                    public void onNotifyItemContents(int position) {

                        // コンテンツアイテムをタップ
                        mContentsItemPosition = position;
                        askAction();
                    }
                });
            }
        }
    }

    /**
     * Dispatches on the stored mode; any mode other than 0 or 1 results in no dialog.
     */
    private void askAction() {
        if (mContentsItemAction == 0) {
            askDownload();
        } else if (mContentsItemAction == 1) {
            askDelete();
        }
    }

    private void askDownload() {
        // Returning before setting the flag keeps the first dialog as the only one until onClick
        // clears the flag.
        if (mShowingConfirmDialog) return;
        mShowingConfirmDialog = true;
        // The string resource id doubles as the alert id that onClick compares against to know
        // which confirmation was answered.
        new Dialog_AlertMessage_YesNo(this, R.string.str_confirm_download_contents);
    }

    private void askDelete() {
        if (mShowingConfirmDialog) return;
        mShowingConfirmDialog = true;
        new Dialog_AlertMessage_YesNo(this, R.string.str_delete_file_message);
    }

    /**
     * Raised from the download callback on result 1; no retry is offered here.
     */
    private void noticeDownloadError() {
        new Dialog_AlertMessage_Ok(this,R.string.str_download_error_message);
    }

    /**
     * Runs asynchronously; the outcome arrives later in the callback from
     * getDownloadPrintContentsCallback, which reads mContentsItemPosition at that time.
     */
    void downloadContents(int pattern, String category, String key, String baseUrl) {
        new DownloadPrintContentsTask(getContext(), getDownloadPrintContentsCallback(), pattern, category, key, baseUrl).executeJob();
    }

    /**
     * Result 0 refreshes the views and logs analytics, result 1 shows the error dialog, and any
     * other result does nothing.
     */
    private DownloadPrintContentsTask.DownloadPrintContentsCallback getDownloadPrintContentsCallback() {

        return new DownloadPrintContentsTask.DownloadPrintContentsCallback() {
            @Override
            public void onFinishedDownloadPrintContents(int result) {
                // 0: 成功
                if(result == 0) {
                    // A null view means the fragment no longer has its layout, so both the view
                    // refresh and the analytics event are skipped.
                    final View view = getView();
                    if( view != null ) {
                        // Position -1 means a whole category was downloaded, so the category-level
                        // views are refreshed rather than one item.
                        if( mContentsItemPosition < 0 ) {
                            // 初回起動時または更新時
                            CollageCategoryItemInfo collageCategoryItemInfo = getCurrentCategoryItemInfo();
                            if( collageCategoryItemInfo != null ) {
                                // Layout categories only need their item list redrawn. Stamp and
                                // background categories also redraw the category strip, hide the
                                // download button and enable item taps, because their items now
                                // exist.
                                if (!collageCategoryItemInfo.isItemTypeStamp() && !collageCategoryItemInfo.isItemTypeBackground()) {
                                    // レイアウト
                                    if( collageCategoryItemInfo.isItemTypeLayout()) {
                                        ViewPager viewPager = (ViewPager)view.findViewById(R.id.select_category_item_viewpager);
                                        SelectItemRecyclerViewAdapter adapter = getViewAdapterFromViewPager(viewPager);
                                        if( adapter != null ) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // スタンプorペーパー
                                    RecyclerView categoryView = (RecyclerView)view.findViewById(R.id.select_category_item_category_recyclerview);
                                    if( categoryView != null ) {
                                        RecyclerView.Adapter categoryAdapter = categoryView.getAdapter();
                                        if( categoryAdapter != null ) {
                                            categoryAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    // ボタン表示を消去
                                    FrameLayout contentsInfoView = (FrameLayout)view.findViewById(R.id.select_category_contents_info_view);
                                    if( contentsInfoView != null ) {
                                        contentsInfoView.setVisibility(View.INVISIBLE);
                                    }
                                    // タップ操作可能
                                    ViewPager viewPager = (ViewPager)view.findViewById(R.id.select_category_item_viewpager);
                                    SelectItemRecyclerViewAdapter adapter = getViewAdapterFromViewPager(viewPager);
                                    if( adapter != null ) {
                                        adapter.setEnableItemTap(true);
                                    }
                                }
                            }
                        } else {
                            // For a single downloaded item, the list is redrawn and, for layouts,
                            // onTemplateClick is called with the same position, so the downloaded
                            // template is selected as if it had been tapped.
                            ViewPager viewPager = (ViewPager)view.findViewById(R.id.select_category_item_viewpager);
                            SelectItemRecyclerViewAdapter adapter = getViewAdapterFromViewPager(viewPager);
                            if( adapter != null ) {
                                adapter.notifyDataSetChanged();

                                // レイアウト
                                CollageCategoryItemInfo collageCategoryItemInfo = getCurrentCategoryItemInfo();
                                if( collageCategoryItemInfo != null ) {
                                    if( collageCategoryItemInfo.isItemTypeLayout()) {
                                        adapter.onTemplateClick(mContentsItemPosition);
                                    }
                                }
                            }
                        }

                        // Google Analytics
                        try {
                            // The event type defaults to STAMP with the category id as its name.
                            // Background switches the type, and a layout switches to TEMPLATE,
                            // using the id of the item at mContentsItemPosition instead.
                            GaTrackerData gaTrackerData = GaTrackerData.getInstance(getActivity());
                            String gaDownloadType = "STAMP";
                            String gaDownloadName = "";
                            CollageCategoryItemInfo collageCategoryItemInfo = getCurrentCategoryItemInfo();
                            if (collageCategoryItemInfo != null) {
                                gaDownloadName = collageCategoryItemInfo.getCategoryInfo().getId();
                                if (collageCategoryItemInfo.isItemTypeBackground()) {
                                    gaDownloadType = "BACKGROUND";
                                } else if (collageCategoryItemInfo.isItemTypeLayout()) {
                                    gaDownloadType = "TEMPLATE";
                                    CollageItemInfo collageItemInfo = collageCategoryItemInfo.getItemInfoList().get(mContentsItemPosition);
                                    gaDownloadName = collageItemInfo.getId();
                                }
                                if (gaTrackerData != null) {
                                    gaTrackerData.sendDownloadData(getActivity(), gaDownloadType, gaDownloadName);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while building or sending the analytics event is
                            // printed and swallowed, so it cannot escape the download callback.
                            e.printStackTrace();
                        }
                    }
                }
                // 1: エラー
                if (result == 1) {
                    noticeDownloadError();
                }
            }
        };
    }

    void deleteContents(int pattern,String key, String name) {
        ContentManager contentManager = ContentManager.getInstance();
        contentManager.deletetPrintContents(key, name, pattern);
    }

    /**
     * Lock and dialog flag are cleared before branching, so any answer, including the negative
     * one, frees the screen for the next request.
     */
    @Override
    public void onClick(DialogInterface dialog, int which, String verifyText, Bundle bundle, int alertId)
    {
        // Exclusive解除
        mItemSelector.resetExclusive();
        mShowingConfirmDialog = false;

        // 処理
        if (alertId == R.string.str_confirm_download_contents) {
            if(which == DialogInterface.BUTTON_POSITIVE) {
                executeDownloadContents();
            }else{
                //ダウンロード やめる
            }
        } else if (alertId == R.string.str_delete_file_message) {
            if(which == DialogInterface.BUTTON_POSITIVE) {
                executeDeleteContents();
            }else{
                //削除 やめる
            }
        }
    }

    /**
     * Maps the pager's current page straight onto the selector's list by index; returns null only
     * when the fragment has no view.
     */
    private CollageCategoryItemInfo getCurrentCategoryItemInfo() {
        final View view = getView();
        if (view != null) {
            ViewPager viewPager = (ViewPager)view.findViewById(R.id.select_category_item_viewpager);
            int currentPage = viewPager.getCurrentItem();
            ArrayList<CollageCategoryItemInfo> collageCategoryItemInfoArrayList = mItemSelector.getItemInfoList();
            return collageCategoryItemInfoArrayList.get(currentPage);
        }
        return null;
    }

    /**
     * Removes the category on the current page and returns how many categories remain, or 0 when
     * there is no view.
     */
    private int updateCurrentCategoryItemInfo()
    {
        final View view = getView();
        if( view != null ) {
            ViewPager viewPager = (ViewPager)view.findViewById(R.id.select_category_item_viewpager);
            return removeCategoryView(view, viewPager.getCurrentItem());
        }
        return 0;
    }

    /**
     * Removes the category at currentItem, then notifies the pager. For non-layout screens it also
     * moves the category highlight. Example: 3 categories with index 2 selected and deleted leaves
     * size 2; then currentItem 2 equals both the selection and the size, so the highlight moves to
     * 1. Deleting index 0 keeps 0. An empty list is left as is, and 0 is returned.
     */
    private int removeCategoryView(View view, int currentItem) {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.select_category_item_viewpager);
        ArrayList<CollageCategoryItemInfo> collageCategoryItemInfoArrayList = mItemSelector.getItemInfoList();
        if( collageCategoryItemInfoArrayList.size()>0) {
            // リストから消す
            collageCategoryItemInfoArrayList.remove(currentItem);

            // リスト切り替え
            PagerAdapter pagerAdapter = viewPager.getAdapter();
            if( pagerAdapter != null ) {
                pagerAdapter.notifyDataSetChanged();
            }

            if (!mIsLayout) {
                // レイアウトではないなら
                // カテゴリビュー切り替え
                RecyclerView recyclerViewCategory = (RecyclerView) view.findViewById(R.id.select_category_item_category_recyclerview);
                SelectCategoryRecyclerViewAdapter recyclerViewAdapterCategory = (SelectCategoryRecyclerViewAdapter) recyclerViewCategory.getAdapter();
                if (recyclerViewAdapterCategory != null) {
                    int categoryPosition = recyclerViewAdapterCategory.getCurrentItem();
                    if(0<currentItem && currentItem == categoryPosition && currentItem == collageCategoryItemInfoArrayList.size() ) {
                        currentItem = currentItem - 1;
                    }
                    recyclerViewAdapterCategory.setCurrentItem(currentItem);
                }
            }
        }
        // The returned remaining count is what callers compare with 0 to decide whether to show
        // the no-contents message.
        return collageCategoryItemInfoArrayList.size();
    }

    /**
     * Removes the item at position from the current page's category and refreshes the views. If
     * that empties the category, the category itself is removed, and the remaining category count
     * is returned instead of the item count. Example: a category with 1 item and 2 other
     * categories gives count 0, then removeCategoryView returns 2.
     */
    private int updateCurrentPageCategoryItemInfo(int position)
    {
        final View view = getView();
        if( view != null ) {
            ViewPager viewPager = (ViewPager)view.findViewById(R.id.select_category_item_viewpager);
            int currentPage = viewPager.getCurrentItem();

            ArrayList<CollageCategoryItemInfo> collageCategoryItemInfoArrayList = mItemSelector.getItemInfoList();

            if( collageCategoryItemInfoArrayList.size()>0) {
                CollageCategoryItemInfo collageCategoryItemInfo = collageCategoryItemInfoArrayList.get(currentPage);
                ArrayList<CollageItemInfo> collageItemInfoArrayList = collageCategoryItemInfo.getItemInfoList();


                if( collageItemInfoArrayList.size()>0) {
                    // リストから消す
                    collageItemInfoArrayList.remove(position);

                    // リスト切り替え
                    PagerAdapter pagerAdapter = viewPager.getAdapter();
                    if( pagerAdapter != null ) {
                        pagerAdapter.notifyDataSetChanged();
                    }

                    if (!mIsLayout) {
                        // レイアウトではないなら
                        // カテゴリビュー切り替え
                        RecyclerView recyclerViewCategory = (RecyclerView) view.findViewById(R.id.select_category_item_category_recyclerview);
                        RecyclerView.Adapter adapter = recyclerViewCategory.getAdapter();
                        // A plain full refresh here, unlike removeCategoryView, because the
                        // category still exists and its position does not shift.
                        adapter.notifyDataSetChanged();
                    }
                }

                int count = collageItemInfoArrayList.size();
                if( count == 0 ) {
                    // カテゴリ毎消す
                    count = removeCategoryView(view, viewPager.getCurrentItem());
                }
                return count;
            }
        }
        return 0;
    }

    /**
     * Builds the download arguments. Pattern 1 is stamp and 2 is background, both for the whole
     * category, keyed by category id. Pattern 0 is a single layout, keyed by the item key with its
     * compressed name. Pattern stays -1, and nothing is downloaded, when the category is not a
     * download-kind pattern category or is neither stamp nor background.
     */
    private void executeDownloadContents()
    {
        int pattern = -1;
        String key = "";
        String name = "";
        String category = "";
        if( mContentsItemPosition < 0 ) {
            // 初回起動時または更新時
            CollageCategoryItemInfo collageCategoryItemInfo = getCurrentCategoryItemInfo();
            if( collageCategoryItemInfo != null ) {
                if( collageCategoryItemInfo.isCategoryKindDownload() ) {
                    if( collageCategoryItemInfo.isCategoryTypePattern() ) {
                        if (collageCategoryItemInfo.isItemTypeStamp()) {
                            pattern = 1;
                        } else if (collageCategoryItemInfo.isItemTypeBackground()) {
                            pattern = 2;
                        }
                        category = "CreativeDesign";
                        key = collageCategoryItemInfo.getCategoryInfo().getId();
                    } else {
                        // A download-kind category that is not of the pattern type leaves pattern
                        // at -1, so no download starts.
                        category = "";
                    }
                }
            }
        } else {
            // レイアウト
            CollageCategoryItemInfo collageCategoryItemInfo = getCurrentCategoryItemInfo();
            if( collageCategoryItemInfo != null ) {
                pattern = 0;
                category = "CreativeDesign";
                CollageItemInfo collageItemInfo = collageCategoryItemInfo.getItemInfoList().get(mContentsItemPosition);
                key = collageItemInfo.getKey();
                name = collageItemInfo.getCompressName();
            }
        }
        if( pattern != -1 ) {
            // The fourth argument is the item's compressed name; it fills downloadContents'
            // baseUrl parameter, and stays empty for category downloads.
            downloadContents(pattern, category, key, name);
        }
    }
    /**
     * Key and name are read before the lists are updated, because removal shifts the indexes that
     * mContentsItemPosition and the pager page refer to. The on-screen lists are updated first;
     * files and history follow only when a pattern was chosen.
     */
    private void executeDeleteContents()
    {
        int pattern = -1;
        String key = "";
        String name = "";
        if( mContentsItemPosition < 0 ) {
            // 初回起動時または更新時
            CollageCategoryItemInfo collageCategoryItemInfo = getCurrentCategoryItemInfo();
            if( collageCategoryItemInfo != null ) {
                if( collageCategoryItemInfo.isCategoryKindDownload() ) {
                    if( collageCategoryItemInfo.isCategoryTypePattern() ) {
                        if (collageCategoryItemInfo.isItemTypeStamp()) {
                            pattern = 1;
                        } else if (collageCategoryItemInfo.isItemTypeBackground()) {
                            pattern = 2;
                        }
                        key = collageCategoryItemInfo.getCategoryInfo().getId();
                        // The category is removed from the on-screen list here; 0 remaining
                        // categories switches the screen to the no-contents message.
                        if( updateCurrentCategoryItemInfo() == 0 ) {
                            // 最後のコンテンツ削除
                            executeDeleteNoContents();
                        }
                    }
                }
            }
        } else if( mContentsItemPosition >= 0 ) {
            // レイアウト
            CollageCategoryItemInfo collageCategoryItemInfo = getCurrentCategoryItemInfo();
            if( collageCategoryItemInfo != null ) {
                pattern = 0;
                // Read before updateCurrentPageCategoryItemInfo removes this same index from the
                // list.
                CollageItemInfo collageItemInfo = collageCategoryItemInfo.getItemInfoList().get(mContentsItemPosition);
                key = collageItemInfo.getKey();
                name = collageItemInfo.getCompressName();
            }
            // A return of 0 means neither items nor categories are left to show.
            if( updateCurrentPageCategoryItemInfo(mContentsItemPosition) == 0 ) {
                // 最後のコンテンツ削除
                executeDeleteNoContents();
            }
        }
        if( pattern != -1 ) {
            deleteContents(pattern, key, name);
            deleteHistory(pattern, key, name);
        }
    }

    /**
     * Hides the contents button frame and shows the no-contents message; assumes the frame exists
     * in the layout.
     */
    private void executeDeleteNoContents()
    {
        final View view = getView();
        if( view != null ) {
            FrameLayout contentsInfoView = (FrameLayout) view.findViewById(R.id.select_category_contents_info_view);
            contentsInfoView.setVisibility(View.INVISIBLE);

            setContentsActionNoContent(view);
        }
    }

    public void setContentsActionNoContent(final View view)
    {
        TextView textView = (TextView)view.findViewById(R.id.board_message);
        textView.setText(R.string.str_no_delete_contents_message);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * The pattern selects which history files are refreshed: 1 is the stamp file, 2 is both
     * background files (collage and design paper), and 0 is one layout file chosen by mode. Each
     * file is loaded, refreshed against the context and saved back; a null load skips that file.
     */
    private void deleteHistory(int pattern, String key, String name) {
        if( pattern == 1 ) {
            // スタンプ
            String historyPath = CollagePrint.getHistoryFolder(getContext()) + File.separator + "history_stamp.json";
            CollageJsonHistoryData historyData = new CollageJsonHistoryData();
            CollageHistoryData collageHistoryData = historyData.loadHistoryData(historyPath, CollageHistoryData.HISTORY_TYPE.HISTORY_STAMP);
            if( collageHistoryData != null ) {
                collageHistoryData.refreshHistoryStamp(getContext());
                historyData.saveHistoryData(historyPath, collageHistoryData);
            }
        } else if( pattern == 2 ) {
            // 背景
            String historyPath = CollagePrint.getHistoryFolder(getContext()) + File.separator + "history_background_collage.json";
            CollageJsonHistoryData historyData = new CollageJsonHistoryData();
            CollageHistoryData collageHistoryData = historyData.loadHistoryData(historyPath, CollageHistoryData.HISTORY_TYPE.HISTORY_BACKGROUND);
            if( collageHistoryData != null ) {
                collageHistoryData.refreshHistoryBackground(getContext());
                historyData.saveHistoryData(historyPath, collageHistoryData);
            }
            // The same loader instance is reused for the second background history file.
            historyPath = CollagePrint.getHistoryFolder(getContext()) + File.separator + "history_background_designPaper.json";
            collageHistoryData = historyData.loadHistoryData(historyPath, CollageHistoryData.HISTORY_TYPE.HISTORY_BACKGROUND);
            if( collageHistoryData != null ) {
                collageHistoryData.refreshHistoryBackground(getContext());
                historyData.saveHistoryData(historyPath, collageHistoryData);
            }
        } else if( pattern == 0 ) {
            // テンプレート
            CollagePrint collagePrint = getCollagePrint();

            // Only the collage-family and disc-label modes have a layout history; any other mode
            // leaves history untouched.
            if( collagePrint.isModeCollageFamily()) {
                String historyPath = CollagePrint.getHistoryFolder(getContext()) + File.separator + "history_layout_collage.json";
                CollageJsonHistoryData historyData = new CollageJsonHistoryData();
                CollageHistoryData collageHistoryData = historyData.loadHistoryData(historyPath, CollageHistoryData.HISTORY_TYPE.HISTORY_LAYOUT_COLLAGE);
                if( collageHistoryData != null ) {
                    collageHistoryData.refreshHistoryTemplate(getContext());
                    historyData.saveHistoryData(historyPath, collageHistoryData);
                }
            } else if(collagePrint.isModeDiscLabel()) {
                String historyPath = CollagePrint.getHistoryFolder(getContext()) + File.separator + "history_layout_disclabel.json";
                CollageJsonHistoryData historyData = new CollageJsonHistoryData();
                CollageHistoryData collageHistoryData = historyData.loadHistoryData(historyPath, CollageHistoryData.HISTORY_TYPE.HISTORY_LAYOUT_DISCLABEL);
                if( collageHistoryData != null ) {
                    collageHistoryData.refreshHistoryTemplate(getContext());
                    historyData.saveHistoryData(historyPath, collageHistoryData);
                }
            }
        }
    }

    /**
     * Pager children are not kept in page order, so each child's tag is taken as its page index.
     * The child whose tag equals the current page supplies its item RecyclerView's adapter.
     * Returns null when the pager is null or no child matches.
     */
    public static SelectItemRecyclerViewAdapter getViewAdapterFromViewPager(ViewPager viewPager) {
        SelectItemRecyclerViewAdapter selectedAdapter = null;
        if( viewPager != null ) {
            int currentPage = viewPager.getCurrentItem();
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View pagerView = viewPager.getChildAt(i);

                if (pagerView != null) {
                    Object pageObj = pagerView.getTag();
                    if(pageObj != null){
                        // The cast assumes every non-null page tag is an Integer page index.
                        if( currentPage == (int)pageObj ){
                            RecyclerView recyclerView = (RecyclerView) pagerView.findViewById(R.id.category_item_item_recyclerview);
                            if (recyclerView != null) {
                                return (SelectItemRecyclerViewAdapter) recyclerView.getAdapter();
                            }
                        }
                    }
                }
            }
        }
        return selectedAdapter;
    }
    // 画面回転時の処理
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The base handling runs first, then the page shown at rotation time is kept in
        // mCurrentpage for rebuilding the screen.
        super.onConfigurationChanged(newConfig);

        FrameLayout view = (FrameLayout) getView();
        if( view != null ) {
            ViewPager recyclerView = (ViewPager) view.findViewById(R.id.select_category_item_viewpager);
            if (recyclerView != null) {
                mCurrentpage = recyclerView.getCurrentItem();
            }
        }
    }
}
