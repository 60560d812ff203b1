/*
 * Feeds a RecyclerView with the items of one collage content category, drawing each cell's
 * thumbnail or color swatch and its highlight. init copies the category's item list, folders and
 * category info and, when a document is given, its current page. onBindViewHolder maps adapter
 * positions to list indexes, shifted by one in a custom category whose first cell is an add
 * button. setViewHolder decides per item whether a tap deletes, downloads or selects, and uses the
 * select mode and selected object id set by the caller to decide which cell is highlighted against
 * the current page. Selection taps reach onTemplateClick, which records the item in the history
 * and notifies the listener.
 */
package com.epson.mobilephone.creative.variety.collageprint.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutStampData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutTextData;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskSaveDocument;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageExclusiveControl;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageInfo;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 選択肢一覧表示
 */
public class SelectItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CollagePrint.CollagePrintDefine {

    String LOGTAG = "RVA_SelectItem";

    /**
     * Decides how setViewHolder computes the highlight: background and stroke compare against the
     * current page, layout edit against the page id, and layout select and undefined leave the
     * highlight untouched.
     */
    public enum SELECT_MODE {
        SELECT_MODE_BACKGROUND,
        SELECT_MODE_STROKE,
        SELECT_MODE_LAYOUT_SELECT,
        SELECT_MODE_LAYOUT_EDIT,
        SELECT_MODE_UNDEFINED,
    }

    private Context mContext;
    private int mResourceId;
    private LayoutInflater mInflater;
    private View mRelatedView;
    /**
     * Thumbnail edge in pixels, derived from the inch value in init and passed to every thumbnail
     * load.
     */
    private int mBaseImageSize;

    private CollageDocumentData mDocumentData;
    private CollagePageData mPageData;
    private CollageExclusiveControl mCollageExclusiveControl;
    private CollageCache mCollageCache;
    private CollageHistoryData mHistory;
    private OnNotifyClickItemListener mNotifyClickItemListener;
    private OnNotifyClickIconListener mNotifyClickIconListener;
    private OnNotifyClickItemContentsListener mNotifyClickItemContentsListener;

    /**
     * Number of leading cells that are not list items: 1 for a custom category (the add cell),
     * otherwise 0; added in getItemCount and subtracted in onBindViewHolder.
     */
    private int mDifferent;
    /**
     * When false, plain selectable items get no click listener, while delete and download cells
     * keep theirs.
     */
    private boolean mEnableItemTap;

    private CollageCategoryItemInfo mItemInfo;
    private ArrayList<CollageItemInfo> mItemInfoList;
    private String mFileFolder;
    private String mCustomFolder;
    private String mAssetFolder;
    private CollageCategoryInfo mCategoryInfo;
    private String mId;
    /**
     * Overwritten during each setViewHolder call and read later in the same call to build
     * thumbnail paths.
     */
    private String mItemThumbnailFolder;
    private boolean mShadow;
    private SELECT_MODE mSelectMode;
    /**
     * Id of the stamp, text or image whose stroke color is being chosen; it must be set before
     * binding in stroke mode when the page holds such objects, since it is dereferenced there.
     */
    private String mSelectedObjectId;

    /**
     * Package-private; all setup is delegated to init.
     */
    SelectItemRecyclerViewAdapter(Context context, int resourceId,
                                  CollageCategoryItemInfo itemInfo,
                                  CollageDocumentData document,
                                  CollageExclusiveControl collageExclusiveControl,
                                  CollageCache collageCache, boolean shadow,
                                  CollageHistoryData historyData,
                                  float inch,
                                  OnNotifyClickItemListener notifyClickItemListener,
                                  OnNotifyClickIconListener notifyClickIconListener) {
        init(context, resourceId, itemInfo, document, collageExclusiveControl,
                collageCache, shadow, historyData, inch,
                notifyClickItemListener, notifyClickIconListener);
    }

    public void setOnItemContentsListener(OnNotifyClickItemContentsListener listener) {
        mNotifyClickItemContentsListener = listener;
    }

    /**
     * itemInfo and its category info must not be null; document may be null, in which case
     * mDocumentData and mPageData stay null and every page-based highlight is skipped.
     */
    private void init(Context context, int resourceId,
                      CollageCategoryItemInfo itemInfo,
                      CollageDocumentData document,
                      CollageExclusiveControl collageExclusiveControl,
                      CollageCache collageCache, boolean shadow,
                      CollageHistoryData historyData,
                      float inch,
                      OnNotifyClickItemListener notifyClickItemListener,
                      OnNotifyClickIconListener notifyClickIconListener) {
        mContext = context;
        mResourceId = resourceId;
        mItemInfo = itemInfo;
        mItemInfoList = mItemInfo.getItemInfoList();
        mFileFolder = mItemInfo.getFileFolder();
        mCustomFolder = mItemInfo.getCustomFolder();
        mAssetFolder = mItemInfo.getAssetFolder();
        mCategoryInfo = mItemInfo.getCategoryInfo();
        if (document != null) {
            mDocumentData = document;
            mPageData = document.getCurrentPage();
        }
        mId = mCategoryInfo.getId();

        mCollageExclusiveControl = collageExclusiveControl;
        mCollageCache = collageCache;
        mShadow = shadow;
        mHistory = historyData;

        mNotifyClickItemListener = notifyClickItemListener;
        mNotifyClickIconListener = notifyClickIconListener;
        mBaseImageSize = (int) CollageImageLoader.getBaseThumbnailSize(context, inch);
        mInflater = LayoutInflater.from(mContext);

        // The custom category shows an extra "add" cell in front of the items
        if (mItemInfo.isCategoryTypeHistory()) {
            mDifferent = 0;
        } else if (mItemInfo.isCategoryTypeCustom()) {
            mDifferent = 1;
        } else {
            mDifferent = 0;
        }

        // Starts undefined, so no highlight is drawn until setSelectMode is called; tapping is
        // enabled by default.
        mSelectMode = SELECT_MODE.SELECT_MODE_UNDEFINED;
        mEnableItemTap = true;
    }

    public void setEnableItemTap(boolean enableItemTap) {
        // Redraws only when the flag actually changes, because the listeners that depend on it are
        // attached during binding.
        if (mEnableItemTap != enableItemTap) {
            mEnableItemTap = enableItemTap;

            notifyDataSetChanged();
        }
    }

    public boolean isCustom() {
        return mItemInfo.isCategoryTypeCustom();
    }

    /**
     * Adds the file through the category, records the new item in the history when one exists, and
     * redraws; the returned object is the adapter's own category info.
     */
    public CollageCategoryItemInfo addItemCustomBackground(String fileName) {
        CollageItemInfo info = mItemInfo.addItemCustom(fileName);
        if (mHistory != null) {
            mHistory.setItem(info);
        }

        notifyDataSetChanged();

        CollageCategoryItemInfo itemInfo = mItemInfo;
        return itemInfo;
    }

    public void setBackgroundHistory(CollageItemInfo info) {
        if (mHistory != null) {
            mHistory.setItem(info);
        }
    }

    /**
     * Linear, case-insensitive match on item name; returns the first hit or null.
     */
    public CollageItemInfo findItem(String fileName) {
        CollageItemInfo info;
        for (int n = 0; n < mItemInfoList.size(); n++) {
            info = mItemInfoList.get(n);
            if (info.getItemName().equalsIgnoreCase(fileName) == true) {
                return info;
            }
        }

        return null;
    }

    /**
     * Like findItem, but moves the hit to index 0, e.g. [a, b, c] searched for "C" becomes [c, a,
     * b]; the adapter is not notified, so the caller must refresh.
     */
    public CollageItemInfo findItemMoveTop(String fileName) {
        CollageItemInfo info;
        for (int n = 0; n < mItemInfoList.size(); n++) {
            info = mItemInfoList.get(n);
            if (info.getItemName().equalsIgnoreCase(fileName) == true) {
                if (n != 0) {
                    mItemInfoList.remove(n);
                    mItemInfoList.add(0, info);
                }

                return info;
            }
        }

        return null;
    }

    /**
     * Returns true if the name was removed from the item list, the history, or both; the history
     * is tried even when the list had no match, and no redraw is issued.
     */
    public boolean removeItem(String fileName) {
        boolean selected = false;
        selected |= removeItem(mItemInfoList, fileName);
        if (mHistory != null) {
            selected |= mHistory.removeItem(fileName);
        }

        return selected;
    }

    /**
     * Removes only the first case-insensitive match and stops, so the loop never reads past the
     * shortened list.
     */
    private boolean removeItem(ArrayList<CollageItemInfo> itemInfoList, String fileName) {
        boolean selected = false;
        CollageItemInfo info;
        for (int n = 0; n < itemInfoList.size(); n++) {
            info = itemInfoList.get(n);
            if (info.getItemName().equalsIgnoreCase(fileName) == true) {
                itemInfoList.remove(n);
                selected = true;
                break;
            }
        }

        return selected;
    }

    public CollageCategoryItemInfo getItemInfo() {
        return mItemInfo;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(mResourceId, parent, false);
        SelectObjectItemViewHolder viewHolder = new SelectObjectItemViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // All three badges are reset first because a recycled holder may still show those of a
        // previous item.
        SelectObjectItemViewHolder itemViewHolder = (SelectObjectItemViewHolder) holder;
        itemViewHolder.enableItemDelete(false);
        itemViewHolder.enableItemDownload(false);
        itemViewHolder.enableItemNew(false);

        // Example: a custom category with 3 items has 4 cells; position 0 gives index -1, the add
        // cell, and position 3 gives index 2.
        int index = position - mDifferent;
        itemViewHolder.setPosition(index);
        if (index < 0) {
            // The negative tag set above makes the shared click listener call the add-icon
            // callback.
            itemViewHolder.setOnClickListener(getClickListener());
            itemViewHolder.setSelect(false);
            itemViewHolder.setBitmap(R.drawable.add_background);
        } else {
            setViewHolder(itemViewHolder, index);
        }
    }

    /**
     * Binds list entry position: chooses the tap action and badges, then the highlight, then the
     * thumbnail.
     */
    private void setViewHolder(SelectObjectItemViewHolder itemViewHolder, int position) {
        CollageItemInfo info = mItemInfoList.get(position);

        boolean deleteContents = info.isDeleteContents();
        itemViewHolder.enableItemDelete(deleteContents);
        // Deletable items: the whole cell, tagged with the index, reports to the contents listener
        // instead of selecting.
        if (deleteContents) {
            itemViewHolder.setOnClickItemDeleteListener(position, new View.OnClickListener() {
                public void onClick(View v) {
                    if (mNotifyClickItemContentsListener != null) {
                        int index = (int)v.getTag();
                        mNotifyClickItemContentsListener.onNotifyItemContents(index);
                    }
                }
            });

            if (mItemInfo.isItemTypeLayout()) {
                mItemThumbnailFolder = mCategoryInfo.getItemThumbnailFolder();
            }
        }else {
            // Clears a listener left from a previous bind; one is attached again below when a tap
            // should act.
            itemViewHolder.setOnClickListener(null);

            boolean download = false;
            // For layouts, the _info.json under key/shortName decides the source: the preset
            // templates folder first, then the download folder.
            if (mItemInfo.isItemTypeLayout()) {
                String itemkey = info.getKey();
                String name = info.getShortName();
                String jsonFile = itemkey + File.separator + name + File.separator + "_info.json";
                String fileName = CollagePrint.getPresetContentsFolder(mContext) + File.separator + "templates" + File.separator + jsonFile;
                File file = new File(fileName);
                if (file.exists()) {
                    mItemThumbnailFolder = CollagePrint.getPresetContentsFolder(mContext) + File.separator + "templates" + File.separator + "infofiles" + File.separator;
                } else {
                    fileName = CollagePrint.getDownloadContentsFolder(mContext) + File.separator + "templates" + File.separator + jsonFile;
                    file = new File(fileName);
                    // Missing from the download folder means the layout still needs downloading.
                    download = !file.exists();
                    if (!file.exists()) {
                        // Exception: the layout of the current page counts as present if that
                        // page's saved json exists in the work folder under the current page
                        // number.
                        if (mPageData != null) {
                            if (info.getId().equalsIgnoreCase(mPageData.getId())) {
                                int current = mDocumentData.getCurrentPageNo();
                                String workFolder = CollagePrint.getWorkFolder(mContext);
                                String documentName = mPageData.getLayoutData().getDocumentName();
                                String documentFileName = CollageTaskSaveDocument.getPageFileName_Json(current);
                                fileName = workFolder + File.separator + documentName + File.separator + documentFileName;
                                file = new File(fileName);
                                download = !file.exists();
                            }
                        }
                    }

                    itemViewHolder.enableItemDownload(download);
                    // Layouts not found in the preset folder take thumbnails from the download
                    // infofiles folder, whether downloaded or not.
                    mItemThumbnailFolder = CollagePrint.getDownloadContentsFolder(mContext) + File.separator + "templates" + File.separator + "infofiles" + File.separator;
                }

                // The new badge shows only on layouts that are both marked new and not yet
                // downloaded.
                itemViewHolder.enableItemNew(download && info.isNewContents() == true);
            } else {
                mItemThumbnailFolder = mCategoryInfo.getItemThumbnailFolder();
            }

            if (download == true) {
                // A download tap proceeds only with a contents listener set and only when the
                // exclusive control grants the request; otherwise nothing happens.
                itemViewHolder.setOnClickItemDownloadListener(position, new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mNotifyClickItemContentsListener != null) {
                            int index = (int)v.getTag();
                            if (mCollageExclusiveControl.request() == true) {
                                mNotifyClickItemContentsListener.onNotifyItemContents(index);
                            }
                        }
                    }
                });
            } else {
                if (mEnableItemTap == true) {
                    itemViewHolder.setOnClickListener(getClickListener());
                } else {
                    itemViewHolder.setOnClickListener(null);
                }
            }
        }

        // Background mode: a color background matches color items by value, and an image
        // background matches non-color items by background name, case-insensitively.
        if (mSelectMode.equals(SELECT_MODE.SELECT_MODE_BACKGROUND)) {
            boolean selected = false;
            if (mPageData != null) {
                LayoutBackgroundData backgroundData = mPageData.getLayoutData().getBackgroundData();
                if (backgroundData.isColor() == true) {
                    if (info.isColor() == true) {
                        SharedPreferences pref = EpApp.getAppContext().getSharedPreferences("prefs_image_processing", Context.MODE_PRIVATE);
                        int intExtraColor = pref.getInt("extra_color_int", 0);
                        // In ID photo mode the color stored under extra_color_int in preferences,
                        // 0 when absent, is compared instead of the page's background color.
                        if (CollagePrint.getInstance(false).isModeIDPhoto() == true) {
                            if (intExtraColor == info.getColor()) {
                                selected = true;
                            }
                        } else if (backgroundData.getColor() == info.getColor()) {
                            selected = true;
                        }
                    }
                } else {
                    if (info.isColor() == false) {
                        if (info.getBackgroundName().equalsIgnoreCase(backgroundData.getBackgroundNameID()) == true) {
                            selected = true;
                        }
                    }
                }
            }

            itemViewHolder.setSelect(selected);
        } else if (mSelectMode.equals(SELECT_MODE.SELECT_MODE_STROKE)) {
            // Scans stamps, then texts, then images; each object whose id equals mSelectedObjectId
            // overwrites the flag, so the last match decides, and with no match the item stays
            // unselected.
            boolean selected = false;
            if (mPageData != null) {
                ArrayList<LayoutStampData> stampList = mPageData.getLayoutData().getStampDataList();
                if (stampList != null && stampList.isEmpty() != true) {
                    for (LayoutStampData stamp : stampList) {
                        if (mSelectedObjectId.equals(stamp.getId()) == true) {
                            if (stamp.getStrokeColor() == info.getColor()) {
                                selected = true;
                            } else {
                                selected = false;
                            }
                        }
                    }
                }

                ArrayList<LayoutTextData> textList = mPageData.getLayoutData().getTextDataList();
                if (textList != null && textList.isEmpty() != true) {
                    for (LayoutTextData data : textList) {
                        if (mSelectedObjectId.equals(data.getId()) == true) {
                            if (data.getStrokeColor() == info.getColor()) {
                                selected = true;
                            } else {
                                selected = false;
                            }
                        }
                    }
                }

                ArrayList<LayoutImageData> imageList = mPageData.getLayoutData().getImageDataList();
                if (imageList != null && imageList.isEmpty() != true) {
                    for (LayoutImageData image : imageList) {
                        if (mSelectedObjectId.equals(image.getId()) == true) {
                            if (image.getStrokeColor() == info.getColor()) {
                                selected = true;
                            } else {
                                selected = false;
                            }
                        }
                    }
                }

            }

            itemViewHolder.setSelect(selected);
        } else if (mSelectMode.equals(SELECT_MODE.SELECT_MODE_LAYOUT_EDIT)) {
            boolean selected = false;
            if (mPageData != null) {
                // Layout edit mode highlights the item whose id equals the current page id,
                // ignoring case.
                selected = info.getId().equalsIgnoreCase(mPageData.getId());
            }

            itemViewHolder.setSelect(selected);
        }

        // Colors draw as a fill; custom backgrounds load from the custom folder; preset
        // backgrounds and other items load by path, and a null bitmap clears the image.
        Bitmap bitmap;
        if ((mItemInfo.isCategoryTypeColor() == true) || (info.isColor() == true)) {
            itemViewHolder.setColor(info.getColor());
        } else if (info.isCustomBackground() == true) {
            String keyName = info.getBackgroundItemThumbnailKeyName();
            String fileName = mCustomFolder + File.separator + info.getBackgroundItemThumbnailName();
            bitmap = CollageImageLoader.getThumbnailKey(mContext, fileName, "", keyName, mBaseImageSize, mCollageCache, mShadow, 0);
            if (bitmap != null) {
                itemViewHolder.setBitmap(bitmap);
            } else {
                itemViewHolder.setBitmap((Bitmap)null);
            }
        } else if (info.isTypeBackground() == true) {
            String keyName = "#t_";

            // Preset background infofiles are tried first, then the mItemThumbnailFolder chosen
            // above.
            String fileName = CollagePrint.getPresetContentsFolder(mContext) + File.separator + "backgrounds" + File.separator + "infofiles" + File.separator + info.getKey()
                    + File.separator + info.getThumbnailName();

            if (CollageImageInfo.isExists(fileName) == false) {
                fileName = mItemThumbnailFolder + info.getKey() + File.separator + info.getThumbnailName();
            }

            bitmap = CollageImageLoader.getThumbnail(mContext, fileName, "", keyName, mBaseImageSize, mCollageCache, mShadow);
            if (bitmap != null) {
                itemViewHolder.setBitmap(bitmap);
            } else {
                itemViewHolder.setBitmap((Bitmap)null);
            }
        } else {
            String keyName = "#t_";
            // Other items try mItemThumbnailFolder first, falling back to the downloaded stamps
            // infofiles folder.
            String fileName = mItemThumbnailFolder + info.getKey() + File.separator + info.getName();

            if (CollageImageInfo.isExists(fileName) == false) {
                fileName = CollagePrint.getDownloadContentsFolder(mContext) + File.separator + "stamps" + File.separator + "infofiles" + File.separator + info.getKey()
                        + File.separator + info.getName();
            }

            bitmap = CollageImageLoader.getThumbnail(mContext, fileName, "", keyName, mBaseImageSize, mCollageCache, mShadow);
            if (bitmap != null) {
                itemViewHolder.setBitmap(bitmap);
            } else {
                itemViewHolder.setBitmap((Bitmap)null);
            }
        }

        // Re-sets the tag to the list index, which every click listener reads.
        itemViewHolder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        // List size plus the add cell, if any; 0 when there is no list.
        if (mItemInfoList != null) {
            return mItemInfoList.size() + mDifferent;
        } else {
            return 0;
        }
    }

    /**
     * A fresh listener on each call; the view tag is -1 for the add cell and a list index
     * otherwise.
     */
    private View.OnClickListener getClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                int index = (int) v.getTag();
                if (index < 0) {
                    if (mNotifyClickIconListener != null) {
                        mNotifyClickIconListener.onNotifyClickAdd();
                    }
                } else {
                    onTemplateClick(index);
                }
            }
        };
    }

    /**
     * Public, so it can be triggered without a tap; index must be valid in the list. Only
     * background mode stores the selection on the category and redraws, while every mode records
     * the history and notifies the listener.
     */
    public void onTemplateClick(int index) {
        CollageItemInfo info = mItemInfoList.get(index);
        if (mSelectMode.equals(SELECT_MODE.SELECT_MODE_BACKGROUND)) {
            mItemInfo.setSelectedItemInfo(info);

            notifyDataSetChanged();
        }

        if (mHistory != null) {
            mHistory.setItem(info);
        }

        if (mNotifyClickItemListener != null) {
            mNotifyClickItemListener.onNotifyClickItem(info);
        }
    }

    public boolean isHistory() {
        return mItemInfo.isCategoryTypeHistory();
    }

    /**
     * Takes effect on the next bind; no redraw is issued here.
     */
    public void setSelectMode(SELECT_MODE selectMode) {
        mSelectMode = selectMode;
    }

    public void setSelectedObjectId(String selectedObjectId) {
        mSelectedObjectId = selectedObjectId;
    }


    public interface OnNotifyClickItemListener {
        void onNotifyClickItem(CollageItemInfo info);
    }

    public interface OnNotifyClickIconListener {
        void onNotifyClickAdd();
    }

    /**
     * Receives the list index of a cell tapped for delete or download.
     */
    public interface OnNotifyClickItemContentsListener {
        void onNotifyItemContents(int index);
    }
}
