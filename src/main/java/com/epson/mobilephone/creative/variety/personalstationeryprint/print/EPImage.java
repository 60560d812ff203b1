/*
 * Holds one image's source location, measured size and orientation flag, along with the file
 * names, sizes and preview geometry that later print steps fill in, and carries all of it across
 * Parcels. The file-name constructor measures the image at once. It decodes the bounds only, falls
 * back to EPImageUtil.getImageSize when BitmapFactory reports no size, and then swaps width and
 * height when the Exif orientation is 90 or 270 degrees. The Uri constructor runs the same
 * measurement through setImageDataSize, which reads through the ContentResolver, but only on
 * Android Q and later. writeToParcel and the Parcel constructor must keep the same field order,
 * because the Parcel carries no field names.
 */
package com.epson.mobilephone.creative.variety.personalstationeryprint.print;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.epson.mobilephone.common.util.epimage.EPImageUtil;
import com.epson.mobilephone.creative.main.EpApp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class EPImage  implements Parcelable {
    /**
     * Rotation values in degrees; rotate starts at EPS_ROTATE_0.
     */
    public static final int EPS_ROTATE_0 = 0;
    public static final int EPS_ROTATE_90 = 90;
    public static final int EPS_ROTATE_180 = 180;
    public static final int EPS_ROTATE_270 = 270;

    public static final int SCALE_TYPE_INSIDE = 0;
    public static final int SCALE_TYPE_OUTSIDE = 1;

    public int index = 0;
    public String loadImageFileName = null;
    public Uri loadImageUri = null;
    /**
     * srcWidth and srcHeight are the displayed size after Exif rotation, not the stored pixel
     * size; for example, a 4000x3000 file tagged ROTATE_90 ends up 3000x4000.
     */
    public int srcWidth = 0;
    public int srcHeight = 0;
    public String decodeImageFileName = null;
    public int decodeWidth = 0;
    public int decodeHeight = 0;
    public String thumbnailImageFileName = null;
    public String previewImageFileName = null;
    public int previewWidth = 0;
    public int previewHeight = 0;
    public String printImageFileName = null;
    public String previewFrameImageName = null;
    /**
     * True only when the width is strictly greater than the height after rotation, so a square
     * image counts as portrait.
     */
    public boolean isPaperLandScape = false;
    public boolean isNotPhot = false;
    public int rotate = EPS_ROTATE_0;

    public int previewPaperRectLeft = 0;
    public int previewPaperRectTop = 0;
    public int previewPaperRectRight = 0;
    public int previewPaperRectBottom = 0;
    public int previewImageRectCenterX = 0;
    public int previewImageRectCenterY = 0;
    public float previewImageRectLeft = 0;
    public float previewImageRectTop = 0;
    public float previewImageRectRight = 0;
    public float previewImageRectBottom = 0;
    public float scaleFactor = 1;

    public String webUrl = null;

    /**
     * Leaves every field at its default so the caller can fill them in.
     */
    public EPImage () {
    }

    public EPImage(String fileName, int imageIndex) {
        index = imageIndex;
        loadImageFileName = fileName;

        BitmapFactory.Options options = new  BitmapFactory.Options();
        // A bounds-only decode sets outWidth and outHeight without allocating pixels; decodeFile
        // returns null here, so its result is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(loadImageFileName, options);
        // BitmapFactory leaves outWidth and outHeight at -1 when it cannot decode the file;
        // EPImageUtil.getImageSize then writes the width into option[0] and the height into
        // option[1].
        if(options.outWidth>0 && options.outHeight>0)
        {
            srcWidth = options.outWidth;
            srcHeight = options.outHeight;
            if(srcWidth > srcHeight) {
                isPaperLandScape = true;
            } else {
                isPaperLandScape = false;
            }
        } else {
            int[] option = new int[2] ;
            EPImageUtil.getImageSize( fileName, option );
            srcWidth = option[0];
            srcHeight = option[1];
            if(srcWidth > srcHeight) {
                isPaperLandScape = true;
            } else {
                isPaperLandScape = false;
            }
        }

        ExifInterface exifInterface = null;
        try {
            // An unreadable file throws IOException, which is only logged, so the size stays as
            // decoded with no rotation applied.
            exifInterface = new ExifInterface( loadImageFileName );
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            // Only ROTATE_90 and ROTATE_270 swap the axes and flip isPaperLandScape; for example,
            // a 3000x4000 portrait tagged ROTATE_90 becomes 4000x3000 landscape.
            if( orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                int temp = srcWidth;
                srcWidth = srcHeight;
                srcHeight = temp;

                isPaperLandScape = !isPaperLandScape;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Below Android Q, setImageDataSize is not called, so the size fields stay 0 and
     * isPaperLandScape stays false.
     */
    public EPImage(String fileName, Uri imageUri, int imageIndex) {
        index = imageIndex;
        loadImageFileName = fileName;
        loadImageUri = imageUri;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setImageDataSize();
        }

    }

    /**
     * Follows the same measuring steps as the file-name constructor, but reads from the Uri when
     * one is set on Q or later. Exif is read before the size logic and applied after it, so the
     * swap acts on whichever size was found.
     */
    private void setImageDataSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ExifInterface exifInterface = null;

        // From Android Q on, the image is read through the content resolver
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && loadImageUri != null) {
            ContentResolver resolver = EpApp.getAppContext().getContentResolver();
            // in stays null if the Uri cannot be opened or access is denied; then neither size nor
            // Exif comes from the Uri, and the size falls back to getImageSize on
            // loadImageFileName.
            InputStream in = null;
            try {
                in = resolver.openInputStream(loadImageUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            if(in != null) {
                // Reads just the header into options; the returned bitmap is null in bounds-only
                // mode and is not kept.
                BitmapFactory.decodeStream(in, null, options);
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The first stream is consumed and closed, so the Exif data is read from a fresh one
                InputStream exifIn = null;
                try {
                    exifIn = resolver.openInputStream(loadImageUri);
                    if (exifIn != null) {
                        exifInterface = new ExifInterface(exifIn);
                    }
                } catch (IOException | SecurityException e) {
                    e.printStackTrace();
                } finally {
                    if (exifIn != null) {
                        try {
                            exifIn.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // Reached when loadImageUri is null, since this method only runs on Q or later.
            BitmapFactory.decodeFile(loadImageFileName, options);
            try {
                exifInterface = new ExifInterface( loadImageFileName );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(options.outWidth>0 && options.outHeight>0)
        {
            srcWidth = options.outWidth;
            srcHeight = options.outHeight;
            if(srcWidth > srcHeight) {
                isPaperLandScape = true;
            } else {
                isPaperLandScape = false;
            }
        } else {
            // Even on the Uri path this fallback measures loadImageFileName, not the Uri.
            int[] option = new int[2] ;
            EPImageUtil.getImageSize( loadImageFileName, option );
            srcWidth = option[0];
            srcHeight = option[1];
            if(srcWidth > srcHeight) {
                isPaperLandScape = true;
            } else {
                isPaperLandScape = false;
            }
        }

        // Swap width and height for images rotated by 90 or 270 degrees
        if(exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            if( orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                int temp = srcWidth;
                srcWidth = srcHeight;
                srcHeight = temp;

                isPaperLandScape = !isPaperLandScape;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(loadImageFileName);
        dest.writeInt(srcWidth);
        dest.writeInt(srcHeight);
        dest.writeString(decodeImageFileName);
        dest.writeInt(decodeWidth);
        dest.writeInt(decodeHeight);
        dest.writeString(thumbnailImageFileName);
        dest.writeString(previewImageFileName);
        dest.writeInt(previewWidth);
        dest.writeInt(previewHeight);
        dest.writeString(printImageFileName);
        // Each boolean goes as a one-element array, so the reader must read it back with
        // readBooleanArray at the same position.
        dest.writeBooleanArray(new boolean[] {isPaperLandScape});
        dest.writeBooleanArray(new boolean[] {isNotPhot});
        dest.writeInt(rotate);
        dest.writeInt(previewPaperRectLeft);
        dest.writeInt(previewPaperRectTop);
        dest.writeInt(previewPaperRectRight);
        dest.writeInt(previewPaperRectBottom);
        dest.writeInt(previewImageRectCenterX);
        dest.writeInt(previewImageRectCenterY);
        dest.writeFloat(previewImageRectLeft);
        dest.writeFloat(previewImageRectTop);
        dest.writeFloat(previewImageRectRight);
        dest.writeFloat(previewImageRectBottom);
        dest.writeFloat(scaleFactor);
        dest.writeString(webUrl);
        // Written after webUrl and before previewFrameImageName; the Parcel constructor reads it
        // at the same position with Uri's class loader.
        dest.writeParcelable(loadImageUri, flags);
        dest.writeString(previewFrameImageName);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a new field must go at the
     * same position in both, or every later value is misread.
     */
    private EPImage(Parcel in) {
        index = in.readInt();
        loadImageFileName = in.readString();
        srcWidth = in.readInt();
        srcHeight = in.readInt();
        decodeImageFileName = in.readString();
        decodeWidth = in.readInt();
        decodeHeight = in.readInt();
        thumbnailImageFileName = in.readString();
        previewImageFileName = in.readString();
        previewWidth = in.readInt();
        previewHeight = in.readInt();
        printImageFileName = in.readString();
        // One array is reused for both flags; readBooleanArray throws if the array length differs
        // from the written length of 1.
        boolean[] temp = new boolean[1];
        in.readBooleanArray(temp);
        isPaperLandScape = temp[0];
        in.readBooleanArray(temp);
        isNotPhot = temp[0];
        rotate = in.readInt();
        previewPaperRectLeft = in.readInt();
        previewPaperRectTop = in.readInt();
        previewPaperRectRight = in.readInt();
        previewPaperRectBottom = in.readInt();
        previewImageRectCenterX = in.readInt();
        previewImageRectCenterY = in.readInt();
        previewImageRectLeft = in.readFloat();
        previewImageRectTop = in.readFloat();
        previewImageRectRight = in.readFloat();
        previewImageRectBottom = in.readFloat();
        scaleFactor = in.readFloat();
        webUrl = in.readString();
        loadImageUri = in.readParcelable(Uri.class.getClassLoader());
        previewFrameImageName = in.readString();
    }

    /**
     * Used by Parcel to rebuild instances, for example by createTypedArrayList in EPImageList.
     */
    public static final Creator<EPImage> CREATOR = new Creator<EPImage>() {
        @Override
        public EPImage createFromParcel(Parcel in) {
            return new EPImage(in);
        }

        @Override
        public EPImage[] newArray(int size) {
            return new EPImage[size];
        }
    };
}
