/*
 * Reads the printer's firmware version on a worker thread and hands it to a callback on the main
 * thread. execute starts a new single-thread executor running AsyncRunnable. Its run calls
 * doInBackground and posts onPostExecute through a main-looper Handler. onPostExecute calls the
 * callback, then shuts the executor down.
 */
package com.epson.mobilephone.creative.common.util;

import android.os.Handler;
import android.os.Looper;

import com.epson.sd.common.util.EpLog;
import com.epson.mobilephone.common.escpr.EscprLib;
import com.epson.mobilephone.common.maintain2.MaintainPrinter2;

import java.util.EnumMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Firmwareバージョン取得処理
 */
public class FirmwareVersionTask {

    private ExecutorService mExecutorService;
    private final FirmwareVersionCallback mCallback;

    /**
     * コンストラクタ
     * @param callback コールバック
     */
    public FirmwareVersionTask(FirmwareVersionCallback callback) {
        mCallback = callback;
    }

    /**
     * Firmwareバージョン取得処理を実行する.
     */
    public void execute() {
        // Each call makes a new executor; onPostExecute shuts down whichever one the field holds
        // when it runs.
        mExecutorService = Executors.newSingleThreadExecutor();
        mExecutorService.submit(new AsyncRunnable());
    }

    private String doInBackground() {
        EpLog.d(getClass().getSimpleName() + " : doInBackground()");
        String version = null;

        EnumMap<EscprLib.PrinterFirmInfoEx, String> firmInfoMap = new EnumMap<>( EscprLib.PrinterFirmInfoEx.class);
        int ret = MaintainPrinter2.getInstance().getFirmwareInfoEx( firmInfoMap);
        // 0: 取得成功
        if (ret == 0) {
            String mainVer = firmInfoMap.get( EscprLib.PrinterFirmInfoEx.MainVer);
            if (mainVer == null) {
                return version;
            }
            // Joined as main.net, so MainVer "X" and NetVer "Y" give "X.Y"; a missing NetVer is
            // formatted as the text "null".
            String firmInfo = String.format("%s.%s", mainVer, firmInfoMap.get( EscprLib.PrinterFirmInfoEx.NetVer));
            if (!firmInfo.isEmpty()) {
                version = firmInfo;
            }
        }

        return version;
    }

    private void onPostExecute(String version) {
        EpLog.d(getClass().getSimpleName() + " : onPostExecute()");

        if (mCallback != null) {
            mCallback.version(version);
        }
        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
    }

    /**
     * Firmwareバージョン取得コールバック
     */
    public interface FirmwareVersionCallback {
        /**
         * Firmwareバージョン取得完了
         * @param version Firmwareバージョン
         */
        void version(String version);
    }

    private class AsyncRunnable implements Runnable {

        /**
         * Bound to the main looper, so onPostExecute runs on the main thread whichever thread
         * created this runnable.
         */
        Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void run() {
            String version = doInBackground();
            handler.post(() -> onPostExecute(version));
        }
    }
}
