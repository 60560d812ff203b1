/*
 * Lets the user pick a collage background from categorized items, adjust its options in a palette
 * and manage custom background images, passing every choice on to the parent stage fragment.
 * onCreateView reads the fragment arguments, builds the selector through the overridable
 * createBackgroundSelector hook, and wires the option button that toggles the palette. Item,
 * option, edit and delete events all end in calls on the parent, cast to CollageStageFragment or
 * StageEditLayoutDataFragment. mItemSelector and mPaletteViewController are shared by most methods
 * and are replaced when the selector is rebuilt or a palette is opened. Custom backgrounds exist
 * both as folders under the custom background folder and as entries in the custom category
 * adapter, and customItem keeps the two in step.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectCategoryItemViewPagerAdapter;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectCategoryRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.component.BackgroundSelector;
import com.epson.mobilephone.creative.variety.collageprint.controller.BackgroundOptionPalette;
import com.epson.mobilephone.creative.variety.collageprint.controller.CustomBackgroundPalette;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemBackgroundOption;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.ContentItem;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundDataInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutContentsData;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawBackground;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;

import java.io.File;
import java.util.ArrayList;

public class BoardSelectBackgroundFragment extends BoardSelectFragment {
    String LOGTAG = "FMB_SelectBackground";

    /**
     * Not read or written anywhere in this class; it is kept for subclasses.
     */
    protected int mBackgroundtype;
    /**
     * Filled by initialSettingPattern, which only appends to it, so it must already hold a list
     * before that method runs.
     */
    protected ArrayList<LayoutBackgroundDataInfo> mLayoutBackgroundDataInfoList;
    /**
     * Set from the CUSTOM_BACKGROUND_RETURN argument; when true, the board opens on page 1 and
     * re-registers the custom background once layout is done.
     */
    boolean mCustomBackgroundReturn = false;
    /**
     * When true (together with the return flag), the option palette is opened without animation
     * after the first layout pass.
     */
    boolean mCustomBackgroundEdit = false;
    /**
     * Custom background id from the arguments; reset to the empty string on every onCreateView, so
     * an empty value means "no custom image".
     */
    private String mCustomId;

    public BoardSelectBackgroundFragment() {
        super();
        // The inherited page index starts at -1 and is replaced with 1 only when returning from
        // custom background editing.
        mCurrentpage = -1;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout view = (FrameLayout)createView(inflater, container);
        // Cleared before the arguments are read, so a missing argument never leaves an id from an
        // earlier view.
        mCustomId = "";
        Bundle	args = getArguments();
        if (args != null) {
            mCustomBackgroundReturn = args.getBoolean("CUSTOM_BACKGROUND_RETURN",false);
            mCustomBackgroundEdit = args.getBoolean("CUSTOM_BACKGROUND_EDIT",false);
            mCustomId = args.getString("CUSTOM_BACKGROUND_ID","");
            if (!mCustomId.isEmpty()) {
                // Only a non-empty id is handed to the hook; the base implementation does nothing
                // with it.
                setDefalutId(mCustomId);
            }
        }
        if (mCustomBackgroundReturn) {
            // Page 1 is chosen before generateSelector so it is already in place while the
            // selector is built.
            mCurrentpage = 1;
        }
        generateSelector(view);
        if (mCustomBackgroundReturn) {
            // Two paths follow: with an id, the custom item is re-registered only after the stage
            // reports its contents loaded; without one, the post-layout step runs at once.
            if (!mCustomId.isEmpty()) {
                //カスタム画像を保持している場合は登録する
                CollageItemInfo	itemInfo = addCustomItem(mCustomId);
                //一旦画像取得を待ってから反映させる
                Fragment	parentFragment = getParentFragment();
                if (parentFragment != null) {
                    // The listener is registered before setBackgroundCustom is called, so a
                    // notification raised by that call has a receiver; it is only stored when the
                    // parent is a StageEditLayoutDataFragment.
                    setOnNotifyloadContents(new CollageStageFragment.OnNotifyloadContentsListener() {
                        @Override
                        public void OnNotifyloadContents() {
                            // Uses getView() rather than the local view because the callback runs
                            // after onCreateView has returned.
                            customBackgroundReturn(((FrameLayout)getView()));
                        }
                    });
                    ((CollageStageFragment)parentFragment).setBackgroundCustom(mCustomId, itemInfo);
                }
            } else {
                //カスタム画像を保持していない場合
                customBackgroundReturn(view);
            }
        }
        return view;
    }

    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.collageprint_fragment_board_select_category_item_layout, container, false);
    }


//--------------------------------------------------
//  カスタム背景編集
//--------------------------------------------------
    private void customBackgroundReturn(FrameLayout parent) {
        // Waits for one global layout pass so that the pager pages exist before the custom
        // category is searched for the id.
        if (parent != null) {
            //一旦、レイアウトを構築させる
            parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    FrameLayout view = ((FrameLayout) getView());
                    if (view != null) {
                        // The listener removes itself first, so the body runs once even though
                        // global layout fires many times.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        //カスタム画像編集
                        if (!mCustomId.isEmpty()) {
                            // Adds the id or, if it is already listed, moves it to the top; the
                            // returned item is passed to the stage, and may be null when the
                            // custom page cannot be found.
                            CollageItemInfo itemInfo = addCustomItem(mCustomId);
                            //ステージ通知
                            Fragment parentFragment = getParentFragment();
                            if (parentFragment != null) {
                                ((CollageStageFragment) parentFragment).setBackgroundCustom(mCustomId, itemInfo);
                            }
                        }
                        if (mCustomBackgroundEdit) {
                            // The two-argument overload toggles, so the palette opens here because
                            // it is not yet showing.
                            showBackgroundOptionPalette(view, false);
                        }
                    }
                }
            });
        }
    }


    /**
     * Turns each downloaded pattern category into one LayoutBackgroundDataInfo and appends it to
     * mLayoutBackgroundDataInfoList, in category order. A category with no objects still yields an
     * entry with an empty item list.
     */
    public void initialSettingPattern(LayoutContentsData categoryData , String sourcePath, String downloadFolder) {
        for (int i = 0; i < categoryData.getCategorySize(); i++) {
            LayoutContentsData.Category category = categoryData.getCategory(i);
            String cateoryName = category.getId();
            ArrayList<LayoutBackgroundData> itemdatalist = new ArrayList();
            for (int j = 0; j < category.getObjectSize(); j++) {
                LayoutContentsData.Category.Object object = category.getObject(j);
                LayoutBackgroundData layoutdata = new LayoutBackgroundData();
                layoutdata.setBackgroundThumbnailName(object.getThumbnail());
                layoutdata.setBackgroundFileName(object.getFileName());
                layoutdata.setDownloadFolder(downloadFolder);								//ダウンロード先
                layoutdata.setCategoryFolderName(cateoryName);
                // Thumbnails of each item are looked up in the fixed "infofiles" folder.
                layoutdata.setThumbnailFolderName("infofiles");
                itemdatalist.add(layoutdata);
            }
            // The tab title comes from getContext(), so the fragment must be attached. Categories
            // flagged as new are marked DOWNLOAD_NEW; all others are DOWNLOAD_DONE.
            LayoutBackgroundDataInfo objectDatainfo = new LayoutBackgroundDataInfo(LayoutBackgroundDataInfo.SELECT_BACKGROUND_TYPE.TYPE_PATTERN , itemdatalist, getContext().getString(R.string.tab_item_pattern), -1, -1, -1, downloadFolder, sourcePath, category.isNewContents() ? LayoutBackgroundDataInfo.DOWNLOAD_TYPE.DOWNLOAD_NEW : LayoutBackgroundDataInfo.DOWNLOAD_TYPE.DOWNLOAD_DONE);
            // downloadFolder is concatenated without a separator, so it must end with one. For
            // example "/d/" with category "c1" and thumbnail "t.png" gives
            // "/d/infofiles/c1/t.png".
            objectDatainfo.setmCategoryThumbnailPath(downloadFolder + "infofiles" + File.separator + cateoryName  + File.separator + category.getThumbnail());
            mLayoutBackgroundDataInfoList.add(objectDatainfo);
        }
    }


    //デバイスの向き変更
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // The selector is rebuilt because the inflated views change with orientation.
        regenerateSelector();
    }


    //コンテンツセレクター
    protected void regenerateSelector() {
        // Nothing is rebuilt before the first selector exists.
        if (mItemSelector != null) {
            //履歴保存
            mItemSelector.saveHistory(getContext());
            FrameLayout view = (FrameLayout)getView();
            if (view != null) {
                generateSelector(view);
                //向きが変更されたらpaletteの構成変更
                if (mPaletteViewController != null) {
                    // Only an open background option palette is rebuilt; a CustomBackgroundPalette
                    // is left as it is.
                    if (mPaletteViewController instanceof BackgroundOptionPalette) {
                        deviceConfigChange_BackgroundOptionPalette(view);
                    }
                }
            }
        }
    }

    protected void generateSelector(FrameLayout view) {
        if (view != null) {
            // Replaces mItemSelector with whatever the hook returns; the base hook returns null,
            // so a subclass must supply a real selector.
            mItemSelector = createBackgroundSelector(view, getClickItemListener(), getClickCustomBackgroundListener());
            //背景色ボタン
            View optionButton = (View) view.findViewById(R.id.option_button);
            // Made visible unconditionally here; showOptionButton may hide it again once an item
            // is chosen.
            optionButton.setVisibility(View.VISIBLE);
            optionButton.setOnClickListener(getClickListener());
            setupCloseButton(view);
            disableBoardTouch(view);
            setContentsActionDownload(view);
        }
    }


    private void deviceConfigChange_BackgroundOptionPalette(View view) {
        // Acts only when a palette view is currently in the layout.
        if (view.findViewById(R.id.palette_layout) != null) {
            //レイアウトを構築させる
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    FrameLayout view = ((FrameLayout)getView());
                    if (view != null) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        //更新
                        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                v.removeOnLayoutChangeListener(this);
                                //親を更新して拡張される後にもう一回表示をやり直す
                                //一度消去
                                View	parent = getView();
                                // Closes without animation and then reopens with animation.
                                // Reopening builds a new palette from the current selection, sized
                                // to the new layout.
                                showBackgroundOptionPalette(parent, false, false);
                                showBackgroundOptionPalette(parent, true, true);
                            }});
                    }
                }
            });
        }
    }


    /**
     * Saves the selection history and the custom background list.
     */
    @Override
    protected void hideBoard() {
        //履歴保存
        mItemSelector.saveHistory(getContext());
        //カスタム背景の履歴保存
        mItemSelector.saveCustomBackgroundList(getContext());
    }

    public void showOptionButton(CollageItemInfo itemInfo) {
        View view = getView();
        if (view != null) {
            View optionButton = (View) view.findViewById(R.id.option_button);
            // INVISIBLE keeps the button's space in the layout, so the surrounding views do not
            // move when a white item is chosen.
            optionButton.setVisibility( (itemInfo.isColorWhite() ? View.INVISIBLE : View.VISIBLE) );	//white以外は表示
        }
    }

    protected SelectItemRecyclerViewAdapter.OnNotifyClickItemListener getClickItemListener() {
        SelectItemRecyclerViewAdapter.OnNotifyClickItemListener listener = new SelectItemRecyclerViewAdapter.OnNotifyClickItemListener() {
            @Override
            public void onNotifyClickItem(CollageItemInfo itemInfo) {
                // For a custom background, both cached image sizes (L and S file names) are
                // evicted first, so the stage reloads the image files instead of reusing cached
                // bitmaps.
                if (itemInfo.isCustomBackground()) {
                    CollageCache collageCache = EpApp.getCollageCache();
                    if (collageCache != null) {
                        String key1 = itemInfo.getBackgroundItemFileNameL();
                        String key2 = itemInfo.getBackgroundItemFileNameS();
                        collageCache.remove(key1, false);
                        collageCache.remove(key2, false);
                    }
                }
                setBackground(itemInfo);
                // Applied after setBackground, so the option button always matches the item just
                // sent to the stage.
                showOptionButton(itemInfo);
            }
        };
        return listener;
    }

    /**
     * Sends the item to the stage, then refreshes the item lists of the other pager pages so that
     * stale gray-out states are redrawn. Nothing at all happens when there is no parent fragment.
     */
    public void setBackground(CollageItemInfo itemInfo) {
        Fragment	parentFragment = getParentFragment();
        if (parentFragment != null) {
            //ステージ通知
            ((CollageStageFragment)parentFragment).setBackground(itemInfo);
            //グレーアウト処理リセット
            View view = getView();
            if (view != null) {
                ViewPager categoryViewPager = (ViewPager)view.findViewById(R.id.select_category_item_viewpager);
                if (categoryViewPager != null) {
                    int currentItem = categoryViewPager.getCurrentItem();
                    for (int i = 0 ;  i < categoryViewPager.getChildCount() ; i++) {
                        // The page at the pager's current index is skipped; the others get
                        // notifyDataSetChanged.
                        if (i != currentItem) {
                            RecyclerView itemRecyclerView = categoryViewPager.getChildAt(i).findViewById(R.id.category_item_item_recyclerview);
                            if (itemRecyclerView != null) {
                                itemRecyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    private SelectItemRecyclerViewAdapter.OnNotifyClickIconListener getClickIconListener() {
        SelectItemRecyclerViewAdapter.OnNotifyClickIconListener listener = new SelectItemRecyclerViewAdapter.OnNotifyClickIconListener() {
            @Override
            public void onNotifyClickAdd() {
                callSinglePhoto(true);
            }
        };
        return listener;
    }

    private SelectItemRecyclerViewAdapter.OnNotifyClickIconListener getClickCustomBackgroundListener() {
        SelectItemRecyclerViewAdapter.OnNotifyClickIconListener listener = new SelectItemRecyclerViewAdapter.OnNotifyClickIconListener() {
            @Override
            public void onNotifyClickAdd() {
                //カスタムボードへ
                callCustomBackground(null);		//nullで新規
            }
        };
        return listener;
    }



    /**
     * Hook receiving a non-empty custom id from the arguments; it does nothing in this class.
     */
    protected void setDefalutId(String customId) {
        ;
    }


    private ViewPager.OnPageChangeListener getPageChangeListener() {
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                View view = getView();
                if (view != null) {
                    ViewPager viewPager = (ViewPager)view.findViewById(R.id.select_background_item_viewpager);
                    int currentItem = viewPager.getCurrentItem();
                    if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING) {
                        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.select_background_category_recyclerview);
                        recyclerView.scrollToPosition(currentItem);
                        ((SelectCategoryRecyclerViewAdapter) recyclerView.getAdapter()).setCurrentItem(currentItem);
                    }
                }
            }
        };

        return listener;
    }

    private View.OnClickListener getClickListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the palette with animation each time the option button is tapped.
                showBackgroundOptionPalette(getView(), true);
            }
        };
        return listener;
    }



    //paletteが表示されていなければ表示、表示中なら閉じる
    private void showBackgroundOptionPalette(View parent, boolean anim) {
        if (parent != null) {
            View view = parent.findViewById(R.id.palette_layout);
            // The palette is opened when its view is absent, not VISIBLE, or no controller exists;
            // otherwise it is closed. For example, a visible palette_layout with a non-null
            // controller gives active = false.
            boolean active = (view == null || view.getVisibility() != View.VISIBLE || mPaletteViewController == null) ? true : false;
            showBackgroundOptionPalette(parent, active, anim);
        }
    }


    /**
     * Opening always builds a new palette and stores it in mPaletteViewController; closing uses
     * the existing controller, which must be non-null.
     */
    protected void showBackgroundOptionPalette(View parent, boolean active, boolean anim) {
        if (active) {
            // The array is read by position: parent fragment, custom flag, bitmap.
            Object[] param = getBackgroundOptionCustomData();
            Fragment parentFragment = (Fragment)param[0];
            boolean backgroundCustom = (boolean)param[1];
            Bitmap customBitmap = (Bitmap)param[2];
            // The cast assumes the selector built by the subclass is a BackgroundSelector.
            CollageItemInfo itemInfo = ((BackgroundSelector)mItemSelector).getCurrentItemInfo(getCollagePrint());
            mPaletteViewController =getBackgroundOptionPalette(parent, getDocumentCurrentLayoutData(), itemInfo, customBitmap, anim, getOptionItemListener());
            if (backgroundCustom) {
                //カスタム背景描画反映させる
                //再アップデートする
                Fragment	parentFragment1 = parentFragment;
                if (parentFragment1 != null) {
                    // A custom background whose bitmap is not yet drawn opens the palette without
                    // an image, and the stage is told to update the palette later.
                    if (customBitmap == null) {
                        ((CollageStageFragment)parentFragment1).setUpdateBackgroundOptionPalette(true);
                    }
                }
            }
        } else {
            //非表示
            if (anim) {
                // The animated and quick closes are chosen by anim; the rotation path uses the
                // quick one so it can reopen at once.
                mPaletteViewController.closePalette();
            } else {
                mPaletteViewController.quickClosePalette();
            }
        }
    }

    //カスタムデータ更新
    public void updateBackgroundOptionPalette() {
        // Pushes the stage's current custom bitmap into the open palette. mPaletteViewController
        // must be a BackgroundOptionPalette, or the cast fails; the bitmap is null when the
        // background is not custom.
        Object[] param = getBackgroundOptionCustomData();
        Bitmap customBitmap = (Bitmap)param[2];
        ((BackgroundOptionPalette)mPaletteViewController).updateCustomBitmap(customBitmap);
    }



    //カスタムデータ取得 {親フラグメント, カスタム背景か, カスタム背景画像}
    protected Object[] getBackgroundOptionCustomData() {
        // Returns {parent fragment, custom flag, bitmap}. The bitmap stays null unless the parent
        // is a CollageStageFragment, its current layout has custom background data, and a draw
        // engine exists. Callers cast by index, so the order must not change.
        Bitmap customBitmap = null;
        boolean backgroundCustom = false;
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            if (parentFragment instanceof CollageStageFragment) {
                CollageStageFragment stageFragment = (CollageStageFragment) parentFragment;
                CollageLayoutData currentLayoutData = stageFragment.getDocumentCurrentLayoutData();
                if (currentLayoutData != null) {
                    LayoutBackgroundData	backgroundData = currentLayoutData.getBackgroundData();
                    if (backgroundData != null) {
                        backgroundCustom = backgroundData.isCustom();
                        if (backgroundCustom) {
                            //background bitmap取得
                            CollagePrintDrawEngine drawEngine = stageFragment.getCurrentPageDrawEngine();
                            if (drawEngine != null) {
                                DrawBackground draw = drawEngine.getDrawBackground();
                                customBitmap = draw.getBitmap();
                                //createplusの場合はCreateplus表示様の画像に変える
                                if (getCollagePrint().isCreateplusBackgroundCanChanges()) {
                                    // Replaces the normal background bitmap rather than adding to
                                    // it, so the palette shows the Createplus image.
                                    customBitmap = draw.getCreateplusBackgroundBitmap();
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Object[] {parentFragment,backgroundCustom, customBitmap};
    }


    protected BackgroundOptionPalette getBackgroundOptionPalette(View view, CollageLayoutData layoutData, CollageItemInfo itemInfo, Bitmap customBitmap, boolean anim, BackgroundOptionPalette.OnNotifyClickOptionItemListener listener) {
        // Overridable factory; the created palette receives the listener, which routes its clicks
        // back to this fragment.
        return new BackgroundOptionPalette(getContext(), view, layoutData, itemInfo, customBitmap, anim, listener);
    }

    protected BackgroundOptionPalette.OnNotifyClickOptionItemListener getOptionItemListener() {
        BackgroundOptionPalette.OnNotifyClickOptionItemListener listener = new BackgroundOptionPalette.OnNotifyClickOptionItemListener() {
            @Override
            public void onNotifyClickItemOption(CollageItemBackgroundOption itemOption) {
                // A null option is ignored and nothing is sent to the stage.
                if (itemOption != null) {
                    Fragment	parentFragment = getParentFragment();
                    if (parentFragment != null) {
                        //ステージ通知
                        ((CollageStageFragment)parentFragment).setBackgroundOption(itemOption);
                    }
                }
            }

            @Override
            public void onNotifyClickEditCustomImage(String id) {
                // Editing a custom image goes through callCustomBackground with a non-empty id,
                // which opens the edit screen.
                callCustomBackground(id);
            }

            @Override
            public void onNotifyClickDeleteCustomImage(String customId) {
                // Deleting also resets the background and closes the palette, as
                // deleteCustomBackground does.
                deleteCustomBackground(customId);
            }
        };
        return listener;
    }



    /**
     * The listener is stored only when the parent is a StageEditLayoutDataFragment; under any
     * other parent it is dropped and the load callback never fires.
     */
    protected void setOnNotifyloadContents(CollageStageFragment.OnNotifyloadContentsListener listener) {
        Fragment	parentFragment = getParentFragment();
        if (parentFragment != null) {
            if (parentFragment instanceof StageEditLayoutDataFragment) {
                ((StageEditLayoutDataFragment)parentFragment).setOnNotifyloadContentsListener(listener);
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1 is handled. Within it, only RESULT_OK is acted on; other result
        // codes are ignored.
        if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The first path of "imageList" is used, so a successful result must carry at
                    // least one entry; get(0) on an empty list throws.
                    ArrayList<String> list = intent.getStringArrayListExtra("imageList");
                    // A CustomBackgroundPalette replaces any palette held in
                    // mPaletteViewController.
                    mPaletteViewController = new CustomBackgroundPalette(getContext(), getView(), getParentFragment(), this);
                    ((CustomBackgroundPalette)mPaletteViewController).setImagePath(list.get(0));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Order matters: the id is removed from the custom list, its folder is deleted, and the
     * background is reset to the default item so the stage no longer shows the deleted image. Then
     * the pager moves to page 2 and the palette is closed. mPaletteViewController must be
     * non-null, which holds when this is called from the palette's delete listener.
     */
    protected void deleteCustomBackground(String customId) {
        //履歴から削除
        customItem(customId, false);
        //フォルダ削除
        deleteCutstoImageData(customId);
        CollageItemInfo defaultItem = getDefaultItemInfo();
        if (defaultItem != null) {
            //カスタム画像選択の場合、まっさらにする
            setBackground(defaultItem);
            showOptionButton(defaultItem);
            //オプションのアイコン表示切り替え
            SelectItemRecyclerViewAdapter recycler = getCurrentRecyclerView();
            if (recycler != null) {
                // Only the custom category adapter is updated, because getCurrentRecyclerView
                // looks that page up by tag.
                recycler.setBackgroundHistory(defaultItem);
            }
        }
        //項目ページ移動
        setPage(2);
        //Palette消去
        mPaletteViewController.closePalette();
    }

    /**
     * デフォルト背景アイテム
     */
    protected CollageItemInfo getDefaultItemInfo() {
        // The default item is an ITEM_BACKGROUND with id -1; subclasses can override it.
        return new CollageItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, -1);
    }

    /**
     * Despite its name, this returns the adapter of the page tagged CATEGORY_CUSTOM, not of
     * whichever page is showing. It returns null when the view, pager, tagged page, parent frame
     * or recycler is missing.
     */
    public SelectItemRecyclerViewAdapter getCurrentRecyclerView() {
        View board = getView();
        if (board != null) {
            ViewPager viewPager = (ViewPager)board.findViewById(R.id.select_category_item_viewpager);
            if (viewPager != null) {
                FrameLayout customCategory =  (FrameLayout)viewPager.findViewWithTag((ContentItem.CATEGORY_TYPE.CATEGORY_CUSTOM));
                if(customCategory != null){
                    // The tag sits on a child frame, so the search moves up to its parent to reach
                    // the page's recycler view.
                    FrameLayout parentFrame = (FrameLayout)customCategory.getParent();
                    if (parentFrame != null) {
                        RecyclerView recycler = (RecyclerView)parentFrame.findViewById(R.id.category_item_item_recyclerview);
                        if (recycler != null) {
                            SelectItemRecyclerViewAdapter adapter = (SelectItemRecyclerViewAdapter)recycler.getAdapter();
                            return adapter;
                        }
                    }
                }
            }
        }
        return null;
    }





    /**
     * Shared lookup for adding and removing a custom item: it finds the custom category adapter by
     * the same tag walk as getCurrentRecyclerView and acts only when the adapter reports
     * isCustom().
     */
    public CollageItemInfo customItem(String customId, boolean add) {
        View board = getView();
        if (board != null) {
            ViewPager viewPager = (ViewPager)board.findViewById(R.id.select_category_item_viewpager);
            if (viewPager != null) {
                FrameLayout customCategory =  (FrameLayout)viewPager.findViewWithTag((ContentItem.CATEGORY_TYPE.CATEGORY_CUSTOM));
                if(customCategory != null){
                    FrameLayout parentFrame = (FrameLayout)customCategory.getParent();
                    if (parentFrame != null) {
                        RecyclerView recycler = (RecyclerView)parentFrame.findViewById(R.id.category_item_item_recyclerview);
                        if (recycler != null) {
                            SelectItemRecyclerViewAdapter adapter = (SelectItemRecyclerViewAdapter)recycler.getAdapter();
                            if (adapter != null) {
                                if (adapter.isCustom()) {
                                    //カスタムのみ
                                    if (add) {
                                        return customItemAdd(customId, adapter, viewPager, customCategory);
                                    } else {
                                        // Removal always returns null, as does any failed lookup;
                                        // only the add path can return an item.
                                        customItemRemove(customId, adapter, viewPager, customCategory);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds a custom id, or moves an existing one to the top, and returns its item; it returns null
     * when the custom page is not found.
     */
    public CollageItemInfo addCustomItem(String customId) {
        return customItem(customId, true);
    }


    private CollageItemInfo customItemAdd(String customId, SelectItemRecyclerViewAdapter adapter, ViewPager viewPager, FrameLayout customCategory) {
        // An existing custom id is moved to the top and returned as is. A new one is added, and
        // then the added item is returned. Null is returned only when the add fails.
        CollageItemInfo itemInfo = adapter.findItemMoveTop(customId);
        if (itemInfo == null) {
            CollageCategoryItemInfo categoryItemInfo = adapter.addItemCustomBackground(customId);
            SelectCategoryItemViewPagerAdapter viewPagerAdapter = (SelectCategoryItemViewPagerAdapter)viewPager.getAdapter();
            if (categoryItemInfo != null && viewPagerAdapter != null) {
                CollageItemInfo addedItemInfo = adapter.findItem(customId);
                if (addedItemInfo != null) {
                    CollageItemBackgroundOption itemOption = (CollageItemBackgroundOption)addedItemInfo.getItemOption();
                    // A newly added custom item gets the default custom density on its background
                    // option; an item that was only moved keeps its option.
                    itemOption.setDensityDefaultCustom();
                    // Refreshes the custom page's message for the new item count.
                    viewPagerAdapter.setMessageBackground(customCategory, categoryItemInfo);
                    showOptionButton(addedItemInfo);
                    itemInfo = addedItemInfo;
                }
                // Runs even when findItem misses after the add, so the list still shows the added
                // entry.
                adapter.notifyDataSetChanged();
            }
        } else {
            adapter.notifyDataSetChanged();
        }
        return itemInfo;
    }

    private void customItemRemove(String customId, SelectItemRecyclerViewAdapter adapter, ViewPager viewPager, FrameLayout customCategory) {
        // Nothing changes when the adapter does not hold the id.
        if (adapter.removeItem(customId)) {
            // The same id is also removed from the selector's first category list so that the
            // saved history matches the adapter; this relies on index 0 being the custom category.
            mItemSelector.mItemInfoList.get(0).removeItem(customId);
            CollageCategoryItemInfo categoryItemInfo = adapter.getItemInfo();
            SelectCategoryItemViewPagerAdapter viewPagerAdapter = (SelectCategoryItemViewPagerAdapter)viewPager.getAdapter();
            if (categoryItemInfo != null && viewPagerAdapter != null) {
                viewPagerAdapter.setMessageBackground(customCategory, categoryItemInfo);
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Deletes the folder named by the custom id (compared ignoring case) under the custom
     * background folder: its direct children first, then the folder. Only the first match is
     * handled, and a missing base folder (listFiles returning null) does nothing.
     */
    public void deleteCutstoImageData(String customId) {
        String	folderPath = CollagePrint.getCustomBackgroundFolder(getContext()) + File.separator;
        File[] fileList = new File(folderPath).listFiles();
        if (fileList != null) {
            for (File file : fileList) {
                if (file.getName().equalsIgnoreCase(customId)) {
                    File[] fileList2 = file.listFiles();
                    if (fileList2 != null) {
                        for (File file2 : fileList2) {
                            // File.delete returns false on failure rather than throwing, and its
                            // results are ignored, so a partly deleted folder is not reported.
                            file2.delete();
                        }
                    }
                    file.delete();
                    break;
                }
            }
        }
    }

    public void setPage(int page) {
        View view = getView();
        // getView() is used without a null check, so this must only be called while the view
        // exists.
        ViewPager viewPager = (ViewPager)view.findViewById(R.id.select_category_item_viewpager);
        if (viewPager != null) {
            viewPager.setCurrentItem(page);
        }
    }


    /**
     * Saves history and the custom list before handing control to the parent, so the board's state
     * survives the switch to the custom background screen. This only happens under a
     * StageEditLayoutDataFragment; under any other parent nothing is saved or opened.
     */
    protected void callCustomBackground(String id) {
        //カスタム背景を編集 or 新規登録
        //どのフラグメントから実行されているか
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            if (parentFragment instanceof StageEditLayoutDataFragment) {
                //履歴保存
                mItemSelector.saveHistory(getContext());
                //カスタム背景の履歴保存
                mItemSelector.saveCustomBackgroundList(getContext());
                // A null or empty id opens the custom background top for a new image; any other id
                // opens that image for editing.
                if (id != null && !id.isEmpty()) {
                    //編集
                    ((StageEditLayoutDataFragment)parentFragment).boardEditCustomBackground(id);
                } else {
                    //カスタムのトップ
                    ((StageEditLayoutDataFragment)parentFragment).boardCustomBackground();
                }
            }
        }
    }


    /**
     * Factory hook used by generateSelector; it returns null in this class, so subclasses must
     * override it before mItemSelector is used.
     */
    protected BackgroundSelector createBackgroundSelector(ViewGroup view, SelectItemRecyclerViewAdapter.OnNotifyClickItemListener clickItemListener, SelectItemRecyclerViewAdapter.OnNotifyClickIconListener clickCustomBackgroundListener) {
        return null;
    }

}
