/*
 * Holds a photobook's pages as a list of CBPageDataInfo and serializes it by hand. Each write puts
 * a version number first and then the list, and the read side picks a path from that number. clone
 * gives a copy whose page entries are cloned one by one.
 */
package com.epson.mobilephone.creative.variety.photobook.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

//Photobook版Body部(ページ情報保存クラス)
public class CBBookDataBody implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
    public ArrayList<CBPageDataInfo> mPageDataList = null;		//ページ情報ListArray
    
	public CBBookDataBody() {
		mPageDataList = new ArrayList<CBPageDataInfo>();
	}

    /**
     * Always tags the stream as version 1, whichever version methods exist.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
	    s.writeLong(1);    
    	writeObject_v0001(s);
    }

    /**
     * Versions 1 and 2 read the same layout. Any other number reads nothing more and leaves
     * mPageDataList null, because deserialization runs neither this class's constructor nor its
     * field initializers.
     */
    private void readObject(ObjectInputStream s) throws IOException,ClassNotFoundException {
    	long version = s.readLong();

    	if (version == 1) {
	    	readObject_v0001(s);
    	} else if (version == 2) {
	    	readObject_v0002(s);
    	}
    }

    private void writeObject_base(ObjectOutputStream s) throws IOException {
    	s.writeObject(mPageDataList);
    }

    private void readObject_base(ObjectInputStream s) throws IOException,ClassNotFoundException {
        mPageDataList = (ArrayList<CBPageDataInfo>)s.readObject();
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
     * Copies the list entry by entry with CBPageDataInfo.clone, so editing the copy's pages leaves
     * this object alone. It returns null if super.clone throws.
     */
    @Override
    public CBBookDataBody clone() {
    	CBBookDataBody clone = null;
    	
    	try {
    		clone = (CBBookDataBody)super.clone();
    		
    		if(mPageDataList != null) {
    	        clone.mPageDataList = new ArrayList<CBPageDataInfo>();
    			for(CBPageDataInfo item: mPageDataList) {
    		        clone.mPageDataList.add(item.clone());
    			}
    		}
    	} catch (CloneNotSupportedException e) {
    		e.printStackTrace();
    	}

    	return clone;
    }
}
