/*
 * Adapter for the photo grid. It holds the list passed in by reference, so rows the owner adds
 * appear after notifyDataSetChanged, and getCount reads the list's live size. Each cell shows the
 * photo's thumbnail, or a light gray background when none is loaded, plus a selection mark when
 * selected is 1.
 */
package com.epson.mobilephone.creative.variety.facebookprint.selectimage;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.variety.facebookprint.facebook.FacebookPhotoData;
import com.epson.sd.common.util.EpLog;

import java.util.ArrayList;
import java.util.List;

public class SelectPhotoAdapder extends BaseAdapter implements CommonDefine
{	
	private List<FacebookPhotoData> myBmList	= new ArrayList<FacebookPhotoData>();
	private LayoutInflater inflater;
	
    int itmW, itmH;
	public SelectPhotoAdapder(Context c, List<FacebookPhotoData> listBm) {

		// Stored, not copied, so the caller and this adapter see the same items.
		this.myBmList = listBm;
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	/*
	 * setImageSize
	 * set image's size
	 */
	public void setImageSize(int w, int h) {
		this.itmW = w;
		this.itmH = h;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View View = convertView;
		FacebookPhotoData myBitmap = null;
		ViewImageAdapderHolder holder;
        // Inflated cells are centered and keep a holder with the image and the mark, so reuse
        // skips the lookups.
        if (View == null) {
            View = (RelativeLayout) inflater.inflate(R.layout.view_image_detail, null);
            ((RelativeLayout)View).setGravity(Gravity.CENTER);
            holder = new ViewImageAdapderHolder();
            holder.image = (SelectPhotoGridImageView) View.findViewById(R.id.image_item);
            holder.selector = (ImageView) View.findViewById(R.id.image_selector);
            View.setTag(holder);
        } else {
            holder = (ViewImageAdapderHolder) View.getTag();
        }
		
		
		// A position past the list leaves myBitmap null; the first dereference below then throws,
		// the catch logs it, and the reused cell keeps whatever it showed before.
		if (!(myBmList.size() < 0) && myBmList.size() > position) {
			try {
				myBitmap = myBmList.get(position);
			} catch ( NullPointerException e) {
				EpLog.v("null pointer Exception", "line 46 <> View Image Adapter");
				e.printStackTrace();
			}
		} else {	
			myBitmap = null;
		}
        try {
        	holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	if (myBitmap.thumbnail != null) {
        		holder.image.setImageBitmap(myBitmap.thumbnail);
        		
        	} else {
        		// Clears any bitmap left over from a reused cell before the gray placeholder is
        		// shown.
        		holder.image.setImageBitmap(null);
        		holder.image.setBackgroundColor(Color.LTGRAY);
        		EpLog.v("nulll", "bitmap is null");
        	}
            if (myBitmap.selected == 1) {
                holder.selector.setVisibility(View.VISIBLE);
            } else {
            	
                holder.selector.setVisibility(View.GONE);
            }
		} catch (NullPointerException e) {
			EpLog.v("null pointer Exception", "line 73 <> View Image Adapter");
			e.printStackTrace();
		}
		return View;
	}
	
	@Override
	public int getCount() {
		return myBmList.size();
	}

	@Override
	public Object getItem(int position) {
		return myBmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    private static class ViewImageAdapderHolder {
        SelectPhotoGridImageView image;
        ImageView selector;
    }
}
