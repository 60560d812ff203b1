package com.epson.mobilephone.creative.variety.collageprint.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.data.mask.CollageMaskDataInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskLoadImage;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskSaveCustomImage;
import com.epson.mobilephone.creative.variety.collageprint.util.ApfImage;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageInfo;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.BitmapUtils;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.GraphicOverlay;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.ImageProcessorBase;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.MLKitProcessedResultListener;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.facedetector.FaceDetectorProcessor;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.segmenter.SegmentationProcessor;
import com.epson.mobilephone.creative.variety.collageprint.view.CollagePrintCustomImageView;

import java.io.File;
import java.util.ArrayList;

public class CustomImageController {

    String LOGTAG = "CustomImageController";
    private CustomImageControllerCallback mCustomImageControllerCallback;
    private CollagePrintCustomImageView mCustomImageView;
    private onChangeImageistener mOnChangeImageListener;
    private ViewGroup mPhotoConstraint;
    /**
     * Overlay that the masking segmenter draws into; its capture is merged with the capture of
     * mPreviewMasked to build mBitmapBackgroundMasked.
     */
    private final GraphicOverlay mGraphicOverlayMasked;
    /**
     * Preview that holds the resized bitmap behind mGraphicOverlayMasked, so the two views can be
     * captured and combined.
     */
    private final ImageView mPreviewMasked;
    /**
     * The processor currently running. Each of imageMasking, removeBackground and
     * removeBackgroundApf replaces it, first with a face detector and then, when a face is found,
     * with a segmenter.
     */
    private ImageProcessorBase mImageProcessor;;
    /**
     * Root view size recorded by the first global layout pass. It stays 0 until then, and
     * getResizedBitmap scales against it.
     */
    private int mImageMaxWidth;
    private int mImageMaxHeight;
    /**
     * Bitmap from the latest load callback; the pipelines start from it, and its width and height
     * go to the view along with the masked and removed-background results.
     */
    private Bitmap mBitmap;
    /**
     * Merged output of the masking pipeline; the mask listener shows it only while
     * mIsBackgroundRemoved is true.
     */
    private Bitmap mBitmapBackgroundMasked;
    private LayoutImageData.IMAGE_DATA_TYPE mType;
    private Context mContext;
    private ViewGroup mRootView;
    /**
     * mBitmap after getResizedBitmap, shared by imageMasking and removeBackground; each of them
     * reassigns it before it starts.
     */
    private Bitmap mResizedBitmap;
    /**
     * Resized ApfImage version of mBitmap, used only by removeBackgroundApf.
     */
    private Bitmap mResizedBitmapApf;
    /**
     * Output of removeBackground; removeBackgroundRessetter sets it back to null.
     */
    private Bitmap mBitmapBackgroundRemoved;
    /**
     * Output of removeBackgroundApf; setToRemovedBackgroundBitmap acts only when both this and
     * mBitmapBackgroundRemoved are set.
     */
    private Bitmap mBitmapBackgroundRemovedApf;
    private final GraphicOverlay mGraphicOverlayRemoved;
    private final ImageView mPreviewRemoved;
    private final GraphicOverlay mGraphicOverlayRemovedApf;
    private final ImageView mPreviewRemovedApf;
    private final ImageButton mBtnRemoveBackground;
    /**
     * Becomes true when the capture in removeBackground runs, or when saved data restored by
     * setCustomImage says so. It switches the remove-background button between starting the
     * pipelines and resetting.
     */
    private boolean mIsBackgroundRemoved;
    private CollageCache mCache;
    private ProgressBar mProgressBar;
    /**
     * Saved settings for the image being edited. setCustomName or setCustomImage creates it, and
     * setImagePath() and getCustomName read it.
     */
    private LayoutImageData mLayoutImageData;
    /**
     * Index into the mask list. It starts at 0 and is replaced from the saved mask id on restore.
     */
    private int mMaskPosition;
    private final ImageButton mButtonChangeImage;

    /**
     * Looks up every view by id under rootView, so the layout must contain them all. The editing
     * view starts on the first mask, and the close, execute, rotate and mask controls stay
     * disabled until a load callback enables them.
     */
    public CustomImageController(Context context, ViewGroup rootView, LayoutImageData.IMAGE_DATA_TYPE type, CollageCache cache) {
        mResizedBitmap = null;
        mResizedBitmapApf = null;
        mBitmapBackgroundRemoved = null;
        mBitmapBackgroundRemovedApf = null;
        mIsBackgroundRemoved = false;
        mContext = context;
        mRootView = rootView;

        // カスタム画像表示用の領域
        mCustomImageView = rootView.findViewById(R.id.custom_image_view);
        mCustomImageView.setImageDataType(type);

        // マスクレイヤー
        mGraphicOverlayMasked = rootView.findViewById(R.id.graphic_overlay);
        mGraphicOverlayRemoved = rootView.findViewById(R.id.graphic_overlay2);
        mGraphicOverlayRemovedApf = rootView.findViewById(R.id.graphic_overlay3);

        // マスク画像
        mPreviewMasked = rootView.findViewById(R.id.preview);
        mPreviewRemoved = rootView.findViewById(R.id.preview2);
        mPreviewRemovedApf = rootView.findViewById(R.id.preview3);

        // 描画のための領域
        mPhotoConstraint = rootView.findViewById(R.id.photo_constraint);

        // The root size is known only after layout. The listener unregisters itself on its first
        // call, so the size is captured once and is not updated on later layouts.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // These two values are the upper bound that getResizedBitmap compares photos
                // against before the ML Kit processors see them.
                mImageMaxWidth = rootView.getWidth();
                mImageMaxHeight = rootView.getHeight();
            }
        });

        mType = type;
        mCache = cache;

        mProgressBar = rootView.findViewById(R.id.progress);

        // Start on the first mask; setCustomName and setCustomImage later replace this with the
        // saved mask's index.
        mMaskPosition = 0;
        mBtnRemoveBackground = rootView.findViewById(R.id.custom_action_remove_background);
        mButtonChangeImage = rootView.findViewById(R.id.custom_action_select_photo);

        // マスクリスト
        ArrayList<Integer> listMask = CollageMaskDataInfo.getMaskList();
        // Mask taps reach the view through this listener until setEditMode detaches it.
        CustomFilterItemRecyclerViewAdapter.OnNotifyListener notifyListener = getNotifyListener();

        // UI
        CustomFilterItemRecyclerViewAdapter customAdapter = new CustomFilterItemRecyclerViewAdapter(context, listMask, notifyListener);
        RecyclerView recycler = rootView.findViewById(R.id.custom_filter_item_recyclerview);
        // A single-row grid laid out horizontally, so the masks scroll sideways.
        recycler.setLayoutManager(new GridLayoutManager(mContext, 1, RecyclerView.HORIZONTAL, false));
        recycler.setAdapter(customAdapter);

        // The list position, the adapter highlight and the view's mask id are all set from the
        // same index so they agree before any saved state is restored.
        recycler.scrollToPosition(mMaskPosition);
        customAdapter.setSelectPosition(mMaskPosition);
        mCustomImageView.setMaskId(CollageMaskDataInfo.getMaskId(mMaskPosition));

        // 回転・ズーム
        ((FrameLayout)rootView.findViewById(R.id.custom_action_angel_layout)).setVisibility(View.INVISIBLE);
        ((FrameLayout)rootView.findViewById(R.id.custom_action_zoom_layout)).setVisibility(View.INVISIBLE);

        ((ImageButton)rootView.findViewById(R.id.custom_action_zoom_minus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom and rotation steps are left to the view; these buttons are wired even
                // though their containers start INVISIBLE.
                mCustomImageView.setZoomMinus();
            }
        });
        ((ImageButton)rootView.findViewById(R.id.custom_action_zoom_plus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomImageView.setZoomPlus();
            }
        });
        ((ImageButton)rootView.findViewById(R.id.custom_action_angel_r90)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomImageView.setAngleR90();
            }
        });
        ((ImageButton)rootView.findViewById(R.id.custom_action_angel_minus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomImageView.setAngleMinus();
            }
        });
        ((ImageButton)rootView.findViewById(R.id.custom_action_angel_plus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomImageView.setAnglePlus();
            }
        });

        //開発者オプション
        mCustomImageView.setShowInfo(false);               // 画像情報を表示
        // Frame tabs and corners are indexed 0 to 3. Tabs 0 to 3 and corners 0, 1 and 3 start off
        // here; corner 2, the crop handle, is set per image type below.
        mCustomImageView.setShowFrame(true);               // フレーム表示はtrue固定
        mCustomImageView.setFrameTab(0, false);
        mCustomImageView.setFrameTab(1, false);
        mCustomImageView.setFrameTab(2, false);
        mCustomImageView.setFrameTab(3, false);
        mCustomImageView.setFrameCorner(0, false);
        mCustomImageView.setFrameCorner(1, false);
        mCustomImageView.setFrameCorner(3, false);
        mCustomImageView.setHandleAngle(false);         // 回転ハンドル表示
        mCustomImageView.setHandleAngleZoom(3, true);   // 左下にズームハンドル表示
        mCustomImageView.setHandleZoom(false);          // ズームハンドル表示
        mCustomImageView.setLimitedRotatem(false);      // 制限回転
        mCustomImageView.setPinchAngle(true);           // ピンチ回転
        mCustomImageView.setPinchZoom(true);            // ピンチズーム
        mCustomImageView.setPinchOperation(true);            // ズーム=上下、回転=左右
        mCustomImageView.setPinchAuto(false);            // pinchを自動
        // For custom images the crop handle is enabled and a panel of toggles is wired to the same
        // view options. The panel is still hidden with GONE in this branch, as it is in the other.
        if(mType.equals(LayoutImageData.IMAGE_DATA_TYPE.TYPE_CUSTOM_IMAGE)) {
            mCustomImageView.setFrameCorner(2, true);   // 右下にクロップハンドル表示

            // Each toggle gets its initial state before its listener is attached, so setting that
            // state does not call into the view.
            rootView.findViewById(R.id.custom_switch_layout).setVisibility(View.GONE);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_info)).setChecked(true);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_info)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setShowInfo(isChecked);
                }
            });
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_frame)).setChecked(true);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_frame)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setShowFrame(isChecked);
                }
            });
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_tab0)).setChecked(false);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_tab0)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setFrameTab(0, isChecked);
                }
            });
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_tab1)).setChecked(false);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_tab1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setFrameTab(1, isChecked);
                }
            });
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_tab2)).setChecked(false);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_tab2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setFrameTab(2, isChecked);
                }
            });
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_tab3)).setChecked(false);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_tab3)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setFrameTab(3, isChecked);
                }
            });
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_corner0)).setChecked(false);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_corner0)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setFrameCorner(0, isChecked);
                }
            });
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_corner1)).setChecked(false);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_corner1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setFrameCorner(1, isChecked);
                }
            });
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_corner2)).setChecked(true);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_corner2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setFrameCorner(2, isChecked);
                }
            });
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_corner3)).setChecked(false);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_corner3)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setFrameCorner(3, isChecked);
                }
            });

            ((ToggleButton) rootView.findViewById(R.id.custom_switch_angle)).setChecked(false);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_angle)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setHandleAngle(isChecked);
                }
            });


            ((RadioButton) rootView.findViewById(R.id.custom_radio_anglezoom_lb)).setChecked(true);
            ((RadioButton) rootView.findViewById(R.id.custom_radio_anglezoom_off)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // The radio buttons map to handle positions -1 (off), 0, 1, 2, 3 and 4. The lb
                // button is pre-checked before its listener exists, which matches the
                // setHandleAngleZoom(3, true) call above.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setHandleAngleZoom(-1, isChecked);
                }
            });
            ((RadioButton) rootView.findViewById(R.id.custom_radio_anglezoom_lt)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setHandleAngleZoom(0, isChecked);
                }
            });
            ((RadioButton) rootView.findViewById(R.id.custom_radio_anglezoom_rt)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setHandleAngleZoom(1, isChecked);
                }
            });
            ((RadioButton) rootView.findViewById(R.id.custom_radio_anglezoom_rb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                                                                                 @Override
                                                                                                                 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                                                                     mCustomImageView.setHandleAngleZoom(2, isChecked);
                                                                                                                 }
                                                                                                             });
            ((RadioButton) rootView.findViewById(R.id.custom_radio_anglezoom_lb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setHandleAngleZoom(3, isChecked);
                }
            });
            ((RadioButton) rootView.findViewById(R.id.custom_radio_anglezoom_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setHandleAngleZoom(4, isChecked);
                }
            });

            ((ToggleButton) rootView.findViewById(R.id.custom_switch_zoom)).setChecked(false);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_zoom)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setHandleZoom(isChecked);
                }
            });

            ((ToggleButton) rootView.findViewById(R.id.custom_switch_limitedrotate)).setChecked(false);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_limitedrotate)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setLimitedRotatem(isChecked);
                }
            });
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_pinchangle)).setChecked(true);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_pinchangle)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setPinchAngle(isChecked);
                }
            });
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_pinchzoom)).setChecked(true);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_pinchzoom)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setPinchZoom(isChecked);
                }
            });
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_pinchoperation)).setChecked(true);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_pinchoperation)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setPinchOperation(isChecked);
                }
            });
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_pinchauto)).setChecked(false);
            ((ToggleButton) rootView.findViewById(R.id.custom_switch_pinchauto)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCustomImageView.setPinchAuto(isChecked);
                }
            });

        } else {
            // Backgrounds get no crop handle, and the option panel is hidden.
            rootView.findViewById(R.id.custom_switch_layout).setVisibility(View.GONE);
            mCustomImageView.setFrameCorner(2, false);   // 右下にクロップハンドル表示
        }



        //初期ボタン設定
        setButtonEnable(false);

        //Custom edittingの場合のみ
        if(mType == LayoutImageData.IMAGE_DATA_TYPE.TYPE_CUSTOM_BACKGROUND) {
            // Custom backgrounds cannot remove their background or swap photos, so both buttons
            // are removed from the layout.
            mBtnRemoveBackground.setVisibility(View.GONE);
            mButtonChangeImage.setVisibility(View.GONE);
        }

        // ボタンリスン
        mBtnRemoveBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Background removedでない状態のみFaceDetectionを実行する
                if(mIsBackgroundRemoved) {
                    // A second tap undoes the removal by putting the original bitmap back.
                    removeBackgroundRessetter();
                } else {
                    // 顔検知中はExecuteボタンをEnabledにしない
                    rootView.findViewById(R.id.execute_button).setEnabled(false);
                    rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                    // All three pipelines start from mBitmap. Execute is enabled again either when
                    // the capture in removeBackgroundApf finishes or when the no-face dialog from
                    // imageMasking is dismissed.
                    imageMasking();
                    removeBackground();
                    removeBackgroundApf();
                }
            }
        });

        mButtonChangeImage.setOnClickListener(v -> {
            if (mOnChangeImageListener != null) {
                // An empty id is passed when no saved image data has been set yet.
                String imageId = mLayoutImageData != null ? mLayoutImageData.getId() : "";
                mOnChangeImageListener.onChangeImageClicked(imageId);
            }
        });
    }

    //キャッシュを保持したイメージをセット
    private void removeBackgroundRessetter() {
        // Returns to the unremoved state. mBitmapBackgroundMasked and the Apf result are kept, but
        // with the flag false the mask listener shows mBitmap instead of the masked bitmap.
        mIsBackgroundRemoved = false;
        mCustomImageView.setIsBackgroundRemoved(false);
        mCustomImageView.setBitmap(mBitmap);
        mBitmapBackgroundRemoved = null;
        mCustomImageView.invalidate();
        // Restores the normal icon; removeBackground switches it to the disabled-style icon when
        // its capture runs.
        mBtnRemoveBackground.setImageResource(R.drawable.floating_selectitem_apply_background);
    }

    /**
     * Only one listener is held. A later call replaces it, and null makes the change-image button
     * do nothing.
     */
    public void setOnChangeImageistener(onChangeImageistener listener) {
        mOnChangeImageListener = listener;
    }

    /**
     * Turns the close, execute, rotate-90 and mask-list controls on or off together. The
     * constructor calls it with false, and every load callback calls it with true.
     */
    public void setButtonEnable(boolean val) {
        Button close = (Button)mRootView.findViewById(R.id.close_button);
        Button execute = (Button)mRootView.findViewById(R.id.execute_button);
        ImageButton angel = (ImageButton)mRootView.findViewById(R.id.custom_action_angel_r90);
        RecyclerView recycler = mRootView.findViewById(R.id.custom_filter_item_recyclerview);

        close.setEnabled(val);
        execute.setEnabled(val);
        angel.setEnabled(val);
        recycler.setEnabled(val);
    }

    /**
     * Builds the mask-tap handler. The new mask id is applied, then the bitmap is set again so the
     * view draws with that mask. The masked result is used only when the background has been
     * removed and that result exists, and mBitmap in every other case.
     */
    private CustomFilterItemRecyclerViewAdapter.OnNotifyListener getNotifyListener() {

        // OnNotifyListener クラスのonNotifyClickメソッドを実装する。
        return new CustomFilterItemRecyclerViewAdapter.OnNotifyListener() {
            @Override
            public void onNotifyClick(int pos) {
                mCustomImageView.invalidate();

                mCustomImageView.setMaskId(CollageMaskDataInfo.getMaskId(pos));
                if(mIsBackgroundRemoved && mBitmapBackgroundMasked != null) {
                    mCustomImageView.setMaskedBitmap(mBitmapBackgroundMasked, mBitmap.getWidth(), mBitmap.getHeight());
                } else {
                    mCustomImageView.setBitmap(mBitmap);
                }
            }
        };
    }

    /**
     * Runs face detection on a resized mBitmap and, when a face is found, segmentation in masking
     * mode. After layout, captures of mGraphicOverlayMasked and mPreviewMasked are merged into
     * mBitmapBackgroundMasked. Without a face, a dialog is shown and no masked bitmap is made.
     */
    public void imageMasking() {

        mImageProcessor = new FaceDetectorProcessor(mRootView.getContext(),true);
        FaceDetectorProcessor processor = (FaceDetectorProcessor)mImageProcessor;

        // The same listener object is handed on to the segmenter, so both stages report here and
        // are told apart by the processor value.
        processor.setFaceDetectResultListener(new MLKitProcessedResultListener() {
            @Override
            public void processFinishedCallback(Processor processor, boolean hasFace) {

                switch (processor) {
                    // 1. Face Detection
                    case FACE_DETECT:
                        if(hasFace) {
                            // Segmentationを実施する
                            mImageProcessor = new SegmentationProcessor(255, 255, 255, CollagePrint.CollageSegmentationMenu.CUSTOM_IMAGE_MASKING);
                            ((SegmentationProcessor)mImageProcessor).setFaceDetectResultListener(this);

                            // The overlay is cleared and given the resized bitmap's dimensions
                            // before the segmenter draws into it.
                            mGraphicOverlayMasked.clear();
                            // 画像の柔軟性確保
                            mPreviewMasked.setImageBitmap(mResizedBitmap);
                            mGraphicOverlayMasked.setImageSourceInfo(mResizedBitmap.getWidth(), mResizedBitmap.getHeight());
                            // mImageProcessor now refers to the segmenter just created, so this
                            // call starts the second stage.
                            mImageProcessor.processBitmap(mResizedBitmap, mGraphicOverlayMasked);
                        } else {
                            // 顔が検出できない場合は通知
                            AlertDialog.Builder dlg = new AlertDialog.Builder(mContext, R.style.Theme_CreativeThemeDialog);
                            // The dialog cannot be cancelled, so its OK button is the only path
                            // that enables Execute again and hides the progress bar for an image
                            // without a face.
                            dlg.setTitle(R.string.title_confirm_apply_background_no_face);
                            dlg.setMessage(R.string.str_confirm_apply_background_no_face);
                            dlg.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Executeを押下可にする
                                    mRootView.findViewById(R.id.execute_button).setEnabled(true);
                                    mRootView.findViewById(R.id.progress).setVisibility(View.GONE);
                                    dialog.dismiss();
                                }
                            });
                            dlg.setCancelable(false);
                            dlg.show();
                        }
                    // The FACE_DETECT case has no break, so a FACE_DETECT result also runs this
                    // block; a found face registers the capture listener right after segmentation
                    // is started.
                    case SEGMENTER:
                        if(hasFace) {
                            mPreviewMasked.requestLayout();
                            // Once segmentation starts, the photo area is made invisible; nothing
                            // in this class sets it visible again.
                            mPhotoConstraint.setVisibility(View.INVISIBLE);
                            // The capture waits for a layout pass, so the preview holds the
                            // resized bitmap and the overlay holds what the segmenter drew.
                            mPreviewMasked.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    Bitmap maskLayer = BitmapUtils.getViewCapture(mGraphicOverlayMasked);
                                    Bitmap imageLayer = BitmapUtils.getViewCapture(mPreviewMasked);

                                    // Merging the preview capture with the overlay capture gives
                                    // the masked photo. It is shown now and kept for later mask
                                    // changes.
                                    Bitmap maskedPhoto = BitmapUtils.mergePhotoOverlay(imageLayer, maskLayer);
                                    mCustomImageView.setMaskedBitmap(maskedPhoto, mBitmap.getWidth(), mBitmap.getHeight());
                                    mBitmapBackgroundMasked = maskedPhoto;

                                    // This listener unregisters only once mIsBackgroundRemoved is
                                    // true. Until the capture in removeBackground has run, it
                                    // captures and merges again on every layout pass.
                                    if(mIsBackgroundRemoved) {
                                        mPreviewMasked.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                }
                            });
                        }
                        break;
                }

            }
        });

        // Resizing happens after the listener is set up. A null mBitmap gives null, and the method
        // then returns without running detection.
        mResizedBitmap = getResizedBitmap(mBitmap);
        if(mResizedBitmap == null) {
            return;
        }
        mGraphicOverlayMasked.clear();
        // The preview is emptied here and gets the resized bitmap only after a face is found.
        mPreviewMasked.setImageBitmap(null);
        mGraphicOverlayMasked.setImageSourceInfo(mResizedBitmap.getWidth(), mResizedBitmap.getHeight());
        mImageProcessor.processBitmap(mResizedBitmap, mGraphicOverlayMasked);
    }

    /**
     * Follows the same two-stage flow as imageMasking, but uses the remove-background segmentation
     * menu and its own overlay and preview. The captures are combined by
     * BitmapUtils.removeBackground into mBitmapBackgroundRemoved, and the removed state and button
     * icon are set. With no face it ends without doing anything, because only imageMasking shows
     * the dialog.
     */
    public void removeBackground() {

        mImageProcessor = new FaceDetectorProcessor(mRootView.getContext(),true);
        FaceDetectorProcessor processor = (FaceDetectorProcessor)mImageProcessor;

        processor.setFaceDetectResultListener(new MLKitProcessedResultListener() {
            @Override
            public void processFinishedCallback(Processor processor, boolean hasFace) {

                switch (processor) {
                    // 1. Face Detection
                    case FACE_DETECT:
                        if(hasFace) {
                            // Segmentationを実施する
                            mImageProcessor = new SegmentationProcessor(255, 255, 255, CollagePrint.CollageSegmentationMenu.CUSTOM_IMAGE_REMOVE_BACKGROUND);
                            ((SegmentationProcessor)mImageProcessor).setFaceDetectResultListener(this);

                            mGraphicOverlayRemoved.clear();
                            // 画像の柔軟性確保
                            mPreviewRemoved.setImageBitmap(mResizedBitmap);
                            mGraphicOverlayRemoved.setImageSourceInfo(mResizedBitmap.getWidth(), mResizedBitmap.getHeight());
                            mImageProcessor.processBitmap(mResizedBitmap, mGraphicOverlayRemoved);
                        }
                        // 顔が検出できない場合は何もせずに抜ける
                    case SEGMENTER:
                        // This block also runs right after a FACE_DETECT result, because that case
                        // falls through.
                        if(hasFace) {
                            mPreviewRemoved.requestLayout();
                            mPhotoConstraint.setVisibility(View.INVISIBLE);
                            mPreviewRemoved.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    Bitmap maskLayer = BitmapUtils.getViewCapture(mGraphicOverlayRemoved);
                                    Bitmap imageLayer = BitmapUtils.getViewCapture(mPreviewRemoved);

                                    // The preview capture supplies the pixels and the overlay
                                    // capture supplies the segmentation drawing that
                                    // BitmapUtils.removeBackground combines.
                                    mBitmapBackgroundRemoved = BitmapUtils.removeBackground(imageLayer, maskLayer);
                                    // Setting the flag here stops the masking listener from
                                    // capturing again, and turns the button into a reset button.
                                    mIsBackgroundRemoved = true;
                                    mCustomImageView.setIsBackgroundRemoved(true);
                                    mBtnRemoveBackground.setImageResource(R.drawable.floating_selectitem_apply_background_disabled);

                                    // The flag was set just above, so this listener always
                                    // unregisters after its first run.
                                    if(mIsBackgroundRemoved) {
                                        mPreviewRemoved.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                }
                            });
                        }
                        break;
                }

            }
        });

        // mResizedBitmap is shared with imageMasking. Both compute it from the same mBitmap and
        // root size, so the later value has the same dimensions.
        mResizedBitmap = getResizedBitmap(mBitmap);
        if(mResizedBitmap == null) {
            return;
        }
        mGraphicOverlayRemoved.clear();
        mPreviewRemoved.setImageBitmap(null);
        mGraphicOverlayRemoved.setImageSourceInfo(mResizedBitmap.getWidth(), mResizedBitmap.getHeight());
        mImageProcessor.processBitmap(mResizedBitmap, mGraphicOverlayRemoved);
    }

    /**
     * Third pipeline. It runs on ApfImage.getApfBitmap(mBitmap) with its own resized bitmap,
     * overlay and preview, and its capture produces mBitmapBackgroundRemovedApf. When a face is
     * found, this capture is the step that enables Execute and hides the progress bar.
     */
    public void removeBackgroundApf() {

        mImageProcessor = new FaceDetectorProcessor(mRootView.getContext(),true);
        FaceDetectorProcessor processor = (FaceDetectorProcessor)mImageProcessor;

        processor.setFaceDetectResultListener(new MLKitProcessedResultListener() {
            @Override
            public void processFinishedCallback(Processor processor, boolean hasFace) {

                switch (processor) {
                    // 1. Face Detection
                    case FACE_DETECT:
                        if(hasFace) {
                            // Segmentationを実施する
                            mImageProcessor = new SegmentationProcessor(255, 255, 255, CollagePrint.CollageSegmentationMenu.CUSTOM_IMAGE_REMOVE_BACKGROUND);
                            ((SegmentationProcessor)mImageProcessor).setFaceDetectResultListener(this);

                            mGraphicOverlayRemovedApf.clear();
                            // 画像の柔軟性確保
                            mPreviewRemovedApf.setImageBitmap(mResizedBitmapApf);
                            mGraphicOverlayRemovedApf.setImageSourceInfo(mResizedBitmapApf.getWidth(), mResizedBitmapApf.getHeight());
                            // The segmenter works on the resized Apf bitmap, not on
                            // mResizedBitmap.
                            mImageProcessor.processBitmap(mResizedBitmapApf, mGraphicOverlayRemovedApf);
                        }
                        // 顔が検出できない場合は何もせずに抜ける
                    case SEGMENTER:
                        // This block also runs right after a FACE_DETECT result, because that case
                        // falls through.
                        if(hasFace) {
                            mPreviewRemovedApf.requestLayout();
                            mPhotoConstraint.setVisibility(View.INVISIBLE);
                            mPreviewRemovedApf.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    Bitmap maskLayer = BitmapUtils.getViewCapture(mGraphicOverlayRemovedApf);
                                    Bitmap imageLayer = BitmapUtils.getViewCapture(mPreviewRemovedApf);

                                    mBitmapBackgroundRemovedApf = BitmapUtils.removeBackground(imageLayer, maskLayer);
                                    // Executeを押下可にする
                                    mRootView.findViewById(R.id.execute_button).setEnabled(true);
                                    mRootView.findViewById(R.id.progress).setVisibility(View.GONE);

                                    // Unregisters only after removeBackground has set the flag. If
                                    // this capture runs first, it stays registered and runs again
                                    // on later layouts.
                                    if(mIsBackgroundRemoved) {
                                        mPreviewRemovedApf.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                }
                            });
                        }
                        break;
                }

            }
        });

        // The Apf bitmap is resized with the same rule as mBitmap: its own longest side is
        // compared against the recorded root size.
        mResizedBitmapApf = getResizedBitmap(ApfImage.getApfBitmap(mBitmap));
        if(mResizedBitmapApf == null) {
            return;
        }
        mGraphicOverlayRemovedApf.clear();
        mPreviewRemovedApf.setImageBitmap(null);
        mGraphicOverlayRemovedApf.setImageSourceInfo(mResizedBitmapApf.getWidth(), mResizedBitmapApf.getHeight());
        mImageProcessor.processBitmap(mResizedBitmapApf, mGraphicOverlayRemovedApf);
    }

    /**
     * Hands both removed-background results to the view, together with mBitmap's size. It does
     * nothing until both pipelines have produced their bitmaps, so an early call leaves the view
     * unchanged.
     */
    public void setToRemovedBackgroundBitmap() {
        if(mBitmapBackgroundRemoved != null && mBitmapBackgroundRemovedApf != null) {
            mCustomImageView.setBitmapBackgroundRemoved(mBitmapBackgroundRemoved, mBitmapBackgroundRemovedApf, mBitmap.getWidth(), mBitmap.getHeight());
        }
    }

    /**
     * Loads without resetting the crop state.
     */
    public void setImagePath(String path) {
        setImagePath(path, false);
    }

    /**
     * Shows progress and loads the image through CollageTaskLoadImage. In both callbacks it can
     * reset crop state, then passes the first returned bitmap to the view, keeps it in mBitmap and
     * enables the controls.
     */
    public void setImagePath(String path, boolean isNeedResetCropImage) {
        mProgressBar.setVisibility(View.VISIBLE);
        new CollageTaskLoadImage(mContext, path, "", 1280, null, new CollageTaskLoadImage.CollageTaskLoadImageCallback() {
            @Override
            public void notifyCollageTaskLoadImage(int result, String[] path, Bitmap[][] bitmap) {
                if(isNeedResetCropImage) {
                    // The reset comes before setBitmap, so the new bitmap is applied to the reset
                    // crop state.
                    mCustomImageView.resetCropStateForNewImage();
                }

                mCustomImageView.setBitmap(path[0], bitmap[0][0]);
                // mBitmap is replaced only here, so any removed-background results still refer to
                // the previous image until the pipelines run again.
                mBitmap = bitmap[0][0];
                mCustomImageView.invalidate();

                mProgressBar.setVisibility(View.INVISIBLE);
                setButtonEnable(true);
            }

            @Override
            public void notifyCollageTaskLoadImageUri(int result, Uri[] uri, Bitmap[][] bitmap) {
                if(isNeedResetCropImage) {
                    mCustomImageView.resetCropStateForNewImage();
                }

                mCustomImageView.setBitmap(mContext, uri[0], bitmap[0][0]);
                mBitmap = bitmap[0][0];
                mCustomImageView.invalidate();

                mProgressBar.setVisibility(View.INVISIBLE);
                setButtonEnable(true);
            }
        }).executeJob(new Boolean[]{false});
    }

    /**
     * Loads without resetting the crop state.
     */
    public void setImageUri(Uri uri) {
        setImageUri(uri, false);
    }

    /**
     * Works like setImagePath, but the URI callback also drops any removed-background state and
     * sets the angle back to 0. A newly picked photo therefore starts unrotated, showing its
     * original pixels.
     */
    public void setImageUri(Uri uri, boolean isNeedResetCropImage) {
        mProgressBar.setVisibility(View.VISIBLE);
        new CollageTaskLoadImage(mContext, uri, "", 1280, null, new CollageTaskLoadImage.CollageTaskLoadImageCallback() {
            @Override
            public void notifyCollageTaskLoadImage(int result, String[] path, Bitmap[][] bitmap) {
                if(isNeedResetCropImage) {
                    mCustomImageView.resetCropStateForNewImage();
                }

                mCustomImageView.setBitmap(path[0], bitmap[0][0]);
                mBitmap = bitmap[0][0];
                mCustomImageView.invalidate();

                mProgressBar.setVisibility(View.INVISIBLE);
                setButtonEnable(true);
            }

            @Override
            public void notifyCollageTaskLoadImageUri(int result, Uri[] uri, Bitmap[][] bitmap) {
                if(isNeedResetCropImage) {
                    mCustomImageView.resetCropStateForNewImage();
                }

                mCustomImageView.setBitmap(mContext, uri[0], bitmap[0][0]);
                mBitmap = bitmap[0][0];
                mCustomImageView.invalidate();

                mProgressBar.setVisibility(View.INVISIBLE);
                setButtonEnable(true);

                // キャッシュを保持したイメージをセットする
                removeBackgroundRessetter();
                // 画像ロード時に回転を戻す。
                mCustomImageView.setAngle(0f);
            }
        }).executeJob(new Boolean[]{false});
    }
    /**
     * Loads the image whose path is stored in mLayoutImageData, which must be set first. The path
     * callback stores the bitmap as the data's original and applies the whole saved data with
     * setImageData instead of calling setBitmap.
     */
    public void setImagePath() {
        mProgressBar.setVisibility(View.VISIBLE);
        String path = mLayoutImageData.getImagePath();

        new CollageTaskLoadImage(mContext, path, "", 1280, null, new CollageTaskLoadImage.CollageTaskLoadImageCallback() {
            @Override
            public void notifyCollageTaskLoadImage(int result, String[] path, Bitmap[][] bitmap) {
                // The bitmap is stored in the data and in mBitmap before the pipelines start and
                // before setImageData hands the data to the view; the pipelines read mBitmap.
                mLayoutImageData.setBitmapOriginal(bitmap[0][0]);
                mBitmap = bitmap[0][0];

                mProgressBar.setVisibility(View.INVISIBLE);
                setButtonEnable(true);

                // Removed-background results are not cached. When the saved data says the
                // background was removed, the three pipelines run again on the freshly loaded
                // bitmap, and Execute stays disabled with the progress shown until they finish.
                if(mLayoutImageData.getIsBackgroundRemoved()) {
                    //キャッシュのリムーブBGが無いためセットされたイメージをもとに生成
                    // 顔検知中はExecuteボタンをEnabledにしない
                    mRootView.findViewById(R.id.execute_button).setEnabled(false);
                    mRootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                    imageMasking();
                    removeBackground();
                    removeBackgroundApf();
                }

                // setImageData is called after any pipelines have started; their results reach the
                // view later, through their own layout listeners.
                mCustomImageView.setImageData(mLayoutImageData);
                mCustomImageView.invalidate();
            }

            @Override
            public void notifyCollageTaskLoadImageUri(int result, Uri[] uri, Bitmap[][] bitmap) {
                // The URI callback only sets the bitmap; saved data is not applied on this route.
                mCustomImageView.setBitmap(mContext, uri[0], bitmap[0][0]);
                mBitmap = bitmap[0][0];
                mCustomImageView.invalidate();

                mProgressBar.setVisibility(View.INVISIBLE);
                setButtonEnable(true);
            }
        }).executeJob(new Boolean[]{false});
    }
    /**
     * Passes both a path and a URI to the loader. Whichever callback the task calls sets the
     * view's bitmap and mBitmap, and neither touches crop or removal state.
     */
    public void setImage(String path, Uri uri) {
        mProgressBar.setVisibility(View.VISIBLE);
        new CollageTaskLoadImage(mContext, path, uri, "", 1280, null, new CollageTaskLoadImage.CollageTaskLoadImageCallback() {
            @Override
            public void notifyCollageTaskLoadImage(int result, String[] path, Bitmap[][] bitmap) {
                mCustomImageView.setBitmap(path[0], bitmap[0][0]);
                mBitmap = bitmap[0][0];
                mCustomImageView.invalidate();

                mProgressBar.setVisibility(View.INVISIBLE);
                setButtonEnable(true);
            }

            @Override
            public void notifyCollageTaskLoadImageUri(int result, Uri[] uri, Bitmap[][] bitmap) {
                mCustomImageView.setBitmap(mContext, uri[0], bitmap[0][0]);
                mBitmap = bitmap[0][0];
                mCustomImageView.invalidate();

                mProgressBar.setVisibility(View.INVISIBLE);
                setButtonEnable(true);
            }
        }).executeJob(new Boolean[]{false});
    }

    /**
     * Requires mLayoutImageData to have been created by setCustomName or setCustomImage.
     */
    public String getCustomName() {
        return mLayoutImageData.getId();
    }

    /**
     * Restores a saved custom background; a null id does nothing. The image is looked for first
     * under the id in the custom backgrounds folder, then in the document's work folder. If
     * neither has the file, the method returns after replacing mLayoutImageData but before loading
     * anything. When the file is found, the saved angle, scale and mask go to the view and the
     * list, and setImagePath() loads the image.
     */
    public void setCustomName(String id, CollageDocumentData document) {
        if(id == null) {
            return;
        }
        // A fresh data object is marked as a custom background before its id and JSON settings are
        // applied.
        mLayoutImageData = new LayoutImageData();
        mLayoutImageData.setImageDataTypeCustomBackground();
        mLayoutImageData.setId(id);

        //id 名の画像を読み込む
        String path = CollagePrint.getCustomBackgroundFolder(mContext) + File.separator + id;
        String fileName = mLayoutImageData.getCustomImageFileName();
        // For an id such as bg1, this path is the custom backgrounds folder, then bg1, then the
        // data's custom image file name.
        String filePath = path + File.separator + fileName;

        //Custom backgroundsから読み込み
        if(CollageImageInfo.isExists(filePath) == false) {
            //ドキュメントのワークフォルダから読み込み
            if(document != null) {
                String docName = document.getDocumentName();
                // The document name chooses the subfolder of the work folder, and the file name
                // stays the same.
                path = CollagePrint.getWorkFolder(mContext) + File.separator + docName;
                filePath = path + File.separator + fileName;
            }
            // Without a document the path is unchanged, so this check repeats the first one and
            // the method returns.
            if(CollageImageInfo.isExists(filePath) == false) {
                return;
            }
        }

        // The JSON is read from the folder where the image file was found, so the settings come
        // from the same place as the file.
        mLayoutImageData.loadJson(path);
        mLayoutImageData.setImagePath(filePath);

        // 読み込んだ画像を編集するための情報を設定
        mCustomImageView.setAngle(mLayoutImageData.getCropEditAngle());
        mCustomImageView.setScale(mLayoutImageData.getCropEditScale());
        String maskID = mLayoutImageData.getCropEditMaskId();
        // The saved mask id is turned into a list index, so the list scrolls to and highlights the
        // same mask that the view uses.
        mMaskPosition = CollageMaskDataInfo.getMaskListIndex(maskID);
        RecyclerView recycler = mRootView.findViewById(R.id.custom_filter_item_recyclerview);
        recycler.scrollToPosition(mMaskPosition);
        // The cast relies on the constructor having set a CustomFilterItemRecyclerViewAdapter on
        // this list.
        CustomFilterItemRecyclerViewAdapter customAdapter = (CustomFilterItemRecyclerViewAdapter)recycler.getAdapter();
        customAdapter.setSelectPosition(mMaskPosition);
        mCustomImageView.setMaskId(maskID);
        setImagePath();
    }

    /**
     * Restores a saved custom image from a LayoutImageData whose id names its folder. Settings
     * come from the folder's JSON when the folder exists and checkJson accepts it. Otherwise the
     * crop values, mask and removal flag are copied from the given data, and the image is taken
     * from the document's work folder. Then the view and the mask list are set up, the image load
     * is started, and the removal flag is applied.
     */
    public void setCustomImage(LayoutImageData id, String documentName) {
        String fileId = id.getId();
        mLayoutImageData = new LayoutImageData();
        mLayoutImageData.setImageDataTypeCustomImage();
        mLayoutImageData.setId(fileId);
        String path = CollagePrint.getCustomImageFolder(mContext) + File.separator + fileId;

        //イメージファイルがあったら
        // かつ、 jsonが存在したらjsonから全てのパラメータをセットする
        boolean isLoad = false;
        if(CollageImageInfo.isExists(path)) {
            if(mLayoutImageData.checkJson(path) == true) {
                // This is the same path as before the check, so the JSON is read from the custom
                // image folder.
                path = CollagePrint.getCustomImageFolder(mContext) + File.separator + fileId;
                mLayoutImageData.loadJson(path);
                isLoad = true;
            }
        }

        //Jsonファイル自体が無いケースの場合は、イメージのパラメータのみコピー
        if(isLoad == false) {
            // Fallback used when the custom folder or its JSON is missing; from here on, the image
            // file is looked for in the document's work folder.
            path = CollagePrint.getWorkFolder(mContext) + File.separator + documentName + File.separator;
            mLayoutImageData.setCropEditFrameRate(id.getCropEditFrameRate());
            mLayoutImageData.setCropEditMove(id.getCropEditMove());
            mLayoutImageData.setCropEditAngle(id.getCropEditAngle());
            mLayoutImageData.setCropEditScale(id.getCropEditScale());
            mLayoutImageData.setCropEditMaskId(id.getCropEditMaskId());
            // The removal flag is copied as well, so setImagePath() can run the pipelines again
            // for this image.
            mLayoutImageData.setIsBackgroundRemoved(id.getIsBackgroundRemoved());
        }

        // 設定済みのパラメータ、パス名をセットする
        String filePath = path + File.separator + mLayoutImageData.getCustomImageFileName();
        mLayoutImageData.setImagePath(filePath);

        // 読み込んだ画像を編集するための情報を設定
        mCustomImageView.setAngle(mLayoutImageData.getCropEditAngle());
        // Angle and scale go to the view before loading; setImagePath() later passes the whole
        // data to it through setImageData.
        mCustomImageView.setScale(mLayoutImageData.getCropEditScale());
        String maskID = mLayoutImageData.getCropEditMaskId();
        mMaskPosition = CollageMaskDataInfo.getMaskListIndex(maskID);
        RecyclerView recycler = mRootView.findViewById(R.id.custom_filter_item_recyclerview);
        recycler.scrollToPosition(mMaskPosition);
        CustomFilterItemRecyclerViewAdapter customAdapter = (CustomFilterItemRecyclerViewAdapter)recycler.getAdapter();
        customAdapter.setSelectPosition(mMaskPosition);
        mCustomImageView.setMaskId(maskID);
        // When the data says the background was removed, the load callback runs the three
        // pipelines again.
        setImagePath();

        // When the data says removed, only the flag is set here, and the disabled-style icon
        // appears once the capture in removeBackground runs. Otherwise the normal icon is
        // restored.
        if(mLayoutImageData.getIsBackgroundRemoved()) {
            mIsBackgroundRemoved = true;
            mCustomImageView.setIsBackgroundRemoved(true);
        } else {
            mIsBackgroundRemoved = false;
            mCustomImageView.setIsBackgroundRemoved(false);
            mBtnRemoveBackground.setImageResource(R.drawable.floating_selectitem_apply_background);
        }
    }

    /**
     * Shorter restore for custom images; a null id does nothing. The path argument is replaced by
     * the custom image folder for the id, settings come from that folder's JSON, and the image is
     * loaded. Angle, scale and mask are not sent to the view here; setImageData in the load
     * callback applies the saved data.
     */
    public void setCustomImage(String id, String path) {
        if(id == null) {
            return;
        }
        //id 名の画像を読み込む
        path = CollagePrint.getCustomImageFolder(mContext) + File.separator + id;

        mLayoutImageData = new LayoutImageData();
        mLayoutImageData.setImageDataTypeCustomImage();
        mLayoutImageData.setId(id);
        // Unlike the other restore, the JSON is read without calling checkJson first.
        mLayoutImageData.loadJson(path);
        String filePath = path + File.separator + mLayoutImageData.getCustomImageFileName();
        mLayoutImageData.setImagePath(filePath);

        setImagePath();
    }

    /**
     * Shows progress, takes the current edit data from the view, and saves it with the shared
     * cache. The listener is kept in a field and called with the task's result code and data, and
     * then progress is hidden. Passing null still saves and only skips the notification.
     */
    public void saveCustomImageData(CustomImageControllerCallback listener) {
        mProgressBar.setVisibility(View.VISIBLE);

        mCustomImageControllerCallback = listener;
        // The edit data comes from the view, so angle, scale and mask changes made by the user are
        // what gets saved.
        LayoutImageData data = mCustomImageView.getEditData();
        CollageTaskSaveCustomImage task = new CollageTaskSaveCustomImage(mContext, data, mCache, new CollageTaskSaveCustomImage.CollageTaskSaveImageCallback() {
            @Override
            public void notifyCollageTaskSaveImageCallback(int resultCode, LayoutImageData resultData) {
                if(mCustomImageControllerCallback != null) {
                    mCustomImageControllerCallback.notifyCustomImageControllerCallback(resultCode, resultData);
                }
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
        task.executeJob(new Void[0]);
    }

    /**
     * Sets the view's edit mode and always detaches the mask-tap listener, whatever the value, so
     * from then on mask taps no longer update the view.
     */
    public void setEditMode(boolean isEditMode) {
        mCustomImageView.setEditMode(isEditMode);

        RecyclerView recycler = mRootView.findViewById(R.id.custom_filter_item_recyclerview);
        CustomFilterItemRecyclerViewAdapter customAdapter = (CustomFilterItemRecyclerViewAdapter)recycler.getAdapter();
        customAdapter.setOnNotifyListener(null);
    }


    /**
     * Scales a bitmap down only when its longest side is larger than the larger root dimension;
     * the ratio divides that longest side by mImageMaxWidth. Example: a 1280x960 photo in a
     * 640x1200 root has 1280 > 1200, so the ratio is 1280/640 = 2 and the result is 640x480. A
     * photo at or under the limit is returned as the same object, and null gives null.
     */
    private Bitmap getResizedBitmap(Bitmap photo) {
        // 表示領域より大きい場合のみ縮小する
        if (photo == null) {
            return null;
        }

        float maxPhotoDim = Math.max(photo.getWidth(), photo.getHeight());
        float maxDesiredImageDim = Math.max(mImageMaxWidth, mImageMaxHeight);

        if ( maxPhotoDim <= maxDesiredImageDim) {
            return photo;
        }

        float resizeRatio = maxPhotoDim / mImageMaxWidth;
        int width;
        int height;

        width = (int) ((float) photo.getWidth() / resizeRatio);
        height = (int) ((float) photo.getHeight() / resizeRatio);

        // Filtering is turned on, so the downscale is smoothed.
        return Bitmap.createScaledBitmap(photo, width, height, true);
    }

    /**
     * Called when the change-image button is tapped, with the current data's id or an empty
     * string.
     */
    public interface onChangeImageistener {
        void onChangeImageClicked(String id);
    }

    /**
     * Receives the save task's result code and resulting data from saveCustomImageData.
     */
    public interface CustomImageControllerCallback {
        void notifyCustomImageControllerCallback(int result, LayoutImageData data);
    }
}
