/*
 * Shows the fonts returned by FontUtil.getFontList in a grid and tells the host which font the
 * user taps. At creation, the item whose key matches the "textFont" argument, ignoring case, is
 * flagged as selected. A tap clears the flag at the stored position, flags the tapped item,
 * refreshes the adapter and passes that item's key to the host through OnTextFontEditListener.
 * selectFontName follows each tap, so a view rebuilt later flags the last tapped font again.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;

import java.util.ArrayList;

public class TextFontFragment extends Fragment {
    ArrayList<TextFontItem> fontlist;
    GridView gv;
    FontListAdapter		adapter;

    private int			selectPosition;

    //選択中のフォント名
    private String      selectFontName;
    private String TAG = "TextFontFragment";

    private OnTextFontEditListener mFontListener;
    public interface OnTextFontEditListener{
        public void OnTextFontEdit(String fontName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener, or attaching fails with
        // ClassCastException.
        if(context instanceof OnTextFontEditListener) {
            mFontListener = (OnTextFontEditListener)context; //activityを入れる
        }else{
            throw new ClassCastException("activity が OnTextColorEditListener を実装していません.");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments must hold a "textFont" string. A null bundle throws here, and a null name
        // throws in the selection loop of onCreateView.
        selectFontName = args.getString("textFont");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The list is rebuilt on every view creation, so its selection flags are reset from
        // selectFontName each time.
        fontlist = FontUtil.getFontList(inflater.getContext());
        //フォント選択ViewのGridView設定
        gv = (GridView) inflater.inflate(R.layout.select_font_fragment, container, false);

        //選択状態設定
        for (int i=0; i<fontlist.size(); i++){
            // selectPosition ends at the last matching index. When no key matches, no item is
            // flagged and selectPosition keeps its earlier value, which is 0 for a new fragment.
            if(selectFontName.equalsIgnoreCase(fontlist.get(i).getKey())){
                selectPosition = i;
                fontlist.get(i).setIsSelected(true);
            }else{
                fontlist.get(i).setIsSelected(false);
            }
        }
        adapter = new FontListAdapter(inflater.getContext(), fontlist);
        gv.setAdapter(adapter);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextFontItem item;
                //選択されたものには選択状態をつける
                fontlist.get(selectPosition).setIsSelected(false);
                selectPosition = position;
                item = (TextFontItem)fontlist.get(position);
                item.setIsSelected(true);
                // Redraws the grid items so they show the new selection flags.
                adapter.notifyDataSetChanged();
                gv.invalidate();

                selectFontName = item.getKey();
                if(mFontListener != null){
                    mFontListener.OnTextFontEdit(fontlist.get(position).getKey());
                }
            }
        });

        return gv;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(gv != null){
            // Detaches the adapter from the grid and drops the reference when the fragment is
            // destroyed.
            gv.setAdapter(null);
        }

        adapter = null;
    }
}
