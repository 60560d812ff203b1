/*
 * Static helpers answer device questions: whether any network, Wi-Fi, mobile data or Wi-Fi Direct
 * is connected, whether a local printer can be reached, the Wi-Fi SSID, and the screen's size and
 * tablet class. Most of the network helpers walk ConnectivityManager.getAllNetworks and inspect
 * each NetworkInfo, skipping null entries. canConnectLocalPrinter falls back to isWifiDirectP2P,
 * which adds a reflective, manufacturer-specific check when isSamsung is set. isSamsung is
 * computed once, at class load, from Build.MANUFACTURER. doNet reads a fixed HTTPS page and
 * returns its text.
 */
package com.epson.sd.common.util;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;

public final class DevI {

    private static final String TAG = "com.epson.sd.common.util";
    /**
     * Public and not final, but read only once, when isSamsung is initialized; assigning it later
     * does not change isSamsung.
     */
    public static String MANUFACTOR_SAMSONG = "samsung";

    private DevI(){
    }

    /**
     * ネットワークの稼動状態を取得する
     * @param context   コンテキスト
     * @return  true:オンライン  false:オフライン.
     */
    public static boolean isOnline(Context context) {
        // Looks only at the default active network, unlike the helpers below that scan every
        // network. No active network gives false.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Wi-Fi接続状態取得
     * @param context   コンテキスト
     * @return  true:接続済み/false:未接続
     */
    public static boolean isConnectedWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        Network allNetwork[] = cm.getAllNetworks();
        // Returns true on the first Wi-Fi network in CONNECTED state; Wi-Fi that is still
        // connecting or suspended does not count.
        if (allNetwork != null) {
            for (int i = 0; i < allNetwork.length; i++) {
                NetworkInfo networkInfo = cm.getNetworkInfo(allNetwork[i]);
                if (networkInfo != null
                        && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * モバイルデータ通信 有効無効(アクティブ)
     * @param context   コンテキスト
     * @return  true:有効/false:無効
     */
    public static boolean isEnableMobileData(Context context){
        boolean mobileEnable = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        Network allNetwork[] = cm.getAllNetworks();
        if (allNetwork != null) {
            for (int i = 0; i < allNetwork.length; i++) {
                NetworkInfo networkInfo = cm.getNetworkInfo(allNetwork[i]);
                // Only the first mobile-type network decides, and its isAvailable result is the
                // starting answer. If that is false, the reflective check is skipped and false is
                // returned.
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    mobileEnable = networkInfo.isAvailable();
                    break;
                }
            }
        }
        if(mobileEnable){
            try {
                // getMobileDataEnabled is looked up by name at run time. If it is missing, the
                // catch keeps the isAvailable value, so the result stays true. A null or
                // non-Boolean return gives false.
                Method method = cm.getClass().getMethod("getMobileDataEnabled");
                Object obj = method.invoke(cm);
                mobileEnable = Boolean.TRUE.equals(obj);
                EpLog.i(TAG, "getMobileDataEnabled :" + Boolean.valueOf(mobileEnable).toString());
            } catch (Exception ex) {
                EpLog.e(TAG, "getMobileDataEnabled : Error");
            }
        }
        EpLog.i(TAG, "isEnableMobileData :" + Boolean.valueOf(mobileEnable).toString());
        return mobileEnable;
    }

    /**
     * WiFi-Direct(P2P)の接続確立状態取得
     * @param context   コンテキスト
     * @return  true:接続済み/false:未接続
     */
    public static boolean isWifiDirectP2P(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        Network allNetwork[] = cm.getAllNetworks();
        if (allNetwork != null) {
            for (int i = 0; i < allNetwork.length; i++) {
                NetworkInfo networkInfo = cm.getNetworkInfo(allNetwork[i]);
                if (networkInfo != null
                        && networkInfo.getType() == ConnectivityManager.TYPE_WIFI_P2P
                        && networkInfo.isConnected()) {
                    return true;
                }
            }
        }

        // Samsung端末では上記の判定でWiFiDirectと判定されない場合があるため、
        // 端末独自のメソッドで接続状態を確認する
        if (isSamsung) {
            EpLog.d(TAG, "Samsung Device");
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                Boolean isDirectConnected;
                try {
                    // isDirectConnected is found by reflection on the WifiManager instance. Any
                    // failure, including a missing method or a non-Boolean return
                    // (ClassCastException), lands in the catch and the method returns false.
                    Method method = wifiManager.getClass().getMethod(
                            "isDirectConnected");
                    isDirectConnected = (Boolean) method.invoke(wifiManager);
                    if (isDirectConnected != null) {
                        if (isDirectConnected) {
                            EpLog.i("isWifiDirectP2P", "WifiP2P Enabled (Gallaxy S2)");
                            return true;
                        }
                    }
                } catch (Exception e) {
                    // 呼び出しが失敗したら特別対応しない
                }
            }
        }
        return false;
    }

    /**
     * 複合機と通信できる状態取得
     * @param context   コンテキスト
     * @return　true:接続済み/false:未接続
     */
    public static boolean canConnectLocalPrinter(Context context) {
        ConnectivityManager mConnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network allNetwork[] = mConnManager.getAllNetworks();
        NetworkInfo networks[] = null;
        if (allNetwork != null) {
            networks = new NetworkInfo[allNetwork.length];
            for (int i = 0; i < allNetwork.length; i++) {
                networks[i] = mConnManager.getNetworkInfo(allNetwork[i]);
            }
        }
        // When getAllNetworks returns null, this returns false at once and skips the
        // isWifiDirectP2P fallback at the end.
        if (networks == null) {
            return false;
        }

        NetworkInfo network;
        int netType;
        for (int i = 0, len = networks.length; i < len; i++) {
            network = networks[i];
            // Entries left null by getNetworkInfo are skipped, as in the other loops in this class.
            if (network == null) {
                continue;
            }
            netType = network.getType();
            // Wi-Fi・Ethernet・Wi-Fi P2P のいずれかが接続されていれば通信可能とする
            if ((netType == ConnectivityManager.TYPE_WIFI ||
                    netType == ConnectivityManager.TYPE_ETHERNET ||
                    netType == ConnectivityManager.TYPE_WIFI_P2P) &&
                    network.isConnected()) {
                EpLog.i(TAG,
                        String.format("canConnectLocalPrinter = true : TypeName = %s", network.getTypeName()));
                return true;
            }
        }
        // Reached only when no Wi-Fi, Ethernet or P2P network reported itself connected. This
        // repeats the P2P scan and adds the manufacturer-specific check.
        if (isWifiDirectP2P(context)) {
            return true;
        }
        EpLog.i(TAG, "canConnectLocalPrinter = false");
        return false;
    }

    public static String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String WiFiSSID = null;
        try {
            // WiFiSSID stays null when reading the connection info throws SecurityException, so
            // callers can get null.
            WiFiSSID = wifiManager.getConnectionInfo().getSSID();
        }
        catch(SecurityException e) {
            e.printStackTrace();
        }
        return WiFiSSID;
    }

    /**
     * どこかに接続
     */
    public static String doNet() {
        // retStr starts empty, so a failure before the first line is read returns "" rather than
        // null.
        String retStr = "";
        String httpPath = "https://support.printer-vendor.example/healthcheck/status.html";
        String buffer = "";
        try {
            // A malformed URL throws MalformedURLException, a subclass of IOException, so it ends
            // in the same catch and returns "".
            URL hp = new URL(httpPath);
            URLConnection httpConnection;
            InputStream itn;
            InputStreamReader isr;
            BufferedReader in;

            httpConnection = hp.openConnection();
            itn = httpConnection.getInputStream();
            isr = new InputStreamReader(itn);
            in = new BufferedReader(isr);

            // readLine strips line terminators and nothing is added back, so the lines "a" and "b"
            // come back as "ab".
            while ((buffer = in.readLine())!=null) {
                retStr = retStr +buffer;
            }
        } catch(IOException e) {
            // 読み込めた分までを返す
        }

        return retStr;
    }

    /**
     * ネットワークが使えるかチェックする
     * いずれかのネットワークが接続済みであればtrueを返す。
     */
    public static boolean isNetworkAvailable(Context context) {
        // Unlike isOnline, any network in CONNECTED state counts, not only the default one. A
        // missing ConnectivityManager is logged and gives false.
        boolean commuAvail           = false; //通信可能
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            EpLog.w("INTERNET", "couldn't get connectivity manager");
        } else {
            Network allNetwork[] = connMgr.getAllNetworks();
            if (allNetwork != null) {
                for (int i = 0; i < allNetwork.length; i++) {
                    NetworkInfo networkInfo = connMgr.getNetworkInfo(allNetwork[i]);
                    if (networkInfo != null) {
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            commuAvail = true;
                            break;
                        }
                    }
                }
            }
        }
        return commuAvail;
    }

    public static Point getDefaultDisplaySize(Context context) {
        Point point = new Point();
        Display display = ((WindowManager)context.getSystemService(
                context.WINDOW_SERVICE)).getDefaultDisplay();
        //getSizeメソッドが無い環境に備えてリフレクションを使う
        try {
            // getSize fills the passed Point in place. If the method is missing, getWidth and
            // getHeight are used instead; any other reflection failure is only logged and leaves
            // the point at its initial (0,0).
            java.lang.reflect.Method method =
                    Display.class.getMethod("getSize",
                            new Class[] { Class.forName("android.graphics.Point") });
            method.invoke(display, new Object[] { point });
        } catch (NoSuchMethodException e) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        } catch (Exception e) {
            EpLog.e(e.getMessage());
        }

        return point;
    }

    //ディスプレイの対角サイズ(インチ)取得
    public static double getDisplayInchSize(Context context) {
        Display defaultDisplay = ((WindowManager) context.getSystemService(
                context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // Example: 1080 by 1920 pixels at 400 dpi on both axes gives 2.7 and 4.8 inches, squared
        // 7.29 and 23.04, and sqrt(30.33) is about 5.51 inches. xdpi and ydpi are floats, so these
        // divisions are not integer divisions.
        defaultDisplay.getMetrics(dm);
        defaultDisplay.getMetrics(dm);

        // 横・縦のインチサイズの二乗
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);

        // 画面サイズ(インチ)
        double screenInches = Math.sqrt(x + y);

        return screenInches;
    }

    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp is the smaller screen dimension, so the 600dp threshold gives the
        // same answer in either orientation.
        return (context.getResources().getConfiguration().smallestScreenWidthDp >= 600);
    }

    /**
     * Evaluated once, at class initialization. Static fields initialize in textual order, so
     * MANUFACTOR_SAMSONG is already set by then. The match against Build.MANUFACTURER is exact and
     * case-sensitive.
     */
    public static Boolean isSamsung = MANUFACTOR_SAMSONG.equals(Build.MANUFACTURER);
}
