/*
 * Lists the categories as rows. Each row shows a resource icon or a cached thumbnail, a "new"
 * badge and a selection highlight for mCurrentItem. Each row's position is stored as its view tag,
 * and the shared click listener reads it back. A click must pass CollageExclusiveControl.category
 * first. It then moves the selection only if it targets a different row, and in that case it
 * rebinds all rows and notifies the listener with the new position.
 */
package com.epson.mobilephone.creative.variety.collageprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageExclusiveControl;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 *
 * Recycler view adapter listing the selectable categories.
 *
 */
public class SelectCategoryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	String LOGTAG = "RVA_SelectCategoryItem";

	public interface OnNotifyListener {
		public void onNotifyClickItem( int position );
	}

	private Context mContext;
	private ArrayList<CollageCategoryItemInfo> mList;
	/**
	 * Position of the highlighted row, compared against each bind position.
	 */
	private int mCurrentItem;

	/**
	 * Thumbnail edge from CollageImageLoader, truncated to int pixels.
	 */
	private int mBaseImageSize;

	private LayoutInflater mInflater;
	private CollageExclusiveControl mCollageExclusiveControl;

	private CollageCache mCache;

	private OnNotifyListener mOnNotifyListener;

	public SelectCategoryRecyclerViewAdapter( Context context
											  , ArrayList<CollageCategoryItemInfo> list
											  , int currentItem
											  , CollageExclusiveControl collageExclusiveControl
											  , CollageCache cache
											  , OnNotifyListener notifyListener ) {
		mContext = context;
		mList = list;
		mCurrentItem = currentItem;
		mCollageExclusiveControl = collageExclusiveControl;
		mCache = cache;
		mOnNotifyListener = notifyListener;
		mBaseImageSize = (int)CollageImageLoader.getBaseThumbnailSize( context );
	    mInflater = LayoutInflater.from(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.collageprint_component_category_item, parent, false);
        return new SelectCategoryItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	SelectCategoryItemViewHolder viewHolder = (SelectCategoryItemViewHolder)holder;

		CollageCategoryItemInfo itemInfo = mList.get(position);
		CollageCategoryInfo categoryInfo = itemInfo.getCategoryInfo();

		boolean isNew = false;

		// A downloadable pattern category counts as new until its folder exists
		if( itemInfo.isCategoryTypePattern() && itemInfo.isCategoryKindDownload() ) {
			// Only stamp and background items are checked. The folder path is the item's file
			// folder, then the category id, then a separator.
			if( itemInfo.isItemTypeStamp() || itemInfo.isItemTypeBackground() ) {
				String path = itemInfo.getFileFolder()+itemInfo.getCategoryInfo().getId()+ File.separator;
				File file = new File( path );
				if( !file.exists() ) {
					isNew = true;
				}
			}
		}

		// Delete and download controls are always off in this list; only the badge varies per row.
		viewHolder.enableItemDelete(false);
		viewHolder.enableItemDownload(false);
		// The badge needs both a missing folder and isNewContents.
		viewHolder.enableItemNew(isNew && itemInfo.isNewContents());

		int iconId = categoryInfo.getIconId();
		// -1 means the category has no resource icon, so the thumbnail path is tried instead.
		if( iconId != -1 ) {
			viewHolder.setIcon( iconId );
		} else {

			String path = categoryInfo.getThumbnailPath();
			if( path != null ) {
				// Loaded synchronously during bind through the shared cache; a null bitmap is
				// still passed to the holder.
				Bitmap bitmap = CollageImageLoader.getThumbnail( mContext, path, "", "#t_", mBaseImageSize, mCache );
				if( bitmap != null ) {
					bitmap.getWidth();
					bitmap.getHeight();
				}
				viewHolder.setImageBitmap( bitmap );
			}
		}

		// The click listener reads this tag back to learn which row was tapped.
		viewHolder.setTag( position );

		boolean selected = false;
		if( mCurrentItem == position ) {
			selected = true;
		}
		viewHolder.setSelect( selected );

		View.OnClickListener listener = getClickListener();
		viewHolder.setOnClickListener(listener);
	}

	@Override
	public int getItemCount() {
		return mList != null ? mList.size() : 0;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * notifyDataSetChanged rebinds every row, so both the old and the new highlight are redrawn.
	 */
	public void setCurrentItem( int currentItem ) {
		mCurrentItem = currentItem;
		notifyDataSetChanged();
	}

	private View.OnClickListener getClickListener() {
		View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	int position = (Integer)view.getTag();
            	// If the exclusive control refuses, the click does nothing. Tapping the row that
            	// is already current neither rebinds nor notifies.
            	if( mCollageExclusiveControl.category(position) ) {
	            	if( mCurrentItem != position ) {
	            		setCurrentItem(position);
	            		if( mOnNotifyListener != null ) {
	            			mOnNotifyListener.onNotifyClickItem(position);
	            		}
	            	}
            	}
			}
		};

		return listener;
	}

}
