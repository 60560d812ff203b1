/*
 * Builds the stationery category menu. On create and again on every resume, makeMenu reads the
 * printer's paper-size list and the SKU_CHECK locale test, then wires each category row to open
 * the image-select screen with a PSP_CATEGORY number from 1 to 5, resetting the saved copy count
 * first. Touch listeners tint a row's graphics while it is pressed, and row 5 shows a
 * not-supported dialog instead when bUseA4Size is false. When the window gains focus, drawMenu
 * shrinks all label text to fit the widest label, once per orientation. Only category 2 is started
 * for a result, and that result can close this screen too.
 */
package com.epson.mobilephone.creative.variety.personalstationeryprint.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.epson.mobilephone.common.escpr.EscprLib;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.widgets.AlertCustomDialog;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.PersonalStationeryPrintActivityViewImageSelect;
import com.epson.sd.common.util.EpLog;
import com.epson.sd.common.util.Gp;

public class PersonalStationeryPrintHome extends ActivityIACommon implements CommonDefine {
    /**
     * Orientation seen by the last drawMenu run. The value -1 matches no Configuration orientation
     * value, so the first focus gain always triggers a sizing pass.
     */
    private int oldOrientation = -1;
    /**
     * Set by makeMenu. It decides whether row 5 looks enabled, how row 5 reacts to touch, and
     * whether its label is measured in drawMenu.
     */
    boolean bUseA4Size = false;
    private final EscprLib mEscprLib = EscprLib.getInstance();
    /**
     * True for the US and Canada locales (SKU_CHECK.isEAI). It hides rows 4 and 5, and drawMenu
     * skips them when sizing text.
     */
    private boolean eai;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalstationeryprint_home_layout);
        setActionBar(R.string.str_personalstationeryprint_title_app, true);
        setWindowInsets((Toolbar) findViewById(R.id.navigation_bar), (RelativeLayout) findViewById(R.id.relative_layout));
        // Listeners are attached here and again in onResume, so the paper-size and locale checks
        // are repeated each time the screen comes back.
        makeMenu();
    }

    /**
     * Loads a new drawable for resourceId on each call. ACTION_DOWN multiplies it by gray for the
     * pressed look, ACTION_UP multiplies it by white, which keeps the colours as they are, and
     * other actions set no filter. Bounds are set to the drawable's minimum size before it is
     * returned for use as a background.
     */
    private Drawable onPersonalStationeryPrintHomeTouch(View v, MotionEvent e, int resourceId) {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), resourceId, null);
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the menu so bUseA4Size, the row 5 state and the listeners match the paper-size
        // list at the time of resuming.
        makeMenu();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Views have been laid out by the time the window gains focus, so the widths and
            // heights read in drawMenu are real values.
            drawMenu();
        }
    }

    /**
     * Stores a copy count of 1 under COPIES in the PrintSetting preferences before any category
     * opens, so each new print starts from one copy. commit writes synchronously, so the value is
     * in place before the next screen starts.
     */
    private void resetPrintCopies() {
        SharedPreferences preferences = getSharedPreferences("PrintSetting", MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("COPIES", 1);
            editor.commit();
        }
    }

    private void makeMenu() {

        // MFPからA4サイズの対応状態を確認
        bUseA4Size = false;
        // Any entry equal to 0 sets bUseA4Size. A null or empty list is treated as supported too,
        // so row 5 stays enabled when the printer reports nothing.
        int[] paperSize = mEscprLib.get_paper_size();
        if (paperSize != null && paperSize.length > 0) {
            for (int i = 0; i < paperSize.length; i++) {
                if (paperSize[i] == 0) {
                    bUseA4Size = true;
                    break;
                }
            }
        } else {
            bUseA4Size = true;
        }

        // SKUのチェック
        SKU_CHECK sku = new SKU_CHECK();
        eai = sku.isEAI();

        // One Intent is shared by every row's listener. Each click resets its class and overwrites
        // PSP_CATEGORY before launching, so only the value set by that click is sent.
        final Intent intent = new Intent();

        findViewById(R.id.personalstationeryprint_category1_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPrintCopies();

                intent.setClass(getBaseContext(), PersonalStationeryPrintActivityViewImageSelect.class);
                intent.putExtra("PSP_CATEGORY", 1);
                startActivity(intent);
            }
        });
        // Returning false leaves the event unconsumed, so the click listener above still fires
        // after the pressed tint is applied.
        findViewById(R.id.personalstationeryprint_category1_btn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView imageView = findViewById(R.id.personalstationeryprint_category1_image);

                Drawable drawableBtn = onPersonalStationeryPrintHomeTouch(v, event, R.drawable.plate_button1);
                Drawable drawableImage = onPersonalStationeryPrintHomeTouch(imageView, event, R.drawable.personalstationeryprint_plate_category1);
                Gp.setBackground(v, drawableBtn);
                Gp.setBackground(imageView, drawableImage);
                return false;
            }
        });

        findViewById(R.id.personalstationeryprint_category2_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPrintCopies();

                intent.setClass(getBaseContext(), PersonalStationeryPrintActivityViewImageSelect.class);
                intent.putExtra("PSP_CATEGORY", 2);
                // Only this category is launched through category2Launcher, so its result code can
                // close this screen as well.
                category2Launcher.launch(intent);
            }
        });

        findViewById(R.id.personalstationeryprint_category2_btn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView imageView = findViewById(R.id.personalstationeryprint_category2_image);

                Drawable drawableBtn = onPersonalStationeryPrintHomeTouch(v, event, R.drawable.plate_button2);
                Drawable drawableImage = onPersonalStationeryPrintHomeTouch(imageView, event, R.drawable.personalstationeryprint_plate_category2);
                Gp.setBackground(v, drawableBtn);
                Gp.setBackground(imageView, drawableImage);
                return false;
            }
        });

        findViewById(R.id.personalstationeryprint_category3_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPrintCopies();

                intent.setClass(getBaseContext(), PersonalStationeryPrintActivityViewImageSelect.class);
                intent.putExtra("PSP_CATEGORY", 3);
                startActivity(intent);
            }
        });

        findViewById(R.id.personalstationeryprint_category3_btn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView imageView = findViewById(R.id.personalstationeryprint_category3_image);

                Drawable drawableBtn = onPersonalStationeryPrintHomeTouch(v, event, R.drawable.plate_button3);
                Drawable drawableImage = onPersonalStationeryPrintHomeTouch(imageView, event, R.drawable.personalstationeryprint_plate_category3);
                Gp.setBackground(v, drawableBtn);
                Gp.setBackground(imageView, drawableImage);
                return false;
            }
        });

        // Rows 4 and 5 are hidden for the US and Canada locales and get no listeners.
        if (eai) {
            findViewById(R.id.personalstationeryprint_category4_btn).setVisibility(View.GONE);
            findViewById(R.id.personalstationeryprint_category5_btn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.personalstationeryprint_category4_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetPrintCopies();

                    intent.setClass(getBaseContext(), PersonalStationeryPrintActivityViewImageSelect.class);
                    intent.putExtra("PSP_CATEGORY", 4);
                    startActivity(intent);
                }
            });

            findViewById(R.id.personalstationeryprint_category4_btn).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView imageView = findViewById(R.id.personalstationeryprint_category4_image);

                    Drawable drawableBtn = onPersonalStationeryPrintHomeTouch(v, event, R.drawable.plate_button4);
                    Drawable drawableImage = onPersonalStationeryPrintHomeTouch(imageView, event, R.drawable.personalstationeryprint_plate_category4);
                    Gp.setBackground(v, drawableBtn);
                    Gp.setBackground(imageView, drawableImage);
                    return false;
                }
            });

            // 折り紙封筒のセット
            findViewById(R.id.personalstationeryprint_category5_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.personalstationeryprint_category5_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetPrintCopies();

                    intent.setClass(getBaseContext(), PersonalStationeryPrintActivityViewImageSelect.class);
                    intent.putExtra("PSP_CATEGORY", 5);
                    startActivity(intent);
                }
            });

            findViewById(R.id.personalstationeryprint_category5_btn).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Without A4 support, the touch shows the not-supported dialog and returns
                    // true. This consumes the event, so the click listener never opens category 5.
                    if (bUseA4Size) {
                        ImageView imageView = findViewById(R.id.personalstationeryprint_category5_image);

                        Drawable drawableBtn = onPersonalStationeryPrintHomeTouch(v, event, R.drawable.plate_button5);
                        Drawable drawableImage = onPersonalStationeryPrintHomeTouch(imageView, event, R.drawable.personalstationeryprint_plate_category5);
                        Gp.setBackground(v, drawableBtn);
                        Gp.setBackground(imageView, drawableImage);

                        return false;
                    } else {
                        showNotSupportedFunctionDialog();
                    }
                    return true;
                }
            });

            // The flag is passed as enable: row 5 is greyed out when bUseA4Size is false and shown
            // normally otherwise.
            if (bUseA4Size) {
                disableManu(5, true);
            } else {
                disableManu(5, false);
            }
        }
    }

    /**
     * Sets a row's enabled or disabled look. Enabled gives black text and the next_screen image,
     * disabled gives light gray text and next_screen_white, each with the matching plate image.
     * Only param 5 has a case, so it is the only value for which the views below are found.
     */
    private void disableManu(int param, boolean enable) {
        TextView textView = null;
        ImageView imageView2 = null;
        ImageView imageView = null;
        Drawable drawable = null;
        int txtColor = Color.BLACK;
        int resId = R.drawable.next_screen;

        if (enable) {
            txtColor = Color.BLACK;
            resId = R.drawable.next_screen;
        } else {
            txtColor = Color.LTGRAY;
            resId = R.drawable.next_screen_white;
        }

        switch (param) {
            case 5:
                imageView = findViewById(R.id.personalstationeryprint_category5_image);
                textView = findViewById(R.id.personalstationeryprint_category5_text);
                imageView2 = findViewById(R.id.personalstationeryprint_category5_image2);
                if (enable) {
                    drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.personalstationeryprint_plate_category5, null);
                } else {
                    drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.personalstationeryprint_plate_category5_disabled, null);
                }
                break;
        }

        Gp.setBackground(imageView,drawable);

        textView.setTextColor(txtColor);
        imageView2.setImageResource(resId);
    }

    /**
     * Fits all category labels on one line. It measures each visible label's string, takes the
     * widest, and if that exceeds the view width it scales every label's text size by the same
     * factor. If the resulting size exceeds the height of the first label view, it scales the size
     * down again.
     */
    private void drawMenu() {
        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;

        // Runs only when the orientation differs from the last run, since rotation changes the
        // available widths. Repeated focus changes at the same orientation do nothing.
        if (orientation == oldOrientation) {
            return;
        } else {
            oldOrientation = orientation;
        }

        TextView textView = findViewById(R.id.personalstationeryprint_category1_text);
        float textWidth = textView.getPaint().measureText(getString(R.string.str_personalstationeryprint_category1_btn));
        EpLog.d("PersonalStationeryPrintHome", "Category1: 罫線 text width = " + textWidth + ":" + textView.getWidth());

        float maxTextWidth = 0;
        if (textWidth > maxTextWidth) {
            maxTextWidth = textWidth;
        }

        textView = findViewById(R.id.personalstationeryprint_category2_text);
        textWidth = textView.getPaint().measureText(getString(R.string.str_personalstationeryprint_category2_btn));
        EpLog.d("PersonalStationeryPrintHome", "Category2: 便箋 text width = " + textWidth + ":" + textView.getWidth());
        if (textWidth > maxTextWidth) {
            maxTextWidth = textWidth;
        }

        textView = findViewById(R.id.personalstationeryprint_category3_text);
        textWidth = textView.getPaint().measureText(getString(R.string.str_personalstationeryprint_category3_btn));
        EpLog.d("PersonalStationeryPrintHome", "Category3: スケジュール表 text width = " + textWidth + ":" + textView.getWidth());
        if (textWidth > maxTextWidth) {
            maxTextWidth = textWidth;
        }
        if (!eai) {
            textView = findViewById(R.id.personalstationeryprint_category4_text);
            textWidth = textView.getPaint().measureText(getString(R.string.str_personalstationeryprint_category4_btn));
            EpLog.d("PersonalStationeryPrintHome", "Category4: メッセージカード text width = " + textWidth + ":" + textView.getWidth());
            if (textWidth > maxTextWidth) {
                maxTextWidth = textWidth;
            }

            // Row 5's label counts toward the widest width only when bUseA4Size is true.
            if (bUseA4Size) {
                textView = findViewById(R.id.personalstationeryprint_category5_text);
                textWidth = textView.getPaint().measureText(getString(R.string.str_personalstationeryprint_category5_btn));
                EpLog.d("PersonalStationeryPrintHome", "Category5: 折り紙封筒 text width = " + textWidth + ":" + textView.getWidth());
                if (textWidth > maxTextWidth) {
                    maxTextWidth = textWidth;
                }
            }
        }

        float scale = 0;
        // textView still points at the last label measured (row 3, 4 or 5, depending on eai and
        // bUseA4Size), so its width serves as the width for all rows.
        int textViewWidth = textView.getWidth();
        EpLog.d("PersonalStationeryPrintHome", "maxTextWidth = " + maxTextWidth);
        EpLog.d("PersonalStationeryPrintHome", "TextViewWidth = " + textViewWidth);
        // Stays 0 when no width shrink is needed, which also keeps the height step below from
        // running.
        float textSize = 0;

        // Worked example: with a view width of 200 px and a widest label of 250 px, scale = 0.8
        // and a 40 px text size becomes 32. getTextSize returns px, so the new size is applied in
        // px as well.
        if (maxTextWidth > textViewWidth) {
            scale = (float) textViewWidth / (float) (maxTextWidth);
            textSize = textView.getTextSize() * scale;
            EpLog.d("PersonalStationeryPrintHome", "width: scale = " + scale);
            EpLog.d("PersonalStationeryPrintHome", "width; newTextSize = " + textSize);
            ((TextView) findViewById(R.id.personalstationeryprint_category1_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) findViewById(R.id.personalstationeryprint_category2_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) findViewById(R.id.personalstationeryprint_category3_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Rows 4 and 5 are resized together whenever eai is false, even when row 5's label was
            // left out of the width measurement.
            if (!eai) {
                ((TextView) findViewById(R.id.personalstationeryprint_category4_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                ((TextView) findViewById(R.id.personalstationeryprint_category5_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }

        // 高さ
        textView = findViewById(R.id.personalstationeryprint_category1_text);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        // The height in px of the first label view is the limit for the text size.
        float areaTextHeight = textView.getHeight();

        // Example: a 32 px size in a 24 px tall view gives scale 0.75 and a new size of 24 px, so
        // the size ends equal to the view height.
        if (textSize > areaTextHeight) {
            scale = (float) areaTextHeight / (float) textSize;
            textSize = textSize * scale;
            EpLog.d("PersonalStationeryPrintHome", "height: scale = " + scale);
            EpLog.d("PersonalStationeryPrintHome", "height: newTextSize = " + textSize);
            ((TextView) findViewById(R.id.personalstationeryprint_category1_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) findViewById(R.id.personalstationeryprint_category2_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) findViewById(R.id.personalstationeryprint_category3_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (!eai) {
                ((TextView) findViewById(R.id.personalstationeryprint_category4_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                ((TextView) findViewById(R.id.personalstationeryprint_category5_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }

        System.gc();
    }

    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * the androidx activity result API requires. The callback only receives results from category
     * 2.
     */
    private ActivityResultLauncher category2Launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Result code 9 is passed on to this screen's own caller and this screen
                    // finishes. Any other code leaves it open.
                    if (result.getResultCode() == 9) {
                        // 前の画面に戻る
                        setResult(result.getResultCode());
                        finish();
                    }
                }
            }
    );

    /**
     * Non-null while a not-supported dialog is showing, so repeated touches on row 5 do not stack
     * a second dialog.
     */
    public AlertDialog notSupportedFunctionDialog = null;

    public void showNotSupportedFunctionDialog() {
        if (notSupportedFunctionDialog == null) {
            // The dialog is not cancelable, so OK is the only way out. Its handler clears
            // notSupportedFunctionDialog so a later touch can show the dialog again.
            AlertDialog.Builder builder = new AlertCustomDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(getString(R.string.creative_main_error_not_supprted_function))
                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notSupportedFunctionDialog = null;
                            dialog.dismiss();
                        }
                    });
            notSupportedFunctionDialog = builder.create();
            notSupportedFunctionDialog.show();
        }
    }

}
