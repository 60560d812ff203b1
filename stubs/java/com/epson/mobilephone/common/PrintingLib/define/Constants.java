// STAND-IN (stubs/) for the constants of the printer maker's driver library (not served); the class comment below says more.
package com.epson.mobilephone.common.PrintingLib.define;

/**
 * STAND-IN for the constants of the printer maker's driver library (not served). Only the names
 * that the app uses, plus the paper sizes, media types and ink colours that the stand-in printer
 * itself knows (see {@link com.epson.mobilephone.common.escpr.MediaInfo}). The numbers of the
 * sizes and types the app names as literals (A4 = 0, Letter = 1, Legal = 2, A5 = 3, A3 = 62,
 * B4 = 63, card 54x86 = 35, plain paper = 0, ...) are taken from the app; the others are this
 * stand-in's own.
 */
public class Constants {

    /** Paper sizes (EPS_MSID_*) with the code the driver uses for them. */
    public enum PaperName {
        EPS_MSID_A4(0),
        EPS_MSID_LETTER(1),
        EPS_MSID_LEGAL(2),
        EPS_MSID_A5(3),
        EPS_MSID_A6(4),
        EPS_MSID_B5(5),
        EPS_MSID_B6(6),
        EPS_MSID_EXECUTIVE(7),
        EPS_MSID_HALFLETTER(8),
        EPS_MSID_16K(9),
        EPS_MSID_4X6(10),
        EPS_MSID_8_5X13(11),
        EPS_MSID_8X10(12),
        EPS_MSID_10X12(13),
        EPS_MSID_L(15),
        EPS_MSID_POSTCARD(16),
        EPS_MSID_2L(28),
        EPS_MSID_CARD_54X86(35),
        EPS_MSID_BUZCARD_55X91(36),
        EPS_MSID_ENV_10_P(37),
        EPS_MSID_ENV_DL_P(38),
        EPS_MSID_CHOKEI_3(39),
        EPS_MSID_CHOKEI_4(40),
        EPS_MSID_YOKEI_1(41),
        EPS_MSID_YOKEI_2(42),
        EPS_MSID_HIVISION(43),
        EPS_MSID_YOKEI_3(44),
        EPS_MSID_YOKEI_4(45),
        EPS_MSID_A3(62),
        EPS_MSID_B4(63),
        EPS_MSID_USB(64);

        private final int code;

        PaperName(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Media (paper) types (EPS_MTID_*) with the code the driver uses for them. */
    public enum MediaName {
        EPS_MTID_PLAIN(0),
        EPS_MTID_MATTE(5),
        EPS_MTID_PGPHOTO(11),
        EPS_MTID_PSPHOTO(12),
        EPS_MTID_ENVELOPE(13),
        EPS_MTID_IRON(14),
        EPS_MTID_MINIPHOTO(15),
        EPS_MTID_PLATINA(25),
        EPS_MTID_LCPP(27),
        EPS_MTID_HAGAKIINKJET(28),
        EPS_MTID_GLOSSYHAGAKI(29),
        EPS_MTID_PHOTOINKJET2(38),
        EPS_MTID_GLOSSYCAST(42),
        EPS_MTID_VELVETFINEART(44),
        EPS_MTID_HAGAKIRECL(52),
        EPS_MTID_BS_HALFGLOSSY_DS(71),
        EPS_MTID_BUSINESS_PLAIN(90),
        EPS_MTID_CDDVD(91),
        EPS_MTID_PVC_IDCARD(92),
        EPS_MTID_HAGAKIATENA(98);

        private final int code;

        MediaName(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Ink colours; an ink's code is its ordinal. */
    public enum ColorName {
        EPS_COLOR_BLACK,
        EPS_COLOR_CYAN,
        EPS_COLOR_MAGENTA,
        EPS_COLOR_YELLOW,
        EPS_COLOR_LIGHTCYAN,
        EPS_COLOR_LIGHTMAGENTA,
        EPS_COLOR_PHOTOBLACK,
        EPS_COLOR_MATTEBLACK,
        EPS_COLOR_GRAY,
        EPS_COLOR_COMPOSITE
    }

    /** Which slot data an ID card (PVC) job prints. */
    public enum IDCardDataPos {
        EPS_IDCARDPOS_SLOT1,
        EPS_IDCARDPOS_SLOT2,
        EPS_IDCARDPOS_SLOT1_SLOT2
    }
}
