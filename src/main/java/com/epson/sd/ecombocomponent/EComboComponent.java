package com.epson.sd.ecombocomponent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Allows client to perform Remote copy and Remote print.
 * 
 * This class is singleton.
 * 
 */
public final class EComboComponent {

    /** Enumerator of property. @see #setProperty */
	public enum Property {

        /**
         * Connection timeout of requests sent to the device.
         */
        RequestConnectionTimeout
    }

    /**
     * Implemented by client to notify the device combo information.
     * 
     * @see #getDeviceStatus
     */
    public interface IComboDeviceStatusListener {

        /**
         * Indicates whether connection is succeeded or failed. The value is set to
         * {@link #onDeviceStatus}.
         * 
         * @see #getDeviceStatus
         * @see #onDeviceStatus
         */
        public enum Connection {
            /** connected successfully. */
            Succeed,

            /** not connected. */
            Failed
        }
        
        /**
         * The device state. The value is set to {@link #onDeviceStatus}.
         * 
         * @see #getDeviceStatus
         * @see #onDeviceStatus
         */
        public enum DeviceState {
            /**
             * State values reported to onDeviceStatus, passed for both the pending state and the
             * combo state.
             */
            Idle,
            Processing,
            pending_for_template,
            waiting_image_for_template,
            printing_template,
            pending,
            waiting_mage,
            waiting_template,
            canceling_scan_and_print,
            canceling,
            Stopped
        }
        
        /**
         * The printer state reason. The value is set to {@link #onDeviceStatus}
         */
        public enum PrinterStateReason {
            /** no reason */
            None,
            
            /** marker supply empty error*/
            MarkerSupplyEmptyError,
            
            /** marker waste full error */
            MarkerWasteFullError,

            /** media jam error*/
            MediaJamError,
            MediaEmptyError,
            InputTrayMissingError,
            CoverOpenError,
            OutputAreaFullError,
            OtherError,
            
            /** marker supply low warning*/
            MarkerSupplyLowWarning,
            CoverOpen;
            
            /**
             * Never assigned in the enum shown here, so getDebugString returns null unless set
             * elsewhere.
             */
            String string;
            public String getDebugString(){
            	return string;
            }
        }
        
        /**
         * The scanner state reason. The value is set to {@link #onDeviceStatus}
         */
        public enum ScannerStateReason {
            /** no reason */
            None,
            MediaEmptyError,
            MediaJamError,
            MediaSizeMissmatchError,
            OtherError;

            /**
             * Public and mutable, shared by every user of the same constant.
             */
            public String string;
            public String getDebugString(){
            	return string;
            }
        }

        /**
         * Notifies the device status.
         * 
         * @param connection
         *            whether the device could be reached
         * @param pendingState
         *            state of the device
         * @param allowCombo
         *            state of the device regarding combo operation
         * @param printerReasons
         *            printer state reasons
         * @param scannerReasons
         *            scanner state reasons
         * @param iComboTaskErrors
         *            error strings reported by the device
         * @see #getDeviceStatus
         */
        void onDeviceStatus(
                Connection connection,
                DeviceState pendingState,
                DeviceState allowCombo,
                ArrayList<PrinterStateReason> printerReasons,
                ArrayList<ScannerStateReason> scannerReasons,
                ArrayList<String> iComboTaskErrors);
    }

    /**
     * Implemented by client to notify the Remote Combo operation result.
     * @see #recoverCombo
     * @see #startCombo
     */
    public interface IComboStatusListener {

        /**
         * 
         * The value is set to params of {@link #onProcessed}
         * 
         * @see #startCombo
         * @see #onProcessed
         */
        public enum ComboTaskProgress {
            /**
             * During to scan image for copy.
             * 
             * @see #onProcessed
             */
            Copying,
            
            /**
             * Waiting for the 2nd page.
             * 
             * @see #onProcessed
             */
            Waiting2ndPage,

            /**
             * During to cancel Remote Combo operation.
             * @see #onProcessed
             */
            Canceling,
            
            /**
             * During to scan image for print.
             * 
             * @see #onProcessed
             */
            Scanning,
            
            /** operation stopped. */
            Stopped,

            /**
             * Progress value used while the operation runs, along with the values above.
             */
            Processing
        }


        /**
         * 
         * The value is set to params of {@link #onStarted}, {@link #onProcessed}
         * 
         * @see #onStarted
         * @see #onProcessed
         * @see #onFinished
         */
        public enum ComboTaskType {
            /**
             * Task type reported for SheetPrint combos; wait_template is reported for PhotoSend.
             */
            Combo,
            
            wait_template,
        }


        /**
         * 
         * The value is set to params of onFinished.
         * @see #startCombo
         * @see #onFinished
         */
        public enum ComboTaskResult {
            
            /**
             * Remote combo completes successfully.
             */
            Succeed,

            /**
             * Remote combo is canceled.
             */
            Canceled,
            
            /**
             * The device is busy.
             */
            Busy,
            
            /**
             * The option to start remote combo operation is invalid.
             */
            ErrorInvalidOption,
            
            /**
             * It fails communication with the device.
             */
            ErrorCommunication,
            
            /**
             * Any failure not covered by the results above.
             */
            ErrorOther
        }


        /**
         * The Remote Combo operation is started.
         * 
         * @param comboTaskType type of the started task.
         * @see #startCombo
         */
        public void onStarted(ComboTaskType comboTaskType);
        
        /**
         * The Remote Combo operation has progressed.
         * When it is stopped, comboResumeRequest is used to resume or cancel it.
         */
        public void onProcessed(ComboTaskType comboTaskType,
                ComboTaskProgress comboTaskProgress,
                IComboResumeRequest comboResumeRequest);
       
        /**
         * The Remote Combo operation is finished.
         */
        public void onFinished(ComboTaskType comboTaskType,
                ComboTaskResult comboTaskResult);
    }

    /**
     * Type of the combo operation.
     * 
     * @see #startCombo
     */
    public enum EComboType {
        /**
         * print sheets of hardcopy.
         */
        SheetPrint,

        /**
         * send photo image.
         */
        PhotoSend
    }

    /**
     * Returned by startCombo and recoverCombo to cancel the started task.
     */
    public interface IComboCancelRequest {
        /**
         * cancel this call
         */
        public void cancel();
    }


    /**
     * Passed to onProcessed so the client can resume or cancel a stopped operation.
     */
    public interface IComboResumeRequest {

        /**
         * Reason why the Remote Combo operation has stopped.
         */
        public enum StopReason {
            None,
            /**
             * Stop to change the page, as distinct from the error reasons below.
             */
            ChangePage,
            /**
             * It is not able to perform I/O with printer due to empty printer ink. 
             * If client uses this error code, it is able to make user recover from it, 
             * and then client is able to notify {@link ResumeState#ClearError} 
             * to continue printing.
             */
            PrinterMarkerSupplyEmptyError,

            PrinterMarkerWasteFullError,

            /**
             * It is not able to perform I/O with printer due to jammed paper.
             * If client uses this error code, it is able to make user recover
             * from it, 
             * and then client is able to notify {@link ResumeState#ClearError} 
             * to continue printing.
             */
            PrinterMediaJamError,
            PrinterMediaEmptyError,
            PrinterInputTrayMissingError,
            PrinterCoverOpenError,
            PrinterOutputAreaFullError,
            PrinterOtherError,
            ScannerMediaEmptyError,
            ScannerMediaJamError,
            ScannerMediaSizeMissmatchError,
            ScannerOtherError;
            
            /**
             * Never assigned in the enum shown here, so getDebugString returns null unless set
             * elsewhere.
             */
            String string;
            public String getDebugString(){
            	return string;
            }
        }


        /**
         * "IComboResumeRequest.resume"'s arguments value
         */
        public enum ResumeState {
            /**
             * The error is cleared and the operation shall continue.
             */
            ClearError,
            /**
             * The operation shall be canceled.
             */
            Cancel
        }


        /**
         * "IComboResumeRequest.getStopReason"'s return value 
         * 
         * @see #getStopReason
         */
        public StopReason getStopReason();
        
        
        /**
         * The meaning of true is to be able to continue the Remote Combo operation 
         * by ClearError.
         * 
         * @see #isPossibleClearError
         */
        public boolean isPossibleClearError();
        

        /**
         * Continue or cancel the stopped Remote Combo operation.
         * 
         * @param resumeState
         * @see #resume
         */
        public void resume(ResumeState resumeState);
    }

    /**
     * Resume request which can be invalidated.
     * 
     * @see #recoverCombo
     */
    interface IComboInvalidateResumeRequest extends IComboResumeRequest {
        /**
         * set to invalid for this IComboResumeRequest
         */
        public void invalidate();
    }

    /**
     * for system properties which SDK can not catch.
     */
    public interface IComboSystemSettings {
        /**
         * To get printer's IP address which it has been connecting.
         * 
         * @return IP address of the printer.
         */
        String getPrinterIPAddress();
    }

    HashMap<Property, Object> properties;

    String clientID;

    IComboOptionListener optionChangedListener;


    EComboOptionContext optionContext;

    IComboSystemSettings systemSettings;


    /**
     * Package-private, so clients outside the package reach the instance through
     * sharedComponent().
     */
    EComboComponent() {
        // Fixed client ID that execute passes on to every task.
        clientID = "urn:uuid:12345678-1234-1234-1234-123456789012";
        optionContext = new EComboOptionContext();

        properties = new HashMap<Property, Object>();
        // The default timeout of 30000 stays in effect until setProperty replaces it.
        properties.put(Property.RequestConnectionTimeout, 30000);

        // Default settings used until the client sets its own
        systemSettings = new IComboSystemSettings() {
            public String getPrinterIPAddress() {
                // Fixed address returned until setSystemSettings installs the client's own
                // settings.
                return "192.168.10.1";
            }


			public int getThickPaper() {
				return 0;
			}
        };
    }


    static class EComboComponentHolder {
        static final EComboComponent instance = new EComboComponent();
    }


    /**
     * Validate any property to this component. 
     * Available properties and its default value are listed below.
     * <ul>
     * <li>RequestConnectionTimeout:30000(default)</li>
     * </ul>
     * @param property
     */
    public void setProperty(Property property, int value) {
        // Only RequestConnectionTimeout is handled; any other Property added later would be
        // ignored here.
        switch (property) {
        case RequestConnectionTimeout:
            properties.put(property, value);
            break;
        }
    }


    /**
     * Set custom system settings for this component.<br> 
     * <ul>
     *  <li>printerIPAddress will be obtained using the settings.</li>
     * </ul>
     * @param settings
     */
    public void setSystemSettings(IComboSystemSettings settings) {
        // Replaces the defaults for tasks started after this call; a null value is stored as it is
        // and handed to later tasks.
        systemSettings = settings;
    }

    /**
     * Obtain this component instance as shared instance.
     */
    public static EComboComponent sharedComponent() {
        // The holder class is loaded on first use, so the single instance is built lazily and only
        // once, guarded by the JVM's class initialization.
        return EComboComponentHolder.instance;
    }

    /**
     * Register the Remote Combo option context and the Options change listener.<br>
     * Option changes is listened by given listener.
     */
    public void bindComboOptionContext(EComboOptionContext context,
            IComboOptionListener listener) {
        // Stores a copy with copied items, so later changes to the caller's context or its items
        // do not reach the bound state; a null context binds an empty one.
        optionContext = new EComboOptionContext(context);
        optionChangedListener = listener;
    }

    /**
     * Get the bound Remote Combo option context.
     * 
     * @see #bindComboOptionContext
     */
    public EComboOptionContext getBindedComboOptionContext() {
        // isNull() always returns true, so this method always returns null, even after
        // bindComboOptionContext has stored a context.
        return (optionContext.isNull() ? null : optionContext);
    }

    /**
     * List of comboOptionItems.
     * @see #createComboOptionContext
     */
    public ArrayList<EComboOptionItem> getComboOptionItems() {
        // Returns copies of the items, so changing them does not change the bound context; use
        // setComboOptionItem for changes.
        ArrayList<EComboOptionItem> items = new ArrayList<EComboOptionItem>();
        for (EComboOptionItem item : optionContext.getComboOptionItems()) {
            items.add(new EComboOptionItem(item));
        }
        return items;
    }

    /**
     * Get new instance of EComboOptionContext class that has 
     * the Remote Combo options. When finishes getting options,
     * {@link #bindComboOptionContext} must be called.
     * 
     * @see #bindComboOptionContext
     */
    public void createComboOptionContext(
            final IComboOptionContextListener listener) {
        execute(new RemoteComboGetOptionTask(listener));
    }

    /**
     *  Change comboOptionItem on Remote Combo option.
     *  Callback {@link #onComboOptionChanged} after its changing is succeeded or failed.
     * 
     */
    public void setComboOptionItem(EComboOptionItem item) {
        // Uses the listener bound at the time of the call; before bindComboOptionContext it is
        // null and is passed on as null.
        execute(new RemoteComboSetOptionTask(item, optionChangedListener));
    }

    /**
     * Start Remote Combo operation as specified Remote Combo option.
     * 
     * @see #createComboOptionContext
     * @see #setComboOptionItem
     */
    public IComboCancelRequest startCombo(EComboType comboType,
            String printerIPAddress, IComboStatusListener listener) {
        // SheetPrint maps to ComboMode.Combo; every other type, PhotoSend included, maps to
        // wait_template.
        return execute(new RemoteComboTask(
                comboType == EComboType.SheetPrint ? RemoteComboTask.ComboMode.Combo
                        : RemoteComboTask.ComboMode.wait_template, listener, printerIPAddress));
    }

    public IComboCancelRequest recoverCombo(String printerIPAddress,
            IComboStatusListener listener) {
        // The address and the listener are passed in the opposite order to startCombo, so this
        // call resolves to a different RemoteComboTask constructor.
        return execute(new RemoteComboTask(RemoteComboTask.ComboMode.Recover, printerIPAddress, listener));
    }

    /**
     * Get connection, printer state and scanner state of the device.
     * 
     * @see #startCombo
     */
    public void getDeviceStatus(IComboDeviceStatusListener listener) {
        execute(new RemoteDeviceTaskCombo(listener));
    }


    // Executes combo task.
    protected IComboCancelRequest execute(ITask task) {
        // Reads the stored value as Integer; setProperty only stores int values, and the
        // constructor seeds 30000, so the cast and unboxing hold as long as nobody puts another
        // type or removes the key.
        Integer reqConnectTimeout = (Integer)properties.get(Property.RequestConnectionTimeout);
        // Every task gets the shared settings, timeout, client ID and option context before
        // start(), so start() can rely on all four being set.
        task.setSystemSettings(systemSettings);
        task.setRequestConnectionTimeout(reqConnectTimeout);
        task.setClientID(clientID);
        task.setOptionContext(optionContext);

        return task.start();
    }

    /**
     * 
     * @see #execute
     */
    protected interface ITask {
        /**
         * Called last by execute, after all setters.
         */
        public IComboCancelRequest start();

        public void setRequestConnectionTimeout(int timeOut);


        public void setClientID(String clientId);

        public void setOptionContext(EComboOptionContext context);

        public void setSystemSettings(IComboSystemSettings systemSettings);
    }


    /**
     * &lt;code>onComboOptionChanged&lt;/code> is called from SDK if Remote Combo option items 
     * have changed. Use &lt;code>bindComboOptionContext&lt;/code> to get notification.
     * 
     * @see #bindComboOptionContext
     */
    public interface IComboOptionListener {
        /**
         * Remote Combo option has been changed.
         * 
         */
        public void onComboOptionChanged(EComboOptionItem itemChanged,
                ArrayList<EComboOptionItem> disabledItems,
                ComboOptionChangedError optionChangedError);


        /**
         * Enumerate of Combo Option changed error. 
         * 
         * @see #onComboOptionChanged
         */
        public enum ComboOptionChangedError {
            /**
             * Fail communication so that cannot change last changed option.
             */
            ErrorCommunication,
            
            /**
             * Selected Option is NOT effective so that cannot change it.
             */
            ErrorInvalidOption,

            /**
             * Other error.
             */
            Error;
        }
    }


    /**
     * <code>onComboOptionContextCreated</code> is called from SDK after <br/>
     *  <code>createComboOptionContext</code> has done.
     *  
     * @see #createComboOptionContext
     */
    public interface IComboOptionContextListener {
        /**
         * Indicates that the combo option context has been created.
         * 
         * @see #startCombo
         */
        public void onComboOptionContextCreated(
                EComboOptionContext comboOptionContext,
                ContextCreationError contextCreationError);


        /**
         * Error of creating the combo option context. <br/>
         * @see #onComboOptionContextCreated
         */
        public enum ContextCreationError {
            /**
             * Fail communication with the device so that cannot get ComboOption.
             */
            ErrorCommunication,
            /**
             * Device does NOT support combo operation.
             */
            ErrorNotComboSupported,
            
            /**
             * Other error.
             * 
             * @see #onComboOptionContextCreated
             */
            Error;
        }
    }
}
