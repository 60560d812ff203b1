/*
 * Supplies a list view with one row per ProjectInfo, showing its thumbnail, title, formatted date
 * and a check mark when it is selected. Rows are recycled: a row is inflated only when no old view
 * is passed in. Its child views are cached in a holder kept as the view's tag, so reused rows skip
 * findViewById. getCount and getItem treat a null list as empty.
 */
package com.epson.mobilephone.creative.variety.photobook.project;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.define.CommonDefine;

import java.util.ArrayList;
import java.util.Locale;

public class SelectProjectAdapter extends BaseAdapter implements CommonDefine {
    private Context mContext;
    private ArrayList<ProjectInfo> projectList = new ArrayList<ProjectInfo>();
    LayoutInflater inflater = null;
    int itmW;
    int itmH;

    public SelectProjectAdapter(Context context, ArrayList<ProjectInfo> lst) {

        mContext = context;
        projectList = lst;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setImageSize(int _w, int _h) {
        itmW = _w;
        itmH = _h;
    }

    /**
     * Swaps the backing list without notifying data-set observers.
     */
    public void setList(ArrayList<ProjectInfo> lst) {
        projectList = lst;
    }

    @Override
    public int getCount() {
        if (projectList != null) {
            return projectList.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (projectList != null) {
            return projectList.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        ProjectInfo projectInfo = null;
        SelectProjectAdapterHolder holder;

        if (convertView == null) {
            // Inflated without a parent, and the holder caching its child views is stored as the
            // tag. The check mark starts hidden.
            view = inflater.inflate(R.layout.photobook_project_list_item, null);
            holder = new SelectProjectAdapterHolder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.imageViewThumbnail);
            holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.title = (TextView) view.findViewById(R.id.textViewTitle);
            holder.date = (TextView) view.findViewById(R.id.textViewDate);
            holder.check = (ImageView) view.findViewById(R.id.imageViewCheck);
            holder.check.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.check.setVisibility(View.INVISIBLE);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SelectProjectAdapterHolder) view.getTag();
        }

        // A position past the end of the list returns the row unbound, so a recycled row keeps
        // whatever it showed before.
        if (projectList.size() < 0 || projectList.size() <= position) return view;

        projectInfo = projectList.get(position);
        if (projectInfo == null) return view;

        try {
            Bitmap scaleImg = null;

            if (projectList.get(position).thumbnailImage != null) {
                scaleImg = projectList.get(position).thumbnailImage;
            }

            // A missing thumbnail, such as one loadProject could not decode, is cleared and shown
            // as a light grey background.
            if (scaleImg != null) {
                holder.thumbnail.setImageBitmap(scaleImg);
            } else {
                holder.thumbnail.setImageBitmap(null);
                holder.thumbnail.setBackgroundColor(Color.LTGRAY);
            }

            holder.title.setText(projectInfo.title);

            // Locale.US keeps the digits ASCII; for example year 2014, month 3, day 5 and 9:07:02
            // give "2014-03-05 09:07:02".
            String strDate = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                    projectInfo.year, projectInfo.month, projectInfo.day,
                    projectInfo.hour, projectInfo.minute, projectInfo.second);
            holder.date.setText(strDate);

            // Visibility is set both ways because a recycled row may still show another item's
            // check mark.
            if (projectInfo.isChecked) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.INVISIBLE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return view;
    }

    private static class SelectProjectAdapterHolder {
        ImageView thumbnail;
        TextView title;
        TextView date;
        ImageView check;
    }
}
