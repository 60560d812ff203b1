/*
 * Base class for the board panels shown over the collage stage. It closes through a listener that
 * closeBoardFragment notifies. Its close button either goes back to the apply-stroke board, when a
 * stroke color board is among the parent's fragments, or closes the panel. It also blocks touches
 * on board frames and maps between SeekBar progress and double values. onCreateView runs the
 * initialSetting hook before the base view is created. onViewCreated tints the view with the mask
 * color from the BoardFragmentParams tag on its parent. Most lifecycle overrides only call super.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.controller.PaletteViewController;
import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;

import java.util.ArrayList;
import java.util.List;

public class CollageBoardFragment extends CollageBaseFragment implements View.OnClickListener {
    String LOGTAG = "FM_CollageBoard";

    public ArrayList<BoardMenu> mBoardMenuList;
    public String[] BOARD_MENU_TITLE_LIST ;
    public int[] BOARD_MENU_ICON_LIST;
    public String[] BOARD_MENU_ITEM_ID;
    /**
     * Reset to null at each onCreateView; closePalette does nothing until a subclass assigns a
     * controller.
     */
    public PaletteViewController mPaletteViewController;

    public interface OnNotifyBoardFragmentCloseListener{
        void onNotifyBoardFragmentClose();
    }
    /**
     * Set by the host; while it is null, closeBoardFragment does nothing at all.
     */
    private OnNotifyBoardFragmentCloseListener mOnNotifyBoardFragmentCloseListener = null;

    public void setOnBoardFragmentCloseListener(OnNotifyBoardFragmentCloseListener listener){
        mOnNotifyBoardFragmentCloseListener = listener;
    }
    @Override
    public void onClick(View v) {

    }

    public void closeBoardFragment(){
        // The activity's back button is enabled again only when a close listener exists and has
        // been notified. The cast requires the host activity to be a CollagePrintActivity.
        if(mOnNotifyBoardFragmentCloseListener != null){
            mOnNotifyBoardFragmentCloseListener.onNotifyBoardFragmentClose();

            CollagePrintActivity collagePrintActivity = (CollagePrintActivity)getActivity();
            if(collagePrintActivity != null){
                collagePrintActivity.setDisableNavigationBackButton(false);
            }
        }
    }

    View setCloseListener(View v , int closebuttonid){
        // The view must contain the given button id. The button is returned so that callers such
        // as setupCloseButton can set its visibility.
        View closeButton = v.findViewById(closebuttonid);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 色選択ボードが表示中の場合はストローク適用ボードへ戻る
                if(isSelectColorFragmentExisted()) {
                    Bundle bundle = new Bundle();
                    // The CLOSE_BUTTON flag makes the apply-stroke board show its close button
                    // through setupCloseButton.
                    bundle.putBoolean("CLOSE_BUTTON",true);
                    Fragment fragment = getParentFragment();
                    if(fragment != null) {
                        ((CollageStageFragment) fragment).changeBoardFragment(new BoardFragmentParams(BoardApplyStrokeFragment.class, C_TRANSPARENT, false, bundle, ANIME_TYPE_B));
                    }
                }
                else {
                    closeBoardFragment();
                }
            }
        });
        return closeButton;
    }

    private boolean isSelectColorFragmentExisted(){
        FragmentManager fm =  getParentFragmentManager();
        List<Fragment> list = fm.getFragments();
        boolean existed = false;
        for(Fragment f : list) {
            // The class must match exactly, so a subclass of BoardSelectStrokeColorFragment would
            // not count.
            if (f.getClass().equals(BoardSelectStrokeColorFragment.class)) {
                existed = true;
            }
        }
        return existed;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPaletteViewController = null;
        // initialSetting runs before the view is created, so subclasses can prepare tab data that
        // their views need.
        initialSetting();
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit,enter,nextAnim);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The container's parent carries the BoardFragmentParams as its tag. If the tag is null,
        // the background is left unchanged.
        View div = (View)view.getParent();
        BoardFragmentParams params = (BoardFragmentParams)div.getTag();

        if(params != null) {
            view.setBackgroundColor(params.maskcolor);
        }


        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void initialSetting(){

    }

    protected void disableBoardTouch(View div){
        if(div != null) {
            // If the layout has no board_framelayout, nothing is blocked.
            disableTouch(div.findViewById(R.id.board_framelayout));
        }
    }

    protected void setupCloseButton(View div){
        // The close button is hidden unless the arguments carry CLOSE_BUTTON set to true.
        boolean closebutton = false;
        Bundle bundle = getArguments();
        if(bundle != null){
            closebutton = bundle.getBoolean("CLOSE_BUTTON",false);
        }
        View cbutton = setCloseListener(div, R.id.close_button);
        cbutton.setVisibility(closebutton ? View.VISIBLE : View.GONE);
    }

    private void disableTouch(View div){
        if(div != null) {
            div.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch that reaches the frame itself, so it
                    // does not fall through to views behind the board.
                    return true;
                }
            });
        }
    }

    public void closePalette(){
        if(mPaletteViewController != null){
            mPaletteViewController.closePalette();
        }
    }

    /**
     * Public entry point for hosts; it forwards to the hideBoard hook, which does nothing unless a
     * subclass overrides it.
     */
    public void notifyHideBoard(){
        hideBoard();
    }
    protected void hideBoard(){
    }

    /**
     * Linear map from progress to value; pmax must differ from pmin. Example: progress 50 with
     * pmin 0, pmax 100, min 0.5 and max 2.5 gives 50*2.0/100 = 1.0, plus 0.5, which is 1.5.
     */
    protected double mapSeekBarProgressToValue(int progress,double min, double max,int pmin, int pmax){
        double value;
        value = (progress - pmin)*(max-min)/(pmax-pmin);
        value = value + min;
        return value;
    }

    /**
     * Inverse of the map above, truncated toward zero; max must differ from min. Example with the
     * same ranges: value 1.5 gives 1.0*100/2.0 = 50, while 1.49 gives 49.5, which becomes 49.
     */
    protected int mapValueToSeekBarProgress(double value,double min, double max,int pmin, int pmax){
        int progress;
        progress = (int)((value - min)*(pmax-pmin)/(max-min) + pmin);
        return progress;
    }



    /**
     * One board menu entry: its title, its icon resource id and its item id. It is an inner class,
     * so each instance is tied to a board fragment.
     */
    public class  BoardMenu{
        public String mTitle;
        public int mIconId;
        public String mItemId;
        public  BoardMenu(String title,int iconid,String itemid){
            mTitle = title;
            mIconId = iconid;
            mItemId = itemid;
        }
    }

}
