/*
 * Makes the printer setting detail list ask for confirmation before it applies a different paper
 * size. The click listener compares the value passed in the "curValue" extra with info[position].
 * If they are equal, setParams applies the choice at once. Otherwise a dialog stores the position
 * in change_pos and applies it only when Yes is pressed; No leaves the current setting as it was.
 */
package com.epson.mobilephone.creative.variety.collageprint.print;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.printsetting.PrinterInfoDetail;

public class CollagePrinterInfoDetail extends PrinterInfoDetail {
    /**
     * Holds the clicked position between showing the dialog and the Yes press, because the click
     * listener itself returns before the user answers.
     */
    int change_pos;

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For any row other than paper size, both values stay -1 and compare equal, so the
                // choice is applied with no dialog.
                int curValue = -1;
                int newValue = -1;
                if (CollagePrinterInfoDetail.this.id == R.id.paper_size_layout) {
                    Bundle bundle = getIntent().getExtras();
                    // Bundle.getInt returns 0 when the key is missing.
                    curValue = bundle.getInt("curValue");
                    newValue = info[position];
                }

                // 値が変わった場合ダイアログ表示
                if (curValue != newValue) {
                    // 用紙サイズが変化した場合
                    alertDialog_ExitConfirmation(position);

                } else {
                    setParams(position);
                }

            }
        };
    }

    /**
     * 用紙サイズ変更確認ダイアログ
     */
    private void alertDialog_ExitConfirmation(int position) {
        change_pos = position;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Cancel is disabled, so the user must answer Yes or No.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(R.string.str_change_paper_size_message);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setParams(change_pos);
            }
        };

        // An empty listener simply closes the dialog, so nothing is applied.
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        alertDialogBuilder.setPositiveButton(R.string.yes, positiveListener);
        alertDialogBuilder.setNegativeButton(R.string.no, negativeListener);
        alertDialogBuilder.create().show();
    }
}
