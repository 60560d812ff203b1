/*
 * Hosts the collage editing stage: a view pager of page layout views, a progress overlay, and one
 * "board" child fragment at a time. Edits such as backgrounds, background options, disc label
 * size, APF mode and layout elements go to the draw engine of the page the pager shows, then
 * trigger a content reload whose callback redraws the page and hides the overlay. The board's
 * display parameters live only as the tag of the board_container dummy layout, and every show,
 * change and hide path reads or clears that tag. Print settings are copied between per-mode
 * SharedPreferences files and "PrintSetting", then checked against the paper sizes, types and
 * layouts EscprLib reports. The host activity must implement OnNotifyStageFragmentListener, and
 * subclasses fill in the empty hooks.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.stage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.epson.mobilephone.common.escpr.EscprLib;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemBackgroundOption;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.ContentItem;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.params.CollagePrintParamsData;
import com.epson.mobilephone.creative.variety.collageprint.data.params.EffectParames;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskMakePrintData;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardAddCustomBackgroundFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectBackgroundFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;
import com.epson.mobilephone.creative.variety.collageprint.print.CollagePrintSettingScr;
import com.epson.mobilephone.creative.variety.collageprint.view.CollagePrintLayoutView;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomDummyFrameLayout;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomViewPager;
import com.epson.mobilephone.creative.variety.coloringbookprint.common.ColoringBookUtils;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.PersonalStationeryPrintActivityViewImageSelect;
import com.epson.mobilephone.creative.variety.photobook.print.PhotoBookPrintProgress;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Base stage for the collage screens; subclasses override initialSetting, onClick, the commandFunc
 * hooks and the two activity-result hooks, while this class supplies board management, content
 * reloading, printing and print-setting checks.
 */
public class CollageStageFragment extends CollageBaseFragment implements View.OnClickListener, CollageBoardFragment.OnNotifyBoardFragmentCloseListener {
    String LOGTAG = "FM_CollageStage";
    public static final String EXIT_APP = "Exit_APP";
    /**
     * Pages of the document; the page view is looked up as the pager child whose index equals
     * getCurrentItem(), so page lookups depend on that matching.
     */
    public CustomViewPager mCustomViewPager;
    /**
     * Progress views shown while contents reload; they are touched only when non-null, so a
     * subclass that never assigns them gets reloads without an overlay.
     */
    public FrameLayout mFrameProgressBar;
    public ProgressBar mProgress;
    public CustomDummyFrameLayout mDummyLayout;
    /**
     * Reset to true on each onCreateView and changed through setEnableMenu, which also asks for
     * the options menu to be rebuilt.
     */
    public boolean mMenu;
    /**
     * Set by layoutChange and cleared on each onCreateView.
     */
    public boolean mLayoutChangeFlag;
    /**
     * Filled in onAttach by casting the host context, so attaching to a host that does not
     * implement the interface throws ClassCastException.
     */
    protected OnNotifyStageFragmentListener mNotifyStageFragmentListener;
    /**
     * Tag handed to the draw engine on every reload; only loadContentsforPreview assigns it, and
     * it is never cleared, so later reloads keep passing it.
     */
    String mFragmentCaller;
    /**
     * Print settings read by loadPrintSettings; -1 and null mean it has not run yet.
     */
    public String 	mPrinterName 	= null;
    public int 		mPaperSizeId 	= -1;
    public int 		mPaperTypeId 	= -1;
    public int 		mLayout 		= -1;
    /**
     * Read by commandPrint: APF is enabled in the print effect only when this equals 0.
     */
    public int  mEnhanceApf 	= -1;
    /**
     * One-shot request to refresh the background option palette after the next reload;
     * loadContentsAfter clears it when it acts on it.
     */
    private boolean mUpdateBackgroundOptionPalette = false;
    /**
     * One-shot callback run after the next content reload finishes; it is dropped after one call.
     */
    public interface OnNotifyloadContentsListener {
        void OnNotifyloadContents();
    }

    private OnNotifyloadContentsListener mOnNotifyloadContentsListener;

    public void setUpdateBackgroundOptionPalette(boolean flag) {
        mUpdateBackgroundOptionPalette = flag;
    }

    /**
     * The listener set here wins over the palette-refresh flag in loadContentsAfter and is cleared
     * after it fires.
     */
    public void setOnNotifyloadContentsListener(OnNotifyloadContentsListener notify) {
        mOnNotifyloadContentsListener = notify;
    }

    /**
     * Throws ClassCastException here if the host context does not implement
     * OnNotifyStageFragmentListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mNotifyStageFragmentListener = (OnNotifyStageFragmentListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Flags are reset before the initialSetting hook runs, so a subclass may change them there and
     * the change survives the view's creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mMenu = true;
        mLayoutChangeFlag = false;
        /* 基本Function設定 */
        initialSetting();
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    /**
     * These lifecycle overrides only forward to the superclass and add no behaviour.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /* Activite呼び出し */
    public void setDisableNavigationBackButton(boolean disable) {
        ((CollagePrintActivity)getActivity()).setDisableNavigationBackButton(disable);
    }

    /**
     * Changing the flag alone does not update the menu; invalidateOptionsMenu asks for it to be
     * rebuilt.
     */
    public void setEnableMenu(boolean flag) {
        mMenu = flag;
        invalidateOptionsMenu();
    }

    /* Activityへの通知 */

    protected void commandExecute() {
        // Asks the host to switch to stage index 1, with no data bundle.
        mNotifyStageFragmentListener.onNotifyChangeStage(1, null);
    }

    /* ボタンFunction設定 */
    public void setFunction(View view ,int firstFuncFrameLayout) {
        setFunction(view ,firstFuncFrameLayout, false,0,0,null);
    }

    /**
     * INVISIBLE (not GONE) keeps the frame's space in the layout when hidden; the image resource
     * is looked up and set only when the frame is made visible.
     */
    public void setFunction(View view, int funcFrameLayout, boolean visibility,
                            int funcImageView, int funcImage, View.OnClickListener listener) {
        FrameLayout fldt = view.findViewById(funcFrameLayout);
        fldt.setVisibility(visibility ? View.VISIBLE:View.INVISIBLE);
        fldt.setOnClickListener(listener);
        if (visibility) {
            ImageView image = fldt.findViewById(funcImageView);
            image.setImageResource(funcImage);
        }
    }

    /* 終了ボタン */
    public void onEventBackPressed() {
        // Closing is left to the host through onNotifyFinish.
        mNotifyStageFragmentListener.onNotifyFinish();
    }

    /**
     * notifyDataSetChanged makes the pager rebind its pages so they pick up the new layout.
     */
    protected void layoutChange() {
        mLayoutChangeFlag = true;

        PagerAdapter wrapperAdapter = mCustomViewPager.getAdapter();
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }



    /**
     * Called by a board fragment that closes itself; goes through the normal animated hide.
     */
    @Override
    public void onNotifyBoardFragmentClose() {
        hideBoardFragment();
    }

    /**
     * Board fragments are committed with their class name as tag, so this finds the board of that
     * class or returns null when none is attached.
     */
    protected Fragment getShowFragment(Class fragmentclass) {
        String fragmentName = fragmentclass.getName();
        FragmentManager fm = getChildFragmentManager();
        return fm.findFragmentByTag(fragmentName);
    }

    /* AcitityStackチェック用 */
    public FRAGMENT_VIEW_TYPE isActiveFragmentView() {
        View view = getView();
        View boardLayout = null;
        View paletteLayout = null;
        if (view != null) {
            boardLayout = view.findViewById(R.id.board_layout);
            paletteLayout = view.findViewById(R.id.palette_layout);
        }
        if (paletteLayout != null) {
            return FRAGMENT_VIEW_TYPE.PALETTE_LAYOUT;
        }
        if (boardLayout != null)  {
            return FRAGMENT_VIEW_TYPE.BOARD_FRAGMENT;
        }
        return FRAGMENT_VIEW_TYPE.STAGE_FRAGMENT;
    }

    /**
     * A board counts as active only when the container has a child view and still holds parameters
     * in its tag; either alone is not enough.
     */
    boolean isActiveBoardFragment() {
        View view = getView();
        if (view != null) {
            CustomDummyFrameLayout dummyLayout = view.findViewById(R.id.board_container);
            if (dummyLayout != null) {
                boolean check1 = dummyLayout.getChildCount() > 0;
                boolean check2 = dummyLayout.getTag() != null;
                return check1 && check2;
            }
        }
        return false;
    }
    /***** BoardFragmentマネージャー  *****/

    /************************************
     * BoardFragmentの表示
     * @param params
     * @return Fragment
     ***********************************/
    public Fragment showBoardFragment(BoardFragmentParams params) {
        // 既に表示中のBoard Fragmentの場合は閉じる。
        if (getShowFragment(params.fragmentclass) != null) {
            hideBoardFragment();
            return null;
        }

        // Touchイベントをキャンセル
        if (params.touchclose) {
            // With touchclose, a tap on the dummy layout outside the board closes it; otherwise
            // touches there are only swallowed.
            setTouchEventCancel();
        } else {
            setTouchEventCancel(true);
        }

        // ダミーレイアウトに非表示パラメーター設定
        setDummyLayoutParams(params);

        // BoardFragment表示(アニメーション)
        return showBoardFragment(params.fragmentclass, R.id.board_container,
                params.bundle, params.anime,
                ANIME_TYPE_TABLE[params.animetype][0], ANIME_TYPE_TABLE[params.animetype][0]);
    }

    /**
     * Same setup as showBoardFragment but without the toggle check, and the commit is posted to
     * the main-thread handler so it runs after the current message; hideBoardFragment can still
     * cancel it before it runs.
     */
    public void showBoardFragmentDelay(BoardFragmentParams params) {
        // Touchイベントをキャンセル
        if (params.touchclose) {
            setTouchEventCancel();
        } else {
            setTouchEventCancel(true);
        }

        // ダミーレイアウトに非表示パラメーター設定
        setDummyLayoutParams(params);

        // The params object travels as msg.obj and is cast back in handleMessage.
        Message message = mHandler.obtainMessage(MSG_SHOW_BOARD_FRAGMENT,params);
        mHandler.sendMessage(message);
    }

    /**
     * BoardFragmentの非表示
     */
    public void hideBoardFragment() {
        // ダミーレイアウトに設定されているパラメーターを取得
        BoardFragmentParams params = getDummyLayoutParams();

        View boardview = null;
        if (params != null) {

            Fragment fragment = getShowFragment(params.fragmentclass);
            if (fragment == null) {
                // The board was asked for just now: its queued show is dropped and its pending
                // commit is run, so it is either found now or never shown.
                mHandler.removeMessages(MSG_SHOW_BOARD_FRAGMENT);
                getChildFragmentManager().executePendingTransactions();
                fragment = getShowFragment(params.fragmentclass);
            }
            if (fragment instanceof CollageBoardFragment) {
                ((CollageBoardFragment) fragment).notifyHideBoard();
            }
            // If the fragment is still not found, the board closes without animation.
            // The close waits for the animation and runs closeBoardFragment from its callback.
            boardview = fragment != null ? fragment.getView() : null;
            if (boardview != null) {
                // Column 1 of the row holds the close animation type.
                int type = ANIME_TYPE_TABLE[params.animetype][1];
                new CloseAnimationBoardFragment(
                        getContext(),
                        boardview,
                        type,
                        null,
                        new CloseAnimationBoardFragment.OnNotifyListener() {
                            @Override
                            public void onNotify(BoardFragmentParams params) {
                                closeBoardFragment();
                            }
                        });
            }
        }

        // アニメーション設定が無い場合
        if (boardview == null) {
            // アニメーションなしで閉じる
            closeBoardFragment();
        }
    }

    /**
     *  ダミーレイアウトに設定されているパラメーターを使用してBoardFragmentを閉じる。
     */
    private void closeBoardFragment() {
        // 設定済みのパラメーターを取得
        BoardFragmentParams params = getDummyLayoutParams();

        // BoardFragment閉じる処理
        resetDummyLayoutParams();
        // Turns touch cancelling off so the stage below receives touches again.
        setTouchEventCancel(false);
        if (params != null) {
            hideBoardFragment(params.fragmentclass);
        }
    }
    /**
     * BoardFragmentのパラメーター変更
     * @param params
     */
    public void changeBoardFragment(BoardFragmentParams params) {
        // 現在 表示中のBoardFragmentを非表示
        BoardFragmentParams nowparams = getDummyLayoutParams();

        if (nowparams == null) {
            // 未表示の場合は新しいBoardFragmentの表示
            nextBoardFragment(params);
            return;
        }

        Fragment fragment = getShowFragment(nowparams.fragmentclass);
        View view = fragment.getView();
        if (view != null) {
            int type = ANIME_TYPE_TABLE[nowparams.animetype][1];
                    new CloseAnimationBoardFragment(
                    getContext(),
                        view,
                        type,
                        params,
                    new CloseAnimationBoardFragment.OnNotifyListener() {
                        @Override
                        public void onNotify(BoardFragmentParams params) {
                            // 新しいBoardFragmentパラメーターを引き渡す。
                            nextBoardFragment(params);
                        }
                    });
        } else {
            // 未表示の場合は新しいBoardFragmentの表示
            nextBoardFragment(params);
        }
    }

    /**
     * Opens the board for params, going through the close-then-open transition when a board is
     * already active.
     */
    public void isOpenBoardFragment(BoardFragmentParams params) {
        if (isActiveBoardFragment()) {
            changeBoardFragment(params);
        } else {
            showBoardFragment(params);
        }
    }

    /**
     * Expects a board to be registered: the tag params and the found fragment are used without
     * null checks. The old board is only made invisible at once, and the replace in the next show
     * removes it.
     */
    public void changeBoardFragmentCloseNonAnime(BoardFragmentParams params) {
        // 現在のBoardFrgamentObj取得
        BoardFragmentParams nowparams = getDummyLayoutParams();
        Fragment nowfragmentobj = getShowFragment(nowparams.fragmentclass);
        View boardview = nowfragmentobj.getView();
        if (boardview != null) {
            boardview.setVisibility(View.INVISIBLE);
        }

        // 次のBoardFragmentObjの取得
        nextBoardFragment(params);
    }

    /* BoardFragmentの遷移アニメーション完了後の処理 */
    private void nextBoardFragment(BoardFragmentParams params) {
        // 現在のBoardFragmentの削除
        resetDummyLayoutParams();
        setTouchEventCancel(false);
        showBoardFragment(params);
    }

    /**
     * BoardFragmentタッチイベントキャンセル設定
     * @return TouchEvent設定View(ダミーレイアウト)
     */
    private CustomDummyFrameLayout setTouchEventCancel() {
        CustomDummyFrameLayout dummyLayout = setTouchEventCancel(true);
        if (dummyLayout != null) {
            dummyLayout.setOnNotifyListener(new CustomDummyFrameLayout.OnNotifyListener() {
                @Override
                public void onNotifyClick() {
                    hideBoardFragment();
                }
            });
        }
        return dummyLayout;
    }

    /**
     * Returns null when the fragment has no view yet or the container is missing, and then nothing
     * is changed.
     */
    private CustomDummyFrameLayout setTouchEventCancel(boolean touch) {
        View view = getView();
        CustomDummyFrameLayout dummyLayout = null;
        if (view != null) {
            dummyLayout = view.findViewById(R.id.board_container);
            if (dummyLayout != null) {
                dummyLayout.setTouchEventCancel(touch);
            }
        }
        return dummyLayout;
    }

    /**
     * ダミーレイアウトにBoardFragment表示パラメーター登録
     * @param params
     */
    private void setDummyLayoutParams(BoardFragmentParams params) {
        View view = getView();
        if (view != null) {
            CustomDummyFrameLayout dummyLayout = view.findViewById(R.id.board_container);
            if (dummyLayout != null) {
                dummyLayout.setTag(params);
            }
        }
    }

    /**
     * ダミーレイアウトからBoardFragment表示パラメーター削除
     */
    private void resetDummyLayoutParams() {
        View view = getView();
        if (view != null) {
            CustomDummyFrameLayout dummyLayout = view.findViewById(R.id.board_container);
            if (dummyLayout != null) {
                dummyLayout.setTag(null);
            }
        }
    }

    /**
     * ダミーレイアウトからBoardFragment表示パラメーター取得
     * @return BoardFragment表示パラメーター または null
     */
    private BoardFragmentParams getDummyLayoutParams() {
        View view = getView();
        if (view != null) {
            CustomDummyFrameLayout dummyLayout = view.findViewById(R.id.board_container);
            if (dummyLayout != null) {
                return (BoardFragmentParams) dummyLayout.getTag();
            }
        }
        return null;
    }

    /**
     * The only message type the handler knows; hideBoardFragment removes pending ones by this
     * code.
     */
    private static final int MSG_SHOW_BOARD_FRAGMENT = 1000;
    /**
     * Bound to the main looper, so queued board commits run on the UI thread after the current
     * message completes.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_BOARD_FRAGMENT:
                    BoardFragmentParams  params = (BoardFragmentParams) msg.obj;
                    showBoardFragment(params.fragmentclass,R.id.board_container,
                            params.bundle, params.anime,
                            ANIME_TYPE_TABLE[params.animetype][0], ANIME_TYPE_TABLE[params.animetype][0]);
                    break;
            }
        }
    };

    /* BoardFragmentの設定 */
    private Fragment showBoardFragment(Class fragmentclass, int resid, Bundle bundle, boolean anime, int enter, int leave) {
        String fragmentName = fragmentclass.getName();
        CollageBoardFragment boardFrg = null;
        try {
            boardFrg = (CollageBoardFragment)fragmentclass.newInstance();
            boardFrg.setOnBoardFragmentCloseListener(this);
            if (bundle != null) {
                boardFrg.setArguments(bundle);
            }
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (boardFrg != null) {
            FragmentManager  fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (anime) {
                ft.setCustomAnimations(enter, leave);
            }
            ft.replace(resid, boardFrg, fragmentName);
            ft.commit();
        }
        return boardFrg;
    }

    /* Board非表示 */
    private void hideBoardFragment(Class fragmentclass) {
        String fragmentName = fragmentclass.getName();
        FragmentManager fm = getChildFragmentManager();
        Fragment boardFrg = fm.findFragmentByTag(fragmentName);
        if (boardFrg != null) {
            if (CollagePrint.getInstance(false).isModeIDPhoto()) {
                SharedPreferences prefs = EpApp.getAppContext().getSharedPreferences("prefs_image_processing",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("extra_color_int");
                editor.apply();
            }
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(boardFrg);
            ft.commit();
        }
    }


    /********************************************
     *  Contents更新関連
     ********************************************/
    /* 用紙サイズの名前を表示 */
    protected void updatePaperSizeName(TextView paperSize) {
        // 設定内容の表示 ( 用紙サイズ )
        int size = getDocumentCurrentLayoutData().getPaperSizeId();
        if (size != -1) {
            int namecode = CollagePaperInfo.getPaperSizeNameId(size);
            paperSize.setText(namecode);
        }
    }
    /* 用紙サイズ更新 */
    protected void updatePaperSize() {
        // 選択したPaperSizeの設定
        int paperSize = getDocumentCurrentLayoutData().getPaperSizeId();
        CollagePaperData paperdata = CollagePaperInfo.getCollagePaperData(paperSize);
        getDocumentCurrentPage().setPaperData(paperdata);

        CollagePrintParamsData paramsdata = getCollagePrint().getCollagePrintParamsData();
        paramsdata.setPaperSize(paperSize);
        paramsdata.savePrintParams(getContext());
    }
    /* Contents更新 */
    /* カスタム背景更新 */
    public void setBackgroundCustom(String custom, CollageItemInfo setinfo) {

        CollagePrintDrawEngine drawengine = getCurrentPageDrawEngine();
        if (drawengine != null) {
            String pref = CollagePaperInfo.getBackgroundPatternSize(getCollagePrint().getCurrentPaperSize());
            CollageItemInfo cudstinfo = setinfo == null? new CollageItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND,
                    "CUSTOM", custom): setinfo;
            String path = CollagePrint.getCustomBackgroundFolder(getContext()) + File.separator +
                    custom + File.separator;
            drawengine.setDrawObjectBackground(cudstinfo, path, pref);
            loadContentsExecute();
        }
    }

    /* カスタム背景更新 */
    public void setBackgroundCustom(LayoutImageData layoutimage, CollageItemInfo setinfo) {
        CollagePrintDrawEngine drawengine = getCurrentPageDrawEngine();
        if (drawengine != null) {
            String pref = CollagePaperInfo.getBackgroundPatternSize(getCollagePrint().getCurrentPaperSize());
            CollageItemInfo cudstinfo = null;
            if (setinfo == null) {
                String custom = layoutimage.getId();
                cudstinfo = new CollageItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, "CUSTOM", custom);
            } else {
                cudstinfo = setinfo;
            }
            drawengine.setDrawObjectBackground(cudstinfo,
                    CollagePrint.getCustomBackgroundFolder(getContext()) + File.separator + layoutimage.getId() + File.separator, pref);
            loadContentsExecute();
        }
    }

    /* インターネット背景取込み更新 */
    public void setBackground(CollageItemInfo info) {
        CollagePrintDrawEngine drawengine = getCurrentPageDrawEngine();
        if (drawengine != null) {
            String pref = CollagePaperInfo.getBackgroundPatternSize(getCollagePrint().getCurrentPaperSize());
            String path;
            if (info.isCustomBackground()) {
                path = CollagePrint.getCustomBackgroundFolder(getContext()) + File.separator + info.getId() + File.separator;
            } else {
                String filepath = CollagePrint.getPresetContentsFolder(getContext()) + File.separator + "backgrounds" + File.separator + "infofiles" + File.separator + info.getKey() + File.separator + info.getThumbnailName();
                File f = new File(filepath);
                if (f.exists()) {
                    path = CollagePrint.getPresetContentsFolder(getContext()) + File.separator + "backgrounds" + File.separator;
                } else {
                    path = CollagePrint.getDownloadContentsFolder(getContext()) + File.separator + "backgrounds" + File.separator;
                }
            }
            drawengine.setDrawObjectBackground(info, path, pref);
            loadContentsExecute();
        }
    }

    /* 写真背景背景更新 */
    public void setPhotoBackground(CollageItemInfo info) {
        CollagePrintDrawEngine drawengine = getCurrentPageDrawEngine();
        if (drawengine != null) {
            String pref = CollagePaperInfo.getBackgroundPatternSize(getCollagePrint().getCurrentPaperSize());
            String path = CollagePrint.getPresetContentsFolder(getContext()) + File.separator + "backgrounds" + File.separator + "infofiles" + File.separator + info.getKey() + File.separator + info.getThumbnailName();
            File f = new File(path);
            if (f.exists()) {
                path = CollagePrint.getPresetContentsFolder(getContext()) + File.separator+ "backgrounds" + File.separator;
            } else {
                path = CollagePrint.getDownloadContentsFolder(getContext()) + File.separator+ "backgrounds" + File.separator;
            }
            drawengine.setDrawPhotoBackground(info, path , pref);
            loadContentsExecute();
        }
    }

    /* 背景オプション効果設定更新 */
    public void setBackgroundOption(CollageItemBackgroundOption info) {
        CollagePrintDrawEngine drawengine = getCurrentPageDrawEngine();
        if (drawengine != null) {
            drawengine.setDrawObjectBackgroundOption(info);
            loadContentsExecute();
        }
    }

    public void setDisclabelOption(float width, float height) {
        CollagePrintDrawEngine drawengine = getCurrentPageDrawEngine();
        if (drawengine != null) {
            drawengine.setDisclabelOption(width, height);
            loadContentsExecute();
        }
    }

    /* レイアウト子エインデックス選択更新 */
    public void updateLayoutView(CollagePageData pagedata, boolean draw) {
        CollagePrintDrawEngine drawengine = getCurrentPageDrawEngine();
        drawengine.setDrawElement(pagedata, draw);
        if (!draw) {
            loadContentsExecute();
        }
    }

    /* プレビュー(A)Function */
    protected void loadContentsforPreview(boolean draw) {
        mFragmentCaller = "LOAD_FROM_PREVIEW";
        loadContentsExecute(draw,true);
    }

    /* コンテンツ読み込み実行 */
    protected void loadContentsExecute() {
        loadContentsExecute(false);
    }

    protected void loadContentsExecute(boolean apf) {
        loadContentsExecute(apf,true);
    }

    /**
     * The back operation stays disabled until the draw-engine callback runs. The dummy layout is
     * shown only together with the progress bar, and only when isPreview is true. Nothing happens,
     * including the back lock, when there is no current draw engine.
     */
    protected void loadContentsExecute(boolean apf , boolean isPreview) { // if isPreview{ プレビューの時は読み込み中ダイアログ表示}

        CollagePrintDrawEngine drawengine = getCurrentPageDrawEngine();
        if (drawengine != null) {
            ((CollagePrintActivity) Objects.requireNonNull(getActivity())).setDisableDisableBackOpration(true);
            // プログレスバー表示
            // 一覧の時は表示しないようにする。
            if (isPreview){
                if (mProgress != null) {
                    mProgress.setVisibility(View.VISIBLE);
                    if (mDummyLayout != null) {
                        mDummyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            drawengine.setApfMode(apf);
            drawengine.setCallerContext(mFragmentCaller);
            drawengine.loadContents(getDrawEngineCallback());
        }
    }

    /**
     * On completion the page is redrawn, the overlay is hidden, back is re-enabled and
     * loadContentsAfter runs, in that order, so listeners see the redrawn page.
     */
    private CollagePrintDrawEngine.DrawEngineCallback getDrawEngineCallback() {
        return new CollagePrintDrawEngine.DrawEngineCallback() {
            @Override
            public void notifyDrawEngine(int count) {
                updateLayoutView();
                if (mProgress != null) {
                    mProgress.setVisibility(View.GONE);
                    if (mDummyLayout != null) {
                        mDummyLayout.setVisibility(View.GONE);
                    }
                }
                ((CollagePrintActivity) Objects.requireNonNull(getActivity())).setDisableDisableBackOpration(false);
                loadContentsAfter();
            }
        };
    }

    /**
     * The one-shot listener takes precedence: if both it and the palette flag are set, only the
     * listener fires and the flag waits for the next reload. The palette refresh goes to every
     * BoardSelectBackgroundFragment among the child fragments.
     */
    private void loadContentsAfter() {
        if (mOnNotifyloadContentsListener != null) {
            mOnNotifyloadContentsListener.OnNotifyloadContents();
            mOnNotifyloadContentsListener = null;
        } else if (mUpdateBackgroundOptionPalette) {
            mUpdateBackgroundOptionPalette = false;
            List<Fragment> boardFrgList  = getChildFragmentManager().getFragments();
            if (boardFrgList == null) {
                return;
            }
            for (Fragment boardFrg : boardFrgList) {
                if (boardFrg instanceof BoardSelectBackgroundFragment) {
                    ((BoardSelectBackgroundFragment) boardFrg).updateBackgroundOptionPalette();
                }
            }
        }
    }

    /* 現在表示レイアウトView取得 */
    protected CollagePrintLayoutView getcurrentLayoutView() {
        View pageview = null;
        int item = mCustomViewPager.getCurrentItem();
        pageview = mCustomViewPager.getChildAt(item);
        CollagePrintLayoutView layoutview = pageview.findViewById(R.id.edit_page_layout);
        return layoutview;
    }

    /* 現在表示レイアウトView Draw Command */
    public void updateLayoutView() {
        CollagePrintLayoutView layoutview = getcurrentLayoutView();
        layoutview.invalidate();
    }

    /* 現在表示レイアウトViewの描画Engine取得 */
    public CollagePrintDrawEngine getCurrentPageDrawEngine() {
        View pageview = null;
        int item = mCustomViewPager.getCurrentItem();
        Log.d("CollagePrintDrawEngine", "Current Item Position == " + item);
        pageview = mCustomViewPager.getChildAt(item);
        CollagePrintLayoutView layoutview = pageview.findViewById(R.id.edit_page_layout);
        return layoutview.getLayoutDrawEngine();
    }

    /* Apf設定 */
    public void setApf(boolean set) {
        CollagePrintDrawEngine drawengee = getCurrentPageDrawEngine();
        if (drawengee != null) {
            loadContentsExecute(set);
        }
    }

    /* 印刷コマンド */
    protected void commandPrint() {
        EffectParames effectParames = new EffectParames();
        effectParames.setApf(mEnhanceApf == 0);
        CollageTaskMakePrintData task = new CollageTaskMakePrintData(getContext(),
                getCollagePrint(), EpApp.getCollageCache(), false,
                new CollageTaskMakePrintData.CollageTaskMakePrintDataCallback() {
                    @Override
                    public void notifyCollageTaskMakePrintData(String fileName) {
                        runPrint(fileName);
                    }
                    @Override
                    public void notifyCollageTaskMakePrintDataCancel() {
                    }
                });
        task.executeJob(effectParames);
    }

    /**
     * Empty hooks for subclasses.
     */
    protected void commandFunc1() {}
    protected void commandFunc2() {}
    protected void commandFunc3() {}
    protected void commandFunc4() {}

    /**
     * Starts the print progress screen for the single produced image; its result arrives in
     * requestPrintActivityResult.
     */
    protected void runPrint(String filePath) {
        Intent intent = new Intent(getContext(), PhotoBookPrintProgress.class);
        intent.putExtra("PrintSimpleImage", filePath);
        intent.putExtra("PRINT_SIMPLE", true);
        requestPrintLauncher.launch(intent);
    }

    /* カスタム背景設定 */
    public void boardCustomBackground() {

        Intent i = new Intent(getActivity(), ImageSelectActivity.class);
        i.putExtra("param_select_mode", 1);
        i.putExtra("param_scr_ori_smart", 1);
        backgroundPhotoLauncher.launch(i);
    }

    /**
     * Replaces the current board without a close animation by the add-custom-background board in
     * edit mode for the given id.
     */
    public void boardEditCustomBackground(String id) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("CLOSE_BUTTON", true);
        bundle.putString("EDIT_ID", id);
        changeBoardFragmentCloseNonAnime(new BoardFragmentParams
                (BoardAddCustomBackgroundFragment.class, C_DARK_MASK,
                        false,bundle,ANIME_TYPE_R));
    }

    /**
     * Same board as above, fed with a list of image paths instead of an edit id.
     */
    public void boardAddCustomBackground(boolean editback, ArrayList<String> paths) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("CLOSE_BUTTON", true);
        bundle.putStringArrayList("PATH_LIST", paths);
        changeBoardFragmentCloseNonAnime(new BoardFragmentParams
                (BoardAddCustomBackgroundFragment.class, C_DARK_MASK,
                        false,bundle,ANIME_TYPE_R));
    }

    /**
     * Adds the matching content URIs next to the paths in the bundle.
     */
    public void boardAddCustomBackground(boolean editback, ArrayList<String> paths, ArrayList<Uri> uris) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("CLOSE_BUTTON", true);
        bundle.putStringArrayList("PATH_LIST", paths);
        bundle.putParcelableArrayList("URI_LIST",uris);
        changeBoardFragmentCloseNonAnime(new BoardFragmentParams
                (BoardAddCustomBackgroundFragment.class, C_DARK_MASK,
                        false, bundle,ANIME_TYPE_R));
    }

    /**
     * A null id selects every folder and also removes the top custom image folder.
     */
    public void deleteCustomImageDataAll() {
        deleteCustomImageData(null);
    }

    /* 現在のレイアウトコンテンツのみカスタムイメージ削除 */
    public void deleteCustomImageData() {
        // レイアウトデータのカスタムイメージフォルダーを登録したカスタムフォルダーIDから削除する。
        for(String id : getDocumentData().getImageDataIdList()) {
            deleteCustomImageData(id);
        }
    }

    /**
     * Names are compared ignoring case. For a given id, the files in the first matching folder are
     * deleted, then the folder itself, and the loop stops. For null every folder is emptied and
     * removed, then the top folder. Nothing happens when the top folder cannot be listed.
     */
    public void deleteCustomImageData(String id) {
        // カスタムフォルダ中身削除
        String topfolder = CollagePrint.getCustomImageFolder(getContext()) + File.separator;
        File videofolder = new File(topfolder);
        File[] folderlist = videofolder.listFiles();
        if (folderlist != null) {
            for(File folder : folderlist) {
                String folderid = folder.getName();
                // idがnullの場合は全フォルダが対象
                if (id == null || folderid.equalsIgnoreCase(id)) {
                    File delfile = new File(topfolder + folderid);
                    File[] deletelist = delfile.listFiles();
                    if (deletelist != null) {
                        for(File delete : deletelist) {
                            delete.delete();
                        }
                        delfile.delete();
                    }
                    if (id != null) {
                        break;
                    }
                }
            }
            // カスタムフォルダ削除
            if (id == null) {
                videofolder.delete();
            }
        }
    }

    /* 保存されている印刷設定をロード */
    public boolean loadPrintSettings(Context ctx) {
        if (ctx == null) {
            return false;
        }

        /* 用紙サイズのデフォルト 設定*/
        EpApp.getCollageLayoutData(false);
        mPaperSizeId = getCollagePrint().getCurrentPaperSize();
        printerPreference(true);

        // 以下の設定はSharedPreferencesから取得
        SharedPreferences data = ctx.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        if (data != null) {
            mPrinterName = data.getString("PRINTER_NAME", null);
            mPaperTypeId = data.getInt("PAPER_TYPE", 11);
            mLayout = data.getInt("LAYOUT", 2);
            mEnhanceApf = data.getInt("APF", 1);

            /* コラージュ以外で縁なし非対応の用紙種類の場合は用紙種類を11にする。*/
            if (!getCollagePrint().isModeCollageFamily() &&
                    !ColoringBookUtils.isBorderlessPapertype(mPrinterName,mPaperSizeId,mPaperTypeId)) {
                mPaperTypeId = 11;
            }

            return true;
        }
        return false;
    }

    /* プリンター設定Preferences変更 */
    public boolean printerPreference(boolean toprint) {
        boolean result = false;
        String option_name = null;
        if( getCollagePrint().isModeCollageCreativePlus() || getCollagePrint().isModeCollageSharedFromEtdx()) {
            option_name = "CreatePlusPrintSetting";
        } else {
            option_name = "CollagePrintSetting";
        }

        if(toprint) {
            // Preference設定から印刷設定へ変更
            result = copyPreference(option_name, "PrintSetting");
        } else {
            // 印刷設定からPreference設定へ変更
            result = copyPreference("PrintSetting",option_name);
        }
        return result;
    }

    /* 用紙種類以外のPreference情報コピー */
    private boolean copyPreference(String fromname, String toname) {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        boolean result = false;
        SharedPreferences frompref = activity.getSharedPreferences(fromname, Context.MODE_PRIVATE);
        SharedPreferences endpref = activity.getSharedPreferences(toname, Context.MODE_PRIVATE);
        if (frompref != null) {
            int size = frompref.getInt("PAPER_SIZE", -1);
            int quality = frompref.getInt("QUALITY", 4);
            int source = frompref.getInt("PAPER_SOURCE",128);
            int apf = frompref.getInt("APF",1);
            int type = frompref.getInt("PAPER_TYPE",11);
            int layout = frompref.getInt("LAYOUT",1);

            SharedPreferences printpref = activity.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
            if (printpref != null) {
                // Lionel品質チェック対象、または品質が1の場合は品質を2にする。
                String printername = printpref.getString("PRINTER_NAME", null);
                if (PersonalStationeryPrintActivityViewImageSelect.needCheckLionelQualityForSetting(printername, type, layout)
                        || quality == 1) {
                    quality = 2;
                }
            }

            if (endpref != null) {
                SharedPreferences.Editor editor = endpref.edit();
                if (editor != null) {
                    editor.putInt("PAPER_SIZE", size);
                    editor.putInt("QUALITY", quality);
                    editor.putInt("PAPER_SOURCE",source);
                    editor.putInt("APF",apf);
                    editor.putInt("LAYOUT",layout);
                    editor.commit();
                    result = true;
                }
            }
        }
        return result;
    }

    /* 用紙種類のみPreference情報コピー  */
    public boolean copyPaperTypeToPreference(String fromname, String toname) {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        boolean result = false;
        SharedPreferences frompref = activity.getSharedPreferences(fromname, Context.MODE_PRIVATE);
        SharedPreferences endpref = activity.getSharedPreferences(toname, Context.MODE_PRIVATE);
        if (frompref != null) {
            int type = frompref.getInt("PAPER_TYPE",11);
            if (endpref != null) {
                SharedPreferences.Editor editor = endpref.edit();
                if (editor != null) {
                    editor.putInt("PAPER_TYPE", type);
                    editor.apply();
                    result = true;
                }
            }
        }
        return result;
    }

    /* レイアウト設定初期化 */
    protected void initLayoutSetting() {
        String option_name = null;
        if( getCollagePrint().isModeCollageCreativePlus() || getCollagePrint().isModeCollageSharedFromEtdx()) {
            option_name = "CreatePlusPrintSetting";
        } else if(getCollagePrint().isModeCollageFamily()){
            option_name = "CollagePrintSetting";
        }
        else if(getCollagePrint().isModeIDPhoto()){
            option_name = "IDPhotoPrintSetting";
        }
        else{
            option_name = "DesignPaperPrintSetting";
        }

        if( getCollagePrint().isModeCollageFamily()  || getCollagePrint().isModeDesignPaper() || getCollagePrint().isModeIDPhoto()) {
            SharedPreferences pref = EpApp.getAppContext().getSharedPreferences(option_name , Context.MODE_PRIVATE);
            SharedPreferences printpref = EpApp.getAppContext().getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);

            if (pref != null) {
                // The printer name, or "" when none is saved, is used for all the support checks
                // below.
                String pefix = printpref.getString("PRINTER_NAME", "");

                int currentsizeid = pref.getInt("PAPER_SIZE", -1);
                int setsizeid = getCollagePrint().getCollagePrintParamsData().getPaperSize();

                int currenttypeid = pref.getInt("PAPER_TYPE", -1);
                int newtypeid = currenttypeid;

                int currentlayoutid = pref.getInt("LAYOUT", -1);
                int newlayoutid = currentlayoutid;

                int newsizeid;
                // An unset stored size falls back to the document's layout size, which is neither
                // checked nor saved here.
                if (currentsizeid == -1) {
                    newsizeid = getDocumentCurrentLayoutData().getPaperSizeId();
                } else {
                    // A stored size always gives way to the size in the print parameters when they
                    // differ. If the library does not list the result, the locale default replaces
                    // it and is saved.
                    newsizeid = currentsizeid;
                    if (newsizeid != setsizeid) {
                        newsizeid = setsizeid;
                    }
                    if (isPaperSizeSupported(newsizeid) == false) {
                        newsizeid = getDefaultPaperSize();
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("PAPER_SIZE", newsizeid);
                        editor.apply();
                    }
                }

                // An unset type starts at 0 in design paper mode and at 11 otherwise, then falls
                // back to getDefaultPaperType if the printer does not offer it for the size.
                if (currenttypeid == -1) {
                    newtypeid = getCollagePrint().isModeDesignPaper() ? 0 : 11;
                }
                if (!isPaperTypeSupported(pefix, newsizeid, newtypeid)) {
                    newtypeid = getDefaultPaperType(pefix, newsizeid);
                }
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("PAPER_TYPE", newtypeid);
                editor.apply();

                // Both branches write the same three keys; the first covers a never-saved layout,
                // the second a saved one the library no longer offers.
                if (currentlayoutid == -1) {
                    newlayoutid = getDefaultLayoutSetting(pefix, newsizeid, newtypeid);
                    editor = pref.edit();
                    editor.putInt("LAYOUT", newlayoutid);
                    editor.putInt("PAPER_TYPE", newtypeid);
                    editor.putInt("PAPER_SIZE", newsizeid);
                    editor.apply();
                } else if (!isLayoutSupported(pefix, newsizeid, newtypeid, currentlayoutid)) {
                    newlayoutid = getDefaultLayoutSetting(pefix, newsizeid, newtypeid);
                    editor = pref.edit();
                    editor.putInt("LAYOUT", newlayoutid);
                    editor.putInt("PAPER_TYPE", newtypeid);
                    editor.putInt("PAPER_SIZE", newsizeid);
                    editor.apply();
                }
            }
        }
    }

    /* デフォルトレイアウト設定 */
    protected int getDefaultLayoutSetting(String prefix, int papersize, int papertype) {
        return ColoringBookUtils.isBorderlessPapertype(prefix, papersize, papertype)
                &&  ColoringBookUtils.isBorderlessPapersize("", papersize) ?
                1 : 2;
    }

    /* デフォルト用紙サイズ設定 */
    protected int getDefaultPaperSize() {
        if( !Locale.getDefault().getCountry().equals(Locale.US.getCountry())
                && !Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry()) ) {
            return 0;
        }
        else {
            return 1;
        }
    }

    /* デフォルト用紙種類 */
    protected int getDefaultPaperType(String printername, int papersize) {
        int papertype = 11;
        int[] typelist = getPaperType(printername, papersize);
        if (typelist != null) {
            for (int type : typelist) {
                papertype = type;
                if (papertype == 0) {
                    if (getCollagePrint().isModeDesignPaper()) {
                        break;
                    }
                } else if (papertype == 11) {
                    if (getCollagePrint().isModeCollageFamily() || getCollagePrint().isModeIDPhoto()) {
                        break;
                    }
                }
                papertype = typelist[0];
            }
        }
        return papertype;
    }

    /* サポートされている用紙サイズか */
    public boolean isPaperSizeSupported(int papersize) {
        int sizelist[] = EscprLib.getInstance().get_paper_size();
        if (sizelist != null) {
            for (int i = 0; i < sizelist.length ; i++) {
                if (sizelist[i] == papersize) {
                    return true;
                }
            }
        }
        return false;
    }

    /* サポートされている用紙種類か */
    public boolean isPaperTypeSupported(String printername, int papersize, int papertype) {
        int[] typelist = getPaperType(printername, papersize);
        if (typelist != null) {
            for(int i = 0 ; i < typelist.length ; i++ ) {
                if (typelist[i] == papertype) {
                    return true;
                }
            }
        }
        return false;
    }

    /* サポートされているレイアウトか */
    private boolean isLayoutSupported(String printername, int papersize,int papertype, int layouttype) {
        int sizeindex = -1;

        int sizelist[] = EscprLib.getInstance().get_paper_size();
        if( sizelist != null ) {
            for(int i = 0 ; i < sizelist.length ; i++ ) {
                if ( sizelist[i] == papersize) {
                    sizeindex = i;
                    break;
                }
            }
            if( sizeindex < 0 ) {
                return false;
            }
            int typeindex;

            int[] typelist = getPaperType(printername, papersize);
            if( typelist != null ) {
                // The filtered list from getPaperType decides whether the type is offered; the
                // index passed to get_layout is looked up in the library's own type list.
                for(typeindex = 0 ; typeindex < typelist.length ; typeindex++ ) {
                    if( typelist[typeindex] == papertype ) {
                        // 用紙種類普通紙の場合は、フチあり100％拡大が印刷できるかどうかのチェックを行う。
                        if( papertype == 0) {
                            if( layouttype == 1 && ColoringBookUtils.isBorderlessPapersize("",papersize)) {
                                if (ColoringBookUtils.isShowPlainPaper(printername,papersize) &&
                                        !ColoringBookUtils.isNotSupportBorderlessPlainPaper(printername)) {
                                    return true;
                                }
                            }
                        }

                        int libtypeindex = -1;
                        int[] libtypelist = EscprLib.getInstance().get_paper_type(sizeindex);
                        if (libtypelist != null) {
                            for (int j = 0; j < libtypelist.length; j++) {
                                if (libtypelist[j] == papertype) {
                                    libtypeindex = j;
                                    break;
                                }
                            }
                        }
                        int[] layoutlist = libtypeindex < 0 ? null : EscprLib.getInstance().get_layout(sizeindex, libtypeindex);
                        if( layoutlist != null ) {
                            for(int i = 0 ; i < layoutlist.length ; i++ ){
                                if(layoutlist[i] == layouttype) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /* 用紙サイズのサポートされている用紙種類 */
    protected int[] getPaperType(String printername, int papersize) {
        int papertypelist[] = null;

        int sizeindex = -1;
        int sizelist[] = EscprLib.getInstance().get_paper_size();
        if( sizelist != null ) {
            for(int i = 0 ; i < sizelist.length ; i++ ) {
                if ( sizelist[i] == papersize) {
                    sizeindex = i;
                    break;
                }
            }
            if( sizeindex < 0 ) {
                return papertypelist;
            }
            int mastertypelist[] = new int[]{};
            if(getCollagePrint().isModeDesignPaper()) {
                mastertypelist = CollagePaperInfo.getDesignPaperPaperTypeMasterList();
            }
            else if (getCollagePrint().isModeCollageFamily()) {
                mastertypelist = CollagePrintSettingScr.mPaperTypeMasterList;
            }
            int typelist[] = EscprLib.getInstance().get_paper_type(sizeindex);
            if (typelist != null) {
                // The list holds boxed Integers, unboxed again when copied into the int array.
                ArrayList list = new ArrayList();
                for( int type : typelist ) {
                    boolean match = false;
                    if (mastertypelist.length > 0) {
                        for (int mastertype : mastertypelist) {
                            if (type == mastertype) {
                                match = true;
                                break;
                            }
                        }
                    }
                    // マスターリストがある場合はマスターリストに含まれる用紙種類のみ
                    if (mastertypelist.length == 0 || match) {
                        list.add(type);
                    }
                }
                if (list.size() > 0) {
                    papertypelist = new int[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        papertypelist[i] = (int)list.get(i);
                    }
                } else {
                    papertypelist = new int[]{0,11};
                }
            } else {
                papertypelist = new int[]{0,11};
            }
        }

        return papertypelist;



    }

    /* Activityとのデータ受け渡し用出力 */
    public interface OnNotifyStageFragmentListener {
        void onNotify();
        void onNotifyChangeStage(int index, Bundle data);
        void onNotifyFinish();
    }

    /* コンポーネント初期化 */
    protected void initialSetting() {}
    protected void closePaletteView() {}

    @Override
    public void onClick(View v) {}

    /**
     * Registered in a field initializer so registration happens while the fragment is being
     * created, as registerForActivityResult requires; results go to
     * backgroundSinglePhotoActivityResult.
     */
    protected ActivityResultLauncher backgroundPhotoLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                backgroundSinglePhotoActivityResult(result);
            }
        });

    /**
     * Empty by default; subclasses handle the photo picked for a custom background.
     */
    protected void backgroundSinglePhotoActivityResult(ActivityResult result) {}

    /**
     * Receives the result of the print progress screen started by runPrint.
     */
    protected ActivityResultLauncher requestPrintLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                requestPrintActivityResult(result);
            }
        });

    /**
     * Empty by default; subclasses react when the print screen returns.
     */
    protected void requestPrintActivityResult(ActivityResult result) {
    }

    /**
     * Empty hook for subclasses.
     */
    public void setVergeData() {}
}
