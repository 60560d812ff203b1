/*
 * Backs a grid of saved collage projects. It keeps the caller's list of file records, builds or
 * reuses a cell view per record, and fills the cell with a cached or freshly loaded thumbnail, the
 * update time, a paper-size name and a paper-mismatch mark. Which paper ids match depends on the
 * collage mode and on a paper info object that the constructor chooses. Menu taps arrive from each
 * cell holder through one shared callback, which forwards the index only while taps are enabled.
 * Add, delete and replace each call notifyDataSetChanged so the grid redraws.
 */
package com.epson.mobilephone.creative.variety.collageprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageUserFileInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageLoader;
import com.epson.mobilephone.creative.variety.collageprint.util.SharePosterUtil;
import com.epson.mobilephone.creative.variety.photobook.data.PhotoBookPaperInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SelectProjectGridViewAdapter extends BaseAdapter implements CollagePrint.CollagePrintDefine {
  String LOGTAG = "SelectProjectGridViewAdapter";
  private Context mContext;
  private LayoutInflater mInflater;
  private boolean mEnableTap;
  private ArrayList<CollageUserFileInfo> mUserFileInfoList;
  private CollageCache mCollageCache;
  private int mCollageMode;
  private CollagePaperInfo mCollagePaperInfo;
  private boolean mCollageModeSupported;
  private OnNotifyListener mOnNotifyListener;

  public interface OnNotifyListener {
    void onNotifyClickItem(int position);
  }

  public SelectProjectGridViewAdapter(Context context, ArrayList<CollageUserFileInfo> userFileInfoList, int collageMode, CollageCache mCollageCache, OnNotifyListener onNotifyListener, boolean collageModeSupported, boolean needPhotobookPaperInfo) {
    this.mContext = context;
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    this.mUserFileInfoList = userFileInfoList;
    this.mCollageMode = collageMode;
    // The mode-4 test becomes the constructor flag. The chosen paper info is used only for the
    // mismatch check in getView.
    this.mCollagePaperInfo = needPhotobookPaperInfo ?
            new PhotoBookPaperInfo(collageMode == 4) :
            new CollagePaperInfo(collageMode == 4);
    this.mCollageCache = mCollageCache;
    this.mOnNotifyListener = onNotifyListener;
    this.mCollageModeSupported = collageModeSupported;
    // Taps start enabled. setEnableTap gates only the menu callback.
    mEnableTap = true;
  }

  public SelectProjectGridViewAdapter(Context context, ArrayList<CollageUserFileInfo> userFileInfoList, int collageMode, CollageCache mCollageCache, OnNotifyListener onNotifyListener, boolean collageModeSupported) {
      // Without the extra flag, the collage paper info is used.
      this(context, userFileInfoList, collageMode, mCollageCache, onNotifyListener, collageModeSupported, false /* needPhotobookPaperInfo */);
  }

  @Override
  public int getCount() {
    // A null list reports zero items, so getView is never asked for a cell.
    return ((mUserFileInfoList != null) ? mUserFileInfoList.size() : 0);
  }

  @Override
  public Object getItem(int position) {
    return mUserFileInfoList.get(position);
  }

  public CollageUserFileInfo getFileItem(int index) {
    return  mUserFileInfoList.get(index);
  }

  public void deleteFileItem(int index) {
    // Removes by index and shifts later records down. The list is the same object the caller
    // passed in, so the caller sees the removal too.
    mUserFileInfoList.remove(index);
    notifyDataSetChanged();
  }

  public void addFileItem(CollageUserFileInfo fileInfo) {
    // An empty list takes the new file first. When item 0 is an auto save, the new file goes
    // after it and the auto save stays first.
    boolean isPrinting = (!mUserFileInfoList.isEmpty() && mUserFileInfoList.get(0).isAutoSave());
    // Example: [auto, A] plus B gives [auto, B, A], and [A] plus B gives [B, A].
    mUserFileInfoList.add(isPrinting?1:0, fileInfo);
    notifyDataSetChanged();
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    ViewHolderProjectListItem holder;
    // A recycled view already carries its holder in the tag, so the child lookups in the holder
    // constructor run once per view.
    if (view == null ){
      view = mInflater.inflate(R.layout.collageprint_item_select_project, parent, false);
      holder = new ViewHolderProjectListItem(view, mViewHolderProjectListItemCallback);
      view.setTag(holder);
    }else {
      holder = (ViewHolderProjectListItem) view.getTag();
    }

    CollageUserFileInfo fileInfo =  (CollageUserFileInfo)getItem(position);
    // Setting the bitmap also hides the holder's progress bar, even when the load returned null.
    holder.setBitmap(getThumbnail(fileInfo, position));
    // Save modes 1 and 3 show the information text and hide the menu frame. Every other mode shows
    // the menu instead.
    if (fileInfo.mSaveMode == 1 ||
        fileInfo.mSaveMode == 3) {
      holder.setInfomation(true);
      holder.setDeleteIcon(false);
    } else {
      holder.setInfomation(false);
      holder.setDeleteIcon(true);
    }
    String paperSizeName = CollagePaperInfo.getPaperSizeName(mContext, fileInfo.mPaperSizeId);
    // An empty name from the lookup falls back to the name stored in the record.
    String tmp = (paperSizeName.isEmpty())?fileInfo.mPaperSizeName:paperSizeName;
    holder.setDateTimeSize(getTimeString(fileInfo.mUpdateTimeStamp), tmp);

    // Mismatched paper check
    if (mCollageModeSupported) {
      if (mCollageMode == 3) {
        holder.setPaperMismatch(fileInfo.mPaperSizeId!=1048576);
      } else if( mCollageMode == 11 ) {
        holder.setPaperMismatch(fileInfo.mPaperSizeId!=35);
      } else if(mCollageMode == 10 && SharePosterUtil.isPosterPaperSizeCompatible(fileInfo.mPaperSizeId)) {
        holder.setPaperMismatch(false);  // matched.
      } else {
        holder.setPaperMismatch(!mCollagePaperInfo.checkPaperSize(fileInfo.mPaperSizeId));
      }
    } else {
      // When the mode is unsupported, every record is marked.
      holder.setPaperMismatch(true);
    }
    // The index is reset on every bind; otherwise a recycled holder would report its old cell on a
    // menu tap.
    holder.setIndex(position);
    return view;
  }

  public void setCollageUserFileInfoList(ArrayList<CollageUserFileInfo> list) {
    this.mUserFileInfoList = list;
    notifyDataSetChanged();
  }

  public ArrayList<CollageUserFileInfo> getUserFileInfoList() {
    return mUserFileInfoList;
  }

  public void setEnableTap(Boolean isTappable) {
    mEnableTap = isTappable;
  }

  public boolean isEnableTap() {
    return mEnableTap;
  }

  /**
   * Uses the default time zone from Calendar.getInstance. Calendar.MONTH counts from 0, so January
   * is written as 01. Locale.US keeps the digits ASCII whatever the device locale.
   */
  private String getTimeString(long time) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(time);

    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int min = calendar.get(Calendar.MINUTE);
    int sec = calendar.get(Calendar.SECOND);
    return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, min, sec);
  }

  private Bitmap getThumbnail(CollageUserFileInfo fileInfo, int position) {
    Bitmap thumbnailBitmap = null;
    if (mCollageCache != null) {
      String thumbnailPath = fileInfo.mWorkFolder + File.separator
              + fileInfo.mFolderName + File.separator + fileInfo.mThumbnailPath;
      //
      // メモリキャッシュからのロード
      //
      String memKey = fileInfo.mFolderName + "_" + fileInfo.mUpdateTimeStamp;
      thumbnailBitmap = mCollageCache.get(memKey);
      if (thumbnailBitmap == null) {
        // MediaStoreからロード
        int photoSize = 512;
        // 512 is passed as both target dimensions.
        thumbnailBitmap = CollageImageLoader.loadImageFromMediaStore(thumbnailPath, photoSize, photoSize);
        // メモリにキャッシュ
        if (thumbnailBitmap != null && mCollageCache != null) {
          // Only successful loads are cached, so a failed load is tried again on the next bind.
          mCollageCache.put(memKey, thumbnailBitmap);
        }
      }
    } else {
      // Without a cache, the thumbnail path is used as it stands, not joined to the work folder
      // and folder name.
      thumbnailBitmap = CollageImageLoader.loadImageFromMediaStore(fileInfo.mThumbnailPath, 512, 512);
    }
    return thumbnailBitmap;
  }

  private ViewHolderProjectListItem.ViewHolderProjectListItemCallback mViewHolderProjectListItemCallback =
      new ViewHolderProjectListItem.ViewHolderProjectListItemCallback() {
    @Override
    public void notifyMenuButton(int index) {
      // Taps are dropped while disabled or when no listener is set.
      if(mOnNotifyListener != null && mEnableTap) {
        mOnNotifyListener.onNotifyClickItem(index);
      }
    }
  };
}
