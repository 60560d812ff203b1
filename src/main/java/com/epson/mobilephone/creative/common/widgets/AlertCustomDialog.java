/*
 * AlertDialog builder that shows titles in a TextView inflated from its own layout in place of the
 * standard title. The first setTitle call that needs it inflates the layout and sizes the text to
 * the theme's medium text appearance. It also sets a margin equal to that size on every side and
 * installs the view with setCustomTitle. Later calls reuse the cached TextView and only change its
 * text.
 */
package com.epson.mobilephone.creative.common.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;

/**
 * カスタムAlertDialog
 * ・タイトルを独自レイアウトのTextViewで表示する。
 */
public class AlertCustomDialog extends AlertDialog {

    protected AlertCustomDialog (Context context) { super(context); }
    protected AlertCustomDialog (Context context, int theme) { super(context, theme); }
    protected AlertCustomDialog (Context context,
                                 boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder extends AlertDialog.Builder {
        /**************************
			メンバ
		**************************/
        // コンテキスト
        private Context mContext;

        /**
         * Cached title view; null until first needed, and reused so setCustomTitle is called only
         * once.
         */
        private TextView mTextViewTitle;


        /**************************
			コンストラクタ
		**************************/
        public Builder(Context context) {
            super(context);

            init(context);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);

            init(context);
        }

        /**************************
			privateメソッド
		**************************/

        private void init(Context context) {
            mContext = context;
        }


        /**
         * タイトルとして使うTextViewを取得する。
         *  初回はレイアウトから生成し、カスタムタイトルとして設定する。
         * @return  タイトルとして使っているTextView
         */
        private TextView getTitieTextView() {
            if(mTextViewTitle!=null) {
                return mTextViewTitle;
            }

            LayoutInflater infl = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = infl.inflate(R.layout.alert_custom_dialog, null);
            mTextViewTitle = view.findViewById(R.id.title);
            // A text size of 18 px, for example, also gives 18 px margins on all four sides.
            float textSizePx = getDefaultTextSizePx(mContext);
            // Zero means the size could not be read; the layout's own text size and margins are
            // then kept.
            if(textSizePx!=0) {
                mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);

                ViewGroup.MarginLayoutParams marginLayoutParams
                        = (ViewGroup.MarginLayoutParams)mTextViewTitle.getLayoutParams();
                int w = (int)textSizePx;
                marginLayoutParams.setMargins(w, w, w, w);
                mTextViewTitle.setLayoutParams(marginLayoutParams);
            }

            setCustomTitle(view);
            return mTextViewTitle;
        }

        /**
         * dpではないpixel単位のテキストサイズ取得。
         * @param context   コンテキスト
         * @return  テキストサイズpixel、取得失敗0
         */
        private int getDefaultTextSizePx(Context context) {
            // styleからテキストサイズ取得
            TypedArray attr = context.obtainStyledAttributes(null, androidx.appcompat.R.styleable.TextAppearance,
                    android.R.attr.textAppearanceMedium, android.R.style.TextAppearance_Medium);

            // Index 0 of the TextAppearance styleable is read as a pixel dimension and yields 0
            // when absent. Values resolve from the theme's textAppearanceMedium, or else from the
            // TextAppearance_Medium style.
            int index = 0;
            int value = attr.getDimensionPixelSize(index, 0);
            attr.recycle();

            return value;
        }

        /**************************
			publicメソッド
		**************************/

        /**
         * String型のタイトル設定。null・空文字はsuper側に移譲する。
         * @param str    タイトル文字列
         * @return  this
         */
        public Builder setTitle (String str) {
            // set title / 移譲
            if(str==null || str.isEmpty() || getTitieTextView()==null) {
                // Null and empty strings go to the standard title. For other strings, the null
                // check forces the custom title to be created, so the else branch sets its text.
                super.setTitle(str);
            } else {
                mTextViewTitle.setText(str);
            }

            return this;
        }

        @Override
        public Builder setTitle (CharSequence str) {
            // set title / 移譲
            if(getTitieTextView()==null) {
                // Unlike the String overload, this always creates the custom title, even for null
                // or empty text.
                super.setTitle(str);
            } else {
                mTextViewTitle.setText(str);
            }
            return this;
        }

        @Override
        public Builder setTitle (int id) {
            // set title / 移譲
            if(getTitieTextView()==null) {
                super.setTitle(id);
            } else {
                // The TextView resolves the string resource id itself.
                mTextViewTitle.setText(id);
            }
            return this;
        }
    }
}
