package com.epson.mobilephone.common.wifidirect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

/**
 * A class that unites WiFi Direct processing in each application.
 *
 */
public class WiFiDirectManager {
    private static final String TAG = "WiFiDirectManager";
    
    /**
     * The period of time during which the device waits for the connection to WiFi Direct. 
     */
    public static final int TIMEOUT_CONNECTING = 90;
    
    /**
     * The period of time during which the device waits for the host to get disconnected for the virtual scanner(FY13).
     */
    public static final int TIMEOUT_WIFIDIRECTMODE = 120;

    /**
     * Device type identifiers
     */
     public static final String DEVICE_TYPE_PRINTER = "printer";
     public static final String DEVICE_TYPE_SCANNER = "scanner";
     public static final String DEVICE_TYPE_OTHER = "other";
    
    static boolean bCheckDebuggable = false;

    /**
     * The debuggable check runs once per process; later calls only test the static flag.
     */
    static void checkDebuggable(Context context) {
        if( bCheckDebuggable == false ) {
            EPLog.isDebuggable(context);
            bCheckDebuggable = true;
        }
    }

    /**
     * Returns whether the WiFi is enabled (ON) or disabled (OFF).
     * 
     * @param context The Context
     * @return TRUE: Enabled, FALSE: Disabled
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        boolean bWifi = wifiManager.isWifiEnabled();
        return bWifi;
    }

    /**
     * Returns whether the WiFi connection destination is WiFi Direct (SimpleAP or FY13/WiFiDirect).
     * 
     * @param context The Context.
     * @return TRUE: Connection destination is WiFi Direct
     */
    public static boolean isSimpleAP(Context context) {
        checkDebuggable(context);

        String curSSID = WiFiUtils.getInstance(context).getCurSSID();
        boolean bSimpleAP = WiFiControl.isSimpleAP(curSSID);
        return bSimpleAP;
    }

    /**
     * Returns whether the WiFi connection destination is WiFi Direct (FY13/WiFiDirect
     * 
     * @param context The Context.
     * @return TRUE: Connection destination is WiFi Direct
     */
    public static boolean isWifiDirectFY13(Context context) {
        checkDebuggable(context);

        String curSSID = WiFiUtils.getInstance(context).getCurSSID();
        boolean bWifiDirect = WiFiControl.isSimpleAPFY13WiFiDirect(curSSID);
        return bWifiDirect;
    }

    /**
     * Returns whether the WiFi connection destination is WiFi Direct (P2P).
     * 
     * @param context The Context.
     * @return TRUE: Connection destination is WiFi Direct (P2P)
     */
    public static boolean isWifiDirectP2P(Context context) {
        WifiP2pUtils wifiP2pUtils = WifiP2pUtils.getInstance(context);
        return wifiP2pUtils.isConnectedWiFiP2P();
    }

    /**
     * Returns the SSID of the connection destination obtained from WifiManager.
     * 
     * @param context The Context.
     * @return SSID (If not connected, null is returned.)
     */
    public static String getCurSSID(Context context) {
        String curSSID = WiFiUtils.getInstance(context).getCurSSID();
        return curSSID;
    }

    /**
     * Opens the Activity to turn WiFi ON.
     * 
     */
    public static void enableWiFi(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivityControlWiFi.class);
        intent.putExtra("com.epson.iprint.wifidirect.progress", true);
        intent.putExtra("com.epson.iprint.wifidirect.wifisettings", false);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * True makes SimpleAP the default network; false goes back to the system default.
     */
    public static void setPriorityToSimpleAP(Context context, boolean bFlag) {
        if( bFlag ) {
            ManageDefaultNetwork.getInstance(context).setDefaultNetworkSimpleAp();
        }
        else {
            ManageDefaultNetwork.getInstance(context).resetDefaultNetwork();
        }
    }

    /**
     * Checks whether it is needed to connect to the device (FY13/WiFiDirect, Legacy WiFi, etc.) information saved in the preferences onto the destination.
     * 
     * @param context The Context
     * @param device_type Device type
     * @return TRUE: Judged that it is needed to connect
     *         FALSE: Judged that it is not needed to connect, or no connection information is saved
     */
    public static boolean isNeedConnect(Context context, String device_type) {
        checkDebuggable(context);

        String connectInfo = getConnectInfo(context, device_type);
        // With no saved connection information there is nothing to reconnect to, so false is
        // returned.
        if (null == connectInfo) {
            return false;
        }
        
        WiFiControl wifiControl = WiFiControl.getInstance(context);
        boolean result = wifiControl.isNeedConnect(connectInfo);
        return result;
    }

    /**
     * Gets the connection type from the SSID received via the argument.
     *
     * @param context   Context
     * @param ssid   SSID
     * @return 接続種別 (クラス内で定義 - FY13/WiFiDirect, SimpleAP, LegacyWiFi, None)
     */
    public static WiFiControl.ConnectType getConnectType(Context context, String ssid) {
        // The context is not used; the type depends only on the SSID string.
        return WiFiControl.getSSIDType(ssid);
    }

    /**
     * Creates information on current connection (FY13/WiFiDirect, Legacy WiFi, etc.)
     *
     * @param context   Context
     * @param deviceType デバイス種別
     * @return WiFi接続情報
     */
    public static String getCurConnectInfo(Context context, String deviceType) {
        WiFiControl wifiControl = WiFiControl.getInstance(context);

        /** Generate current connection destination character string. (FY13/WiFiDirect, Legacy WiFi, etc.) */
        String connectInfo = wifiControl.getCurConnectInfo(deviceType);
        return connectInfo;
    }

    /**
     * Generates inter-connection character string(FY13/WiFiDirect, legacy WiFi, etc.)
     * 
     * @param  context The Context
     * @param  deviceType Device type
     * @param  simpleApSetting SimpleAP setting used to estimate the SSID
     * @return Inter-connection character string
     */
    public static String getConnectString(Context context, String deviceType, String simpleApSetting) {
        return WiFiControl.getInstance(context).getEstimateSSID(deviceType, simpleApSetting);
    }

    /**
     * Opens the WiFi Direct connection Activity.
     * Because this function activates Activity(To use "startActivityForResult" inside with ActivityConnect*.java), the results of Connect are imported by "onActivityResult" inside Activity sent in an argument. (Same for the case when this function returns TRUE)
     * Result code 'RESULT_OK' means connection succeeded at "onActivityResult".
     * 
     * @param activity The Activity to activate the WiFi Direct connection.
     * @param device_type Connection information (SSID) of the destination
     * @param need_info_dialog Whether the information dialog is needed
     * @param requestCode Request code needed for StartActivityForResults.
     * @return TRUE: Call process is done (Activation of Activity)
     */
    public static boolean connect(Activity activity, String device_type, boolean need_info_dialog, int requestCode) {
        checkDebuggable(activity);
        EPLog.d(TAG, "connect()");
        
        // The device_type argument is used as the connection string itself, and its prefix decides
        // which Activity opens.
        String info = device_type;
        String printerSSID = WiFiControl.removeSSIDPrefix(info);

        Intent intent = null;
        WiFiControl.ConnectType connectType = WiFiControl.getSSIDType(info);
        switch (connectType) {
            case WiFiP2P:
                intent = new Intent(activity, ActivityConnectP2P.class);  
                break;
            case SimpleAP:
            // Any type that is not WiFiP2P, including NONE, is handled by the SimpleAP Activity.
            default:
                intent = new Intent(activity, ActivityConnectSimpleAP.class);
                break;                      
        }
        intent.putExtra("com.epson.iprint.wifidirect.apname", printerSSID);
        intent.putExtra("com.epson.iprint.wifidirect.create", false);
        intent.putExtra("com.epson.iprint.wifidirect.showerror", true);
        intent.putExtra("com.epson.iprint.wifidirect.timeout", WiFiDirectManager.TIMEOUT_CONNECTING);
        // Unlike reconnect, connect passes the needinfo flag through to the Activity.
        intent.putExtra("com.epson.iprint.wifidirect.needinfo", need_info_dialog);

        activity.startActivityForResult(intent, requestCode);      
        
        // Always true, because the result only arrives later through onActivityResult.
        return true;
    }

    /**
     * Processing only reconnects using connection information saved in the preferences.
     * 
     * @param activity The Activity to activate the WiFi Direct connection.
     * @param device_type device type
     * @param requestCode Request code needed for StartActivityForResults.
     * @return TRUE: Process is done (Activation of Activity), FALSE: Process is not done 
     *         (Does not activate Activity.)
     */
    public static boolean reconnect(Activity activity, String device_type, int requestCode) {
        checkDebuggable(activity);
        EPLog.d(TAG, "reconnect()");

        String info = getConnectInfo(activity, device_type);
        if(null == info) {
            EPLog.d(TAG, "getConnectInfo == null");
            return false;
        }
        
        String printerSSID = WiFiControl.removeSSIDPrefix(info);

        Intent intent = null;
        WiFiControl.ConnectType connectType = WiFiControl.getSSIDType(info);
        switch (connectType){
            case WiFiP2P:
                intent = new Intent(activity, ActivityConnectP2P.class);  
                break;
            case SimpleAP:
            default:
                intent = new Intent(activity, ActivityConnectSimpleAP.class);
                break;                      
        }
        intent.putExtra("com.epson.iprint.wifidirect.apname", printerSSID);
        intent.putExtra("com.epson.iprint.wifidirect.create", false);
        intent.putExtra("com.epson.iprint.wifidirect.showerror", true);
        intent.putExtra("com.epson.iprint.wifidirect.timeout", WiFiDirectManager.TIMEOUT_CONNECTING);

        activity.startActivityForResult(intent, requestCode);      

        return true;
        
    }

    /**
     * Cuts off/disables the current connection for the WiFi Direct device, and sets the opportunities for connection from other devices.
     *
     * @param context Context
     * @param device_type device type
     * @param printerIP Printer/scanner's IP address
     * @return TRUE: The process of cutting off the connection succeeded.
     *         FALSE: The process of cutting off the connection failed.
     */
    public static boolean disconnect(Context context, String device_type, String printerIP) {
        checkDebuggable(context);

        String info = getConnectInfo(context, device_type);
        if (null == info) {
            return false;
        }

        // P2P connections are not torn down here and count as success; only SimpleAP (and any
        // other type) goes through the disable steps.
        switch (WiFiControl.getSSIDType(info)) {
        case WiFiP2P:
            break;
        case SimpleAP:
        default:
            {
                String ssid = WiFiControl.removeSSIDPrefix(info);
                
                /** WiFi Direct is not selected. */
                if (!WiFiControl.isSimpleAP(ssid)) {
                    return false;
                }
                
                /** Check if the current connection destination is a WiFi Direct-type enabling (P2P, FY13/WiFiDirect). */
                WiFiUtils wifiUtils = WiFiUtils.getInstance(context);
                String curSsid = wifiUtils.getCurSSID();
                // Disconnecting is refused unless the phone is joined to exactly this SSID right
                // now, so a saved but inactive AP is left alone.
                if (!ssid.equals(curSsid)) {
                    return false;
                }
                
                /** Process to disable/cut off the connection for the network enabled with WiFiManager. */
                int networkId = wifiUtils.getNetworkId(ssid);
                if (networkId == WifiConfiguration.INVALID_NETWORK_ID) {
                    return false;
                }
                
                EPLog.d(TAG, "disconnect() deviceType = " + device_type + " printerIp = " + printerIP);
                /** Set the period before disconnecting from the printer's virtual scanner's host. */
                WiFiUtils.setAutoGoTimeout(printerIP, WiFiDirectManager.TIMEOUT_WIFIDIRECTMODE);

                /** Disconnect the connection. */
                boolean result = wifiUtils.disableSimpleAP(context, networkId);
                // False is returned if the timeout was already set but disabling failed; the
                // printer-side timeout is not rolled back.
                if(!result) {
                    return false;
                }
            }
            break;
        }
        return true;
    }

    /**
     * The process searches for the WiFi Direct device.
     * 
     * @param context The Context
     * @param messageHandler Handler which receives search results
     * @param timeout Search timeout period[seconds]
     * @param interval Interval of obtaining search results[seconds]
     * @return Search processing instance
     */
    public static SearchWiFiDirectPrinterTask searchWiFiDirectPrinter(Context context, Handler messageHandler, int timeout, int interval) {
        SearchWiFiDirectPrinterTask search = SearchWiFiDirectPrinterTask.getInstance(context);

        // The first argument 3 is passed as given to start; null is returned when start refuses,
        // e.g. when it is already running.
        if(search.start(3, messageHandler, timeout, interval))
            return search;
        return null;
    }


    /**
     * Obtaining autoconnection information from preferences
     * 
     * @param context The Context
     * @param device_type Device type
     * @return カテゴリ別のSSID
     */
    public static String getConnectInfo(Context context, String device_type) {

        // An empty or null device type yields null, the same result as nothing saved, so callers
        // cannot tell the two apart.
        SharedPreferences settings = context.getSharedPreferences("PREFS_WIFI", Context.MODE_PRIVATE);
        if(null == device_type || 0 == device_type.length())
        {
            EPLog.e(TAG, "getConnectInfo Ilegal param");
            return null;
        }

        // Each device type has its own key, e.g. "AUTOCONNECT_SSID.printer" for
        // DEVICE_TYPE_PRINTER.
        String result = settings.getString("AUTOCONNECT_SSID." + device_type, null);
        // When nothing is stored under this type, printer and other fall back to each other's key;
        // scanner has no fallback and stays null.
        if (null == result) {
            // migrate
            if (WiFiDirectManager.DEVICE_TYPE_PRINTER.equals(device_type)) {
                result = settings.getString("AUTOCONNECT_SSID." + WiFiDirectManager.DEVICE_TYPE_OTHER, null);
            } else
            if (WiFiDirectManager.DEVICE_TYPE_OTHER.equals(device_type)) {
                result = settings.getString("AUTOCONNECT_SSID." + WiFiDirectManager.DEVICE_TYPE_PRINTER, null);
            }
        }
        if(null != result) {
            // Stored values are passed through rebuildSSID on both save and load, so callers
            // always receive the rebuilt form.
            result = WiFiControl.rebuildSSID(result);
        }
        return result;
    }

    /**
     * Save connection information to preferences.
     * 
     * @param context The Context
     * @param ssid SSID of connection information
     * @param device_type Device type
     * @param printerName Printer name (Model name)
     */
    public static void setConnectInfo(Context context, String ssid, String device_type, String printerName) {
        // A null SSID is rejected before rebuildSSID is called; the device type is checked only
        // afterwards.
        if(null == ssid)
        {
            EPLog.e(TAG, "SSID Ilegal param");
            return;
        }
        
        String info = WiFiControl.rebuildSSID(ssid);
        EPLog.d(TAG, "setConnectInfo :" + info);

        if(null == device_type || 0 == device_type.length())
        {
            EPLog.e(TAG, "setConnectInfo Ilegal param");
            return;
        }

        SharedPreferences settings = context.getSharedPreferences(
                "PREFS_WIFI", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("AUTOCONNECT_SSID." + device_type, info);
        // commit() writes synchronously, so a getConnectInfo call that follows sees the new value.
        editor.commit();

        // The SimpleAP info database is updated with the same rebuilt SSID that went into the
        // preferences, paired with the printer name.
        SimpleAPInfoDB.SimpleAPInfo apInfo = new SimpleAPInfoDB.SimpleAPInfo();
        apInfo.ssid = info;
        apInfo.printerName = printerName;
        SimpleAPInfoDB.updateSimpleAPInfoDB(context, apInfo);
    }

    /**
     * Deletes the automatic connecting information from preferences.
     * 
     * @param context The Context
     * @param device_type Device type
     */
    public static void resetConnectInfo(Context context, String device_type) {
        EPLog.d(TAG, "resetConnectInfo :" + device_type);

        if(null == device_type || 0 == device_type.length())
        {
            EPLog.e(TAG, "resetConnectInfo Ilegal param");
            return;
        }
        SharedPreferences settings = context.getSharedPreferences("PREFS_WIFI", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("AUTOCONNECT_SSID." +device_type);
        editor.commit();
    }

    /**
     * Connects with SimpleAP using the name notified from the commlib (SSID) and password. 
     *
     * @param activity                  Parent activity
     * @param ssid                      What is notified from the commlib
     * @param password                  SimpleAPのパスワード
     * @param requestCode               Code that depends on each application
     * @return TRUE: The connection processing was started (connection result comes from the onActivityResult).
     */
    public static boolean connectSimpleAP(Activity activity, String ssid, String password, int requestCode) {
        checkDebuggable(activity);

        EPLog.d(TAG, "connectSimpleAP()");
        String printerSSID = WiFiControl.removeSSIDPrefix(ssid);

        Intent intent = new Intent(activity, ActivityConnectSimpleAP.class);
        intent.putExtra("com.epson.iprint.wifidirect.apname", printerSSID);
        intent.putExtra("com.epson.iprint.wifidirect.appass", password);
        // create=true together with a password asks the Activity to set up the network entry,
        // while connect and reconnect pass false.
        intent.putExtra("com.epson.iprint.wifidirect.create", true);
        // Errors are not shown to the user on this path, unlike connect and reconnect.
        intent.putExtra("com.epson.iprint.wifidirect.showerror", false);
        intent.putExtra("com.epson.iprint.wifidirect.timeout", WiFiDirectManager.TIMEOUT_CONNECTING);
        intent.putExtra("com.epson.iprint.wifidirect.needinfo", false);

        activity.startActivityForResult(intent, requestCode);
        
        return true;
    }

    /**
     * Cuts off/disables the current connection with the WiFi Direct (SimpleAP type) device, and sets the opportunities for connection from other devices.
     *
     * @param context Context
     * @param ssid The name of the printer/scanner (SSID)
     * @param printerIP Printer/scanner's IP address
     * @return TRUE: The process of cutting off the connection succeeded.
     *         FALSE: The process of cutting off the connection failed.
     */
    public static boolean disconnectSimpleAP(Context context, String ssid, String printerIP) {
        checkDebuggable(context);

        if (null == ssid) {
            return false;
        }
        String printerSSID = WiFiControl.removeSSIDPrefix(ssid);
        
        /** SimpleAP is not selected. */
        if (!WiFiControl.isSimpleAP(printerSSID)) {
            return false;
        }
        
        /** Check if the current connection destination is WiFiDirect-type.*/
        WiFiUtils wifiUtils = WiFiUtils.getInstance(context);
        String curSsid = wifiUtils.getCurSSID();
        // A null current SSID fails the equals test, so with no WiFi connection this returns
        // false.
        if (!printerSSID.equals(curSsid)) {
            return false;
        }
        
        /** Process to disable/cut off the connection for the network enabled with WiFiManager. */
        int networkId = wifiUtils.getNetworkId(printerSSID);
        if (networkId == WifiConfiguration.INVALID_NETWORK_ID) {
            return false;
        }
        
        EPLog.d(TAG, "disconnectSimpleAP() ssid = " + printerSSID + " printerIp = " + printerIP);
        /** Set the period before disconnecting from the printer's virtual scanner's host. */
        WiFiUtils.setAutoGoTimeout(printerIP, WiFiDirectManager.TIMEOUT_WIFIDIRECTMODE);

        /** Disconnect the connection. */
        boolean result = wifiUtils.disableSimpleAP(context, networkId);
        if(!result) {
            return false;
        }
        return true;
    }


    public static void setConnectInfo( Context context, String printerName, String ssid ){
        // An SSID whose type is NONE clears the saved printer entry instead of storing it, so only
        // WiFi Direct style SSIDs are remembered.
        if (WiFiControl.ConnectType.NONE != WiFiControl.getSSIDType( ssid )) {
            WiFiDirectManager.setConnectInfo(context, ssid, WiFiDirectManager.DEVICE_TYPE_PRINTER, printerName);
        }else{
            WiFiDirectManager.resetConnectInfo(context, WiFiDirectManager.DEVICE_TYPE_PRINTER);
        }
    }

}
