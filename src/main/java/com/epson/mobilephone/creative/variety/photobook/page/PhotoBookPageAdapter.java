/*
 * Backs a photo book page list with thumbnails taken from the thumbnail manager's page bitmap map,
 * sorted by page number, behind one blank entry at position 0. List positions are therefore page
 * index plus one, while currentSelectedPage holds a zero-based page index; the methods convert
 * between the two by adding or subtracting one. Tapping a page, removing it, or swapping it with a
 * neighbour updates selection flags and currentPageNum, calls notifyDataSetChanged, then reports
 * the selected index and the page count (list size minus one) to the matching listener.
 * setImageSize must be called before drawing, since getView sizes every item from it.
 */
package com.epson.mobilephone.creative.variety.photobook.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.variety.photobook.data.PhotoBookThumbnailManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PhotoBookPageAdapter extends BaseAdapter implements CommonDefine
{
	/** LayoutInflater */
	private LayoutInflater inflater;

	/** リストアイテムの幅 */
	private int itemWidth;

	/** リストアイテムの高さ */
	private int itemHeight;

	/** ページリスト */
	private ArrayList<PageItem> pageList;

	/** ページクリック時のリスナ */
	private OnPageItemClickListener onPageItemClickListener;

	/** ページ移動完了時のリスナ */
	private OnPageMoveCompletedListener onPageMoveCompletedListener;

	/** 現在のページ選択 */
	private int currentSelectedPage = 0;

	/** ページリストアイテム */
	public class PageItem
	{
		public Bitmap bitmap;
		/**
		 * A tap clears this on every item and sets it on the tapped one.
		 */
		public boolean isSelected;
		/**
		 * After a move or removal this is set to the item's new list position, which counts the
		 * blank entry at 0.
		 */
		public int currentPageNum;
		/**
		 * Map key the page was loaded under; this adapter never changes it after initPageList.
		 */
		public int orgPageNum;
	}

	/** コンストラクタ */
	public PhotoBookPageAdapter( Context context, OnPageItemClickListener listener, OnPageMoveCompletedListener listenerM, int selectedPage ) {
		super();
		onPageItemClickListener = listener;
		onPageMoveCompletedListener = listenerM;
		// Either listener may be null; every notifying call checks first.
		initPageList( context, selectedPage );
	}

	/** ページリストを初期化する */
	private void initPageList( Context context, int selectedPage ) {
		pageList = new ArrayList<>();

		// Kept for getView, which inflates each row with it.
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		HashMap<Integer, Bitmap> pageBitmapMap = PhotoBookThumbnailManager.getInstance().getPageBitmapMap();
		currentSelectedPage = selectedPage;

		// 0番目はダミーのアイテムなので、ブランクを入れておく
		PageItem addItem = new PageItem();
		// The blank entry gets -1 numbers, a null bitmap and isSelected false, so it never matches
		// a real page.
		addItem.orgPageNum = -1;
		addItem.currentPageNum = -1;
		addItem.bitmap = null;
		pageList.add(addItem);

		// ソートして登録する
		Object[] key = pageBitmapMap.keySet().toArray();
		// Keys are Integers, so this sorts them numerically; HashMap key order alone is not
		// sorted.
		Arrays.sort(key);
		for (Object aKey : key) {
			int pageNum = (int) aKey;
			PageItem page = new PageItem();
			page.orgPageNum = pageNum;
			page.currentPageNum = pageNum;
			page.bitmap = pageBitmapMap.get(pageNum);
			// Map keys are unique, so at most one item starts selected.
			page.isSelected = (pageNum == selectedPage);
			pageList.add(page);
		}
	}

	/**
	 * ページ数を返す
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		// Includes the blank entry: 5 pages give a count of 6.
		return pageList.size();
	}

	@Override
	public Object getItem( int position ) {
		return pageList.get(position);
	}

	@Override
	public long getItemId( int position ) {
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		RelativeLayout tmpRoot = (RelativeLayout) convertView;

		// A fresh row is inflated on each call, so no visibility or listener state comes from
		// earlier rows.
		RelativeLayout root = (RelativeLayout) inflater.inflate( R.layout.view_photobook_image_detail, null );
		root.setGravity( Gravity.CENTER );

		PageItemViewHolder holder = new PageItemViewHolder();
		holder.image = root.findViewById( R.id.image_item );
		holder.page = root.findViewById( R.id.text_page );
		holder.selector = root.findViewById( R.id.image_selector );
		holder.layout = root.findViewById( R.id.relativeLayout );

		// アイテムのサイズを決定
		root.setLayoutParams( new AbsListView.LayoutParams( itemWidth, itemHeight ) );
		// Reset all visibilities before the position-specific changes below.
		holder.layout.setVisibility( View.VISIBLE );
		holder.image.setVisibility( View.VISIBLE );
		holder.page.setVisibility( View.VISIBLE );
		holder.selector.setVisibility( View.GONE );

		// 0番目のアイテムはダミーなので非表示にしておく
		if( 0 == position ) {
			// INVISIBLE rather than GONE keeps the blank entry occupying its itemWidth by
			// itemHeight slot.
			holder.layout.setVisibility( View.INVISIBLE );
			holder.image.setVisibility( View.INVISIBLE );
			holder.page.setVisibility( View.INVISIBLE );
			holder.selector.setVisibility( View.GONE );
			return root;
		}

		Bitmap bitmap = pageList.get(position).bitmap;
		holder.image.setImageBitmap( bitmap );
		holder.image.setScaleType( ImageView.ScaleType.FIT_CENTER );
		// Position equals the one-based page number for real pages, e.g. position 3 shows "3".
		holder.page.setText(String.valueOf( position ));

		// The selector overlay is hidden on the selected item and shown on every other one.
		holder.selector.setVisibility( pageList.get(position).isSelected ? View.GONE : View.VISIBLE );

		root.setOnClickListener(new View.OnClickListener()
		{
			public void onClick( View v ) {
				// 全ての選択状態を解除して、タップされたページのみを選択する
				for( PageItem tmpPageItem : pageList) {
					tmpPageItem.isSelected = false;
				}
				pageList.get(position).isSelected = true;
				notifyDataSetChanged();

				// 選択ページを更新してリスナに通知する
				currentSelectedPage = position - 1;    //先頭のダミーを含んでいるので-1する
				if(null != onPageItemClickListener ){
					// totalCount excludes the blank entry: a list of 6 reports 5.
					onPageItemClickListener.onClick( v,currentSelectedPage, pageList.size() - 1 );
				}
			}
		});

		return root;
	}

	/** ページアイテムのビューホルダー */
	private static class PageItemViewHolder
	{
		ImageView image;
		RelativeLayout layout;
		TextView page;
		ImageView selector;
	}

	/**
	 * リストアイテムのサイズを指定する
	 */
	public void setImageSize( int width, int height ) {
		// Until this runs both stay 0, giving rows of zero size.
		itemWidth = width;
		itemHeight = height;
	}

	/** ページを削除 */
	public void removePage() {
		// 削除
		pageList.remove( currentSelectedPage + 1 );

		// 選択を更新
		int newSelectPage = currentSelectedPage + 1;
		// Selects the page that slid into the removed slot, or the new last page; e.g. 4 pages
		// with currentSelectedPage 3 removes position 4, leaving size 4, so 4 clamps to 3.
		newSelectPage = newSelectPage >= pageList.size() ? pageList.size() - 1 : newSelectPage;
		pageList.get( newSelectPage).isSelected = true;

		// 各ページのcurrentPageNumを並び順に更新する
		for ( int i = 0; i < pageList.size(); i++ ) {
			if ( 0 != i ) {
				// Renumbers every real page to its list position, closing the gap left by the
				// removal.
				pageList.get( i ).currentPageNum = i;
				if ( pageList.get( i ).isSelected ) {
					// Converts the selected list position back to a zero-based page index.
					currentSelectedPage = i - 1;
				}
			}
		}
		notifyDataSetChanged();

		if( null != onPageMoveCompletedListener ){
			onPageMoveCompletedListener.onMoveCompleted( currentSelectedPage, pageList.size() - 1 );
		}
	}

	/** ページを一つ前に移動 */
	public void movePageBack() {
		// 移動元のページとその一つ前のページ
		PageItem tgtPageItem = pageList.get( currentSelectedPage + 1 );
		// Expects currentSelectedPage of at least 1 so the neighbour is a real page rather than
		// the blank entry.
		PageItem movedPageItem = pageList.get( currentSelectedPage );

		//アイテムのcurrentPageNumを更新する
		tgtPageItem.currentPageNum = currentSelectedPage;
		movedPageItem.currentPageNum = currentSelectedPage + 1;

		//ページのデータを移動
		pageList.remove( currentSelectedPage + 1 );
		// The higher position is removed first so the lower position still addresses the
		// neighbour.
		pageList.remove( currentSelectedPage );
		pageList.add( currentSelectedPage, tgtPageItem );
		pageList.add( currentSelectedPage + 1, movedPageItem );
		// isSelected travels with the item objects, so the highlight follows the moved page
		// without touching any flags.
		notifyDataSetChanged();

		//currentSelectedPageを更新
		currentSelectedPage --;

		if(null != onPageMoveCompletedListener){
			onPageMoveCompletedListener.onMoveCompleted( currentSelectedPage, pageList.size() - 1 );
		}
	}

	/** ページを一つ後ろに移動 */
	public void movePageForward() {
		// 移動元のページとその一つ後のページ
		PageItem tgtPageItem = pageList.get(currentSelectedPage + 1);
		// Needs a page after the selected one, i.e. currentSelectedPage + 2 below the list size,
		// otherwise get throws IndexOutOfBoundsException.
		PageItem movedPageItem = pageList.get( currentSelectedPage + 2 );

		//アイテムのcurrentPageNumを更新する
		tgtPageItem.currentPageNum = currentSelectedPage + 2;
		movedPageItem.currentPageNum = currentSelectedPage + 1;

		//ページのデータを移動
		pageList.remove( currentSelectedPage + 2 );
		pageList.remove( currentSelectedPage + 1 );
		pageList.add( currentSelectedPage + 1, movedPageItem );
		pageList.add( currentSelectedPage + 2, tgtPageItem );
		notifyDataSetChanged();

		//currentSelectedPageを更新
		currentSelectedPage ++;

		if(null != onPageMoveCompletedListener){
			onPageMoveCompletedListener.onMoveCompleted( currentSelectedPage, pageList.size() - 1 );
		}
	}

	/**
	 * 現在選択されているページを取得
	 */
	public int getCurrentSelectedPage()
	{
		// Zero-based and excludes the blank entry.
		return currentSelectedPage;
	}

	/**
	 * ページ数を取得
	 */
	public int getPageCount()
	{
		// Subtracts the blank entry at position 0.
		return pageList.size() - 1;
	}

	/**
	 * ページリストを取得
	 */
	public ArrayList<PageItem> getPageList()
	{
		// Returns the adapter's own list, so any change a caller makes to it changes what the
		// adapter shows.
		return pageList;
	}

	// ----------------------------------------- インターフェース ------------------------------

	/** ページクリック時のリスナ */
	public interface OnPageItemClickListener
	{
		/**
		 * selectedPage is zero-based and totalCount excludes the blank entry.
		 */
		public void onClick( View v, int selectedPage, int totalCount );
	}

	/** ページ移動完了時のリスナ */
	public interface OnPageMoveCompletedListener
	{
		public void onMoveCompleted( int selectedPage, int totalCount );
	}

}
