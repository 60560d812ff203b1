/*
 * Runs one remote combo job on a networked printer-scanner as a background task and reports its
 * progress and outcome to an IComboStatusListener. Depending on ComboMode, startCombo either
 * starts a print template job, waits for a template, or re-attaches to an existing job by token;
 * this yields the jobToken that later status and cancel requests use. doInBackground then polls
 * job status about once a second. It sends a single cancel when asked, posts the image when the
 * job waits for one, and stops when the job finishes or an image post succeeds. When the printer
 * stops during an active job, a resume request is published and the polling thread blocks in
 * resumeExecute until the listener answers through resume(), which hands the answer over on the
 * shared Progress object's monitor.
 */
package com.epson.sd.ecombocomponent;

import android.util.Log;

import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.sd.ecombocomponent.EComboComponent.IComboResumeRequest;
import com.epson.sd.ecombocomponent.EComboComponent.IComboResumeRequest.ResumeState;
import com.epson.sd.ecombocomponent.EComboComponent.IComboResumeRequest.StopReason;
import com.epson.sd.ecombocomponent.EComboComponent.IComboStatusListener;
import com.epson.sd.ecombocomponent.EComboComponent.ITask;
import com.epson.sd.eremoteoperation.ERemoteCombo;
import com.epson.sd.eremoteoperation.ERemoteOperation;
import com.epson.sd.eremoteoperation.ERemoteOperation.ERemoteParam;
import com.epson.sd.eremoteoperation.ERemotePrinter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Task created with a mode and listener; setSystemSettings must be called before start, because
 * doInBackground reads the printer IP from systemSettings. In Combo mode setOptionContext is also
 * required, because the template parameters read the option context.
 */
class RemoteComboTask extends JavaConcurrent<Void, RemoteComboTask.Progress, RemoteComboTask.Result> implements ITask {
    /**
     * One mutable instance, the progress field, is shared between the polling thread and the
     * listener's resume call, so resumeState is read and written while holding its monitor.
     */
    class Progress
    {
        EComboComponent.IComboStatusListener.ComboTaskProgress taskProgress;
        EComboComponent.IComboInvalidateResumeRequest resumeRequest;
        EComboComponent.IComboResumeRequest.ResumeState resumeState;
    }

    /**
     * Combo starts a print template job, wait_template waits for a template job, and Recover, the
     * fall-through case, adopts an existing job by recoverJobToken.
     */
    public static enum ComboMode {
        Combo,
        Recover,
        wait_template
    }

    /**
     * Final outcome reported to the listener, reduced from a remote reason code to a
     * ComboTaskResult.
     */
    class Result {
        EComboComponent.IComboStatusListener.ComboTaskResult taskResult;

        /**
         * none and success both count as Succeed; memory_full, ADF paper, document and
         * unknown_token errors, plus any unlisted reason, all collapse to ErrorOther.
         */
        void setResult(ERemoteOperation.ERemoteParam reason) {
            switch (reason) {
                case none:
                    taskResult = EComboComponent.IComboStatusListener.ComboTaskResult.Succeed;
                    break;
                case success:
                    taskResult = EComboComponent.IComboStatusListener.ComboTaskResult.Succeed;
                    break;
                case canceled:
                    taskResult = EComboComponent.IComboStatusListener.ComboTaskResult.Canceled;
                    break;
                case busy:
                    taskResult = EComboComponent.IComboStatusListener.ComboTaskResult.Busy;
                    break;
                case illegal_combination:
                    taskResult = EComboComponent.IComboStatusListener.ComboTaskResult.ErrorInvalidOption;
                    break;
                case memory_full:
                    taskResult = EComboComponent.IComboStatusListener.ComboTaskResult.ErrorOther;
                    break;
                case remove_adf_paper:
                    taskResult = EComboComponent.IComboStatusListener.ComboTaskResult.ErrorOther;
                    break;
                case set_adf_paper:
                    taskResult = EComboComponent.IComboStatusListener.ComboTaskResult.ErrorOther;
                    break;
                case document_error:
                    taskResult = EComboComponent.IComboStatusListener.ComboTaskResult.ErrorOther;
                    break;
                case x_failed_communication:
                    taskResult = EComboComponent.IComboStatusListener.ComboTaskResult.ErrorCommunication;
                    break;
                case unknown_token:
                    taskResult = EComboComponent.IComboStatusListener.ComboTaskResult.ErrorOther;
                    break;
                default:
                    taskResult = EComboComponent.IComboStatusListener.ComboTaskResult.ErrorOther;
                    break;
            }
        }

        public Result(ERemoteOperation.ERemoteParam reason) {
            setResult(reason);
        }

        /**
         * A result whose success field is null is treated as a communication failure; otherwise
         * its own reason decides the outcome.
         */
        public Result(ERemoteOperation.ERemoteReasonResult result) {
            if (result.isNull(ERemoteOperation.ERemoteParam.success)) {
                setResult(ERemoteOperation.ERemoteParam.x_failed_communication);
            } else {
                setResult(result.reason());
            }
        }
    }

    /**
     * Set either by the cancel handle from start or by a Cancel resume answer. The polling loop
     * reads it at the top of each iteration, so a cancel takes effect on the next poll.
     */
    boolean cancelRequested;

    EComboComponent.IComboStatusListener statusListener;
    ComboMode   comboMode;

    /**
     * A single remote client for the whole task; resumeExecute copies its host IP and timeout into
     * the separate printer client it uses to clear errors.
     */
    ERemoteCombo operation = new ERemoteCombo();

    EComboComponent.IComboSystemSettings systemSettings;

    /**
     * Parameter objects built in onPreExecute and used by doInBackground for cancel, image post
     * and status requests.
     */
    ERemoteCombo.IRemoteComboCancelParameter cancelParameter;
    ERemoteCombo.IRemoteComboPostImageParameter postImageParameter;
    ERemoteCombo.IRemoteComboStatusParameter statusParameter;
    EComboOptionContext  optionContext;

    /**
     * Created in the constructor and reused for every publishProgress call. Its taskProgress and
     * resumeRequest keep their last values until they are overwritten.
     */
    Progress progress;

    protected static final String PrinterMarkerSupplyEmptyError = null;

    /**
     * Scans every reason in list order and keeps the last one that maps to a printer stop reason,
     * so later entries win. For example, [cover_open_error, media_jam_error] gives
     * PrinterMediaJamError. Reasons with no mapping leave the current value alone, and an empty
     * list gives None.
     */
    static IComboResumeRequest.StopReason getPrinterStopReason(ArrayList<ERemoteParam> reasons)
    {
        IComboResumeRequest.StopReason result = IComboResumeRequest.StopReason.None;
        // The string field is written on the enum constant that is returned, so it carries the raw
        // reason text of whichever entry matched last.
        result.string = ERemoteParam.none.string;
        Iterator<ERemoteParam> itr = reasons.iterator();
        while (itr.hasNext())
        {
            ERemoteParam  reason = itr.next();
            boolean set = true;
            switch (reason)
            {
                case media_jam_error :
                    result = IComboResumeRequest.StopReason.PrinterMediaJamError;
                    break;
                case media_empty_error :
                    result = IComboResumeRequest.StopReason.PrinterMediaEmptyError;
                    break;
                case cover_open_error :
                    result = IComboResumeRequest.StopReason.PrinterCoverOpenError;
                    break;
                case input_tray_missing_error :
                    result = IComboResumeRequest.StopReason.PrinterInputTrayMissingError;
                    break;
                case marker_supply_empty_error :
                    result = IComboResumeRequest.StopReason.PrinterMarkerSupplyEmptyError;
                    break;
                case marker_waste_full_error :
                    result = StopReason.PrinterMarkerWasteFullError;
                    break;
                case other_error:
                    result = StopReason.PrinterOtherError;
                    break;
                case output_area_full_error:
                    result = StopReason.PrinterOutputAreaFullError;
                    break;
                default:
                    set = false;
                    break;
            }
            // Only a matched reason copies its text; unmatched entries must not overwrite the
            // string of an earlier match.
            if (set)
            {
                result.string = reason.string;
            }
        }
        return result;
    }

    /**
     * Same last-match-wins scan as the printer version, limited to the four scanner stop reasons.
     */
    static IComboResumeRequest.StopReason getScannerStopReason(ArrayList<ERemoteParam> reasons)
    {
        IComboResumeRequest.StopReason result = IComboResumeRequest.StopReason.None;
        result.string = ERemoteParam.none.string;
        Iterator<ERemoteParam> itr = reasons.iterator();
        while (itr.hasNext())
        {
            ERemoteParam  reason = itr.next();
            switch (reason)
            {
                case media_jam_error :
                    result = StopReason.ScannerMediaJamError;
                    break;
                case media_empty_error:
                    result = StopReason.ScannerMediaEmptyError;
                    break;
                case other_error:
                    result = StopReason.ScannerOtherError;
                    break;
                case media_size_missmatch_error:
                    result = StopReason.ScannerMediaSizeMissmatchError;
                    break;
                default:
                    // Skips the string copy below for reasons that have no scanner mapping.
                    continue;
            }
            result.string = reason.string;
        }
        return result;
    }

    /**
     * recover is the token adopted in Recover mode and is not used by the other modes.
     */
    public RemoteComboTask(ComboMode comboMode, String recover, EComboComponent.IComboStatusListener statusListener)
    {
        Log.d("RemoteComboTask","progress = new Progress();********");
        progress = new Progress();
        this.statusListener = statusListener;
        this.comboMode = comboMode;
        this.recoverJobToken = recover;
    }

    /*Print specified path image*/
    public RemoteComboTask(ComboMode comboMode, EComboComponent.IComboStatusListener statusListener, String imagePath) {
        // Delegates with an empty recover token; imagePath is the file that postImage sends when
        // the job asks for an image.
        this(comboMode, "", statusListener);
        Log.d("RemoteComboTask","******comboMode = " + this.comboMode.toString());
        this.comboMode = comboMode;
        this.imagePath = imagePath;
    }

    @Override
    public EComboComponent.IComboCancelRequest start()
    {
        super.executeJobSingle();
        // The returned handle only raises cancelRequested. The actual cancel request is sent later
        // from the polling loop.
        return new EComboComponent.IComboCancelRequest() {
            @Override
            public void cancel() {
                synchronized (this) {
                    cancelRequested = true;
                }
            }
        };
    }
    @Override
    public void setSystemSettings(EComboComponent.IComboSystemSettings systemSettings) {
        this.systemSettings = systemSettings;
    }

    @Override
    public void setRequestConnectionTimeout(int timeout) {
        operation.setRequestConnectionTimeout(timeout);
    }

    /**
     * jobToken is filled in by startCombo and then read by the cancel and status parameters.
     * postURL is refreshed from the status reply before each image post.
     */
    String jobToken;
    String recoverJobToken;
    String postURL;
    String imagePath;

    String clientID;
    @Override
    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    @Override
    public void setOptionContext(EComboOptionContext option) {
        this.optionContext = option;
    }

    /**
     * The parameter objects read clientID, jobToken, postURL and imagePath at call time, not when
     * they are built. Values assigned later, such as the jobToken set by startCombo, are therefore
     * seen by every request.
     */
    @Override
    protected void onPreExecute() {
        cancelParameter = new ERemoteCombo.IRemoteComboCancelParameter() {

            @Override
            public String client_id() {
                return clientID;
            }

            @Override
            public String job_token() {
                return jobToken;
            }
        };

        postImageParameter = new ERemoteCombo.IRemoteComboPostImageParameter() {
            @Override
            public String PostURL() {
                return postURL;
            }

            @Override
            public String ImagePath(){
                return imagePath; //set image path.
            }

            @Override
            public String client_id() {
                return clientID;
            }
        };

        statusParameter = new ERemoteCombo.IRemoteComboStatusParameter() {


            @Override
            public String client_id() {
                return clientID;
            }

            @Override
            public String job_token() {
                return jobToken;
            }

            // These are the keys the polling loop reads from each status reply: job state and
            // result, post paths, and printer and scanner state and reasons.
            @Override
            public ArrayList<ERemoteParam> keys() {
                ArrayList<ERemoteParam> keys = new ArrayList<ERemoteParam>();
                keys.add(ERemoteParam.job_state);
                keys.add(ERemoteParam.job_result);
                keys.add(ERemoteParam.job_tokens);
                keys.add(ERemoteParam.printer_state);
                keys.add(ERemoteParam.printer_state_reasons);
                keys.add(ERemoteParam.scanner_state);
                keys.add(ERemoteParam.scanner_state_reasons);
                keys.add(ERemoteParam.job_image_post_path);
                return keys;
            }
        };

        statusListener.onStarted(IComboStatusListener.ComboTaskType.Combo);
    }

    /**
     * Forwards the shared Progress to the listener. resumeRequest is non-null only while a stop is
     * awaiting the user's answer.
     */
    @Override
    protected void onProgressUpdate(Progress... params) {
       Progress progress = params[0];
        statusListener.onProcessed(IComboStatusListener.ComboTaskType.Combo, progress.taskProgress, progress.resumeRequest);


    }
    /**
     * Called from resume() on the listener's side. It stores the answer and wakes the polling
     * thread waiting in resumeExecute.
     */
    void resumeNotify(IComboResumeRequest.ResumeState resumeState)
    {
        synchronized (progress) {
            progress.resumeState = resumeState;
            progress.notify();
        }
    }

    /**
     * Returns how long the poll loop should sleep next: 1000 ms normally, or 15000 ms after a
     * ClearError answer.
     */
    int resumeExecute()
    {
        int sleepTime = 1000;
        // With no pending stop there is nothing to wait for, so polling continues at the normal
        // interval.
        if (progress.resumeRequest == null)
        {
            return sleepTime;
        }

        synchronized (progress) {
            try {
                // Waits in one-second slices until resumeNotify supplies an answer; the loop also
                // re-checks after spurious wakeups.
                while (progress.resumeState == null)
                {
                    progress.wait(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // ClearError sends a clear-error request to the same host, and Cancel raises
        // cancelRequested so the next iteration sends a cancel. Any other answer just continues
        // polling.
        switch (progress.resumeState)
        {
            default:
                //do nothing.
                break;
            case ClearError:
                ERemotePrinter printer = new ERemotePrinter();
                printer.setHostIP(operation.getHostIP());
                printer.setRequestConnectionTimeout(operation.getRequestConnectionTimeout());
                printer.clearError(new ERemoteOperation.IRemoteOperationParameter() {
                    @Override
                    public String client_id() {
                        return clientID;
                    }
                });
                // give the printer time to recover after clearing the error
                sleepTime = 15000;
                break;
            case Cancel:
                cancelRequested = true;
                break;
        }
        // Clearing both fields ends this stop, so the next poll can raise a new resume request if
        // the printer is still stopped.
        progress.resumeState = null;
        progress.resumeRequest = null;
        return sleepTime;
    }
    /**
     * Returns the remote result of the start step; doInBackground ends the task at once if it did
     * not succeed.
     */
    ERemoteOperation.ERemoteReasonResult startCombo()
    {
        Log.d("startCombo", comboMode.toString());

        ERemoteOperation.ERemoteReasonResult result;

        if (comboMode == ComboMode.Combo )
        {
            Log.d("startCombo", comboMode.toString());
            // Each template setting is read from the selected choice of the matching option item
            // in optionContext.
            result = operation.printTemplate(new ERemoteCombo.IRemoteComboPrintTemplateParameter() {

                @Override
                public ERemoteParam print_media_size() {
                    return optionContext.getComboOptionItemOf(EComboOptionItem.EComboOptionItemKey.PrintMediaSize).getSelectedChoice().param;
                }

                @Override
                public ERemoteParam print_media_type() {
                    return optionContext.getComboOptionItemOf(EComboOptionItem.EComboOptionItemKey.PrintMediaType).getSelectedChoice().param;
                }

                @Override
                public ERemoteParam layout() {
                    return optionContext.getComboOptionItemOf(EComboOptionItem.EComboOptionItemKey.PrintLayoutType).getSelectedChoice().param;

                }

                @Override
                public ERemoteParam frame() {
                    return optionContext.getComboOptionItemOf(EComboOptionItem.EComboOptionItemKey.PrintFrameType).getSelectedChoice().param;
                }

                @Override
                public String client_id() {
                    return clientID;
                }
            });

            // The job token from the start reply identifies the job in every later status and
            // cancel request.
            if (result.success())
            {
                jobToken = ((ERemoteCombo.ERemoteComboPrintTemplateResult)result).job_token();
            }
        }else if (comboMode == ComboMode.wait_template){
            Log.d("startCombo", comboMode.toString());
            result = operation.waitTemplate(new ERemoteCombo.IRemoteComboWaitTemplateParameter() {
                @Override
                public String client_id() {
                    return clientID;
                }
            });
            if (result.success())
            {
                jobToken = ((ERemoteCombo.ERemoteComboWaitTemplateResult)result).job_token();
            }
        }
        else
        {
            // Recover mode asks only for the list of job tokens, then adopts recoverJobToken if it
            // is in that list. If it is absent, jobToken stays unset even though the result is a
            // success.
            result = operation.getStatus(new ERemoteCombo.IRemoteComboStatusParameter() {
                @Override
                public String client_id() {
                    return clientID;
                }

                @Override
                public String job_token() {
                    return recoverJobToken;
                }

                @Override
                public ArrayList<ERemoteParam> keys() {
                    ArrayList<ERemoteParam> keys = new ArrayList<>();
                    keys.add(ERemoteParam.job_tokens);
                    return keys;
                }
            });
            if (result.success())
            {
                ERemoteCombo.ERemoteComboStatusResult status = (ERemoteCombo.ERemoteComboStatusResult)result;
                Iterator<String> itr = status.job_tokens().iterator();
                while (itr.hasNext())
                {
                    String token = itr.next();
                    if (token.equals(recoverJobToken))
                        jobToken = token;
                }
            }
        }

        return result;
    }

    /**
     * A cancel that is accepted does not end the loop by itself; polling continues until the job
     * reports finished, and comboResult then reflects job_result.
     */
    @Override
    protected Result doInBackground(Void... params) {

        // systemSettings must already be set at this point, because its printer IP addresses both
        // the start call and every poll.
        operation.setHostIP(systemSettings.getPrinterIPAddress());
        ERemoteOperation.ERemoteReasonResult result = startCombo();
        Log.d("doInBackground", "startCombo = " + result);
        if (!result.success())
        {
            return new Result(result);
        }
        Log.d("doInBackground", "startCombo = ok********");
        // A bit flag in request records that the cancel was sent, so it is sent only once however
        // many polls follow.
        final int CancelSend = 1;

        boolean finish = false;
        int request = 0;
        Result comboResult = null;
        while (!finish) {
            if (cancelRequested && (request & CancelSend) == 0) {
                // If the cancel request itself fails, the task ends immediately and reports
                // Canceled.
                if (!operation.cancel(cancelParameter).success()) {
                    return new Result(ERemoteParam.canceled);
                }
                request |= CancelSend;
            }
            // Each poll replaces comboResult, so the value returned after the loop comes from the
            // last status reply.
            final ERemoteCombo.ERemoteComboStatusResult status = operation.getStatus(statusParameter);
            result = status;
            Log.d("doInBackground", "while getStatus= " + result);

            if (!result.success()) {
                return new Result(result);
            }

            comboResult = new Result(status.job_result());

            ERemoteParam jobState = status.job_state();
            Log.d("doInBackground", "jobState = " + jobState);
            // canceling only updates the progress, waiting_image and waiting_image_for_template
            // trigger an image post, finished ends the loop, and any other state falls through to
            // the printer check.
            switch (jobState) {
                case canceling:
                    progress.taskProgress = EComboComponent.IComboStatusListener.ComboTaskProgress.Canceling;
                    break;
                case waiting_image:
                case waiting_image_for_template:
                    Log.i("doInBackground", " ********* waiting_image_for_template *****");
                    ArrayList<String> postPathes = status.job_image_post_path();
                    Log.d("doInBackground", "job_image_post_path = " + postPathes);
                    // Only the first post path from the reply is used.
                    postURL = postPathes.get(0);
                    // A 307 reply is retried once with the flag set to true. Only a final status
                    // from 200 to 299 ends the loop; any other status keeps polling, so the image
                    // is posted again on a later iteration.
                    int postStatus = operation.postImage(postImageParameter, false);

                    // 307: temporary redirect
                    if (postStatus == 307)
                    {
                        postStatus = operation.postImage(postImageParameter, true);
                    }
                    if (200 <= postStatus && postStatus <= 299) {
                        finish = true; // break loop.
                    }
                    break;
                case finished:
                    finish = true; // break loop.
                    break;
            }
            // The loop is left before the printer check and the sleep, so the final poll is never
            // published as progress.
            if (finish) {
                break;
            }

            switch (status.printer_state()) {
                case stopped:
                    // A stopped printer only counts as a pause while the job is printing, scanning
                    // or waiting for an image or template; in any other state the stop is ignored.
                    if ( jobState == ERemoteParam.printing  ||
                            jobState == ERemoteParam.scanning ||
                            jobState == ERemoteParam.waiting_image_for_template ||
                            jobState == ERemoteParam.waiting_image  ||
                            jobState == ERemoteParam.waiting_template) {
                        progress.resumeState = null;
                        progress.taskProgress = EComboComponent.IComboStatusListener.ComboTaskProgress.Stopped;
                        // This request is published below, and resumeExecute then blocks this
                        // thread until resume() is called with the user's choice.
                        progress.resumeRequest = new EComboComponent.IComboInvalidateResumeRequest() {
                            @Override
                            public void invalidate() { }
                            @Override
                            public StopReason getStopReason() {
                                // Printer reasons take priority; scanner reasons are checked only
                                // when no printer reason matched.
                                IComboResumeRequest.StopReason reason = getPrinterStopReason(status.printer_state_reasons());
                                if (reason == IComboResumeRequest.StopReason.None)
                                {
                                    reason = getScannerStopReason(status.scanner_state_reasons());
                                }
                                return reason;
                            }
                            // Marks the task as Processing again and publishes that before handing
                            // the answer over, so the listener sees the change before polling
                            // resumes.
                            @Override
                            public void resume(ResumeState resumeState) {
                                progress.taskProgress = EComboComponent.IComboStatusListener.ComboTaskProgress.Processing;
                                publishProgress(progress);
                                resumeNotify(resumeState);
                            }
                            // True only for the printer stops media empty, cover open, input tray
                            // missing and output area full. A printer None falls through to the
                            // scanner check, where every case returns false.
                            @Override
                            public boolean isPossibleClearError() {
                                IComboResumeRequest.StopReason reason = getPrinterStopReason(status.printer_state_reasons());
                                switch (reason)
                                {
                                    case PrinterMediaJamError :
                                    case PrinterMarkerSupplyEmptyError :
                                    case PrinterMarkerWasteFullError :
                                        return false;
                                    case PrinterMediaEmptyError :
                                    case PrinterCoverOpenError :
                                    case PrinterInputTrayMissingError :
                                        return true;
                                    case PrinterOtherError:
                                        return false;
                                    case PrinterOutputAreaFullError :
                                        return true;
                                    default: {
                                        break;
                                    }
                                }
                                reason = getScannerStopReason(status.scanner_state_reasons());
                                switch (reason)
                                {
                                    case ScannerMediaJamError:
                                    case ScannerMediaEmptyError:
                                        return false;
                                    case ScannerOtherError:
                                        return false;
                                    case ScannerMediaSizeMissmatchError:
                                        return false;
                                    default: {
                                        break;
                                    }
                                }
                                return false;
                            }
                        };

                    }
                    break;
                default:
                    //do nothing
                    break;
            }
            // Published on every poll that does not finish the job, carrying the latest
            // taskProgress and any pending resume request.
            publishProgress(progress);
            // When a stop is pending this call blocks until the listener answers; its return value
            // sets the pause before the next poll.
            int sleepTime = resumeExecute();

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Log.d("doInBackground", "while = break; *************");

        // Holds the Result built from the last polled job_result.
        return comboResult;
    }

    /**
     * Reports the Result from doInBackground, or from an early exit, to the listener as the combo
     * task's outcome.
     */
    @Override
    protected void onPostExecute(Result result) {
        statusListener.onFinished(IComboStatusListener.ComboTaskType.Combo, result.taskResult);
    }
}
