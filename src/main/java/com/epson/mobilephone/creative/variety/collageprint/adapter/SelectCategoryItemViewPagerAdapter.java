/*
 * Builds one ViewPager page for each CollageCategoryItemInfo in the list, and sets the tab title
 * for each page. Each page inflates a layout that holds a vertical grid RecyclerView. The grid is
 * backed by a new SelectItemRecyclerViewAdapter, which shares the document data, cache, exclusive
 * control, history and click listeners given to the constructor. A FrameLayout overlay on the page
 * shows the history or custom message while that category has no items. Select mode, selected id
 * and message ids are read only when a page is instantiated. Because getItemPosition returns
 * POSITION_NONE, notifyDataSetChanged rebuilds every page, and the rebuilt pages pick up the new
 * settings.
 */
package com.epson.mobilephone.creative.variety.collageprint.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.ContentItem;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageExclusiveControl;

import java.util.ArrayList;

/**
 *
 * Pager adapter showing the items of each category as a grid page.
 *
 */
public class SelectCategoryItemViewPagerAdapter extends PagerAdapter {
	String LOGTAG = "VPA_SelectCategoryItem";

	/**
	 * Receives the category type when contents are clicked inside any page; each page's item
	 * adapter forwards to it.
	 */
	public interface OnNotifyClickItemContentsListener {
		void onNotifyItemContents( int categoryType );
	}

	private Context mContext;

	/**
	 * Layout resource handed unchanged to every page's SelectItemRecyclerViewAdapter.
	 */
	private int mItemRresourceId;

	private int mSpanCount;
	/**
	 * Height in pixels forced onto each page's RecyclerView layout params.
	 */
	private int mRvlpHeight;
	private int mBgColor;
	private int mCurrentPageNo;

	private float mItemDp;

	private ArrayList<CollageCategoryItemInfo> mList;
	private LayoutInflater mInflater;
	private DisplayMetrics  mMetrics;

	private SelectItemRecyclerViewAdapter.OnNotifyClickItemListener mNotifyClickItemListener;
	private SelectItemRecyclerViewAdapter.OnNotifyClickIconListener mNotifyClickIconListener;

	private OnNotifyClickItemContentsListener mNotifyClickItemContentsListener;

	private CollageExclusiveControl mCollageExclusiveControl;

	private CollageDocumentData mDocumentData;
	private CollageCategoryInfo mCategoryInfo;
	private CollageCategoryItemInfo mCollageCategoryItemInfo;
	private CollageHistoryData mHistory;

	private CollageCache mCollageCache;
	private boolean mShadow;

	/**
	 * Copied into each item adapter when its page is created, so changes reach only pages
	 * instantiated afterwards.
	 */
	private SelectItemRecyclerViewAdapter.SELECT_MODE mSelectMode;
	private String mSelectedObjectId;

	/**
	 * -1 means no message resource, so the overlay stays hidden for that category.
	 */
	private int mMessageIdHistry = -1;
	private int mMessageIdCustom = -1;
	/**
	 * When 0, getPageTitle gives positions 0 and 1 their own titles.
	 */
	private int mContentsAction;

	public SelectCategoryItemViewPagerAdapter( Context context
												, int itemRresourceId
												, ArrayList<CollageCategoryItemInfo> list
												, int spanCount
												, int rvlpHeight
												, int currentPageNo
												, CollageDocumentData documentData
												, int bgColor
												, CollageExclusiveControl collageExclusiveControl
												, CollageCache collageCache
												, boolean shadow
												, CollageHistoryData history
												, float itemDp
												, SelectItemRecyclerViewAdapter.OnNotifyClickItemListener notifyClickItemListener
												, SelectItemRecyclerViewAdapter.OnNotifyClickIconListener notifyClickIconListener
												, int contentsAction ) {
		mContext = context;
		mItemRresourceId = itemRresourceId;
		mList = list;
		mSpanCount = spanCount;
		mRvlpHeight = rvlpHeight;
		mCurrentPageNo = currentPageNo;
		mDocumentData = documentData;
		mBgColor = bgColor;
		mCollageExclusiveControl = collageExclusiveControl;
		mCollageCache = collageCache;
		mShadow = shadow;
		mHistory = history;
		mItemDp = itemDp;
		mNotifyClickItemListener = notifyClickItemListener;
		mNotifyClickIconListener = notifyClickIconListener;

		mInflater = LayoutInflater.from(context);
		mMetrics = context.getResources().getDisplayMetrics();
		mMessageIdHistry = -1;
		mMessageIdCustom = -1;
		mSelectMode = SelectItemRecyclerViewAdapter.SELECT_MODE.SELECT_MODE_UNDEFINED;
		mContentsAction = contentsAction;
	}

	public void setOnItemContentsListener(OnNotifyClickItemContentsListener listener) {
		mNotifyClickItemContentsListener = listener;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages rather than a crash.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the page's root view itself, so a page
		// matches only its own view.
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mInflater.inflate(R.layout.collageprint_component_category_item_selector, container, false);
		view.setTag(position);
		CollageCategoryItemInfo collageCategoryItemInfo = mList.get(position);
		SelectItemRecyclerViewAdapter adapter = new SelectItemRecyclerViewAdapter(mContext,
																	   			  mItemRresourceId,
																	   			  collageCategoryItemInfo,
																	   			  mDocumentData,
																	   			  mCollageExclusiveControl,
																	   			  mCollageCache,
																	   			  mShadow,
																	   			  mHistory,
																	   			  mItemDp,
																	   			  mNotifyClickItemListener,
																	   			  mNotifyClickIconListener);

		// Pushed before the adapter is attached, so the first bind already uses the current mode
		// and selection.
		adapter.setSelectMode(mSelectMode);
		adapter.setSelectedObjectId(mSelectedObjectId);

		// Forward item contents notifications to this adapter's listener
		adapter.setOnItemContentsListener(new SelectItemRecyclerViewAdapter.OnNotifyClickItemContentsListener() {
			@Override
			public void onNotifyItemContents(int categoryType) {
				if (mNotifyClickItemContentsListener != null) {
					mNotifyClickItemContentsListener.onNotifyItemContents(categoryType);
				}
			}
		});

		FrameLayout layout = (FrameLayout)view.findViewById(R.id.category_item_message_layout);
		// setMessageBackground reads this tag back and updates the text only when it is a
		// ContentItem.CATEGORY_TYPE.
		layout.setTag(collageCategoryItemInfo.getCategoryType());

		RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.category_item_item_recyclerview);
		recyclerView.setBackgroundColor(mBgColor);
        recyclerView.setTag(position);
		// Changed in place before the view is attached, so the new height applies at the first
		// layout pass.
		recyclerView.getLayoutParams().height = mRvlpHeight;
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, mSpanCount, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        recyclerView.scrollToPosition(0);

        // Sets the overlay from the item count at creation time, using whichever message ids are
        // set then.
        setMessage(view, collageCategoryItemInfo);

		container.addView(view);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((FrameLayout) object);
	}

	public void setHistoryMessage( int messageId ) {
		mMessageIdHistry = messageId;
	}

	public void setCustomMessage( int messageId ) {
		mMessageIdCustom = messageId;
	}

	/**
	 * Re-evaluates the overlay of a page that already exists. The history message needs four
	 * things: a HISTORY tag, an info that reports history, a set id and zero items. The custom
	 * case needs the same but also gets a 70 px top margin. In every other case, including a tag
	 * that is not a category type, messageId stays -1. The text is then cleared and the layout is
	 * made INVISIBLE, so it keeps its space.
	 */
	public void setMessageBackground( FrameLayout layout, CollageCategoryItemInfo collageCategoryItemInfo ) {

		if( layout == null || collageCategoryItemInfo == null ) {
			return;
		}

		Object categoryType = layout.getTag();

		int messageId = -1;
		int marginTop = 0;
		if( (categoryType != null) && (categoryType instanceof ContentItem.CATEGORY_TYPE) ) {
			ContentItem.CATEGORY_TYPE type = (ContentItem.CATEGORY_TYPE)layout.getTag();
			TextView textView = (TextView)layout.findViewById(R.id.category_item_message_textview);
			if( textView != null ) {
				int count = collageCategoryItemInfo.getItemInfoListSize();
				// History category: show its message only while it has no items
				if( type.equals(ContentItem.CATEGORY_TYPE.CATEGORY_HISTORY) && collageCategoryItemInfo.isCategoryTypeHistory() && (mMessageIdHistry != -1) && (count == 0)) {
					// Example: a HISTORY tag, a history info with 0 items and mMessageIdHistry set
					// gives a visible overlay with top margin 0.
					messageId = mMessageIdHistry;
				}
				// Consider it as the <Show Custom Tab>.
				if( type.equals(ContentItem.CATEGORY_TYPE.CATEGORY_CUSTOM) && collageCategoryItemInfo.isCategoryTypeCustom() && (mMessageIdCustom != -1)) {
					if (count == 0) {
						messageId = mMessageIdCustom;
						marginTop = 70;
					}
				}
				if( messageId != -1 ) {
					textView.setText(messageId);
				} else {
					textView.setText("");
				}
			}
		}

		if( messageId != -1 ) {
			dispMessage(layout, marginTop);
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
		// Forces a redraw so the new text and visibility show up even when nothing else on the
		// page changed.
		layout.invalidate();

	}

	/**
	 * Decides the overlay only from the info's own category flags, without the tag. History wins
	 * over custom because of the else-if. A category with items, or one whose message id is -1,
	 * hides the overlay. The info must be non-null.
	 */
	public void setMessage( View topView, CollageCategoryItemInfo collageCategoryItemInfo ) {

		FrameLayout layout = (FrameLayout)topView.findViewById(R.id.category_item_message_layout);
		TextView textview = (TextView)topView.findViewById(R.id.category_item_message_textview);

		int count = collageCategoryItemInfo.getItemInfoListSize();
		if( collageCategoryItemInfo.isCategoryTypeHistory() && (mMessageIdHistry != -1) ) {
			if( count == 0 ) {
				dispMessage(layout, 0);
				textview.setText(mMessageIdHistry);
			} else {
				layout.setVisibility(View.INVISIBLE);
			}
		}
		// Consider it as the <Show Custom Tab>.
		else if( collageCategoryItemInfo.isCategoryTypeCustom() && (mMessageIdCustom != -1) ) {
			if( count == 0 ) {
				int marginTop = 70;
				dispMessage(layout, marginTop);
				textview.setText(mMessageIdCustom);
			} else {
				layout.setVisibility(View.INVISIBLE);
			}
		} else {
			layout.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * The cast requires the overlay's parent to be a FrameLayout. The margin is in pixels and is
	 * written back so that the change triggers a relayout.
	 */
	private void dispMessage( FrameLayout layout, int top ) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)layout.getLayoutParams();
		params.topMargin = top;
		layout.setLayoutParams(params);

		layout.setVisibility(View.VISIBLE);
	}

	public void setSelectMode( SelectItemRecyclerViewAdapter.SELECT_MODE mode ) {
		mSelectMode = mode;
	}

	public void setSelectedObjectId( String id ) {
		mSelectedObjectId = id;
	}

	/**
	 * Returns the title of the tab for the given page.
	 */
	@Override
	public CharSequence getPageTitle( int position ) {

		boolean needCollageLayout;

		// needCollageLayout is true only when neither the collage mode nor the share mode equals
		// 1.
		needCollageLayout = (CollagePrint.getInstance(false).getCollageMode() != 1
							 && CollagePrint.getInstance(true).getCollageShareMode() != 1);

		if (needCollageLayout){
		    // Mode 3 titles every page with the template string, except that position 0 gets
		    // OptionFrame when mContentsAction is 0. Any other mode gives an empty title.
		    if (CollagePrint.getInstance(false).getCollageMode() == 3) {
		    	if (mContentsAction == 0) {
			    	if(position == 0) {
				    	return EpApp.getAppContext().getString(R.string.OptionFrame);
			    	}
		    	}
		    	return EpApp.getAppContext().getString(R.string.tab_layout_title_template);
		    }
		    return "";
		}

		// Example: mode 1, action 0 and position 1 give the EPS_MLID_BORDERS string. Any position
		// from 2 on, or any nonzero action, falls through to the album title.
		if(mContentsAction == 0) {
			if(position == 0) {
				return EpApp.getAppContext().getString(R.string.EPS_MLID_BORDERLESS);
			}
			else if(position == 1) {
				return EpApp.getAppContext().getString(R.string.EPS_MLID_BORDERS);
			}
		}
		return EpApp.getAppContext().getString(R.string.tab_item_album);
    }

	@Override
	public int getItemPosition(Object object) {
		// Makes notifyDataSetChanged destroy and re-instantiate every page instead of keeping
		// existing ones.
		return POSITION_NONE;
	}

}
