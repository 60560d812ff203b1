/*
 * Text view that, when the default locale's language is Japanese, rewrites its text before each
 * draw with explicit line breaks chosen by Japanese line-breaking rules. Hyphenation walks the
 * text one character at a time and measures the current line with Layout.getDesiredWidth. On
 * overflow, it moves the break back so no closing mark or small kana starts a line and no opening
 * bracket ends one. A static switch, shared by every caller, lets punctuation hang at the end of a
 * line instead.
 */
package com.epson.mobilephone.creative.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * @brief: 日本語自動折り返しテキストビュー
 */
public class JWrapTextView extends AppCompatTextView {

    public JWrapTextView(Context context) {
        super(context, null);
    }

    public JWrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JWrapTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //  日本語以外は自動改行を入れない。
        if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.JAPAN.getLanguage()) ||
                Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.JAPANESE.getLanguage())) {
            // 自動改行を入れる
            setText(Hyphenation.japaneseHyphenation(this.getText().toString(), this));
        }

        // Breaks inserted on an earlier draw are now newline characters, which the next pass
        // treats as fixed breaks, so the result stays stable across redraws.
        super.onDraw(canvas);
    }

    static class Hyphenation {
        /** 改行文字 */
        private static final char NEWLINE_CHARA = '\n';

        /** 行頭にきてはいけない文字 */
        private static final char[] HYP_JPN_FRONT = {
                ')', '）', ']', '｝', '〉', '》', '」', '』', '】', '〟',
                '’', '”', '≫', 'ー',
                'ァ', 'ィ', 'ゥ', 'ェ', 'ォ', 'ッ', 'ャ', 'ュ', 'ョ', 'ヮ', 'ヵ', 'ヶ',
                'ぁ', 'ぃ', 'ぅ', 'ぇ', 'ぉ', 'っ', 'ゃ', 'ゅ', 'ょ',
                '−', '-', '〜', '?', '？', '!', '！', '･', '・', '‥', '…', ':', ';', '：', '；'};

        /**
         * Sentence punctuation; kept off the start of a line only while isPunctuationToEnd is
         * false.
         */
        private static final char[] HYP_JPN_FRONT_PUNCTUATION = {'。', '.', '、', ','};

        /** 行末にきてはいけない文字 */
        private static final char[] HYP_JPN_BACK = {
                '(', '（', '[', '｛', '〈', '《', '「', '『', '【', '〝',
                '‘', '“', '≪'};

        /** 句読点を行末にぶら下げる */
        private static boolean isPunctuationToEnd = false;

        /**
         * 句読点を行末にぶら下げる折り返しにするか否かのセッター
         * @param isToEnd 句読点を行末にぶら下げるならtrue
         */
        public static void setIsPunctuationToEnd(boolean isToEnd){
            isPunctuationToEnd = isToEnd;
        }

        /**
         * 日本語用ハイフネーション処理
         *
         * @param orgText 処理する文字列
         * @return 処理結果
         */
        public static CharSequence japaneseHyphenation(String orgText, TextView target) {
            // Uses the width inside the compound padding, which holds 0 until the view is laid
            // out.
            int  targetWidth = target.getWidth()
                    - target.getCompoundPaddingLeft()
                    - target.getCompoundPaddingRight();
            return japaneseHyphenation(orgText,target,targetWidth);
        }

        /**
         * 日本語用ハイフネーション処理
         *
         * @param orgText 処理する文字列
         * @param targetWidth 幅指定
         * @return 処理結果
         */
        public static CharSequence japaneseHyphenation(String orgText, TextView target, int targetWidth) {
            TextPaint paint = target.getPaint();
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            // Index in orgText where the current output line starts.
            int offset = 0;
            boolean isFront = false;
            boolean isBack = false;
            int length = 0;

            // 折り返し位置取得、\n位置スキップ
            for (int i = 0; i < orgText.length(); i++) {
                length = i + 1;
                // Candidate line, from offset through character i inclusive.
                String str = orgText.substring(offset, length);
                char thisTar = orgText.charAt(i);

                if(thisTar == NEWLINE_CHARA) {
                    // 改行文字だったらそのまま出力して読み飛ばす
                    spannable.append(orgText.substring(offset,i));
                    spannable.append(("\n"));
                    offset = length;
                } else if (Layout.getDesiredWidth(str, paint) > targetWidth) {
                    // 必要な文字列領域幅が拡張しようとしているターゲットを超えるなら折り返し

                    // 行頭禁則チェック
                    isBack = false;
                    // Overflow at character i means the break goes before i; the checks below may
                    // move i back by one more character.
                    isFront = false;
                    for (int j = 0; j < HYP_JPN_FRONT.length; j++) {
                        // 折り返し禁則チェック
                        if (thisTar == HYP_JPN_FRONT[j]) {
                            isFront = true;
                            isBack = false;
                            // For example, if a line reaches index 3 and "ょ" overflows there, i
                            // becomes 2, the line ends after two characters and the third moves
                            // down with "ょ".
                            i--;
                            break;
                        }
                    }

                    if(!isPunctuationToEnd && !isFront) {
                        //  句読点行頭許可でないなら句読点チェック
                        for (int j = 0; j < HYP_JPN_FRONT_PUNCTUATION.length; j++) {
                            // 折り返し禁則チェック
                            if (thisTar == HYP_JPN_FRONT_PUNCTUATION[j]) {
                                isFront = true;
                                isBack = false;
                                i--;
                                break;
                            }
                        }
                    }

                    // 行末禁則チェック
                    if ((!isFront) && i > 0) {
                        // An opening bracket just before the break would end the line, so it moves
                        // to the next line; for "ab「c" overflowing at "c", the line becomes "ab"
                        // and the next starts with "「c".
                        char prevTar = orgText.charAt(i-1);
                        for (int j = 0; j < HYP_JPN_BACK.length; j++) {
                            // 折り返し禁則チェック
                            if (prevTar == HYP_JPN_BACK[j]) {
                                // 次の行へ送る
                                isBack = true;
                                i--;
                                break;
                            }
                        }
                    }

                    // For example, with offset 5 and a rule character overflowing at i = 6,
                    // stepping back gives 5, which equals offset. i returns to 6, so the
                    // one-character line is kept and the rule is broken once.
                    if ((isFront || isBack) && i <= offset) {
                        // Stepping back would leave an empty line, so break at the original point.
                        i = length - 1;
                        isFront = false;
                        isBack = false;
                    }

                    //  句読点許可可能な文字なら。
                    int subPointPlus = 0;   //  句読点を行末に残す場合の1文字分
                    if(isPunctuationToEnd && !isFront && !isBack) {
                        for (int j = 0; j < HYP_JPN_FRONT_PUNCTUATION.length; j++) {
                            // ここでは、句読点のみ判定
                            if (thisTar == HYP_JPN_FRONT_PUNCTUATION[j]) {
                                // With hanging enabled, overflowing punctuation stays on this
                                // line; at i = 10, the line ends after index 10 and the next
                                // starts at 11.
                                subPointPlus = 1;
                                break;
                            }
                        }
                    }

                    // 改行を含む領域を追加
                    spannable.append(orgText.substring(offset, (isBack) ?
                            i : i + subPointPlus));
                    spannable.append(("\n"));

                    // The next line starts where this one was cut.
                    offset = (isBack || isFront) ? i : i+subPointPlus;
                    // 折り返し位置が改行文字ならそれを読み飛ばす
                    if (offset < orgText.length() && orgText.charAt(offset) == NEWLINE_CHARA) {
                        i++;
                        offset++;
                    }
                }
            }

            // 余った領域を追加
            if (orgText.substring(offset).length() > 0) {
                spannable.append(orgText.substring(offset));
            }

            return spannable;
        }


        /**
         * 日本語用ハイフネーション(文字数指定)
         *
         * @param orgText 処理する文字列
         * @return 処理結果
         */
        public static CharSequence japaneseHyphenationInCharacters(String orgText, TextView target, int columns) {

            // The cast applies before the multiplication, so a glyph width of 20.5 px with 10
            // columns gives 20 * 10 = 200.
            return  japaneseHyphenation(orgText, target, (int)Layout.getDesiredWidth("あ", target.getPaint()) * columns);
        }
    }
}
