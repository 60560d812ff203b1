/*
 * Base for the image picker screens. It reads the launch extras and owns the ImageSelector, which
 * it exposes through ImageGridListener.getImageSelector. It drives the options menu from the state
 * of the visible grid. Subclasses supply the fragment handling (getGridFragment, reloadFragment,
 * popFragmentStackToFolderView) and goNext, which the "next" menu item calls. onPrepareOptionsMenu
 * recomputes item visibility and the title from the current grid each time the menu is
 * invalidated, so a change of mode or thumbnail source shows after invalidateOptionsMenu.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.print.ActivityIACommon;

import java.io.File;
import java.util.ArrayList;

/**
 * 画像選択画面の共通部分
 * Reads the caller's parameters, holds the selection (ImageSelector) and runs the options menu of
 * the grid: select mode / zoom mode, thumbnail type and "next".
 *
 * Intent parameters: "param_max_select_number" (default 1: one photo, chosen in the pager),
 * "selected_files" / "selected_uri" (already chosen), "param_scr_ori_smart" / "param_scr_ori_tablet".
 */
public abstract class ImageSelectMasterActivity extends ActivityIACommon implements ImageGridFragment.ImageGridListener {

    public static final String PARAM_MAX_SELECT_NUMBER = "param_max_select_number";
    public static final String PARAM_SELECTED_FILES = "selected_files";
    public static final String PARAM_SELECTED_URI = "selected_uri";
    public static final String PARAM_SCR_ORI_SMART = "param_scr_ori_smart";
    public static final String PARAM_SCR_ORI_TABLET = "param_scr_ori_tablet";

    protected ImageSelector mImageSelector;
    protected boolean mSingleImageMode;
    /** 画像詳細画面の選択ボタンの文言 (1: コピー) */
    protected int mMessageType = 0;
    /** 選択色 (0: 標準, 1: 青, 2: 赤, 3: オレンジ) */
    protected int mColorBase = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The orientation must be known before ActivityIACommon.onCreate applies it.
        mScreenOrientationSmart = intent.getIntExtra(PARAM_SCR_ORI_SMART, -1);
        mScreenOrientationTablet = intent.getIntExtra(PARAM_SCR_ORI_TABLET, -1);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        setActionBar(getString(R.string.FunctionName_iPrint_Photo), true);

        int maxSelectNumber = intent.getIntExtra(PARAM_MAX_SELECT_NUMBER, 1);
        // Any value of 1 or less, including 0 or a negative number, gives single mode, in which
        // the mode switch and "next" menu items are hidden.
        mSingleImageMode = (maxSelectNumber <= 1);
        mImageSelector = new ImageSelector(maxSelectNumber);
        ArrayList<String> selectedFiles = intent.getStringArrayListExtra(PARAM_SELECTED_FILES);
        if (selectedFiles != null) {
            // The URI list is read only when file paths were passed, and it may be null if the
            // caller sent none.
            ArrayList<Uri> selectedUris = intent.getParcelableArrayListExtra(PARAM_SELECTED_URI);
            mImageSelector.replaceFiles(selectedFiles, selectedUris);
        }

        // Set up on each creation; the thumbnail-type menu item below reads and toggles this
        // cache's setting.
        AltThumbnailCache.initThumbnailCache(this);
    }

    @Override
    public ImageSelector getImageSelector() {
        return mImageSelector;
    }

    /**
     * @return true: 1枚だけ選ぶ (画像詳細画面の選択ボタンで決定)
     */
    public boolean singleImageMode() {
        return mSingleImageMode;
    }

    public int getMessageType() {
        return mMessageType;
    }

    public int getColorBase() {
        return mColorBase;
    }

    /**
     * 画像詳細画面などの起動
     */
    public void runActivityLauncher(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * 選択を確定して呼び出し元へ返す
     */
    public abstract void goNext();

    /**
     * @return 表示中のグリッド (フォルダ一覧表示中は null)
     */
    protected abstract ImageGridFragment getGridFragment();

    /**
     * @return true: フォルダ一覧側へ戻った
     */
    protected abstract boolean popFragmentStackToFolderView();

    /**
     * 表示中の一覧を作り直す
     */
    protected abstract void reloadFragment();

    /**
     * タイトル更新
     * @param title タイトル (null: グリッド表示中はフォルダ名、それ以外は標準のタイトル)
     */
    public void updateTitle(String title) {
        if (title == null) {
            ImageGridFragment grid = getGridFragment();
            // Only the last part of the folder path is shown; for example "/storage/DCIM/Camera"
            // gives "Camera".
            if (grid != null && grid.getFolderName() != null) {
                title = new File(grid.getFolderName()).getName();
            } else {
                title = getString(R.string.FunctionName_iPrint_Photo);
            }
        }
        setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_selector, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        ImageGridFragment grid = getGridFragment();
        // While no grid is showing, canChangeMode is false, so neither mode item is visible.
        boolean multiSelect = (grid != null)
                && grid.getPhotoSelectionMode() == ImageGridFragment.PHOTO_SELECTION_MODE_MULTISELECT;
        boolean canChangeMode = (grid != null) && !mSingleImageMode;

        // One of the two mode items is shown: the one that switches to the other mode.
        menu.findItem(R.id.action_select).setVisible(canChangeMode && !multiSelect);
        menu.findItem(R.id.action_zoom).setVisible(canChangeMode && multiSelect);

        MenuItem nextItem = menu.findItem(R.id.action_go_preview);
        nextItem.setVisible(!mSingleImageMode);
        // Enabled only while the selector holds at least one file, checked again each time the
        // menu is prepared.
        nextItem.setEnabled(!mImageSelector.getFileArrayList().isEmpty());

        // The check mark follows the current thumbnail source each time the menu is prepared.
        menu.findItem(R.id.action_thumbnail_type_select).setChecked(AltThumbnailCache.isUseMediaStoreThumbnail());

        // The title is refreshed on every menu preparation so it follows the folder the grid
        // shows.
        updateTitle(null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        ImageGridFragment grid = getGridFragment();

        if (id == R.id.action_select || id == R.id.action_zoom) {
            if (grid != null) {
                // action_select is visible only outside multi-select, so choosing it switches to
                // multi-select, and action_zoom switches back. invalidateOptionsMenu then swaps
                // which of the two items is shown.
                grid.setPhotoSelectionMode((id == R.id.action_select)
                        ? ImageGridFragment.PHOTO_SELECTION_MODE_MULTISELECT
                        : ImageGridFragment.PHOTO_SELECTION_MODE_ZOOM);
                invalidateOptionsMenu();
            }
            return true;
        } else if (id == R.id.action_thumbnail_type_select) {
            // Toggles the thumbnail source between MediaStore and the cache's own. reloadFragment
            // rebuilds the list so its cells use the new source, and the menu is invalidated to
            // move the check mark.
            AltThumbnailCache.setThumbnailCreateMethod(this, !AltThumbnailCache.isUseMediaStoreThumbnail());
            reloadFragment();
            invalidateOptionsMenu();
            return true;
        } else if (id == R.id.action_go_preview) {
            goNext();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
