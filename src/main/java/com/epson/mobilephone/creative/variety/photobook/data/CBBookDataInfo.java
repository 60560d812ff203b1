/*
 * Bundles one photobook header and one body, the unit that is saved and copied. Serialization
 * writes a version number, then the header object and the body object, and each of those runs its
 * own versioned writeObject. clone copies both parts through their own clone methods.
 */
package com.epson.mobilephone.creative.variety.photobook.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

//Photobook版保存クラス(ヘッダーとボディをまとめるクラス)
public class CBBookDataInfo implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
    public CBBookDataHeader mBookDataHeader = null;	//ヘッダ情報
    public CBBookDataBody mBookDataBody = null;		//ボディ情報
    
    //コンストラクタ
    CBBookDataInfo() {
		mBookDataHeader = new CBBookDataHeader();	//ヘッダ部作成
		mBookDataBody = new CBBookDataBody();		//ボディ部作成
    }
    
    //コンストラクタ
    CBBookDataInfo(CBBookDataHeader header, CBBookDataBody body) {
		if( header != null ) {
			mBookDataHeader = header;
		} else {
			mBookDataHeader = new CBBookDataHeader();	//ヘッダ部作成
		}
		if( body != null ) {
			mBookDataBody = body;
		} else {
			mBookDataBody = new CBBookDataBody();	//ボディ部作成
		}
    }
    
    
    /**
     * Always writes version 1. readObject accepts 1 and 2 with the same layout, and any other
     * number leaves both fields null.
     */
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
     * The header is written before the body, and readObject_base casts in that same order.
     * Swapping either side makes the casts fail with ClassCastException.
     */
    private void writeObject_base(ObjectOutputStream s) throws IOException {
    	s.writeObject(mBookDataHeader);
    	s.writeObject(mBookDataBody);
    }

    private void readObject_base(ObjectInputStream s) throws IOException,ClassNotFoundException {
        mBookDataHeader = (CBBookDataHeader)s.readObject();
        mBookDataBody = (CBBookDataBody)s.readObject();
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
     * Deep copy: header and body are cloned on their own, so changes to the copy's pages or
     * thumbnail do not reach this object.
     */
    @Override
    public CBBookDataInfo clone() {
    	CBBookDataInfo clone = null;
    	
    	try {
    		clone = (CBBookDataInfo)super.clone();
    		
    		if(mBookDataHeader != null) {
    			clone.mBookDataHeader = mBookDataHeader.clone();
    		}

    		if(mBookDataBody != null) {
    			clone.mBookDataBody = mBookDataBody.clone();
    		}
    	} catch (CloneNotSupportedException e) {
    		e.printStackTrace();
    	}

    	return clone;
    }
}
