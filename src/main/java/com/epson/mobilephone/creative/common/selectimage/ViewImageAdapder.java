/*
 * Feeds the image grid from the list given to the constructor, which is the activity's listImage
 * itself, so items appended there show after notifyDataSetChanged. getView inflates a cell sized
 * by setImageSize and keeps its two image views in a holder stored as the tag for reuse. It then
 * shows the item's bitmap, or a light gray fill when there is none, and shows the selector overlay
 * only when the item's selected value is 1. setImageSize must run before the first getView, since
 * the size is applied only when a cell is inflated.
 */
package com.epson.mobilephone.creative.common.selectimage;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.sd.common.util.EpLog;
import com.epson.mobilephone.util.imageselect.print.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ViewImageAdapder extends BaseAdapter implements CommonDefine  {

	public ViewImageAdapder(Context c,List<ImageItem> imageList) {
		super();
		// Stored as the same list object, so later changes to it are seen here.
		myBmList = imageList;
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/*
	 * setup image's size
	 */
	public void setImageSize(int w, int h){
		itmW = w;
		itmH = h;
	}
	
	@Override
	public View getView(final int position, View convertView,ViewGroup arg2) {
		ViewImageAdapderHolder holder ;
		ImageItem model = null;
		
		if(convertView == null){
			convertView = (RelativeLayout) convertView;
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.view_image_detail, null);
			convertView = layout;
			
			// Size is applied only when a cell is inflated; reused cells keep the size they were
			// made with.
			layout.setLayoutParams(new AbsListView.LayoutParams(itmW,itmH));
			layout.setGravity(Gravity.CENTER); 
			
			holder = new ViewImageAdapderHolder();
			holder.image = (ImageView) layout.findViewById(R.id.image_item);
			holder.selector = (ImageView) layout.findViewById(R.id.image_selector);
			
			convertView.setTag (holder) ;
			
		}else{
			// A reused cell gets its views from the holder instead of looking them up again.
			holder = (ViewImageAdapderHolder)convertView.getTag();
		}
		
		// A position past the end leaves model null, and the catch below leaves that cell's old
		// content in place.
		if(myBmList.size() >= 0  && myBmList.size() > position){
			try{
				model = (ImageItem) myBmList.get(position);
			}catch(NullPointerException e){
				EpLog.v("null pointer Exception", "line 46 <> View Image Adapter");
				e.printStackTrace();
			}
		}
		
		try{
			
			if(model.getBitmap() != null){
				holder.image.setImageBitmap(model.getBitmap());
			}else{
				// A recycled cell may still hold an earlier bitmap, so it is cleared before the
				// background is set.
				holder.image.setImageBitmap(null);
				holder.image.setBackgroundColor(Color.LTGRAY);
				EpLog.v("nulll", "bitmap is null");
			}
		
			if (model.getSelected() == 1) {
				holder.selector.setVisibility(View.VISIBLE);
			} else {
				holder.selector.setVisibility(View.GONE);
			}
		}catch(NullPointerException e){
			EpLog.v("null pointer Exception", "line 73 <> View Image Adapter");
			e.printStackTrace();
		}
		return convertView;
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
		// The position doubles as the item id.
		return position ;
	}
	
	LayoutInflater inflater;
	int itmW;
	int itmH;
	private List<ImageItem> myBmList = new ArrayList<ImageItem>();
	
	private static class ViewImageAdapderHolder {
		ImageView image;
		ImageView selector;
	}
}
