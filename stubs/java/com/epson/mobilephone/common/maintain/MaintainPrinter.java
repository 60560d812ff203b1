// STAND-IN (stubs/) for the printer maker's maintenance library (not served); the class comment below says more.
package com.epson.mobilephone.common.maintain;

import android.content.Context;

import com.epson.mobilephone.common.escpr.StandInPrinter;

import java.util.Map;

/**
 * STAND-IN for the printer maker's maintenance library (not served). It talks to the stand-in
 * printer of {@link StandInPrinter}: probing looks for the printer with the given id among those
 * the setting names, status and ink come from the printer's own state, and the maintenance
 * commands run on it (head cleaning uses ink and keeps the printer busy for a while; a nozzle
 * check prints the pattern of each cartridge into the printer's out folder). Only the members the
 * app calls.
 */
public class MaintainPrinter {
    /** Maintenance commands of {@link #doDoMainteCmd}. */
    public static final int EPS_MNT_CLEANING = 2;
    public static final int EPS_MNT_NOZZLE = 3;

    private static final int EPS_ERR_NONE = 0;
    private static final int EPS_ERR_COMM = -1300;
    private static final int EPS_ERR_PRINTER_NOT_SET = -1351;
    private static final int EPS_ERR_CANCELED = -1100;
    private static final int EPS_ERR_INV_ARG = -1;
    private static final int EPS_PRNERR_COMM = 102;

    /** What the printer last reported: its status and its supplies. */
    public static class PrinterInfo {
        private final int[] mStatus = new int[2];
        private final SupplyInfo mSupplyInfo = new SupplyInfo();

        /** status[0] the state (0 idle, 1 printing, 2 busy, 3 cleaning, 4 error), status[1] the error. */
        public int[] getMStatus() {
            return mStatus;
        }

        public SupplyInfo getMSupplyInfo() {
            return mSupplyInfo;
        }
    }

    public static class SupplyInfo {
        public EPS_INK_INFO ink = new EPS_INK_INFO();
    }

    private final PrinterInfo mPrinterInfor = new PrinterInfo();
    private StandInPrinter mProbed;
    /** The printer the last probe found, for {@link com.epson.mobilephone.common.maintain2.MaintainPrinter2}. */
    private static volatile StandInPrinter sProbed;
    private int mSearchPos;
    private volatile boolean mCancelFind;

    public int doInitDriver(Context context, int commMode) {
        StandInPrinter.setContext(context);
        mCancelFind = false;
        return EPS_ERR_NONE;
    }

    /**
     * Looks for the printer with this id; when it answers this library uses it. The print driver
     * ({@link com.epson.mobilephone.common.escpr.EscprLib}) keeps a printer of its own.
     */
    public int doProbePrinter(int timeoutSeconds, int probeType, String printerId) {
        if (printerId == null || printerId.isEmpty()) {
            return EPS_ERR_INV_ARG;
        }
        if (mCancelFind) {
            mCancelFind = false;
            return EPS_ERR_CANCELED;
        }
        StandInPrinter printer = StandInPrinter.findById(printerId);
        if (printer == null) {
            return EPS_ERR_COMM;
        }
        mProbed = printer;
        sProbed = printer;
        return EPS_ERR_NONE;
    }

    public void setMSearchPos(int position) {
        mSearchPos = position;
    }

    /** Takes the printer found by the last probe into use. */
    public int doSetPrinter() {
        if (mProbed == null || mSearchPos != 0) {
            return EPS_ERR_PRINTER_NOT_SET;
        }
        if (!mProbed.refresh()) {
            return EPS_ERR_COMM;
        }
        return EPS_ERR_NONE;
    }

    public static StandInPrinter probed() {
        return sProbed;
    }

    private StandInPrinter printer() {
        return mProbed != null ? mProbed : StandInPrinter.current();
    }

    /** Reads the printer's status into {@link PrinterInfo#getMStatus()}. */
    public int doGetStatus() {
        StandInPrinter printer = printer();
        int[] status = mPrinterInfor.getMStatus();
        if (printer == null) {
            return EPS_ERR_PRINTER_NOT_SET;
        }
        if (!printer.refresh()) {
            status[0] = StandInPrinter.STATE_ERROR;
            status[1] = EPS_PRNERR_COMM;
            return EPS_ERR_COMM;
        }
        int[] now = printer.getStatus();
        status[0] = now[0];
        status[1] = now[1];
        return EPS_ERR_NONE;
    }

    /** Reads the ink levels into {@link SupplyInfo#ink}. */
    public int doGetSupplyInfo() {
        StandInPrinter printer = printer();
        EPS_INK_INFO ink = mPrinterInfor.getMSupplyInfo().ink;
        if (printer == null) {
            return EPS_ERR_PRINTER_NOT_SET;
        }
        if (!printer.refresh()) {
            return EPS_ERR_COMM;
        }
        int i = 0;
        for (Map.Entry<Integer, Integer> cartridge : printer.getInks().entrySet()) {
            if (i >= EPS_INK_INFO.MAX_INK) {
                break;
            }
            ink.names[i] = cartridge.getKey();
            ink.remaining[i] = cartridge.getValue();
            ink.status[i] = EPS_INK_INFO.STATUS_OK;
            i++;
        }
        ink.number = i;
        return EPS_ERR_NONE;
    }

    public int doGetLang() {
        StandInPrinter printer = printer();
        return printer != null ? printer.getLang() : 0;
    }

    public String doGetIp() {
        StandInPrinter printer = printer();
        // The printer's network address: where its remote-operation service answers.
        return printer != null ? printer.getAddress() : "";
    }

    /** Runs head cleaning ({@link #EPS_MNT_CLEANING}) or a nozzle check ({@link #EPS_MNT_NOZZLE}). */
    public int doDoMainteCmd(int command) {
        StandInPrinter printer = printer();
        if (printer == null) {
            return EPS_ERR_PRINTER_NOT_SET;
        }
        if (!printer.refresh()) {
            return EPS_ERR_COMM;
        }
        switch (command) {
            case EPS_MNT_CLEANING:
                return printer.clean();
            case EPS_MNT_NOZZLE:
                return printer.nozzleCheck();
            default:
                return EPS_ERR_INV_ARG;
        }
    }

    public int doCancelFindPrinter() {
        mCancelFind = true;
        return EPS_ERR_NONE;
    }

    public PrinterInfo getMPrinterInfor() {
        return mPrinterInfor;
    }
}
