/*
 * Converts between MIME type strings, file extensions and file name parts, and builds generated
 * file names. getMimeExt maps a MIME type to an extension through MimeType, and getExtMime maps an
 * extension back to a MIME type through ExtType. makeTempFileName relies on getMimeExt, so it can
 * only name files of a mapped type. getPreffix, getSuffix and getExtention split a name at its
 * last dot, treating a dot at index 0 as no dot, and toExtentionLowerCase joins their results back
 * together. Every method is static and keeps no state.
 */
package com.epson.sd.common.util;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class EpS extends ContentConst {
    private EpS() {
    }

    /**
     * The name is the current epoch milliseconds followed by the extension from getMimeExt, so
     * "application/pdf" gives a run of digits plus ".pdf". A null or unmapped type gives a null
     * extension and throws FileNotFoundException.
     */
    public static String makeTempFileName(String appendType)
            throws FileNotFoundException {
        String tmpFileName;

        String time = String.valueOf(System.currentTimeMillis());
        String ext = EpS.getMimeExt(appendType);
        if (ext == null) {
            throw new FileNotFoundException();
        }
        tmpFileName = time + ext;
        return tmpFileName;
    }

    /**
     * A null prefix or append becomes empty, and a null extension becomes ".tmp". For example,
     * prefix "scan_", append "_1" and extension "pdf" give "scan_" + timestamp + "_1.pdf".
     */
    public static String makeDateFileName(String prefix, String append,
            String extension) {
        if (prefix == null) {
            prefix = new String();
        }

        if (append == null) {
            append = new String();
        }

        if (extension == null) {
            extension = new String(".tmp");
        }

        Date now = new Date();
        // The timestamp goes down to milliseconds and is formatted in the default locale and time
        // zone.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        final String dt = sdf.format(now);

        String fixExt = extension;
        // A dot anywhere in the text counts, so "pdf" becomes ".pdf" while ".pdf" and "a.b" stay
        // as given.
        if (extension.indexOf(".") == -1) {
            fixExt = "." + extension;
        }

        return prefix + dt + append + fixExt;
    }

    /**
     * Needs an exact, case-sensitive match of a MimeType string. Null, unlisted types and
     * UNKNOWN_TYPE all give null.
     */
    public static String getMimeExt(String appendType) {
        if (appendType == null) {
            return null;
        }

        String append = null;
        MimeType mime = MimeType.toMimeType(appendType);
        switch (mime) {
        case IMAGE_TYPE:
            append = ".jpg";
            break;
        case PDF_TYPE:
            append = ".pdf";
            break;
        case EXCEL_TYPE_1:
            append = ".xls";
            break;
        case EXCEL_TYPE_2:
            append = ".xlsx";
            break;
        case POWERPOINT_TYPE:
            append = ".ppt";
            break;
        case DOC_TYPE_1:
            append = ".doc";
            break;
        case DOCX_TYPE_2:
            append = ".docx";
            break;
        case TEXT_TYPE:
            append = ".txt";
            break;
        case RTF_TYPE:
            append = ".rtf";
            break;
        case CSV_TYPE:
            append = ".csv";
            break;
        case HTML_TYPE:
            append = ".htm";
            break;
        case UNKNOWN_TYPE:
        default:
            break;
        }
        return append;
    }

    /**
     * Returns everything before the last dot, so "a.tar.gz" gives "a.tar". A name with no dot, or
     * whose last dot is at index 0 such as ".profile", comes back whole.
     */
    public static String getPreffix(String fileName) {
        if (fileName == null) {
            return null;
        }
        int p = fileName.lastIndexOf(".");
        if (p == -1 || p == 0) {
            return fileName;
        }

        String preffix;
        preffix = fileName.substring(0, p);
        return preffix;

    }

    /**
     * Returns the text after the last dot, without the dot. "a.tar.gz" gives "gz" and "name."
     * gives an empty string. No dot, or a last dot at index 0, gives null.
     */
    public static String getSuffix(String fileName) {
        if (fileName == null) {
            return null;
        }
        int p = fileName.lastIndexOf(".");
        if (p != -1 && p != 0) {
            return fileName.substring(p + 1);
        } else {
            return null;
        }

    }

    /**
     * Puts the dot back on getSuffix's result, so "a.tar.gz" gives ".gz" and "name." gives ".". It
     * is null wherever getSuffix is null.
     */
    public static String getExtention(String fileName) {
        String sfix = getSuffix(fileName);
        if (sfix == null) {
            return null;
        }

        return "." + sfix;
    }

    /**
     * A name whose only dot is at index 0 has no extension and is returned as it is; a null name
     * throws.
     */
    public static String toExtentionLowerCase(String fileName) {
        // This is the same last-dot-above-0 test that getSuffix uses, so getExtention cannot
        // return null in this branch. For example, "Photo.JPG" becomes "Photo.jpg".
        if (fileName.lastIndexOf('.') > 0) {
            String preffix = getPreffix(fileName);
            String extention = getExtention(fileName).toLowerCase();

            return preffix + extention;
        } else {
            return fileName;
        }
    }

    /**
     * Works like the one-argument form but lowercases with the given locale instead of the
     * default. Passing Locale.ENGLISH keeps "I" as "i" even when the default locale is Turkish.
     */
    public static String toExtentionLowerCase(String fileName, Locale locale) {
        if (fileName.lastIndexOf('.') > 0) {
            String preffix = getPreffix(fileName);
            String extention = getExtention(fileName).toLowerCase(locale);

            return preffix + extention;
        } else {
            return fileName;
        }
    }

    /**
     * Expects the leading dot. ".PDF" is lowercased to ".pdf" and gives "application/pdf", but
     * "pdf" matches no ExtType and gives null. Types without a case here, such as ".jpg", also
     * give null.
     */
    public static String getExtMime(String extension) {
        if (extension == null) {
            return null;
        }

        String mime = null;
        String ext = extension.toLowerCase(Locale.ENGLISH);
        ExtType type = ExtType.toExtType(ext);
        switch (type) {
        case FileType_PDF:
            mime = "application/pdf";
            break;
        case FileType_WORD_1:
            mime = "application/msword";
            break;
        case FileType_WORD_2:
            mime = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            break;
        case FileType_EXCEL_1:
            mime = "application/vnd.ms-excel";
            break;
        case FileType_EXCEL_2:
            mime = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            break;
        case FileType_POWERPOINT_1:
            mime = "application/vnd.ms-powerpoint";
            break;
        case FileType_POWERPOINT_2:
            mime = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            break;
        case FileType_TXT:
            mime = "text/plain";
            break;
        case FileType_RTF:
            mime = "application/rtf";
            break;
        case FileType_CSV:
            mime = "text/csv";
            break;
        // Both .htm and .html give the same MIME type.
        case FileType_HTML_1:
        case FileType_HTML_2:
            mime = "text/html";
            break;
        default:
            break;
        }

        return mime;
    }

    /**
     * Zero-pads to three digits: 7 gives "007" and 42 gives "042". Values of 100 or more are
     * returned unpadded, so 1234 gives "1234".
     */
    public static String editNumber(int number) {
        String strNum = null;
        if (number < 10) {
            strNum = "00" + number;
        } else if (number < 100) {
            strNum = "0" + number;
        } else {
            strNum = String.valueOf(number);
        }

        return strNum;
    }
}
