/*
 * Turns a user's picture into BMP working files for thumbnails, previews and print pages, writing
 * each stage under the temp and print folders and recording paths and sizes on the EPImage passed
 * in. Each create method picks a decode sample size from the target size, calls LoadJpegFile to
 * turn the HEIF, PNG or JPEG source into a decoded BMP rotated per EXIF, then crops and scales it
 * through EPImageUtil. The print methods map the crop chosen on the preview back into decoded
 * pixels using the preview rectangles, scaleFactor, rotation and optional paper margins, and
 * writeDate stamps a text image onto the page. A static lock runs the create methods one at a
 * time, and requestStop sets a flag and a cancel file so work can end between steps.
 */
package com.epson.mobilephone.creative.variety.personalstationeryprint.print;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.epson.mobilephone.common.escpr.Info_paper;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.common.util.epimage.EPImageUtil;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.util.BMPFile;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.sd.common.util.EpLog;
import com.epson.sd.common.util.view.EpImgHEIF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EPImageCreator implements CommonDefine {
    /**
     * Suffixes built on DOT; every intermediate file here is named with the .bmp one and PNG
     * conversions with the .jpg one.
     */
    static public String DOT = ".";
    static public String IMAGE_EXTENSIVE_1 = DOT + "jpg";
    static public String IMAGE_EXTENSIVE_2 = DOT + "png";
    static public String IMAGE_EXTENSIVE_4 = DOT + "bmp";
    static public String IMAGE_EXTENSIVE_7 = DOT + "jpeg";
    static public String IMAGE_EXTENSIVE_8 = DOT + "HEIC";
    /**
     * Static, so the create methods of every instance run one at a time; temp file names depend
     * only on the image index, so parallel runs would write the same paths.
     */
    private static final Object lockObject = new Object();

    private static final int EPS_ERR_NONE = 0;
    private final int EPS_LANG_ESCPR = 1;
    private final int EPS_MQID_DRAFT = 1;

    /**
     * Marker file that exists on disk while a stop is pending; created by requestStop and removed
     * by the constructor, finalize and each early return that sees the stop flag.
     */
    private static final String CANCEL_FILE_NAME = TEMP_VIEW_FOLDER + "/cancel" + ".dat";

    EPImageUtil util;

    /**
     * Read and written only through synchronized methods on this instance. Nothing in this class
     * sets it back to false, so after requestStop every later create call returns at its first
     * stop check.
     */
    private boolean mStopREquested;
    /**
     * Shared working rectangles: createPrintImage fills src and dst, and rotate() remaps src in
     * place, so rotate must run after src holds the crop.
     */
    private Rect src = new Rect(0, 0, 0, 0);
    private Rect dst = new Rect(0, 0, 0, 0);

    /**
     * Removes any cancel marker left on disk so a new creator starts with no pending stop.
     */
    public EPImageCreator() {
        super();
        util = EPImageUtil.getInstance();
        deleteCancelFile();
    }

    /**
     * Runs only when the garbage collector finalizes this object, so the marker may stay on disk
     * until then.
     */
    @Override
    protected void finalize() throws Throwable {
        deleteCancelFile();
    }

    /**
     * Sets the flag first, then creates the marker file; long steps are not interrupted, the flag
     * is seen at the next check.
     */
    public synchronized void requestStop() {
        mStopREquested = true;
        makeCancelFile();
    }

    public synchronized boolean stopRequested() {
        return mStopREquested;
    }

    /**
     * Loads epimage's source and leaves a BMP at epimage.decodeImageFileName with its size in
     * decodeWidth and decodeHeight. Returns loadImageFileName, which for HEIF becomes the
     * converted JPEG path, or null on stop or failure; the create methods ignore this value and
     * read the EPImage fields instead.
     */
    private String LoadJpegFile(EPImage epimage, int sample_size) {
        if (stopRequested()) {
            deleteCancelFile();
            return null;
        }
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            ContentResolver cnResolver = EpApp.getAppContext().getContentResolver();
            // Reads only the header so outMimeType is known without allocating pixels; the format
            // then chooses the branch below.
            opt.inJustDecodeBounds = true;
            // On API 29 and later a content URI, when present, is read through the
            // ContentResolver; otherwise the plain file path is used.
            if (Build.VERSION.SDK_INT >= 29
                    && null != epimage.loadImageUri) {
                InputStream is = null;
                try {
                    is = cnResolver.openInputStream(epimage.loadImageUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (null != is) {
                    BitmapFactory.decodeStream(is, null, opt);
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                BitmapFactory.decodeFile(epimage.loadImageFileName, opt);
            }
            // If the header cannot be decoded, outMimeType is null, this call throws, and the
            // catch at the end sets loadImageFileName to null.
            if (opt.outMimeType.equals("image/heif")) {
                // Keeps the original HEIF path, because loadImageFileName is replaced by the JPEG
                // name below and the path-based conversion still needs to read the source.
                String newFileName = epimage.loadImageFileName;
                String newLoadImageFileName = null;
                if (Build.VERSION.SDK_INT >= 29
                        && null != epimage.loadImageUri) {
                    if (EpImgHEIF.isHEIFFormat(cnResolver, epimage.loadImageUri)) {
                        newLoadImageFileName = EpImgHEIF.convertJpegFileName(newFileName);
                        // Assigned before the null check, so a failed name lookup leaves
                        // loadImageFileName null as the method returns null.
                        epimage.loadImageFileName = newLoadImageFileName;
                        if (null != newLoadImageFileName) {
                            if (!EpImgHEIF.convertHEIFtoJPEG(cnResolver, epimage.loadImageUri, newLoadImageFileName)) {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    }
                } else {
                    if (EpImgHEIF.isHEIFFormat(epimage.loadImageFileName)) {
                        newLoadImageFileName = EpImgHEIF.convertJpegFileName(newFileName);
                        epimage.loadImageFileName = newLoadImageFileName;
                        if (null != newLoadImageFileName) {
                            if (!EpImgHEIF.convertHEIFtoJPEG(newFileName, newLoadImageFileName)) {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    }
                }

                if (stopRequested()) {
                    deleteCancelFile();
                    return null;
                }

                // Decode files are named by index plus one, so index 0 gives
                // TEMP_VIEW_FOLDER/decode_1.bmp.
                epimage.decodeImageFileName = TEMP_VIEW_FOLDER + "/decode_" + (epimage.index + 1) + IMAGE_EXTENSIVE_4;
                // The converted JPEG is decoded at full size; sample_size is not applied on the
                // HEIF path.
                EPImageUtil.jpg2bmp(epimage.loadImageFileName, epimage.decodeImageFileName, 1);
                if (stopRequested()) {
                    deleteCancelFile();
                    return null;
                }

                // Rotated Image
                ExifInterface exif = new ExifInterface(epimage.loadImageFileName);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                String srcFILE = epimage.decodeImageFileName;
                String destFILE = TEMP_VIEW_FOLDER + "/decode_" + (epimage.index + 1) + "_0" + IMAGE_EXTENSIVE_4;
                // Only the three rotation values produce a new file such as decode_1_90.bmp;
                // mirrored orientations fall to default and the decode stays as written.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        destFILE = TEMP_VIEW_FOLDER + "/decode_" + (epimage.index + 1) + "_90" + IMAGE_EXTENSIVE_4;
                        EPImageUtil.rotateR90Image(srcFILE, destFILE);
                        srcFILE = destFILE;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        destFILE = TEMP_VIEW_FOLDER + "/decode_" + (epimage.index + 1) + "_180" + IMAGE_EXTENSIVE_4;
                        EPImageUtil.rotate180Image(srcFILE, destFILE);
                        srcFILE = destFILE;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        destFILE = TEMP_VIEW_FOLDER + "/decode_" + (epimage.index + 1) + "_270" + IMAGE_EXTENSIVE_4;
                        EPImageUtil.rotateR270Image(srcFILE, destFILE);
                        srcFILE = destFILE;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    case ExifInterface.ORIENTATION_UNDEFINED:
                    default:
                        break;
                }
                // Later steps read from the rotated file when one was written, otherwise from the
                // plain decode.
                epimage.decodeImageFileName = srcFILE;
            } else if (opt.outMimeType.equals("image/png")) {
                String newFileName;
                if (Build.VERSION.SDK_INT >= 29
                        && null != epimage.loadImageUri) {
                    // png2jpeg applies sample_size while decoding and returns only a file name
                    // inside TEMP_VIEW_FOLDER, or null.
                    newFileName = png2jpeg(epimage.loadImageUri, sample_size);
                } else {
                    newFileName = png2jpeg(epimage.loadImageFileName, sample_size);
                }

                if (stopRequested()) {
                    deleteCancelFile();
                    return null;
                }
                if (newFileName == null) {
                    return null;
                }

                // The folder prefix is added here because png2jpeg returns the bare name.
                String jpegFileName = TEMP_VIEW_FOLDER + "/" + newFileName;

                epimage.decodeImageFileName = TEMP_VIEW_FOLDER + "/decode_" + (epimage.index + 1) + IMAGE_EXTENSIVE_4;
                // Sample size 1 because the PNG was already reduced when converted to JPEG.
                EPImageUtil.jpg2bmp(jpegFileName, epimage.decodeImageFileName, 1);
                if (stopRequested()) {
                    deleteCancelFile();
                    return null;
                }
            } else if (opt.outMimeType.equals("image/jpeg")) {
                // Only this branch passes sample_size to the JPEG decode, so large JPEGs are
                // reduced at decode time.
                epimage.decodeImageFileName = TEMP_VIEW_FOLDER + "/decode_" + (epimage.index + 1) + IMAGE_EXTENSIVE_4;
                if (Build.VERSION.SDK_INT >= 29
                        && null != epimage.loadImageUri) {
                    File decodeFile = new File(epimage.decodeImageFileName);
                    Uri decodeImageUri = Uri.fromFile(decodeFile);
                    // After detachFd the ParcelFileDescriptor no longer owns the raw descriptor,
                    // so closing it below leaves the raw descriptors to jpg2bmpFd.
                    ParcelFileDescriptor loadPfd = cnResolver.openFileDescriptor(epimage.loadImageUri, "r");
                    int src_fd = loadPfd.detachFd();
                    ParcelFileDescriptor decodePfd = cnResolver.openFileDescriptor(decodeImageUri, "w");
                    int out_fd = decodePfd.detachFd();

                    EPImageUtil.jpg2bmpFd(src_fd, out_fd, sample_size);
                    loadPfd.close();
                    decodePfd.close();
                } else {
                    EPImageUtil.jpg2bmp(epimage.loadImageFileName, epimage.decodeImageFileName, sample_size);
                }
                if (stopRequested()) {
                    EpLog.e("EPImageCreator", "EPImageCreator::LoadJpegFile() jpg2bmp stoped.");
                    return null;
                }

                // Rotated Image
                ExifInterface exif = null;
                // If the URI stream cannot be opened, exif stays null and getAttributeInt throws,
                // ending the load in the catch.
                if (Build.VERSION.SDK_INT >= 29
                        && null != epimage.loadImageUri) {
                    InputStream is = null;
                    try {
                        is = cnResolver.openInputStream(epimage.loadImageUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (null != is) {
                        exif = new ExifInterface(is);
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    exif = new ExifInterface(epimage.loadImageFileName);
                }
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                String srcFILE = epimage.decodeImageFileName;
                String destFILE = TEMP_VIEW_FOLDER + "/decode_" + (epimage.index + 1) + "_0" + IMAGE_EXTENSIVE_4;
                ParcelFileDescriptor srcPfd = null;
                int src_fd = 0;
                ParcelFileDescriptor destPfd = null;
                int out_fd = 0;
                // On API 29 and later the decoded BMP is reopened by descriptor only when a
                // rotation follows, because the rotation call takes the detached descriptor and
                // closes it. srcPfd is closed after the switch.
                if (Build.VERSION.SDK_INT >= 29
                        && (orientation == ExifInterface.ORIENTATION_ROTATE_90
                        || orientation == ExifInterface.ORIENTATION_ROTATE_180
                        || orientation == ExifInterface.ORIENTATION_ROTATE_270)) {
                    Uri srcURI = Uri.fromFile(new File(srcFILE));
                    srcPfd = cnResolver.openFileDescriptor(srcURI, "r");
                    src_fd = srcPfd.detachFd();
                }

                // Each rotation writes a new file named with its angle, e.g. decode_1_180.bmp, and
                // srcFILE moves to it; on API 29 and later the output is opened by descriptor,
                // below that by path.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        destFILE = TEMP_VIEW_FOLDER + "/decode_" + (epimage.index + 1) + "_90" + IMAGE_EXTENSIVE_4;
                        if (Build.VERSION.SDK_INT >= 29) {
                            Uri destURI = Uri.fromFile(new File(destFILE));
                            destPfd = cnResolver.openFileDescriptor(destURI, "w");
                            out_fd = destPfd.detachFd();

                            // Takes the source descriptor detached before the switch and the
                            // output descriptor detached just above.
                            EPImageUtil.rotateR90ImageFd(src_fd, out_fd);
                            destPfd.close();
                        } else {
                            EPImageUtil.rotateR90Image(srcFILE, destFILE);
                        }
                        srcFILE = destFILE;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        destFILE = TEMP_VIEW_FOLDER + "/decode_" + (epimage.index + 1) + "_180" + IMAGE_EXTENSIVE_4;
                        if (Build.VERSION.SDK_INT >= 29) {
                            Uri destURI = Uri.fromFile(new File(destFILE));
                            destPfd = cnResolver.openFileDescriptor(destURI, "w");
                            out_fd = destPfd.detachFd();

                            EPImageUtil.rotate180ImageFd(src_fd, out_fd);
                            destPfd.close();
                        } else {
                            EPImageUtil.rotate180Image(srcFILE, destFILE);
                        }
                        srcFILE = destFILE;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        destFILE = TEMP_VIEW_FOLDER + "/decode_" + (epimage.index + 1) + "_270" + IMAGE_EXTENSIVE_4;
                        if (Build.VERSION.SDK_INT >= 29) {
                            Uri destURI = Uri.fromFile(new File(destFILE));
                            destPfd = cnResolver.openFileDescriptor(destURI, "w");
                            out_fd = destPfd.detachFd();

                            EPImageUtil.rotateR270ImageFd(src_fd, out_fd);
                            destPfd.close();
                        } else {
                            EPImageUtil.rotateR270Image(srcFILE, destFILE);
                        }
                        srcFILE = destFILE;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    case ExifInterface.ORIENTATION_UNDEFINED:
                    default:
                        break;
                }
                // Points the decode name at the rotated file, or at the plain decode when no
                // rotation applied.
                epimage.decodeImageFileName = srcFILE;

                // srcPfd is non-null only when a rotation ran on API 29 or later.
                if ((null != srcPfd)) {
                    srcPfd.close();
                }
            } else {
                // Other formats, BMP for example, are used directly as the decode file without
                // conversion.
                epimage.decodeImageFileName = epimage.loadImageFileName;
            }
            // Size is read from the final decode file, so a 90 or 270 rotation already shows as
            // swapped width and height.
            BitmapFactory.Options opt2 = new BitmapFactory.Options();
            opt2.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(epimage.decodeImageFileName, opt2);
            if (opt2.outWidth > 0 && opt2.outHeight > 0) {
                epimage.decodeWidth = opt2.outWidth;
                epimage.decodeHeight = opt2.outHeight;
            } else {
                // Fallback when BitmapFactory reports no size; getImageSize fills index 0 with
                // width and index 1 with height.
                int[] imageSize = {0, 0};
                EPImageUtil.getImageSize(epimage.decodeImageFileName, imageSize);
                epimage.decodeWidth = imageSize[0];
                epimage.decodeHeight = imageSize[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
            epimage.loadImageFileName = null;
        }
        // Returns the source path, not the decode path.
        return epimage.loadImageFileName;
    }

    /**
     * Makes a thumbnail that covers width by height while keeping the aspect ratio, caching its
     * path on epimage; a non-null thumbnailImageFileName is returned at once without decoding.
     */
    public String createThumbnailImage(final EPImage epimage, int width, int height) {
        synchronized (lockObject) {
            EpLog.d("EPImageCreator", "Lcok function by createThumbnailImage().");
            try {
                int sample_size = 1;
                if (epimage.thumbnailImageFileName != null) return epimage.thumbnailImageFileName;
                int w = width, h = height;
                // The longer requested side chooses the source side used; for a 400 by 300 request
                // and a source 4000 wide, sample_size is 4000 / 400 = 10.
                if (w > h) {
                    if (epimage.srcWidth > w) {
                        sample_size = epimage.srcWidth / w;
                    }
                } else {
                    if (epimage.srcHeight > h) {
                        sample_size = epimage.srcHeight / h;
                    }
                }
                if (sample_size < 1) sample_size = 1;

                // Results are read from the EPImage fields this call fills, and a stop is checked
                // right after it.
                LoadJpegFile(epimage, sample_size);
                if (stopRequested()) {
                    deleteCancelFile();
                    return null;
                }

                // Cover fit: the smaller side meets the request and the other may be larger. For a
                // 4000 by 3000 decode and 200 by 200, w = 4000 * 200 / 3000 = 266, not below 200,
                // so the result is 266 by 200.
                if (epimage.decodeWidth > epimage.decodeHeight) {
                    w = (epimage.decodeWidth * height) / epimage.decodeHeight;
                    if (w < width) {
                        h = (epimage.decodeHeight * width) / epimage.decodeWidth;
                        w = width;
                    } else {
                        h = height;
                    }
                } else {
                    h = (epimage.decodeHeight * width) / epimage.decodeWidth;
                    if (h < height) {
                        w = (epimage.decodeWidth * height) / epimage.decodeHeight;
                        h = height;
                    } else {
                        w = width;
                    }
                }

                epimage.thumbnailImageFileName = TEMP_VIEW_FOLDER + "/thumbnail_" + (epimage.index + 1) + IMAGE_EXTENSIVE_4;
                // Corner arguments are inclusive: the whole decode, 0 to width minus 1 and 0 to
                // height minus 1, is scaled into the whole w by h output.
                EPImageUtil.resizeImage(
                        epimage.decodeImageFileName,
                        epimage.thumbnailImageFileName,
                        w,
                        h,
                        0,
                        0,
                        epimage.decodeWidth - 1,
                        epimage.decodeHeight - 1,
                        0,
                        0,
                        w - 1,
                        h - 1);
            } catch (Exception e) {
                // A zero decode size makes the division above throw, and the thumbnail path is
                // cleared here so the caller sees null.
                e.printStackTrace();
                epimage.thumbnailImageFileName = null;
            }
            // Only asks the VM to collect the bitmaps released during this work; it does not force
            // it.
            System.gc();
            return epimage.thumbnailImageFileName;
        }
    }

    /**
     * Cover fit of src into a w by h box, written into dst. For src 4000 by 3000 and a 300 by 300
     * box, t = 4000 * 300 / 3000 = 400, not below 300, so dst is 400 by 300.
     */
    private void calcPreviewImageSize(int w, int h, Point src, Point dst) {
        if (src.x > src.y) {
            int t = src.x * h / src.y;
            if (t < w) {
                dst.x = w;
                dst.y = src.y * w / src.x;
            } else {
                dst.x = t;
                dst.y = h;
            }
        } else {
            int t = src.y * w / src.x;
            if (t < h) {
                dst.x = src.x * h / src.y;
                dst.y = h;
            } else {
                dst.x = w;
                dst.y = t;
            }
        }
    }

    /**
     * Makes from one decode both an upright preview for epimage and a preview turned 90 degrees
     * for epimage90. Without force, an existing preview for epimage ends the call before anything
     * is decoded.
     */
    public void createPreviewImage(EPImage epimage, EPImage epimage90, int width, int height, int mono, boolean force) {
        synchronized (lockObject) {
            EpLog.d("EPImageCreator", "Lcok function by createPreviewImage().");
            try {
                if (!force) {
                    if (epimage.previewImageFileName != null) return;
                }
                int sample_size = 1;
                int w = width, h = height;
                if (w > h) {
                    if (epimage.srcWidth > w) {
                        sample_size = epimage.srcWidth / w;
                    }
                } else {
                    if (epimage.srcHeight > h) {
                        sample_size = epimage.srcHeight / h;
                    }
                }
                if (sample_size < 1) sample_size = 1;

                LoadJpegFile(epimage, sample_size);
                if (stopRequested()) {
                    deleteCancelFile();
                    return;
                }

                // With mono set to 1, the grayscale copy replaces the decode path, so both
                // previews below are gray; LoadJpegFile resets the path on the next load.
                if (mono == 1) {
                    String srcF = epimage.decodeImageFileName;
                    String dstF = TEMP_VIEW_FOLDER + "/preview_" + (epimage.index + 1) + "_gray" + IMAGE_EXTENSIVE_4;
                    EPImageUtil.color2grayscale(srcF, dstF);
                    epimage.decodeImageFileName = dstF;
                }

                String outFILE;
                Point sizeSrc = new Point(epimage.decodeWidth, epimage.decodeHeight);
                Point sizeDst = new Point(0, 0);
                calcPreviewImageSize(width, height, sizeSrc, sizeDst);
                outFILE = TEMP_VIEW_FOLDER + "/preview_" + (epimage.index + 1) + IMAGE_EXTENSIVE_4;
                EPImageUtil.resizeImage(
                        epimage.decodeImageFileName,
                        outFILE,
                        sizeDst.x,
                        sizeDst.y,
                        0,
                        0,
                        epimage.decodeWidth - 1,
                        epimage.decodeHeight - 1,
                        0,
                        0,
                        sizeDst.x - 1,
                        sizeDst.y - 1);
                epimage.previewImageFileName = outFILE;
                epimage.previewWidth = sizeDst.x;
                epimage.previewHeight = sizeDst.y;

                // Sizes the turned preview with width and height swapped. For a 4000 by 3000
                // decode and a 300 by 300 box, this gives 300 by 400; the decode is first resized
                // to 400 by 300, then turned 90 degrees to 300 by 400.
                sizeSrc.set(epimage.decodeHeight, epimage.decodeWidth);
                calcPreviewImageSize(width, height, sizeSrc, sizeDst);
                // Both names use epimage90's index, so they do not overwrite the upright preview
                // files.
                String srcF = TEMP_VIEW_FOLDER + "/preview_" + (epimage90.index + 1) + "_temp" + IMAGE_EXTENSIVE_4;
                String dstF = TEMP_VIEW_FOLDER + "/preview_" + (epimage90.index + 1) + "_R" + IMAGE_EXTENSIVE_4;
                EPImageUtil.resizeImage(
                        epimage.decodeImageFileName,
                        srcF,
                        sizeDst.y,
                        sizeDst.x,
                        0,
                        0,
                        epimage.decodeWidth - 1,
                        epimage.decodeHeight - 1,
                        0,
                        0,
                        sizeDst.y - 1,
                        sizeDst.x - 1);
                EPImageUtil.rotateImage(srcF, dstF, 90);
                epimage90.previewImageFileName = dstF;
                epimage90.previewWidth = sizeDst.x;
                epimage90.previewHeight = sizeDst.y;
                // The turned image shares the source file but gets swapped source sizes, so its
                // later sample size choice matches its orientation.
                epimage90.loadImageFileName = epimage.loadImageFileName;
                epimage90.srcWidth = epimage.srcHeight;
                epimage90.srcHeight = epimage.srcWidth;
            } catch (Exception e) {
                // A failure clears both preview paths, even if the upright one was written.
                e.printStackTrace();
                epimage.previewImageFileName = null;
                epimage90.previewImageFileName = null;
            }
            return;
        }
    }

    /**
     * Single preview with the same cover fit as the thumbnail; with force set, an existing preview
     * is rebuilt instead of returned.
     */
    public String createPreviewImage(EPImage epimage, int width, int height, int mono, boolean force) {
        synchronized (lockObject) {
            EpLog.d("EPImageCreator", "Lcok function by createPreviewImage().");
            try {
                if (!force) {
                    if (epimage.previewImageFileName != null)
                        return epimage.previewImageFileName;
                }
                int sample_size = 1;
                int w = width, h = height;
                if (w > h) {
                    if (epimage.srcWidth > w) {
                        sample_size = epimage.srcWidth / w;
                    }
                } else {
                    if (epimage.srcHeight > h) {
                        sample_size = epimage.srcHeight / h;
                    }
                }
                if (sample_size < 1) sample_size = 1;

                LoadJpegFile(epimage, sample_size);
                if (stopRequested()) {
                    deleteCancelFile();
                    return null;
                }

                if (epimage.decodeWidth > epimage.decodeHeight) {
                    w = (epimage.decodeWidth * height) / epimage.decodeHeight;
                    if (w < width) {
                        h = (epimage.decodeHeight * width) / epimage.decodeWidth;
                        w = width;
                    } else {
                        h = height;
                    }
                } else {
                    h = (epimage.decodeHeight * width) / epimage.decodeWidth;
                    if (h < height) {
                        w = (epimage.decodeWidth * height) / epimage.decodeHeight;
                        h = height;
                    } else {
                        w = width;
                    }
                }

                // Grayscale is applied after sizing; decodeWidth and decodeHeight still describe
                // the gray file, which has the same dimensions.
                if (mono == 1) {
                    String srcF = epimage.decodeImageFileName;
                    String dstF = TEMP_VIEW_FOLDER + "/preview_" + (epimage.index + 1) + "_gray" + IMAGE_EXTENSIVE_4;
                    EPImageUtil.color2grayscale(srcF, dstF);
                    epimage.decodeImageFileName = dstF;
                }

                String outFILE = TEMP_VIEW_FOLDER + "/preview_" + (epimage.index + 1) + IMAGE_EXTENSIVE_4;
                EPImageUtil.resizeImage(
                        epimage.decodeImageFileName,
                        outFILE,
                        w,
                        h,
                        0,
                        0,
                        epimage.decodeWidth - 1,
                        epimage.decodeHeight - 1,
                        0,
                        0,
                        w - 1,
                        h - 1);
                epimage.previewImageFileName = outFILE;
                epimage.previewWidth = w;
                epimage.previewHeight = h;
            } catch (Exception e) {
                e.printStackTrace();
                epimage.previewImageFileName = null;
            }
            return epimage.previewImageFileName;
        }
    }

    /**
     * Builds the print page: crops the part of the decode shown inside the paper on the preview,
     * scales it to outWidth by outHeight, optionally widens the crop by paper margins, rotates by
     * epimage.rotate and writes PRINT_FOLDER/_N.bmp. Returns that path, or null on stop or
     * failure.
     */
    public String createPrintImage(EPImage epimage, int outWidth, int outHeight, int paperSize, int smartpanel, int mono, boolean borderless) {
        synchronized (lockObject) {
            EpLog.d("EPImageCreator", "Lcok function by createPrintImage().");
            try {
                int sample_size = 1;
                int w = outWidth, h = outHeight;
                if (w > h) {
                    if (epimage.srcWidth > w) {
                        sample_size = epimage.srcWidth / w;
                    }
                } else {
                    if (epimage.srcHeight > h) {
                        sample_size = epimage.srcHeight / h;
                    }
                }
                if (sample_size < 1) sample_size = 1;

                LoadJpegFile(epimage, sample_size);
                if (stopRequested()) {
                    deleteCancelFile();
                    return null;
                }

                // Decoded pixels per preview pixel; a 2000 wide decode shown 500 wide gives 4.
                float scale = (float) epimage.decodeWidth / epimage.previewWidth;
                src.bottom = src.right = src.top = src.left = 0;
                dst.bottom = dst.right = dst.top = dst.left = 0;

                // The paper rectangle relative to the image's top-left corner on the preview; a
                // negative value means the paper starts outside the image.
                src.left = (int) (epimage.previewPaperRectLeft - epimage.previewImageRectLeft);
                src.top = (int) (epimage.previewPaperRectTop - epimage.previewImageRectTop);
                src.right = (int) (epimage.previewPaperRectRight - epimage.previewImageRectLeft);
                src.bottom = (int) (epimage.previewPaperRectBottom - epimage.previewImageRectTop);

                int dstL = 0;
                int dstT = 0;
                // A paper edge before the image becomes a blank offset on the page: paper left 10
                // and image left 30 give src.left -20, so dstL is 20 and the crop starts at 0 with
                // its right edge moved in by 20.
                if (src.left < 0) {
                    dstL = -src.left;
                    src.right = src.right - dstL;
                    src.left = 0;
                }
                if (src.top < 0) {
                    dstT = -src.top;
                    src.bottom = src.bottom - dstT;
                    src.top = 0;
                }

                // Undoes the preview zoom, then converts to decoded pixels: with scaleFactor 2 and
                // scale 4, a left of 50 becomes 25, then 100.
                src.left = (int) (src.left / epimage.scaleFactor);
                src.top = (int) (src.top / epimage.scaleFactor);
                src.right = (int) (src.right / epimage.scaleFactor);
                src.bottom = (int) (src.bottom / epimage.scaleFactor);

                src.left = (int) (src.left * scale);
                src.top = (int) (src.top * scale);
                src.right = (int) (src.right * scale);
                src.bottom = (int) (src.bottom * scale);

                // Output pixels per preview paper pixel; the +1 counts both inclusive edges, so a
                // paper rect from 0 to 299 is 300 wide.
                scale = (float) outWidth / (epimage.previewPaperRectRight - epimage.previewPaperRectLeft + 1);
                // For 90 or 270 the output's height spans the preview paper width, and the blank
                // offsets swap axes to match the page after rotation.
                if ((epimage.rotate % 360) == 90 || (epimage.rotate % 360) == 270){
                    scale = (float) outHeight / (epimage.previewPaperRectRight - epimage.previewPaperRectLeft + 1);
                    int dstTmp = dstL;
                    dstL = dstT;
                    dstT = dstTmp;
                }
                // Right and bottom are inset by the same amounts as left and top: scale 4 and dstL
                // 20 on a 1200 wide page give dst.left 80 and dst.right 1199 - 80 = 1119.
                dst.left = (int) (dstL * scale);
                dst.top = (int) (dstT * scale);
                dst.right = (int) (outWidth - 1 - dstL * scale);
                dst.bottom = (int) (outHeight - 1 - dstT * scale);

                if (smartpanel == 1) { // with margin.
                    float dst_rate;
                    int marginL, marginT, marginB;

                    // Paper metrics for paperSize; the result is used without a null check, so a
                    // null lands in the catch.
                    Info_paper ipaper = new MediaInfo.PaperSize_constants().getStringId(paperSize);
                    int back_offset_y = -ipaper.getTopMargin();
                    int back_offset_x = -ipaper.getLeftMargin();
                    // back_offset values are the negated top and left margins; expansion_paper_y
                    // is the borderless height beyond the normal height plus that negative offset.
                    int expansion_paper_y = (ipaper.getPaper_height_boderless() - (ipaper.getPaper_height() + back_offset_y));

                    // Converts paper units to source pixels: for borderless, by the crop width
                    // over the borderless paper width minus 1; otherwise by the crop width over
                    // the page width.
                    dst_rate = (borderless) ? ((float)src.width()) / (ipaper.getPaper_width_boderless() - 1) : ((float)src.width() / dst.width());

                    // Casts truncate toward zero, so with a rate of 2 and a top margin of 42,
                    // back_offset_y is -42 and marginT is -84, which moves src.top down by 84.
                    marginT = (int) (back_offset_y * dst_rate);
                    marginL = (int) (back_offset_x * dst_rate);
                    marginB = (int) (expansion_paper_y * dst_rate);

                    src.top = src.top - marginT;
                    src.left = src.left - marginL;
                    src.bottom = src.bottom + marginB;
                    src.right = src.right + marginL;
                }

                // Keeps every edge inside the decode; with a decode 2000 wide, a right of 2100
                // becomes 1999 and a left of -5 becomes 0.
                src.left = Math.max(0, Math.min(src.left, epimage.decodeWidth - 1));
                src.top = Math.max(0, Math.min(src.top, epimage.decodeHeight - 1));
                src.right = Math.max(0, Math.min(src.right, epimage.decodeWidth - 1));
                src.bottom = Math.max(0, Math.min(src.bottom, epimage.decodeHeight - 1));
                // Runs after clamping so the clamped crop is remapped into the rotated image and
                // decodeImageFileName points at the rotated file.
                rotate(epimage, outWidth, outHeight);

                // Grayscale is applied only to bordered pages; borderless pages stay in color even
                // with mono set.
                if (!borderless && mono == 1) {
                    String srcF = epimage.decodeImageFileName;
                    String dstF = TEMP_VIEW_FOLDER + "/preview_" + (epimage.index + 1) + "_gray" + IMAGE_EXTENSIVE_4;
                    EPImageUtil.color2grayscale(srcF, dstF);
                    epimage.decodeImageFileName = dstF;
                }
                String outFILE = PRINT_FOLDER + "/_" + (epimage.index + 1) + IMAGE_EXTENSIVE_4;
                // Copies the src rectangle of the decode into the dst rectangle of an outWidth by
                // outHeight page, leaving the blank offsets outside dst.
                EPImageUtil.resizeImage(
                        epimage.decodeImageFileName,
                        outFILE,
                        outWidth,
                        outHeight,
                        src.left,
                        src.top,
                        src.right,
                        src.bottom,
                        dst.left,
                        dst.top,
                        dst.right,
                        dst.bottom);
                // The page path replaces the decode path, so writeDate stamps the date onto this
                // page.
                epimage.decodeImageFileName = outFILE;
            } catch (Exception e) {
                e.printStackTrace();
                epimage.decodeImageFileName = null;
            }
            return epimage.decodeImageFileName;
        }
    }


    /**
     * Works out the crop without writing a page: the decode is rotated first, then the preview
     * crop is mapped into it and optionally widened by the paper's border margins. Returns the src
     * field itself, not a copy, so a later call on this instance changes it. On failure
     * decodeImageFileName is null but src is still returned, so callers must check the path.
     */
    public Rect createPrintImage(EPImage epimage, int outWidth, int outHeight, int paperSize, int smartpanel, int mono) {
        synchronized (lockObject) {
            EpLog.d("EPImageCreator", "Lcok function by createPrintImage().");
            try {
                int sample_size = 1;
                int w = outWidth, h = outHeight;
                if (w > h) {
                    if (epimage.srcWidth > w) {
                        sample_size = epimage.srcWidth / w;
                    }
                } else {
                    if (epimage.srcHeight > h) {
                        sample_size = epimage.srcHeight / h;
                    }
                }
                if (sample_size < 1) sample_size = 1;

                LoadJpegFile(epimage, sample_size);
                if (stopRequested()) {
                    deleteCancelFile();
                    return null;
                }

                // Rotates the whole decode before mapping, so the crop below is in rotated
                // coordinates; dimensions swap for 90 and 270.
                if (epimage.rotate != 0) {
                    String srcF = epimage.decodeImageFileName;
                    String dstF = PRINT_TEMP_FOLDER + "/rotate_" + epimage.rotate + "_" + (epimage.index + 1) + IMAGE_EXTENSIVE_4;
                    EPImageUtil.rotateImage(srcF, dstF, epimage.rotate);
                    epimage.decodeImageFileName = dstF;
                    if (epimage.rotate == 90 || epimage.rotate == 270) {
                        int temp = epimage.decodeWidth;
                        epimage.decodeWidth = epimage.decodeHeight;
                        epimage.decodeHeight = temp;
                    }
                    // Reset to 0, so rotate() and writeDate then treat the image as upright.
                    epimage.rotate = 0;
                }

                float scale = (float) epimage.decodeWidth / epimage.previewWidth;
                src.bottom = src.right = src.top = src.left = 0;
                dst.bottom = dst.right = dst.top = dst.left = 0;

                src.left = (int) (epimage.previewPaperRectLeft - epimage.previewImageRectLeft);
                src.top = (int) (epimage.previewPaperRectTop - epimage.previewImageRectTop);
                src.right = (int) (epimage.previewPaperRectRight - epimage.previewImageRectLeft);
                src.bottom = (int) (epimage.previewPaperRectBottom - epimage.previewImageRectTop);

                int dstL = 0;
                int dstT = 0;
                if (src.left < 0) {
                    dstL = -src.left;
                    src.right = src.right - dstL;
                    src.left = 0;
                }
                if (src.top < 0) {
                    dstT = -src.top;
                    src.bottom = src.bottom - dstT;
                    src.top = 0;
                }

                src.left = (int) (src.left / epimage.scaleFactor);
                src.top = (int) (src.top / epimage.scaleFactor);
                src.right = (int) (src.right / epimage.scaleFactor);
                src.bottom = (int) (src.bottom / epimage.scaleFactor);

                src.left = (int) (src.left * scale);
                src.top = (int) (src.top * scale);
                src.right = (int) (src.right * scale);
                src.bottom = (int) (src.bottom * scale);

                scale = (float) outWidth / (epimage.previewPaperRectRight - epimage.previewPaperRectLeft + 1);

                dst.left = (int) (dstL * scale);
                dst.top = (int) (dstT * scale);
                dst.right = (int) (outWidth - 1 - dstL * scale);
                dst.bottom = (int) (outHeight - 1 - dstT * scale);

                if (smartpanel == 1) { // with margin.
                    float dst_rate, marginL, marginT, marginR, marginB;

                    Info_paper ipaper = new MediaInfo.PaperSize_constants().getStringId(paperSize);
                    // Without paper info the margins are skipped and the crop from the preview is
                    // kept.
                    if (null != ipaper) {
                        // Source pixels per page pixel, so margins given in page units become crop
                        // pixels.
                        dst_rate = ((float) src.width() / dst.width());

                        marginL = ipaper.getBorderLeftMargin() * dst_rate;
                        marginT = ipaper.getBorderTopMargin() * dst_rate;
                        marginR = ipaper.getBorderRightMargin() * dst_rate;
                        marginB = ipaper.getBorderBottomMargin() * dst_rate;

                        // Each edge moves outward by its own margin; the clamp below keeps the
                        // result inside the decode.
                        src.left = (int) (src.left - marginL);
                        src.top = (int) (src.top - marginT);
                        src.right = (int) (src.right + marginR);
                        src.bottom = (int) (src.bottom + marginB);
                    }
                }

                src.left = Math.max(0, Math.min(src.left, epimage.decodeWidth - 1));
                src.top = Math.max(0, Math.min(src.top, epimage.decodeHeight - 1));
                src.right = Math.max(0, Math.min(src.right, epimage.decodeWidth - 1));
                src.bottom = Math.max(0, Math.min(src.bottom, epimage.decodeHeight - 1));

                // The crop rectangle is unchanged by grayscale; only the file that the caller will
                // resize from is switched.
                if (mono == 1) {
                    String srcF = epimage.decodeImageFileName;
                    String dstF = TEMP_VIEW_FOLDER + "/preview_" + (epimage.index + 1) + "_gray" + IMAGE_EXTENSIVE_4;
                    EPImageUtil.color2grayscale(srcF, dstF);
                    epimage.decodeImageFileName = dstF;
                }
            } catch (Exception e) {
                e.printStackTrace();
                epimage.decodeImageFileName = null;
            }
            return src;
        }
    }

    /**
     * Turns the current decode by epimage.rotate and remaps the src crop so it covers the same
     * pixels after turning. An angle of 0 after the modulo returns the current path without
     * writing a file; 90 and 270 also swap the decode and preview sizes.
     */
    public String rotate(EPImage epimage, int outWidth, int outHeight) {
        String srcF = epimage.decodeImageFileName;
        String dstF = PRINT_TEMP_FOLDER + "/rotate_" + epimage.rotate + "_" + (epimage.index + 1) + IMAGE_EXTENSIVE_4;

        epimage.rotate %= 360;
        if (epimage.rotate == 0)
            return epimage.decodeImageFileName;

        // Sizes are swapped before the switch, so the formulas below use the size after turning.
        if (epimage.rotate == 90 || epimage.rotate == 270) {
            int temp = epimage.decodeWidth;
            epimage.decodeWidth = epimage.decodeHeight;
            epimage.decodeHeight = temp;
            temp = epimage.previewWidth;
            epimage.previewWidth = epimage.previewHeight;
            epimage.previewHeight = temp;
        }

        switch (epimage.rotate) {
            // Maps a point (x, y) to (H - 1 - y, x), H being the height before turning: a 400 by
            // 300 image with crop (10, 20, 110, 70) gives (229, 10, 279, 110).
            case 90: {
                int L = src.left;
                src.left = epimage.decodeWidth - 1 - src.bottom;
                src.bottom = src.right;
                src.right = epimage.decodeWidth - 1 - src.top;
                src.top = L;
            }
            break;
            // Mirrors both axes: in a 400 by 300 image, crop (10, 20, 110, 70) becomes (289, 229,
            // 389, 279).
            case 180: {
                int L = src.left;
                src.left = epimage.decodeWidth - 1 - src.right;
                src.right = epimage.decodeWidth - 1 - L;

                int T = src.top;
                src.top = epimage.decodeHeight - 1 - src.bottom;
                src.bottom = epimage.decodeHeight - 1 - T;
            }
            break;
            // Maps a point (x, y) to (y, W - 1 - x), W being the width before turning: in a 400 by
            // 300 image, crop (10, 20, 110, 70) becomes (20, 289, 70, 389).
            case 270: {
                int L = src.left;
                src.left = src.top;
                src.top = epimage.decodeHeight - 1 - src.right;
                src.right = src.bottom;
                src.bottom = epimage.decodeHeight - 1 - L;
            }
            break;
            default:
                break;
        }
        // The angle passed is the one reduced modulo 360 above.
        EPImageUtil.rotateImage(srcF, dstF, epimage.rotate);
        epimage.decodeImageFileName = dstF;

        return epimage.decodeImageFileName;
    }

    /**
     * Draws dateTime into a small bitmap, saves it as a BMP, turns it to match epimage.rotate, and
     * passes it to EPImageUtil.writeDate with a position on the page at decodeImageFileName. On
     * any failure the page is left as it was, and the same path is returned either way.
     */
    public String writeDate(EPImage epimage, int outWidth, int outHeight, String dateTime, int paperSize, int smartpanel, boolean borderless) {
        String outFILE = PRINT_TEMP_FOLDER + "/date_" + (epimage.index + 1) + IMAGE_EXTENSIVE_4;
        String srcFILE = epimage.decodeImageFileName;
        String date180FILE = PRINT_TEMP_FOLDER + "/date2_" + (epimage.index + 1) + IMAGE_EXTENSIVE_4;
        String destFILE = srcFILE;

        int font_size;

        // paperSize 1 gets size 40; other sizes get 16 with smartpanel set to 1, otherwise 33.
        if (paperSize != 1) {
            if (smartpanel == 1) {
                font_size = 16;
            } else {
                font_size = 33;
            }
        } else {
            font_size = 40;
        }
        int dx = 0;
        int dy = 0;

        try {
            String strDateTime = dateTime;
            // A null date throws and skips stamping; the catch keeps the current path.
            if (strDateTime == null) throw new Exception();
            // One font_size per character is reserved, so a 10 character string at size 33 gets a
            // 330 by 33 bitmap.
            int width = strDateTime.length() * (font_size);
            int height = font_size;
            EpLog.v("drawTextToImage", "font_size=" + font_size + " width=" + width + " height=" + height);
            if (width <= 0 || height <= 0) throw new Exception();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(226, 102, 10));
            paint.setShadowLayer(1f, 2f, 2f, Color.BLACK);
            paint.setTextSize(font_size);
            paint.setTextAlign(Paint.Align.RIGHT);

            EpLog.i("drawTextToImage", "strDateTime = " + strDateTime);

            // Starts from an all-white image; the text is drawn over it.
            int[] TempPixels = new int[width * height];
            for (int i = 0, m = width * height; i < m; i++) TempPixels[i] = Color.WHITE;
            Bitmap bmp = Bitmap.createBitmap(TempPixels, width, height, Bitmap.Config.ARGB_8888);
            if (bmp == null) throw new Exception();
            // The bitmap built from the pixel array is copied as mutable so a Canvas can draw on
            // it, then the original is recycled.
            Bitmap copy1 = bmp.copy(Bitmap.Config.ARGB_8888, true);
            if (copy1 == null) throw new Exception();
            bmp.recycle();

            Canvas canvas = new Canvas(copy1);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // The font height beyond its nominal size; with ascent -30, descent 8 and size 33 it
            // is 5, so the text ends 5 pixels from the right edge and its baseline is at 28.
            float y = metrics.descent - metrics.ascent - font_size;
            canvas.drawText(strDateTime, width - y, font_size - y, paint);

            // A read-only copy is saved; the drawn copy is recycled once it has been copied.
            Bitmap copy2 = copy1.copy(Bitmap.Config.ARGB_8888, false);
            if (copy2 == null) throw new Exception();
            copy1.recycle();

            BMPFile bmpfile = new BMPFile();
            bmpfile.saveBitmap(outFILE, copy2, copy2.getWidth(), copy2.getHeight());

            // With no rotation the stamp sits at the bottom-right, one pixel from the edges: on a
            // 1200 by 1800 page a 330 by 33 stamp goes at (869, 1766). Borderless pages use the
            // fixed offsets given here.
            switch (epimage.rotate) {
                case 0:
                    dx = outWidth - copy2.getWidth() - 1;
                    dy = outHeight - copy2.getHeight() - 1;
                    if (borderless) {
                        dx = outWidth - copy2.getWidth() - 79;
                        dy = outHeight - copy2.getHeight() - 115;
                    }
                    break;
                case 90:// Rotate the date stamp.
                    // After turning 90 degrees the stamp's height is the bitmap's width, so dy
                    // uses getWidth.
                    dy = outHeight - copy2.getWidth() - 1;
                    if (borderless) {
                        dx = 78;
                        dy = outHeight - copy2.getWidth() - 115;
                    }
                    EPImageUtil.rotateR90Image(outFILE, date180FILE);
                    outFILE = date180FILE;
                    break;
                // A turned page without borderless leaves the stamp at (0, 0), the top-left.
                case 180:// Rotate the date stamp.
                    if (borderless) {
                        dx = 78;
                        dy = 114;
                    }
                    EPImageUtil.rotate180Image(outFILE, date180FILE);
                    outFILE = date180FILE;
                    break;
                case 270:// Rotate the date stamp.
                    // After turning 270 degrees the stamp's width is the bitmap's height, so dx
                    // uses getHeight.
                    dx = outWidth - copy2.getHeight() - 1;
                    if (borderless) {
                        dx = outWidth - copy2.getHeight() - 79;
                        dy = 82;
                    }
                    EPImageUtil.rotateR270Image(outFILE, date180FILE);
                    outFILE = date180FILE;
                    break;
                default:
                    break;
            }

            String outFILE2 = srcFILE;
            // destFILE equals the page path, so the stamp is placed at (dx, dy) on the page file
            // itself.
            EPImageUtil.writeDate(destFILE, outFILE, dx, dy);
            // The path is the same page file as before, now with the date.
            epimage.decodeImageFileName = outFILE2;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return epimage.decodeImageFileName;
    }

    // Cancel Control
    private synchronized void makeCancelFile() {
        File f;
        String filepath = CANCEL_FILE_NAME;
        try {
            f = new File(filepath);
            f.createNewFile();
            EpLog.d("EPImageCreator", "EPImageCreator::makeCancelFile() create cancel file done.");
        } catch (IOException err) {
            EpLog.e("EPImageCreator", "error. can not create cancel_file. " + err);
        }
    }

    /**
     * Deleting a marker that is not there has no effect, so this can be called on every stop path
     * and at construction.
     */
    private synchronized void deleteCancelFile() {
        File f;
        String filepath = CANCEL_FILE_NAME;
        try {
            f = new File(filepath);
            f.delete();
        } catch (SecurityException err) {
            EpLog.e("EPImageCreator", err.toString());
        }
    }

    // Support Image function.
    static String png2jpeg(String pngFILE, int sample_size) {
        Bitmap bmp = null;
        Bitmap newBmp = null;

        while (true) {
            try {
                File pngFile = new File(pngFILE);
                FileInputStream in = new FileInputStream(pngFile);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample_size;
                bmp = BitmapFactory.decodeStream(in, null, options);
                in.close();
                newBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBmp);

                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bmp, 0, 0, null);

                String jpegFILE = String.valueOf(System.currentTimeMillis()) + IMAGE_EXTENSIVE_1;
                File jpegFile = new File(TEMP_VIEW_FOLDER, jpegFILE);
                if (pngFile.exists()) jpegFile.delete();
                if (jpegFile.createNewFile()) {
                    FileOutputStream fos = new FileOutputStream(jpegFile);
                    byte[] bytes = bmp2data(newBmp, Bitmap.CompressFormat.JPEG, 100);
                    fos.write(bytes);
                    fos.close();
                }

                return jpegFILE;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (OutOfMemoryError e) {
                // Retry with a larger sample size.
                e.printStackTrace();
                // Each out-of-memory retry adds 1 to sample_size, so the second attempt decodes at
                // half width and half height.
                ++sample_size;
                if(bmp != null){
                    bmp.recycle();
                    bmp = null;
                }
                if(newBmp != null){
                    newBmp.recycle();
                    newBmp = null;
                }
                System.gc();
            }
        }
    }

    /**
     * Same conversion as the path version, but reads the PNG through the ContentResolver, opening
     * a new stream on each try.
     */
    static String png2jpeg(Uri uriPng, int sample_size) {
        ContentResolver cnResolver = EpApp.getAppContext().getContentResolver();
        InputStream is = null;
        Bitmap bmp = null;
        Bitmap newBmp = null;
        while (true) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample_size;
                is = cnResolver.openInputStream(uriPng);
                bmp = BitmapFactory.decodeStream(is, null, options);
                newBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
                is.close();

                Canvas canvas = new Canvas(newBmp);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bmp, 0, 0, null);

                String jpegFILE = String.valueOf(System.currentTimeMillis()) + IMAGE_EXTENSIVE_1;
                File jpegFile = new File(TEMP_VIEW_FOLDER, jpegFILE);
                if (jpegFile.createNewFile()) {
                    FileOutputStream fos = new FileOutputStream(jpegFile);
                    byte[] bytes = bmp2data(newBmp, Bitmap.CompressFormat.JPEG, 100);
                    fos.write(bytes);
                    fos.close();
                }

                return jpegFILE;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (OutOfMemoryError e) {
                // Retry with a larger sample size.
                e.printStackTrace();
                ++sample_size;
                if(bmp != null){
                    bmp.recycle();
                    bmp = null;
                }
                if(newBmp != null){
                    newBmp.recycle();
                    newBmp = null;
                }
                System.gc();
            }
        }
    }

    /**
     * Compresses the whole bitmap into memory and returns the bytes; the callers here pass JPEG at
     * quality 100.
     */
    private static byte[] bmp2data(Bitmap bitmap, Bitmap.CompressFormat format, int quantity) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, quantity, baos);
        byte[] data = baos.toByteArray();
        return data;
    }

}
