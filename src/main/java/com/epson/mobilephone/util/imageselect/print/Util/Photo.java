/*
 * Serializable holder for a name, plus a static check of whether a path counts as a photo file.
 */
package com.epson.mobilephone.util.imageselect.print.Util;

import com.epson.mobilephone.common.util.epimage.EPImageUtil;
import com.epson.mobilephone.util.imageselect.common.Utils;
import com.epson.mobilephone.util.imageselect.print.CommonDefine;

import java.io.Serializable;

public class Photo implements Serializable, CommonDefine {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null path gives false; otherwise the answer is Utils.isPhotoFile. For a path whose MIME
     * type is image/bmp, EPImageUtil.getInstance() is also called before returning true.
     */
    public static boolean IsFilePhoto(String filePath) {
        if(filePath == null) {
            return false;
        }
        
        if( Utils.isPhotoFile( filePath ) == true ) {
            if( Utils.checkMimeType(filePath, "image/bmp" ) == true ) {
                EPImageUtil.getInstance();
            }
            return true;
        }
        return false;
    }
}
