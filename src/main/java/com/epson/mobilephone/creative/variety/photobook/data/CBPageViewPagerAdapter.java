/*
 * Feeds page previews to a ViewPager. The page count and each page's data come from a
 * CBDataManager, and each created CBPageView receives the shared message handler and is registered
 * with a PageViewManager under its position until the pager destroys it. The data manager and page
 * view manager must both be set before the pager creates pages, because instantiateItem uses them
 * without a null check.
 */
package com.epson.mobilephone.creative.variety.photobook.data;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.variety.photobook.print.ActivityViewImageSelect;

public class CBPageViewPagerAdapter extends PagerAdapter {

	private Context mContext = null;
	private CBDataManager mDataManager = null;
	private Handler mHandler = null;
	private ActivityViewImageSelect.PageViewManager mPageViewManager = null;
	private boolean mDebugMode = false;

	public CBPageViewPagerAdapter(Context context) {
		super();
		mContext = context;
	}

	public CBPageViewPagerAdapter(Context context, boolean debugMode) {
		super();
		mContext = context;
		mDebugMode = debugMode;
	}

	@Override
	public int getCount() {
		// Stays 0 until SetDataManager has been called, so the pager shows no pages yet.
		int count = 0;
		if (mDataManager != null) {
			count = mDataManager.GetCount();
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so the child view matches only the object it
		// was created as.
		return view.equals((CBPageView) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The debug flag is read when the view is built, so SetDebugMode affects only pages
		// created afterwards.
		CBPageView view = new CBPageView(mContext, mDebugMode);
		view.SetPageData(mDataManager.GetPageData(position));
		view.SetMessageHandler(mHandler);
		mPageViewManager.SetPageView(position, view);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Unregistered before removal, so the manager holds only positions whose views are still
		// attached.
		mPageViewManager.RemovePageView(position);
		((ViewPager) container).removeView((CBPageView) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so each
		// rebuilt view receives current page data.
		return PagerAdapter.POSITION_NONE;
	}

	public void SetDataManager(CBDataManager dataManager) {
		mDataManager = dataManager;
	}

	public void SetMessageHandler(Handler handler) {
		mHandler = handler;
	}

	/**全ページのプレビュービューを管理*/
	public void SetPageViewManager(ActivityViewImageSelect.PageViewManager pageViewManager) {
		mPageViewManager = pageViewManager;
	}

	public void SetDebugMode(boolean debug) {
		mDebugMode = debug;
	}

}
