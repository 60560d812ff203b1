/*
 * Lists the MIME type strings the app maps to file extensions and turns a type string into a
 * constant, which EpS.getMimeExt switches on.
 */
package com.epson.sd.common.util;

public enum MimeType {
    IMAGE_TYPE("image/jpeg"), PDF_TYPE("application/pdf"),

    DOC_TYPE_1("application/msword"), DOCX_TYPE_2(
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),

    EXCEL_TYPE_1("application/vnd.ms-excel"), EXCEL_TYPE_2(
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),

    POWERPOINT_TYPE("application/vnd.ms-powerpoint"),

    TEXT_TYPE("text/plain"), RTF_TYPE("application/rtf"), CSV_TYPE(
            "text/csv"),

    HTML_TYPE("text/html"), UNKNOWN_TYPE("");

    private final String name;

    MimeType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Scans values() for an exact, case-sensitive string match. Null or no match gives
     * UNKNOWN_TYPE, and so does an empty string, since that is UNKNOWN_TYPE's own value.
     */
    public static MimeType toMimeType(String mime) {
        MimeType mimeType = null;

        for (MimeType mType : values()) {
            if (mType.toString().equals(mime)) {
                mimeType = mType;
                break;
            }
        }

        if (mimeType == null) {
            mimeType = UNKNOWN_TYPE;
        }

        return mimeType;
    }
}
