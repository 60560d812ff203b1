/*
 * Holds the state of one page (layout frame, paper geometry, placed edit objects, six
 * selected-image slots and a thumbnail) and moves it through Java serialization, copy constructors
 * and cloning. Each of the three classes writes a long version and then its fields in a fixed
 * order from writeObject_base, and the matching readObject_base must read them back in exactly
 * that order; version 2 of the inner classes appends a URI string. Page thumbnails and edit-object
 * images are not kept in memory after reading: their bytes go to CBDataManager cache writers and
 * only the returned path is stored. Copies made by the page copy constructor are flagged with
 * mFakeMode, which makes serialization write the cache path, marked by a length of -1, in place of
 * the image bytes.
 */
package com.epson.mobilephone.creative.variety.photobook.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serialized only through the private writeObject/readObject pair below, so the default field
 * layout is never used; the stream starts with a long version, which is 1 when written, and
 * versions 1 and 2 are read with the same layout.
 */
public class CBPageDataInfo implements Serializable , Cloneable {

    private static final long serialVersionUID = 1L;
    
    public int mPageNo = 0;
    public int mPageType = 0;

    public int mLayoutFrameNo = -1;
    public CBPageFrameInfo mPageFrameInfo = null;
    public int mSelectObjectNo = -1;
    public PointF mPointPaperSize = new PointF(0.0f, 0.0f);
    public RectF mRectPaperMargin = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    public RectF mRectEditObjectPrintabler = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    public ArrayList<EditObject> mPageEditObject = null;
    /**
     * Six slots after either constructor; the copy constructor reads indexes 0 to 5 of the source,
     * so a source array must have at least six non-null entries.
     */
    public CBSelectedImageFile[] mSelectedImageFileList = null;
    /**
     * Only used as a source: it is serialized when non-empty, but every read and the copy
     * constructor leave it null and keep the image behind the cache path instead.
     */
    public byte[] mPageThumbnailByteData = null;

    /**
     * Transient, but writeObject_base still stores it, either as the bytes it points at or, in
     * fake mode, as the path itself. After deserialization it stays null when the stream held a
     * length of 0.
     */
    public transient String mPageThumbnailCachePath = null;
    /**
     * Transient yet restored: readObject_base sets it back to true when the thumbnail length
     * marker is -1.
     */
    public transient boolean mFakeMode = false;
    public boolean mEmbedFlag = true;
	public int mPageColorMode;

    /**
     * Builds an empty page with no edit objects and six blank image slots; both thumbnail fields
     * stay null.
     */
    public CBPageDataInfo(int pageNo) {
        mFakeMode = false;
        mEmbedFlag = true;
        mPageNo = pageNo;
        
        mPageEditObject = new ArrayList<EditObject>();

        mSelectedImageFileList = new CBSelectedImageFile[6];
        for (int i=0; i<6; i++) {
            mSelectedImageFileList[i] = new CBSelectedImageFile();
        }
    }

    /**
     * Deep-copies src into a page in fake mode, so later serialization writes cache paths rather
     * than image bytes. The thumbnail is moved out of memory: source bytes are written to the
     * cache through CBDataManager and only the returned path is kept; otherwise a non-empty source
     * path is copied. src.mPageEditObject must be non-null for the loop to run.
     */
    public CBPageDataInfo(CBPageDataInfo src) {
        mFakeMode = true;
        mEmbedFlag = true;
        mPageNo = src.mPageNo;
        mPageType = src.mPageType;
        mLayoutFrameNo = src.mLayoutFrameNo;
        mPageFrameInfo = new CBPageFrameInfo(src.mPageFrameInfo);
        mSelectObjectNo = src.mSelectObjectNo;
        mPointPaperSize = new PointF(src.mPointPaperSize.x, src.mPointPaperSize.y);
        mRectPaperMargin = new RectF(src.mRectPaperMargin);
        mRectEditObjectPrintabler = new RectF(src.mRectEditObjectPrintabler);

        mPageEditObject = new ArrayList<EditObject>();
        for (EditObject editObject : src.mPageEditObject) {
            EditObject newEditObject = new EditObject(editObject);
            // The EditObject copy constructor leaves mFakeMode false, so it is set here to match
            // the page.
            newEditObject.mFakeMode = mFakeMode;
            mPageEditObject.add(newEditObject);
        }

        mSelectedImageFileList = new  CBSelectedImageFile[6];
        for (int i=0; i<6; i++) {
            mSelectedImageFileList[i] = new CBSelectedImageFile(src.mSelectedImageFileList[i]);
        }

        if (src.mPageThumbnailByteData != null) {
            mPageThumbnailCachePath = CBDataManager.PageThumbnailWriteCash(src.mPageThumbnailByteData);
        }
        else if ((src.mPageThumbnailCachePath != null) && (src.mPageThumbnailCachePath.length() > 0)) {
            mPageThumbnailCachePath = new String(src.mPageThumbnailCachePath);
        }
        // Cleared in every case, so a copy never holds thumbnail bytes of its own.
        mPageThumbnailByteData = null;

    }

    /**
     * Writes version 1 and then the base layout.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        s.writeLong(1); // version   v0001
        writeObject_v0001(s);
    }

    /**
     * Reads exactly length bytes, in chunks of at most 8192 because read may return fewer bytes
     * than asked; for example length 20000 with full reads takes 8192, 8192 and 3616 bytes. A
     * negative length throws InvalidObjectException, and an end of stream before length bytes
     * throws EOFException instead of returning a short array. The starting capacity is capped at
     * 8192, so a large stated length allocates memory only as bytes actually arrive.
     */
    private static byte[] readByteData(ObjectInputStream s, int length) throws IOException {
        if (length < 0) {
            throw new InvalidObjectException("invalid data length: " + length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buffer = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int count = s.read(buffer, 0, Math.min(buffer.length, remaining));
            if (count < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, count);
            remaining -= count;
        }
        return out.toByteArray();
    }

    /**
     * Versions 1 and 2 both end in readObject_base, since readObject_v0002 only forwards to
     * readObject_v0001.
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        long version = s.readLong(); // version

        if (version == 1) {
            readObject_v0001(s);
        }
        else if (version == 2) {
            readObject_v0002(s);
        }
    }

    /**
     * The order of writes here is the stream format; readObject_base reads the same values in the
     * same order, so adding, removing or moving a field must change both. Frame info, the
     * edit-object list and the image-slot array go through writeObject, so their own custom
     * writeObject methods run.
     */
    private void writeObject_base(ObjectOutputStream s) throws IOException {
        s.writeInt(mPageNo    );
        s.writeInt(mPageType  );

        s.writeInt(mLayoutFrameNo);
        s.writeObject(mPageFrameInfo  );
        s.writeInt(mSelectObjectNo    );

        s.writeFloat(mPointPaperSize.x);
        s.writeFloat(mPointPaperSize.y);

        s.writeFloat(mRectPaperMargin.left);
        s.writeFloat(mRectPaperMargin.top);
        s.writeFloat(mRectPaperMargin.right);
        s.writeFloat(mRectPaperMargin.bottom);

        s.writeFloat(mRectEditObjectPrintabler.left);
        s.writeFloat(mRectEditObjectPrintabler.top);
        s.writeFloat(mRectEditObjectPrintabler.right);
        s.writeFloat(mRectEditObjectPrintabler.bottom);

        s.writeObject(mPageEditObject   );

        // Thumbnail block: a length and the bytes when they are in memory or can be read from the
        // cache, 0 when there is none, or -1 followed by the cache path as UTF in fake mode, where
        // no image bytes are read.
        if ((mPageThumbnailByteData != null) && (mPageThumbnailByteData.length > 0)) {
            s.writeInt(mPageThumbnailByteData.length);
            s.write(mPageThumbnailByteData, 0, mPageThumbnailByteData.length);
        }
        else if ((mPageThumbnailCachePath != null) && (mPageThumbnailCachePath.length() > 0)) {
            if (mFakeMode == false) {
                byte[] byteImage  = CBDataManager.PageThumbnailReadCash(mPageThumbnailCachePath);
                if (byteImage != null) {
                    s.writeInt(byteImage.length);
                    s.write(byteImage, 0, byteImage.length);
                }
                else {
                    // A cache path whose read returns null is written as an empty thumbnail, not
                    // as a path marker.
                    s.writeInt(0);
                }
            }
            else {
                s.writeInt(-1);
                s.writeUTF(mPageThumbnailCachePath);
            }
        }
        else {
            s.writeInt(0);
        }

        s.writeObject(mSelectedImageFileList);
        // Always true here; readObject_base stores it in mEmbedFlag, so a deserialized page always
        // has that flag set.
        s.writeBoolean(true);
        s.writeInt(mPageColorMode );
    }

    /**
     * Rebuilds every field in writeObject_base order. mFakeMode is reset first and turned on only
     * by the -1 marker. Field initializers do not run during deserialization, so a length of 0
     * leaves mPageThumbnailCachePath and mPageThumbnailByteData null.
     */
    private void readObject_base(ObjectInputStream s) throws IOException, ClassNotFoundException {

        mFakeMode = false;

        mPageNo   = s.readInt();
        mPageType = s.readInt();

        mLayoutFrameNo = s.readInt();
        mPageFrameInfo = (CBPageFrameInfo)s.readObject();
        mSelectObjectNo   = s.readInt();

        mPointPaperSize = new PointF(0.0f, 0.0f);
        mPointPaperSize.x = s.readFloat();
        mPointPaperSize.y =s.readFloat();

        mRectPaperMargin = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        mRectPaperMargin.left   = s.readFloat();
        mRectPaperMargin.top    = s.readFloat();
        mRectPaperMargin.right  = s.readFloat();
        mRectPaperMargin.bottom = s.readFloat();

        mRectEditObjectPrintabler = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        mRectEditObjectPrintabler.left   = s.readFloat();
        mRectEditObjectPrintabler.top    = s.readFloat();
        mRectEditObjectPrintabler.right  = s.readFloat();
        mRectEditObjectPrintabler.bottom = s.readFloat();

        // Unchecked cast; each element was restored by EditObject.readObject.
        mPageEditObject = (ArrayList<EditObject>)s.readObject();

        int byteLength = s.readInt();

        if (byteLength > 0) {
            // Positive length: the bytes go to the cache and only the returned path is kept, so
            // the page holds no thumbnail bytes after reading.
            byte[] byteImage = readByteData(s, byteLength);
            mPageThumbnailCachePath = CBDataManager.PageThumbnailWriteCash(byteImage);
            mPageThumbnailByteData= null;
        }
        else if (byteLength == -1) {
            // The -1 marker means the page was written in fake mode, so the fake state is restored
            // along with its path.
            mFakeMode = true;
            mPageThumbnailCachePath = s.readUTF();
            mPageThumbnailByteData= null;
        }

        mSelectedImageFileList = (CBSelectedImageFile[])s.readObject();

        mEmbedFlag = s.readBoolean();
        mPageColorMode = s.readInt();
    }

    private void writeObject_v0001(ObjectOutputStream s) throws IOException {
        writeObject_base(s);
    }

    private void readObject_v0001(ObjectInputStream s) throws IOException, ClassNotFoundException {
       readObject_base(s);
    }

    private void writeObject_v0002(ObjectOutputStream s) throws IOException {
        writeObject_v0001(s);
    }

    /**
     * Version 2 streams carry no extra page fields, so reading forwards to version 1.
     */
    private void readObject_v0002(ObjectInputStream s) throws IOException, ClassNotFoundException {
        readObject_v0001(s);
    }

    /**
     * Deep copy that, unlike the copy constructor, keeps mFakeMode and the in-memory thumbnail
     * bytes as they are; super.clone copies the primitives and flags, and the rest replaces each
     * mutable member. Every element of mPageEditObject and mSelectedImageFileList must be
     * non-null, since clone is called on each.
     */
    @Override
    public CBPageDataInfo clone() {
        CBPageDataInfo ret = null;

        try {
            ret = (CBPageDataInfo) super.clone();

            if (mPageFrameInfo != null) {
                ret.mPageFrameInfo = mPageFrameInfo.clone();
            }
            if (mPointPaperSize != null) {
                ret.mPointPaperSize = new PointF(mPointPaperSize.x, mPointPaperSize.y);
            }
            if (mRectPaperMargin != null) {
                ret.mRectPaperMargin = new RectF(mRectPaperMargin);
            }
            if (mRectEditObjectPrintabler != null) {
                ret.mRectEditObjectPrintabler = new RectF(mRectEditObjectPrintabler);
            }
            if (mPageEditObject != null) {
                ret.mPageEditObject = new ArrayList<EditObject>();
                for (EditObject object : mPageEditObject) {
                    ret.mPageEditObject.add(object.clone());
                }
            }

            if (mSelectedImageFileList != null) {
                ret.mSelectedImageFileList = new CBSelectedImageFile[mSelectedImageFileList.length];
                for (int i = 0; i < mSelectedImageFileList.length; i++) {
                    ret.mSelectedImageFileList[i] = mSelectedImageFileList[i].clone();
                }
            }

            if (mPageThumbnailByteData != null) {
                ret.mPageThumbnailByteData = mPageThumbnailByteData.clone();
            }
            if (mPageThumbnailCachePath != null) {
                ret.mPageThumbnailCachePath = new String(mPageThumbnailCachePath);
            }

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Inner classes
     */

    public static class CBSelectedImageFile implements Serializable , Cloneable {

        private static final long serialVersionUID = 1L;

        public String mSelectedPath = "";
        /**
         * Serialized as PNG bytes; the copy constructor drops it, while clone copies it.
         */
        public Bitmap mSelectedBitmap = null;
        /**
         * Transient and never written, so after deserialization it is null rather than the empty
         * string set here.
         */
        public transient String mSelectedCachePath = "";
        /**
         * Only present in version 2 streams; reading a version 1 stream leaves it null.
         */
        public String mSelectedUri = "";

        CBSelectedImageFile() {
        }

        /**
         * Copies the path, URI and cache path but not the bitmap. src.mSelectedPath must be
         * non-null, because new String throws on null; a null or empty source URI leaves this one
         * as the empty string.
         */
        CBSelectedImageFile(CBSelectedImageFile src) {
            mSelectedPath = new String(src.mSelectedPath);
            if (null!= src.mSelectedUri && !src.mSelectedUri.isEmpty()) {
                mSelectedUri = new String(src.mSelectedUri);
            }
            mSelectedBitmap = null;
            if (src.mSelectedCachePath != null) {
                mSelectedCachePath = new String(src.mSelectedCachePath);
            }
            else {
                mSelectedCachePath = "";
            }
        }

        /**
         * Writes version 2, which is the version 1 layout followed by the URI.
         */
        private void writeObject(ObjectOutputStream s) throws IOException {
            s.writeLong(2); // version   v0002
            writeObject_v0002(s);
        }

        /**
         * Version 1 streams end after the bitmap; version 2 also reads the URI.
         */
        private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
            long version = s.readLong(); // version

            if (version == 1) {
                readObject_v0001(s);
            }
            else if (version == 2) {
                readObject_v0002(s);
            }
        }

        /**
         * A null path is replaced by the empty string before writing, because writeUTF cannot take
         * null; this changes the field itself. The bitmap follows as a length and PNG bytes, or 0
         * when absent.
         */
        private void writeObject_base(ObjectOutputStream s) throws IOException {
            if (mSelectedPath == null) {
                mSelectedPath = "";
            }
            s.writeUTF(mSelectedPath);

            byte[] byteImage = null;
            if (mSelectedBitmap != null) {
                ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                mSelectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, localByteArrayOutputStream);
                byteImage = localByteArrayOutputStream.toByteArray();
                s.writeInt(byteImage.length);
                s.write(byteImage);
            }
            else {
                s.writeInt(0);
            }

        }

        /**
         * Any non-zero length is read as image bytes, so a negative value ends in
         * InvalidObjectException from readByteData. decodeByteArray returns null for bytes it
         * cannot decode, which leaves no bitmap.
         */
        private void readObject_base(ObjectInputStream s) throws IOException, ClassNotFoundException {

            mSelectedPath = s.readUTF();

            int byteLength = s.readInt();
            byte[] byteImage = null;
            if (byteLength != 0) {
                byteImage = readByteData(s, byteLength);
                mSelectedBitmap= BitmapFactory.decodeByteArray( byteImage, 0, byteLength );
            }
            else {
                mSelectedBitmap = null;
            }
        }

        private void writeObject_v0001(ObjectOutputStream s) throws IOException {
            writeObject_base(s);
        }

        private void readObject_v0001(ObjectInputStream s) throws IOException, ClassNotFoundException {
            readObject_base(s);
        }

        /**
         * The URI goes after the whole version 1 layout, so readObject_v0002 can read version 1
         * first and then the URI. A null URI is written, and kept, as the empty string.
         */
        private void writeObject_v0002(ObjectOutputStream s) throws IOException {
            writeObject_v0001(s);

            if (mSelectedUri == null) {
                mSelectedUri = "";
            }
            s.writeUTF(mSelectedUri);
        }

        private void readObject_v0002(ObjectInputStream s) throws IOException, ClassNotFoundException {
            readObject_v0001(s);

            mSelectedUri = s.readUTF();
        }

        /**
         * Deep copy: strings are copied and the bitmap is copied as a mutable ARGB_8888 bitmap, so
         * the clone can be drawn on without touching the source.
         */
        @Override
        public CBSelectedImageFile clone() {
            CBSelectedImageFile ret = null;

            try {
                ret = (CBSelectedImageFile) super.clone();

                if (mSelectedPath != null) {
                    ret.mSelectedPath = new String(mSelectedPath);
                }

                if (mSelectedUri != null) {
                    ret.mSelectedUri = new String(mSelectedUri);
                }
                if (mSelectedBitmap != null) {
                    ret.mSelectedBitmap = mSelectedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                if (mSelectedCachePath != null) {
                    ret.mSelectedCachePath = new String(mSelectedCachePath);
                }

            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

	/**
	 * One object placed on a page, with its image, rectangles, font and transform values, written
	 * in its own versioned layout; version 2 adds the URI after the version 1 fields.
	 */
	public static class EditObject implements Serializable, Cloneable {

        private static final long serialVersionUID = 1L;

        public int    mObjectType        = 0;
        public String mPath              = "";
        public Bitmap mBitmap            = null;
        public transient String mCachePath       = "";
        public RectF  mRectObject        = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        public RectF  mPreviewFrameRect  = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        public float  mFontSize          = 0.0f;
        public Boolean mBold             = false;
        public int    mAlign             = 0;
        public float  mAngle             = 0.0f;
        public int    mFitting           = 0;
        public float  mScale             = 1.0f;
       	public int    mColor             = 0;

        /**
         * Two entries each; the copy constructor and serialization touch only indexes 0 and 1 of
         * mMove and mPraviewScale.
         */
        public PointF[] mMove = new PointF[2];
        public float[]  mPraviewScale = new float[2];

        /**
         * Raw bytes written as a length and content, with 0 standing for null; the copy
         * constructor drops them.
         */
        public byte[] mObjectFile = null;
		/**
		 * Set by the page copy constructor; when true, serialization writes the cache path instead
		 * of image bytes, and reading restores it from the -1 marker.
		 */
		public transient boolean mFakeMode = false;
        public String mUri = "";

        /**
         * Fills both slots of mMove and mPraviewScale so serialization never meets a null point.
         */
        public EditObject() {
            mMove[0] = new PointF(0.0f, 0.0f);
            mMove[1] = new PointF(0.0f, 0.0f);
            mPraviewScale[0] = 0.0f;
            mPraviewScale[1] = 0.0f;
        }

        /**
         * Copies values and rectangles but leaves mBitmap and mObjectFile null and mFakeMode
         * false; the page copy constructor sets the flag afterwards. src.mPath and src.mCachePath
         * must be non-null, and src needs two entries in both mMove and mPraviewScale.
         */
        public EditObject(EditObject src) {
            mObjectType       = src.mObjectType;
            mPath             = new String(src.mPath);
            if (null != src.mUri && !src.mUri.isEmpty()) {
                mUri = new String(src.mUri);
            }
            mBitmap           = null;
            mCachePath        = new String(src.mCachePath);
            mRectObject       = new RectF(src.mRectObject);
            mPreviewFrameRect = new RectF(src.mPreviewFrameRect);

            mFontSize         = src.mFontSize;
            mBold             = src.mBold;

            mAlign            = src.mAlign;
            mAngle            = src.mAngle;
            mFitting          = src.mFitting;
            mScale            = src.mScale;
            mColor            = src.mColor;

            mMove[0] = new PointF(0.0f, 0.0f);
            mMove[1] = new PointF(0.0f, 0.0f);
            mMove[0].x = src.mMove[0].x;
            mMove[0].y = src.mMove[0].y;
            mMove[1].x = src.mMove[1].x;
            mMove[1].y = src.mMove[1].y;
            mPraviewScale = new float[2];
            mPraviewScale[0] = src.mPraviewScale[0];
            mPraviewScale[1] = src.mPraviewScale[1];

            mObjectFile = null;
        }

        private void writeObject(ObjectOutputStream s) throws IOException {
            s.writeLong(2); // version  v0002
            writeObject_v0002(s);
        }

        private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
            long version = s.readLong(); // version

            if (version == 1) {
                readObject_v0001(s);
            }
            else if (version == 2) {
                readObject_v0002(s);
            }
        }

        /**
         * The image block has three forms: a length and bytes, 0 for none, or -1 then the cache
         * path as UTF. Outside fake mode the cache file is read first and the bitmap is compressed
         * to PNG only when that gives no bytes; in fake mode only the path is written. All writes
         * must keep the order readObject_base reads.
         */
        private void writeObject_base(ObjectOutputStream s) throws IOException {
            s.writeInt(mObjectType);

            // writeUTF throws on null, so mPath must be non-null here, unlike mUri which is
            // normalized in writeObject_v0002.
            s.writeUTF(mPath);

            if (mFakeMode == false) {
                byte[] byteImage = null;
                if ((mCachePath != null) && (mCachePath.length() > 0)) {
                    byteImage  = CBDataManager.ImageThumbnailReadCash(mCachePath);
                }
                if ((byteImage == null) && (mBitmap != null)) {
                    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, localByteArrayOutputStream);
                    byteImage = localByteArrayOutputStream.toByteArray();
                    localByteArrayOutputStream.close();
                }
                if (byteImage != null) {
                    s.writeInt(byteImage.length);
                    s.write(byteImage);
                }
                else {
                    s.writeInt(0);
                }
            }
            else {
                if ((mCachePath != null) && (mCachePath.length() > 0)) {
                    s.writeInt(-1);
                    s.writeUTF(mCachePath);
                }
                else {
                    s.writeInt(0);
                }
            }

            s.writeFloat(mRectObject.left);
			s.writeFloat(mRectObject.top);
			s.writeFloat(mRectObject.right);
			s.writeFloat(mRectObject.bottom);

            s.writeFloat(mPreviewFrameRect.left);
            s.writeFloat(mPreviewFrameRect.top);
            s.writeFloat(mPreviewFrameRect.right);
            s.writeFloat(mPreviewFrameRect.bottom);

            s.writeFloat(mFontSize);
            // mBold is a Boolean and is unboxed here, so it must be non-null.
            s.writeBoolean(mBold);

            s.writeInt(mAlign  );
            s.writeFloat(mAngle   );
            s.writeInt(mFitting);
            s.writeFloat(mScale);
            s.writeInt(mColor);

            s.writeFloat(mMove[0].x);
            s.writeFloat(mMove[0].y);
            s.writeFloat(mMove[1].x);
            s.writeFloat(mMove[1].y);

            s.writeFloat(mPraviewScale[0]);
            s.writeFloat(mPraviewScale[1]);

            if (mObjectFile != null) {
                s.writeInt(mObjectFile.length);
                s.write(mObjectFile);
            }
            else {
                s.writeInt(0);
            }
        }

        /**
         * Mirrors writeObject_base. A positive image length puts the bytes in the cache through
         * CBDataManager and keeps only the path, so mBitmap is null after every read. mMove and
         * mPraviewScale are rebuilt as fresh two-entry arrays.
         */
        private void readObject_base(ObjectInputStream s) throws IOException, ClassNotFoundException {
            mFakeMode = false;

            mObjectType = s.readInt();

            mPath = s.readUTF();

            int byteLength = s.readInt();
            if (byteLength > 0) {
				byte[] byteImage = readByteData(s, byteLength);
                mCachePath = CBDataManager.ImageThumbnailWriteCash(byteImage);
                mBitmap = null;
            }
            else if (byteLength == -1) {
				mFakeMode = true;
                mCachePath = s.readUTF();
                mBitmap = null;
			}
            else {
                mCachePath = "";
                mBitmap = null;
            }

            mRectObject = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
            mRectObject.left   = s.readFloat();
            mRectObject.top    = s.readFloat();
			mRectObject.right  = s.readFloat();
			mRectObject.bottom = s.readFloat();

            mPreviewFrameRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
            mPreviewFrameRect.left   = s.readFloat();
            mPreviewFrameRect.top    = s.readFloat();
            mPreviewFrameRect.right  = s.readFloat();
            mPreviewFrameRect.bottom = s.readFloat();

            mFontSize = s.readFloat();
            mBold = s.readBoolean();

            mAlign   = s.readInt();
            mAngle   = s.readFloat();
            mFitting = s.readInt();
			mScale   = s.readFloat();
			mColor   = s.readInt();

            mMove = new PointF[2];
            mMove[0] = new PointF(0.0f, 0.0f);
            mMove[0].x = s.readFloat();
            mMove[0].y = s.readFloat();
            mMove[1] = new PointF(0.0f, 0.0f);
            mMove[1].x = s.readFloat();
            mMove[1].y = s.readFloat();

            mPraviewScale = new float[2];
            mPraviewScale[0] = s.readFloat();
            mPraviewScale[1] = s.readFloat();

            int length = s.readInt();
            // Any non-zero length is read, and readByteData rejects a negative one.
            if (length != 0) {
                mObjectFile = readByteData(s, length);
            }
            else {
                mObjectFile = null;
            }

        }

        private void writeObject_v0001(ObjectOutputStream s) throws IOException {
            writeObject_base(s);
        }

        private void readObject_v0001(ObjectInputStream s) throws IOException, ClassNotFoundException {
            readObject_base(s);
        }

        /**
         * The URI follows the full version 1 layout; a null URI is written, and kept, as the empty
         * string.
         */
        private void writeObject_v0002(ObjectOutputStream s) throws IOException {
            writeObject_v0001(s);

            if (mUri == null) {
                mUri = "";
            }
            s.writeUTF(mUri);
        }

        private void readObject_v0002(ObjectInputStream s) throws IOException, ClassNotFoundException {
            readObject_v0001(s);

            mUri = s.readUTF();

        }

        /**
         * Deep copy that keeps mFakeMode, the bitmap and the object file, unlike the copy
         * constructor. Each mMove element must be non-null, since its coordinates are read.
         */
        @Override
        public EditObject clone() {

			EditObject ret = null;

			try {
				ret = (EditObject) super.clone();

				if (mPath != null) {
					ret.mPath = new String(mPath);
				}
				if (mUri != null) {
					ret.mUri = new String(mUri);
				}
				if (mBitmap != null) {
					ret.mBitmap = Bitmap.createBitmap(mBitmap);
				}
				if (mCachePath != null) {
					ret.mCachePath = new String(mCachePath);
				}
				if (mRectObject != null) {
					ret.mRectObject = new RectF(mRectObject);
				}
				if (mPreviewFrameRect != null) {
					ret.mPreviewFrameRect = new RectF(mPreviewFrameRect);
				}

				if (mBold != null) {
					ret.mBold = new Boolean(mBold);
				}

				if (mMove != null) {
					ret.mMove = new PointF[mMove.length];
					for (int i = 0; i < mMove.length; i++) {
						ret.mMove[i] = new PointF(mMove[i].x ,mMove[i].y);
					}
				}
				if (mPraviewScale != null) {
					ret.mPraviewScale = new float[mPraviewScale.length];
					for (int i = 0; i < mPraviewScale.length; i++) {
						ret.mPraviewScale[i] = mPraviewScale[i];
					}
				}

				if (mObjectFile != null) {
					ret.mObjectFile = mObjectFile.clone();
				}

			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			return ret;
        }
    }

}
