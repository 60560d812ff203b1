/*
 * Runs the editing screen for a two-slot ID card document, where slot 1 is document page 0 and
 * slot 2 is page 1, each shown as a view pager page with its own draw engine. Creation reads
 * restart arguments, restores per-slot verge rates and forces both pages onto paper id 35. Item
 * edits go through the current page's engine and then loadContentsExecute, which also refreshes
 * the prev, next and delete buttons. Moving to slot 2 or executing may copy one slot into the
 * other. Verge rates, slot position and one-shot flags travel to new instances and the preview
 * stage in argument bundles.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.idcard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDataFile;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemBackgroundOption;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.params.CollagePrintParamsData;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardEditMenuFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageBoardSelectBackgroundFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageBoardSelectStampFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_Ok;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_YesNo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.view.CollagePrintLayoutView;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomDummyFrameLayout;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomViewPager;
import com.epson.mobilephone.creative.variety.photobook.adapter.PhotoBookEditLayoutViewPagerAdapter;
import com.epson.mobilephone.creative.variety.photobook.board.PhotoBookBoardAdjustVergeFragment;
import com.epson.mobilephone.creative.variety.photobook.board.PhotoBookBoardSelectBackgroundFragment;
import com.epson.mobilephone.creative.variety.photobook.data.PhotoBookThumbnailManager;
import com.epson.mobilephone.creative.variety.photobook.draw.PhotoBookPrintDrawEngine;
import com.epson.mobilephone.creative.variety.photobook.task.PhotoBookMakeThumbnailTask;
import com.epson.mobilephone.creative.variety.photobook.task.PhotoBookSaveDocumentTask;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;
import com.epson.sd.common.util.EpFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;

/**
 * Specializes the stage edit fragment for exactly two pages. Page indexes 0 and 1 are hard-coded
 * throughout, so the document is expected to hold at least two pages before this fragment is
 * shown.
 */
public class IDCardStageEditLayoutDataFragment
        extends StageEditLayoutDataFragment
{
    /* ===== static final ===== */
    public static final String BUNDLE_KEY_LAST_SHOW_PAGE_NUM = "IDCardStageEditLayoutDataFragment.BUNDLE_KEY_LAST_SHOW_PAGE_NUM";
    /**
     * Carries mSlotPosition to the preview stage. The code sets 3 when both slots end up with
     * content or both are empty, 1 when only slot 1 has content and copying is declined, and 2 for
     * the same case with slot 2.
     */
    public static final String BUNDLE_KEY_SLOT_POSITION = "IDCardStageEditLayoutDataFragment.BUNDLE_KEY_SLOT_POSITION";
    /**
     * Verge rate for slot 1 in the argument bundle. A missing key reads as 0, which checkVergeData
     * treats as unset and replaces with the document's rate.
     */
    public static final String BUNDLE_KEY_VERGE_SLOT1 = "BUNDLE_KEY_VERGE_SLOT1";
    public static final String BUNDLE_KEY_VERGE_SLOT2 = "BUNDLE_KEY_VERGE_SLOT2";
    /**
     * Read with a default of true, so a fresh instance with no arguments still offers to clone
     * slot 1 into slot 2 on the first Next.
     */
    public static final String BUNDLE_KEY_IS_CLONE_SLOT = "BUNDLE_KEY_IS_CLONE_SLOT";
    /**
     * Set only by the Next-button clone path, so that the restarted instance enables the delete
     * button once even before its engine reports content.
     */
    public static final String BUNDLE_KEY_IS_ENABLE_DELETE_BUTTON_FROM_RESTART_FRAGMENT = "BUNDLE_KEY_IS_ENABLE_DELETE_BUTTON_FROM_RESTART_FRAGMENT";
    /**
     * Passed to the preview stage, and read back if that stage supplies it, to force-enable delete
     * once on slot 2.
     */
    public static final String BUNDLE_KEY_IS_ENABLE_DELETE_BUTTON_FROM_PREVIEW = "BUNDLE_KEY_IS_ENABLE_DELETE_BUTTON_FROM_PREVIEW";

    /**
     * Shows the 1-based number of the visible page, so page 0 displays as "1".
     */
    private TextView textPage;
    private ImageButton btnPrev, btnNext;
    private Button btnDelete;
    /**
     * Made visible while the preview thumbnail task runs; this fragment never hides it again
     * before it is replaced.
     */
    private FrameLayout mFrameProgressBar;

    /* ===== member ===== */
    private int mSlotPosition;
    /**
     * Slot verge rates are kept here rather than read from the document each time, because
     * updatePaperSize reapplies them whenever the paper layout is forced.
     */
    private float mVergeSlot1;
    private float mVergeSlot2;
    /**
     * True until the first press of Next or a completed slot-1 copy. The clone offer on Next
     * therefore happens at most once per chain of restarted instances.
     */
    private boolean mIsCloneSlot = true;
    private boolean mIsEnableDeleteButtonFromRestartFragment;
    private boolean mIsEnableDeleteButtonFromPreview;
    /**
     * Raised by every add override and consumed by setPageButtonState. This keeps delete enabled
     * right after the first item lands on slot 2, even if the engine does not yet report content.
     */
    private boolean mIsAddFirstObject = false;

    /* ===== override ===== */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        (( CollagePrintActivity )getActivity()).setDisableDisableBackOpration(true);

        // The superclass is called for its setup side effects; its returned view is not used, and
        // this fragment inflates its own ID card layout instead.
        super.onCreateView( inflater, container, savedInstanceState );

        View rootView = inflater.inflate(R.layout.collageprint_fragment_idcard_stage_edit_layout_data, container, false);

        mFrameProgressBar = rootView.findViewById( R.id.frame_progress );
        // The dummy layout is set to cancel touch events but starts hidden, so it blocks input
        // only when some other code makes it visible.
        mDummyLayout = (CustomDummyFrameLayout) rootView.findViewById( R.id.dummy_layout );
        mDummyLayout.setTouchEventCancel( true );
        mDummyLayout.setVisibility( View.GONE );

        rootView.findViewById( R.id.select_menu ).setOnClickListener( this );
        rootView.findViewById( R.id.save_layout ).setOnClickListener( this );

        rootView.findViewById( R.id.execute_button ).setOnClickListener( this );

        // Both tool palettes start hidden, but their buttons are still wired to this fragment's
        // onClick, so showing a palette later needs no extra setup.
        View toolPalette = rootView.findViewById( R.id.tool_palette1_portrait );
        toolPalette.setVisibility( View.GONE );
        toolPalette.findViewById( R.id.button_select_photo ).setOnClickListener( this );
        toolPalette.findViewById( R.id.button_add_text ).setOnClickListener( this );
        toolPalette.findViewById( R.id.button_add_stamp ).setOnClickListener( this );
        toolPalette.findViewById( R.id.button_add_image ).setOnClickListener( this );

        toolPalette = rootView.findViewById( R.id.tool_palette2 );
        toolPalette.setVisibility( View.GONE );
        toolPalette.findViewById( R.id.button_edit_item ).setOnClickListener( this );
        toolPalette.findViewById( R.id.button_edit_photo ).setOnClickListener( this );
        toolPalette.findViewById( R.id.button_rotate_photo ).setOnClickListener( this );
        toolPalette.findViewById( R.id.button_zoom ).setOnClickListener( this );
        toolPalette.findViewById( R.id.button_apply_to_all ).setOnClickListener( this );
        toolPalette.findViewById( R.id.button_apply_stroke ).setOnClickListener( this );
        toolPalette.findViewById( R.id.button_remove_item ).setOnClickListener( this );

        // All four selection states start unselected, which updateToolState relies on when
        // deciding whether the page buttons follow the page or are disabled.
        mFlagSelectPhoto = OBJECT_STATE.OS_NON_SELECT;
        mFlagSelectText = OBJECT_STATE.OS_NON_SELECT;
        mFlagSelectStamp = OBJECT_STATE.OS_NON_SELECT;
        mFlagSelectImage = OBJECT_STATE.OS_NON_SELECT;

        // The adapter creates one page view per document page and tags each view with a UUID; the
        // draw engine lookups below find pages by that tag.
        PhotoBookEditLayoutViewPagerAdapter pagerAdapter = new PhotoBookEditLayoutViewPagerAdapter(getContext(), getCollagePrint(), CollagePrintDrawEngine.DRAW_MODE.MODE_EDIT_AND_DRAW, CollagePrintDrawEngine.DRAW_PAPER.DARW_PS, CollagePrintDrawEngine.DRAW_TRAY.NO_TRAY, CollagePrintDrawEngine.CANVAS_CLIP.CLIP_PS, CollagePrintDrawEngine.COORDINATE_ORIGIN.ORIGIN_PA );
        pagerAdapter.setOnEventListener(getEventListener());
        mCustomViewPager = (CustomViewPager) rootView.findViewById(R.id.edit_layout_viewpager);
        mCustomViewPager.setAdapter(pagerAdapter);

        // Arguments are present when the fragment is rebuilt by restartFragment or by a stage
        // change that supplies them. Without arguments the verge fields stay 0 and checkVergeData
        // is not run.
        if (getArguments() != null) {
            if (getArguments().containsKey(BUNDLE_KEY_LAST_SHOW_PAGE_NUM)) {
                mCustomViewPager.setCurrentItem(getArguments().getInt(BUNDLE_KEY_LAST_SHOW_PAGE_NUM));
            }
            mVergeSlot1 = getArguments().getFloat(BUNDLE_KEY_VERGE_SLOT1, 0);
            mVergeSlot2 = getArguments().getFloat(BUNDLE_KEY_VERGE_SLOT2, 0);
            mIsCloneSlot = getArguments().getBoolean(BUNDLE_KEY_IS_CLONE_SLOT, true);
            mIsEnableDeleteButtonFromRestartFragment = getArguments().getBoolean(BUNDLE_KEY_IS_ENABLE_DELETE_BUTTON_FROM_RESTART_FRAGMENT, false);
            mIsEnableDeleteButtonFromPreview = getArguments().getBoolean(BUNDLE_KEY_IS_ENABLE_DELETE_BUTTON_FROM_PREVIEW, false);
            // checkVergeData must run before forceChangePaperSize, because updatePaperSize writes
            // mVergeSlot1 and mVergeSlot2 into the layouts; a 0 left here would be applied as the
            // verge rate.
            checkVergeData();
        }else {
            mCustomViewPager.setCurrentItem(0);
        }
        // The listener is attached after the initial setCurrentItem, so restoring the last page
        // does not notify it.
        mCustomViewPager.addOnPageChangeListener(getPageChangeListener());

        // Forces both pages onto the layout for paper id 35 and saves the print parameters. Moving
        // to preview later switches to id 1024 in the same way.
        forceChangePaperSize(35);

        TextView textView = rootView.findViewById( R.id.paper_info );
        updatePaperSizeName( textView );

        updateBackgroundFileSizeInfo();

        loadContents();

        mShowConfirmDialog = false;

        // The page buttons are bound after loadContents, while setPageButtonState dereferences
        // them; a refresh that runs before this point would find them still null.
        btnPrev = (ImageButton)rootView.findViewById(R.id.btn_pre);
        btnPrev.setOnClickListener(this);
        btnNext = (ImageButton)rootView.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        textPage = (TextView)rootView.findViewById(R.id.text_page);
        btnDelete = (Button)rootView.findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(this);

        return rootView;
    }

    @Override
    protected void feedbackContents()
    {
        // Only the visible page's engine writes its edits back to the document; the other page is
        // synced explicitly where needed, as in commandExecute.
        getCurrentPageDrawEngine().feedbackContents();
    }

    @Override
    public CollagePrintDrawEngine getCurrentPageDrawEngine()
    {
        // A view pager keeps child views only for pages it has instantiated. The engine is found
        // by matching each child's tag against the UUID the adapter recorded for the current
        // position, and null is returned when no child matches.
        int currentItem = mCustomViewPager.getCurrentItem();
        Log.d("CollagePrintDrawEngine", "Current Item Position == "+ currentItem);

        UUID drawEngineViewId = ( ( PhotoBookEditLayoutViewPagerAdapter ) mCustomViewPager.getAdapter()).getCollagePrintLayoutViewId( currentItem );
        if( drawEngineViewId == null ){
            return null;
        }

        for( int index = 0; index < mCustomViewPager.getChildCount(); index++ ) {
            View child = mCustomViewPager.getChildAt(index);
            if( child.getTag().equals( drawEngineViewId ) == true ) {
                CollagePrintLayoutView layoutView = (CollagePrintLayoutView )child.findViewById( R.id.edit_page_layout );
                return layoutView.getLayoutDrawEngine();
            }
        }

        return null;
    }

    /**
     * Same tag lookup as getCurrentPageDrawEngine but for any page index. Callers use it for pages
     * 0 and 1 and then dereference the result, so both pages' views must be attached at that
     * moment.
     */
    public CollagePrintDrawEngine getPageDrawEngine(int page)
    {

        UUID drawEngineViewId = ( ( PhotoBookEditLayoutViewPagerAdapter ) mCustomViewPager.getAdapter()).getCollagePrintLayoutViewId( page );
        if( drawEngineViewId == null ){
            return null;
        }

        for( int index = 0; index < mCustomViewPager.getChildCount(); index++ ) {
            View child = mCustomViewPager.getChildAt(index);
            if( child.getTag().equals( drawEngineViewId ) == true ) {
                CollagePrintLayoutView layoutView = (CollagePrintLayoutView )child.findViewById( R.id.edit_page_layout );
                return layoutView.getLayoutDrawEngine();
            }
        }

        return null;
    }


    /**
     * Returns the layout view itself rather than its engine, for the object operations (rotate,
     * remove) that act on the selected object within the view.
     */
    @Override
    protected CollagePrintLayoutView getcurrentLayoutView(){
        int currentItem = mCustomViewPager.getCurrentItem();
        UUID drawEngineViewId = ( ( PhotoBookEditLayoutViewPagerAdapter ) mCustomViewPager.getAdapter()).getCollagePrintLayoutViewId( currentItem );
        if( drawEngineViewId == null ){
            return null;
        }

        for( int index = 0; index < mCustomViewPager.getChildCount(); index++ ) {
            View child = mCustomViewPager.getChildAt(index);
            if( child.getTag().equals( drawEngineViewId ) == true ) {
                CollagePrintLayoutView layoutView = (CollagePrintLayoutView )child.findViewById( R.id.edit_page_layout );
                return layoutView;
            }
        }

        return null;
    }



    @Override
    protected void layoutSaveTaskExecute() {

        //テンプレートレイアウトの容量算出
        CollageDocumentData documentData = getDocumentData();
        // The returned name is not stored; the call is kept for whatever effect it has on the
        // document data before the size estimate.
        documentData.getDocumentName(2);

        // The work folder is set on the document before estimating, since the size estimate is
        // given the same directory.
        String documentsDirectory = CollageDataFile.getWorkFolder(getContext());
        documentData.setWorkFolder(documentsDirectory);

        //これから保存しようとしている現在のファイルサイズから算出した必要空き容量
        long documentFileSizeAbout = documentData.getDocumentFileSizeAbout(getContext(), documentsDirectory, getCollagePrint());
        //前後のムダなどの余裕をもたせて2倍+50MB
        long marginSize = 50 * 1024 * 1024;
        // The estimate plus 1 MB is doubled and 50 MB is added. For an estimate of 10 MB: (10 + 1)
        // × 2 + 50 = 72 MB must be free.
        long requiredSize = (documentFileSizeAbout + 1024 * 1024) * 2 + marginSize;


        long freeByte = EPCommonUtil.getFreeSpace( documentsDirectory );

        // The free space must strictly exceed the requirement; an exact match is treated as too
        // little.
        if ((freeByte - requiredSize) > 0) {
            try {
                // If the executor rejects the task, no save happens. A pending back-after-save is
                // cancelled and the document is marked as still needing a save, so the exit is not
                // taken.
                new PhotoBookSaveDocumentTask(getContext(), getCollagePrint(), EpApp.getCollageCache(), getSaveDocumentCallback()).executeJob();
            } catch (RejectedExecutionException ignored) {
                if (mBackafterSave) {
                    mBackafterSave = false;
                    EpApp.setNeedtoSave(true);
                }
            }
        } else {
            //容量不足で保存できない(必要空き容量が足りません。)
            new Dialog_AlertMessage_Ok(this, R.string.file_save_error_message);
            // The same rollback as a rejected task: an exit waiting on this save is abandoned and
            // the unsaved state is kept.
            if (mBackafterSave) {
                mBackafterSave = false;
                EpApp.setNeedtoSave(true);
            }
        }
    }

    private PhotoBookSaveDocumentTask.PhotoBookSaveDocumentTaskCallback getSaveDocumentCallback()
    {
        return new PhotoBookSaveDocumentTask.PhotoBookSaveDocumentTaskCallback() {
            @Override
            public void notifyCollageTaskSaveDocument(int result ) {

                // Acts only when the save was started by the exit dialog. A result of 0 completes
                // the exit; any other value leaves the screen and marks the document unsaved.
                if ( mBackafterSave){
                    mBackafterSave = false;
                    if (result == 0) {
                        BackpressProcess();
                    } else {
                        EpApp.setNeedtoSave(true);
                    }
                }
            }
        };
    }

    @Override
    protected void commandExecute() {
        // The execute button is disabled first so repeated taps cannot start a second preview
        // transition; the view may already be gone, hence the null check.
        View rootView = getView();
        if( rootView != null ) {
            View executeButton = rootView.findViewById(R.id.execute_button);
            executeButton.setEnabled(false);
        }

        CollagePrintDrawEngine drawEngine1 = getPageDrawEngine(0);
        CollagePrintDrawEngine drawEngine2 = getPageDrawEngine(1);

        // Only the visible page's engine holds fresh edits. The other page's engine reloads from
        // the document and feeds back, so both engines reflect stored data before their
        // isContainObject results are compared.
        if(mCustomViewPager.getCurrentItem() == 0){
            drawEngine2.loadContents();
            drawEngine2.feedbackContents();
        }else{
            drawEngine1.loadContents();
            drawEngine1.feedbackContents();
        }

        // Both slots filled, or both empty, go straight to preview with slot position 3. Exactly
        // one filled slot asks whether to copy it into the empty one, and the dialog answer
        // finishes the decision in onClick(DialogInterface, ...).
        if(drawEngine1.isContainObject() && drawEngine2.isContainObject()){
            mSlotPosition = 3;
            mIsEnableDeleteButtonFromPreview = true;
            moveToPreviewStage();
        }else if(!drawEngine1.isContainObject() && !drawEngine2.isContainObject()){
            mSlotPosition = 3;
            moveToPreviewStage();
        }else{
            if(drawEngine1.isContainObject()){
                new Dialog_AlertMessage_YesNo(this, R.string.str_copy_slot1_to_slot2);
            }else{
                new Dialog_AlertMessage_YesNo(this, R.string.str_copy_slot2_to_slot1);
            }
        }

    }

    /**
     * Back navigation stays disabled until the thumbnail callback re-enables it, so the user
     * cannot leave mid-render.
     */
    private void moveToPreviewStage() {
        (( CollagePrintActivity )getActivity()).setDisableNavigationBackButton(true);
        mFrameProgressBar.setVisibility( View.VISIBLE );

        //サムネイル作成
        PhotoBookMakeThumbnailTask makeThumbnailTask = new PhotoBookMakeThumbnailTask(getContext(), getCollagePrint(), EpApp.getCollageCache(), null, 1219.0F, getMakeThumbnailCallback());
        // The null argument and the 1219.0F size are passed to the task as given; the result
        // arrives through getMakeThumbnailCallback.
        makeThumbnailTask.executeJob();
    }

    private PhotoBookMakeThumbnailTask.PhotoBookMakeThumbnailTaskCallback getMakeThumbnailCallback()
    {
        return bitmap -> {
            // The rendered bitmap is stored in the shared thumbnail manager singleton, where the
            // next stage can pick it up without passing the bitmap in the bundle.
            PhotoBookThumbnailManager.getInstance().setPageBitmapMap(bitmap);

            SharedPreferences prefs = requireActivity().getSharedPreferences("IDCardPrintSetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The visible page's layout orientation is saved under "ORIENTATION" in the
                // "IDCardPrintSetting" preferences, so only one orientation is recorded even if
                // the slots differ.
                editor.putString("ORIENTATION", getDocumentCurrentPage().getLayoutData().getOrient());
                editor.apply();

            }

            // The paper switch to id 1024 happens before the stage change, so the document already
            // carries that layout when stage 1 starts.
            forceChangePaperSize(1024);

            ((CollagePrintActivity) getActivity()).setDisableNavigationBackButton(false);

            Bundle bundle = new Bundle();
            // The bundle mirrors restartFragment's keys plus the preview delete flag, so the state
            // can be handed back when editing resumes.
            bundle.putInt(BUNDLE_KEY_LAST_SHOW_PAGE_NUM, mCustomViewPager.getCurrentItem());
            bundle.putInt(BUNDLE_KEY_SLOT_POSITION, mSlotPosition);
            bundle.putFloat(BUNDLE_KEY_VERGE_SLOT1, mVergeSlot1);
            bundle.putFloat(BUNDLE_KEY_VERGE_SLOT2, mVergeSlot2);
            bundle.putBoolean(BUNDLE_KEY_IS_CLONE_SLOT, mIsCloneSlot);
            bundle.putBoolean(BUNDLE_KEY_IS_ENABLE_DELETE_BUTTON_FROM_PREVIEW, mIsEnableDeleteButtonFromPreview);
            mNotifyStageFragmentListener.onNotifyChangeStage(1, bundle);
        };
    }

    /**
     * IDカードの単一レイアウトを設定する
     *
     * @param paperSizeId
     */
    public void forceChangePaperSize( int paperSizeId ) {
        // 用紙情報とレイアウト情報を変更
        CollagePageData pageData = getDocumentPageData(0);
        // A paper id with no matching layout on a page leaves that page's layout, paper and
        // settings untouched.
        CollageLayoutData layoutData = pageData.getLayoutData( paperSizeId );

        CollagePaperData paperData = CollagePaperInfo.getCollagePaperData( paperSizeId );
        if( layoutData != null ) {

            //用紙とレイアウト情報を一時的に変更したものを実際のドキュメントに適用
            pageData.registeChangeLayoutData(layoutData, paperData);
            // The page first registers the new layout and paper as a pending change and then
            // applies it; the applied layout is what gets persisted and measured.
            layoutData = pageData.applyChangeLayoutData();

            //CreateModeごとに選択用紙サイズ、レイアウトIDを保持
            CollagePrintSettings.setCurrentLayoutId( getContext(), "idcard", layoutData.getId() );

            updatePaperSize(0);
        }

        // The same steps are repeated for page 1 so both slots always share one paper size.
        pageData = getDocumentPageData(1);
        layoutData = pageData.getLayoutData( paperSizeId );
        paperData = CollagePaperInfo.getCollagePaperData( paperSizeId );
        if( layoutData != null ) {
            pageData.registeChangeLayoutData(layoutData, paperData);

            layoutData = pageData.applyChangeLayoutData();
            CollagePrintSettings.setCurrentLayoutId( getContext(), "idcard", layoutData.getId() );

            updatePaperSize(1);
        }
    }

    /**
     * The paper is resolved from the layout's own paper size id, not from the id passed to
     * forceChangePaperSize, and the print parameters are written to file on every call.
     */
    protected void updatePaperSize( int page )
    {
        CollageLayoutData layoutData = getDocumentPageData(page).getLayoutData();
        int paperSize = layoutData.getPaperSizeId();

        CollagePaperData paperData = CollagePaperInfo.getCollagePaperData( paperSize );

        getDocumentPageData(page).setPaperData( paperData );
        // Page 0 takes slot 1's rate; any other page index takes slot 2's.
        float verge = page == 0 ? mVergeSlot1 : mVergeSlot2;
        updateVergeData( verge, paperData, layoutData );

        // 印刷パラメータの用紙サイズを更新
        CollagePrintParamsData printParams = getCollagePrint().getCollagePrintParamsData();
        printParams.setPaperSize( paperSize );

        //印刷パラメータをファイルに保存
        printParams.savePrintParams(getContext());

    }

    private void updateVergeData( float verge, CollagePaperData paperData, CollageLayoutData layoutData )
    {
        // The verge rate is applied against the paper's rectangle for the layout's orientation, so
        // the same rate gives different absolute margins in portrait and landscape.
        TYPE_RECT rect = paperData.getPaperPS( layoutData.getOrient() );
        layoutData.setVergeRate( verge, rect.width(), rect.height() );
    }

    private void checkVergeData()
    {
        // A rate of 0 counts as unset and is replaced with the layout's stored rate. A slot
        // cleared by delete has both values at 0, so it stays 0.
        if( mVergeSlot1 == 0 ){
            mVergeSlot1 = getDocumentPageData( 0 ).getLayoutData().getVergeData().rate;
        }

        if( mVergeSlot2 == 0 ){
            mVergeSlot2 = getDocumentPageData( 1 ).getLayoutData().getVergeData().rate;
        }
    }

    /**
     * スタンプを追加時に初めてアイテムを追加したフラグを追加
     * @param idCardStamp
     */
    @Override
    public void addStamp( CollageItemInfo idCardStamp )
    {
        mIsAddFirstObject = true;
        super.addStamp(idCardStamp);
    }

    /**
     * 画像を追加時に初めてアイテムを追加したフラグを追加
     * @param addImageData
     */
    @Override
    public void addImage( LayoutImageData addImageData )
    {
        mIsAddFirstObject = true;
        super.addImage(addImageData);
    }

    /**
     * テキストを追加時に初めてアイテムを追加したフラグを追加
     */
    @Override
    public void addText( String htmlText, float flagSize, int flagColor, String flagItemId, int id, float letterSpacingEm, boolean isStroked )
    {
        mIsAddFirstObject = true;
        super.addText(htmlText, flagSize, flagColor, flagItemId, id, letterSpacingEm, isStroked);
    }

    @Override
    public void addPhoto( String photoThumbnailPath, int frameIndex )
    {

        // The first-object flag is raised before the engine check, so it is set even when no
        // engine is found and nothing is added.
        mIsAddFirstObject = true;
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();

        int pageNo = mCustomViewPager.getCurrentItem();

        if( drawEngine != null ){
            // The page number is passed so the engine records the photo against the right document
            // page and frame.
            drawEngine.setDrawObjectPhotoForPhotoBook( photoThumbnailPath, pageNo, frameIndex );

            // Reloading through the override also refreshes the page and delete buttons, which is
            // how the first-object flag takes effect.
            loadContentsExecute();
        }
    }

    @Override
    public void addPhoto( String photoPath, Uri photoUri, int frameIndex )
    {
        mIsAddFirstObject = true;
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();

        int pageNo = mCustomViewPager.getCurrentItem();

        if( drawEngine != null ){
            drawEngine.setDrawObjectPhotoForPhotoBook( photoPath, photoUri, pageNo, frameIndex );

            loadContentsExecute();
        }
    }

    @Override
    public void changePhoto( String photoPath, int frameIndex )
    {
        // Replacing a photo does not raise the first-object flag, since the slot already had an
        // item.
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        int pageNo = mCustomViewPager.getCurrentItem();

        if( drawEngine != null ) {
            drawEngine.setDrawObjectPhotoForPhotoBook( photoPath, pageNo, frameIndex );

            loadContentsExecute();
        }
    }

    @Override
    public void changePhoto( String photoPath, Uri photoUri, int frameIndex )
    {
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        int pageNo = mCustomViewPager.getCurrentItem();

        if( drawEngine != null ) {
            drawEngine.setDrawObjectPhotoForPhotoBook( photoPath, photoUri, pageNo, frameIndex );

            loadContentsExecute();
        }
    }

    @Override
    public void onClick(View view)
    {
        // The superclass handles the shared buttons first; the engines are fetched up front for
        // the Next branch.
        super.onClick(view);
        int id = view.getId();
        CollagePrintDrawEngine drawEngine1 = getPageDrawEngine(0);
        CollagePrintDrawEngine drawEngine2 = getPageDrawEngine(1);

        if (id == R.id.btn_pre) {
            // Edits are written back and selection cleared before the page changes, because
            // getCurrentPageDrawEngine follows the pager's current item and would afterwards point
            // at the other page.
            feedbackContents();
            resetSelectedObjects();
            int currentPageNum =  mCustomViewPager.getCurrentItem();
            if(currentPageNum == 1){
                mCustomViewPager.setCurrentItem(currentPageNum-1);
                loadContentsExecute();
            }
        } else if (id == R.id.btn_next) {
            // On the first Next only, slot 2's engine reloads from the document; if slot 1 has
            // content and slot 2 has none, slot 1 is copied and the fragment is rebuilt on page 1.
            if(mIsCloneSlot){
                //Slot2が空白で、Slot1にオブジェクトがある場合はSlot1の内容をSlot2に複製する
                drawEngine2.loadContents();
                if(drawEngine1.isContainObject() && !drawEngine2.isContainObject()){
                    mIsCloneSlot = false;
                    mIsEnableDeleteButtonFromRestartFragment = true;
                    feedbackContents();
                    copySlotContents(0, 1);
                    EpApp.setNeedtoSave( true );
                    mSlotPosition = 3;
                    mVergeSlot2 = mVergeSlot1;
                    // The fragment is recreated rather than refreshed so that slot 2's page view
                    // is built from the copied layout data; returning here skips the normal page
                    // change.
                    restartFragment(1);
                    return;
                }
            }
            // Any Next press that does not clone ends the clone offer for good, and the restart
            // delete flag is cleared so it cannot leak into a later refresh.
            mIsCloneSlot = false;
            mIsEnableDeleteButtonFromRestartFragment = false;
            feedbackContents();
            resetSelectedObjects();
            int currentPageNum =  mCustomViewPager.getCurrentItem();
            if(currentPageNum == 0) {
                mCustomViewPager.setCurrentItem(currentPageNum + 1);
                loadContentsExecute();
            }

        }else if (id == R.id.btn_delete) {
            new Dialog_AlertMessage_YesNo(this, R.string.str_delete_content_message_confirmation);
        }
    }

    private void setPageButtonState(){
            // Prev is enabled only on page 1 and Next only on page 0, matching the two-page limit
            // enforced in onClick.
            btnPrev.setEnabled(getDocumentCurrentPageNo() == 1);
            btnNext.setEnabled(getDocumentCurrentPageNo() == 0);

            String currentPage =  String.valueOf(getDocumentCurrentPageNo() + 1);
            textPage.setText(currentPage);

            // Delete is hidden on page 0, so slot 1 cannot be cleared here. On page 1 it starts
            // from whether the engine has content and is then forced on by any pending one-shot
            // flag.
            if(getDocumentCurrentPageNo() == 0){
                btnDelete.setVisibility(View.GONE);
            }else {
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setEnabled(getCurrentPageDrawEngine().isContainObject());
                 // Each flag enables delete once and is then cleared. After a clone restart, for
                 // example, delete is on for the first refresh and afterwards depends on the
                 // engine's content.
                 if(mIsAddFirstObject){
                     btnDelete.setEnabled(true);
                     mIsAddFirstObject = false;
                 }
                if(mIsEnableDeleteButtonFromRestartFragment){
                    btnDelete.setEnabled(true);
                    mIsEnableDeleteButtonFromRestartFragment = false;
                }
                if(mIsEnableDeleteButtonFromPreview){
                    btnDelete.setEnabled(true);
                    mIsEnableDeleteButtonFromPreview = false;
                }
            }
    }

     @Override
    protected void BackpressProcess(){

        // Custom image data is deleted before the document is reset, while the document still
        // knows which images it referenced.
        deleteCustomImageData();

        getCollagePrint().resetDocumentData();
        getCollagePrint().resetBackgroundItemList();
        getCollagePrint().clearSelectedFramePhotoPathForPhotoBook();
        getCollagePrint().clearSelectedFramePhotoUriForPhotoBook();

        //現在ページの履歴データをリセット
        CollageJsonHistoryData collageJsonHistoryData = new CollageJsonHistoryData();
        // The history entries for stamps, backgrounds and strokes are reset so the next document
        // starts without this one's recent choices.
        collageJsonHistoryData.resetCurrentPageStamp(getContext());
        collageJsonHistoryData.resetCurrentPageBackgroundCollage(getContext());
        collageJsonHistoryData.resetCurrentPageStrokeCollage(getContext());

        // The stage id passed is the negated create mode.
        mNotifyStageFragmentListener.onNotifyChangeStage(-getCollagePrint().getCreateMode(), null);

    }


    @Override
    public void onClick(DialogInterface dialog, int which, String fromTag, Bundle params, int code) {

        // Every dialog result first clears the confirm flag; the code argument, a string resource
        // id, tells which dialog answered.
        mShowConfirmDialog = false;
        if (code == R.string.str_confirm_exit_message) {
            switch (which) {
                // Negative discards changes and exits immediately. Positive writes back edits and
                // saves, and the save callback performs the exit only if the save result is 0.
                case DialogInterface.BUTTON_NEGATIVE:
                    EpApp.setNeedtoSave(false);
                    BackpressProcess();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    mBackafterSave = true;
                    EpApp.setNeedtoSave(false);
                    feedbackContents();
                    resetSelectedObjects();
                    commandDataSave();
                    break;
                default:
                    break;
            }
        }
        if (code == R.string.str_confirm_apply_to_all) {
            // The edited state is cleared whichever button was chosen; only positive applies the
            // selected frame's photo to all frames.
            setEditedState(false);
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    editApplyAllPhotoForPhotoBook();
                    break;
                default:
                    break;
            }
        }

        if (code == R.string.str_copy_slot1_to_slot2) {
            // Accepting the copy gives slot 2 slot 1's content and verge rate, ends the clone
            // offer and previews both slots. Declining previews with slot position 1 and without
            // forcing delete on.
            if(which == DialogInterface.BUTTON_POSITIVE){
                copySlotContents(0, 1);
                feedbackContents();
                EpApp.setNeedtoSave( true );
                mSlotPosition = 3;
                mVergeSlot2 = mVergeSlot1;
                mIsEnableDeleteButtonFromPreview = true;
                mIsCloneSlot = false;
                moveToPreviewStage();

            }else{
                mSlotPosition = 1;
                mIsEnableDeleteButtonFromPreview = false;
                moveToPreviewStage();
            }
        }
        if (code == R.string.str_copy_slot2_to_slot1) {
            // For a slot 2 to slot 1 copy the preview delete flag is set whichever button is
            // chosen, unlike the slot 1 case.
            mIsEnableDeleteButtonFromPreview = true;
            if(which == DialogInterface.BUTTON_POSITIVE){
                copySlotContents(1, 0);
                feedbackContents();
                EpApp.setNeedtoSave( true );
                mSlotPosition = 3;
                mVergeSlot1 = mVergeSlot2;
                moveToPreviewStage();
            }else{
                mSlotPosition = 2;
                moveToPreviewStage();
            }
        }

        if (code == R.string.str_delete_content_message_confirmation){
            // Only slot 2 is cleared: every item list is emptied, the background becomes plain
            // white with no file, and the verge rate becomes 0. The fragment is then rebuilt on
            // page 1 so the views match.
            if( which == DialogInterface.BUTTON_POSITIVE ) {
                getDocumentPageData(1).getLayoutData().getDrawObjectIdList().clear();
                getDocumentPageData(1).getLayoutData().getStampDataList().clear();
                getDocumentPageData(1).getLayoutData().getTextDataList().clear();
                getDocumentPageData(1).getLayoutData().getImageDataList().clear();
                getDocumentPageData(1).getLayoutData().getPhotoDataList().clear();
                getDocumentPageData(1).getLayoutData().getBackgroundData().setTypeColor();
                getDocumentPageData(1).getLayoutData().getBackgroundData().setColor(Color.WHITE);
                getDocumentPageData(1).getLayoutData().getBackgroundData().setBackgroundFileName("");
                getDocumentPageData(1).getLayoutData().getVergeData().rate = 0;
                // With both the field and the document rate at 0, checkVergeData in the rebuilt
                // fragment keeps the cleared slot's verge at 0.
                mVergeSlot2 =0;
                feedbackContents();
                restartFragment(1);
            }
        }
    }

    private void copySlotContents(int from, int to)
    {

        // The target page gets a new layout object built from the source layout, and the image
        // list is rebuilt from per-item copies, so later edits to one slot's items do not reach
        // the other through shared objects.
        CollageLayoutData layoutData = new CollageLayoutData(getDocumentPageData(from).getLayoutData());
        getDocumentPageData(to).setLayoutData(layoutData);

        ArrayList<LayoutImageData> orgData = getDocumentPageData(from).getLayoutData().getImageDataList();
        ArrayList<LayoutImageData> copyData = new ArrayList<>();
        // Index i of copyData pairs each source image with its copy, and the custom-image loop
        // below uses the same index.
        for( LayoutImageData imageData : orgData ) {
            copyData.add(new LayoutImageData(imageData));
        }

        // リンク先カスタムイメージデータ(編集素材画像)のみをコピー
        ArrayList<LayoutImageData> dataList = getDocumentPageData(0).getLayoutData().getImageDataList();
        if( dataList != null ) {
            for( int i = 0; i < dataList.size(); i++ ) {
                LayoutImageData cImageData = dataList.get( i );
                if( cImageData.isCustomImage() == false ) {
                    continue;
                }

                String orgImageId = cImageData.getId();
                String orgCustomImagePath = CollagePrint.getCustomImageFolder( getActivity() ) + File.separator + orgImageId + File.separator;
                String orgCustomImage = orgCustomImagePath + cImageData.getCustomImageFileName();
                String orgCustomImageThumbnail = orgCustomImagePath + cImageData.getCustomImageThumbnailName();
                String orgCustomImageAlpha = orgCustomImagePath + cImageData.getCustomImageThumbnailNameApf();

                // A new random UUID names both the copy's folder and its file names, so the copy
                // never collides with the source files.
                String newImageId = UUID.randomUUID().toString();
                String newCustomImagePath = CollagePrint.getCustomImageFolder( getActivity() ) + File.separator + newImageId + File.separator;
                File folder = new File(newCustomImagePath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // The copied files are named "CI_", the new id, then "_IF", "_TF" or "_AF" for the
                // image, thumbnail and alpha files.
                String theCustomImage = newCustomImagePath + "CI_" + newImageId + "_IF";
                String newCustomImageThumbnail = newCustomImagePath + "CI_" + newImageId + "_TF";
                String newCustomImageAlpha = newCustomImagePath + "CI_" + newImageId + "_AF";

                String[] fileStr1 = { orgCustomImage, orgCustomImageThumbnail, orgCustomImageAlpha };
                String[] fileStr2 = { theCustomImage, newCustomImageThumbnail, newCustomImageAlpha };
                for( int cnt = 0; cnt < fileStr1.length; cnt++ ) {
                    // A copy is skipped when source and target paths are equal ignoring case, so a
                    // file is never copied onto itself.
                    if( fileStr1[ cnt ].equalsIgnoreCase( fileStr2[ cnt ] ) ) {
                        continue;
                    }
                    fcopy( fileStr1[ cnt ], fileStr2[ cnt ] );
                }

                // エディットJsonファイルの保存処理
                LayoutImageData imageData  = copyData.get(i);
                // The copied item takes the new id and writes its JSON into the new folder,
                // alongside the three copied files.
                imageData.setId(newImageId);
                imageData.saveJson(newCustomImagePath);

                //リンク情報のID書き換え
                ArrayList<String> drawObjectIdList  = getDocumentPageData(1).getLayoutData().getDrawObjectIdList();
                // Every entry in page 1's draw-object id list that named the old image is pointed
                // at the new id, so slot 2 draws its own copy.
                for(int p = 0; p < drawObjectIdList.size(); p++){
                    if(drawObjectIdList.get(p).equals(orgImageId)){
                        drawObjectIdList.set(p, newImageId);
                    }
                }
            }

            // The list of copied items replaces page 1's image list only when the source list
            // exists; otherwise page 1 keeps the list from the copied layout.
            getDocumentPageData(1).getLayoutData().setImageDataList(copyData);
        }
    }

    /**
     * Returns false after printing the stack trace when the copy throws an IOException, and true
     * otherwise.
     */
    private boolean fcopy(String src, String dst)
    {
        try {
            EpFile.copy(src, dst, 1024 * 1024);
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return( true );
    }


    public void restartFragment(int page)
    {
        // The bundle carries the page to show plus all per-slot state. The preview delete flag is
        // not included, so the new instance starts with it false.
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_LAST_SHOW_PAGE_NUM, page);
        args.putInt(BUNDLE_KEY_SLOT_POSITION, mSlotPosition);
        args.putFloat(BUNDLE_KEY_VERGE_SLOT1, mVergeSlot1);
        args.putFloat(BUNDLE_KEY_VERGE_SLOT2, mVergeSlot2);
        args.putBoolean(BUNDLE_KEY_IS_CLONE_SLOT, mIsCloneSlot);
        args.putBoolean(BUNDLE_KEY_IS_ENABLE_DELETE_BUTTON_FROM_RESTART_FRAGMENT, mIsEnableDeleteButtonFromRestartFragment);

        IDCardStageEditLayoutDataFragment editStageEditLayoutDataFragment = new IDCardStageEditLayoutDataFragment();
        editStageEditLayoutDataFragment.setArguments(args);

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        // The new instance replaces this one in the shared container; commit is asynchronous, so
        // this fragment runs on until the transaction executes.
        transaction.replace(R.id.collage_fragment_container, editStageEditLayoutDataFragment);
        transaction.commit();
    }

    @Override
    public int getDocumentCurrentPageNo(){
        // The pager's current item is used as the document page number, which holds because the
        // adapter has one pager page per document page.
        return mCustomViewPager.getCurrentItem();
    }

    public CollagePageData getDocumentPageData( int index )
    {
	// Indexes the document's page list directly; callers pass only 0 or 1.
	return (CollagePageData) getDocumentData().getPageDataList().get( index );
    }

    @Override
    protected void boardEditMenu()
    {
        // Each menu item opens a sub-board; back navigation is disabled for the stamp, image,
        // background and verge boards but not for text or the page action board.
        IDCardBoardEditMenuFragment boardFragment = (IDCardBoardEditMenuFragment) showBoardFragment(new CollageBaseFragment.BoardFragmentParams(IDCardBoardEditMenuFragment.class, C_TRANSPARENT, false, null, ANIME_TYPE_B));

        boardFragment.setOnBoardEditMenuListener(new BoardEditMenuFragment.OnNotifyBoardEditMenuFragmentListener() {

            @Override
            public void onNotifyItemClick(int position, CollageBoardFragment.BoardMenu menuItem) {
                if ( menuItem.mItemId.equals( FUNC_ADD_TEXT ) ){
                    boardAddText();
                } else if ( menuItem.mItemId.equals( FUNC_ADD_STAMP ) ){
                    setDisableNavigationBackButton( true );
                    boardSelectStamp( true );
                } else if ( menuItem.mItemId.equals( FUNC_ADD_IMAGE ) ){
                    setDisableNavigationBackButton( true );
                    boardAddImage( true );
                } else if ( menuItem.mItemId.equals( FUNC_CHANGE_BACKGROUND ) ){
                    setDisableNavigationBackButton( true );
                    boardSelectBackground( true );
                } else if ( menuItem.mItemId.equals( FUNC_ADJUSTMENT_VERGE ) ){
                    setDisableNavigationBackButton( true );
                    boardAdjustVerge( true );
                } else if ( menuItem.mItemId.equals( FUNC_ACTION_PAGE) ){
                    boardActionPage( true );
                }
            }
        });
    }

    /**
     * バックキー無効/有効
     * @param disable
     */
    @Override
    public void setDisableNavigationBackButton(boolean disable)
    {
        // The activity can be null while the fragment is detached, in which case the request is
        // ignored.
        CollagePrintActivity activity = (CollagePrintActivity) getActivity();
        if(activity != null) {
            activity.setDisableNavigationBackButton(disable);
        }
    }

    @Override
    public void callSinglePhoto( boolean changeItem ) {

        // Nothing is launched when the fragment has no activity.
        FragmentActivity activity = getActivity();
        if( activity == null ){
            return;
        }

        Intent intent = new Intent(activity, ImageSelectActivity.class);
        // Mode 1 is passed for single selection; the changeItem flag only picks which of the two
        // result launchers receives the chosen photo.
        intent.putExtra("param_select_mode", 1); // シングル選択モードを指定
        intent.putExtra("param_scr_ori_smart", 1);
        if( changeItem == true ) {
            singlePhotoRLauncher.launch(intent);
        } else {
            singlePhotoSLauncher.launch(intent);
        }
    }

    @Override
    protected void boardSelectBackground( boolean changeBoard )
    {
        Bundle params = new Bundle();
        params.putBoolean( "CLOSE_BUTTON", true );
        // The visible page number is passed so the background board applies its choice to the slot
        // being edited.
        params.putInt( "PhotoBookBoardSelectBackgroundFragment.BUNDLE_KEY_TARGET_PAGE_NUM", getDocumentCurrentPageNo() );
        if( changeBoard == true ) {

            changeBoardFragment(new CollageBaseFragment.BoardFragmentParams(PhotoBookBoardSelectBackgroundFragment.class, C_TRANSPARENT, false, params, ANIME_TYPE_B));
        } else {
            showBoardFragment(new CollageBaseFragment.BoardFragmentParams(PhotoBookBoardSelectBackgroundFragment.class, C_TRANSPARENT, false, params, ANIME_TYPE_B));
        }
    }

    @Override
    public void boardCustomBackgroundReturn( boolean editMode, String uuid )
    {
        // Reopens the background board in return mode with the edited custom background's id and
        // edit mode.
        Bundle params = new Bundle();
        params.putBoolean( "CLOSE_BUTTON", true );
        params.putBoolean( "CUSTOM_BACKGROUND_RETURN", true );
        params.putBoolean( "CUSTOM_BACKGROUND_EDIT", editMode );
        params.putString( "CUSTOM_BACKGROUND_ID", uuid );
        changeBoardFragment(new CollageBaseFragment.BoardFragmentParams(PhotoBookBoardSelectBackgroundFragment.class, C_TRANSPARENT, false, params, ANIME_TYPE_B));
    }

    @Override
    protected void boardSelectStamp( boolean changeBoard )
    {
        Bundle params = new Bundle();
        params.putBoolean( "CLOSE_BUTTON", true );
        if( changeBoard == true ) {
            changeBoardFragment(new CollageBaseFragment.BoardFragmentParams(CollageBoardSelectStampFragment.class, C_TRANSPARENT, false, params, ANIME_TYPE_B));
        } else {
            showBoardFragment(new CollageBaseFragment.BoardFragmentParams(CollageBoardSelectStampFragment.class, C_TRANSPARENT, false, params, ANIME_TYPE_B));
        }
    }

    @Override
    protected void boardAdjustVerge( boolean changeBoard )
    {
        Bundle params = new Bundle();
        params.putBoolean( "CLOSE_BUTTON", true );
        // The verge board receives the current page and reports rates back, which setVergeValue
        // stores per slot.
        params.putInt( "PhotoBookBoardAdjustVergeFragment.BUNDLE_KEY_CURRENT_PAGE", getDocumentCurrentPageNo() );

        if( changeBoard == true ) {

            changeBoardFragment(new CollageBaseFragment.BoardFragmentParams(PhotoBookBoardAdjustVergeFragment.class, C_TRANSPARENT, false, params, ANIME_TYPE_B));
        } else {
            showBoardFragment(new CollageBaseFragment.BoardFragmentParams(PhotoBookBoardAdjustVergeFragment.class, C_TRANSPARENT, false, params, ANIME_TYPE_B));
        }
    }

    @Override
    protected Fragment getPaletteViewFragment()
    {
        // The palette is looked up by the class name of the collage background board in the child
        // fragment manager, and null is returned when no fragment with that tag is present.
        String className = CollageBoardSelectBackgroundFragment.class.getName();
        return getChildFragmentManager().findFragmentByTag( className );
    }

    @Override
    protected void swapFramePhoto( int frameIndex1, int frameIndex2 )
    {
        // The engine is cast to the photo book engine, since the swap and apply-to-all operations
        // exist only there.
        PhotoBookPrintDrawEngine drawEngine = ( PhotoBookPrintDrawEngine ) getCurrentPageDrawEngine();
        int pageNo = getDocumentCurrentPageNo();

        if( drawEngine != null ){
            // Pending edits are written back before the swap so the engine swaps the document's
            // current state and edits are not lost when it reloads.
            drawEngine.feedbackContents();

            drawEngine.swapFramePhotoForPhotoBook( pageNo, frameIndex1, frameIndex2 );

            loadContentsExecute();
        }
    }

    protected void editApplyAllPhotoForPhotoBook(){
        PhotoBookPrintDrawEngine drawEngine = ( PhotoBookPrintDrawEngine ) getCurrentPageDrawEngine();
        int pageNo = getDocumentCurrentPageNo();

        if( drawEngine != null ){
            drawEngine.feedbackContents();

            // The photo settings of the frame at mSelectedFrameIndex are applied to every frame on
            // this page only.
            drawEngine.setDrawAllFramePhotoForPhotoBook(mSelectedFrameIndex, pageNo);

            loadContentsExecute();
        }
    }

    @Override
    public void setVergeData()
    {
        int pageNo = getDocumentCurrentPageNo();
        CollagePageData pageData = getDocumentPageData(pageNo);

        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        // The engine redraws the verge from the current page's data. This path calls the
        // two-argument reload directly, so the page buttons are not refreshed here.
        drawEngine.setDrawElementverge( pageData );

        loadContentsExecute( false, false );
    }

    public void setVergeValue( int page, float value )
    {
        // Page 0 updates slot 1 and any other page updates slot 2; the stored rates are reapplied
        // on the next paper update and carried in restart and preview bundles.
        if( page == 0 ){
            mVergeSlot1 = value ;
        }else{
            mVergeSlot2 = value;
        }
    }

    @Override
    protected void editRotateObject()
    {
        // Rotation and removal act on the visible page's selected object and are skipped when its
        // view is not attached.
        CollagePrintLayoutView layoutView = getcurrentLayoutView();
        if( layoutView != null ) {
            layoutView.setSelectedObjectR90();
        }
    }

    @Override
    protected void editRemoveObject()
    {
        CollagePrintLayoutView layoutView = getcurrentLayoutView();
        if( layoutView != null ) {
            layoutView.setSelectedObjectRemove();
        }
    }

    @Override
    public void setBackgroundOption( CollageItemBackgroundOption backgroundOption )
    {
        // The background option goes only to the visible page's engine, so each slot keeps its own
        // background.
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        if( drawEngine != null ) {
            drawEngine.setDrawObjectBackgroundOption(backgroundOption);

            loadContentsExecute();
        }
    }

    @Override
    protected void updateToolState()
    {
        // The view check guards callbacks that arrive after the view is destroyed, since the
        // buttons below belong to it.
        if(getView() == null){
            return;
        }

        super.updateToolState();
        // Delete is turned off whenever tools update. While any object is selected the page
        // buttons follow the page; while any object is being moved both are disabled so the page
        // cannot change mid-drag.
        btnDelete.setEnabled(false);

        if( mFlagSelectPhoto.equals( OBJECT_STATE.OS_SELECT ) ||
                mFlagSelectText.equals( OBJECT_STATE.OS_SELECT ) ||
                mFlagSelectStamp.equals( OBJECT_STATE.OS_SELECT ) ||
                mFlagSelectImage.equals( OBJECT_STATE.OS_SELECT )
           ){
            btnPrev.setEnabled(getDocumentCurrentPageNo() == 1);
            btnNext.setEnabled(getDocumentCurrentPageNo() == 0);
        }else if( mFlagSelectPhoto.equals(  OBJECT_STATE.OS_MOVE ) ||
                mFlagSelectText.equals(  OBJECT_STATE.OS_MOVE ) ||
                mFlagSelectStamp.equals(  OBJECT_STATE.OS_MOVE ) ||
                mFlagSelectImage.equals(  OBJECT_STATE.OS_MOVE )
        ){
            btnPrev.setEnabled(false);
            btnNext.setEnabled(false);
        }
    }

    @Override
    protected  void deselectToolState()
    {
        if(getView() == null){
            return;
        }
        super.deselectToolState();
        // Deselecting recomputes all page buttons, which restores the delete state that
        // updateToolState turned off.
        setPageButtonState();
    }

    @Override
    protected void loadContentsExecute()
    {
        // Every add, change and background path reloads through here, so the page and delete
        // buttons are always refreshed after the page's content changes.
        loadContentsExecute( false );
        setPageButtonState();
    }

}
