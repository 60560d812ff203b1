/*
 * Maps file extensions, written with their leading dot, to enum constants for Utils.getExtType.
 * toExtType scans values() for an exact, case-sensitive text match and falls back to UNKNOWN_TYPE.
 */
package com.epson.mobilephone.util.imageselect.common;

public enum ExtType {

    FileType_JPG(".jpg"),
    FileType_PDF(".pdf"),
    FileType_WORD_1(".doc"),
    FileType_WORD_2(".docx"),
    FileType_EXCEL_1(".xls"),
    FileType_EXCEL_2(".xlsx"),
    FileType_POWERPOINT_1(".ppt"),
    FileType_POWERPOINT_2(".pptx"),
    FileType_TXT(".txt"),
    FileType_RTF(".rtf"),
    FileType_CSV(".csv"),
    FileType_HTML_1(".htm"),
    FileType_HTML_2(".html"),
    FileType_JPEG(".jpeg"),
    FileType_PNG(".png"),
    FileType_BMP(".bmp"),
    FileType_HEIF(".heic"),
    UNKNOWN_TYPE("");

    private final String name;

    ExtType(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * A null text matches nothing and also yields UNKNOWN_TYPE; ".JPG" gives UNKNOWN_TYPE while
     * ".jpg" gives FileType_JPG, so callers lowercase first.
     */
    public static ExtType toExtType(final String text) {
        ExtType foundExtType = null;

        for (ExtType tmpExtType : ExtType.values()) {
            if (tmpExtType.toString()
                    .equals(text)) {
                foundExtType = tmpExtType;
                break;
            }
        }

        if(foundExtType == null){
            foundExtType = UNKNOWN_TYPE;
        }

        return foundExtType;
    }

}
