/*
 * Stores a photobook's header: title, save time, current and total page, update flag, embed flag
 * and thumbnail. The header is serialized as a version number followed by primitive fields in a
 * fixed order, and the read side must consume them in that same order. On write the thumbnail
 * comes from the in-memory bytes or else from a cache file. On read it is always moved out to a
 * cache file, and only the path is kept. The path is transient, so it lives only as long as the
 * object.
 */
package com.epson.mobilephone.creative.variety.photobook.data;

import android.text.format.DateFormat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

//Photobook版ヘッダ部(ヘッダ情報保存クラス)
public class CBBookDataHeader implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	
	public String mBookTitle = null;					//フォトブックタイトル
	public String mDateTime = null;						//日時文字列
	public long mTime =0;								//編集終了日時
	public int mCurrentPage = 0;						//前回編集終了ページ位置
	public byte[] mBookThumbnailByteData = null;		//サムネイルイメージ(byteData)
	public transient String mBookThumbnailCachePath = null;		//サムネイルイメージ(byteData)⇔キャッシュパス
	public int mTotalPage = 0;							//編集中のトータルページ数
	public boolean mUpdateFlag = false;					//編集中ファイルフラグ(削除/保存 処理中は true)
	public boolean mEmbedFlag = true;					//ファイルを amtタグに埋め込む or 外部ファイルとするか
	
	
    private void writeObject(ObjectOutputStream s) throws IOException {
	    s.writeLong(1);    
    	writeObject_v0001(s);
    }

    private void readObject(ObjectInputStream s) throws IOException,ClassNotFoundException {
    	long version = s.readLong();

    	if (version == 1) {
	    	readObject_v0001(s);
    	} else if (version == 2) {
	    	readObject_v0002(s);
    	}
    }

    /**
     * v000.0.1
     * v000.0.2 両者ともに、この関数を呼び出す。
     * @param s
     * @throws IOException
     */
    private void writeObject_base(ObjectOutputStream s) throws IOException {

    	// Writing changes this object: mTime and mDateTime are set to the moment of saving before
    	// they are written, so a serialized header always records when it was last saved rather
    	// than any earlier value.
    	Date d;
    	d = new Date();					// 編集終了時刻

    	mTime = d.getTime();

    	 mDateTime = (String)DateFormat.format("yyyy.MM.dd kk:mm",d);

        // writeUTF cannot take null, so a missing title is stored as an empty string, and the
        // field itself is changed to it.
        if (mBookTitle == null) mBookTitle = "";
        s.writeUTF(mBookTitle);
        s.writeUTF(mDateTime);

    	s.writeLong(mTime);
        s.writeInt(mCurrentPage);
        
        // The thumbnail is written as an int length and then that many bytes. Raw bytes in memory
        // take priority, then the bytes read back from the cache path. If there are neither, or
        // the cache read returns null, a length of 0 is written and no bytes follow.
        if( (mBookThumbnailByteData != null) && (mBookThumbnailByteData.length > 0) ) {
	        s.writeInt(mBookThumbnailByteData.length);
	        s.write(mBookThumbnailByteData, 0, mBookThumbnailByteData.length);
        } else if( (mBookThumbnailCachePath != null) && (mBookThumbnailCachePath.length() > 0)  ) {
        	byte[] cacheData = null;
        	cacheData = CBDataManager.PageThumbnailReadCash(mBookThumbnailCachePath);
        	if( cacheData != null ) {
	    		s.writeInt(cacheData.length);
	    		s.write(cacheData, 0, cacheData.length);
        	} else {
        		s.writeInt(0);
        	}
        } else {
	        s.writeInt(0);
        }

        s.writeInt(mTotalPage);
        s.writeBoolean(mUpdateFlag);
        // The embed flag is written as true whatever mEmbedFlag holds, so a header read back
        // always has mEmbedFlag true.
        s.writeBoolean(true);
    }

    /**
     * Mirrors writeObject_base field for field. Adding, dropping or reordering a field on one side
     * breaks reading on the other.
     */
    private void readObject_base(ObjectInputStream s) throws IOException,ClassNotFoundException {
        mBookTitle = s.readUTF();
        mDateTime = s.readUTF();
        mTime = s.readLong();
        mCurrentPage = s.readInt();
        
        // For a length such as 5000, readFully takes exactly 5000 bytes. Those bytes go to a cache
        // file through PageThumbnailWriteCash, and the byte array stays null. A length of 0 reads
        // no bytes and leaves both thumbnail fields null.
        int byteDataLen = s.readInt();
        if( byteDataLen > 0 ) {
	        byte[] snData = new byte[byteDataLen];
	        s.readFully(snData);
	        mBookThumbnailCachePath = CBDataManager.PageThumbnailWriteCash(snData);
	        mBookThumbnailByteData = null;
        }
        mTotalPage = s.readInt();
        mUpdateFlag = s.readBoolean();
        mEmbedFlag = s.readBoolean();
    }
    // version: 0.0.1
    private void writeObject_v0001(ObjectOutputStream s) throws IOException {
    	writeObject_base(s);
    }

    // version: 0.0.1
    private void readObject_v0001(ObjectInputStream s) throws IOException,
	    ClassNotFoundException {
    	readObject_base(s);
    }

    // version: 0.0.2
    private void writeObject_v0002(ObjectOutputStream s) throws IOException {
    	writeObject_v0001(s);
    }

    // version: 0.0.2
    private void readObject_v0002(ObjectInputStream s) throws IOException,
	    ClassNotFoundException {
    	readObject_v0001(s);
    }
    
    /**
     * Makes fresh copies of the strings and the thumbnail array so the copy does not share the
     * byte buffer. The transient cache path is copied too, so both objects point to the same cache
     * file. It returns null if super.clone throws.
     */
    @Override
    public CBBookDataHeader clone() {
    	CBBookDataHeader clone = null;
    	
    	try {
    		clone = (CBBookDataHeader)super.clone();

    		if(mBookTitle != null) {
    			clone.mBookTitle = new String(mBookTitle);
    		}

    		if(mDateTime != null) {
    			clone.mDateTime = new String(mDateTime);
    		}
    		
    		if(mBookThumbnailByteData != null) {
    			clone.mBookThumbnailByteData = mBookThumbnailByteData.clone();
    		}

    		if(mBookThumbnailCachePath != null) {
    			clone.mBookThumbnailCachePath = new String(mBookThumbnailCachePath);
    		}
    	} catch (CloneNotSupportedException e) {
    		e.printStackTrace();
    	}

    	return clone;
    }

}
