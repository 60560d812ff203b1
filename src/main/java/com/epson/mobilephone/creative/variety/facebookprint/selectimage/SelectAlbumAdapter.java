/*
 * Adapter that shows Facebook albums with a thumbnail, a name and a photo count, decoding each
 * thumbnail from the album's local file the first time its row is drawn and caching it back into
 * the album data. The row count is held in count and refreshed only by notifyDataSetChanged, so
 * after the constructor or setList no new rows show until that call. setImageSize must run first,
 * because its sizes divide the decoded dimensions.
 */
package com.epson.mobilephone.creative.variety.facebookprint.selectimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.variety.facebookprint.facebook.FacebookAlbumData;

import java.util.ArrayList;

public class SelectAlbumAdapter extends BaseAdapter implements CommonDefine {
	
	int count	 			= 0;
	private Context mContext;
	private ArrayList<FacebookAlbumData> albumList	= new ArrayList<FacebookAlbumData>();
	LayoutInflater inflater = null;
	
    int itmW, itmH;
	public SelectAlbumAdapter(Context c, ArrayList<FacebookAlbumData> list) {
        this.mContext = c;
        this.albumList = list;
        
        inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	/*
	 * setImageSize
	 * set image's size
	 */
	public void setImageSize(int w, int h) {
		this.itmW= w;
		this.itmH = h;
	}
	
	/**
	 * Replaces only the list reference; getCount keeps the old size until notifyDataSetChanged is
	 * called.
	 */
	public void setList(ArrayList<FacebookAlbumData> list) {
		this.albumList = list;
	}

	@Override
	public View getView(int pos, View contentView, ViewGroup parent) {
		   
		View convertView = contentView;
		SelectProjectAdapterHolder holder;
        if (convertView == null) {
            // A new row gets a holder so that later reuses skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.facebook_album_list_item, null);
            holder = new SelectProjectAdapterHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageViewThumbnail);
            holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.title = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.pages = (TextView) convertView.findViewById(R.id.textViewPages);
            convertView.setTag(holder);
        } else {
            holder = (SelectProjectAdapterHolder) convertView.getTag();
        }
        if (!(albumList.size() < 0) && albumList.size() > pos) {
			FacebookAlbumData itmData = albumList.get(pos);
			if (itmData != null) {
				try{
					BitmapFactory.Options option;
					Bitmap itmBm = itmData.thumbnail;
					// With no cached bitmap, a bounds-only decode reads the file's size, and the
					// longer side divided by the target size gives the sample size. For example, a
					// 600×400 file with itmW 120 gives 600/120 = 5, which BitmapFactory rounds
					// down to 4, for a 150×100 bitmap.
					if (itmBm == null ) {
						int be = 1;
						option = new BitmapFactory.Options();
						option.inJustDecodeBounds = true;
						Bitmap tmp = BitmapFactory.decodeFile(albumList.get(pos).localPath, option);
						
						if (option.outWidth > option.outHeight) {
							be = option.outWidth / itmW;
						} else {
							be = option.outHeight / itmH;
						}
						option.inSampleSize = be;
						option.inJustDecodeBounds = false;
						System.gc();
						try {
							tmp = BitmapFactory.decodeFile(albumList.get(pos).localPath, option);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							try {
								System.gc();
								tmp = BitmapFactory.decodeFile(albumList.get(pos).localPath, option);
							} catch (OutOfMemoryError e1) {
							}
						}
						// The result is stored even when null, so a missing picture is decoded
						// again on the next draw while a loaded bitmap is reused.
						albumList.get(pos).thumbnail = tmp;
						itmBm = tmp;
					}
					if (itmBm != null) {
						holder.thumbnail.setVisibility(View.VISIBLE);
						holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
						holder.thumbnail.setImageBitmap(itmBm);
						holder.title.setText(itmData.data.name);
						holder.pages.setText("("+itmData.data.count+")");
					} else {
						holder.title.setText(itmData.data.name);
						// Without a picture, the first row hides its image entirely and shows no
						// count, while the other rows keep the image's space (INVISIBLE) and still
						// show the count.
						if (pos == 0) {
							holder.thumbnail.setVisibility(View.GONE);
							holder.pages.setText("");
						} else {
							holder.thumbnail.setVisibility(View.INVISIBLE);	
							holder.pages.setText("("+itmData.data.count+")");
						}
					}
				} catch( NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
		return convertView;
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int pos) {
		return albumList.get(pos);
	}
	
	@Override
	public void notifyDataSetChanged() {

		count =albumList.size();
		super.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    private static class SelectProjectAdapterHolder {
        ImageView thumbnail;
        TextView title;
        TextView pages;
    }
}
