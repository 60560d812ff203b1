/*
 * Renders one photobook page into a BMP file in the app cache on a worker thread, while a
 * horizontal progress dialog counts up. Execute starts the worker, which copies the page's frame
 * asset to a temp file and builds one image per page element in MakePrintData_PrepareData. If
 * there is a frame, MakePrintData_Blend blends those images under the frame's alpha channel; if
 * there is none, MakePrintData_Mask pastes them onto a white canvas. The page is then turned and
 * written. The worker and the dialog share mBreak as the stop flag, and every progress step goes
 * through mMsgHandler, so the worker never touches the dialog directly.
 */
package com.epson.mobilephone.creative.variety.photobook.print;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.epson.mobilephone.common.util.epimage.EPImageUtil;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.apf.APFtask;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.photobook.data.CBPageDataInfo;
import com.epson.sd.common.util.EpLog;
import com.epson.sd.common.util.EpPref;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class CMakePrintData {

    /**
     * Message codes handled only by mMsgHandler: one step forward, jump to 100 percent, and close
     * the dialog.
     */
    private final int MSG_UPDATE_PROGRESS = 1000001;
    private final int MSG_LAST_PROGRESS = 1000002;
    private final int MSG_FINISH_PROGRESS = 1000009;

    /**
     * Ways a photo is read before placement; the constructor maps colorOption 0 to MODE_COLOR and
     * every other value to MODE_GRAY_JINI.
     */
    private final int MODE_COLOR = 1;
    private final int MODE_GRAY_JINI = 2;
    private final int MODE_GRAY_OPENCV = 3;

    /**
     * Set by the dialog's cancel button, by Cancel, or by a failure in MakePrintData_PrepareData;
     * the worker checks it after each progress step and stops by throwing out of the current
     * stage.
     */
    private boolean mBreak = false;
    private Thread mThread = null;
    private Context mContext = null;
    private File mFileCacheDir = null;
    private ProgressDialog mProgress = null;
    private CBPageDataInfo mPageDataInfo;
    private String mPrintImagePath = "";
    private Handler mHandler = null;
    private int mMessageFinish = 0;
    private int mMessageCancel = 0;

    /**
     * Progress is mProgressCounter out of mProgressCounterTotal, both counted in progress
     * messages; MakePrintData sets the total before any step is sent.
     */
    private float mProgressCounter = 0;
    private float mProgressCounterTotal = 0;

    private String mFrameTempPath = "";
    /**
     * Set by LoadFrame; when true, MakePrintData_Mask swaps channels 0 and 2 while copying the
     * page into its canvas.
     */
    private boolean mUseAndroidAPI = true;
    private int mColorMode = 0;

    static {
        // Loads the OpenCV native library when the class is first initialized, before any Mat in
        // this class is created.
        System.loadLibrary("opencv_java3");
    }

    /**
     * Must run on a thread with a Looper, such as the UI thread: the dialog is built here, and
     * mMsgHandler, created by a field initializer during construction, binds to the current
     * thread's Looper.
     */
    CMakePrintData(Context context,
                   Handler handler,
                   CBPageDataInfo pageDataInfo,
                   int messageFinish,
                   int messageCancel,
                   int colorOption) {
        mContext = context;
        mHandler = handler;
        mPageDataInfo = pageDataInfo;
        mMessageFinish = messageFinish;
        mMessageCancel = messageCancel;
        if (colorOption == 0) {
            mColorMode = MODE_COLOR;
        } else {
            mColorMode = MODE_GRAY_JINI;
        }
        mProgress = new ProgressDialog(context);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setMax(100);
        mProgress.setProgress(0);
        mProgress.setMessage(context.getResources().getString(R.string.str_personalstationeryprint_create_print_image));
        String mStrCancel = context.getResources().getString(R.string.str_cancel);
        // The dialog cannot be closed by a touch outside or by the back key, so its cancel button
        // is the only way for the user to stop the worker.
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setCancelable(false);
        mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, mStrCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only raises the flag; the worker notices it at its next progress checkpoint and
                // then sends mMessageCancel.
                mBreak = true;
            }
        });
        mFileCacheDir = context.getCacheDir();
    }

    /**
     * Shows the dialog and starts the worker, then returns the output path at once. The file
     * exists only after mHandler gets mMessageFinish. mMessageCancel is sent instead when the
     * cancel button or Cancel set mBreak, or when a photo of the page cannot be read or placed.
     */
    public String Execute() {
        mBreak = false;

        mProgress.show();
        // The counter restarts at zero for each run; the total is set later by MakePrintData on
        // the worker thread.
        mProgressCounter = 0;

        // The page number is zero-padded to four digits, so page 7 gives cb_prn_0007.bmp in the
        // cache directory, and a later run for the same page writes to the same name.
        mPrintImagePath = new File(mFileCacheDir.getPath(),
                String.format("cb_prn_%04d.bmp", mPageDataInfo.mPageNo)).getPath();

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogMemory("Thread-run");
                // An empty frame path, returned when the page has no frame asset, sends
                // MakePrintData down the mask route instead of the blend route.
                mFrameTempPath = GetTempFramePath(mPageDataInfo.mPageFrameInfo.mPageFrame);
                MakePrintData(mFrameTempPath, mColorMode);
                // The temp copy of the frame is removed before any message is sent, on the cancel
                // path as well.
                DeleteTempFrame(mFrameTempPath);
                // Closing the dialog goes through mMsgHandler because the dialog belongs to the
                // thread that created this object.
                mMsgHandler.sendEmptyMessage(MSG_FINISH_PROGRESS);
                if (mHandler != null) {
                    if (mBreak) {
                        mHandler.sendEmptyMessage(mMessageCancel);
                    } else {
                        mHandler.sendEmptyMessage(mMessageFinish);
                    }
                }
                LogMemory("Thread-end");
            }
        });
        mThread.start();

        return mPrintImagePath;
    }

    /**
     * Raises mBreak and spins until the worker thread ends, so on return the worker has sent its
     * final message. Execute must have been called first, since mThread is null before that.
     */
    public void Cancel() {
        if (mThread.isAlive()) {
            mBreak = true;
            while(mThread.isAlive());
        }
    }

    /**
     * Runs the whole pipeline on the worker thread. mProgressCounterTotal is fixed first from the
     * element count n: with a frame and n = 2 it is 10 + 2 + 18 + 1 + 2 = 33, so each step adds
     * about three percent. The last message always lands on 100 percent, whatever count was
     * reached.
     */
    private void MakePrintData(String frame, int colorMode) {

        List<CBlendData> blendDataList;
        Mat mat = null;
        int elementNum = mPageDataInfo.mPageEditObject.size();

        if (!frame.isEmpty()) {
            // Frame route: per element, 5 preparation steps and 9 blend steps, plus the fixed
            // steps of both stages and of the final write.
            mProgressCounterTotal = (elementNum * 5) + 2 + (elementNum * 9) + 1 + 2;
            blendDataList = MakePrintData_PrepareData(colorMode);
            if ((blendDataList != null) && (!mBreak)) {
                mat = MakePrintData_Blend(LoadFrame(frame), blendDataList);
            }
        } else {
            // Frame-less route: per element, 5 preparation steps and 1 paste step, plus the fixed
            // steps.
            mProgressCounterTotal = (elementNum * 5) + 2 + (elementNum * 1) + 2 + 2;
            blendDataList = MakePrintData_PrepareData(colorMode);
            if ((blendDataList != null) && (!mBreak)) {
                // Page-sized four-channel image filled with zeros, with rows from mPageSize.y and
                // columns from mPageSize.x; its zero alpha makes MakePrintData_Mask paint the
                // whole page white before the elements go on.
                Mat mat2 = new Mat(mPageDataInfo.mPageFrameInfo.mPageSize.y, mPageDataInfo.mPageFrameInfo.mPageSize.x, CvType.CV_8UC4);
                mat2.setTo(Scalar.all(0));
                mat = MakePrintData_Mask(mat2, blendDataList);
            }
        }

        // Releases every element image. Mask has already reset the entries it pasted, and Reset
        // does nothing for an entry already released.
        if (blendDataList != null) {
            for (CBlendData data : blendDataList) {
                data.Reset();
            }
        }

        if ((mat != null) && (!mBreak)) {
            // One more step and one more cancel check just before the page is turned and written.
            mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            if (mBreak) {
                return;
            }

            // 印刷する時はいつも横方向になるように回転させる
            if (mat.rows() < mat.cols()) {
                // Runs only when the page is wider than tall. A transpose followed by a mirror
                // around the vertical axis turns it 90 degrees clockwise, so 3000 columns by 2000
                // rows becomes 2000 columns by 3000 rows.
                Size size = new Size(mat.rows(), mat.cols());
                Mat mat2 = new Mat(size, CvType.CV_8UC3);
                Core.transpose(mat, mat2);
                ReleaseMat(mat);
                mat = new Mat(size, CvType.CV_8UC3);
                Core.flip(mat2, mat, 1);
                ReleaseMat(mat2);
            }

            // The .bmp extension of mPrintImagePath makes OpenCV write a BMP file.
            Imgcodecs.imwrite(mPrintImagePath, mat);
            ReleaseMat(mat);
        }
        // Sent on every path, cancelled or not, so the bar reaches 100 percent before the dialog
        // is closed.
        mMsgHandler.sendEmptyMessage(MSG_LAST_PROGRESS);
    }

    /**
     * Builds one white element-sized image per page element, with the photo scaled, rotated and
     * clipped into it. A null edit object is skipped, so the list can be shorter than the element
     * count. When cancelled it returns whatever was built so far. A failure sets mBreak as a cancel
     * does, so the caller, which checks mBreak, writes no page without the photo.
     */
    private List<CBlendData> MakePrintData_PrepareData(int colorMode) {

        Mat temp = null;
        List<CBlendData> blendDataList = new ArrayList<>();
        Mat matTemp = null;
        Mat matGray = null;
        Mat matColor = null;

        try {
            // First checkpoint, counted in the total as one of the fixed steps.
            mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            if (mBreak) {
                throw new Exception();
            }

            String pathColor;
            String pathGray;
            File fileColor;
            File fileGray;

            // The loop runs over the edit objects but reads mPageElement at the same index, so
            // mPageElement needs at least as many entries as mPageEditObject.
            for (int i = 0; i < mPageDataInfo.mPageEditObject.size(); i++) {
                // roi is the element's place on the page; it travels with the image in CBlendData
                // and tells Blend and Mask where to put it.
                Rect roi = new Rect(
                        mPageDataInfo.mPageFrameInfo.mPageElement.get(i).mRect.left,
                        mPageDataInfo.mPageFrameInfo.mPageElement.get(i).mRect.top,
                        mPageDataInfo.mPageFrameInfo.mPageElement.get(i).mRect.width(),
                        mPageDataInfo.mPageFrameInfo.mPageElement.get(i).mRect.height());

                CBPageDataInfo.EditObject obj = mPageDataInfo.mPageEditObject.get(i);
                if (obj == null) {
                    continue;
                }
                // Element-sized three-channel canvas, with rows from the element height and
                // columns from its width.
                matTemp = new Mat(mPageDataInfo.mPageFrameInfo.mPageElement.get(i).mRect.height(),
                        mPageDataInfo.mPageFrameInfo.mPageElement.get(i).mRect.width(), CvType.CV_8UC3);
                matTemp.setTo(Scalar.all(255));

                // 画像が無い要素は白のまま配置する
                if ((obj.mPath != null) && (obj.mPath.length() > 0)) {
                    // Picks the larger of the two preview scales, taking index 1 on a tie; a zero
                    // scale is treated as 1, so the division below never divides by zero.
                    int ix = ((obj.mPraviewScale[0] > obj.mPraviewScale[1]) ? 0 : 1);
                    float scaleActual = obj.mPraviewScale[ix];
                    scaleActual = (scaleActual == 0.0f) ? 1.0f : scaleActual;

                    android.graphics.Rect rectClip;
                    android.graphics.Rect rectBlend;
                    android.graphics.Rect rectObject = new android.graphics.Rect();
                    // Converts the photo's rectangle from preview coordinates to page pixels by
                    // dividing by the scale; for example, a left of 200 at scale 2 becomes 100.
                    RectF rectFEx = new RectF(
                            obj.mRectObject.left / scaleActual,
                            obj.mRectObject.top / scaleActual,
                            obj.mRectObject.right / scaleActual,
                            obj.mRectObject.bottom / scaleActual);
                    // Shifts the float rect so left and top land on their rounded values while
                    // width and height stay unchanged; right and bottom then round from there.
                    // Example: left 10.4, top 5.6, right 110.8, bottom 55.2 becomes 10, 6, 110.4,
                    // 55.6, which rounds to 10, 6, 110, 56 and keeps the rounded 100 by 50 size.
                    rectFEx.offset(-(rectFEx.left - (float)Math.round(rectFEx.left)),
                            -(rectFEx.top - (float)Math.round(rectFEx.top)));
                    rectObject.set(Math.round(rectFEx.left),
                            Math.round(rectFEx.top),
                            Math.round(rectFEx.right),
                            Math.round(rectFEx.bottom));
                    // rectClip is the part of the photo inside the element, and rectBlend is the
                    // whole scaled photo; both are in page coordinates.
                    rectClip = new android.graphics.Rect(rectObject);
                    rectClip.intersect(mPageDataInfo.mPageFrameInfo.mPageElement.get(i).mRect);
                    rectBlend = new android.graphics.Rect(rectObject);

                    mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    if (mBreak) {
                        throw new Exception();
                    }
                    switch(colorMode) {
                        case MODE_COLOR:
                            // The APF copy is used only when the PrintSetting preference APF holds
                            // 0 (the default is 1) and the file named by APFtask exists.
                            boolean apfEnable = (EpPref.getPrefInt(
                                    EpApp.getAppContext(), "PrintSetting", "APF", 1) == 0);
                            String apfPath = APFtask.getInOutFileName(obj.mPath, APFtask.NameType.APF_JPG);
                            if ((apfEnable) && (APFtask.isFileExist(apfPath))) {
                                temp = EPCommonUtil.openCVimreadIF(apfPath);
                            } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (!obj.mUri.isEmpty())) {
                                temp = EPCommonUtil.openCVimreadIF(Uri.parse(obj.mUri), Imgcodecs.IMREAD_COLOR);
                            } else {
                                temp = EPCommonUtil.openCVimreadIF(obj.mPath);
                            }
                            break;
                        case MODE_GRAY_JINI:
                            // The page number and element index name the two cache files; for
                            // example, page 3, element 1 gives cb_prn_0003_P01_Color.bmp and
                            // cb_prn_0003_P01_Gray.bmp.
                            pathColor = new File(mFileCacheDir.getPath(),
                                    String.format("cb_prn_%04d_P%02d_Color.bmp", mPageDataInfo.mPageNo, i)).getPath();
                            fileColor = new File(pathColor);
                            pathGray = new File(mFileCacheDir.getPath(),
                                    String.format("cb_prn_%04d_P%02d_Gray.bmp", mPageDataInfo.mPageNo, i)).getPath();
                            fileGray = new File(pathGray);
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (!obj.mUri.isEmpty())) {
                                matColor = EPCommonUtil.openCVimreadIF(Uri.parse(obj.mUri), Imgcodecs.IMREAD_UNCHANGED);
                            } else {
                                matColor = EPCommonUtil.openCVimreadIF(obj.mPath);
                            }
                            // The photo goes through files because EPImageUtil.color2grayscale
                            // works on paths. The color copy is written, converted into the gray
                            // file and read back, and then both files are deleted.
                            Imgcodecs.imwrite(pathColor, matColor);
                            ReleaseMat(matColor);
                            EPImageUtil.color2grayscale(pathColor, pathGray);
                            matColor = EPCommonUtil.openCVimreadIF(pathGray);
                            fileColor.delete();
                            fileGray.delete();
                            temp = matColor;
                            break;
                        case MODE_GRAY_OPENCV:
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (!obj.mUri.isEmpty())) {
                                matGray = EPCommonUtil.openCVimreadIF(Uri.parse(obj.mUri),
                                        Imgcodecs.IMREAD_GRAYSCALE);
                            } else {
                                matGray = EPCommonUtil.openCVimreadIF(obj.mPath, Imgcodecs.IMREAD_GRAYSCALE);
                            }
                            // Expanded back to three equal channels so it can be copied into the
                            // three-channel element canvas.
                            matColor = new Mat(matGray.rows(), matGray.cols(), CvType.CV_8UC3);
                            Imgproc.cvtColor(matGray, matColor, Imgproc.COLOR_GRAY2RGB);
                            ReleaseMat(matGray);
                            temp = matColor;
                            break;
                    }

                    mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    if (mBreak) {
                        throw new Exception();
                    }
                    // Java's remainder keeps the sign, so only 90, 180 and 270 (plus multiples of
                    // 360) rotate the photo. 0, negative angles such as -90, and any other angle
                    // leave it as it is.
                    double roAngle = obj.mAngle % 360;
                    mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    if (mBreak) {
                        throw new Exception();
                    }
                    if (roAngle == 90) {
                        // A transpose followed by a mirror around the vertical axis turns the
                        // photo 90 degrees clockwise, swapping width and height.
                        Size size = new Size(temp.rows(), temp.cols());
                        Mat mat2 = new Mat(size, CvType.CV_8UC3);
                        Core.transpose(temp, mat2);
                        temp.release();
                        temp = new Mat(size, CvType.CV_8UC3);
                        Core.flip(mat2, temp, 1);
                        mat2.release();
                    } else if (roAngle == 180) {
                        // Mirroring around both axes turns it 180 degrees in place.
                        Core.flip(temp, temp, -1);
                    } else if (roAngle == 270) {
                        // A transpose followed by a mirror around the horizontal axis turns the
                        // photo 90 degrees counter-clockwise.
                        Size size = new Size(temp.rows(), temp.cols());
                        Mat mat2 = new Mat(size, CvType.CV_8UC3);
                        Core.transpose(temp, mat2);
                        temp.release();
                        temp = new Mat(size, CvType.CV_8UC3);
                        Core.flip(mat2, temp, 0);
                        mat2.release();
                    }
                    mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    if (mBreak) {
                        throw new Exception();
                    }
                    // Scales the rotated photo to the rounded object rect; because a target size
                    // is given, the 1.0 factors are not used.
                    Size size = new Size(rectObject.width(), rectObject.height());
                    Imgproc.resize(temp, temp, size, 1.0, 1.0, Imgproc.INTER_CUBIC);

                    Mat clip;
                    // When the photo sticks out of the element, only the overlap is kept, and
                    // rectClip minus rectBlend gives its offset inside the scaled photo. Example:
                    // an object from 80,120 to 300,250 in an element from 100,100 to 500,400 gives
                    // a clip from 100,120 to 300,250, so the 200 by 130 piece starts at 20,0 in
                    // the photo.
                    if (!rectClip.equals(rectBlend)) {
                        Rect rectSub = new Rect(
                                rectClip.left - rectBlend.left,
                                rectClip.top - rectBlend.top,
                                rectClip.width(),
                                rectClip.height());
                        clip = temp.submat(rectSub);
                    } else {
                        clip = temp;
                    }
                    mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    if (mBreak) {
                        throw new Exception();
                    }
                    // Offset of the clip inside the element canvas, which is 0,20 for the example
                    // above.
                    Rect rectSub = new Rect(
                            rectClip.left - mPageDataInfo.mPageFrameInfo.mPageElement.get(i).mRect.left,
                            rectClip.top - mPageDataInfo.mPageFrameInfo.mPageElement.get(i).mRect.top,
                            rectClip.width(),
                            rectClip.height());
                    Mat subMat = matTemp.submat(rectSub);
                    // copyTo into a submat writes through to matTemp's pixels; the view itself is
                    // then released.
                    clip.copyTo(subMat);
                    subMat.release();
                    clip = ReleaseMat(clip);
                    temp = ReleaseMat(temp);
                }

                // Photo-less elements are added too, as plain white images.
                blendDataList.add(new CBlendData(matTemp, roi));
            }
        } catch (Exception ex) {
            // Any OpenCV or read error lands here, as does a cancel, and setting mBreak keeps
            // MakePrintData from writing the page. The elements built so far are returned so the
            // caller can release them.
            ex.printStackTrace();
            mBreak = true;
            ReleaseMat(temp);
            ReleaseMat(matGray);
            ReleaseMat(matColor);
            return  blendDataList;
        }

        // Frees whichever working Mats are still held after the loop; ReleaseMat ignores null.
        ReleaseMat(temp);
        ReleaseMat(matGray);
        ReleaseMat(matColor);
        return blendDataList;
    }

    /**
     * Blends each element image under the frame: per pixel, result = frame times alpha plus photo
     * times (1 minus alpha), with alpha taken from the frame's fourth channel, which LoadFrame
     * arranges. With alpha 128, a frame value of 200 and a photo value of 100 give about 200 x
     * 0.502 + 100 x 0.498 = 150, so opaque frame pixels hide the photo and clear ones show it.
     */
    private Mat MakePrintData_Blend(Mat mat, List<CBlendData> blendDataList) {

        List<Mat> listSplit = null;
        List<Mat> listMerge = null;
        Mat matMask = null;
        Mat matMerge = null;
        Mat matMergeFloat = null;
        Mat matBlendFloat = null;
        Mat mUnit = null;
        Mat matSubtract = null;
        Mat matResult = null;
        Mat matTemp = null;
        Mat matDst = null;
        Mat dstSub1 = null;
        Mat dstSub2 = null;
        Mat matBlendNoRotate = null;
        List<CBlendData> blendDataListNoRotate = null;

        try {
            blendDataListNoRotate = new ArrayList<>();
            for (int i = 0; i < blendDataList.size(); i++) {
                CBlendData dataBlend = blendDataList.get(i);
                // View of the frame under this element; it is released after the split, and the
                // four channel Mats remain.
                Mat src = mat.submat(dataBlend.mRectBlend);
                listSplit = new ArrayList<Mat>();
                Core.split(src, listSplit);
                ReleaseMat(src);
                mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                if (mBreak) {
                    throw new Exception();
                }
                matMask = new Mat();
                // The frame's alpha channel, converted to floats, becomes the weight of the frame
                // color.
                listSplit.get(3).convertTo(matMask, CvType.CV_32FC1);
                ReleaseMat(listSplit.get(3));
                listSplit.remove(3);

                mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                if (mBreak) {
                    throw new Exception();
                }
                // Alpha is divided by 255 so the weight runs 0..1 with the frame's own alpha values.
                Core.multiply(matMask, new Scalar(1.0 / 255.0), matMask);

                mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                if (mBreak) {
                    throw new Exception();
                }
                // The same one-channel weight is listed three times so that merge yields a
                // three-channel weight matching the color channels.
                listMerge = new ArrayList<Mat>();
                for (int j = 0; j < 3; j++) {
                    listMerge.add(matMask);
                }
                mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                if (mBreak) {
                    throw new Exception();
                }

                matMerge = new Mat();
                Core.merge(listMerge, matMerge);
                ReleaseMat(listMerge.get(0));
                ReleaseMat(listMerge.get(1));
                ReleaseMat(listMerge.get(2));
                matMask = ReleaseMat(matMask);

                mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                if (mBreak) {
                    throw new Exception();
                }
                // A Mat of ones with three times the columns, reshaped to three channels, has the
                // element's size; subtracting the alpha weight gives the photo weight, 1 minus
                // alpha, per channel.
                mUnit = Mat.ones(dataBlend.mMatBlend.rows(), dataBlend.mMatBlend.cols() * 3, CvType.CV_32FC1);
                matSubtract = new Mat();
                Core.subtract(mUnit.reshape(3, dataBlend.mMatBlend.rows()), matMerge, matSubtract);
                mUnit = ReleaseMat(mUnit);

                matTemp = new Mat();
                matMergeFloat = new Mat();
                matBlendFloat = new Mat();

                mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                if (mBreak) {
                    throw new Exception();
                }
                // Rebuilds the frame's first three channels without alpha, then converts both it
                // and the element image to 32-bit float (convertTo keeps the channel count) so the
                // weighted sums do not clip at 255.
                Core.merge(listSplit, matTemp);
                ReleaseMat(listSplit.get(0));
                ReleaseMat(listSplit.get(1));
                ReleaseMat(listSplit.get(2));
                matTemp.convertTo(matMergeFloat, CvType.CV_32FC1);
                dataBlend.mMatBlend.convertTo(matBlendFloat, CvType.CV_32FC1);
                mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                if (mBreak) {
                    throw new Exception();
                }

                // Weights each image element-wise with mul, then adds the two weighted images.
                dstSub1 = matMergeFloat.mul(matMerge);
                dstSub2 = matBlendFloat.mul(matSubtract);
                matResult = new Mat();
                Core.add(dstSub1, dstSub2, matResult);
                matMerge = ReleaseMat(matMerge);
                matSubtract = ReleaseMat(matSubtract);
                matTemp = ReleaseMat(matTemp);
                matMergeFloat = ReleaseMat(matMergeFloat);
                matBlendFloat = ReleaseMat(matBlendFloat);
                dstSub1 = ReleaseMat(dstSub1);
                dstSub2 = ReleaseMat(dstSub2);

                mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                if (mBreak) {
                    throw new Exception();
                }
                matBlendNoRotate = new Mat();
                // Converts back to 8 bits; OpenCV rounds and clamps to 0..255.
                matResult.convertTo(matBlendNoRotate, CvType.CV_8UC3);
                matResult = ReleaseMat(matResult);
                // Blended elements are kept in a separate list until every element is done,
                // because later elements still read the frame itself.
                blendDataListNoRotate.add(new CBlendData(matBlendNoRotate, dataBlend.mRectBlend));
            }

            mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            if (mBreak) {
                throw new Exception();
            }
            matDst = new Mat(mat.rows(), mat.cols(), CvType.CV_8UC3);

            List<Mat> fromSrc = new ArrayList<Mat>();
            List<Mat> toDst = new ArrayList<Mat>();
            fromSrc.add(mat);
            toDst.add(matDst);
            // Copies the frame's first three channels into the output page, dropping alpha, before
            // the blended elements are pasted over it; areas outside every element keep the
            // frame's colors.
            Core.mixChannels(fromSrc, toDst, new MatOfInt(0, 0, 1, 1, 2, 2));
            ReleaseMat(mat);

            for (CBlendData data : blendDataListNoRotate) {
                mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                if (mBreak) {
                    throw new Exception();
                }
                dstSub1 = matDst.submat(data.mRectBlend);
                data.mMatBlend.copyTo(dstSub1);
                dstSub1 = ReleaseMat(dstSub1);

                data.Reset();
            }
        } catch (Exception ex) {
            // On an exception, including a cancel, whatever matDst holds is returned, possibly
            // null; on a cancel, MakePrintData sees mBreak and writes nothing.
            ex.printStackTrace();
        } finally {
            ReleaseMat(matMask);
            ReleaseMat(matMerge);
            ReleaseMat(matMergeFloat);
            ReleaseMat(matBlendFloat);
            ReleaseMat(mUnit);
            ReleaseMat(matSubtract);
            ReleaseMat(matResult);
            ReleaseMat(matTemp);
            ReleaseMat(matBlendNoRotate);
            ReleaseMat(dstSub1);
            ReleaseMat(dstSub2);
            // Releases blended element images that were not yet pasted.
            ReleaseMat(blendDataListNoRotate);
        }

        return matDst;
    }

    /**
     * Pastes each element image onto a white canvas wherever the page's alpha is below 255. With
     * the all-zero page from MakePrintData, the inverted alpha is 255 everywhere, so the whole
     * canvas turns white and each element is copied in full.
     */
    private Mat MakePrintData_Mask(Mat mat, List<CBlendData> blendDataList) {

        List<Mat> listSplit;
        Mat maskMask = null;
        Mat canvas = null;
        Mat dstSub = null;
        Mat temp = null;

        try {
            listSplit = new ArrayList<>();
            Core.split(mat, listSplit);

            mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            if (mBreak) {
                throw new Exception();
            }
            maskMask = listSplit.get(3);
            // Inverts alpha in place to 255 minus alpha, so 0 becomes 255 and every pixel where
            // the page is not fully opaque counts in the mask.
            Core.bitwise_not(maskMask, maskMask);
            ReleaseMat(listSplit.get(0));
            ReleaseMat(listSplit.get(1));
            ReleaseMat(listSplit.get(2));

            mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            if (mBreak) {
                throw new Exception();
            }
            canvas = new Mat(mat.rows(), mat.cols(), CvType.CV_8UC3);

            List<Mat> fromSrc = new ArrayList<>();
            List<Mat> toDst = new ArrayList<>();
            fromSrc.add(mat);
            toDst.add(canvas);
            Core.mixChannels(fromSrc,
                    toDst,
                    ((mUseAndroidAPI)
                            //Android標準APIロード(R,G,Bの順)
                            //-------------------> 1 ch : B->R
                            //                    2 ch : G->G
                            //                    3 ch : R->B
                            ? new MatOfInt(0, 2, 1, 1, 2, 0)
                            //OpenCVロード(B,G,Rの順)
                            //-------------------> 1 ch : B->B
                            //                    2 ch : G->G
                            //                    3 ch : R->R
                            : new MatOfInt(0, 0, 1, 1, 2, 2)));
            // Released after its channels are copied; canvas is the Mat that is returned.
            ReleaseMat(mat);
            // Every pixel with a non-zero mask, meaning not fully opaque in the page, becomes
            // white.
            canvas.setTo(Scalar.all(255), maskMask);

            for (int i = 0; i < blendDataList.size(); i++) {
                mMsgHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                if (mBreak) {
                    throw new Exception();
                }
                CBlendData data = blendDataList.get(i);
                dstSub = canvas.submat(data.mRectBlend);
                temp = maskMask.submat(data.mRectBlend);
                // Copies only where the mask is non-zero, so opaque parts of the page stay over
                // the element.
                data.mMatBlend.copyTo(dstSub, temp);
                data.Reset();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ReleaseMat(maskMask);
            ReleaseMat(dstSub);
            ReleaseMat(temp);
        }

        // On an exception, the canvas is returned as far as it got, or null if it was never
        // created.
        return canvas;
    }

    /**
     * Always returns null, so callers write x = ReleaseMat(x) to clear their own variable; setting
     * the parameter to null does not reach the caller.
     */
    private Mat ReleaseMat(Mat mat) {
        if (mat != null) {
            mat.release();
            mat = null;
        }
        return mat;
    }

    /**
     * Releases every entry's image through Reset and, like the Mat overload, always returns null.
     */
    private List<CBlendData> ReleaseMat(List<CBlendData> listPrintData) {
        if (listPrintData != null) {
            for (int i = 0; i < listPrintData.size(); i++) {
                listPrintData.get(i).Reset();
            }
            listPrintData = null;
        }
        return listPrintData;
    }

    /**
     * Copies the frame asset named by strPath into a uniquely named CBpt...tmp file in the cache,
     * so OpenCV and BitmapRegionDecoder can open it by path. Returns an empty string when strPath
     * is null or empty.
     */
    private String GetTempFramePath(String strPath) {
        String path = "";
        if ((strPath != null) && (strPath.length() > 0)) {

            BufferedOutputStream bos = null;
            File temp = null;

            try {
                temp = File.createTempFile("CBpt", ".tmp", mFileCacheDir);
                bos = new BufferedOutputStream(new FileOutputStream(temp));
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            AssetManager assetManager = mContext.getResources().getAssets();
            InputStream in;
            try {
                in = assetManager.open(strPath);
                in.mark(0);
                // The buffer is sized from available(), and the loop copies in chunks of that size
                // until read returns 0 or -1.
                byte[] data = new byte[in.available()];
                int read;
                while ((read = (in.read(data))) > 0) {
                    bos.write(data, 0, read);
                }
                bos.close();
                in.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // The temp path is returned whenever the file was created, even if copying into it
            // failed.
            if (temp != null) {
                path = temp.getPath();
            }
        }
        return path;
    }

    private void DeleteTempFrame(String strPath) {
        // An empty path, meaning no frame was copied, is skipped.
        if (strPath.length() > 0) {
            File file = new File(strPath);
            file.delete();
        }
    }

    /**
     * An image with any channel count but three is used as read, while a three-channel one is
     * decoded again through Android as four-channel RGBA.
     */
    private Mat LoadFrame(String framePath) {
        Mat frame;

        frame = EPCommonUtil.openCVimreadIF(framePath, Imgcodecs.IMREAD_UNCHANGED);
        if (frame.channels() == 3) {
            frame.release();
            frame = LoadFrameFromAndroidAPI(framePath);
        } else {
            // 透過処理のためにアルファチャンネルがある場合、OpenCVのマージ時はB,G,Rの
            // チャンネル順になっているが、Android標準はR,G,Bの順などで不具合が発生するので、
            // ここで合わせ込みをするフラグを初期化する。
            mUseAndroidAPI = false;
        }

        return frame;
    }

    // フレームをBitmapRegionDecoderで160行ずつデコードし、Bitmapからmatに変換して使用する。
    private Mat LoadFrameFromAndroidAPI(String framePath) {

        mUseAndroidAPI = true;
        BitmapRegionDecoder brd = null;
        Mat src = null;
        Mat dst = null;
        try {
            // Opens mFrameTempPath rather than the framePath argument; in the Execute flow the two
            // are the same file.
            brd = BitmapRegionDecoder.newInstance(mFrameTempPath, true);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (brd != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int w = brd.getWidth();
            int h = brd.getHeight();
            final int DecodeLine = 160;
            // Example with h = 400: the strips cover rows 0 to 160, 160 to 320 and 320 to 400,
            // then top reaches 400 and the loop ends; a frame shorter than 160 rows is decoded in
            // one strip.
            android.graphics.Rect decodeRect = new android.graphics.Rect(0, 0, w, (DecodeLine > h) ? h : DecodeLine);
            dst = new Mat(h, w, CvType.CV_8UC4);

            while (decodeRect.top < h) {
                Bitmap bitmap = brd.decodeRegion(decodeRect, options);
                if (bitmap != null) {
                    // Each strip is converted straight into its rows of dst through a submat view,
                    // so only one strip-sized Bitmap is held at a time.
                    src = dst.submat(decodeRect.top, decodeRect.bottom, decodeRect.left, decodeRect.right);
                    Utils.bitmapToMat(bitmap, src);
                    src.release();
                    bitmap.recycle();
                }
                // The next strip starts where this one ended and is cut off at h.
                decodeRect.top = decodeRect.bottom;
                decodeRect.bottom += DecodeLine;
                decodeRect.bottom = ((decodeRect.bottom > h) ? h : decodeRect.bottom);
            }
            brd.recycle();
        }

        return dst;
    }

    /**
     * Pairs an element image with its rectangle on the page; Reset frees the image and can be
     * called more than once.
     */
    class CBlendData {
        Mat mMatBlend = null;
        Rect mRectBlend;
        CBlendData(Mat mat, Rect rect) {
            mMatBlend = mat;
            mRectBlend = rect;
        }

        public void Reset() {
            if (mMatBlend != null) {
                mMatBlend.release();
                mMatBlend = null;
            }
        }
    }

    //region Debug
    private void LogMemory(String tag) {
        // Reports Java heap figures in megabytes, with used taken as total minus free; native
        // OpenCV memory is not part of these figures.
        Runtime runtime = Runtime.getRuntime();
        float max = (float)runtime.maxMemory() / (1024.0f * 1024.0f);
        float total = (float)runtime.totalMemory() / (1024.0f * 1024.0f);
        float free = (float)runtime.freeMemory() / (1024.0f * 1024.0f);
        float used = total - free;
        EpLog.d("LogMemory", String.format("max:%.2fMB total:%.2fMB free:%.2fMB used:%.2fMB %s", max, total, free, used, tag));
    }
    //endregion

    private Handler mMsgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // MSG_LAST_PROGRESS falls through into the step case: the counter is set to the total
            // minus 1, and the shared increment makes it equal to the total, so the bar shows 100.
            switch (msg.what) {
                case MSG_LAST_PROGRESS:
                    mProgressCounter = mProgressCounterTotal - 1;
                case MSG_UPDATE_PROGRESS:
                    mProgressCounter++;
                    // Truncated percentage; for example, 16 of 33 steps gives 48.48, which shows
                    // as 48.
                    float fProgress = (int)(mProgressCounter / mProgressCounterTotal * 100.0);
                    mProgress.setProgress((int)fProgress);
                    EpLog.d("CMakePrintData", " Progress: " + mProgressCounter
                            + " / " + mProgressCounterTotal + " / " + fProgress + " %");
                    break;
                case MSG_FINISH_PROGRESS:
                    // Sent once by the worker after MakePrintData returns and the temp frame is
                    // deleted.
                    mProgress.dismiss();
                    break;
            }
            return true;
        }
    });
}
