/*
 * Runs the collage edit stage: a pager of draw-engine pages where the user selects photos, text,
 * stamps and images, edits them through tool palettes, board fragments and a text-entry activity,
 * and then saves, runs the execute command or leaves. Layout-view callbacks move four per-kind
 * selection flags between non-select, select and move, and updateToolState or deselectToolState
 * rebuild the palettes and the save, menu and execute buttons from those flags. Content changes go
 * to the current page's draw engine and are followed by loadContentsExecute to redraw, often after
 * feedbackContents has been called on the engine. A counter fed by button handlers and
 * child-fragment lifecycle callbacks marks an open editing board or dialog, so a deselect notice
 * from the canvas does not drop the selection meanwhile. Saving checks free space, runs a
 * background save task and, when started from the exit confirmation, leaves the stage only after a
 * successful result.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.stage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.textinput.EditTextActivity;
import com.epson.mobilephone.creative.common.textinput.FontUtil;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.adapter.EditLayoutViewPagerAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDataFile;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutStampData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskSaveDocument;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawImage;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawObject;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawStamp;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawText;
import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardActionPageFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardAddCustomBackgroundFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardAdjustZoomFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardApplyStrokeFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectStrokeColorFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageBoardActionPageFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageBoardAddImageFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageBoardAdjustVergeFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageBoardSelectBackgroundFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageBoardSelectLayoutFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageBoardSelectPageDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageBoardSelectPaperSizeFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageBoardSelectStampFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageBoardUpdateStampFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageStageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.AlertDialog_Fragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_Ok;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_YesNo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel.DiscLabelBoardDiscLabelOptionFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.idphoto.IDPhotoBoardSelectPhotoBackgroundFragment;
import com.epson.mobilephone.creative.variety.collageprint.view.CollagePrintLayoutView;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomDummyFrameLayout;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Implements the dialog click listener; the request ids handled in onClick(DialogInterface, ...)
 * are the message ids passed to the yes/no and OK dialogs this class opens with itself as owner.
 */
public class StageEditLayoutDataFragment extends CollageStageFragment
        implements AlertDialog_Fragment.OnDialogClickListener {
    String LOGTAG = "SFM_EditLayoutData";

    /**
     * Selection life cycle of one kind of object: a select callback from the layout view moves a
     * flag from OS_NON_SELECT to OS_SELECT, a drag moves it to OS_MOVE, the end of the drag
     * returns it to OS_SELECT, and deselectToolState puts every flag back to OS_NON_SELECT.
     */
    public enum OBJECT_STATE {
        OS_NON_SELECT, OS_SELECT, OS_MOVE
    }

    /**
     * Frame index reported by the last frame or photo selection callback; the single-photo and
     * change-photo results place the picked picture into this frame, so it must be set before the
     * picker returns.
     */
    protected int mSelectedFrameIndex;
    /**
     * Id of an image object whose replacement was requested from the canvas. The next add-image
     * board receives it as EDIT_ID and both boardAddImage overloads clear it afterwards, so it
     * applies to one board opening only.
     */
    private String mReplacingImageId = null;


    /**
     * Optional hook for the back key. onEventBackPressed calls it in place of the normal back
     * handling and then drops the reference, so each registration handles one back press.
     */
    public interface OnNotifyBackPressedListener {
        void OnNotifyBackPressed();
    }

    /**
     * One flag per object kind. The flags are not cleared when another kind is selected, and
     * updateToolState processes them in the order photo, text, stamp, image, so when more than one
     * is selected the later kind decides which palette buttons show.
     */
    protected OBJECT_STATE mFlagSelectPhoto;
    protected OBJECT_STATE mFlagSelectText;
    protected OBJECT_STATE mFlagSelectStamp;
    protected OBJECT_STATE mFlagSelectImage;

    /**
     * Set while a yes/no confirmation from this fragment is on screen, to stop a second one
     * opening; cleared in onCreateView and on every dialog button.
     */
    protected boolean mShowConfirmDialog = false;
    /**
     * True only while a save started from the exit confirmation is pending; the save callback and
     * both failure paths of layoutSaveTaskExecute clear it.
     */
    protected boolean mBackafterSave = false;

    /**
     * isEditedState mirrors editDepth > 0. The depth is raised by the zoom, stroke, edit-text and
     * apply-to-all actions and by the view creation of an editing board, and lowered by the
     * matching results, view destruction and detach. Example: tapping zoom gives 1, the zoom
     * board's view creation 2, its view destruction 1 and its detach 0.
     */
    private boolean isEditedState = false;
    private int editDepth = 0;
    /**
     * Child-fragment lifecycle callbacks that feed editDepth; registered once per view in
     * onCreateView and removed in onDestroyView.
     */
    private FragmentManager.FragmentLifecycleCallbacks editCallbacks;

    /**
     * When the launched activity returns RESULT_OK the document save runs through commandDataSave;
     * any other result code does nothing.
     */
    private ActivityResultLauncher requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                commandDataSave();
            }
        }
    });

    /**
     * registerForActivityResult has to run before the fragment reaches the created state, so each
     * launcher is a field initialiser; this one routes the add-text result to
     * addTextActivityResult.
     */
    protected ActivityResultLauncher addTextLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            addTextActivityResult(result);
        }
    });

    /**
     * Same pattern for re-editing existing text; the result goes to editTextActivityResult, which
     * also lowers the edit depth raised when the edit button was tapped.
     */
    protected ActivityResultLauncher editTextLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            editTextActivityResult(result);
        }
    });

    public boolean isEditedState() {
        return isEditedState;
    }

    /**
     * true raises and false lowers the edit depth by one. Calls have to be paired, because each
     * true keeps isEditedState set until a matching false or a board lifecycle decrement brings
     * the depth back to zero.
     */
    protected void setEditedState(boolean state) {
        if (state) {
            incrementEdit();
        } else {
            decrementEdit();
        }
    }

    private void incrementEdit() {
        editDepth++;
        isEditedState = editDepth > 0;
    }

    /**
     * Clamps at zero, so a lowering call with no matching raise leaves the depth at zero instead
     * of making it negative, and isEditedState is recomputed in both cases.
     */
    private void decrementEdit() {
        if (editDepth > 0) {
            editDepth--;
        }
        isEditedState = editDepth > 0;
    }

    /**
     * Board fragments whose presence counts as an open edit: zoom, stroke and ID-photo background
     * selection. Only these three types change editDepth through the lifecycle callbacks; every
     * other child board is ignored by them.
     */
    protected boolean isEditingBoardFragment(Fragment fragment) {
        return fragment instanceof BoardAdjustZoomFragment ||
               fragment instanceof BoardApplyStrokeFragment ||
               fragment instanceof IDPhotoBoardSelectPhotoBackgroundFragment;
    }

    private OnNotifyBackPressedListener mNotifyBackPressedListener;

    /**
     * Replaces any earlier listener; onEventBackPressed clears it after one use, so a caller that
     * wants to handle another press must register again.
     */
    public void setOnNotifyBackPressedListener(OnNotifyBackPressedListener listener) {
        mNotifyBackPressedListener = listener;
    }

    /**
     * The options menu is enabled but kept hidden; updateToolState makes it visible when an object
     * is selected and deselectToolState hides it again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        setMenuVisibility(false);
    }

    /**
     * Returns true for every item, including ids it does not handle, so the menu event never
     * reaches other handlers; the palette item toggles the tool palette container.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.Menu_Pallet_Show:
                onEventPalletShow();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Toggles tool_palette_layout: visible becomes gone, while gone or invisible becomes visible.
     * Needs the fragment view to exist, since the container is looked up from it.
     */
    private void onEventPalletShow() {
        View view = getView();
        FrameLayout pallet = view.findViewById(R.id.tool_palette_layout);
        if (pallet.getVisibility() == View.VISIBLE) {
            pallet.setVisibility(View.GONE);
        } else {
            pallet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_pallet, menu);
    }

    /**
     * Builds the stage view and schedules the first draw. Back operation is disabled first and
     * re-enabled in loadContents only when there is nothing to draw yet. The dummy overlay is set
     * to cancel touches and starts hidden; the draw callback hides it again after drawing. Both
     * palettes start hidden and all four selection flags start as OS_NON_SELECT, so the first
     * palette change comes from a later selection callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((CollagePrintActivity) getActivity()).setDisableDisableBackOpration( true );

        super.onCreateView(inflater,container,savedInstanceState);

        View view = inflater.inflate(R.layout.collageprint_fragment_stage_edit_layout_data, container, false);

        // Progress and overlay views are inherited fields of the stage base class; they are bound
        // here before any drawing or stroke thread touches them.
        mProgress = view.findViewById(R.id.progress);
        mFrameProgressBar = (FrameLayout) view.findViewById(R.id.frame_progress);
        mDummyLayout = (CustomDummyFrameLayout)view.findViewById(R.id.dummy_layout);
        mDummyLayout.setTouchEventCancel(true);
        mDummyLayout.setVisibility(View.GONE);

        // Register child fragment lifecycle callbacks to track board states
        if (editCallbacks == null) {
            // The surrounding null check keeps one registration per view; onDestroyView
            // unregisters and nulls the field so a recreated view registers again. Passing false
            // to the registration tracks only direct children of this fragment's child manager,
            // not fragments nested inside them.
            editCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                    if (isEditingBoardFragment(f)) {
                        incrementEdit();
                    }
                }

                @Override
                public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                    if (isEditingBoardFragment(f)) {
                        decrementEdit();
                    }
                }

                @Override
                public void onFragmentDetached(FragmentManager fm, Fragment f) {
                    // Detach lowers the depth as well as view destruction, so a board opened after
                    // a button raised the depth brings the count back to zero when it is removed:
                    // button 1, view created 2, view destroyed 1, detached 0.
                    if (isEditingBoardFragment(f)) {
                        decrementEdit();
                    }
                }
            };
            getChildFragmentManager().registerFragmentLifecycleCallbacks(editCallbacks, false);
        }

        // Hide save and menu buttons when the document restricts them
        if (getCollagePrint().isModeCollageCreativePlus() ||
            getCollagePrint().isModeCollageSharedFromEtdx()) {

            // Restrictions are checked only in the two shared-document modes; in other modes both
            // buttons are left as inflated here, and deselectToolState enables them later.
            if (!getCollagePrint().getCollageRestrictionInfo().isCanSave()){
                view.findViewById(R.id.save_layout).setVisibility( View.GONE );
            } else {
                view.findViewById(R.id.save_layout).setEnabled( true );
            }
            if (!getCollagePrint().getCollageRestrictionInfo().isEditable()){
                view.findViewById(R.id.select_menu).setVisibility( View.GONE );
            }
        }

        // This fragment is the click listener for every toolbar and palette button; onClick(View)
        // dispatches on the view id.
        view.findViewById(R.id.select_menu).setOnClickListener(this);
        view.findViewById(R.id.save_layout).setOnClickListener(this);
        view.findViewById(R.id.execute_button).setOnClickListener(this);

        View toolPalette1Port = view.findViewById(R.id.tool_palette1_portrait);
        toolPalette1Port.setVisibility(View.GONE);
        toolPalette1Port.findViewById(R.id.button_select_photo).setOnClickListener(this);
        toolPalette1Port.findViewById(R.id.button_add_text).setOnClickListener(this);
        toolPalette1Port.findViewById(R.id.button_add_stamp).setOnClickListener(this);
        toolPalette1Port.findViewById(R.id.button_add_image).setOnClickListener(this);

        View toolPalette2 = view.findViewById(R.id.tool_palette2);
        toolPalette2.setVisibility(View.GONE);
        toolPalette2.findViewById(R.id.button_edit_item).setOnClickListener(this);
        toolPalette2.findViewById(R.id.button_edit_photo).setOnClickListener(this);
        toolPalette2.findViewById(R.id.button_rotate_photo).setOnClickListener(this);
        toolPalette2.findViewById(R.id.button_zoom).setOnClickListener(this);
        toolPalette2.findViewById(R.id.button_apply_to_all).setOnClickListener(this);
        toolPalette2.findViewById(R.id.button_apply_stroke).setOnClickListener(this);
        toolPalette2.findViewById(R.id.button_remove_item).setOnClickListener(this);

        mFlagSelectPhoto = OBJECT_STATE.OS_NON_SELECT;
        mFlagSelectText = OBJECT_STATE.OS_NON_SELECT;
        mFlagSelectStamp = OBJECT_STATE.OS_NON_SELECT;
        mFlagSelectImage = OBJECT_STATE.OS_NON_SELECT;

        // The adapter builds the page layout views from the collage document with the draw-engine
        // modes passed here; getEventListener routes each page's selection and drag events back to
        // this fragment.
        EditLayoutViewPagerAdapter adapter = new EditLayoutViewPagerAdapter(getContext(), getCollagePrint(),
                CollagePrintDrawEngine.DRAW_MODE.MODE_EDIT_AND_DRAW,
                CollagePrintDrawEngine.DRAW_PAPER.DARW_PS,
                CollagePrintDrawEngine.DRAW_TRAY.NO_TRAY,
                CollagePrintDrawEngine.CANVAS_CLIP.CLIP_NON,
                CollagePrintDrawEngine.COORDINATE_ORIGIN.ORIGIN_BL);
        adapter.setOnEventListener(getEventListener());

        mCustomViewPager = view.findViewById(R.id.edit_layout_viewpager);
        mCustomViewPager.setCurrentItem(0);
        mCustomViewPager.setAdapter(adapter);
        // The page listener lets a pending layout change be drawn at the next scroll callback of
        // the pager.
        mCustomViewPager.addOnPageChangeListener(getPageChangeListener());

        // Paper size and its label, then the background pattern size, are brought in line with the
        // document before the first draw is scheduled in loadContents.
        updatePaperSize();

        updatePaperSizeName((TextView)view.findViewById(R.id.paper_info));

        updateBackgroundFileSizeInfo();

        initLayoutSetting();
        loadContents();

        // A new view starts with no confirmation pending, so the first back press or apply-to-all
        // tap can open its dialog.
        mShowConfirmDialog = false;

        return view;
    }

    /**
     * Unregistering and zeroing the depth here means an edit left open when the view goes away
     * does not keep isEditedState set for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregister child fragment lifecycle callbacks
        if (editCallbacks != null) {
            getChildFragmentManager().unregisterFragmentLifecycleCallbacks(editCallbacks);
            editCallbacks = null;
            editDepth = 0;
            isEditedState = false;
        }
    }

    /**
     * mLayoutChangeFlag is shared with the base stage. The first scroll callback after it is set
     * clears it and redraws once, so further scroll callbacks do not redraw again until the flag
     * is set anew.
     */
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {}
            @Override
            public void onPageSelected(int arg0) {}
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                if(mLayoutChangeFlag){
                    mLayoutChangeFlag = false;
                    loadContentsExecute();
                }
            }
        };
    }

    /**
     * Document mode 1 with no background image skips drawing and re-enables back operation at
     * once; otherwise drawing waits for the pager's next global layout. Both branches set the mode
     * to 2, so a later call takes the drawing path unless the mode is set back to 1. The
     * background image value is read before the check, so it must not be null.
     */
    protected void loadContents() {
        CollagePrint ep = getCollagePrint();
        String prevbackgroundImage = getDocumentCurrentLayoutData().getBackgroundData().getBackgroundImage();
        if(ep.getDocumentMode() == 1 && prevbackgroundImage.isEmpty()){
            ((CollagePrintActivity) getActivity()).setDisableDisableBackOpration( false );
        } else {
            // draw once the pager has been laid out
            mCustomViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself before drawing, so it runs for one layout pass
                    // only instead of on every later layout of the pager.
                    mCustomViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    loadContentsExecute();
                }
            });
        }
        ep.setDocumentMode(2);
    }

    /**
     * The result code is ignored: any completion redraws the layout view and hides both the
     * progress bar and the touch-blocking overlay.
     */
    private CollagePrintDrawEngine.DrawEngineCallback getDrawEngineCallback() {
        return new CollagePrintDrawEngine.DrawEngineCallback() {
            @Override
            public void notifyDrawEngine(int resultCode) {
                updateLayoutView();

                mProgress.setVisibility(View.GONE);
                mDummyLayout.setVisibility(View.GONE);
            }
        };
    }

    /**
     * The engine's feedbackContents runs before the selection is cleared, the same order the
     * toolbar buttons use before they reset the selection.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        feedbackContents();
        resetSelectedObjects();
    }

    /**
     * Passes the current page's verge data to the page's draw engine and redraws with both
     * loadContentsExecute flags false; the engine is used without a null check.
     */
    @Override
    public void setVergeData() {
        CollagePageData page = getDocumentCurrentPage();
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        drawEngine.setDrawElementverge(page);
        loadContentsExecute(false, false);
    }

    /**
     * Copies the pattern size of the current layout's background onto background element 0 when
     * that element exists; with no element the call does nothing.
     */
    protected void updateBackgroundFileSizeInfo() {
        String backgroundPatternSize = getDocumentCurrentLayoutData().getBackgroundData().getBackgroundPatternSize();
        ElementsBackgroundData backgroundData = getCollagePrint().getElementsBackgroundData(0);
        if (backgroundData != null) {
            backgroundData.setBackgroundPatternSize(backgroundPatternSize);
        }
    }

    /**
     * Every button except execute marks the document as needing a save before any branch runs; the
     * save branch clears that mark again after starting the save. Several branches call
     * feedbackContents before changing selection or opening a board, and resetSelectedObjects
     * returns the palettes to the unselected state.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if(id != R.id.execute_button){
            EpApp.setNeedtoSave(true);
        }
        if(id == R.id.select_menu){
            feedbackContents();
            resetSelectedObjects();
            boardEditMenu();
        } else if(id == R.id.save_layout){
            feedbackContents();
            resetSelectedObjects();
            // Clearing mBackafterSave after starting the save means that when the save callback
            // runs it does not leave the stage for a save started from this button.
            commandDataSave();
            mBackafterSave = false;
            EpApp.setNeedtoSave(false);
        } else if(id == R.id.execute_button){
            feedbackContents();
            resetSelectedObjects();
            commandExecute();
        } else if(id == R.id.button_edit_item) {
            // reedit text, image or stamp
            feedbackContents();
            // Re-opens the editor that matches the selected object: text goes to the text activity
            // with its current attributes, images to the image board by id, stamps to the stamp
            // update board. Nothing happens when the page has no engine or nothing is selected.
            CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
            if(drawEngine != null) {
                DrawObject drawObject = drawEngine.getSelectDrawObject();
                if (drawObject != null) {
                    if (drawObject instanceof DrawText) {
                        DrawText drawText = (DrawText) drawObject;
                        String text = drawText.getText();
                        int color = drawText.getTextColor();
                        String fontName = drawText.getFontName();
                        int alignment = drawText.getTextAlignmentValue();
                        float ltrSpace = drawText.getTextLtrSpacing();
                        boolean bold = drawText.isBoldEnabled();

                        // Only the text path raises the edit depth here; editTextActivityResult
                        // lowers it when the activity returns, whatever the result code.
                        setEditedState(true);
                        boardEditText(text, color, fontName, alignment, ltrSpace, bold);
                    } else if (drawObject instanceof DrawImage) {
                        boardEditImage(false, drawObject.getId());
                    } else if (drawObject instanceof DrawStamp) {
                        boardUpdateStamp(drawObject.getId());
                    }
                }
            }
        } else if(id == R.id.button_select_photo){
            // reselect photo
            feedbackContents();
            resetSelectedObjects();
            boardSelectFramePhoto(false);
        } else if(id == R.id.button_add_text){
            // add text
            resetSelectedObjects();
            // The add actions clear the selection but do not call feedbackContents first, unlike
            // the edit and reselect branches above.
            boardAddText();
        } else if(id == R.id.button_add_stamp){
            // add stamp
            resetSelectedObjects();
            boardSelectStamp(false);
        } else if(id == R.id.button_add_image){
            // add image
            resetSelectedObjects();
            boardAddImage(false);
        } else if(id == R.id.button_edit_photo) {
            // change selected frame photo
            feedbackContents();
            // Opens the change-photo picker only when the engine reports a selected photo;
            // otherwise the tap has no effect beyond the feedback call.
            editReeditObject();
        } else if(id == R.id.button_rotate_photo) {
            // rotate
            editRotateObject();
        } else if(id == R.id.button_zoom) {
            // open zoom adjustment
            setEditedState(true);
            // The zoom board also raises the depth when its view is created; its view destruction
            // and detach bring both increments back to zero.
            boardAdjustZoom();
        } else if(id == R.id.button_remove_item) {
            // remove selected object
            editRemoveObject();
            // Removal is followed by deselectToolState, which hides both palettes, resets every
            // flag and re-enables the toolbar and back button.
            deselectToolState();
        } else if(id == R.id.button_apply_stroke) {
            // open stroke option
            setEditedState(true);
            boardApplyStroke();
        } else if(id == R.id.button_apply_to_all) {
            // apply photo adjustment to all photos
            // mShowConfirmDialog keeps repeated taps from stacking dialogs. It is reset on any
            // dialog button.
            if(!mShowConfirmDialog){
                // The edit depth raised here is lowered in the dialog handler for either answer,
                // so a deselect notice while the dialog is open keeps the current selection.
                setEditedState(true);
                mShowConfirmDialog = true;
                new Dialog_AlertMessage_YesNo( this, R.string.str_confirm_apply_to_all );
            }

        }
    }

    @Override
    protected void commandExecute() {
        super.commandExecute();
    }

    /**
     * Single entry point for saving, shared by the save button, the exit confirmation and the
     * result of the launcher held in requestPermissionLauncher.
     */
    protected void commandDataSave() {
        layoutSaveTaskExecute();
    }

    /**
     * Sets the document's work folder before estimating its size, then saves only when the free
     * space in that folder exceeds the requirement computed below.
     */
    protected void layoutSaveTaskExecute() {
        CollageDocumentData documentData = getDocumentData();
        String documentBaseName = documentData.getDocumentName( 0 );
        String workFolder = CollageDataFile.getWorkFolder( getContext() );
        documentData.setWorkFolder( workFolder );

        // Example: an estimate of 10 MiB (10,485,760 bytes) gives (1,048,576 + 10,485,760) × 2 +
        // 52,428,800 = 75,497,472 bytes, so about 72 MiB must be free; exactly that amount still
        // fails the strict comparison.
        long createFileSize = documentData.getDocumentFileSizeAbout(getContext(), workFolder, getCollagePrint());

        // 50MB reserve plus twice the document size with a 1MB margin
        long freeSpaceRequited = ( 1024*1024 + createFileSize ) * 2 + ( 50 * 1024 * 1024 );

        // Check storage free space
        long freeSpace = EPCommonUtil.getFreeSpace( workFolder );
        // The difference must be strictly positive. When free space is short, only an alert is
        // shown, so the save callback never runs and a pending save-then-leave does not leave the
        // stage; the document is marked as needing a save again.
        if(( freeSpace - freeSpaceRequited ) > 0){
            // If the executor rejects the save job, nothing is saved and no message is shown; a
            // pending save-then-leave is dropped and the document needs a save again.
            try {
                // The save task receives the shared collage cache and reports through
                // getSaveDocumentCallback; its result code decides whether an exit-driven save
                // leaves the stage.
                CollageTaskSaveDocument task = new CollageTaskSaveDocument(getContext(), getCollagePrint(), EpApp.getCollageCache(), getSaveDocumentCallback() );
                task.executeJob( new Void[]{} );
            }catch (RejectedExecutionException ignore){
                if(mBackafterSave){
                    mBackafterSave = false;
                    EpApp.setNeedtoSave(true);
                }
            }
        } else {
            // The OK alert is shown whether or not an exit was pending; only the exit-related
            // flags differ between the two cases.
            new Dialog_AlertMessage_Ok( this, R.string.file_save_error_message );
            if(mBackafterSave){
                mBackafterSave = false;
                EpApp.setNeedtoSave(true);
            }
        }
    }

    /**
     * A new callback is made for each save; it reads mBackafterSave when the save completes, not
     * when it started, so the button path that clears the flag right after starting is seen as a
     * plain save.
     */
    private CollageTaskSaveDocument.CollageTaskSaveDocumentCallback getSaveDocumentCallback() {
        return new CollageTaskSaveDocument.CollageTaskSaveDocumentCallback() {
            @Override
            public void notifyCollageTaskSaveDocument(int result) {
                // Leaving after a save happens only when the save came from the exit confirmation.
                // The flag is cleared before the result is checked, so a failed save (non-zero
                // result) keeps the user on this stage, with the document needing a save again.
                if(mBackafterSave){
                    mBackafterSave = false;
                    if(result == 0) {
                        BackpressProcess();
                    } else {
                        EpApp.setNeedtoSave(true);
                    }
                }
            }
        };
    }

    /**
     * Choosing the current layout only closes the board, as does a null candidate list. Otherwise
     * the candidates are registered on the page as pending and a yes/no dialog asks for
     * confirmation. When neither the current layout nor the first candidate uses a background
     * image, isAlertReset is true and the plain message is used; if either has one, the reset
     * message is. The candidate list must have at least one entry.
     */
    public void onItemClickLayout(CollageItemInfo itemInfo) {
        ((CollagePrintActivity) getActivity()).setDisableNavigationBackButton( false );
        CollagePageData currentPage = getDocumentCurrentPage();
        String currentLayoutId = currentPage.getId();
        String itemLayoutId = itemInfo.getId();
        if(!itemLayoutId.equals(currentLayoutId)) {
            ArrayList<CollageLayoutData> listCandidateLayout = getCollagePrint().getCollageLayoutData( getContext(), itemLayoutId );
            if (listCandidateLayout != null) {
                boolean currentBackgroundImage = currentPage.getLayoutData().isBackgroundImage();
                boolean candidatebackgroundImage = listCandidateLayout.get(0).isBackgroundImage();
                boolean isAlertReset = !currentBackgroundImage && !candidatebackgroundImage;
                int messageid = (isAlertReset ? R.string.str_change_layout_message : R.string.str_change_layout_message_reset);
                currentPage.registeChangeLayoutData( listCandidateLayout, isAlertReset );
                new Dialog_AlertMessage_YesNo( this, messageid );
            } else {
                hideBoardFragment();
            }
        } else {
            hideBoardFragment();
        }
    }

    /**
     * Same size, or no layout for the new size: the board just closes. Otherwise the new layout
     * and paper are registered on the page; a current layout that already holds items asks for
     * confirmation first, and one without items is applied right away.
     */
    public void onItemClickPaperSize(int selectedPaperSizeId) {
        ((CollagePrintActivity) getActivity()).setDisableNavigationBackButton( false );

        int id = getCollagePrint().getCurrentPaperSize();

        if(selectedPaperSizeId != id){
            CollagePageData currentPage = getDocumentCurrentPage();
            CollageLayoutData newLayout = currentPage.getLayoutData( selectedPaperSizeId );
            CollagePaperData newPaperSize = CollagePaperInfo.getCollagePaperData( selectedPaperSizeId );
            if(newLayout != null) {
                currentPage.registeChangeLayoutData(newLayout,newPaperSize);
                CollageLayoutData currentLayout = currentPage.getLayoutData();
                if(currentLayout != null && currentLayout.hasItem()){
                    new Dialog_AlertMessage_YesNo( this, R.string.str_change_paper_size_message );
                } else {
                    // Applying at once: the engine runs feedbackContents, the page switches to the
                    // registered layout, and the new layout id is stored in the collage settings
                    // under the collage key before the paper size and its label are refreshed.
                    currentPage = getDocumentCurrentPage();
                    CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
                    drawEngine.feedbackContents();
                    newLayout = currentPage.applyChangeLayoutData();
                    CollagePrintSettings.setCurrentLayoutId( getContext(), "collage", newLayout.getId() );
                    updatePaperSize();
                    updatePaperSizeName((TextView)getView().findViewById(R.id.paper_info));

                    // reflect paper size in the collage edit stage
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // This fragment's initLayoutSetting runs once for each fragment in the
                    // activity's manager whose class is exactly
                    // CollageStageEditLayoutDataFragment; subclasses do not match, and with no
                    // match it is not called.
                    if (null != fm) {
                        List<Fragment> fmList = fm.getFragments();
                        for (Fragment f : fmList) {
                            if (f.getClass().equals(CollageStageEditLayoutDataFragment.class)) {
                                initLayoutSetting();
                            }
                        }
                    }
                    // update layout view and reload all content
                    updateLayoutView( currentPage, true );
                    loadContentsExecute();
                    hideBoardFragment();
                }
            } else {
                hideBoardFragment();
            }
        } else {
            hideBoardFragment();
        }
    }


    /**
     * The add and update methods below share one pattern: hand the change to the current page's
     * draw engine, then redraw with loadContentsExecute. When the page has no engine the call does
     * nothing and nothing is redrawn.
     */
    public void addStamp(CollageItemInfo data) {
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        if (drawEngine != null) {
            drawEngine.setDrawObjectStamp(data.getName(), data.getItemCategory());
            loadContentsExecute();
        }
    }

    public void updateStamp(String destId, CollageItemInfo data) {
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        if (drawEngine != null) {
            drawEngine.updateDrawObjectStamp(destId, data.getName(), data.getItemCategory());
            loadContentsExecute();
        }
    }

    public void addImage(LayoutImageData data) {
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        if (drawEngine != null) {
            drawEngine.setDrawObjectImage(data);
            loadContentsExecute();
        }
    }

    public void updateImage(LayoutImageData data, String destImageId) {
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        if (drawEngine != null) {
            drawEngine.updateDrawObjectImage(data, destImageId);
            loadContentsExecute();
        }
    }

    public void addText(String text, float textSize, int color, String fontName, int alignment, float ltrSpace, boolean bold) {
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        if (drawEngine != null) {
            drawEngine.setDrawObjectText(text, textSize, color, fontName, alignment, ltrSpace, bold);
            loadContentsExecute();
        }
    }

    public void updateText(String text, float textSize, int color, String fontName, int alignment, float ltrSpace, boolean bold) {
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        if (drawEngine != null) {
            drawEngine.updateDrawObjectText(text, textSize, color, fontName, alignment, ltrSpace, bold);
            loadContentsExecute();
        }
    }

    /**
     * Path-only form, used by multiPhotoActivityResult below Android Q or when no usable Uri list
     * came back.
     */
    public void addPhoto(ArrayList<String> mPhotoList) {
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        if (drawEngine != null) {
            drawEngine.setDrawObjectPhoto(mPhotoList);
            loadContentsExecute();
        }
    }

    /**
     * Uri form of the multi-photo add; paths and Uris are handed to the engine together.
     */
    public void addPhotoList(ArrayList<String> mPhotoList, ArrayList<Uri> mUriList) {
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        if (drawEngine != null) {
            drawEngine.setDrawObjectPhotoUriList(mPhotoList, mUriList);
            loadContentsExecute();
        }
    }

    /**
     * addPhoto and changePhoto with a frame index call the same engine method, so adding into a
     * frame and changing a frame's photo behave alike here.
     */
    public void addPhoto(String path, int frameIndex) {
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        if (drawEngine != null) {
            drawEngine.setDrawObjectPhoto(path, frameIndex);
            loadContentsExecute();
        }
    }

    public void addPhoto(String path, Uri uri, int frameIndex) {
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        if (drawEngine != null) {
            drawEngine.setDrawObjectPhoto(path, uri, frameIndex);
            loadContentsExecute();
        }
    }

    /**
     * Calls the same engine method as addPhoto(path, frameIndex); changeSinglePhotoActivityResult
     * uses this name.
     */
    public void changePhoto(String path, int frameIndex){
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        if (drawEngine != null) {
            drawEngine.setDrawObjectPhoto(path, frameIndex);
            loadContentsExecute();
        }
    }

    public void changePhoto(String path, Uri uri, int frameIndex){
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        if (drawEngine != null) {
            drawEngine.setDrawObjectPhoto(path, uri, frameIndex);
            loadContentsExecute();
        }
    }

    /**
     * feedbackContents runs before the two frames exchange photos, the same order used before
     * other layout changes in this class.
     */
    protected void swapFramePhoto(int frameIndex1, int frameIndex2) {
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        if (drawEngine != null) {
            drawEngine.feedbackContents();
            drawEngine.swapFramePhoto(frameIndex1, frameIndex2);
            loadContentsExecute();
        }
    }

    /**
     * The palette state is reset even when the page has no draw engine; only the engine reset and
     * redraw are skipped then.
     */
    protected void resetSelectedObjects() {
        deselectToolState();
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        if (drawEngine != null) {
            drawEngine.resetAllObject();
            updateLayoutView();
        }
    }

    /**
     * The needExchange openers pass their parameters to changeBoardFragment when the flag is true
     * and to showBoardFragment when it is false. Every board opened in this class gets
     * CLOSE_BUTTON set to true.
     */
    protected void boardActionPage(boolean needExchange) {
        Bundle descBundle = new Bundle();
        descBundle.putBoolean("CLOSE_BUTTON", true);
        if( needExchange ){
            BoardFragmentParams params = new BoardFragmentParams(
                    CollageBoardActionPageFragment.class,
                    C_TRANSPARENT,
                    true,
                    descBundle,
                    ANIME_TYPE_B);
            changeBoardFragment(params);
        } else {
            BoardFragmentParams params = new BoardFragmentParams(
                    CollageBoardActionPageFragment.class,
                    C_TRANSPARENT,
                    true,
                    descBundle,
                    ANIME_TYPE_B);
            // Only the show path attaches the page-action listener; in the exchange path the board
            // is opened without it. Of the items, the page list swaps in the page selection board
            // through the exchange path.
            CollageBoardActionPageFragment fragment = (CollageBoardActionPageFragment)showBoardFragment(params);
            fragment.setOnActionPageListener(new BoardActionPageFragment.OnNotifyActionPageListener() {
                @Override
                public void onNotifyItemClick(int index, CollageBoardFragment.BoardMenu item) {
                    if(item.mItemId.equals(CollageBaseFragment.FUNC_PAGE_ADD)){
                        // add page
                    } else if(item.mItemId.equals(CollageBaseFragment.FUNC_PAGE_DEL)){
                        // delete page
                    } else if(item.mItemId.equals(CollageBaseFragment.FUNC_PAGE_SAVE)){
                        // save page
                    } else if(item.mItemId.equals(CollageBaseFragment.FUNC_PAGE_LIST)){
                        // page select
                        boardSelectPageData(true);
                    }
                }
            });
        }
    }

    protected void boardAdjustVerge(boolean needExchange) {
        Bundle descBundle = new Bundle();
        descBundle.putBoolean("CLOSE_BUTTON", true);
        if( needExchange ){
            BoardFragmentParams params = new BoardFragmentParams(
                    CollageBoardAdjustVergeFragment.class,
                    C_TRANSPARENT,
                    false,
                    descBundle,
                    ANIME_TYPE_B);
            changeBoardFragment(params);
        } else {
            BoardFragmentParams params = new BoardFragmentParams(
                    CollageBoardAdjustVergeFragment.class,
                    C_TRANSPARENT,
                    false,
                    descBundle,
                    ANIME_TYPE_B);
            showBoardFragment(params);
        }
    }

    /**
     * Opens the layout board with the C_DARK_MASK backdrop, where the verge, background and paper
     * boards use C_TRANSPARENT.
     */
    protected void boardSelectLayou(boolean needExchange) {
        Bundle descBundle = new Bundle();
        descBundle.putBoolean("CLOSE_BUTTON", true);
        if( needExchange ){
            BoardFragmentParams params = new BoardFragmentParams(
                    CollageBoardSelectLayoutFragment.class,
                    C_DARK_MASK,
                    false,
                    descBundle,
                    ANIME_TYPE_B);
            changeBoardFragment(params);
        } else {
            BoardFragmentParams params = new BoardFragmentParams(
                    CollageBoardSelectLayoutFragment.class,
                    C_DARK_MASK,
                    false,
                    descBundle,
                    ANIME_TYPE_B);
            showBoardFragment(params);
        }
    }

    protected void boardSelectBackground(boolean needExchange) {
        Bundle descBundle = new Bundle();
        descBundle.putBoolean("CLOSE_BUTTON", true);
        if( needExchange ){
            BoardFragmentParams params = new BoardFragmentParams(
                    CollageBoardSelectBackgroundFragment.class,
                    C_TRANSPARENT,
                    false,
                    descBundle,
                    ANIME_TYPE_B);
            changeBoardFragment(params);
        } else {
            BoardFragmentParams params = new BoardFragmentParams(
                    CollageBoardSelectBackgroundFragment.class,
                    C_TRANSPARENT,
                    false,
                    descBundle,
                    ANIME_TYPE_B);
            showBoardFragment(params);
        }
    }

    protected void boardSelectPaperSize(boolean needExchange) {
        Bundle descBundle = new Bundle();
        descBundle.putBoolean("CLOSE_BUTTON", true);
        if( needExchange ){

            BoardFragmentParams params = new BoardFragmentParams(
                    CollageBoardSelectPaperSizeFragment.class,
                    C_TRANSPARENT,
                    false,
                    descBundle,
                    ANIME_TYPE_B);

            changeBoardFragment(params);

        } else {
            BoardFragmentParams params = new BoardFragmentParams(
                    CollageBoardSelectPaperSizeFragment.class,
                    C_TRANSPARENT,
                    false,
                    descBundle,
                    ANIME_TYPE_B);

            showBoardFragment(params);
        }
   }


    protected void boardSelectStamp(boolean needExchange) {
        Bundle descBundle = new Bundle();
        descBundle.putBoolean("CLOSE_BUTTON", true);
        if( needExchange ){
            BoardFragmentParams params = new BoardFragmentParams(
                    CollageBoardSelectStampFragment.class,
                    C_TRANSPARENT,
                    false,
                    descBundle,
                    ANIME_TYPE_B);
            changeBoardFragment(params);
        } else {
            BoardFragmentParams params = new BoardFragmentParams(
                    CollageBoardSelectStampFragment.class,
                    C_TRANSPARENT,
                    false,
                    descBundle,
                    ANIME_TYPE_B);
            showBoardFragment(params);
        }
    }

    protected void boardUpdateStamp(String stampId) {
        Bundle descBundle = new Bundle();
        descBundle.putBoolean("CLOSE_BUTTON", true);
        // STAMP_ID carries the selected stamp's object id; updateStamp takes such an id as destId
        // when the replacement stamp is applied.
        descBundle.putString("STAMP_ID", stampId);

        BoardFragmentParams params = new BoardFragmentParams(
                CollageBoardUpdateStampFragment.class,
                C_TRANSPARENT,
                false,
                descBundle,
                ANIME_TYPE_B);
        showBoardFragment(params);
   }

    // start text activity
    protected void boardAddText() {
        // Any open board is closed before text entry starts; the new text is placed from
        // addTextLauncher's result.
        hideBoardFragment();

        Intent intent = new Intent( getActivity(), EditTextActivity.class );
        addTextLauncher.launch(intent);
    }

    // start text activity
    protected void boardEditText(String text, int color, String fontName, int alignment, float ltrSpace, boolean bold) {
        // The extras use the same keys editTextActivityResult reads back, so unchanged attributes
        // come back as they were sent; the font size is not sent and comes from the layout default
        // on return.
        Intent intent = new Intent( getContext(), EditTextActivity.class );
        intent.putExtra("text", text);
        intent.putExtra("color", color);
        intent.putExtra("font", fontName);
        intent.putExtra("text_alignment", alignment);
        intent.putExtra("text_ltr_spacing", ltrSpace);
        intent.putExtra("text_bold", bold);
        editTextLauncher.launch(intent);
    }

    // start change photo activity
    protected void boardChangeFramePhoto() {
        callChangePhoto();
    }

    // start multi photo activity
    protected void boardSelectPhoto(boolean delay) {
        callMultiPhoto(delay);
    }

    // start photo activity
    private void boardSelectFramePhoto(boolean delay) {
        // Frame photo selection and image adding both call callSinglePhoto with the given delay
        // flag.
        callSinglePhoto(delay);
    }

    // start photo activity
    protected void boardAddImage(boolean delay) {
        callSinglePhoto(delay);
    }

    // open image board with the selected images
    private void boardAddImage(boolean delay, ArrayList<String> imageList) {
        // PATH_LIST carries the picked paths and EDIT_ID the image being replaced, if any.
        // mReplacingImageId is cleared after either open path, so a later add does not replace.
        // delay true goes to isOpenBoardFragment and false to showBoardFragmentDelay; the picker
        // results below pass true.
        Bundle descBundle = new Bundle();
        descBundle.putBoolean("CLOSE_BUTTON", true);
        descBundle.putStringArrayList("PATH_LIST", imageList);
        if(mReplacingImageId != null) {
            descBundle.putString("EDIT_ID", mReplacingImageId);
        }

        BoardFragmentParams params = new BoardFragmentParams(
                CollageBoardAddImageFragment.class,
                C_DARK_MASK,
                false, descBundle,
                ANIME_TYPE_R );
        if(delay){
            isOpenBoardFragment( params );
        } else {
            showBoardFragmentDelay(params);
        }
        mReplacingImageId = null;
    }

    // open image board with the selected images
    private void boardAddImage(boolean delay, ArrayList<String> imageList, ArrayList<Uri> uriList) {
        // Uri variant of the same board opening: URI_LIST goes next to PATH_LIST and the same
        // one-shot EDIT_ID rule applies.
        Bundle descBundle = new Bundle();
        descBundle.putBoolean("CLOSE_BUTTON", true);
        descBundle.putStringArrayList("PATH_LIST", imageList);
        descBundle.putParcelableArrayList("URI_LIST", uriList);
        if(mReplacingImageId != null) {
            descBundle.putString("EDIT_ID", mReplacingImageId);
        }

        BoardFragmentParams params = new BoardFragmentParams(
                CollageBoardAddImageFragment.class,
                C_DARK_MASK,
                false, descBundle,
                ANIME_TYPE_R );
        if(delay){
            isOpenBoardFragment( params );
        } else {
            showBoardFragmentDelay(params);
        }
        mReplacingImageId = null;
    }

    @Override
    public void boardEditCustomBackground(String editId) {
        // Always exchanged in place of the current board; EDIT_ID names the background element to
        // edit.
        Bundle descBundle = new Bundle();
        descBundle.putBoolean("CLOSE_BUTTON", true);
        descBundle.putString("EDIT_ID", editId);

        BoardFragmentParams params = new BoardFragmentParams(
                BoardAddCustomBackgroundFragment.class,
                C_DARK_MASK,
                false, descBundle,
                ANIME_TYPE_R );

        changeBoardFragment( params );
    }

    // return to background selection board
    public void boardCustomBackgroundReturn(boolean isCustomBackgroundEdit, String elementId) {
        // Re-opens the background board with flags saying it is returning from the
        // custom-background board, whether that was an edit, and which element id was involved.
        Bundle descBundle = new Bundle();
        descBundle.putBoolean("CLOSE_BUTTON", true);
        descBundle.putBoolean("CUSTOM_BACKGROUND_RETURN", true);
        descBundle.putBoolean("CUSTOM_BACKGROUND_EDIT", isCustomBackgroundEdit);
        descBundle.putString("CUSTOM_BACKGROUND_ID", elementId);

        BoardFragmentParams params = new BoardFragmentParams(
                CollageBoardSelectBackgroundFragment.class,
                C_TRANSPARENT,
                false,
                descBundle,
                ANIME_TYPE_B);

        changeBoardFragment(params);
    }

    // open image board for editing
    private void boardEditImage(boolean exchange, String editId){
        // EDIT_ID names the image object to edit; exchange goes through changeBoardFragment,
        // otherwise showBoardFragmentDelay is used.
        Bundle descBundle = new Bundle();
        descBundle.putBoolean("CLOSE_BUTTON", true);
        descBundle.putString("EDIT_ID", editId);

        if(exchange){
            BoardFragmentParams params = new BoardFragmentParams(
                    CollageBoardAddImageFragment.class,
                    C_DARK_MASK,
                    false, descBundle,
                    ANIME_TYPE_R );
            changeBoardFragment( params );
        } else {
            BoardFragmentParams params = new BoardFragmentParams(
                    CollageBoardAddImageFragment.class,
                    C_DARK_MASK,
                    false, descBundle,
                    ANIME_TYPE_R );
            showBoardFragmentDelay(params);
        }
    }

    // open page selection board
    private void boardSelectPageData(boolean exchange){
        Bundle descBundle = new Bundle();
        descBundle.putBoolean("CLOSE_BUTTON", true);

        if(exchange){
            BoardFragmentParams params = new BoardFragmentParams(
                    CollageBoardSelectPageDataFragment.class,
                    C_DARK_MASK,
                    false, descBundle,
                    ANIME_TYPE_B );
            changeBoardFragment( params );
        } else {
            BoardFragmentParams params = new BoardFragmentParams(
                    CollageBoardSelectPageDataFragment.class,
                    C_DARK_MASK,
                    false, descBundle,
                    ANIME_TYPE_B );
            showBoardFragment(params);
        }
    }

    /**
     * Does nothing in this class, so the select_menu button only runs feedbackContents and clears
     * the selection unless a subclass overrides it.
     */
    protected void boardEditMenu() {

    }

    protected void boardDiscLabelOption(boolean isReplace) {
        Bundle descBundle = new Bundle();
        descBundle.putBoolean("CLOSE_BUTTON", true);

        // isReplace plays the role of needExchange: true goes through changeBoardFragment, false
        // through showBoardFragment.
        if (isReplace) {
            BoardFragmentParams params = new BoardFragmentParams(
                    DiscLabelBoardDiscLabelOptionFragment.class,
                    C_TRANSPARENT,
                    false,
                    descBundle,
                    ANIME_TYPE_B);
            changeBoardFragment(params);
        } else {
            BoardFragmentParams params = new BoardFragmentParams(
                    DiscLabelBoardDiscLabelOptionFragment.class,
                    C_TRANSPARENT,
                    false,
                    descBundle,
                    ANIME_TYPE_B);
            showBoardFragment(params);
        }
    }

    protected void boardAdjustZoom() {
        Bundle descBundle = new Bundle();
        descBundle.putBoolean("CLOSE_BUTTON", true);

        // feedback user setting
        feedbackContents();

        CollagePrintLayoutView layoutView = getcurrentLayoutView();
        // selected_frame_photo is true only when the layout view reports ES_SELECTED_FRAME_PHOTO;
        // with no layout view the key is not put into the bundle at all.
        if(layoutView != null){
            // whether a frame photo is selected
            descBundle.putBoolean("selected_frame_photo", layoutView.getSelectionState().equals(CollagePrintLayoutView.EDIT_STATE.ES_SELECTED_FRAME_PHOTO));
        }

        BoardFragmentParams params = new BoardFragmentParams(
                BoardAdjustZoomFragment.class,
                C_TRANSPARENT,
                false, descBundle,
                ANIME_TYPE_B );
        showBoardFragment( params );
    }

    protected void boardApplyStroke() {
        Bundle descBundle = new Bundle();
        descBundle.putBoolean("CLOSE_BUTTON", true);

        // feedback user setting
        feedbackContents();

        // Unlike the zoom board, the stroke board gets no selection information in its bundle,
        // only CLOSE_BUTTON.
        BoardFragmentParams params = new BoardFragmentParams(
                BoardApplyStrokeFragment.class,
                C_TRANSPARENT,
                false, descBundle,
                ANIME_TYPE_B );
        showBoardFragment( params );
    }

    protected void feedbackContents () {
        // Requires a draw engine for the current page, since the engine is called directly; the
        // toolbar handlers, configuration change and orientation paths all rely on this.
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        drawEngine.feedbackContents();
    }

    private void editReeditObject() {
        // change selected photo
        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        if(drawEngine != null) {
            if (drawEngine.getSelectDrawPhoto() != null) {
                boardChangeFramePhoto();
            }
        }
    }

    /**
     * The rotate, remove and apply-all actions act on the first view with id edit_page_layout
     * found under the pager; if none is found they do nothing.
     */
    protected void editRotateObject() {
        CollagePrintLayoutView layoutView = (CollagePrintLayoutView)mCustomViewPager.findViewById(R.id.edit_page_layout);
        if(layoutView != null){
            layoutView.setSelectedObjectR90();
        }
    }

    protected void editRemoveObject() {
        CollagePrintLayoutView layoutView = (CollagePrintLayoutView)mCustomViewPager.findViewById(R.id.edit_page_layout);
        if(layoutView != null){
            layoutView.setSelectedObjectRemove();
        }
    }

    protected void editApplyAllPhoto() {
        CollagePrintLayoutView layoutView = (CollagePrintLayoutView)mCustomViewPager.findViewById(R.id.edit_page_layout);
        if(layoutView != null) {
            // Only apply-all redraws the contents here; rotate and remove leave redrawing to the
            // layout view.
            layoutView.setSelectedPhotoApplyAll(false);
            loadContentsExecute();
        }
    }

    @Override
    protected void multiPhotoActivityResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Get image path list and Uri list by user selection.
            ArrayList<String> imageList = data.getStringArrayListExtra("imageList");
            ArrayList<Uri> uriList = data.getParcelableArrayListExtra("uriList");

            // On Android Q and later, a non-empty Uri list whose first entry is non-null is used
            // together with the paths; otherwise only the paths are added. The board closes only
            // on RESULT_OK, while the navigation back button is re-enabled for every result code.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uriList != null &&
                    !uriList.isEmpty() && uriList.get(0) != null){
                // Add images to document with Uri list
                addPhotoList(imageList, uriList);
            }else {
                // Add images to document with image path list
                addPhoto(imageList);
            }

            // dispose photo selection dialog
            hideBoardFragment();
        }

        ((CollagePrintActivity) getActivity()).setDisableNavigationBackButton( false );
    }

    @Override
    protected void singlePhotoRActivityResult(ActivityResult result) {

        Intent data = result.getData();
        // The picked files open the add-image board instead of being added at once. A cancelled
        // pick clears the selection and palettes; any other non-OK code does nothing.
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Get image path list and Uri list by user selection.
            ArrayList<String> imageList = data.getStringArrayListExtra("imageList");
            ArrayList<Uri> uriList = data.getParcelableArrayListExtra("uriList");

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q  && uriList != null &&
                    !uriList.isEmpty()){
                boardAddImage(true, imageList, uriList);
            }else {
                boardAddImage(true, imageList);
            }

        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            // Single photo activity canceled
            // return main frame
            resetSelectedObjects();
        }
    }

    @Override
    protected void singlePhotoSActivityResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Get image path list and Uri list by user selection.
            ArrayList<String> imageList = data.getStringArrayListExtra("imageList");
            ArrayList<Uri> uriList = data.getParcelableArrayListExtra("uriList");

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q  && uriList != null &&
                    !uriList.isEmpty()){
                // Only the first picked file is used, placed into mSelectedFrameIndex; the picked
                // list must not be empty on RESULT_OK.
                addPhoto(imageList.get(0), uriList.get(0), mSelectedFrameIndex);
            } else {
                addPhoto(imageList.get(0), mSelectedFrameIndex);
            }
        }
    }

    @Override
    protected void changeSinglePhotoActivityResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK) {
            ArrayList<String> imageList = data.getStringArrayListExtra("imageList");
            ArrayList<Uri> uriList = data.getParcelableArrayListExtra("uriList");
            // Same first-entry rule as the frame-photo result, but through changePhoto for the
            // frame chosen by the last selection callback.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q  && uriList != null &&
                    !uriList.isEmpty()){
                changePhoto(imageList.get(0), uriList.get(0), mSelectedFrameIndex);
            } else {
                changePhoto(imageList.get(0), mSelectedFrameIndex);
            }
        }
    }

    @Override
    protected void backgroundSinglePhotoActivityResult(ActivityResult result) {

        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK) {
            ArrayList<String> imageList = data.getStringArrayListExtra("imageList");
            ArrayList<Uri> uriList = data.getParcelableArrayListExtra("uriList");
            // The picked files go to boardAddCustomBackground with true; non-OK results do
            // nothing.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q  && uriList != null &&
                    !uriList.isEmpty()){
                boardAddCustomBackground( true, imageList, uriList );
            } else {
                boardAddCustomBackground( true, imageList );
            }
        }
    }

    protected void addTextActivityResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // Get text activity result
                String text = extras.getString("text", "");
                int color = extras.getInt("color", Color.BLACK);
                String fontName = extras.getString("font");
                if (fontName == null) {
                    fontName = FontUtil.getDefaultFontName();
                }
                int alignment = extras.getInt("text_alignment");
                extras.getInt("Element index", 0);
                float ltrSpace = extras.getFloat("text_ltr_spacing", 0f);
                boolean bold = extras.getBoolean("text_bold", false);

                // The font size always comes from the current layout's default, not from the
                // activity result.
                addText(text, getDocumentCurrentLayoutData().getDefaultAddTextFontSize(), color, fontName, alignment, ltrSpace, bold);
            }
        }

        ((CollagePrintActivity) getActivity()).setDisableNavigationBackButton( false );
    }

    protected void editTextActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // Same parsing and defaults as addTextActivityResult, but updateText changes the selected
        // text object instead of adding one.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // Get text activity result
                String text = extras.getString("text", "");
                int color = extras.getInt("color", Color.BLACK);
                String fontName = extras.getString("font");
                if (fontName == null) {
                    fontName = FontUtil.getDefaultFontName();
                }
                int alignment = extras.getInt("text_alignment");
                extras.getInt("Element index", 0);
                float ltrSpace = extras.getFloat("text_ltr_spacing", 0f);
                boolean bold = extras.getBoolean("text_bold", false);

                updateText(text, getDocumentCurrentLayoutData().getDefaultAddTextFontSize(), color, fontName, alignment, ltrSpace, bold);
            }
        }

        // Lowered for any result code, including cancel, to pair with the raise made when the edit
        // button opened the activity.
        setEditedState(false);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // CollagePrintLayoutView callback interface
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    protected CollagePrintLayoutView.OnEventListener getEventListener() {

        // Selection callbacks set their kind's flag to OS_SELECT and refresh the palettes through
        // updateToolState; they do not clear the flags of other kinds.
        return new CollagePrintLayoutView.OnEventListener() {

            @Override
            public void onNotifySelectFrame(int frameIndex) {
                // A frame notice records the index, runs feedbackContents, opens the single-photo
                // picker for that frame and hides the palettes.
                mSelectedFrameIndex = frameIndex;
                feedbackContents();
                boardSelectFramePhoto(false);
                deselectToolState();
            }

            @Override
            public void onNotifySelectPhoto(int frameIndex) {
                // The index recorded here becomes the target frame for the change-photo result.
                mSelectedFrameIndex = frameIndex;
                mFlagSelectPhoto = OBJECT_STATE.OS_SELECT;
                updateToolState();
            }

            @Override
            public void onNotifySelectText() {
                mFlagSelectText = OBJECT_STATE.OS_SELECT;
                updateToolState();
            }

            @Override
            public void onNotifySelectStamp() {
                mFlagSelectStamp = OBJECT_STATE.OS_SELECT;
                updateToolState();
            }

            @Override
            public void onNotifySelectImage() {
                mFlagSelectImage = OBJECT_STATE.OS_SELECT;
                updateToolState();
            }

            @Override
            public void onNotifyChangeImage(int frameIndex, DrawObject drawObject) {
                // The id is stored so the add-image board opened from the picker result receives
                // it as EDIT_ID; callSinglePhoto is called with true.
                mReplacingImageId = drawObject.getId();
                callSinglePhoto(true);
            }

            @Override
            public void onNotifyDeselect() {
                // While an editing board or dialog holds the edit depth above zero, a deselect
                // notice is ignored, so the object stays selected for that board.
                if (!isEditedState()) {
                    resetSelectedObjects();
                }
            }

            @Override
            public void onNotifyMoving() {
                // Only flags in OS_SELECT move to OS_MOVE; updateToolState then disables the
                // action buttons of the moving kinds, so no action can be started during the drag.
                if (mFlagSelectPhoto.equals(OBJECT_STATE.OS_SELECT)) {
                    mFlagSelectPhoto = OBJECT_STATE.OS_MOVE;
                }
                if (mFlagSelectText.equals(OBJECT_STATE.OS_SELECT)) {
                    mFlagSelectText = OBJECT_STATE.OS_MOVE;
                }
                if (mFlagSelectStamp.equals(OBJECT_STATE.OS_SELECT)) {
                    mFlagSelectStamp = OBJECT_STATE.OS_MOVE;
                }
                if (mFlagSelectImage.equals(OBJECT_STATE.OS_SELECT)) {
                    mFlagSelectImage = OBJECT_STATE.OS_MOVE;
                }
                updateToolState();
            }

            @Override
            public void onNotifyMoveEnd() {
                // The palettes are refreshed only when some flag was moving; a move end with
                // nothing in OS_MOVE changes nothing.
                boolean color_reset_flg = false;

                if (mFlagSelectPhoto.equals(OBJECT_STATE.OS_MOVE)) {
                    mFlagSelectPhoto = OBJECT_STATE.OS_SELECT;
                    color_reset_flg = true;
                }
                if (mFlagSelectText.equals(OBJECT_STATE.OS_MOVE)) {
                    mFlagSelectText = OBJECT_STATE.OS_SELECT;
                    color_reset_flg = true;
                }
                if (mFlagSelectStamp.equals(OBJECT_STATE.OS_MOVE)) {
                    mFlagSelectStamp = OBJECT_STATE.OS_SELECT;
                    color_reset_flg = true;
                }
                if (mFlagSelectImage.equals(OBJECT_STATE.OS_MOVE)) {
                    mFlagSelectImage = OBJECT_STATE.OS_SELECT;
                    color_reset_flg = true;
                }
                if (color_reset_flg) {
                    updateToolState();
                }
            }

            @Override
            public void onNotifySwapFramePhoto(int fromIndex, int targetIndex) {
                swapFramePhoto(fromIndex, targetIndex);
            }

            @Override
            public void onNotifyDeviceOrientation(int orientation) {
                CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
                // The engine is told the new orientation before layoutChange relayouts the page;
                // the page must have an engine.
                drawEngine.deviceConfigurationChangedOrientation(orientation);
                layoutChange();
            }
        };
    }

    protected void updateToolState() {
        // For each kind in OS_SELECT the add palette is hidden and the edit palette shows that
        // kind's buttons: photos get change, rotate, zoom, apply-to-all and remove; text, stamps
        // and images get edit, rotate, zoom, stroke and remove. A kind in OS_MOVE only disables
        // its buttons. In every case the menu, save and execute buttons and the navigation back
        // button end up disabled until deselectToolState.
        View fragment = getView();
        View toolPalette1 = fragment.findViewById(R.id.tool_palette1_portrait);
        View toolPalette2 = fragment.findViewById(R.id.tool_palette2);

        if (mFlagSelectPhoto.equals(OBJECT_STATE.OS_SELECT)) {
            toolPalette1.setVisibility(View.GONE);
            toolPalette2.setVisibility(View.VISIBLE);
            // Visible edit menu icon
            setMenuVisibility(true);

            toolPalette2.findViewById(R.id.button_edit_item).setVisibility(View.GONE);
            toolPalette2.findViewById(R.id.button_edit_photo).setVisibility(View.VISIBLE);
            toolPalette2.findViewById(R.id.button_rotate_photo).setVisibility(View.VISIBLE);
            toolPalette2.findViewById(R.id.button_zoom).setVisibility(View.VISIBLE);
            toolPalette2.findViewById(R.id.button_apply_to_all).setVisibility(View.VISIBLE);
            toolPalette2.findViewById(R.id.button_apply_stroke).setVisibility(View.GONE);
            toolPalette2.findViewById(R.id.button_remove_item).setVisibility(View.VISIBLE);

            toolPalette2.findViewById(R.id.button_edit_photo).setEnabled(true);
            toolPalette2.findViewById(R.id.button_rotate_photo).setEnabled(true);
            toolPalette2.findViewById(R.id.button_zoom).setEnabled(true);
            toolPalette2.findViewById(R.id.button_apply_to_all).setEnabled(true);
            toolPalette2.findViewById(R.id.button_remove_item).setEnabled(true);

            // Apply-to-all is hidden when the page has at most one photo; for example a page
            // holding a single photo shows rotate, zoom and remove but no apply-to-all.
            if (getCurrentPageDrawEngine().getDrawPhotoList().size() <= 1) {
                toolPalette2.findViewById(R.id.button_apply_to_all).setVisibility(View.GONE);
            }
        } else if (mFlagSelectPhoto.equals(OBJECT_STATE.OS_MOVE)) {
            toolPalette2.findViewById(R.id.button_edit_photo).setEnabled(false);
            toolPalette2.findViewById(R.id.button_rotate_photo).setEnabled(false);
            toolPalette2.findViewById(R.id.button_zoom).setEnabled(false);
            toolPalette2.findViewById(R.id.button_apply_to_all).setEnabled(false);
            toolPalette2.findViewById(R.id.button_remove_item).setEnabled(false);
        }

        // Kinds are handled in sequence, so if a text flag is also in OS_SELECT, this block
        // overwrites the visibility the photo block set.
        if (mFlagSelectText.equals(OBJECT_STATE.OS_SELECT)) {
            toolPalette1.setVisibility(View.GONE);
            toolPalette2.setVisibility(View.VISIBLE);
            // Visible edit menu icon
            setMenuVisibility(true);

            toolPalette2.findViewById(R.id.button_edit_item).setVisibility(View.VISIBLE);
            toolPalette2.findViewById(R.id.button_edit_photo).setVisibility(View.GONE);
            toolPalette2.findViewById(R.id.button_rotate_photo).setVisibility(View.VISIBLE);
            toolPalette2.findViewById(R.id.button_zoom).setVisibility(View.VISIBLE);
            toolPalette2.findViewById(R.id.button_apply_to_all).setVisibility(View.GONE);
            toolPalette2.findViewById(R.id.button_apply_stroke).setVisibility(View.VISIBLE);
            toolPalette2.findViewById(R.id.button_remove_item).setVisibility(View.VISIBLE);

            toolPalette2.findViewById(R.id.button_edit_item).setEnabled(true);
            toolPalette2.findViewById(R.id.button_rotate_photo).setEnabled(true);
            toolPalette2.findViewById(R.id.button_zoom).setEnabled(true);
            toolPalette2.findViewById(R.id.button_apply_stroke).setEnabled(true);
            toolPalette2.findViewById(R.id.button_remove_item).setEnabled(true);
        } else if (mFlagSelectText.equals(OBJECT_STATE.OS_MOVE)) {
            toolPalette2.findViewById(R.id.button_edit_item).setEnabled(false);
            toolPalette2.findViewById(R.id.button_rotate_photo).setEnabled(false);
            toolPalette2.findViewById(R.id.button_zoom).setEnabled(false);
            toolPalette2.findViewById(R.id.button_apply_stroke).setEnabled(false);
            toolPalette2.findViewById(R.id.button_remove_item).setEnabled(false);
        }

        if (mFlagSelectStamp.equals(OBJECT_STATE.OS_SELECT)) {
            toolPalette1.setVisibility(View.GONE);
            toolPalette2.setVisibility(View.VISIBLE);
            // Visible edit menu icon
            setMenuVisibility(true);

            toolPalette2.findViewById(R.id.button_edit_item).setVisibility(View.VISIBLE);
            toolPalette2.findViewById(R.id.button_edit_photo).setVisibility(View.GONE);
            toolPalette2.findViewById(R.id.button_rotate_photo).setVisibility(View.VISIBLE);
            toolPalette2.findViewById(R.id.button_zoom).setVisibility(View.VISIBLE);
            toolPalette2.findViewById(R.id.button_apply_to_all).setVisibility(View.GONE);
            toolPalette2.findViewById(R.id.button_apply_stroke).setVisibility(View.VISIBLE);
            toolPalette2.findViewById(R.id.button_remove_item).setVisibility(View.VISIBLE);

            toolPalette2.findViewById(R.id.button_edit_item).setEnabled(true);
            toolPalette2.findViewById(R.id.button_rotate_photo).setEnabled(true);
            toolPalette2.findViewById(R.id.button_zoom).setEnabled(true);
            toolPalette2.findViewById(R.id.button_apply_stroke).setEnabled(true);
            toolPalette2.findViewById(R.id.button_remove_item).setEnabled(true);
        } else if (mFlagSelectStamp.equals(OBJECT_STATE.OS_MOVE)) {
            toolPalette2.findViewById(R.id.button_edit_item).setEnabled(false);
            toolPalette2.findViewById(R.id.button_rotate_photo).setEnabled(false);
            toolPalette2.findViewById(R.id.button_zoom).setEnabled(false);
            toolPalette2.findViewById(R.id.button_apply_stroke).setEnabled(false);
            toolPalette2.findViewById(R.id.button_remove_item).setEnabled(false);
        }

        if (mFlagSelectImage.equals(OBJECT_STATE.OS_SELECT)) {
            toolPalette1.setVisibility(View.GONE);
            toolPalette2.setVisibility(View.VISIBLE);
            // Visible edit menu icon
            setMenuVisibility(true);

            toolPalette2.findViewById(R.id.button_edit_item).setVisibility(View.VISIBLE);
            toolPalette2.findViewById(R.id.button_edit_photo).setVisibility(View.GONE);
            toolPalette2.findViewById(R.id.button_rotate_photo).setVisibility(View.VISIBLE);
            toolPalette2.findViewById(R.id.button_zoom).setVisibility(View.VISIBLE);
            toolPalette2.findViewById(R.id.button_apply_to_all).setVisibility(View.GONE);
            toolPalette2.findViewById(R.id.button_apply_stroke).setVisibility(View.VISIBLE);
            toolPalette2.findViewById(R.id.button_remove_item).setVisibility(View.VISIBLE);

            toolPalette2.findViewById(R.id.button_edit_item).setEnabled(true);
            toolPalette2.findViewById(R.id.button_rotate_photo).setEnabled(true);
            toolPalette2.findViewById(R.id.button_zoom).setEnabled(true);
            toolPalette2.findViewById(R.id.button_apply_stroke).setEnabled(true);
            toolPalette2.findViewById(R.id.button_remove_item).setEnabled(true);
        } else if (mFlagSelectImage.equals(OBJECT_STATE.OS_MOVE)) {
            toolPalette2.findViewById(R.id.button_edit_item).setEnabled(false);
            toolPalette2.findViewById(R.id.button_rotate_photo).setEnabled(false);
            toolPalette2.findViewById(R.id.button_zoom).setEnabled(false);
            toolPalette2.findViewById(R.id.button_apply_stroke).setEnabled(false);
            toolPalette2.findViewById(R.id.button_remove_item).setEnabled(false);
        }

        fragment.findViewById(R.id.select_menu).setEnabled(false);
        fragment.findViewById(R.id.save_layout).setEnabled(false);
        fragment.findViewById(R.id.execute_button).setEnabled(false);

        ((CollagePrintActivity) getActivity()).setDisableNavigationBackButton( true );
    }

    protected void deselectToolState() {
        // Resets all four flags and hides both palettes and the menu. Save and menu buttons are
        // re-enabled unless the shared-document restrictions hide them, while the execute button
        // and the navigation back button are always re-enabled.
        mFlagSelectPhoto = OBJECT_STATE.OS_NON_SELECT;
        mFlagSelectText = OBJECT_STATE.OS_NON_SELECT;
        mFlagSelectStamp = OBJECT_STATE.OS_NON_SELECT;
        mFlagSelectImage = OBJECT_STATE.OS_NON_SELECT;

        View fragment = getView();
        View toolPalette1 = fragment.findViewById(R.id.tool_palette1_portrait);
        View toolPalette2 = fragment.findViewById(R.id.tool_palette2);

        toolPalette1.setVisibility(View.GONE);
        toolPalette2.setVisibility(View.GONE);
        // Hide edit menu icon
        setMenuVisibility(false);

        if (getCollagePrint().isModeCollageCreativePlus() ||
            getCollagePrint().isModeCollageSharedFromEtdx()) {
            if(!getCollagePrint().getCollageRestrictionInfo().isCanSave()){
                fragment.findViewById(R.id.save_layout).setVisibility(View.GONE);
            } else {
                fragment.findViewById(R.id.save_layout).setEnabled(true);
            }

            if(!getCollagePrint().getCollageRestrictionInfo().isEditable()){
                fragment.findViewById(R.id.select_menu).setVisibility(View.GONE);
            } else {
                fragment.findViewById(R.id.select_menu).setEnabled(true);
            }
        } else {
            fragment.findViewById(R.id.save_layout).setEnabled(true);
            fragment.findViewById(R.id.select_menu).setEnabled(true);
        }

        fragment.findViewById(R.id.execute_button).setEnabled(true);

        ((CollagePrintActivity) getActivity()).setDisableNavigationBackButton( false );
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    //  back button event
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onEventBackPressed() {

        // Java's && binds tighter than ||, so back handling runs when no kind is selected at all,
        // or when the activity reports the back key as pressed regardless of selection. A
        // registered back listener takes the press and is dropped; otherwise an open palette
        // closes, an open board closes or, from the stroke color picker, returns to the stroke
        // board; with nothing open, a document needing a save asks for confirmation and any other
        // leaves the stage.
        if (mFlagSelectPhoto.equals(OBJECT_STATE.OS_NON_SELECT) && mFlagSelectText.equals(OBJECT_STATE.OS_NON_SELECT) &&
            mFlagSelectStamp.equals(OBJECT_STATE.OS_NON_SELECT) && mFlagSelectImage.equals(OBJECT_STATE.OS_NON_SELECT) ||
            ((CollagePrintActivity) getActivity()).isBackKeyPressed()) {

            if (mNotifyBackPressedListener != null) {
                mNotifyBackPressedListener.OnNotifyBackPressed();
                mNotifyBackPressedListener = null;
            } else {
                CollageBaseFragment.FRAGMENT_VIEW_TYPE displayType = isActiveFragmentView();
                if (displayType == CollageBaseFragment.FRAGMENT_VIEW_TYPE.PALETTE_LAYOUT) {
                    closePaletteView();
                } else if(displayType == CollageBaseFragment.FRAGMENT_VIEW_TYPE.BOARD_FRAGMENT) {
                    if (!isSelectColorFragmentExisted()) {
                        hideBoardFragment();
                    } else {
                        Bundle descBundle = new Bundle();
                        descBundle.putBoolean("CLOSE_BUTTON", true);
                        BoardFragmentParams params = new BoardFragmentParams(
                                BoardApplyStrokeFragment.class,
                                C_TRANSPARENT,
                                false, descBundle,
                                ANIME_TYPE_B );
                        changeBoardFragment( params );
                    }
                } else {
                    // A confirmation already on screen makes further presses do nothing until one
                    // of its buttons resets mShowConfirmDialog.
                    if (!mShowConfirmDialog) {
                        if(EpApp.isNeedtoSave()){
                            mShowConfirmDialog = true;
                            Dialog_AlertMessage_YesNo dialog = new Dialog_AlertMessage_YesNo(this, R.string.str_confirm_exit_message, true);
                        } else {
                            BackpressProcess();
                        }
                    }
                }
            }
        }
    }

    private boolean isSelectColorFragmentExisted() {
        // Exact class match over all child fragments; the loop does not stop at the first match,
        // which gives the same result.
        boolean flg = false;
        List<Fragment> fmList = getChildFragmentManager().getFragments();
        for (Fragment f : fmList) {
            if (f.getClass().equals(BoardSelectStrokeColorFragment.class)) {
                flg = true;
            }
        }

        return flg;
    }

    /**
     * Clears custom images, the document, the background list and the selected frame photo paths
     * and Uris, resets the current page's stamp, background and stroke history, then asks the
     * stage listener to change stage with the negated create mode; for example create mode 2 sends
     * -2.
     */
    protected void BackpressProcess() {
        /// clear document data
        deleteCustomImageData();
        getCollagePrint().resetDocumentData();
        getCollagePrint().resetBackgroundItemList();
        getCollagePrint().clearSelectedFramePhotoPath();
        getCollagePrint().clearSelectedFramePhotoUri();

        CollageJsonHistoryData historyData = new CollageJsonHistoryData();
        historyData.resetCurrentPageStamp( getContext() );
        historyData.resetCurrentPageBackgroundCollage( getContext() );
        historyData.resetCurrentPageStrokeCollage( getContext() );

        mNotifyStageFragmentListener.onNotifyChangeStage(-getCollagePrint().getCreateMode(), null);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    //  AlertDialog_Fragment.OnDialogClickListener method
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(DialogInterface dialog, int which, String tag, Bundle bundle, int request) {
        // Any button of any dialog from this fragment clears mShowConfirmDialog first, so back and
        // apply-to-all can open a dialog again. Requests are matched by the message id that opened
        // the dialog.
        mShowConfirmDialog = false;

        // Processing select item

        if(request == R.string.str_confirm_exit_message) {
            // Negative leaves without saving. Positive marks the save as exit-driven and starts it
            // after feedbackContents and a selection reset; the stage is left only from the save
            // callback, after a zero result.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // leave without saving
                    EpApp.setNeedtoSave(false);
                    BackpressProcess();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // save, then leave once saving has finished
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
        if(request == R.string.str_change_layout_message || request == R.string.str_change_layout_message_reset) {
            CollagePageData page = getDocumentCurrentPage();
            // Confirming runs feedbackContents, cleanupUnnecessaryFiles, drops custom image data
            // when the page reports a reset of objects, applies the pending layout with the
            // selected frame photo paths, records the new id in the document and the collage
            // settings, relayouts and closes the board. Declining unregisters the pending layout
            // so the page keeps its current one.
            if( which == DialogInterface.BUTTON_POSITIVE){
                CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
                drawEngine.feedbackContents();

                CollagePrint ep = getCollagePrint();

                cleanupUnnecessaryFiles( page, CollagePrint.getWorkFolder(getContext() ));
                if(page.isResetObjects()){
                    deleteCustomImageData();
                }
                CollageLayoutData layoutData = page.applyChangeLayoutData( ep.getSelectedFramePhotoPathMap() );
                ep.setCurrentLayoutId( layoutData.getId() );
                CollagePrintSettings.setCurrentLayoutId( getContext(), "collage", layoutData.getId() );

                layoutChange();
                hideBoardFragment();
            } else {
                page.unRegisteChangeLayoutData();
            }
        }
        if(request == R.string.str_confirm_apply_to_all) {
            // The edit depth raised by the apply-to-all button is lowered for either answer; only
            // yes runs editApplyAllPhoto.
            setEditedState(false);
            if( which == DialogInterface.BUTTON_POSITIVE){
                editApplyAllPhoto();
            }
        }
    }

    protected void cleanupUnnecessaryFiles( CollagePageData pageData, String workFolder ) {
        // Does nothing for pages that are not templates. For a template it gathers the background
        // image names of every referenced layout and the stamp numbers of referenced layouts whose
        // paper size matches the page, then deletes each file in the auto-save and edit-save
        // folders whose name is exactly in that list or contains .json or .thum in any letter
        // case. Example: with a matching layout listing stamp S1, files named S1 and page.JSON are
        // deleted, while other image files stay.
        if (pageData.isTemplate()) {
            ArrayList<String> idList = new ArrayList<>();
            int paperSize = pageData.getPaperSizeId();
            ArrayList<CollageLayoutData> layoutlist = pageData.getLayoutDatReferenceList();
            if(layoutlist != null){
                for (CollageLayoutData layoutData : layoutlist) {
                    LayoutBackgroundData backgroundData = layoutData.getBackgroundData();
                    if (backgroundData.isBackgroundImage() && !idList.contains(backgroundData.getBackgroundImage())) {
                        idList.add(backgroundData.getBackgroundImage());
                    }
                    // add stamp
                    if (layoutData.getPaperSizeId() == paperSize) { // 登録されているレイアウト（スーパーセットのレイアウト）とサイズが合っている場合だけスタンプを追加する。
                        ArrayList<LayoutStampData> stampList = layoutData.getStampDataList();
                        if (stampList != null) {
                            for (LayoutStampData stampData : stampList) {
                                if (!idList.contains(stampData.getStampNo())) {
                                    idList.add(stampData.getStampNo());
                                }
                            }
                        }
                    }
                }
            }
            CollageDocumentData epDocumentData = getDocumentData();
            // The work folder is set on the document before its auto-save and edit-save folder
            // paths are read; a null path or a missing folder is skipped.
            epDocumentData.setWorkFolder(workFolder);
            String[] dirList = {
                    epDocumentData.getDocumentFolderAutoSave(),
                    epDocumentData.getDocumentFolderEditSave()
            };
            for (String dir : dirList) {
                if (dir != null) {
                    File dirEntry = new File(dir);
                    if (dirEntry.exists()) {
                        File[] listFile = dirEntry.listFiles();
                        if (listFile != null) {
                            for (File file : listFile) {
                                String fileName = file.getName();
                                if (idList.contains(fileName)) {
                                    file.delete();
                                } else if (fileName.toLowerCase().contains(".json")) {
                                    file.delete();
                                } else if (fileName.toLowerCase().contains(".thum")) {
                                    file.delete();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void closePaletteView() {

        // getPaletteViewFragment returns null in this class, so this does nothing unless a
        // subclass supplies a palette fragment; when one is closed, the navigation back button is
        // disabled.
        Fragment fragment = getPaletteViewFragment();
        if (fragment != null) {
            ((CollageBoardFragment) fragment).closePalette();
            ((CollagePrintActivity) getActivity()).setDisableNavigationBackButton(true);
        }
    }

    /**
     * Subclasses that show a palette return its fragment here; it must be a CollageBoardFragment,
     * because closePaletteView casts it.
     */
    protected Fragment getPaletteViewFragment() {
        return null;
    }

    /**
     * Serialises setBitmapStroke calls from the stroke threads, so two slider or color changes
     * never run the engine's stroke rendering at the same time.
     */
    private final Object mStrokeDrawLock = new Object();

    /**
     * Stroke rendering runs on a worker thread, one at a time. The layout view is updated and the
     * progress bar hidden on the UI thread through post once the work is done.
     */
    private void drawObjectStroke() {
        // Each call starts a new thread. The engine is read before the thread starts, so the
        // thread works on the page that was current at the time of the call, and the progress bar
        // stays visible until the posted UI step hides it.
        mProgress.setVisibility(View.VISIBLE);

        CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
        Thread thread_draw = new Thread(() -> {
            if(drawEngine != null) {
                synchronized (mStrokeDrawLock) {
                    drawEngine.setBitmapStroke();
                }
            }
            // The layout view is touched only inside post, on the UI thread; the worker thread
            // itself only renders through the engine.
            mProgress.post(() -> {
                if(drawEngine != null) {
                    updateLayoutView();
                }
                mProgress.setVisibility(View.GONE);
            });
        });
        thread_draw.start();
    }

    /**
     * Applies the slider value, narrowed from double to float, as the selected object's scale,
     * then runs feedbackContents and redraws on the calling thread; userAction is passed through
     * to the layout view.
     */
    public BoardAdjustZoomFragment.OnSeekBarSelectedListener onSeekBarSelectedListener = new BoardAdjustZoomFragment.OnSeekBarSelectedListener() {
        @Override
        public void onSeekBarSelected(double progress, boolean userAction) {
            CollagePrintLayoutView layoutView = getcurrentLayoutView();
            if(layoutView != null) {
                layoutView.setSeekScale((float) progress, userAction);

                feedbackContents();

                updateLayoutView();
            }
        }
    };

    /**
     * Stroke width changes run feedbackContents and then render through drawObjectStroke on a
     * worker thread, unlike zoom, which redraws directly.
     */
    public BoardApplyStrokeFragment.OnSeekBarSelectedListener onSeekBarSelectedListenerr = new BoardApplyStrokeFragment.OnSeekBarSelectedListener() {
        @Override
        public void onSeekBarSelected(float progress) {
            CollagePrintLayoutView layoutView = getcurrentLayoutView();
            if(layoutView != null) {
                layoutView.setSeekStroke(progress);
                CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
                drawEngine.feedbackContents();
                drawObjectStroke();
            }
        }
    };

    /**
     * Same flow as the stroke width listener, with the picked color passed to setSeekStrokeColor
     * before the background render.
     */
    public BoardSelectStrokeColorFragment.OnColorSelectedListener onColorSelectedListener = new BoardSelectStrokeColorFragment.OnColorSelectedListener() {
        @Override
        public void onColorSelected(int color) {
            CollagePrintLayoutView layoutView = getcurrentLayoutView();
            if(layoutView != null) {
                layoutView.setSeekStrokeColor(color);
                CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
                drawEngine.feedbackContents();
                drawObjectStroke();
            }
        }
    };

}
