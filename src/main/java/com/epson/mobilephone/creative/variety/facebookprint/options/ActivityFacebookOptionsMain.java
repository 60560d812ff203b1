/*
 * Lists five print options, each stored as an int choice, and lets the user change them one at a
 * time. Each row of the adapter gets its title from titleOf and the text of its current choice
 * from valueText, which reads the value through keyOf and defaultOf and picks the matching entry
 * of choicesOf. Tapping a row opens a single-choice dialog in showChoice; a new, allowed pick is
 * written at once, sets mChanged and refreshes the list. The back press turns mChanged into the
 * result code.
 */
package com.epson.mobilephone.creative.variety.facebookprint.options;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.variety.facebookprint.common.FacebookPrintCommonDefine;

/**
 * Print options of the Facebook print: whether the user name, a QR code (photo or album link),
 * the post text, the posted date (and its format) and the Facebook logo are printed on the frame.
 * Each row opens a choice; the values are kept in "Prefs_Facebook_Options" and the screen returns
 * RESULT_OK when one of them changed, so the preview is drawn again.
 */
public class ActivityFacebookOptionsMain extends ActivityIACommon implements FacebookPrintCommonDefine {

    /**
     * These constants are both list positions and the argument of every per-row switch; any other
     * number falls into each switch's default branch, which is the logo row.
     */
    private static final int ROW_NAME = 0;
    private static final int ROW_QR_CODE = 1;
    private static final int ROW_POST = 2;
    private static final int ROW_POSTED_DAY = 3;
    private static final int ROW_FACEBOOK_LOGO = 4;
    private static final int ROW_COUNT = 5;

    private SharedPreferences mPrefs;
    private ListView mListView;
    private OptionsAdapter mAdapter;
    private boolean mChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_options_main);
        setActionBar(R.string.str_facebook_options_title, true);

        mPrefs = getSharedPreferences(PREFS_INFO_FACEBOOK_OPTIONS, MODE_PRIVATE);

        mListView = (ListView) findViewById(R.id.facebook_options_list);
        mAdapter = new OptionsAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showChoice(position);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set only here; mChanged stays false when every pick matched the stored
        // value, so picking the current choice again returns RESULT_CANCELED.
        setResult(mChanged ? RESULT_OK : RESULT_CANCELED);
        super.onBackPressed();
    }

    /** Preference key of a row. */
    private static String keyOf(int row) {
        switch (row) {
            case ROW_NAME:
                return FACEBOOK_OPTIONS_PRINT_NAME;
            case ROW_QR_CODE:
                return FACEBOOK_OPTIONS_PRINT_QR_CODE;
            case ROW_POST:
                return FACEBOOK_OPTIONS_PRINT_POST;
            case ROW_POSTED_DAY:
                return FACEBOOK_OPTIONS_PRINT_POSTED_DAY;
            default:
                return FACEBOOK_OPTIONS_PRINT_FACEBOOK_LOGO;
        }
    }

    /** Value used when nothing is stored; the same defaults as the preview screen. */
    private static int defaultOf(int row) {
        switch (row) {
            case ROW_POST:
                // Every row but the post row defaults to 1: the second entry of its choices, which
                // is "show" for the name and logo rows, the photo link for the QR row and the
                // second format for the date row.
                return 0;
            default:
                return 1;
        }
    }

    private static int titleOf(int row) {
        switch (row) {
            case ROW_NAME:
                return R.string.str_facebook_option_name;
            case ROW_QR_CODE:
                return R.string.str_facebook_option_qr_code;
            case ROW_POST:
                return R.string.str_facebook_option_post;
            case ROW_POSTED_DAY:
                return R.string.str_facebook_option_posted_day;
            default:
                return R.string.str_facebook_option_logo;
        }
    }

    /**
     * Choices of a row, in the order of their stored values, except the post row, whose stored 0
     * means "show" and 1 "hide".
     */
    private String[] choicesOf(int row) {
        switch (row) {
            case ROW_QR_CODE: {
                String[] choices = {
                        getString(R.string.str_facebook_option_none),
                        getString(R.string.str_facebook_option_qr_photo),
                        getString(R.string.str_facebook_option_qr_album)};
                return choices;
            }
            case ROW_POSTED_DAY:
                // The number of formats in this resource array sets the valid range of the stored
                // date value.
                return getResources().getStringArray(R.array.facebook_option_date_formats);
            case ROW_POST: {
                String[] choices = {getString(R.string.str_facebook_option_show), getString(R.string.str_facebook_option_hide)};
                return choices;
            }
            default: {
                // The name and logo rows list hide before show, so their stored value reads as an
                // off/on flag.
                String[] choices = {getString(R.string.str_facebook_option_hide), getString(R.string.str_facebook_option_show)};
                return choices;
            }
        }
    }

    private int valueOf(int row) {
        return mPrefs.getInt(keyOf(row), defaultOf(row));
    }

    private String valueText(int row) {
        String[] choices = choicesOf(row);
        int value = valueOf(row);
        // A stored value outside the choices, such as 5 for the three QR choices, is shown as the
        // default; the stored value itself is left unchanged.
        if (value < 0 || value >= choices.length) {
            value = defaultOf(row);
        }
        return choices[value];
    }

    /** A QR code of a link needs the link: the frame of the preview hands it over. */
    private boolean isAvailable(int row, int choice) {
        if (row != ROW_QR_CODE) {
            return true;
        }
        // Choice 1 needs a photo link and choice 2 an album link stored under their keys; without
        // it the pick is ignored.
        if (choice == 1) {
            return mPrefs.getString(FACEBOOK_OPTIONS_PHOTO_QR_URL_PHOTO, "").length() > 0;
        }
        if (choice == 2) {
            return mPrefs.getString(FACEBOOK_OPTIONS_PHOTO_QR_URL_ALBUM, "").length() > 0;
        }
        return true;
    }

    private void showChoice(final int row) {
        final String[] choices = choicesOf(row);
        int checked = valueOf(row);
        // The same range check as valueText, so the checked item matches the text in the row.
        if (checked < 0 || checked >= choices.length) {
            checked = defaultOf(row);
        }
        new AlertDialog.Builder(this)
                .setTitle(titleOf(row))
                .setSingleChoiceItems(choices, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Compares with the stored value rather than with checked: with 5 stored,
                        // checked becomes 1, and tapping 1 still writes 1 and marks a change.
                        if (isAvailable(row, which) && which != valueOf(row)) {
                            // commit writes synchronously, so the value is stored before the list
                            // is refreshed.
                            mPrefs.edit().putInt(keyOf(row), which).commit();
                            mChanged = true;
                            mAdapter.notifyDataSetChanged();
                        }
                        // The dialog closes on any tap, including a refused QR choice, which
                        // leaves the value as it was.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    private class OptionsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count is fixed; getItem and getItemId both return the position itself.
            return ROW_COUNT;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Rows use the platform two-line layout: text1 holds the title and text2 the
                // current choice.
                view = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(titleOf(position));
            ((TextView) view.findViewById(android.R.id.text2)).setText(valueText(position));
            return view;
        }
    }
}
