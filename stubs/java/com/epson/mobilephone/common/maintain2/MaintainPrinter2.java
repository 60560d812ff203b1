// STAND-IN (stubs/) for the printer maker's second maintenance library (not served); the class comment below says more.
package com.epson.mobilephone.common.maintain2;

import com.epson.mobilephone.common.escpr.EscprLib;
import com.epson.mobilephone.common.escpr.StandInPrinter;
import com.epson.mobilephone.common.maintain.MaintainPrinter;

import java.util.EnumMap;

/**
 * STAND-IN for the second maintenance library of the printer maker (not served): reads the
 * firmware versions of the printer the maintenance library probed ({@link MaintainPrinter#probed},
 * a stand-in printer of {@link StandInPrinter}, keys
 * firmware_main and firmware_net of its printer.properties). Only the members the app calls.
 */
public class MaintainPrinter2 {
    private static final int EPS_ERR_NONE = 0;
    private static final int EPS_ERR_COMM = -1300;
    private static final int EPS_ERR_PRINTER_NOT_SET = -1351;

    private static final MaintainPrinter2 sInstance = new MaintainPrinter2();

    public static MaintainPrinter2 getInstance() {
        return sInstance;
    }

    private MaintainPrinter2() {
    }

    /** Fills in the firmware versions the printer reports; an item it does not report is left out. */
    public int getFirmwareInfoEx(EnumMap<EscprLib.PrinterFirmInfoEx, String> firmInfo) {
        StandInPrinter printer = MaintainPrinter.probed();
        if (printer == null) {
            return EPS_ERR_PRINTER_NOT_SET;
        }
        if (!printer.refresh()) {
            return EPS_ERR_COMM;
        }
        if (printer.getFirmwareMain() != null) {
            firmInfo.put(EscprLib.PrinterFirmInfoEx.MainVer, printer.getFirmwareMain());
        }
        if (printer.getFirmwareNet() != null) {
            firmInfo.put(EscprLib.PrinterFirmInfoEx.NetVer, printer.getFirmwareNet());
        }
        return EPS_ERR_NONE;
    }
}
