/*
 * Shows step-by-step setup dialogs for printing on a disc label, chosen by the printer model name,
 * once before a print job and once after it. Each of the two public entry points walks a fixed
 * chain of name lookups against static model lists, picks one dialog builder, and fills the shared
 * layout label_print_guide_dialog_1 with that group's text and images. Every route ends in the
 * matching completion callback: at once when no dialog applies or an exception is caught, or later
 * when the user presses OK. Callers therefore must treat the callback, not the method's return, as
 * the signal to go on.
 */
package com.epson.mobilephone.creative.variety.collageprint.guide;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;

/**
 *
 * CD/DVD label printing guide
 *
 * If specific printer was selected, assist with showing dialogs.
 * (before starting printing / after printing finished)
 *
 */

public class DiscLabelGuide {

    /**
     * Before printing.
     */
    private static final String[] CD_DVD1_Printer = {
        "EP-976A3 Series",
        "XP-950 Series",
        "EP-906F Series",
        "EP-806A Series",
        "EP-776A Series",
        "XP-810 Series",
        "XP-710 Series",
        "XP-610 Series",
        };

    /**
     * Before and after printing
     */
    private static final String[] CD_DVD2_Printer = {
            "EP-306 Series",
            "XP-55 Series",
            "EP-315 Series",
            "XP-65 Series",
    };

    /**
     * Before and after printing
     */
    private static final String[] CD_DVD3_Printer = {
            "EP-706A Series",
    };

    /**
     * Before and after printing
     */
    private static final String[] CD_DVD4_Printer = {
        "EP-810A Series",
        "EW-M770T Series",
        "ET-7700 Series",
        "EW-M970A3T Series",
        "ET-7750 Series",
        "L7160 Series",
        "L7180 Series",
        "EP-979A3 Series",
        "EP-30VA Series",
        "XP-900 Series",
        "XP-640 Series",
        "EP-978A3 Series",
        "XP-960 Series",
        "XP-830 Series",
        "XP-630 Series",
        "EP-808A Series",
        "EP-10VA Series",
        "EP-977A3 Series",
        "EP-907F Series",
        "XP-860 Series",
        "EP-807A Series",
        "XP-760 Series",
        "EP-777A Series",
        "XP-820 Series",
        "XP-720 Series",
        "XP-620 Series",
    };

    /**
     * After printing
     */
    private static final String[] CD_DVD5_Printer = {
            "EP-712A Series",
            "EP-711A Series",
            "EP-710A Series",
            "EP-709A Series",
            "EP-708A Series",
            "EP-707A Series",
            "EP-713A Series",
            "EP-714A Series",
            "EP-715A Series",
            "EP-716A Series",
    };

    /**
     * After printing
     */
    private static final String[] CD_DVD7_Printer = {
            "EP-879A Series",
    };
    /**
     * After printing
     */
    private static final String[] CD_DVD8_Printer = {
            "EP-882A Series",
            "EP-881A Series",
            "XP-6100 Series",
            "EP-880A Series",
            "XP-8600 Series",
            "XP-8500 Series",
            "XP-6000 Series",
            "XP-8700 Series",
            "EP-883A Series",
            "EP-884A Series",
            "EP-885A Series",
            "EW-M873T Series",
            "ET-8500 Series",
            "L8160 Series",
            "EW-M973A3T Series",
            "ET-8550 Series",
            "L8180 Series",
            "EP-886A Series",
    };
    /**
     * After printing
     */
    private static final String[] CD_DVD9_Printer = {
            "PX-S5010 Series",
            "EP-50V Series",
            "XP-15000 Series",
    };
    /**
     * After printing
     */
    private static final String[] CD_DVD10_Printer = {
            "EP-812A Series",
            "EP-811A Series",
            "XP-7100 Series",
            "EP-813A Series",
            "EP-814A Series",
            "EP-815A Series",
            "EP-816A Series",
    };
    /**
     * After printing
     */
    private static final String[] CD_DVD11_Printer = {
            "EP-982A3 Series",
            "XP-970 Series",
    };

    /**
     * After printing
     */
    private static final String[] CD_ShowLCD_Printer = {
            "SC-PX1VL",
            "SC-P900 Series",
            "SC-PX1V",
            "SC-P700 Series",
    };
    /**
     * Do not show dialog before and after printing
     */
    private static final String[] CD_DVDNoGuide = {
            "SC-P600 Series",
            "SC-PX5V2",
            "SC-P800 Series",
            "SC-PX3V",
            "SC-P400 Series",
            "SC-PX7V2",
    };
    /**
     * After printing
     */
    private static final String[] CD_DVDCommon_Printer = {
            "L8050 Series",
            "ET-18100 Series",
            "L18050 Series",
    };

    /**
     * Every dialog builder and LayoutInflater is created from this context, and both entry points
     * check it for null before building anything, so a null context skips the dialogs and goes
     * straight to the callback.
     */
    private Context mContext;

    /**
     * Pre Printing guide finish callback
     */
    public interface StartPrintGuideCallback {
        /**
         * Called once the pre-print step is over, whether or not a dialog was shown. It can run
         * before showGuideDialogForStartPrinting returns (no dialog, or an exception) or later
         * from the OK button.
         */
        void onGuideFinish();
    }
    /**
     * May be null; every call site checks it first, so a null callback means the guide still runs
     * but no one is told when it ends.
     */
    private StartPrintGuideCallback mStartPrintCallback;

    /**
     * Post Printing guide finish callback
     */
    public interface EndPrintGuideCallback {
        /**
         * Called once the post-print step is over. As with the start callback, it runs either
         * synchronously from showGuideDialogForEndPrinting or later from the dialog's OK button.
         */
        void onGuideFinish();
    }
    /**
     * May be null; each use is guarded, so a null value turns the completion signal into a no-op.
     */
    private EndPrintGuideCallback mEndPrintCallback;

    /**
     * Stores the context and both callbacks as given; nothing is copied or checked here. The null
     * checks happen later, at each use.
     */
    public DiscLabelGuide(Context context, StartPrintGuideCallback callback1, EndPrintGuideCallback callback2) {
        mContext = context;
        mStartPrintCallback = callback1;
        mEndPrintCallback = callback2;
    }

    /**
     * Show guide dialog if necessary before printing
     *
     * @param modelName printer model name
     * @param isOSVersionDiscLabel if true, no guide dialog is shown
     */
    public void showGuideDialogForStartPrinting(String modelName, boolean isOSVersionDiscLabel) {

        // A null context would make the dialog builder fail, and a null name could not match any
        // list. In either case no dialog is tried and the start callback fires at once.
        if (null != this.mContext && null != modelName) {
            // When the flag is true, the dialog is skipped and the caller is told to continue
            // straight away, whatever the model.
            if (!isOSVersionDiscLabel) {
                // Any exception while building or showing a dialog is caught below. A missing
                // view, a bad format string or a failed show therefore never stops the print flow;
                // it only drops the dialog.
                try {
                    // Order matters only if a name appears in more than one list, since the first
                    // match wins. The DVD3 group reuses the DVD2 pre-print dialog. Models in every
                    // other list, and unknown models, show nothing before printing.
                    if (isCD_DVD1_Printer(modelName)) {
                        //Before printing
                        guideMessage_CD_DVD1_Printer_Pre();
                    } else if (isCD_DVD2_Printer(modelName)) {
                        //Before printing
                        guideMessage_CD_DVD2_Printer_Pre();

                    } else if (isCD_DVD3_Printer(modelName)) {
                        //Before printing
                        guideMessage_CD_DVD2_Printer_Pre();

                    } else if (isCD_DVD4_Printer(modelName)) {
                        //Before printing
                        guideMessage_CD_DVD4_Printer_Pre();

                    } else {
                        // No pre-print guide exists for this model, so completion is reported
                        // synchronously, before this method returns.
                        if (null != mStartPrintCallback) {
                            mStartPrintCallback.onGuideFinish();
                        }
                    }
                } catch (Exception e) {
                    // The failure is only logged to the stack trace. The callback below still
                    // fires, so the caller goes on as if the guide had been shown and dismissed.
                    e.printStackTrace();
                    if (null != mStartPrintCallback) {
                        mStartPrintCallback.onGuideFinish();
                    }
                }
            } else {
                // Reached when the flag passed in is true. The model name is not looked up at all.
                if (null != mStartPrintCallback) {
                    mStartPrintCallback.onGuideFinish();
                }
            }
        } else {
            // Null context or null model name: report completion without showing anything.
            if (null != mStartPrintCallback) {
                mStartPrintCallback.onGuideFinish();
            }
        }

    }

    /**
     * Show guide dialog if necessary after printing
     *
     * @param modelName printer model name
     * @param isOSVersionDiscLabel if true, no guide dialog is shown
     */
    public void showGuideDialogForEndPrinting(String modelName, boolean isOSVersionDiscLabel) {

        // Same guard as the start path. A null context or model name sends the end callback
        // directly.
        if (null != this.mContext && null != modelName) {
            // As before printing, a true flag bypasses every lookup and dialog.
            if (!isOSVersionDiscLabel) {
                try {
                    // Lists are checked in this order and the first hit picks the dialog. The DVD1
                    // group is not tested here, so those models, like any unknown name, fall to
                    // the final else and get the same common dialog as the Common list. Only the
                    // NoGuide list suppresses the post-print dialog.
                    if (isCD_DVD2_Printer(modelName)) {
                        //After printing
                        guideMessage_CD_DVD2_Printer_End();

                    } else if (isCD_DVD3_Printer(modelName)) {
                        //After printing
                        guideMessage_CD_DVD3_Printer_End();

                    } else if (isCD_DVD4_Printer(modelName)) {
                        //After printing
                        guideMessage_CD_DVD4_Printer_End();

                    } else if (isCD_DVD5_Printer(modelName)) {
                        //After printing
                        guideMessage_CD_DVD5_Printer_End();

                    } else if (isCD_DVD7_Printer(modelName)) {
                        //After printing
                        guideMessage_CD_DVD7_Printer_End();

                    } else if (isCD_DVD8_Printer(modelName)) {
                        //After printing
                        guideMessage_CD_DVD8_Printer_End();

                    } else if (isCD_DVD9_Printer(modelName)) {
                        //After printing
                        guideMessage_CD_DVD9_Printer_End();

                    } else if (isCD_DVD10_Printer(modelName)) {
                        //After printing
                        guideMessage_CD_DVD10_Printer_End();

                    } else if (isCD_DVD11_Printer(modelName)) {
                        //After printing
                        guideMessage_CD_DVD11_Printer_End();

                    } else if (isCD_ShowLCD_Printer(modelName)) {
                        //After printing
                        guideMessage_CD_ShowLCD_Printer_End();

                    } else if (isCD_DVDCommon_Printer(modelName)) {
                        //After printing
                        guideMessage_CD_DVDCommon_Printer_End();

                    } else if (isCD_DVDNoGuide_Printer(modelName)) {
                        // Do not show
                        if (null != mEndPrintCallback) {
                            // Models in the NoGuide list get no post-print dialog, so the caller
                            // is released synchronously.
                            mEndPrintCallback.onGuideFinish();
                        }

                    } else {
                        //After printing
                        guideMessage_CD_DVDCommon_Printer_End();

                    }
                } catch (Exception e) {
                    // Logged and swallowed, then completion is reported, so a broken dialog never
                    // blocks the caller.
                    e.printStackTrace();
                    if (null != mEndPrintCallback) {
                        mEndPrintCallback.onGuideFinish();
                    }
                }
            } else {
                // A true flag skips the post-print guide entirely.
                if (null != mEndPrintCallback) {
                    mEndPrintCallback.onGuideFinish();
                }
            }
        } else {
            // Fallback for a null context or model name.
            if (null != mEndPrintCallback) {
                mEndPrintCallback.onGuideFinish();
            }
        }

    }


    /**
     * Pre-print dialog for the DVD1 group. It uses all six text rows and images 3 to 5. Images 1,
     * 2 and 6 are left untouched, so they show whatever the layout defines for them.
     */
    private void guideMessage_CD_DVD1_Printer_Pre() {
        // Create a dialog with the content view set
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.label_print_guide_dialog_1, null);

        // Each lookup is null-checked, so a layout without a given row just leaves that step out
        // instead of throwing.
        TextView message1 = view.findViewById(R.id.guide_text1);
        if (null != message1) {
            // String.format puts the step label into the string resource; for example, the first
            // row gets "1." as its argument. If the resource has no placeholder, the extra
            // argument is ignored and no number shows. An incompatible specifier throws, and the
            // caller's catch handles it.
            message1.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_1), "1."));
        }
        TextView message2 = view.findViewById(R.id.guide_text2);
        if (null != message2) {
            message2.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_2), "2."));
        }
        TextView message3 = view.findViewById(R.id.guide_text3);
        if (null != message3) {
            message3.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_3), "3."));
        }
        TextView message4 = view.findViewById(R.id.guide_text4);
        if (null != message4) {
            message4.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_4), "4."));
        }
        TextView message5 = view.findViewById(R.id.guide_text5);
        if (null != message5) {
            message5.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_5), "5."));
        }
        TextView message6 = view.findViewById(R.id.guide_text6);
        if (null != message6) {
            message6.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_6), "6."));
        }

        // The images are paired with the later rows: row 3 gets cddvd_02, row 4 gets cddvd_03 and
        // row 5 gets cddvd_01 of the fn4546 set. The DVD4 dialogs reuse the same drawables.
        ImageView image3 = view.findViewById(R.id.guide_image3);
        if (null != image3) {
            image3.setImageResource(R.drawable.fn4546_cddvd_02);
        }
        ImageView image4 = view.findViewById(R.id.guide_image4);
        if (null != image4) {
            image4.setImageResource(R.drawable.fn4546_cddvd_03);
        }
        ImageView image5 = view.findViewById(R.id.guide_image5);
        if (null != image5) {
            image5.setImageResource(R.drawable.fn4546_cddvd_01);
        }

        // The inflated view replaces the dialog's default content. There is no title or message,
        // so everything the user sees comes from the layout rows set above.
        builder.setView(view);
        // Back and outside taps cannot close the dialog, so the OK button is the only way the
        // dialog ends in a callback.
        builder.setCancelable(false);
        // The start callback fires only here, on OK. Until then the caller is waiting on the user.
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (null != mStartPrintCallback) {
                    mStartPrintCallback.onGuideFinish();
                }
            }
        });

        // show() returns at once and the method ends; completion is reported later by the OK
        // listener.
        builder.show();

    }

    /**
     * Single-step pre-print dialog used for both the DVD2 and DVD3 groups. It shows one unnumbered
     * message and one image and hides every other row.
     */
    private void guideMessage_CD_DVD2_Printer_Pre() {
        // Create a dialog with the content view set
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.label_print_guide_dialog_1, null);

        TextView message1 = view.findViewById(R.id.guide_text1);
        if (null != message1) {
            // This resource is set as it is, without String.format, so it gets no step number.
            message1.setText(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_PANELLESS_PREPARE));
        }
        TextView message2 = view.findViewById(R.id.guide_text2);
        // These lookups are not null-checked. If the layout lacks one of these views, the
        // exception ends this method before show() and goes to the caller's catch, which still
        // reports completion.
        message2.setVisibility(View.GONE);
        TextView message3 = view.findViewById(R.id.guide_text3);
        message3.setVisibility(View.GONE);
        TextView message4 = view.findViewById(R.id.guide_text4);
        message4.setVisibility(View.GONE);
        TextView message5 = view.findViewById(R.id.guide_text5);
        message5.setVisibility(View.GONE);
        TextView message6 = view.findViewById(R.id.guide_text6);
        message6.setVisibility(View.GONE);

        ImageView image1 = view.findViewById(R.id.guide_image1);
        if (null != image1) {
            // The only visible image; images 2 to 6 are hidden below.
            image1.setImageResource(R.drawable.sa_cddvd_02);
        }
        ImageView image2 = view.findViewById(R.id.guide_image2);
        image2.setVisibility(View.GONE);

        ImageView image3 = view.findViewById(R.id.guide_image3);
        image3.setVisibility(View.GONE);
        ImageView image4 = view.findViewById(R.id.guide_image4);
        image4.setVisibility(View.GONE);
        ImageView image5 = view.findViewById(R.id.guide_image5);
        image5.setVisibility(View.GONE);
        ImageView image6 = view.findViewById(R.id.guide_image6);
        image6.setVisibility(View.GONE);

        // The dialog is non-cancelable, and OK reports pre-print completion to the start callback.
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (null != mStartPrintCallback) {
                    mStartPrintCallback.onGuideFinish();
                }
            }
        });

        builder.show();

    }

    /**
     * Four-step post-print dialog for the DVD2 group: rows 1 to 4 are numbered "1." to "4.", rows
     * 5 and 6 are hidden, and the first three images are shown.
     */
    private void guideMessage_CD_DVD2_Printer_End() {
        // Create a dialog with the content view set
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.label_print_guide_dialog_1, null);

        TextView message1 = view.findViewById(R.id.guide_text1);
        if (null != message1) {
            // Step labels come from the argument, not from the resource, so the same resource
            // could be numbered differently elsewhere.
            message1.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_PANELLESS_1), "1."));
        }
        TextView message2 = view.findViewById(R.id.guide_text2);
        if (null != message2) {
            message2.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_PANELLESS_2), "2."));
        }
        TextView message3 = view.findViewById(R.id.guide_text3);
        if (null != message3) {
            message3.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_PANELLESS_3), "3."));
        }
        TextView message4 = view.findViewById(R.id.guide_text4);
        if (null != message4) {
            message4.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_PANELLESS_4), "4."));
        }
        TextView message5 = view.findViewById(R.id.guide_text5);
        // Hiding the unused rows uses GONE, so they take no space and the dialog shrinks to the
        // four steps.
        message5.setVisibility(View.GONE);
        TextView message6 = view.findViewById(R.id.guide_text6);
        message6.setVisibility(View.GONE);

        ImageView image1 = view.findViewById(R.id.guide_image1);
        if (null != image1) {
            // Images 1 to 3 carry sa_cddvd_03, _04 and _01; images 4 to 6 are hidden.
            image1.setImageResource(R.drawable.sa_cddvd_03);
        }
        ImageView image2 = view.findViewById(R.id.guide_image2);
        if (null != image2) {
            image2.setImageResource(R.drawable.sa_cddvd_04);
        }
        ImageView image3 = view.findViewById(R.id.guide_image3);
        if (null != image3) {
            image3.setImageResource(R.drawable.sa_cddvd_01);
        }
        ImageView image4 = view.findViewById(R.id.guide_image4);
        image4.setVisibility(View.GONE);
        ImageView image5 = view.findViewById(R.id.guide_image5);
        image5.setVisibility(View.GONE);
        ImageView image6 = view.findViewById(R.id.guide_image6);
        image6.setVisibility(View.GONE);

        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (null != mEndPrintCallback) {
                    mEndPrintCallback.onGuideFinish();
                }
            }
        });

        builder.show();

    }

    /**
     * Post-print dialog for the DVD3 group. It matches the DVD2 end dialog except for the first
     * step's text, and image1 is not assigned here.
     */
    private void guideMessage_CD_DVD3_Printer_End() {
        // Create a dialog with the content view set
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.label_print_guide_dialog_1, null);

        TextView message1 = view.findViewById(R.id.guide_text1);
        if (null != message1) {
            // Only this row differs from the DVD2 end dialog; rows 2 to 4 reuse the same PANELLESS
            // resources with the same numbers.
            message1.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_PANELLESS_1_706), "1."));
        }
        TextView message2 = view.findViewById(R.id.guide_text2);
        if (null != message2) {
            message2.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_PANELLESS_2), "2."));
        }
        TextView message3 = view.findViewById(R.id.guide_text3);
        if (null != message3) {
            message3.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_PANELLESS_3), "3."));
        }
        TextView message4 = view.findViewById(R.id.guide_text4);
        if (null != message4) {
            message4.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_PANELLESS_4), "4."));
        }
        TextView message5 = view.findViewById(R.id.guide_text5);
        message5.setVisibility(View.GONE);
        TextView message6 = view.findViewById(R.id.guide_text6);
        message6.setVisibility(View.GONE);

        ImageView image1 = view.findViewById(R.id.guide_image1);
        // image1 keeps whatever the layout gives it, while images 2 and 3 get the same drawables
        // as in the DVD2 end dialog.
        ImageView image2 = view.findViewById(R.id.guide_image2);
        if (null != image2) {
            image2.setImageResource(R.drawable.sa_cddvd_04);
        }
        ImageView image3 = view.findViewById(R.id.guide_image3);
        if (null != image3) {
            image3.setImageResource(R.drawable.sa_cddvd_01);
        }
        ImageView image4 = view.findViewById(R.id.guide_image4);
        image4.setVisibility(View.GONE);
        ImageView image5 = view.findViewById(R.id.guide_image5);
        image5.setVisibility(View.GONE);
        ImageView image6 = view.findViewById(R.id.guide_image6);
        image6.setVisibility(View.GONE);

        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (null != mEndPrintCallback) {
                    mEndPrintCallback.onGuideFinish();
                }
            }
        });

        builder.show();

    }

    /**
     * Single-step pre-print dialog for the DVD4 group. It has the same structure and message as
     * the DVD2 pre-print dialog, with a different image.
     */
    private void guideMessage_CD_DVD4_Printer_Pre() {
        // Create a dialog with the content view set
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.label_print_guide_dialog_1, null);

        TextView message1 = view.findViewById(R.id.guide_text1);
        if (null != message1) {
            message1.setText(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_PANELLESS_PREPARE));
        }
        TextView message2 = view.findViewById(R.id.guide_text2);
        message2.setVisibility(View.GONE);
        TextView message3 = view.findViewById(R.id.guide_text3);
        message3.setVisibility(View.GONE);
        TextView message4 = view.findViewById(R.id.guide_text4);
        message4.setVisibility(View.GONE);
        TextView message5 = view.findViewById(R.id.guide_text5);
        message5.setVisibility(View.GONE);
        TextView message6 = view.findViewById(R.id.guide_text6);
        message6.setVisibility(View.GONE);

        ImageView image1 = view.findViewById(R.id.guide_image1);
        if (null != image1) {
            // The same drawable that the DVD1 pre-print dialog puts in image3.
            image1.setImageResource(R.drawable.fn4546_cddvd_02);
        }
        ImageView image2 = view.findViewById(R.id.guide_image2);
        image2.setVisibility(View.GONE);

        ImageView image3 = view.findViewById(R.id.guide_image3);
        image3.setVisibility(View.GONE);
        ImageView image4 = view.findViewById(R.id.guide_image4);
        image4.setVisibility(View.GONE);
        ImageView image5 = view.findViewById(R.id.guide_image5);
        image5.setVisibility(View.GONE);
        ImageView image6 = view.findViewById(R.id.guide_image6);
        image6.setVisibility(View.GONE);

        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (null != mStartPrintCallback) {
                    mStartPrintCallback.onGuideFinish();
                }
            }
        });

        builder.show();

    }

    /**
     * Four-step post-print dialog for the DVD4 group. It combines its own first step with three
     * steps that the DVD1 pre-print dialog also uses.
     */
    private void guideMessage_CD_DVD4_Printer_End() {
        // Create a dialog with the content view set
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.label_print_guide_dialog_1, null);

        TextView message1 = view.findViewById(R.id.guide_text1);
        if (null != message1) {
            // The only resource unique to this dialog; it is numbered "1.".
            message1.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_FY14_OTHERS_END_1), "1."));
        }
        TextView message2 = view.findViewById(R.id.guide_text2);
        if (null != message2) {
            // Renumbering by argument: DLP_DISC_SET_MESSAGE_4 shows as step "4." in the DVD1
            // pre-print dialog but as "2." here. Messages 5 and 6 likewise become "3." and "4.".
            message2.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_4), "2."));
        }
        TextView message3 = view.findViewById(R.id.guide_text3);
        if (null != message3) {
            message3.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_5), "3."));
        }
        TextView message4 = view.findViewById(R.id.guide_text4);
        if (null != message4) {
            message4.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_6), "4."));
        }
        TextView message5 = view.findViewById(R.id.guide_text5);
        message5.setVisibility(View.GONE);
        TextView message6 = view.findViewById(R.id.guide_text6);
        message6.setVisibility(View.GONE);

        ImageView image1 = view.findViewById(R.id.guide_image1);
        // The first image slot is hidden, so the images sit beside rows 2 and 3. These are the
        // same cddvd_03 and cddvd_01 drawables shown beside rows 4 and 5 in the DVD1 dialog.
        image1.setVisibility(View.GONE);
        ImageView image2 = view.findViewById(R.id.guide_image2);
        if (null != image2) {
            image2.setImageResource(R.drawable.fn4546_cddvd_03);
        }
        ImageView image3 = view.findViewById(R.id.guide_image3);
        if (null != image3) {
            image3.setImageResource(R.drawable.fn4546_cddvd_01);
        }
        ImageView image4 = view.findViewById(R.id.guide_image4);
        image4.setVisibility(View.GONE);
        ImageView image5 = view.findViewById(R.id.guide_image5);
        image5.setVisibility(View.GONE);
        ImageView image6 = view.findViewById(R.id.guide_image6);
        image6.setVisibility(View.GONE);

        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (null != mEndPrintCallback) {
                    mEndPrintCallback.onGuideFinish();
                }
            }
        });

        builder.show();

    }

    /**
     * Post-print dialog for the DVD5 group. It is text only: one unnumbered message and every
     * image slot hidden.
     */
    private void guideMessage_CD_DVD5_Printer_End() {
        // Create a dialog with the content view set
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.label_print_guide_dialog_1, null);

        TextView message1 = view.findViewById(R.id.guide_text1);
        if (null != message1) {
            // Set without String.format, so no step label is added.
            message1.setText(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_FY14_NICOLE3_MS_PRE));
        }
        TextView message2 = view.findViewById(R.id.guide_text2);
        message2.setVisibility(View.GONE);
        TextView message3 = view.findViewById(R.id.guide_text3);
        message3.setVisibility(View.GONE);
        TextView message4 = view.findViewById(R.id.guide_text4);
        message4.setVisibility(View.GONE);
        TextView message5 = view.findViewById(R.id.guide_text5);
        message5.setVisibility(View.GONE);
        TextView message6 = view.findViewById(R.id.guide_text6);
        message6.setVisibility(View.GONE);

        ImageView image1 = view.findViewById(R.id.guide_image1);
        // All six images are set to GONE; none is shown in this dialog.
        image1.setVisibility(View.GONE);
        ImageView image2 = view.findViewById(R.id.guide_image2);
        image2.setVisibility(View.GONE);
        ImageView image3 = view.findViewById(R.id.guide_image3);
        image3.setVisibility(View.GONE);
        ImageView image4 = view.findViewById(R.id.guide_image4);
        image4.setVisibility(View.GONE);
        ImageView image5 = view.findViewById(R.id.guide_image5);
        image5.setVisibility(View.GONE);
        ImageView image6 = view.findViewById(R.id.guide_image6);
        image6.setVisibility(View.GONE);

        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (null != mEndPrintCallback) {
                    mEndPrintCallback.onGuideFinish();
                }
            }
        });

        builder.show();

    }

    /**
     * Five-step post-print dialog for the DVD7 group. Each numbered row 1 to 5 is paired with the
     * matching cddvd7 image 1 to 5, and the sixth row and image are hidden.
     */
    private void guideMessage_CD_DVD7_Printer_End() {
        // Create a dialog with the content view set
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.label_print_guide_dialog_1, null);

        TextView message1 = view.findViewById(R.id.guide_text1);
        if (null != message1) {
            // Rows take the CDDVD7_PRE_n resources in order, labelled "1." to "5.".
            message1.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD7_PRE_1), "1."));
        }
        TextView message2 = view.findViewById(R.id.guide_text2);
        if (null != message2) {
            message2.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD7_PRE_2), "2."));
        }
        TextView message3 = view.findViewById(R.id.guide_text3);
        if (null != message3) {
            message3.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD7_PRE_3), "3."));
        }
        TextView message4 = view.findViewById(R.id.guide_text4);
        if (null != message4) {
            message4.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD7_PRE_4), "4."));
        }
        TextView message5 = view.findViewById(R.id.guide_text5);
        if (null != message5) {
            message5.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD7_PRE_5), "5."));
        }
        TextView message6 = view.findViewById(R.id.guide_text6);
        // Only the sixth row is unused in this group, so only it and image6 are hidden.
        message6.setVisibility(View.GONE);

        ImageView image1 = view.findViewById(R.id.guide_image1);
        if (null != image1) {
            image1.setImageResource(R.drawable.cddvd_guide_cddvd7_1);
        }
        ImageView image2 = view.findViewById(R.id.guide_image2);
        if (null != image2) {
            image2.setImageResource(R.drawable.cddvd_guide_cddvd7_2);
        }
        ImageView image3 = view.findViewById(R.id.guide_image3);
        if (null != image3) {
            image3.setImageResource(R.drawable.cddvd_guide_cddvd7_3);
        }
        ImageView image4 = view.findViewById(R.id.guide_image4);
        if (null != image4) {
            image4.setImageResource(R.drawable.cddvd_guide_cddvd7_4);
        }
        ImageView image5 = view.findViewById(R.id.guide_image5);
        if (null != image5) {
            image5.setImageResource(R.drawable.cddvd_guide_cddvd7_5);
        }
        ImageView image6 = view.findViewById(R.id.guide_image6);
        image6.setVisibility(View.GONE);

        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (null != mEndPrintCallback) {
                    mEndPrintCallback.onGuideFinish();
                }
            }
        });

        builder.show();

    }

    /**
     * Five-step post-print dialog for the DVD8 group. It follows the DVD7 layout exactly with the
     * CDDVD8 resources and cddvd8 images.
     */
    private void guideMessage_CD_DVD8_Printer_End() {
        // Create a dialog with the content view set
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.label_print_guide_dialog_1, null);

        TextView message1 = view.findViewById(R.id.guide_text1);
        if (null != message1) {
            message1.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD8_PRE_1), "1."));
        }
        TextView message2 = view.findViewById(R.id.guide_text2);
        if (null != message2) {
            message2.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD8_PRE_2), "2."));
        }
        TextView message3 = view.findViewById(R.id.guide_text3);
        if (null != message3) {
            message3.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD8_PRE_3), "3."));
        }
        TextView message4 = view.findViewById(R.id.guide_text4);
        if (null != message4) {
            message4.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD8_PRE_4), "4."));
        }
        TextView message5 = view.findViewById(R.id.guide_text5);
        if (null != message5) {
            message5.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD8_PRE_5), "5."));
        }
        TextView message6 = view.findViewById(R.id.guide_text6);
        // As for DVD7, only the sixth row and the sixth image are hidden.
        message6.setVisibility(View.GONE);

        ImageView image1 = view.findViewById(R.id.guide_image1);
        if (null != image1) {
            image1.setImageResource(R.drawable.cddvd_guide_cddvd8_1);
        }
        ImageView image2 = view.findViewById(R.id.guide_image2);
        if (null != image2) {
            image2.setImageResource(R.drawable.cddvd_guide_cddvd8_2);
        }
        ImageView image3 = view.findViewById(R.id.guide_image3);
        if (null != image3) {
            image3.setImageResource(R.drawable.cddvd_guide_cddvd8_3);
        }
        ImageView image4 = view.findViewById(R.id.guide_image4);
        if (null != image4) {
            image4.setImageResource(R.drawable.cddvd_guide_cddvd8_4);
        }
        ImageView image5 = view.findViewById(R.id.guide_image5);
        if (null != image5) {
            image5.setImageResource(R.drawable.cddvd_guide_cddvd8_5);
        }
        ImageView image6 = view.findViewById(R.id.guide_image6);
        image6.setVisibility(View.GONE);

        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (null != mEndPrintCallback) {
                    mEndPrintCallback.onGuideFinish();
                }
            }
        });

        builder.show();

    }

    /**
     * Post-print dialog for the DVD9 group, and the only one that fills all six text rows and all
     * six images, so nothing is hidden.
     */
    private void guideMessage_CD_DVD9_Printer_End() {
        // Create a dialog with the content view set
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.label_print_guide_dialog_1, null);

        TextView message1 = view.findViewById(R.id.guide_text1);
        if (null != message1) {
            message1.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD9_PRE_1), "1."));
        }
        TextView message2 = view.findViewById(R.id.guide_text2);
        if (null != message2) {
            message2.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD9_PRE_2), "2."));
        }
        TextView message3 = view.findViewById(R.id.guide_text3);
        if (null != message3) {
            message3.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD9_PRE_3), "3."));
        }
        TextView message4 = view.findViewById(R.id.guide_text4);
        if (null != message4) {
            message4.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD9_PRE_4), "4."));
        }
        TextView message5 = view.findViewById(R.id.guide_text5);
        if (null != message5) {
            message5.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD9_PRE_5), "5."));
        }
        TextView message6 = view.findViewById(R.id.guide_text6);
        if (null != message6) {
            // Sixth step, labelled "6.". No other post-print dialog reaches this row.
            message6.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD9_PRE_6), "6."));
        }

        ImageView image1 = view.findViewById(R.id.guide_image1);
        if (null != image1) {
            image1.setImageResource(R.drawable.cddvd_guide_cddvd9_1);
        }
        ImageView image2 = view.findViewById(R.id.guide_image2);
        if (null != image2) {
            image2.setImageResource(R.drawable.cddvd_guide_cddvd9_2);
        }
        ImageView image3 = view.findViewById(R.id.guide_image3);
        if (null != image3) {
            image3.setImageResource(R.drawable.cddvd_guide_cddvd9_3);
        }
        ImageView image4 = view.findViewById(R.id.guide_image4);
        if (null != image4) {
            image4.setImageResource(R.drawable.cddvd_guide_cddvd9_4);
        }
        ImageView image5 = view.findViewById(R.id.guide_image5);
        if (null != image5) {
            image5.setImageResource(R.drawable.cddvd_guide_cddvd9_5);
        }
        ImageView image6 = view.findViewById(R.id.guide_image6);
        if (null != image6) {
            // The sixth image is set only here and in no other dialog.
            image6.setImageResource(R.drawable.cddvd_guide_cddvd9_6);
        }

        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (null != mEndPrintCallback) {
                    mEndPrintCallback.onGuideFinish();
                }
            }
        });

        builder.show();

    }

    /**
     * Four-step post-print dialog for the DVD10 group. It uses the CDDVD10 strings and images 1 to
     * 4 and hides the fifth and sixth slots.
     */
    private void guideMessage_CD_DVD10_Printer_End() {
        // Create a dialog with the content view set
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.label_print_guide_dialog_1, null);

        TextView message1 = view.findViewById(R.id.guide_text1);
        if (null != message1) {
            message1.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD10_PRE_1), "1."));
        }
        TextView message2 = view.findViewById(R.id.guide_text2);
        if (null != message2) {
            message2.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD10_PRE_2), "2."));
        }
        TextView message3 = view.findViewById(R.id.guide_text3);
        if (null != message3) {
            message3.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD10_PRE_3), "3."));
        }
        TextView message4 = view.findViewById(R.id.guide_text4);
        if (null != message4) {
            message4.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD10_PRE_4), "4."));
        }
        TextView message5 = view.findViewById(R.id.guide_text5);
        // Rows and images 5 and 6 are hidden, so the dialog ends after step 4.
        message5.setVisibility(View.GONE);
        TextView message6 = view.findViewById(R.id.guide_text6);
        message6.setVisibility(View.GONE);

        ImageView image1 = view.findViewById(R.id.guide_image1);
        if (null != image1) {
            image1.setImageResource(R.drawable.cddvd_guide_cddvd10_1);
        }
        ImageView image2 = view.findViewById(R.id.guide_image2);
        if (null != image2) {
            image2.setImageResource(R.drawable.cddvd_guide_cddvd10_2);
        }
        ImageView image3 = view.findViewById(R.id.guide_image3);
        if (null != image3) {
            image3.setImageResource(R.drawable.cddvd_guide_cddvd10_3);
        }
        ImageView image4 = view.findViewById(R.id.guide_image4);
        if (null != image4) {
            image4.setImageResource(R.drawable.cddvd_guide_cddvd10_4);
        }
        ImageView image5 = view.findViewById(R.id.guide_image5);
        image5.setVisibility(View.GONE);
        ImageView image6 = view.findViewById(R.id.guide_image6);
        image6.setVisibility(View.GONE);

        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (null != mEndPrintCallback) {
                    mEndPrintCallback.onGuideFinish();
                }
            }
        });

        builder.show();

    }

    /**
     * Post-print dialog for the DVD11 group. Its text is identical to the DVD10 dialog, and only
     * the images differ.
     */
    private void guideMessage_CD_DVD11_Printer_End() {
        // Create a dialog with the content view set
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.label_print_guide_dialog_1, null);

        TextView message1 = view.findViewById(R.id.guide_text1);
        if (null != message1) {
            // This dialog uses the CDDVD10 resources, not CDDVD11 ones, so editing those strings
            // changes both the DVD10 and DVD11 dialogs.
            message1.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD10_PRE_1), "1."));
        }
        TextView message2 = view.findViewById(R.id.guide_text2);
        if (null != message2) {
            message2.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD10_PRE_2), "2."));
        }
        TextView message3 = view.findViewById(R.id.guide_text3);
        if (null != message3) {
            message3.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD10_PRE_3), "3."));
        }
        TextView message4 = view.findViewById(R.id.guide_text4);
        if (null != message4) {
            message4.setText(String.format(mContext.getString(R.string.DLP_DISC_SET_MESSAGE_CDDVD10_PRE_4), "4."));
        }
        TextView message5 = view.findViewById(R.id.guide_text5);
        message5.setVisibility(View.GONE);
        TextView message6 = view.findViewById(R.id.guide_text6);
        message6.setVisibility(View.GONE);

        ImageView image1 = view.findViewById(R.id.guide_image1);
        if (null != image1) {
            // The cddvd11 drawables are the only thing that sets this dialog apart from the DVD10
            // one.
            image1.setImageResource(R.drawable.cddvd_guide_cddvd11_1);
        }
        ImageView image2 = view.findViewById(R.id.guide_image2);
        if (null != image2) {
            image2.setImageResource(R.drawable.cddvd_guide_cddvd11_2);
        }
        ImageView image3 = view.findViewById(R.id.guide_image3);
        if (null != image3) {
            image3.setImageResource(R.drawable.cddvd_guide_cddvd11_3);
        }
        ImageView image4 = view.findViewById(R.id.guide_image4);
        if (null != image4) {
            image4.setImageResource(R.drawable.cddvd_guide_cddvd11_4);
        }
        ImageView image5 = view.findViewById(R.id.guide_image5);
        image5.setVisibility(View.GONE);
        ImageView image6 = view.findViewById(R.id.guide_image6);
        image6.setVisibility(View.GONE);

        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (null != mEndPrintCallback) {
                    mEndPrintCallback.onGuideFinish();
                }
            }
        });

        builder.show();

    }
    /**
     * Post-print dialog for the ShowLCD group: one numbered message. Only the second row and the
     * first image are hidden.
     */
    private void guideMessage_CD_ShowLCD_Printer_End() {
        // Create a dialog with the content view set
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.label_print_guide_dialog_1, null);

        TextView message1 = view.findViewById(R.id.guide_text1);
        if (null != message1) {
            // A single step still gets the "1." label through String.format.
            message1.setText(String.format(mContext.getString(R.string.EPS_PRNERR_CDDVDCONFIG_STARTBUTTON_MSG), "1."));
        }
        TextView message2 = view.findViewById(R.id.guide_text2);
        // Only row 2 is hidden. Rows 3 to 6 are neither filled nor hidden, so they show whatever
        // the layout defines for them.
        message2.setVisibility(View.GONE);

        // Only image1 is hidden; images 2 to 6 keep the layout's own state.
        ImageView image1 = view.findViewById(R.id.guide_image1);
        image1.setVisibility(View.GONE);

        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (null != mEndPrintCallback) {
                    mEndPrintCallback.onGuideFinish();
                }
            }
        });

        builder.show();

    }

    /**
     * Fallback post-print dialog with three unnumbered text rows and no images. It is used for the
     * Common list, the DVD1 group, and any model name found in no list.
     */
    private void guideMessage_CD_DVDCommon_Printer_End() {
        // Create a dialog with the content view set
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.label_print_guide_dialog_1, null);

        TextView message1 = view.findViewById(R.id.guide_text1);
        if (null != message1) {
            // Plain getString with no format call, so these rows carry no step numbers, unlike
            // most other dialogs.
            message1.setText(mContext.getString(R.string.DLP_DISC_SET_STD_MESSAGE_1));
        }
        TextView message2 = view.findViewById(R.id.guide_text2);
        if (null != message2) {
            message2.setText(mContext.getString(R.string.DLP_DISC_SET_STD_MESSAGE_2));
        }
        TextView message3 = view.findViewById(R.id.guide_text3);
        if (null != message3) {
            message3.setText(mContext.getString(R.string.DLP_DISC_SET_STD_MESSAGE_3));
        }
        TextView message4 = view.findViewById(R.id.guide_text4);
        // Rows 4 to 6 and every image are hidden, so the dialog shows only the three standard
        // messages.
        message4.setVisibility(View.GONE);
        TextView message5 = view.findViewById(R.id.guide_text5);
        message5.setVisibility(View.GONE);
        TextView message6 = view.findViewById(R.id.guide_text6);
        message6.setVisibility(View.GONE);

        ImageView image1 = view.findViewById(R.id.guide_image1);
        image1.setVisibility(View.GONE);
        ImageView image2 = view.findViewById(R.id.guide_image2);
        image2.setVisibility(View.GONE);
        ImageView image3 = view.findViewById(R.id.guide_image3);
        image3.setVisibility(View.GONE);
        ImageView image4 = view.findViewById(R.id.guide_image4);
        image4.setVisibility(View.GONE);
        ImageView image5 = view.findViewById(R.id.guide_image5);
        image5.setVisibility(View.GONE);
        ImageView image6 = view.findViewById(R.id.guide_image6);
        image6.setVisibility(View.GONE);

        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (null != mEndPrintCallback) {
                    mEndPrintCallback.onGuideFinish();
                }
            }
        });

        builder.show();

    }

    /**
     * Used only before printing. The end-of-print chain never calls it, so a DVD1 model gets the
     * fallback dialog after printing.
     */
    private boolean isCD_DVD1_Printer(String modelName) {
        // Linear scan of a small fixed array; it stops at the first match.
        for (int i = 0; i < CD_DVD1_Printer.length; i++) {
            // Exact, case-sensitive match on the whole name, including the " Series" suffix, so a
            // name that differs in case, spacing or suffix is treated as unknown. equals(null)
            // returns false, so a null name just yields false.
            if (CD_DVD1_Printer[i].equals(modelName)) {
                return true;
            }
        }
        // No entry matched; the dispatcher moves on to the next list.
        return false;
    }

    /**
     * Checked first in both dispatchers, so this group gets a dialog both before and after
     * printing.
     */
    private boolean isCD_DVD2_Printer(String modelName) {
        for (int i = 0; i < CD_DVD2_Printer.length; i++) {
            if (CD_DVD2_Printer[i].equals(modelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matched in both dispatchers. Before printing it maps to the DVD2 dialog, and after printing
     * to its own DVD3 dialog.
     */
    private boolean isCD_DVD3_Printer(String modelName) {
        for (int i = 0; i < CD_DVD3_Printer.length; i++) {
            if (CD_DVD3_Printer[i].equals(modelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matched in both dispatchers, with separate DVD4 dialogs before and after printing.
     */
    private boolean isCD_DVD4_Printer(String modelName) {
        for (int i = 0; i < CD_DVD4_Printer.length; i++) {
            if (CD_DVD4_Printer[i].equals(modelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used only after printing. These models get no pre-print dialog, so the start callback fires
     * at once for them.
     */
    private boolean isCD_DVD5_Printer(String modelName) {
        for (int i = 0; i < CD_DVD5_Printer.length; i++) {
            if (CD_DVD5_Printer[i].equals(modelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used only by the end-of-print chain, which leads to the five-step DVD7 dialog.
     */
    private boolean isCD_DVD7_Printer(String modelName) {
        for (int i = 0; i < CD_DVD7_Printer.length; i++) {
            if (CD_DVD7_Printer[i].equals(modelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used only after printing; a match leads to the five-step DVD8 dialog.
     */
    private boolean isCD_DVD8_Printer(String modelName) {
        for (int i = 0; i < CD_DVD8_Printer.length; i++) {
            if (CD_DVD8_Printer[i].equals(modelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used only after printing; a match leads to the six-step DVD9 dialog.
     */
    private boolean isCD_DVD9_Printer(String modelName) {
        for (int i = 0; i < CD_DVD9_Printer.length; i++) {
            if (CD_DVD9_Printer[i].equals(modelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used only after printing; a match leads to the four-step DVD10 dialog.
     */
    private boolean isCD_DVD10_Printer(String modelName) {
        for (int i = 0; i < CD_DVD10_Printer.length; i++) {
            if (CD_DVD10_Printer[i].equals(modelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used only after printing; a match leads to the DVD11 dialog, which shares its text with
     * DVD10.
     */
    private boolean isCD_DVD11_Printer(String modelName) {
        for (int i = 0; i < CD_DVD11_Printer.length; i++) {
            if (CD_DVD11_Printer[i].equals(modelName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Used only after printing; checked after every numbered group, ahead of the Common and
     * NoGuide lists.
     */
    private boolean isCD_ShowLCD_Printer(String modelName) {
        for (int i = 0; i < CD_ShowLCD_Printer.length; i++) {
            if (CD_ShowLCD_Printer[i].equals(modelName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Used only after printing. A match gives the same dialog as the final fallback, so removing a
     * model from this list alone does not change what it shows.
     */
    private boolean isCD_DVDCommon_Printer(String modelName) {
        for (int i = 0; i < CD_DVDCommon_Printer.length; i++) {
            if (CD_DVDCommon_Printer[i].equals(modelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checked last before the fallback. This is the only list that suppresses the post-print
     * dialog, so adding a model here is the way to give it no guide after printing.
     */
    private boolean isCD_DVDNoGuide_Printer(String modelName) {
        for (int i = 0; i < CD_DVDNoGuide.length; i++) {
            if (CD_DVDNoGuide[i].equals(modelName)) {
                return true;
            }
        }
        return false;
    }
}
