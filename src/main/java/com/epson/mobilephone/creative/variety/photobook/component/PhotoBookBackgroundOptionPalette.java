/*
 * Builds the background option panel for photo book pages by overriding showPaletteView from the
 * collage BackgroundOptionPalette. It first shows every option group and copies the saved
 * background option from mLayoutData into the inherited mItemOption. It then wires the rotate
 * button, the layout radio group, the size and density seek bars, the reset button and, for a
 * custom image, the delete and re-edit buttons. Every control edits mItemOption and then calls
 * callback() to report the change. The inherited bColor and bCustom flags decide which groups are
 * hidden again at the end, and the reset button runs the whole method again.
 */
package com.epson.mobilephone.creative.variety.photobook.component;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.controller.BackgroundOptionPalette;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemBackgroundOption;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.ContentItem;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomDummyFrameLayout;

public class PhotoBookBackgroundOptionPalette extends BackgroundOptionPalette {
  /**
   * All state and flags come from the base constructor; this class changes only how the panel is
   * built.
   */
  public PhotoBookBackgroundOptionPalette(Context context, View fragView, CollageLayoutData layoutData, CollageItemInfo itemData, Bitmap customBitmap, boolean isViewArrange, OnNotifyClickOptionItemListener callback) {
    super(context, fragView, layoutData, itemData, customBitmap, isViewArrange, callback);
  }

  @Override
  protected CustomDummyFrameLayout showPaletteView(View fragView) {
    // コンテナ取得
    mPaletteCcontainer = (CustomDummyFrameLayout) fragView.findViewById(R.id.palette_container);

    // 全てのボタンを表示する
    // ・向き調節 ボタン
    mPaletteCcontainer.findViewById(R.id.option_orient).setVisibility(View.VISIBLE);
    // ・レイアウト ボタン
    mPaletteCcontainer.findViewById(R.id.option_layout).setVisibility(View.VISIBLE);
    // ・サイズ調整 ボタン
    mPaletteCcontainer.findViewById(R.id.option_size).setVisibility(View.VISIBLE);
    // ・密度調整 ボタン
    mPaletteCcontainer.findViewById(R.id.option_density).setVisibility(View.VISIBLE);
    // ・カスタム デザイン ボタン
    mPaletteCcontainer.findViewById(R.id.option_custom_design).setVisibility(View.VISIBLE);

    // OptionClassの初期化
    CollageItemBackgroundOption optionData = mLayoutData.getBackgroundData().getBackgroundOption();
    // The panel edits this copy in mItemOption; each time the method runs, the values shown are
    // read again from the layout data.
    mItemOption.setLayoutType(optionData.getLayoutType());
    mItemOption.setOptionScale(optionData.getOptionScale());
    mItemOption.setOptionDensity(optionData.getOptionDensity());
    mItemOption.setOptionAngle(optionData.getOptionAngle());

    // ・向き微調整（90度回転）ボタン
    ( (Button) mPaletteCcontainer.findViewById(R.id.option_orient_rotation_button))
            .setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                mItemOption.setOptionAngleR90();
                callback();
              }
            });

    // ・レイアウト ラジオボタン
    RadioGroup radioLayout = (RadioGroup) mPaletteCcontainer.
            findViewById(R.id.option_layout_group);
    // The radio button is checked before the listener is attached, so setting the initial state
    // does not fire callback(). If neither isLayoutTiring nor isLayoutCheckered holds, no button
    // is checked.
    if (mItemOption.isLayoutTiring()) {
      radioLayout.check(R.id.option_tiring);
    } else if (mItemOption.isLayoutCheckered()) {
      radioLayout.check(R.id.option_checkered_pattern);
    }
    radioLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup g, int id) {
        // For a colour background the size slider works only with the checkered layout, so
        // switching layout toggles the slider before the new type is stored.
        if (id == R.id.option_tiring) {
          // リピート レイアウト
          if (bColor) {
            // サイズスライダーを使用不可にする
            enableSizeSlider(false);
          }
          mItemOption.setLayoutType(ContentItem.LAYOUT_TYPE.LAYOUT_TIRING);
          callback();
        } else if (id == R.id.option_checkered_pattern) {
          // 市松模様 レイアウト
          if (bColor) {
            // サイズスライダーを使用可能にする
            enableSizeSlider(true);
          }
          mItemOption.setLayoutType(ContentItem.LAYOUT_TYPE.ITEM_CHECKERED);
          callback();
        }
      }
    });

    // ・サイズ調整 シークバー
    SeekBar seekBarSize = (SeekBar) mPaletteCcontainer.findViewById(R.id.option_size_seekbar);
    float OPTION_SCALE_MIN = 0.5f;                 // 最小倍率
    int OPTION_SCALE_STEP = 10;                     // シークバーの分割数 (0.5-1.5)/0.1
    float nowSize = mItemOption.getOptionScale() - OPTION_SCALE_MIN;
    // Rounding keeps the step when float error leaves the product just below a whole number.
    int position = Math.round(nowSize * OPTION_SCALE_STEP);	// 倍率とポジションを対応づける
    // Scale 0.5 to 1.5 maps to positions 0 to 10 in steps of 0.1, so a scale of 1.0 gives position
    // 5. setProgress clamps a scale outside that range to the nearest end.
    seekBarSize.setMax(OPTION_SCALE_STEP);      // シークバーはゼロから始まるので、調整範囲と同じ数になる
    // サイズ位置更新
    seekBarSize.setProgress(position);
    // The listener is added after setProgress, so setting the initial position doesn't report a
    // change.
    seekBarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
                                    boolean fromUser) {
        // ツマミがドラッグされると呼ばれます
        float fProgress =  seekBar.getProgress();
        // 10%的数値へ変換
        float normalValue = OPTION_SCALE_MIN + (fProgress / OPTION_SCALE_STEP);
        // Position 7 becomes 0.5 + 7 / 10 = 1.2. Both the drag and the release handlers store the
        // value and call callback(), so a release reports once more.
        mItemOption.setOptionScale(normalValue);
        callback();
      }
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // ツマミがタッチされた時に呼ばれます

      }
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // ツマミがリリースされた時に呼ばれます
        float fProgress =  seekBar.getProgress();
        // 10%的数値へ変換
        float normalValue = OPTION_SCALE_MIN + (fProgress / OPTION_SCALE_STEP);
        mItemOption.setOptionScale(normalValue);
        callback();
      }
    });
    // カラーの場合、チェックレイアウト のみサイズ変更できる。それ以外は使用不可にする
    if (bColor) {
      // Applies the colour rule when the panel opens, matching what the radio listener does on a
      // change.
      if (mItemOption.isLayoutTiring()) {
        enableSizeSlider(false);
      }
    }

    // ・密度調整 スライド バー
    SeekBar seekBarDensity = (SeekBar) mPaletteCcontainer.findViewById(R.id.option_density_seekbar);
    float OPTION_DENSITY_MIN = 10;
    float OPTION_DENSITY_MAX = 100;
    float OPTION_DENSITY_DELTA = 10;
    // (100 - 10) / 10 gives 9, so the density bar has positions 0 to 9 for densities 10 to 100.
    int OPTION_DENSITY_STEP = (int)((OPTION_DENSITY_MAX-OPTION_DENSITY_MIN) / OPTION_DENSITY_DELTA);
    float fDensityNum = mItemOption.getOptionDensity();
    // The message gets the stored value before it is raised to the minimum.
    densityMessage(fDensityNum);
    // 密度とポジションを対応づける
    if (fDensityNum < OPTION_DENSITY_MIN) { fDensityNum = OPTION_DENSITY_MIN; }
    // Density 50 gives 50 / 10 - 1 = 4. The cast drops fractions, so 55 also gives 4, and anything
    // under 10 has been raised to 10 and gives 0. A value above 100 lands past 9, and setProgress
    // clamps it.
    int positionD = (int)fDensityNum / ((int)OPTION_DENSITY_DELTA) - 1;

    // シークバーはゼロから始まるので、調整範囲の分割数と同じ数になる
    seekBarDensity.setMax(OPTION_DENSITY_STEP);
    seekBarDensity.setProgress(positionD);
    seekBarDensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
                                    boolean fromUser) {
        // ツマミがドラッグされると呼ばれます
        // スライドバーの位置から密度へ変換する
        int iProgress =  seekBar.getProgress();
        // This reverses the mapping above: position 4 gives (4 + 1) * 10 = 50.
        float normalValue = (float)(iProgress+1) * OPTION_DENSITY_DELTA;
        mItemOption.setOptionDensity(normalValue);
        densityMessage(normalValue);
        callback();
      }
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // ツマミがタッチされた時に呼ばれます

      }
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // ツマミがリリースされた時に呼ばれます
        // スライドバーの位置から密度へ変換する
        int iProgress =  seekBar.getProgress();
        float normalValue = (float)(iProgress+1) * OPTION_DENSITY_DELTA;
        mItemOption.setOptionDensity(normalValue);
        densityMessage(normalValue);
        callback();
      }
    });

    // 初期化ボタン
    ((Button) mPaletteCcontainer.findViewById(R.id.option_reset))
            .setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // The options are reset and reported, then the panel is rebuilt so every control
                // shows the new values. The rebuild re-reads them from the layout data and
                // attaches fresh listeners.
                mItemOption.reset();
                callback();
                showPaletteView(mFragmentView);
              }
            });

    // カスタムデザイン   xx   再編集  削除 操作
    if (bCustom) {
      // カスタム画像とって来て、とじこみ
      ImageView image = (ImageView) mPaletteCcontainer.findViewById(R.id.option_custom_image);
      // The custom image controls appear only when bCustom is set, showing mCustomBitmap.
      image.setVisibility(View.VISIBLE);
      image.setImageBitmap(mCustomBitmap);

      // カスタムデザインの設定値
      mLayoutData.getBackgroundData();

      // 削除ボタン
      mPaletteCcontainer.findViewById(R.id.option_delete).setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // The delete is reported through onNotifyClickDeleteCustomImage with
                  // mCustomIdName, only after the user confirms in this dialog.
                  AlertDialog_AskDelete(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                              //	枠から写真を削除
                              mNotifyClickOptionItem.onNotifyClickDeleteCustomImage(mCustomIdName);
                            }
                          },
                          null);
                }
              });

      // 再編集ボタン
      mPaletteCcontainer.findViewById(R.id.option_re_edit).setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Disabling the button first keeps a second tap from reporting another edit. The
                  // option scroll view is hidden after the listener is told, and this method
                  // restores neither of them.
                  if (mNotifyClickOptionItem != null) {
                    //	写真を再編集
                    mPaletteCcontainer.findViewById(R.id.option_re_edit).setEnabled(false);
                    mNotifyClickOptionItem.onNotifyClickEditCustomImage(mItemInfo.getCustomId());

                    mPaletteCcontainer.findViewById(R.id.option_scrollview).setVisibility(View.INVISIBLE);
                  }
                }
              });

    } else {
      // カスタムデザインではないので向きと、パターン挿入を非表示にする
      if (bColor) {
        // Without a custom image, a colour background also loses the orientation group; every
        // other case keeps it and hides only the custom design group. Because the top of the
        // method shows all groups, a rebuild after reset applies these rules again.
        mPaletteCcontainer.findViewById(R.id.option_orient).setVisibility(View.GONE);
        mPaletteCcontainer.findViewById(R.id.option_custom_design).setVisibility(View.GONE);
      } else {
        mPaletteCcontainer.findViewById(R.id.option_custom_design).setVisibility(View.GONE);
      }
    }
    return mPaletteCcontainer;
  }
}
