/*
 * Merges printers found over USB, the local network and WiFi Direct into one UI list, so that one
 * physical printer seen over several paths is shown once. Each addPrinter call classifies the
 * entry by its connection info, compares its MAC address with the entries recorded so far, and
 * then adds it through the ListController, replaces an existing UI entry or drops it. The MAC of
 * the current P2P peer is cached by clearPrinterInfoList, so the same printer seen on the local
 * network is skipped. uiPrinterList is only read, to find indexes; every change to it goes through
 * the ListController.
 */
package com.epson.mobilephone.common.wifidirect;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.AbstractList;
import java.util.ArrayList;

public class WiFiDirectPrinterListUtils {

    private static final String TAG = "WiFiDirectPrinterListUtils";

    private Context mAppContext = null;

    /**
     * Callbacks the owner implements to change the shown list; the index passed to replacePrinter
     * comes from uiPrinterList.indexOf, so it points into that list.
     */
    public interface ListController {
        void replacePrinter(int index, Object printerInfo, int type);
        void addPrinter(Object printerInfo, int type);
    }

    private ListController listController = null;
    private WiFiControl wiFiControl = null;

    /**
     * Keeps the application context rather than the caller's context. innerPrinterList must exist
     * before clearPrinterInfoList runs at the end. curConnectInfo is the connection info that
     * duplicates are judged against.
     */
    public WiFiDirectPrinterListUtils(Context context, AbstractList<Object> uiPrinterList, ListController listController, String curConnectInfo) {
        mAppContext = context.getApplicationContext();
        wiFiControl = WiFiControl.getInstance(mAppContext);
        innerPrinterList = new ArrayList<>();
        this.uiPrinterList = uiPrinterList;
        this.listController = listController;
        this.curConnectInfo = curConnectInfo;
        clearPrinterInfoList();
    }

    enum PRINTER_TYPE {
        USB,
        LOCAL,
        WIFIDIRECT
    }

    /**
     * p2pPrinterMacAddr is null when there is no P2P connection or when the peer's MAC is excluded
     * by MacAddrFilter.
     */
    private String curConnectInfo;
    private String p2pPrinterMacAddr;

    /**
     * LOCAL entries keep their connect info in ip with ssid null; WIFIDIRECT entries keep it in
     * ssid with ip null. printer is the object handed to the controller, used later to find its UI
     * index.
     */
    private class PrinterInfo {
        PRINTER_TYPE type;
        String macAddr;
        String ip;
        String ssid;
        Object printer;
        public PrinterInfo( PRINTER_TYPE type, String macAddr, String ip, String ssid, Object printer ){
            this.type = type;
            this.macAddr = macAddr;
            this.ip = ip;
            this.ssid = ssid;
            this.printer = printer;
        }
    }

    /**
     * Holds every recorded LOCAL and WIFIDIRECT entry, including those that were dropped from or
     * replaced in the UI. USB entries are never recorded.
     */
    private ArrayList<PrinterInfo> innerPrinterList = null;
    private AbstractList<Object> uiPrinterList = null;

    /**
     * Resets duplicate tracking, for example before a new search, and refreshes the cached P2P
     * MAC.
     */
    public void clearPrinterInfoList(){
        EPLog.d(TAG, "clearPrinterInfoList()");
        innerPrinterList.clear();
        updateP2pPrinterMacAddr();
    }

    /**
     * Converts the peer's P2P address with a different WiFiControl helper depending on whether
     * this device is the group owner.
     */
    public void updateP2pPrinterMacAddr(){
        EPLog.d(TAG, "updateP2pPrinterMacAddr()");
        WifiP2pUtils.ConnectionInfo p2pConnectionInfo = WifiP2pUtils.getInstance(mAppContext).getConnectionInfo();
        if (p2pConnectionInfo == null) {
            p2pPrinterMacAddr = null;
        } else {
            if (p2pConnectionInfo.isGroupOwnerThisDevice) {
                p2pPrinterMacAddr = WiFiControl.p2pAddr2PtrAddr(p2pConnectionInfo.p2PMacAdder, p2pConnectionInfo.printerName);
            } else {
                p2pPrinterMacAddr = WiFiControl.p2pAddr2PtrAddrP2P(p2pConnectionInfo.p2PMacAdder, p2pConnectionInfo.printerName);
            }
            // The exclusion check always uses the group-owner form of the address, whichever form
            // was stored above.
            String curPrinterMacAddr = WiFiControl.p2pAddr2PtrAddr(p2pConnectionInfo.p2PMacAdder, p2pConnectionInfo.printerName);
            if (MacAddrFilter.getInstance(mAppContext).isExcludedMacAddress(curPrinterMacAddr)) {
                p2pPrinterMacAddr = null;
            }
        }
    }

    /**
     * Falls back to defaultStr when connectInfo is null, or when the saved info is of SimpleAP
     * type, the current SSID is a SimpleAP one and coarse location permission is not granted;
     * otherwise returns connectInfo.
     */
    public static String getCurPrinterString(Activity context, String defaultStr, String connectInfo) {
        String curPrinterStr = null;

        if (connectInfo == null) {
            curPrinterStr = defaultStr;
        } else {
            if (WiFiControl.ConnectType.SimpleAP.equals(WiFiControl.getSSIDType(connectInfo)) &&
                    WiFiControl.isSimpleAP(WiFiUtils.getInstance(context).getCurSSID()) &&
                    PackageManager.PERMISSION_GRANTED !=
                            context.checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION)) {
                curPrinterStr = defaultStr;
            } else {
                curPrinterStr = connectInfo;
            }
        }
        return curPrinterStr;
    }

    /**
     * type is passed through to the controller unchanged. Whether an entry is added, replaced or
     * dropped depends on entries recorded earlier, so the order of calls changes the result.
     */
    public void addPrinter(Object printer, int type, String connectInfo, String macAddress) {
        switch (getType(connectInfo)) {
            case USB:
                listController.addPrinter(printer, type);
                break;

            case LOCAL: {
                // A LOCAL entry without a MAC is neither shown nor recorded, so later entries
                // cannot match it.
                if (macAddress==null || macAddress.isEmpty()) {
                    EPLog.w(TAG, "Invalid MacAddress");
                    break;
                }

                //まずp2pで通信してるかどうか
                if( macAddress.equals(p2pPrinterMacAddr) ) {
                    //p2pのプリンター
                    //ローカルで通信はしない。
                    EPLog.d(TAG, "Ignore Printer. This printer communicates via P2P" + ":" + connectInfo);
                    break;
                }

                // Only WIFIDIRECT entries are compared. Example: a WiFi Direct entry with MAC A is
                // shown, then a local entry with MAC A arrives; it takes that entry's UI index. If
                // that entry's printer is no longer in the UI, the search continues and the local
                // entry is added.
                boolean bAdd = true;
                for (PrinterInfo printerInfo : innerPrinterList) {
                    // Only entries that are not LOCAL are compared
                    if( PRINTER_TYPE.LOCAL.equals(printerInfo.type) )
                        continue;
                    String localMacAddr = printerInfo.macAddr;
                    if (macAddress != null && macAddress.equals(localMacAddr) == true ) {
                        //同一のものがあるから追加しない
                        EPLog.d(TAG, "Replace Duplicate Printer:" + printerInfo.ssid + "->" + connectInfo);

                        int index = this.uiPrinterList.indexOf((printerInfo.printer));
                        if(-1 != index) {
                            listController.replacePrinter(index, printer, type);
                            bAdd = false;
                            break;
                        }
                        EPLog.e(TAG, "Illegal curPrinterList1 (Maybe replaced)" + ":" + connectInfo);
                    }
                }

                if (bAdd) {
                    listController.addPrinter(printer, type);
                }

                // Recorded even after a replacement, so later WiFi Direct entries with the same
                // MAC still find it.
                PrinterInfo printerInfo = new PrinterInfo(PRINTER_TYPE.LOCAL, macAddress, connectInfo, null, printer);
                innerPrinterList.add(printerInfo);
                break;
            }

            // Entries with an empty MAC are skipped. The loop does not stop at a WIFIDIRECT match,
            // so several earlier entries can each affect bAdd or be replaced.
            case WIFIDIRECT: {
                boolean bAdd = true;
                search:
                for (PrinterInfo printerInfo : innerPrinterList) {
                    String localMacAddr = printerInfo.macAddr;
                    if (localMacAddr==null || localMacAddr.isEmpty()) {
                        EPLog.w(TAG, "Invalid MacAddress");
                        continue;
                    }

                    // For a new SimpleAP entry with the same MAC, it is dropped unless it equals
                    // curConnectInfo. For a new WiFiP2P entry, the earlier entry is replaced
                    // unless that earlier entry is the current connection.
                    if( PRINTER_TYPE.WIFIDIRECT.equals(printerInfo.type) == true ) {
                        //P2P vs P2Pの対戦
                        if (localMacAddr != null && localMacAddr.equals(macAddress)) {
                            switch (WiFiControl.getSSIDType(connectInfo)) {
                                case SimpleAP:
                                    if( connectInfo.equals(this.curConnectInfo) == false ){
                                        //同一のものがあるから追加しない
                                        EPLog.d(TAG, "Found Duplicate Printer:" + printerInfo.ssid + "(" + connectInfo + ")");
                                        bAdd = false;
                                    }
                                    break;
                                case WiFiP2P: {
                                    if( printerInfo.ssid.equals(this.curConnectInfo) == false ){
                                        EPLog.d(TAG, "Replace Duplicate Printer:" + printerInfo.ssid + "->" + connectInfo);
                                        int index = this.uiPrinterList.indexOf((printerInfo.printer));
                                        if (-1 != index) {
                                            listController.replacePrinter(index, printer, type);
                                            bAdd = false;
                                        } else {
                                            EPLog.e(TAG, "Illegal curPrinterList2 (Maybe replaced)" + ":" + connectInfo);
                                        }
                                    }
                                    break;
                                }
                                default:
                                    EPLog.w(TAG, "Invalid Type");
                                    break;
                            }
                        }
                    }else {
                        //同一時に存在する（旧P2Pから見た場合）
                        // インターネットから来た | SimpleAPから来た
                        String p2pPrinterMacAddr = WiFiControl.p2pPtrAddr2PtrAddr(localMacAddr);
                        // A recorded LOCAL entry matches either by its own MAC or by the MAC after
                        // p2pPtrAddr2PtrAddr conversion.
                        if ((localMacAddr != null && localMacAddr.equals(macAddress)) ||
                                (p2pPrinterMacAddr != null && p2pPrinterMacAddr.equals(macAddress))) {
                            // When this returns null, the new entry is dropped as a duplicate of
                            // the local one.
                            String ap = wiFiControl.getCurConnectInfo(localMacAddr);
                            if(ap != null){
                                //すでに繋がっている
                                switch (WiFiControl.getSSIDType(connectInfo)) {
                                    case SimpleAP:
                                        // The new SimpleAP entry replaces the local one only when
                                        // the connect info found for that MAC equals
                                        // curConnectInfo; otherwise it is dropped.
                                        if( ap.equals(this.curConnectInfo) == true ){
                                            EPLog.d(TAG, "Replace Duplicate Printer:" + printerInfo.ip + "->" + connectInfo);
                                            int index = this.uiPrinterList.indexOf((printerInfo.printer));
                                            if(-1 == index) {
                                                EPLog.e(TAG, "Illegal curPrinterList3 (Maybe replaced)" + ":" + connectInfo);
                                                // bAdd is left unchanged and the next recorded entry
                                                // is checked.
                                                continue;
                                            }
                                            listController.replacePrinter(index, printer, type);
                                        }else {
                                            EPLog.d(TAG, "Found Duplicate Printer:" + printerInfo.ip + "(" + connectInfo + ")");
                                        }
                                        break;
                                    default:
                                        // Exits the whole loop with bAdd still true, so a matched
                                        // entry that is not of SimpleAP type is added.
                                        break search;
                                }
                            }else{
                                EPLog.d(TAG, "Found Duplicate Printer:" + printerInfo.ip + "(" + connectInfo + ")");
                            }
                            //同一のものがあるから追加しない
                            bAdd = false;
                            break;
                        }
                    }
                }
                if (bAdd)
                    listController.addPrinter(printer, type);

                // Every WIFIDIRECT entry is recorded, whether it was shown, replaced or dropped.
                PrinterInfo printerInfo = new PrinterInfo( PRINTER_TYPE.WIFIDIRECT, macAddress, null, connectInfo, printer );
                innerPrinterList.add( printerInfo );
                break;
            }

            default:
                EPLog.w(TAG, "Un known Type");
                break;
        }
    }

    /**
     * Any connect info that getSSIDType recognises is WIFIDIRECT; among the rest, the exact string
     * "USB" is USB and everything else, null included, is LOCAL.
     */
    private PRINTER_TYPE getType(String connectInfo) {
        if (WiFiControl.ConnectType.NONE.equals(WiFiControl.getSSIDType(connectInfo))) {
            if ("USB".equals(connectInfo))
                return  PRINTER_TYPE.USB;
            else
                return  PRINTER_TYPE.LOCAL;
        }else{
            return  PRINTER_TYPE.WIFIDIRECT;
        }
    }

}
