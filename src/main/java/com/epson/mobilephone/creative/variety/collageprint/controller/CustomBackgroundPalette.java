/*
 * Hosts a CustomImageController in a palette so the user can clip an image and save it as a custom
 * background. Showing the palette hides the close button found from mFragmentView, creates the
 * controller on the palette layout, and wires the palette's own close and execute buttons.
 * Pressing execute disables that button and asks the controller to save. The save callback adds a
 * custom item to the current background-select fragment, sets it as the stage background on the
 * parent fragment, and then closes the palette. Closing makes the hidden close button visible
 * again.
 */
package com.epson.mobilephone.creative.variety.collageprint.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectBackgroundFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomDummyFrameLayout;

public class CustomBackgroundPalette extends PaletteViewController {
    String LOGTAG = "PV_CustomBackground";

    /**
     * Created in showPaletteView, which the constructor calls, so setImagePath, setCustomName and
     * getCustomName all rely on the constructor having completed.
     */
    CustomImageController mCustomImageController;
    Fragment mParentFragment;               //CollageStageFragment
    /**
     * The save callback casts these two fields to the fragment types noted here, so other fragment
     * types make the save result throw ClassCastException.
     */
    Fragment mCurrentFragment;              //BoardSelectBackgroundFragment

    //------------------------------------------------------
    //--- コンストラクタ
    public CustomBackgroundPalette(Context context, View view, Fragment parentFragment, Fragment currentFragment){
        super();

        mParentFragment = parentFragment;
        mCurrentFragment = currentFragment;


        // Uses the three-argument base overload, unlike the option palette.
        showPaletteView(context, R.layout.collageprint_fragment_palette_custom_background, view);
    }

    //------------------------------------------------------
    @Override
    public CustomDummyFrameLayout showPaletteView(Context context, int resId, View stageView) {
        CustomDummyFrameLayout frameLayout = super.showPaletteView(context, resId, stageView);

        //フレームレイアウト上のcloseボタンを非表示
        mFragmentView.findViewById(R.id.close_button).setVisibility(View.INVISIBLE);
        
        // The controller is bound to the palette layout, set to the custom background image type,
        // and uses the app's collage cache.
        mCustomImageController = new CustomImageController(context, frameLayout, LayoutImageData.IMAGE_DATA_TYPE.TYPE_CUSTOM_BACKGROUND, EpApp.getCollageCache());

            frameLayout.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePalette();
                }
            });

            //--- 執行ボタンのリスナー
            frameLayout.findViewById(R.id.execute_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.execute_button) {
                        //--- ボタンを無効にして非表示にする
                        v.setEnabled(false);
                        v.setVisibility(View.INVISIBLE);
                        execute();
                    }
                }
            });
        return (frameLayout);
    }

    @Override
    protected void changeViewSize(FrameLayout paletteContainer, View stageView) {
        // Fills the whole stage view, unlike the option palette, which matches only the component
        // category area.
        int w = stageView.getWidth();
        int h = stageView.getHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.gravity = Gravity.BOTTOM;
        paletteContainer.setLayoutParams(params);
    }

    @Override
    protected Animation getAnimetionIn(Context context) {
        // Uses the ANIME_TYPE_B row of the animation table, column 0 to enter and column 1 to
        // leave.
        return AnimationUtils.loadAnimation(context, CollageBaseFragment.ANIME_TYPE_TABLE[CollageBaseFragment.ANIME_TYPE_B][0]);
    }

    @Override
    protected Animation getAnimetionOut(Context context) {
        return AnimationUtils.loadAnimation(context, CollageBaseFragment.ANIME_TYPE_TABLE[CollageBaseFragment.ANIME_TYPE_B][1]);
    }

    //------------------------------------------------------
    //--- 外部からファイルパスを決定する場合に使う
    public void setImagePath(String path) {
        mCustomImageController.setImagePath(path);
    }

    public void setCustomName(String customName) {
        // Stays null when the parent is not a CollageBaseFragment, and is passed to the controller
        // that way.
        CollageDocumentData data = null;
        if (mParentFragment instanceof CollageBaseFragment) {
            data = ((CollageBaseFragment)mParentFragment).getDocumentData();
        }
        mCustomImageController.setCustomName(customName, data);
    }

    public String getCustomName() {
        return(mCustomImageController.getCustomName());
    }

    //------------------------------------------------------
    @Override
    protected void  closePaletteView() {
        super.closePaletteView();

        // Shows the close button again that showPaletteView hid while the palette was open.
        mFragmentView.findViewById(R.id.close_button).setVisibility(View.VISIBLE);
    }

    //------------------------------------------------------
    //--- リリース
    @Override
    protected void  releaseView() {
    }

    //------------------------------------------------------
    //--- 執行ボタンが押されたらクリッピング画像をファイル保存する
    private void execute() {
        // The outcome arrives through the callback below, which also closes the palette.
        mCustomImageController.saveCustomImageData(getCustomImageControllerCallback());
    }

    //------------------------------------------------------
    //--- コールバック登録
    private CustomImageController.CustomImageControllerCallback getCustomImageControllerCallback() {
        return new CustomImageController.CustomImageControllerCallback() {
            //------------------------------------------------------
            //--- クリッピング画像をファイル保存した結果
            @Override
            public void notifyCustomImageControllerCallback(int result, LayoutImageData imageData) {

                //--- ユーザーにデータを追加する
                if (imageData != null) {
                    // The saved image's id is used both as the file name of the new custom item
                    // and as the stage background; when imageData is null, nothing is added.
                    String fileName = imageData.getId();
                    CollageItemInfo itemInfo = ((BoardSelectBackgroundFragment) mCurrentFragment).addCustomItem(fileName);
                    ((CollageStageFragment) mParentFragment).setBackgroundCustom(fileName, itemInfo);
                }
                // Closes the palette whether or not any image data came back.
                closePalette();
            }
        };
    }

}
