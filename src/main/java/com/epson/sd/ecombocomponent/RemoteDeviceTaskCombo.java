/*
 * Polls a combo printer-scanner once for its state, off the UI thread, and hands the outcome to a
 * status listener. Callers pass in settings, client ID and timeout through the setters, then call
 * start, which runs doInBackground. That method sends one status request for printer and scanner
 * state and reasons, and translates the remote values into listener enums. On success it sends a
 * second request for job tokens. The resulting Result goes to onPostExecute, which forwards its
 * six fields to the listener in one call, while a failed first request yields a fixed failure
 * Result instead.
 */
package com.epson.sd.ecombocomponent;

import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.sd.ecombocomponent.EComboComponent.IComboDeviceStatusListener;
import com.epson.sd.eremoteoperation.ERemoteCombo;
import com.epson.sd.eremoteoperation.ERemoteDevice;
import com.epson.sd.eremoteoperation.ERemoteOperation;

import java.util.ArrayList;

// タスク
class RemoteDeviceTaskCombo extends JavaConcurrent<Void, Void, RemoteDeviceTaskCombo.Result> implements EComboComponent.ITask {
    // 動作状態の取得結果
    class Result {
        /**
         * Holds Succeed or Failed, and is set in both branches of doInBackground along with the
         * other five fields.
         */
        IComboDeviceStatusListener.Connection connetion;
        IComboDeviceStatusListener.DeviceState printer;
        IComboDeviceStatusListener.DeviceState scanner;
        ArrayList<IComboDeviceStatusListener.PrinterStateReason> printerReasons;
        ArrayList<IComboDeviceStatusListener.ScannerStateReason> scannerReasons;
        ArrayList<String> jobTokens;
    }
    /**
     * Owns the host address and request timeout, and getJobTokens copies both from here into its
     * own combo request, so they must be set before that runs.
     */
    ERemoteDevice operation;
    IComboDeviceStatusListener statusListener;
    EComboComponent.IComboSystemSettings systemSettings;
    /**
     * Read late: the anonymous parameter objects return this field when the request asks for
     * client_id, so the value sent is whatever it holds at request time.
     */
    String clientID;
    EComboOptionContext optionContext;
    // 初期化
    public RemoteDeviceTaskCombo(IComboDeviceStatusListener statusListener) {
        // Created with the task, so setRequestConnectionTimeout, which may be called before start,
        // has somewhere to store the timeout.
        this.operation = new ERemoteDevice();
        this.statusListener = statusListener;
    }
    // 開始
    @Override
    public EComboComponent.IComboCancelRequest start() {
        // Runs doInBackground and then onPostExecute through JavaConcurrent. setSystemSettings
        // must already have been called, because doInBackground reads the printer address from it.
        // Returns null, so this task gives the caller no cancel request.
        super.executeJobSingle();
        return null;
    }
    @Override
    public void setSystemSettings(EComboComponent.IComboSystemSettings systemSettings) {
        this.systemSettings = systemSettings;
    }
    @Override
    public void setRequestConnectionTimeout(int requestConnectionTimeout) {
        this.operation.setRequestConnectionTimeout(requestConnectionTimeout);
    }
    @Override
    public void setClientID(String clientID) {
        this.clientID = clientID;
    }
    @Override
    public void setOptionContext(EComboOptionContext optionContext) {
        this.optionContext = optionContext;
    }

    // ***** Post (BG Thread) *****
    // デバイスの動作状態
    IComboDeviceStatusListener.DeviceState getDeviceState(ERemoteOperation.ERemoteParam remoteState) {
        // Starts at Stopped and the switch has no default, so any remote value other than stopped,
        // idle or processing (for example cover_open) comes back as Stopped.
        IComboDeviceStatusListener.DeviceState state = IComboDeviceStatusListener.DeviceState.Stopped;
        switch (remoteState) {
            case stopped: state = IComboDeviceStatusListener.DeviceState.Stopped; break;
            case idle: state = IComboDeviceStatusListener.DeviceState.Idle; break;
            case processing: state = IComboDeviceStatusListener.DeviceState.Processing; break;
        }
        return state;
    }
    // 動作不能理由
    ArrayList<IComboDeviceStatusListener.PrinterStateReason> getPrinterErrorReasons() {
        // Used only when the status request fails, so a failed connection reports exactly one
        // printer reason.
        ArrayList<IComboDeviceStatusListener.PrinterStateReason> reasons = new ArrayList<>();
        IComboDeviceStatusListener.PrinterStateReason reason = IComboDeviceStatusListener.PrinterStateReason.OtherError;
        // PrinterStateReason.OtherError is a shared enum constant, so this assignment sets the
        // string seen by every holder of that constant.
        reason.string = ERemoteOperation.ERemoteParam.other_error.string;
        reasons.add(reason);
        return reasons;
    }
    /**
     * Builds one output entry per input value, in the same order, so an empty input gives an empty
     * list. Values with no matching case become OtherError with the other_error string; every other
     * entry takes the string of its remote value. The entries are shared enum constants, so each
     * constant only ever holds its own one string.
     */
    ArrayList<IComboDeviceStatusListener.PrinterStateReason> getPrinterReasons(ArrayList<ERemoteOperation.ERemoteParam> remoteReasons) {
        ArrayList<IComboDeviceStatusListener.PrinterStateReason> reasons = new ArrayList<>();

        for (ERemoteOperation.ERemoteParam remoteReason : remoteReasons) {
            IComboDeviceStatusListener.PrinterStateReason reason = IComboDeviceStatusListener.PrinterStateReason.None;
            switch (remoteReason) {
                case none: reason = IComboDeviceStatusListener.PrinterStateReason.None; break;
                case other_error: reason = IComboDeviceStatusListener.PrinterStateReason.OtherError; break;
                case cover_open: reason = IComboDeviceStatusListener.PrinterStateReason.CoverOpen; break;
                case cover_open_error: reason = IComboDeviceStatusListener.PrinterStateReason.CoverOpenError; break;
                case marker_supply_low_warning: reason = IComboDeviceStatusListener.PrinterStateReason.MarkerSupplyLowWarning; break;
                case marker_supply_empty_error: reason = IComboDeviceStatusListener.PrinterStateReason.MarkerSupplyEmptyError; break;
                case marker_waste_full_error:reason=IComboDeviceStatusListener.PrinterStateReason.MarkerWasteFullError;break;
                case media_empty_error: reason = IComboDeviceStatusListener.PrinterStateReason.MediaEmptyError; break;
                case media_jam_error: reason = IComboDeviceStatusListener.PrinterStateReason.MediaJamError; break;
                case output_area_full_error: reason = IComboDeviceStatusListener.PrinterStateReason.OutputAreaFullError; break;
                case input_tray_missing_error: reason = IComboDeviceStatusListener.PrinterStateReason.InputTrayMissingError; break;
                // Example: media_size_missmatch_error has no printer case, so it lands here and is
                // reported as OtherError carrying other_error's string, not its own.
                default: reason = IComboDeviceStatusListener.PrinterStateReason.OtherError; remoteReason = ERemoteOperation.ERemoteParam.other_error; break;
            }
            // Reassigning remoteReason in the default branch is what makes this line copy
            // other_error's string, and because the loop variable is local, the input list is
            // unchanged.
            reason.string = remoteReason.string;
            reasons.add(reason);
        }
        return reasons;
    }
    /**
     * Scanner counterpart of getPrinterErrorReasons: one OtherError entry with the other_error
     * string, used only for a failed status request.
     */
    ArrayList<IComboDeviceStatusListener.ScannerStateReason> getScannerErrorReasons() {
        ArrayList<IComboDeviceStatusListener.ScannerStateReason> reasons = new ArrayList<>();
        IComboDeviceStatusListener.ScannerStateReason reason = IComboDeviceStatusListener.ScannerStateReason.OtherError;
        reason.string = ERemoteOperation.ERemoteParam.other_error.string;
        reasons.add(reason);
        return reasons;
    }
    /**
     * Maps each remote reason to a ScannerStateReason in input order, and an empty input gives an
     * empty list. Only five remote values have scanner cases, so printer-only values such as
     * cover_open fall to the default branch.
     */
    ArrayList<IComboDeviceStatusListener.ScannerStateReason> getScannerReasons(ArrayList<ERemoteOperation.ERemoteParam> remoteReasons) {
        ArrayList<IComboDeviceStatusListener.ScannerStateReason> reasons = new ArrayList<>();

        for (ERemoteOperation.ERemoteParam remoteReason :remoteReasons) {
            IComboDeviceStatusListener.ScannerStateReason reason = IComboDeviceStatusListener.ScannerStateReason.None;
            switch (remoteReason) {
                case none: reason = IComboDeviceStatusListener.ScannerStateReason.None; break;
                case other_error: reason = IComboDeviceStatusListener.ScannerStateReason.OtherError; break;
                case media_empty_error: reason = IComboDeviceStatusListener.ScannerStateReason.MediaEmptyError; break;
                case media_jam_error: reason = IComboDeviceStatusListener.ScannerStateReason.MediaJamError; break;
                case media_size_missmatch_error: reason = IComboDeviceStatusListener.ScannerStateReason.MediaSizeMissmatchError; break;
                // For example, marker_waste_full_error becomes OtherError, and its string is
                // replaced by other_error's on the next line.
                default: reason = IComboDeviceStatusListener.ScannerStateReason.OtherError; remoteReason = ERemoteOperation.ERemoteParam.other_error; break;
            }
            // Sets the string on a shared enum constant, so duplicates in the input list yield the
            // same object twice with the same string.
            reason.string = remoteReason.string;
            reasons.add(reason);
        }
        return reasons;
    }
    // 印刷ジョブのトークン取得
    ArrayList<String> getJobTokens()
    {
        // Returned unchanged when the combo status request fails, so in that case callers get an
        // empty list rather than null.
        ArrayList<String> jobTokens = new ArrayList<>();

        // A separate ERemoteCombo is used because job tokens come from the combo status request.
        // It takes host and timeout from operation, which doInBackground has already set.
        ERemoteCombo combo = new ERemoteCombo();
        combo.setHostIP(this.operation.getHostIP());
        combo.setRequestConnectionTimeout(this.operation.getRequestConnectionTimeout());

        ERemoteCombo.ERemoteComboStatusResult statusResult = combo.getStatus(new ERemoteCombo.IRemoteComboStatusParameter() {
            @Override
            public String client_id(){
                return clientID;
            }
            @Override
            public String job_token() {
                return "";
            }
            @Override
            public ArrayList<ERemoteOperation.ERemoteParam> keys(){
                // Only job_tokens is requested, so no other accessor of the result is read here.
                ArrayList<ERemoteOperation.ERemoteParam> keys = new ArrayList<>();
                keys.add(ERemoteOperation.ERemoteParam.job_tokens);
                return keys;
            }
        });

        // On success the list is replaced by whatever the response's job_tokens accessor returns.
        if(statusResult.success() == true) {
            jobTokens = statusResult.job_tokens();
        }
        return jobTokens;
    }

    // ***** BG Thread *****
    @Override
    protected Result doInBackground(Void... voids) {
        // Must run before any request, since both getStatus here and getJobTokens below use this
        // host. A null systemSettings fails at this line.
        this.operation.setHostIP(this.systemSettings.getPrinterIPAddress());

        // One request asks for four keys, and their values are read back below through the
        // matching accessors on statusResult.
        ERemoteDevice.ERemoteDeviceStatusResult statusResult = this.operation.getStatus(new ERemoteOperation.IRemoteStatusParameter() {
            @Override
            public String client_id(){
                return clientID;
            }
            @Override
            public ArrayList<ERemoteOperation.ERemoteParam> keys(){
                ArrayList<ERemoteOperation.ERemoteParam> keys = new ArrayList<>();
                keys.add(ERemoteOperation.ERemoteParam.printer_state);
                keys.add(ERemoteOperation.ERemoteParam.printer_state_reasons);
                keys.add(ERemoteOperation.ERemoteParam.scanner_state);
                keys.add(ERemoteOperation.ERemoteParam.scanner_state_reasons);
                return keys;
            }
        });
        // Result生成
        Result result = new Result();
        // The second, job-token request is sent only on success, so a failed first request skips
        // it entirely.
        if(statusResult.success() == true) {
            result.connetion = IComboDeviceStatusListener.Connection.Succeed;
            result.printer = getDeviceState(statusResult.printer_state());
            result.scanner = getDeviceState(statusResult.scanner_state());
            result.printerReasons = this.getPrinterReasons(statusResult.printer_state_reasons());
            result.scannerReasons = this.getScannerReasons(statusResult.scanner_state_reasons());
            // Makes a second network round trip on this background thread before the result is
            // returned.
            result.jobTokens = getJobTokens();
        }
        else {
            // Failure values are fixed: both devices Stopped, one OtherError reason each, and no
            // job tokens.
            result.connetion = IComboDeviceStatusListener.Connection.Failed;
            result.printer = IComboDeviceStatusListener.DeviceState.Stopped;
            result.scanner = IComboDeviceStatusListener.DeviceState.Stopped;
            result.printerReasons = getPrinterErrorReasons();
            result.scannerReasons = getScannerErrorReasons();
            result.jobTokens = new ArrayList<>();
        }
        return result;
    }
    // ***** Post (UI Thread) *****
    @Override
    protected void onPostExecute(Result result) {
        // Runs on the UI thread, per the section marker above. Passes the fields in the listener's
        // argument order, connection first and job tokens last.
        this.statusListener.onDeviceStatus(
                result.connetion,
                result.printer,
                result.scanner,
                result.printerReasons,
                result.scannerReasons,
                result.jobTokens);
    }


}
