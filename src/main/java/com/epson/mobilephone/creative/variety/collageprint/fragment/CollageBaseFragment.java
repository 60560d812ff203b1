/*
 * Shared base for the collage screens. It holds mask colours, slide-animation pairs, menu function
 * keys and a holder describing a board fragment to show, and it registers four image-picker
 * launchers. Each launcher forwards its result to an empty protected hook that subclasses
 * override, so which hook runs depends on which call method opened the picker. The data getters
 * chain from the host activity's CollagePrint object to the document, its current page and that
 * page's layout, so they work only while the fragment is attached to a CollagePrintActivity.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_Ok;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;

import java.util.ArrayList;

public class CollageBaseFragment  extends Fragment implements CollagePrint.CollagePrintDefine, CollagePrint.CollageStatusCode {
    /**
     * Black at alpha 0x8d is a semi-transparent dimming colour; C_TRANSPARENT is fully clear.
     */
    public int C_DARK_MASK = Color.argb(0x8d, 0, 0, 0 );
    public int C_TRANSPARENT = Color.argb(0, 0, 0, 0 );

    /**
     * Each row pairs an enter animation (index 0) with its exit animation (index 1), and rows are
     * indexed by ANIME_TYPE_L, T, R and B.
     */
    public static int[][] ANIME_TYPE_TABLE = {
            {R.anim.effect_left_to_right_in, R.anim.effect_left_to_right_out},
            {R.anim.effect_top_to_bottom_in, R.anim.effect_top_to_bottom_out},
            {R.anim.effect_right_to_left_in, R.anim.effect_right_to_left_out},
            {R.anim.effect_bottom_to_top_in, R.anim.effect_bottom_to_top_out}
    };
    /**
     * -1 lies outside the table's rows, so it must be tested before it is used as an index.
     */
    public static int ANIME_TYPE_N = -1;
    public static int ANIME_TYPE_L = 0;
    public static int ANIME_TYPE_T = 1;
    public static int ANIME_TYPE_R = 2;
    public static int ANIME_TYPE_B = 3;

    public enum FRAGMENT_VIEW_TYPE {
        STAGE_FRAGMENT,
        BOARD_FRAGMENT,
        PALETTE_LAYOUT
    }

    // 表示フラグメント定義
    public class BoardFragmentParams {
        /**
         * Describes one board fragment to show: its class, the mask colour behind it, whether a
         * touch outside closes it, its arguments and its slide animation. It is an inner class, so
         * each instance needs an enclosing CollageBaseFragment.
         */
        public Class fragmentclass;
        public int maskcolor;
        public boolean touchclose;
        public Bundle bundle;
        public boolean anime;
        public int animetype;

        public BoardFragmentParams(Class fragmentCls, int maskColor, boolean touchClose, Bundle bnd, boolean anim, int animType) {
            setBoardFragmentParames( fragmentCls,  maskColor,  touchClose, bnd, anim, animType);
        }

        /**
         * Passing an animation type also turns animation on.
         */
        public BoardFragmentParams(Class fragmentCls, int maskColor, boolean touchClose, Bundle bnd, int animType) {
            setBoardFragmentParames( fragmentCls,  maskColor,  touchClose, bnd, true, animType);
        }

        /**
         * Without animation arguments, anime is false and animetype is 0, the left-slide row,
         * which matters only if anime is later set to true.
         */
        public BoardFragmentParams(Class fragmentCls, int maskColor, boolean touchClose, Bundle bnd) {
            setBoardFragmentParames( fragmentCls,  maskColor,  touchClose, bnd, false, 0);
        }

        private void setBoardFragmentParames(Class fragmentCls, int maskColor, boolean touchClose, Bundle bnd, boolean anim, int animType) {
            fragmentclass = fragmentCls;
            maskcolor = maskColor;
            touchclose = touchClose;
            bundle = bnd;
            anime = anim;
            animetype = animType;
        }
    }

    // 文字列データ
    public static String FUNC_SELECT_PHOTO = "FUNC_SELECT_PHOTO";
    public static String FUNC_ADD_TEXT = "FUNC_ADD_TEXT";
    public static String FUNC_ADD_STAMP = "FUNC_ADD_STAMP";
    public static String FUNC_ADD_IMAGE = "FUNC_ADD_IMAGE";

    public static String FUNC_CHANGE_LAYOUT = "FUNC_CHANGE_LAYOUT";
    public static String FUNC_CHANGE_PAPER_SIZE = "FUNC_CHANGE_PAPER_SIZE";
    public static String FUNC_CHANGE_BACKGROUND = "FUNC_CHANGE_BACKGROUND";
    public static String FUNC_ADJUSTMENT_VERGE = "FUNC_ADJUSTMENT_VERGE";
    public static String FUNC_DISCLABEL_OPTION = "FUNC_DISCLABEL_OPTION";

    public static String FUNC_ACTION_PAGE = "FUNC_ACTION_PAGE";
    public static String FUNC_PAGE_ADD = "FUNC_PAGE_ADD";
    public static String FUNC_PAGE_DEL = "FUNC_PAGE_DEL";
    public static String FUNC_PAGE_LIST = "FUNC_PAGE_LIST";
    public static String FUNC_PAGE_SAVE = "FUNC_PAGE_SAVE";

    public static String FUNC_OBJECT_STAMP = "FUNC_OBJECT_STAMP";
    public static String FUNC_OBJECT_TEXT = "FUNC_OBJECT_TEXT";
    public static String FUNC_OBJECT_IMAGE = "FUNC_OBJECT_IMAGE";
    public static String FUNC_OBJECT_BACKGROUND = "FUNC_OBJECT_BACKGROUND";

    public static String FUNC_LAYOUT_LAYOUT = "FUNC_LAYOUT_LAYOUT";
    public static String FUNC_LAYOUT_PAPER_SIZE = "FUNC_LAYOUT_PAPER_SIZE";
    public static String FUNC_LAYOUT_ADJUSTMENT_VERGE = "FUNC_LAYOUT_ADJUSTMENT_VERGE";
    public static String FUNC_LAYOUT_BACKGROUND = "FUNC_LAYOUT_BACKGROUND";

    /**
     * The launchers are registered in field initialisers, during construction. AndroidX requires
     * registration before the fragment is created, so moving this into a later lifecycle callback
     * would throw.
     */
    protected ActivityResultLauncher multiPhotoLauncher =  registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            multiPhotoActivityResult(result);
        }
    });
    /**
     * Empty hook that subclasses override to receive the result of the picker opened by
     * callMultiPhoto.
     */
    protected void multiPhotoActivityResult(ActivityResult result) {}

    protected ActivityResultLauncher singlePhotoRLauncher =  registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            singlePhotoRActivityResult(result);
        }
    });
    protected void singlePhotoRActivityResult(ActivityResult result) {}

    protected ActivityResultLauncher singlePhotoSLauncher =  registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            singlePhotoSActivityResult(result);
        }
    });
    protected void singlePhotoSActivityResult(ActivityResult result) {}

    protected ActivityResultLauncher changeSinglePhotoLauncher =  registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            changeSinglePhotoActivityResult(result);
        }
    });
    protected void changeSinglePhotoActivityResult(ActivityResult result) {}

    public void callMultiPhoto(boolean isRestore) {
        // The number of empty photo frames on the current layout caps how many images can be
        // picked. At 0 the picker is not opened, and an alert shows the max_image message instead.
        int blankPhotoFrame = getDocumentCurrentLayoutData().getBlankPhotoFrame();
        if (blankPhotoFrame > 0) {
            Intent intentPhoto = new Intent(getActivity(), ImageSelectActivity.class);
            intentPhoto.putExtra("param_max_select_number", blankPhotoFrame);
            intentPhoto.putExtra("param_select_mode", 1);
            intentPhoto.putExtra("param_scr_ori_smart", 1);
            multiPhotoLauncher.launch(intentPhoto);
        } else {
            new Dialog_AlertMessage_Ok(this, R.string.max_image);
        }
    }

    public void callSinglePhoto(boolean isRstore) {
        Intent intentPhoto = new Intent(getActivity(), ImageSelectActivity.class);
        intentPhoto.putExtra("param_select_mode", 1);
        intentPhoto.putExtra("param_scr_ori_smart", 1);
        // The flag only chooses the launcher: true sends the result to singlePhotoRActivityResult,
        // false to singlePhotoSActivityResult.
        if (isRstore) {
            singlePhotoRLauncher.launch(intentPhoto);
        } else {
            singlePhotoSLauncher.launch(intentPhoto);
        }
    }

    public void callChangePhoto() {
        Intent intentPhoto = new Intent(getActivity(), ImageSelectActivity.class);
        intentPhoto.putExtra("param_select_mode", 1);
        intentPhoto.putExtra("param_scr_ori_smart", 1);
        // The result arrives in changeSinglePhotoActivityResult.
        changeSinglePhotoLauncher.launch(intentPhoto);
    }

    public ArrayList<Integer> getCurrentPagePaperSizeList(boolean bTarget) {
        // Filters the full paper-size list from a new CollagePaperInfo down to the IDs the current
        // page can use.
        return getDocumentCurrentPage().getUsablePaperSizeId(new CollagePaperInfo(false).getPaperSizeList());
    }

    public ArrayList<Integer> getPageLayoutPaperSizeIdList() {
        return getDocumentCurrentPage().getPageLayoutPaperSizeIdList();
    }

    // 情報取得系
    public CollagePrint getCollagePrint() {
        // Casts the host activity, so any other host type throws ClassCastException, and a
        // detached fragment has no activity to cast.
        return ((CollagePrintActivity) getActivity()).getCollagePrint();
    }

    public CollageDocumentData getDocumentData() {
        return getCollagePrint().getDocumentData();
    }

    public int getDocumentCurrentPageNo() {
        return getCollagePrint().getDocumentCurrentPageNo();
    }

    public CollagePageData getDocumentCurrentPage() {
        // Indexes the document's page list with the current page number, so that number must be
        // within the list's bounds.
        return (CollagePageData) getDocumentData().getPageDataList().get(getDocumentCurrentPageNo());
    }

    public CollageLayoutData getDocumentCurrentLayoutData() {
        CollagePageData page = getDocumentCurrentPage();
        return page.getLayoutData();
    }

    public void invalidateOptionsMenu() {
        // Forwards to the host activity so its options menu is rebuilt.
        getActivity().invalidateOptionsMenu();
    }


}
