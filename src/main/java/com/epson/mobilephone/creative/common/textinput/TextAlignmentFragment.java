/*
 * Shows the three text alignments (left, center and right) as a list and reports the user's choice
 * to the hosting activity. The starting value comes in through newInstance arguments and survives
 * recreation through the saved instance state. It is used directly as the adapter's highlighted
 * row, which works because each alignment constant equals its row index. A click moves the
 * highlight, maps the row back to a value and passes it to onItemSelected, which records it and
 * calls the listener.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;

public class TextAlignmentFragment extends Fragment {
    public static final int TEXT_ALIGNMENT_LEFT = 0;
    public static final int TEXT_ALIGNMENT_CENTER = 1;
    public static final int TEXT_ALIGNMENT_RIGHT = 2;
    private static final String ARG_PARAM_TEXT_ALIGNMENT = "text_alignment";
    private ListView mAlignmentListView;
    private static final String KEY_TEXT_ALIGNMENT = "text_alignment";

    private OnFragmentInteractionListener mListener;
    private int mTextAlignment;

    public TextAlignmentFragment() {}

    public static TextAlignmentFragment newInstance(int alignment) {
        TextAlignmentFragment fragment = new TextAlignmentFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_TEXT_ALIGNMENT, alignment);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments, so a choice made before recreation is kept; with
        // neither, the value stays 0, which is left alignment.
        if(savedInstanceState != null) {
            mTextAlignment = savedInstanceState.getInt(KEY_TEXT_ALIGNMENT);
        } else if (getArguments() != null) {
            mTextAlignment = getArguments().getInt(ARG_PARAM_TEXT_ALIGNMENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_text_aligment, container, false);
        mAlignmentListView = (ListView) view.findViewById(R.id.textAlignmentListView);
        // The alignment value is passed as the selected row, which holds only while the
        // TEXT_ALIGNMENT constants are 0, 1 and 2 in list order.
        AlignmentListAdapter adapter = new AlignmentListAdapter(getActivity(), mTextAlignment);
        mAlignmentListView.setAdapter(adapter);
        mAlignmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlignmentListAdapter adapter = (AlignmentListAdapter) parent.getAdapter();
                // setSelected notifies the adapter, so the highlight moves to the clicked row
                // before the listener runs.
                adapter.setSelected(position);

                int alignment = AlignmentListAdapter.getSelectedValue(position);
                onItemSelected(alignment);
            }
        });
        return view;
    }

    /**
     * Stores the value that getAlignmentValue and onSaveInstanceState return; the listener call is
     * skipped while detached, when mListener is null.
     */
    public void onItemSelected(int alignment) {
        mTextAlignment = alignment;
        if (mListener != null) {
            mListener.onTextAlignmentSelected(alignment);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener; any other host fails at attach time with
        // a RuntimeException.
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TEXT_ALIGNMENT, mTextAlignment);
    }

    /**
     * 選択されている内容を取得する
     * @return 選択中の配置の値
     */
    public int getAlignmentValue() {
        return mTextAlignment;
    }

    public interface OnFragmentInteractionListener {
        void onTextAlignmentSelected(int alignment);
    }


    private static class AlignmentListAdapter extends BaseAdapter {
        /**
         * The three arrays are parallel and indexed by row; getCount uses the length of STRING_ID,
         * so all three must stay the same length.
         */
        private static final int[] STRING_ID = {R.string.text_alignment_left, R.string.text_alignment_center, R.string.text_alignment_right};
        private static final int[] ICON_ID = {R.drawable.ic_align_left, R.drawable.ic_align_center, R.drawable.ic_align_right};
        private static final int[] ALIGNMENT_VALUE = {TEXT_ALIGNMENT_LEFT, TEXT_ALIGNMENT_CENTER, TEXT_ALIGNMENT_RIGHT};

        private int mSelectedPosition;
        private LayoutInflater mLayoutInflater;

        public AlignmentListAdapter(Context context, int alignment) {
            mSelectedPosition = alignment;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return STRING_ID.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if(view == null) {
                view = mLayoutInflater.inflate(R.layout.list_text_alignment, parent, false);
            }

            TextView textView = (TextView) view.findViewById(R.id.alignmentText);
            textView.setText(STRING_ID[position]);

            ImageView iconView = (ImageView) view.findViewById(R.id.alignmentIcon);
            iconView.setImageResource(ICON_ID[position]);


            // Background level 1 marks the selected row and level 0 the rest. Recycled views are
            // reset too, so an old highlight does not carry over. The row layout must have a
            // non-null background.
            int level = mSelectedPosition == position ? 1 : 0;
            view.getBackground().setLevel(level);
            return view;
        }

        public void setSelected(int position) {
            mSelectedPosition = position;
            notifyDataSetChanged();
        }

        public static int getSelectedValue(int position) {
            // Rows out of range fall back to row 0, so an invalid position yields
            // TEXT_ALIGNMENT_LEFT.
            if (position < 0 || position >= ALIGNMENT_VALUE.length) {
                position = 0;
            }

            return ALIGNMENT_VALUE[position];
        }
    }
}
