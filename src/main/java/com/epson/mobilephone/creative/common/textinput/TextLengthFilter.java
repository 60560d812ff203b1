/*
 * An InputFilter that accepts every edit as typed but reports a character count for the text the
 * edit would produce. It rebuilds that text from the kept parts of dest around the replaced range
 * plus source, then splits it into lines. Lines made only of ASCII spaces and full-width U+3000
 * spaces count as zero, and the newlines themselves are not counted. For example, "ab\n  \nc d"
 * gives 2 + 0 + 3 = 5.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.text.InputFilter;
import android.text.Spanned;

class TextLengthFilter implements InputFilter {

    private TextLengthFilterCallback mTextLengthFilterCallback;

    TextLengthFilter(TextLengthFilterCallback textLengthFilterCallback) {
        mTextLengthFilterCallback = textLengthFilterCallback;
    }

    public interface TextLengthFilterCallback {
        void notifyTextLengthFilter(int lineOverFlow);
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // With no callback, nothing is computed and the edit passes unchanged.
        if (mTextLengthFilterCallback != null) {
            String s1 = dest.toString();
            StringBuilder sb = new StringBuilder();
            sb.append(s1.substring(0, dstart));
            sb.append(source);
            sb.append(s1.substring(dend));
            String tmp = sb.toString();
            // A limit of -1 keeps trailing empty lines, so text ending in "\n" still yields a
            // final empty line.
            String[] lines = tmp.split("\n", -1);
            int lineOverFlow = 0;
            if (lines.length > 0) {
                // full width 0x3000 は trim() では消えないので置換する
                for (int i = 0; i < lines.length; i++) {
                    if (new String(lines[i]).replaceAll(" ", "")
                            .replaceAll("\u3000", "").isEmpty()) {
                        lines[i] = "";
                    }
                    lineOverFlow += lines[i].length();
                }
            }
            mTextLengthFilterCallback.notifyTextLengthFilter(lineOverFlow);
        }
        // Returning source keeps the typed text exactly as entered.
        return source;
    }
}
