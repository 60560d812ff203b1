/*
 * Lists known file extensions, each with its leading dot, and turns an extension string into a
 * constant. EpS.getExtMime and Gp's conversion checks switch on the result.
 */
package com.epson.sd.common.util;

public enum ExtType {
    IMAGE_EXTENSIVE_1(".jpg"), FileType_PDF(".pdf"),

    FileType_WORD_1(".doc"), FileType_WORD_2(".docx"),

    FileType_EXCEL_1(".xls"), FileType_EXCEL_2(".xlsx"),

    FileType_POWERPOINT_1(".ppt"), FileType_POWERPOINT_2(".pptx"),

    FileType_TXT(".txt"), FileType_RTF(".rtf"), FileType_CSV(".csv"),

    FileType_HTML_1(".htm"), FileType_HTML_2(".html"), UNKNOWN_TYPE("");

    private final String name;

    ExtType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Matches exactly and case-sensitively, dot included, so callers lowercase first. Null or
     * unmatched text gives UNKNOWN_TYPE, and so does an empty string.
     */
    public static ExtType toExtType(String extension) {
        ExtType mime = null;

        for (ExtType emtType : values()) {
            if (emtType.toString().equals(extension)) {
                mime = emtType;
                break;
            }
        }

        if (mime == null) {
            mime = UNKNOWN_TYPE;
        }

        return mime;
    }
}
