/*
 * Describes one page layout: an ID, a page size, four file-name strings and a list of Element
 * entries, each placing a photo frame, text or bitmap in a rectangle with font, alignment, angle,
 * fitting, scale and colour values. The outer class and Element both replace default serialization
 * with a hand-written stream: a long version header followed by fields in a fixed order. The
 * page's element list is written as one object, so each Element adds its own header inside it.
 * Deep copies come from the copy constructors or clone(), which duplicate the Rect, Point, strings
 * and element list rather than share them.
 */
package com.epson.mobilephone.creative.variety.photobook.data;

import android.graphics.Point;
import android.graphics.Rect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * ページフレーム情報
 */
public class CBPageFrameInfo implements Serializable, Cloneable {

	/**要素の種類*/
	public static final int CBPFI_PHOTO_FRAME = 0;	// フォトフレーム
	public static final int CBPFI_STRING = 1;		// 文字
	public static final int CBPFI_BITMAP = 2;		// ビットマップイメージ

	/**
	 * One item on the page, whose kind is kept in mElementType as one of the CBPFI_ constants
	 * above; all fields are public and are read and written directly.
	 */
	public static class Element implements Serializable, Cloneable {
		/**シリアライズバージョン*/
		private static final long serialVersionUID = 1L;
		/**要素*/
		public int mElementType = 0;	// 種類（CBPFI_xxx）
		public String mPath = "";		// ファイル名
		public android.graphics.Rect mRect = new android.graphics.Rect(0, 0, 0, 0);	// 位置
		public float mFontSize = 0;		// 文字サイズ
		public Boolean mBold = false;	// 太文字フラグ
		public int mAlign = 0;			// 合わせ方
		public float mAngle = 0;		// 角度
		public int mFitting = 0;		// フィッティング
		public float mScale = 0;		// スケール
		public int mColor = 0;			// 色

		public Element() {
		}

		/**
		 * Field-by-field deep copy: the path string and the Rect are new objects, so moving the
		 * copy's rectangle leaves src unchanged; src.mPath must be non-null, since new
		 * String(null) throws.
		 */
		public Element(Element src) {
			mElementType = src.mElementType;
			mPath = new String(src.mPath);
			mRect = new Rect(src.mRect);
			mFontSize = src.mFontSize;
			mBold = src.mBold;
			mAlign = src.mAlign;
			mAngle = src.mAngle;
			mFitting = src.mFitting;
			mScale = src.mScale;
			mColor = src.mColor;
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			// The stream starts with this version number, and readObject picks its reader from it,
			// so any new stored value needs a matching branch there.
			long capacity = 1;	// 1, 2, ...
			out.writeLong(capacity);
			writeObject_v0001(out);
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			// Versions 1 and 2 both end in readObject_base, because version 2 adds no fields of
			// its own.
			long capacity = in.readLong();
			if (capacity == 1L) {
				readObject_v0001(in);
			} else if (capacity == 2L) {
				readObject_v0002(in);
			}
		}

		/**
		 * Writes twelve primitives and one UTF string in a fixed order; readObject_base must read
		 * the same types in the same order, or every later field is misread.
		 */
		private void writeObject_base(ObjectOutputStream out) throws IOException {
			out.writeInt(mElementType);
			out.writeUTF(mPath);
			out.writeInt(mRect.left);
			out.writeInt(mRect.top);
			out.writeInt(mRect.right);
			out.writeInt(mRect.bottom);
			out.writeFloat(mFontSize);
			out.writeBoolean(mBold);
			out.writeInt(mAlign);
			out.writeFloat(mAngle);
			out.writeInt(mFitting);
			out.writeFloat(mScale);
			out.writeInt(mColor);
		}

		private void readObject_base(ObjectInputStream in) throws IOException, ClassNotFoundException {
			mElementType = in.readInt();
			mPath = in.readUTF();
			// A fresh Rect is needed because field initializers do not run when a Serializable
			// object is deserialized, so mRect would otherwise be null here.
			mRect = new android.graphics.Rect(0, 0, 0, 0);
			mRect.left = in.readInt();
			mRect.top = in.readInt();
			mRect.right = in.readInt();
			mRect.bottom = in.readInt();
			mFontSize = in.readFloat();
			mBold = in.readBoolean();
			mAlign = in.readInt();
			mAngle = in.readFloat();
			mFitting = in.readInt();
			mScale = in.readFloat();
			mColor = in.readInt();
		}

		private void writeObject_v0001(ObjectOutputStream out) throws IOException {
			writeObject_base(out);
		}

		private void readObject_v0001(ObjectInputStream in) throws IOException, ClassNotFoundException {
			readObject_base(in);
		}

		private void writeObject_v0002(ObjectOutputStream out) throws IOException {
			writeObject_v0001(out);
		}

		private void readObject_v0002(ObjectInputStream in) throws IOException, ClassNotFoundException {
			readObject_v0001(in);
		}

		/**参照型に対応したclone
		 * @see Object#clone()*/
		@Override
		public Element clone() {
			Element e = null;
			try {
				// super.clone() gives a shallow copy; the path, bold flag and Rect are then
				// replaced with new objects, so the clone shares no mutable Rect with this
				// element.
				e = (Element) super.clone();
				if (mPath != null) {
					e.mPath = new String(mPath);
				}
				if (mBold != null) {
					e.mBold = new Boolean(mBold);
				}
				if (mRect != null) {
					e.mRect = new Rect(mRect);
				}
			} catch (CloneNotSupportedException error) {
				error.printStackTrace();
			}
			// e stays null only if super.clone() throws, which cannot happen while the class
			// implements Cloneable.
			return e;
		}
	}

	// データ
	/**シリアライズバージョン*/
	private static final long serialVersionUID = 1L;
	public int mPageFrameID = 0;
	/**
	 * Width in x and height in y.
	 */
	public android.graphics.Point mPageSize = new android.graphics.Point(0, 0);
	public String mPageFrameThumbnail = "";
	public String mPageFrame = "";
	public String mPageBackground = "";
	public String mPageIcon = "";
	/**
	 * Serialized as a single list object, so the stream calls Element's own writeObject and
	 * readObject once per entry.
	 */
	public ArrayList<Element> mPageElement = new ArrayList<Element>();

	public CBPageFrameInfo() {}

	/**
	 * Deep copy: each source element goes through Element(Element), and all four source strings
	 * must be non-null.
	 */
	public CBPageFrameInfo(CBPageFrameInfo src) {
		mPageFrameID = src.mPageFrameID;
		mPageSize = new Point(src.mPageSize);
		mPageFrameThumbnail = new String(src.mPageFrameThumbnail);
		mPageFrame = new String(src.mPageFrame);
		mPageBackground = new String(src.mPageBackground);
		mPageIcon = new String(src.mPageIcon);
		for (Element element : src.mPageElement) {
			Element e = new Element(element);
			mPageElement.add(e);
		}
	}

	/**
	 * Same version-header scheme as Element; this outer header comes first and the element list
	 * written inside carries one header per element.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		long capacity = 1;	// 1, 2, ...
		out.writeLong(capacity);
		writeObject_v0001(out);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		long capacity = in.readLong();
		if (capacity == 1L) {
			readObject_v0001(in);
		} else if (capacity == 2L) {
			readObject_v0002(in);
		}
	}

	/**
	 * Order is ID, x, y, the four strings, then the list; readObject_base reads in exactly this
	 * order.
	 */
	private void writeObject_base(ObjectOutputStream out) throws IOException {
		out.writeInt(mPageFrameID);
		out.writeInt(mPageSize.x);
		out.writeInt(mPageSize.y);
		out.writeUTF(mPageFrameThumbnail);
		out.writeUTF(mPageFrame);
		out.writeUTF(mPageBackground);
		out.writeUTF(mPageIcon);
		out.writeObject(mPageElement);
	}

	private void readObject_base(ObjectInputStream in) throws IOException, ClassNotFoundException {
		mPageFrameID = in.readInt();
		// Recreated for the same reason as mRect in Element: field initializers are skipped on
		// deserialization.
		mPageSize = new android.graphics.Point(0, 0);
		mPageSize.x = in.readInt();
		mPageSize.y = in.readInt();
		mPageFrameThumbnail = in.readUTF();
		mPageFrame = in.readUTF();
		mPageBackground = in.readUTF();
		mPageIcon = in.readUTF();
		// The cast is unchecked; the standard stream rebuilds the ArrayList and each Element
		// inside it.
		mPageElement = (ArrayList<Element>) in.readObject();
	}

	private void writeObject_v0001(ObjectOutputStream out) throws IOException {
		writeObject_base(out);
	}

	private void readObject_v0001(ObjectInputStream in) throws IOException, ClassNotFoundException {
		readObject_base(in);
	}

	private void writeObject_v0002(ObjectOutputStream out) throws IOException {
		writeObject_v0001(out);
	}

	private void readObject_v0002(ObjectInputStream in) throws IOException, ClassNotFoundException {
		readObject_v0001(in);
	}

	/**参照型に対応したclone
	 * @see Object#clone()*/
	@Override
	public CBPageFrameInfo clone() {
		CBPageFrameInfo e = null;
		try {
			// Unlike the copy constructor, each reference field is replaced only when non-null, so
			// a null field stays null in the clone; the element list is rebuilt with
			// Element.clone() for a deep copy.
			e = (CBPageFrameInfo) super.clone();
			if (mPageSize != null) {
				e.mPageSize = new Point(mPageSize);
			}
			if (mPageFrameThumbnail != null) {
				e.mPageFrameThumbnail = new String(mPageFrameThumbnail);
			}
			if (mPageFrame != null) {
				e.mPageFrame = new String(mPageFrame);
			}
			if (mPageBackground != null) {
				e.mPageBackground = new String(mPageBackground);
			}
			if (mPageIcon != null) {
				e.mPageIcon = new String(mPageIcon);
			}
			if (mPageElement != null) {
				e.mPageElement = new ArrayList<Element>();
				for (Element element : mPageElement) {
					Element ce = element.clone();
					e.mPageElement.add(ce);
				}
			}
		} catch (CloneNotSupportedException error) {
			error.printStackTrace();
		}
		return e;
	}
}
