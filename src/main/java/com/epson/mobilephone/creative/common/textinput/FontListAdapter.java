/*
 * Fills each row of a font picker list from a TextFontItem: the font's name, a sample drawn in
 * that font, and a check mark for the selected entry. getView reuses a recycled row when given
 * one, replaces the stored name with a localized label for four known keys, chooses a Japanese or
 * Latin sample, and after layout shrinks the sample text while it is cut off with an ellipsis. The
 * adapter keeps the same list it hands to ArrayAdapter, so both see the same items.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.content.Context;
import android.text.Layout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.sd.common.util.EpLog;
import com.epson.sd.common.util.Gp;

import java.util.List;
import java.util.Locale;

// フォントリスト用アダプター
public class FontListAdapter extends ArrayAdapter<TextFontItem> {


    private LayoutInflater inflater;
    private Context mContext;
    List<TextFontItem> fontlist;
    private LinearLayout fontitem;

    public FontListAdapter(Context context, List<TextFontItem> fontlist)
    {
        // Resource 0 is passed because getView inflates its own row layout, so the base class
        // never creates views from a resource.
        super(context, 0,fontlist);
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fontlist = fontlist;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is a row scrolled out of view; reusing it saves an inflate, but it still
        // carries the previous item's content, so everything below is set again for each position.
        if (convertView == null){
            fontitem = (LinearLayout) inflater.inflate(R.layout.font_list_item, null);
        } else {
            fontitem = (LinearLayout) convertView;
        }
        final TextView fontname = fontitem.findViewById(R.id.font_name);
        String value = fontlist.get(position).getFontName();
        // Only the language part is compared, so any Japanese locale gets the Japanese labels and
        // every other language gets the Latin ones.
        Locale mylLocalute = Locale.getDefault();

        //テキスト(フォント名)をフォントによって切り替え
        if(fontlist.get(position).getKey().equals("Default")){// Default(標準フォント)
            value = mContext.getResources().getString(R.string.Default_Font);
        }else if(fontlist.get(position).getKey().equals("MTLmr3m.ttf")) {// MotoyaL
           if (mylLocalute.getLanguage().equals(Locale.JAPANESE.getLanguage())){
                value = "モトヤLマルベリ3等幅";
            }else{
                value = "MotoyaLMaru";
            }
        }else if (fontlist.get(position).getKey().equals("07にくまるフォント.otf")){// Nikumaru(にくまるフォント)
         if(mylLocalute.getLanguage().equals(Locale.JAPANESE.getLanguage())){
             value = "にくまるフォント";
         }else{
             value = "Nikumaru Font";
         }
        }else if(fontlist.get(position).getKey().equals("oshigo.otf")){ //Oshigo(推しゴ)
         if(mylLocalute.getLanguage().equals(Locale.JAPANESE.getLanguage())){
             value = "推しゴ";
         }else{
             value = "Oshigo";
         }
        }
        fontname.setText(value);

        //テキスト(フォントサンプル)をフォントによって切り替え
        final TextView fontsample = fontitem.findViewById(R.id.font_sample);
        // The listener runs after layout, when getLayout can report whether the last line was
        // ellipsized. Each shrink is 10% of the current pixel size, e.g. 20px becomes 18px and
        // then 16.2px, and a resize brings another layout pass, so the check repeats while the
        // last line stays ellipsized.
        fontsample.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Layout layout = fontsample.getLayout();
                        if (layout == null) return;

                        int lineNum = layout.getLineCount();
                        if (lineNum > 0) {
                            int ellicount = layout.getEllipsisCount(lineNum - 1);

                            // 省略されている場合は文字サイズを縮小する
                            if (ellicount > 0) {
                                float scaledFontSize = fontsample.getTextSize() * 0.9f;
                                EpLog.d("fontSize 調整後 " + scaledFontSize );
                                fontsample.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledFontSize);
                            }
                        }
                    }
                }
        );
        fontsample.setTypeface(fontlist.get(position).getFont());

        String language = Locale.getDefault().getLanguage();

        // The Japanese sample needs both a font that can draw Japanese and a Japanese device
        // language; otherwise the Latin sample is shown.
        if(fontlist.get(position).getIsJapanese() && language.equals(Locale.JAPAN.getLanguage())){
            fontsample.setText("あア文字");
        }else{
            fontsample.setText("ABCabc");
        }

        RelativeLayout fontcheck = fontitem.findViewById(R.id.font_check);
        // Both branches write the check view's background, since a recycled row may still show
        // another item's state.
        if(fontlist.get(position).getIsSelected())
        {
            fontcheck.setBackgroundResource(R.drawable.ic_check);
        }
        else
        {
            Gp.setBackground(fontcheck, null);
        }


        return fontitem;
    }
}
