/*
 * Shows a grid of text colors taken from ColorUtil.getColorList, marks the color passed in through
 * the "textColor" argument, and tells the attached listener whenever the user picks another. The
 * TextColorItem list holds the selection flags given to the adapter. selectPosition remembers the
 * flagged item so the next click can clear its flag.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;

import java.util.ArrayList;

public class TextColorFragment extends Fragment {

    private String TAG = "TextColorFragment";

    GridView gv;
    ColorListAdapter adapter;
    EditText alertlayout;
    ArrayList<TextColorItem> colorlist;
    int selectColor;                        //選択中の色

    private OnTextColorEditListener mColorListener;
    private int selectPosition;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // コンテキストとしてアタッチされたActivityがOnTextColorEditListenerを実装していれば
        if (context instanceof OnTextColorEditListener) {
            // アタッチされたActivityがリスナーとなる
            this.mColorListener = (OnTextColorEditListener) context;
        } else {
            // そうでなければ例外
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

        colorlist = new ArrayList<TextColorItem>();
        for (int color:ColorUtil.getColorList())  {
            TextColorItem item = new TextColorItem(color);
            colorlist.add(item);
        }
        // Arguments must be set before this runs; a missing "textColor" entry selects Color.BLACK.
        Bundle arg = getArguments();
        selectColor = arg.getInt("textColor",Color.BLACK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gv = (GridView)inflater.inflate(R.layout.select_color_fragment, null);
        // If no color equals selectColor, no item is flagged and selectPosition keeps its earlier
        // value, which is 0 on first use. With duplicate colors, every match is flagged and the
        // index of the last one is kept.
        for(int i=0; i< this.colorlist.size(); i++)  {
            if(this.colorlist.get(i).color == selectColor) {
                selectPosition = i;
                this.colorlist.get(i).setIsSelected(true);
            } else {
                this.colorlist.get(i).setIsSelected(false);
            }
        }
        adapter = new ColorListAdapter(inflater.getContext(),colorlist);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The old flag is cleared before the new one is set, then the adapter is notified
                // so the grid redraws both cells.
                colorlist.get(selectPosition).setIsSelected(false);
                selectPosition = position;
                TextColorItem item = colorlist.get(position);
                item.setIsSelected(true);
                adapter.notifyDataSetChanged();
                gv.invalidate();

                selectColor = item.color;

                if(mColorListener != null) {
                    mColorListener.OnTextColorEdit(colorlist.get(position).color);
                }
            }
        });
        return gv;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter drops the grid's reference to it along with this fragment's own
        // reference.
        if(gv != null) {
            gv.setAdapter(null);
        }
        adapter = null;
    }

    public interface OnTextColorEditListener {
        void OnTextColorEdit(int colorCode);
    }

}
