/*
 * Edits a working copy of a collage background item's option (rotation, layout pattern, scale and
 * density) and reports every change to an OnNotifyClickOptionItemListener. The constructor reads
 * the layout's background data to decide whether the background is a color, a custom image, or a
 * pattern when it is neither. It copies the item's option and, only when item info was given,
 * shows the palette. showPaletteView(stageView) finds the palette container, loads the current
 * option values into the controls, wires each control to edit mItemOption and call callback(), and
 * then hides the sections that do not apply to the background kind. closePaletteView restores the
 * container's saved layout params and then tells the close listener.
 */
package com.epson.mobilephone.creative.variety.collageprint.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemBackgroundOption;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.ContentItem;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomDummyFrameLayout;

//--- 背景選択用 オプションメニューをコントロール
public class BackgroundOptionPalette extends PaletteViewController {
    String LOGTAG = "PV_BackgroundOption";


    /**
     * Set in showPaletteView(stageView), and every control lookup goes through it, so
     * updateCustomBitmap, densityMessage and enableSizeSlider only work after the palette has been
     * shown.
     */
    protected CustomDummyFrameLayout mPaletteCcontainer;
    protected OnNotifyClickOptionItemListener mNotifyClickOptionItem;
    private OnNotifyClosePaletteListener mNotifyClosePaletteListener;
    /**
     * The container's own layout params, saved in changeViewSize before they are replaced with a
     * fixed size, so closePaletteView can put them back.
     */
    FrameLayout.LayoutParams mPaletteCcontainer_params;

    protected CollageLayoutData mLayoutData;
    protected CollageItemInfo mItemInfo;

    /**
     * A new option object built from the item's option, so edits are made on this object and are
     * sent to the listener rather than written into mItemInfo here; it stays null when no item
     * info is passed.
     */
    protected CollageItemBackgroundOption mItemOption;

    /**
     * bPattern is set in the constructor only when neither bColor nor bCustom is, and the three
     * flags decide which sections stay visible and when the size slider is disabled.
     */
    protected boolean bPattern = false;
    protected boolean bCustom = false;
    protected boolean bColor = false;
    /**
     * Stays empty unless the background is custom; it is the id passed to the delete callback.
     */
    protected String mCustomIdName;
    protected Bitmap mCustomBitmap;


    //------------------------------------------------------
    public interface OnNotifyClickOptionItemListener {
        void onNotifyClickDeleteCustomImage(String idName);             //--- カスタム画像を削除する
        void onNotifyClickEditCustomImage(String customId);             //--- カスタム画像を再度切り抜き
        /**
         * Receives the same mItemOption instance on every change, not a fresh copy, so later edits
         * in this palette show up in any reference the listener keeps.
         */
        void onNotifyClickItemOption(CollageItemBackgroundOption itemOption);
    }

    public interface OnNotifyClosePaletteListener {
        void onNotifyClosePalette();
    }

    //------------------------------------------------------
    public void setOnClosePaletteListener(OnNotifyClosePaletteListener notifyClosePaletteListener) {
        // The constructor resets this listener to null, so it has to be set after construction to
        // be told when the palette closes.
        mNotifyClosePaletteListener = notifyClosePaletteListener;
    }

    //------------------------------------------------------
    //--- コンストラクタ
    public BackgroundOptionPalette(Context context, View view, CollageLayoutData layoutData, CollageItemInfo itemInfo, Bitmap bitmap,
        boolean bSvSelected, OnNotifyClickOptionItemListener optionItemListener) {
        super();

        LayoutBackgroundData data = layoutData.getBackgroundData();
        bColor = data.isColor();
        bCustom = data.isCustom();
        // A background counts as a pattern only when it is neither a color nor a custom image.
        bPattern = ((!bColor) && (!bCustom));

        mCustomIdName = "";
        if (bCustom) {
            mCustomIdName = data.getBackgroundFileName();
        }
        mCustomBitmap = bitmap;

        mNotifyClickOptionItem = optionItemListener;
        mLayoutData = layoutData;
        mItemInfo = itemInfo;
        mNotifyClosePaletteListener = null;

        // Without item info, no option object is made and the palette is never shown, which leaves
        // the container and the controls unset.
        if (itemInfo != null) {
            //--- 元のオプションをコピーして編集用にする
            CollageItemBackgroundOption orgOption = (CollageItemBackgroundOption) itemInfo.getItemOption();
            if (orgOption != null) {
                mItemOption = new CollageItemBackgroundOption(orgOption);
            } else {
                mItemOption = new CollageItemBackgroundOption();
            }
            if (mItemOption != null) {
                showPaletteView(context, R.layout.collageprint_fragment_palette_background_option, view, bSvSelected);
            }
        }
    }

    //--- 表示
    @Override
    public CustomDummyFrameLayout showPaletteView(Context context, int resId, View stageView, boolean bSvSelected) {
        // The base class does the generic showing first; this class's own overload then finds the
        // container and wires the controls inside it.
        super.showPaletteView(context, resId, stageView, bSvSelected);
        return (showPaletteView(stageView));
    }

    @Override
    protected void changeViewSize(FrameLayout paletteContainer, View stageView) {
        // The palette takes the current width and height of the component category area and is
        // anchored to the bottom; before that view is laid out both sizes read as 0.
        View componentView = stageView.findViewById(R.id.component_category_item_layout_container);
        int w = componentView.getWidth();
        int h = componentView.getHeight();

        // Saved before the new params replace them, because closePaletteView restores exactly this
        // object.
        mPaletteCcontainer_params = (FrameLayout.LayoutParams)paletteContainer.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.gravity = Gravity.BOTTOM;
        paletteContainer.setLayoutParams(params);
    }

    @Override
    protected Animation getAnimetionIn(Context context) {
        // Uses the ANIME_TYPE_R row of the animation table, column 0 for the entering animation.
        return AnimationUtils.loadAnimation(context, CollageBaseFragment.ANIME_TYPE_TABLE[CollageBaseFragment.ANIME_TYPE_R][0]);
    }

    @Override
    protected Animation getAnimetionOut(Context context) {
        // Same row as the entering animation, column 1 for the leaving animation.
        return AnimationUtils.loadAnimation(context, CollageBaseFragment.ANIME_TYPE_TABLE[CollageBaseFragment.ANIME_TYPE_R][1]);
    }

    //------------------------------------------------------
    protected CustomDummyFrameLayout showPaletteView(View stageView) {
        // Re-run by the reset button, so each step below has to be safe to repeat on the same
        // views.
        mPaletteCcontainer = (CustomDummyFrameLayout)stageView.findViewById(R.id.palette_container);

        //--- 全項目を表示し、カスタム・色・パターンの種別に応じて後で一部を非表示にする
        mPaletteCcontainer.findViewById(R.id.option_orient).setVisibility(View.VISIBLE);
        mPaletteCcontainer.findViewById(R.id.option_layout).setVisibility(View.VISIBLE);

        mPaletteCcontainer.findViewById(R.id.option_size).setVisibility(View.VISIBLE);
        mPaletteCcontainer.findViewById(R.id.option_density).setVisibility(View.VISIBLE);
        mPaletteCcontainer.findViewById(R.id.option_custom_design).setVisibility(View.VISIBLE);

        // Rボタン
        Button rotationButton = (Button)mPaletteCcontainer.findViewById(R.id.option_orient_rotation_button);
        rotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap applies one more R90 step to the option and reports it immediately.
                mItemOption.setOptionAngleR90();
                callback();
            }
        });

        //--- レイアウトパターン
        RadioGroup radioGroup = (RadioGroup)mPaletteCcontainer.findViewById(R.id.option_layout_group);
        // Checks the button that matches the stored layout type; when the option is neither tiling
        // nor checkered, the group is left as it is.
        if (mItemOption.isLayoutTiring()) {
            radioGroup.check(R.id.option_tiring);
        } else if (mItemOption.isLayoutCheckered()) {
            radioGroup.check(R.id.option_checkered_pattern);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // For a plain color, tiling leaves no space for size to matter, so the slider is
                // disabled; switching to checkered enables it again.
                if (checkedId == R.id.option_tiring) {
                   if (bColor) {
                       //--- 色単体の場合　サイズをグレーアウトにする
                       enableSizeSlider(false);
                   }
                   mItemOption.setLayoutType(ContentItem.LAYOUT_TYPE.LAYOUT_TIRING);
                   callback();
                } else if (checkedId == R.id.option_checkered_pattern) {
                    if (bColor) {
                        //--- 色単体の場合　サイズをグレーアウトを外す
                        enableSizeSlider(true);
                    }
                    mItemOption.setLayoutType(ContentItem.LAYOUT_TYPE.ITEM_CHECKERED);
                    callback();
                }
            }
        });

        //--- サイズ
        SeekBar sizeSeekBar = (SeekBar)mPaletteCcontainer.findViewById(R.id.option_size_seekbar);
        // Scale 0.5 to 1.5 maps to progress 0 to 10, for example 1.0 becomes (1.0 - 0.5) * 10 = 5,
        // and 1.23 truncates to 7; the SeekBar clamps values outside 0 to max.
        float sizeF = mItemOption.getOptionScale();
        sizeF -= 0.5f;

        //--- オプションは0.5「50%」～1.5「150%」の範囲。これを0～10にする。
        sizeSeekBar.setMax(10);
        // The progress is set before the listener is attached, so loading the stored value does
        // not fire a callback.
        sizeSeekBar.setProgress((int)(sizeF*10));
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress back to scale, for example 7 gives 0.7 + 0.5 = 1.2, so only steps of
                // 0.1 are stored.
                int n = seekBar.getProgress();
                float nF = (float)n/10.0f;
                nF += 0.5f;

                mItemOption.setOptionScale(nF);
                callback();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Repeats the same conversion when the finger lifts, so the listener gets the
                // final value again even if it has not changed.
                int n = seekBar.getProgress();
                float nF = (float)n/10.0f;
                nF += 0.5f;

                mItemOption.setOptionScale(nF);
                callback();
            }
        });

        //--- 色単体かつtiring(スキマゼロ)の場合　サイズをグレーアウトにする
        if (bColor && mItemOption.isLayoutTiring()) {
            enableSizeSlider(false);
        }

        //--- 密度
        SeekBar densitySeekBar = (SeekBar)mPaletteCcontainer.findViewById(R.id.option_density_seekbar);
        // Density runs from 10 to 100 in steps of 10 and maps to progress 0 to 9, for example 35
        // gives 35/10 - 1 = 2, and anything under 10 is treated as 10 and maps to 0.
        float densityF = mItemOption.getOptionDensity();
        float noritoriF = densityF;
        // The message is decided from the raw stored density, before the value is rounded to a
        // slider step.
        densityMessage(densityF);

        //--- 密度は10刻み(10～100)なので、10未満は10として0～9の位置に変換する
        if (noritoriF<10) {
            noritoriF = 10;
        }
        int densityI = ((int)noritoriF/10)-1;
        densitySeekBar.setMax(9);
        densitySeekBar.setProgress(densityI);
        densitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int n = seekBar.getProgress();
                // Progress back to density, for example 4 gives (4 + 1) * 10 = 50.
                float nF = ((float)(n+1))*10;
                mItemOption.setOptionDensity(nF);
                densityMessage(nF);
                callback();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int n = seekBar.getProgress();
                float nF = ((float)(n+1))*10;
                mItemOption.setOptionDensity(nF);
                densityMessage(nF);
                callback();
            }
        });

        //--- リセット
        Button resetButton = (Button)mPaletteCcontainer.findViewById(R.id.option_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the option, reports it, and then rebuilds the controls from mFragmentView
                // so they show the reset values; the old listeners are still attached while the
                // rebuild sets positions, so changed positions can trigger extra callbacks.
                mItemOption.reset();
                callback();
                showPaletteView(mFragmentView);
            }
        });

        //--- カスタム画像の場合
        if (bCustom) {
            //--- 画像表示
            ImageView imageView = (ImageView)mPaletteCcontainer.findViewById(R.id.option_custom_image);
            // Only a custom background shows its image, using the bitmap passed in or the one set
            // later through updateCustomBitmap.
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(mCustomBitmap);
            mLayoutData.getBackgroundData();

            //--- 削除
            mPaletteCcontainer.findViewById(R.id.option_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog's No button has no listener, so it only dismisses; Yes passes
                    // mCustomIdName to the delete callback.
                    AlertDialog_AskDelete(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mNotifyClickOptionItem.onNotifyClickDeleteCustomImage(mCustomIdName);
                        }
                    }, null);
                }
            });

            //--- 再編集
            mPaletteCcontainer.findViewById(R.id.option_re_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disables the re-edit button so repeated taps cannot start a second edit,
                    // then hides the option scroll view; it passes the item's custom id rather
                    // than mCustomIdName.
                    if (mNotifyClickOptionItem != null) {
                        //--- 再編集ボタンを無効にする
                        mPaletteCcontainer.findViewById(R.id.option_re_edit).setEnabled(false);
                        mNotifyClickOptionItem.onNotifyClickEditCustomImage(mItemInfo.getCustomId());
                        mPaletteCcontainer.findViewById(R.id.option_scrollview).setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else if (bColor) {
            // A color background hides the orientation and custom design sections, a pattern hides
            // only custom design, and a custom image keeps every section.
            mPaletteCcontainer.findViewById(R.id.option_orient).setVisibility(View.GONE);
            mPaletteCcontainer.findViewById(R.id.option_custom_design).setVisibility(View.GONE);
        } else {
            mPaletteCcontainer.findViewById(R.id.option_custom_design).setVisibility(View.GONE);
        }

        return (mPaletteCcontainer);
    }

    /**
     * Ignored for non-custom backgrounds; otherwise it swaps the shown image, which requires the
     * palette to have been shown.
     */
    public void updateCustomBitmap(Bitmap bitmap) {
        if (bCustom) {
            mCustomBitmap = bitmap;

            ImageView imageView = (ImageView)mPaletteCcontainer.findViewById(R.id.option_custom_image);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(mCustomBitmap);
        }
    }

    //------------------------------------------------------
    //--- コールバック用
    protected void  callback() {
        // Without a listener, edits stay in mItemOption only.
        if (mNotifyClickOptionItem != null) {
            mNotifyClickOptionItem.onNotifyClickItemOption(mItemOption);
        }
    }

    //------------------------------------------------------
    protected void densityMessage(float val) {
        //--- テキストを変更
        boolean bVisibled= false;
        TextView textView = (TextView)mPaletteCcontainer.findViewById((R.id.option_density_message));
        // The message shows only for a custom background with density above 50, for example 60
        // shows it and 50 does not; INVISIBLE keeps its space in the layout.
        if (val > 50) {
            bVisibled = true;
        }
        if (bCustom && bVisibled) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    //------------------------------------------------------
    protected void enableSizeSlider(boolean enabled) {
        // Disabling only blocks touch; the progress and the stored scale stay as they are.
        SeekBar seekBar = (SeekBar)mPaletteCcontainer.findViewById(R.id.option_size_seekbar);
        seekBar.setEnabled(enabled);
    }

    @Override
    protected void  closePaletteView() {
        // Runs the base close first, then restores the saved size, then notifies the close
        // listener.
        super.closePaletteView();

        //--- サイズが固定なので、戻す。
        mPaletteCcontainer.setLayoutParams(mPaletteCcontainer_params);

        if (this.mNotifyClosePaletteListener != null) {
            mNotifyClosePaletteListener.onNotifyClosePalette();
        }
    }

    //------------------------------------------------------
    //---- ファイルを削除しますか
    protected void AlertDialog_AskDelete(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // The dialog cannot be cancelled, so the user has to choose Yes or No; it uses mContext
        // from the base class.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        final String message = mContext.getString(R.string.str_delete_file_message);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.str_yes, positiveListener);
        builder.setNegativeButton(R.string.str_no, negativeListener);
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    //------------------------------------------------------
    private void setSeekValue() {

    }

}
