/*
 * Enumerates MIME type strings; toMimeType returns the constant whose text equals its argument
 * exactly and case-sensitively, or UNKNOWN_TYPE, which a null argument also gets.
 * Utils.isPhotoFile maps a MIME string back through it to switch on the result.
 */
package com.epson.mobilephone.util.imageselect.common;

public enum MimeType {
    /**
     * Covers .jpg and .jpeg only; PNG, BMP and HEIF images have their own constants.
     */
    IMAGE_TYPE("image/jpeg"),

    PDF_TYPE("application/pdf"),
    DOC_TYPE_1("application/msword"),
    DOCX_TYPE_2("application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
    EXCEL_TYPE_1("application/vnd.ms-excel"),
    EXCEL_TYPE_2("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    POWERPOINT_TYPE_1("application/vnd.ms-powerpoint"),
    POWERPOINT_TYPE_2("application/vnd.openxmlformats-officedocument.presentationml.presentation"),
    TEXT_TYPE("text/plain"),
    RTF_TYPE("application/rtf"),
    /**
     * Utils.getExtType returns "text/csv" for .csv, not this text, so toMimeType on that result
     * gives UNKNOWN_TYPE.
     */
    CSV_TYPE("text/comma-separated-values"),
    HTML_TYPE("text/html"),
    IMAGE_TYPE_PNG("image/png"),
    IMAGE_TYPE_BMP("image/bmp"),
    IMAGE_TYPE_HEIF("image/heif"),
    UNKNOWN_TYPE("");

    private final String name;

    MimeType(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static MimeType toMimeType(final String text) {
        MimeType foundMimeType = null;

        for (MimeType tmpMimeType : MimeType.values()) {
            if (tmpMimeType.toString()
                    .equals(text)) {
                foundMimeType = tmpMimeType;
                break;
            }
        }

        if(foundMimeType == null) {
            foundMimeType = UNKNOWN_TYPE;
        }

        return foundMimeType;
    }
}
