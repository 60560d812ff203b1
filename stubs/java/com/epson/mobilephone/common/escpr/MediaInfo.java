// STAND-IN (stubs/) for the media tables of the printer maker's driver library (not served); the class comment below says more.
package com.epson.mobilephone.common.escpr;

import com.epson.mobilephone.common.PrintingLib.define.Constants;
import com.epson.mobilephone.common.PrintingLib.define.Constants.ColorName;
import com.epson.mobilephone.common.PrintingLib.define.Constants.MediaName;
import com.epson.mobilephone.common.PrintingLib.define.Constants.PaperName;
import com.epson.mobilephone.creative.R;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * STAND-IN for the media tables of the printer maker's driver library (not served): which label
 * (string resource) goes with a paper size, paper type, layout, quality, paper source, colour
 * mode, duplex, feed direction, date print and photo enhance code; which paper type a paper size
 * defaults to; the geometry of each paper size at 360 dpi; and the texts of printer errors,
 * printer states and ink colours. Only the members the app uses.
 */
public interface MediaInfo {

    /**
     * A code to value table. For the label tables the value is a string resource id; a code the
     * table does not know gives a plain "other" label so a screen never looks up resource 0.
     */
    abstract class AbstractInfo {
        protected final Hashtable<Integer, Integer> mTable = new Hashtable<>();

        protected int getDefault(int key) {
            return R.string.escpr_unknown_setting;
        }

        public int getStringId(int key) {
            Integer value = mTable.get(key);
            return value != null ? value : getDefault(key);
        }

        public int getID(int key) {
            return getStringId(key);
        }

        public void putID(int key, int value) {
            mTable.put(key, value);
        }

        public Enumeration<Integer> getKeys() {
            return mTable.keys();
        }

        public void destructor() {
            mTable.clear();
        }
    }

    class PaperSize extends AbstractInfo {
        public PaperSize() {
            putID(PaperName.EPS_MSID_A4.getCode(), R.string.EPS_MSID_A4);
            putID(PaperName.EPS_MSID_LETTER.getCode(), R.string.EPS_MSID_LETTER);
            putID(PaperName.EPS_MSID_LEGAL.getCode(), R.string.EPS_MSID_LEGAL);
            putID(PaperName.EPS_MSID_A5.getCode(), R.string.EPS_MSID_A5);
            putID(PaperName.EPS_MSID_A6.getCode(), R.string.EPS_MSID_A6);
            putID(PaperName.EPS_MSID_B5.getCode(), R.string.EPS_MSID_B5);
            putID(PaperName.EPS_MSID_B6.getCode(), R.string.EPS_MSID_B6);
            putID(PaperName.EPS_MSID_EXECUTIVE.getCode(), R.string.EPS_MSID_EXECUTIVE);
            putID(PaperName.EPS_MSID_HALFLETTER.getCode(), R.string.EPS_MSID_HALFLETTER);
            putID(PaperName.EPS_MSID_16K.getCode(), R.string.EPS_MSID_16K);
            putID(PaperName.EPS_MSID_4X6.getCode(), R.string.EPS_MSID_4X6);
            putID(PaperName.EPS_MSID_8_5X13.getCode(), R.string.EPS_MSID_8_5X13);
            putID(PaperName.EPS_MSID_8X10.getCode(), R.string.EPS_MSID_8X10);
            putID(PaperName.EPS_MSID_10X12.getCode(), R.string.EPS_MSID_10X12);
            putID(PaperName.EPS_MSID_L.getCode(), R.string.EPS_MSID_L);
            putID(PaperName.EPS_MSID_POSTCARD.getCode(), R.string.EPS_MSID_POSTCARD);
            putID(PaperName.EPS_MSID_2L.getCode(), R.string.EPS_MSID_2L);
            putID(PaperName.EPS_MSID_CARD_54X86.getCode(), R.string.EPS_MSID_CARD_54X86);
            putID(PaperName.EPS_MSID_BUZCARD_55X91.getCode(), R.string.EPS_MSID_BUZCARD_55X91);
            putID(PaperName.EPS_MSID_ENV_10_P.getCode(), R.string.EPS_MSID_ENV_10_P);
            putID(PaperName.EPS_MSID_ENV_DL_P.getCode(), R.string.EPS_MSID_ENV_DL_P);
            putID(PaperName.EPS_MSID_CHOKEI_3.getCode(), R.string.EPS_MSID_CHOKEI_3);
            putID(PaperName.EPS_MSID_CHOKEI_4.getCode(), R.string.EPS_MSID_CHOKEI_4);
            putID(PaperName.EPS_MSID_YOKEI_1.getCode(), R.string.EPS_MSID_YOKEI_1);
            putID(PaperName.EPS_MSID_YOKEI_2.getCode(), R.string.EPS_MSID_YOKEI_2);
            putID(PaperName.EPS_MSID_HIVISION.getCode(), R.string.EPS_MSID_HIVISION);
            putID(PaperName.EPS_MSID_YOKEI_3.getCode(), R.string.EPS_MSID_YOKEI_3);
            putID(PaperName.EPS_MSID_YOKEI_4.getCode(), R.string.EPS_MSID_YOKEI_4);
            putID(PaperName.EPS_MSID_A3.getCode(), R.string.EPS_MSID_A3);
            putID(PaperName.EPS_MSID_B4.getCode(), R.string.EPS_MSID_B4);
            putID(PaperName.EPS_MSID_USB.getCode(), R.string.EPS_MSID_USB);
        }
    }

    class PaperType extends AbstractInfo {
        public PaperType() {
            putID(MediaName.EPS_MTID_PLAIN.getCode(), R.string.EPS_MTID_PLAIN);
            putID(MediaName.EPS_MTID_MATTE.getCode(), R.string.EPS_MTID_MATTE);
            putID(MediaName.EPS_MTID_PGPHOTO.getCode(), R.string.EPS_MTID_PGPHOTO);
            putID(MediaName.EPS_MTID_PSPHOTO.getCode(), R.string.EPS_MTID_PSPHOTO);
            putID(MediaName.EPS_MTID_ENVELOPE.getCode(), R.string.EPS_MTID_ENVELOPE);
            putID(MediaName.EPS_MTID_IRON.getCode(), R.string.EPS_MTID_IRON);
            putID(MediaName.EPS_MTID_MINIPHOTO.getCode(), R.string.EPS_MTID_MINIPHOTO);
            putID(MediaName.EPS_MTID_PLATINA.getCode(), R.string.EPS_MTID_PLATINA);
            putID(MediaName.EPS_MTID_LCPP.getCode(), R.string.EPS_MTID_LCPP);
            putID(MediaName.EPS_MTID_HAGAKIINKJET.getCode(), R.string.EPS_MTID_HAGAKIINKJET);
            putID(MediaName.EPS_MTID_GLOSSYHAGAKI.getCode(), R.string.EPS_MTID_GLOSSYHAGAKI);
            putID(MediaName.EPS_MTID_PHOTOINKJET2.getCode(), R.string.EPS_MTID_PHOTOINKJET2);
            putID(MediaName.EPS_MTID_GLOSSYCAST.getCode(), R.string.EPS_MTID_GLOSSYCAST);
            putID(MediaName.EPS_MTID_VELVETFINEART.getCode(), R.string.EPS_MTID_VELVETFINEART);
            putID(MediaName.EPS_MTID_HAGAKIRECL.getCode(), R.string.EPS_MTID_HAGAKIRECL);
            putID(MediaName.EPS_MTID_BS_HALFGLOSSY_DS.getCode(), R.string.EPS_MTID_BS_HALFGLOSSY_DS);
            putID(MediaName.EPS_MTID_BUSINESS_PLAIN.getCode(), R.string.EPS_MTID_BUSINESS_PLAIN);
            putID(MediaName.EPS_MTID_CDDVD.getCode(), R.string.EPS_MTID_CDDVD);
            putID(MediaName.EPS_MTID_PVC_IDCARD.getCode(), R.string.EPS_MTID_PVC_IDCARD);
            putID(MediaName.EPS_MTID_HAGAKIATENA.getCode(), R.string.EPS_MTID_HAGAKIATENA);
        }
    }

    /** The paper type each paper size starts with: photo sizes photo paper, envelopes envelope. */
    class PaperSizeType extends AbstractInfo {
        public PaperSizeType() {
            for (PaperName name : PaperName.values()) {
                putID(name.getCode(), defaultTypeOf(name).getCode());
            }
        }

        @Override
        protected int getDefault(int key) {
            return MediaName.EPS_MTID_PLAIN.getCode();
        }

        private static MediaName defaultTypeOf(PaperName name) {
            switch (name) {
                case EPS_MSID_L:
                case EPS_MSID_2L:
                case EPS_MSID_4X6:
                case EPS_MSID_8X10:
                case EPS_MSID_10X12:
                case EPS_MSID_HIVISION:
                case EPS_MSID_CARD_54X86:
                case EPS_MSID_BUZCARD_55X91:
                    return MediaName.EPS_MTID_PGPHOTO;
                case EPS_MSID_POSTCARD:
                    return MediaName.EPS_MTID_HAGAKIINKJET;
                case EPS_MSID_ENV_10_P:
                case EPS_MSID_ENV_DL_P:
                case EPS_MSID_CHOKEI_3:
                case EPS_MSID_CHOKEI_4:
                case EPS_MSID_YOKEI_1:
                case EPS_MSID_YOKEI_2:
                case EPS_MSID_YOKEI_3:
                case EPS_MSID_YOKEI_4:
                    return MediaName.EPS_MTID_ENVELOPE;
                default:
                    return MediaName.EPS_MTID_PLAIN;
            }
        }
    }

    class Layout extends AbstractInfo {
        public Layout() {
            putID(1, R.string.EPS_MLID_BORDERLESS);
            putID(2, R.string.EPS_MLID_BORDERS);
            putID(4, R.string.EPS_MLID_CDLABEL);
            putID(16, R.string.EPS_MLID_DIVIDE16);
        }
    }

    class Quality extends AbstractInfo {
        public Quality() {
            putID(1, R.string.EPS_MQID_DRAFT);
            putID(2, R.string.EPS_MQID_NORMAL);
            putID(4, R.string.EPS_MQID_HIGH);
        }
    }

    class PaperSource extends AbstractInfo {
        public PaperSource() {
            putID(1, R.string.EPS_MPID_REAR);
            putID(2, R.string.EPS_MPID_FRONT);
            putID(8, R.string.EPS_MPID_CDTRAY);
            putID(16, R.string.EPS_MPID_MANUAL);
            putID(128, R.string.EPS_MPID_AUTO);
        }
    }

    /** Photo enhance (APF): 1 is off, 0 is on. */
    class PhotoeEhance extends AbstractInfo {
        public PhotoeEhance() {
            putID(0, R.string.EPS_APF_ON);
            putID(1, R.string.EPS_APF_OFF);
        }
    }

    class Color extends AbstractInfo {
        public Color() {
            putID(0, R.string.EPS_COLOR_COMPOSITE);
            putID(1, R.string.EPS_CM_MONOCHROME);
        }
    }

    class Duplex extends AbstractInfo {
        public Duplex() {
            putID(0, R.string.EPS_DUPLEX_NONE);
            putID(1, R.string.EPS_DUPLEX_LONG);
            putID(2, R.string.EPS_DUPLEX_SHORT);
        }
    }

    class FeedDirection extends AbstractInfo {
        public FeedDirection() {
            putID(0, R.string.EPS_FEEDDIR_PORTRAIT);
            putID(1, R.string.EPS_FEEDDIR_LANDSCAPE);
        }
    }

    class PrintDate extends AbstractInfo {
        public PrintDate() {
            putID(0, R.string.EPS_PRINTDATE_NONE);
            putID(1, R.string.EPS_PRINTDATE_YYMMDD);
            putID(2, R.string.EPS_PRINTDATE_MMDDYY);
            putID(3, R.string.EPS_PRINTDATE_DDMMYY);
        }
    }

    /**
     * Geometry of each paper size, worked out from its size in millimetres at 360 dpi: 42-dot
     * (3 mm) borders, and a borderless print that reaches 48 dots past the left and right edges,
     * 42 past the top and 70 past the bottom.
     */
    class PaperSize_constants {
        /** Dots per inch of the geometry. */
        private static final int RESOLUTION = 360;
        private static final int BORDER = 42;
        private static final int OVER_SIDE = 48;
        private static final int OVER_TOP = 42;
        private static final int OVER_BOTTOM = 70;

        /** Geometry of a paper size, or null for a size the driver does not know. */
        public Info_paper getStringId(int paperSize) {
            return build(paperSize, OVER_BOTTOM);
        }

        /** The same geometry with a borderless print that reaches as far past the bottom as the top. */
        public Info_paper getStringIdForFormPrint(int paperSize) {
            return build(paperSize, OVER_TOP);
        }

        private static Info_paper build(int paperSize, int overBottom) {
            float[] mm = millimetres(paperSize);
            if (mm == null) {
                return null;
            }
            int w = dots(mm[0]);
            int h = dots(mm[1]);
            return new Info_paper(w, h, w - 2 * BORDER, h - 2 * BORDER,
                    -OVER_SIDE, -OVER_TOP, w + 2 * OVER_SIDE, h + OVER_TOP + overBottom,
                    BORDER, BORDER, BORDER, BORDER,
                    -OVER_SIDE, -overBottom);
        }

        private static int dots(float mm) {
            return Math.round(mm * RESOLUTION / 25.4f);
        }

        private static float[] millimetres(int paperSize) {
            for (PaperName name : PaperName.values()) {
                if (name.getCode() != paperSize) {
                    continue;
                }
                switch (name) {
                    case EPS_MSID_A3: return new float[]{297f, 420f};
                    case EPS_MSID_B4: return new float[]{257f, 364f};
                    case EPS_MSID_A4: return new float[]{210f, 297f};
                    case EPS_MSID_LETTER: return new float[]{215.9f, 279.4f};
                    case EPS_MSID_LEGAL: return new float[]{215.9f, 355.6f};
                    case EPS_MSID_A5: return new float[]{148f, 210f};
                    case EPS_MSID_A6: return new float[]{105f, 148f};
                    case EPS_MSID_B5: return new float[]{182f, 257f};
                    case EPS_MSID_B6: return new float[]{128f, 182f};
                    case EPS_MSID_EXECUTIVE: return new float[]{184.2f, 266.7f};
                    case EPS_MSID_HALFLETTER: return new float[]{139.7f, 215.9f};
                    case EPS_MSID_16K: return new float[]{195f, 270f};
                    case EPS_MSID_4X6: return new float[]{101.6f, 152.4f};
                    case EPS_MSID_8_5X13: return new float[]{215.9f, 330.2f};
                    case EPS_MSID_8X10: return new float[]{203.2f, 254f};
                    case EPS_MSID_10X12: return new float[]{254f, 304.8f};
                    case EPS_MSID_L: return new float[]{89f, 127f};
                    case EPS_MSID_2L: return new float[]{127f, 178f};
                    case EPS_MSID_POSTCARD: return new float[]{100f, 148f};
                    case EPS_MSID_CARD_54X86: return new float[]{54f, 86f};
                    case EPS_MSID_BUZCARD_55X91: return new float[]{55f, 91f};
                    case EPS_MSID_HIVISION: return new float[]{101.6f, 180.6f};
                    case EPS_MSID_ENV_10_P: return new float[]{104.8f, 241.3f};
                    case EPS_MSID_ENV_DL_P: return new float[]{110f, 220f};
                    case EPS_MSID_CHOKEI_3: return new float[]{120f, 235f};
                    case EPS_MSID_CHOKEI_4: return new float[]{90f, 205f};
                    case EPS_MSID_YOKEI_1: return new float[]{120f, 176f};
                    case EPS_MSID_YOKEI_2: return new float[]{114f, 162f};
                    case EPS_MSID_YOKEI_3: return new float[]{98f, 148f};
                    case EPS_MSID_YOKEI_4: return new float[]{105f, 235f};
                    case EPS_MSID_USB: return new float[]{279.4f, 431.8f};
                    default: return null;
                }
            }
            return null;
        }
    }

    /**
     * Texts of the error codes the driver and the app report: index 0 the message, index 1 the
     * title; null for a code with no text.
     */
    class ErrorTable {
        public static Integer[] getStringId(int error) {
            switch (error) {
                case -1100:
                case -1300:
                case -1351:
                case -11001:
                case -11005:
                case -13001:
                case 102:
                    return new Integer[]{R.string.EPS_PRNERR_COMM2, R.string.EPS_PRNERR_COMM_TITLE1};
                case -11006:
                case 1:
                    return new Integer[]{R.string.EPS_PRNERR_GENERAL_MSG, R.string.EPS_PRNERR_GENERAL_TITLE};
                case 3:
                    return new Integer[]{R.string.EPS_PRNERR_COVEROPEN_MSG, R.string.EPS_PRNERR_COVEROPEN_TITLE};
                case 4:
                    return new Integer[]{R.string.EPS_PRNERR_PAPEROUT_MSG, R.string.EPS_PRNERR_PAPEROUT_TITLE};
                case 5:
                    return new Integer[]{R.string.EPS_PRNERR_PAPERJAM_MSG, R.string.EPS_PRNERR_PAPERJAM_TITLE};
                case 6:
                    return new Integer[]{R.string.EPS_PRNERR_INKOUT_MSG, R.string.EPS_PRNERR_INKOUT_TITLE};
                case 100:
                    return new Integer[]{R.string.EPS_PRNERR_BUSY_MSG, R.string.EPS_PRNERR_BUSY_TITLE};
                case 103:
                    return new Integer[]{R.string.EPS_PRNERR_CEMPTY_MSG, R.string.EPS_PRNERR_CEMPTY_TITLE};
                case 104:
                    return new Integer[]{R.string.EPS_PRNERR_CFAIL_MSG, R.string.EPS_PRNERR_CFAIL_TITLE};
                case 108:
                    return new Integer[]{R.string.EPS_PRNERR_DISABEL_CLEANING_MSG, R.string.EPS_PRNERR_DISABEL_CLEANING_TITLE};
                default:
                    return null;
            }
        }
    }

    /** Texts of the printer states 0 to 3: index 0 the title, index 1 the detail. */
    class StatusTable {
        public static Integer[] getStringId(int status) {
            switch (status) {
                case 0:
                    return new Integer[]{R.string.EPS_PRNST_IDLE_TITLE, R.string.EPS_PRNST_IDLE_MSG};
                case 1:
                    return new Integer[]{R.string.EPS_PRNST_PRINTING_TITLE, R.string.EPS_PRNST_PRINTING_MSG};
                case 2:
                    return new Integer[]{R.string.EPS_PRNST_BUSY_TITLE, R.string.EPS_PRNST_BUSY_MSG};
                case 3:
                    return new Integer[]{R.string.EPS_PRNST_CLEANING_TITLE, R.string.EPS_PRNST_CLEANING_MSG};
                default:
                    return null;
            }
        }
    }

    /**
     * An ink colour (its {@link Constants.ColorName} ordinal): index 0 the drawable of its level
     * bar, index 1 its name. A new array each time, so a caller may change it.
     */
    class ColorTable {
        public static Integer[] getColorName(int color) {
            if (color < 0 || color >= ColorName.values().length) {
                return null;
            }
            switch (ColorName.values()[color]) {
                case EPS_COLOR_BLACK:
                    return new Integer[]{R.drawable.escpr_ink_black, R.string.EPS_COLOR_BLACK};
                case EPS_COLOR_CYAN:
                    return new Integer[]{R.drawable.escpr_ink_cyan, R.string.EPS_COLOR_CYAN};
                case EPS_COLOR_MAGENTA:
                    return new Integer[]{R.drawable.escpr_ink_magenta, R.string.EPS_COLOR_MAGENTA};
                case EPS_COLOR_YELLOW:
                    return new Integer[]{R.drawable.escpr_ink_yellow, R.string.EPS_COLOR_YELLOW};
                case EPS_COLOR_LIGHTCYAN:
                    return new Integer[]{R.drawable.escpr_ink_lightcyan, R.string.EPS_COLOR_LIGHTCYAN};
                case EPS_COLOR_LIGHTMAGENTA:
                    return new Integer[]{R.drawable.escpr_ink_lightmagenta, R.string.EPS_COLOR_LIGHTMAGENTA};
                case EPS_COLOR_PHOTOBLACK:
                    return new Integer[]{R.drawable.escpr_ink_black, R.string.EPS_COLOR_PHOTOBLACK};
                case EPS_COLOR_MATTEBLACK:
                    return new Integer[]{R.drawable.escpr_ink_black, R.string.EPS_COLOR_MATTEBLACK};
                case EPS_COLOR_GRAY:
                    return new Integer[]{R.drawable.escpr_ink_gray, R.string.EPS_COLOR_GRAY};
                case EPS_COLOR_COMPOSITE:
                    return new Integer[]{R.drawable.escpr_ink_composite, R.string.EPS_COLOR_COMPOSITE};
                default:
                    return null;
            }
        }
    }
}
