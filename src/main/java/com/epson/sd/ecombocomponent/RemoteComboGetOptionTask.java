/*
 * Builds the first set of combo print options for a device on a background job and hands it to a
 * listener. `doInBackground` does three things in order. It checks that the device lists the combo
 * function and that its printer and scanner both answer. It reads the selectable options to get
 * their defaults. It then requests options with those defaults, wraps the reply in an
 * `EComboOptionContext` holding four option items, and `onPostExecute` delivers that context or an
 * error. `setSystemSettings` and `setClientID` must be called before `start`, because the
 * background step reads `systemSettings` and `clientID`.
 */
package com.epson.sd.ecombocomponent;

import android.util.Log;

import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.sd.eremoteoperation.ERemoteCombo;
import com.epson.sd.eremoteoperation.ERemoteDevice;
import com.epson.sd.eremoteoperation.ERemoteOperation;
import com.epson.sd.eremoteoperation.ERemotePrinter;
import com.epson.sd.eremoteoperation.ERemoteScanner;

import java.util.ArrayList;

class RemoteComboGetOptionTask extends JavaConcurrent<Void, Void, RemoteComboGetOptionTask.Result> implements EComboComponent.ITask {
	/**
	 * Holds the host IP and request timeout; `checkDeviceError` copies both onto each device,
	 * printer and scanner request, so `setRequestConnectionTimeout` also governs those checks.
	 */
	ERemoteCombo operation = new ERemoteCombo();
	
	EComboComponent.IComboOptionContextListener contextListener;
	EComboComponent.IComboSystemSettings systemSettings;
	EComboComponent.EComboType comboType;
    String clientID;

	/**
	 * On every path through `doInBackground`, either `optionContext` is set and `error` is null,
	 * or `error` is set and `optionContext` is null.
	 */
	class Result {
		EComboOptionContext optionContext;
		EComboComponent.IComboOptionContextListener.ContextCreationError error;
	}
	
	public RemoteComboGetOptionTask(EComboComponent.IComboOptionContextListener listener) {
		contextListener = listener;
	}

	@Override
	public EComboComponent.IComboCancelRequest start() {
		// Gives back no cancel handle, so a caller of this task cannot cancel it through the
		// return value.
		super.executeJobSingle();
		return null;
	}

	@Override
	public void setSystemSettings(EComboComponent.IComboSystemSettings settings) {
		systemSettings = settings;
	}

	@Override
	public void setRequestConnectionTimeout(int timeout) {
		operation.setRequestConnectionTimeout(timeout);
	}

	@Override
	public void setClientID(String ID) {
		clientID = ID;
	}

	/**
	 * Left empty because this task builds its own context instead of taking one.
	 */
	@Override
	public void setOptionContext(EComboOptionContext optionContext) {
	}

	/**
	 * A reply whose `success` field is null is treated as a communication failure
	 * (`ErrorCommunication`); a reply that carries a failing `success` value maps to the general
	 * `Error`.
	 */
	Result getErrorResult(ERemoteOperation.ERemoteOperationResult optionsResult) {
		Result result = new Result();
		if (optionsResult.isNull(ERemoteOperation.ERemoteParam.success)) {
			result.error = EComboComponent.IComboOptionContextListener.ContextCreationError.ErrorCommunication;
		} else {
			result.error = EComboComponent.IComboOptionContextListener.ContextCreationError.Error;
		}
		return result;
	}
	
	// Returns null when the device supports combo and its printer and scanner respond; otherwise an error result.
	Result checkDeviceError() {
		Result result = new Result();
		ERemoteDevice device = new ERemoteDevice();
		device.setHostIP(operation.getHostIP());
		device.setRequestConnectionTimeout(operation.getRequestConnectionTimeout());

		// The device's function list decides whether the combo checks run at all.
		ERemoteDevice.ERemoteDeviceFunctionsResult functionsResult = device.getFunctions(new ERemoteOperation.IRemoteOperationParameter() {
			public String client_id() { return clientID; }
		});
		if (functionsResult.success()) {
			for (ERemoteOperation.ERemoteParam eremoteParam : functionsResult.functions()) {
				// The first `combo` entry ends the method, whatever the printer and scanner checks
				// return, so later list entries are never examined.
				if (eremoteParam == ERemoteOperation.ERemoteParam.combo) {
					Log.i("checkDeviceError", eremoteParam.toString());
					
					ERemotePrinter remotePrinter = new ERemotePrinter();
					remotePrinter.setHostIP(operation.getHostIP());
					remotePrinter.setRequestConnectionTimeout(operation.getRequestConnectionTimeout());
					
					ERemotePrinter.ERemotePrinterComponentsResult componentsResult = remotePrinter.getComponents(new ERemoteOperation.IRemoteOperationParameter() {
						@Override
						public String client_id() { return clientID; }
					});
					// The printer is checked before the scanner; a printer failure returns at once
					// and the scanner is never queried.
					if (componentsResult.success() == false) {
						return getErrorResult(componentsResult);
					}
					
					ERemoteScanner remoteScanner = new ERemoteScanner();
					remoteScanner.setHostIP(operation.getHostIP());
					remoteScanner.setRequestConnectionTimeout(operation.getRequestConnectionTimeout());

					ERemoteScanner.ERemoteScannerComponentsResult componentsResult2 = remoteScanner.getComponents(new ERemoteOperation.IRemoteOperationParameter() {
						@Override
						public String client_id() { return clientID; }
					});
					if (componentsResult2.success() == false) {
						return getErrorResult(componentsResult2);
					}

					// Null tells `doInBackground` that no error was found and option fetching can
					// go on.
					return null;
				}
			}
			// Reached when the call succeeded but the list has no `combo` entry, including an
			// empty list.
			result.error = EComboComponent.IComboOptionContextListener.ContextCreationError.ErrorNotComboSupported;
			return result; 
		}
		// The functions call itself failed, so its reply decides between a communication error and
		// a general error.
		return getErrorResult(functionsResult);
	}	
	
	@Override
	protected Result doInBackground(Void... params) {
		Log.i("RemoteComboGetOptionTask", "@@@@@@ doInBackground @@@@@@@@@");
		// The host IP comes from the system settings; it must be set on `operation` before
		// `checkDeviceError`, which copies it to the other requests.
		operation.setHostIP(systemSettings.getPrinterIPAddress());

		Result result;
		// A non-null result carries a device error and is returned without fetching any options.
		if ( (result = checkDeviceError()) != null) return result;
		
		result = new Result();
			
		// Only the default of each parameter is used from this reply, fed into the `getOptions`
		// request below.
		final ERemoteCombo.ERemoteComboOptionsResult selectableOptions = operation.getSelectableOptions();
		if (selectableOptions.success() == false) {
			return getErrorResult(selectableOptions);
		}

		// Each parameter getter answers with the device's own default, so the first context
		// reflects the device's starting settings.
		ERemoteCombo.ERemoteComboOptionsResult optionsResult = operation.getOptions(new ERemoteCombo.IRemoteComboOptionsParameter() {
			@Override
			public String client_id() {
				return clientID;
			}

			@Override
			public ERemoteOperation.ERemoteParam print_media_type() {
				return selectableOptions.parameter_default(ERemoteOperation.ERemoteParam.print_media_type);
			}

			@Override
			public ERemoteOperation.ERemoteParam print_media_size() {
				return selectableOptions.parameter_default(ERemoteOperation.ERemoteParam.print_media_size);
			}

			@Override
			public ERemoteOperation.ERemoteParam layout() {
				return selectableOptions.parameter_default(ERemoteOperation.ERemoteParam.layout);
			}

			@Override
			public ERemoteOperation.ERemoteParam frame() {
				return selectableOptions.parameter_default(ERemoteOperation.ERemoteParam.frame);
			}

			@Override
			public ArrayList<ERemoteOperation.ERemoteParam> fixed_parameters() {
				return new ArrayList<ERemoteOperation.ERemoteParam>();
			}

			@Override
			public ArrayList<ERemoteOperation.ERemoteParam> preferred_parameters() {
				ArrayList<ERemoteOperation.ERemoteParam> preferredParams = new ArrayList<ERemoteOperation.ERemoteParam>();
				Log.e("preferred_parameters", "@@@@@@@*********@@@@@@@@@@@@");

				preferredParams.add(ERemoteOperation.ERemoteParam.print_media_size);

				preferredParams.add(ERemoteOperation.ERemoteParam.print_media_type);

				preferredParams.add(ERemoteOperation.ERemoteParam.layout);

				preferredParams.add(ERemoteOperation.ERemoteParam.frame);

				return preferredParams;
			}

			@Override
			public ArrayList<ERemoteOperation.ERemoteParam> priority_order() {

				ArrayList<ERemoteOperation.ERemoteParam> priorityOrder = new ArrayList<ERemoteOperation.ERemoteParam>();
				Log.e("priority_order", "@@@@@@@*********@@@@@@@@@@@@");
				priorityOrder.add(ERemoteOperation.ERemoteParam.print_media_size);

				priorityOrder.add(ERemoteOperation.ERemoteParam.print_media_type);

				priorityOrder.add(ERemoteOperation.ERemoteParam.frame);
				priorityOrder.add(ERemoteOperation.ERemoteParam.layout);

				return priorityOrder;
			}

			@Override
			public boolean default_as_fixed() {

				return true;
			}
		});
		// The context keeps the raw reply and one item per parameter, added in the order media
		// size, media type, layout, frame.
		if (optionsResult.success()) {
			result.optionContext = new EComboOptionContext();
			result.optionContext.setComboOptionsResult(optionsResult);
			result.optionContext.add(EComboOptionItem.createOptionItem(ERemoteOperation.ERemoteParam.print_media_size, optionsResult));
			result.optionContext.add(EComboOptionItem.createOptionItem(ERemoteOperation.ERemoteParam.print_media_type, optionsResult));
			result.optionContext.add(EComboOptionItem.createOptionItem(ERemoteOperation.ERemoteParam.layout, optionsResult));
			result.optionContext.add(EComboOptionItem.createOptionItem(ERemoteOperation.ERemoteParam.frame, optionsResult));
			Log.d("getOptions", "optionsResult:OK");
		} else {
			// Same null-versus-failed rule as `getErrorResult`, applied to the options reply.
			if (optionsResult.isNull(ERemoteOperation.ERemoteParam.success)) {
				result.error = EComboComponent.IComboOptionContextListener.ContextCreationError.ErrorCommunication;
			} else {
				result.error = EComboComponent.IComboOptionContextListener.ContextCreationError.Error;
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		// Runs after `doInBackground` and passes both fields, so the listener receives either a
		// context with a null error or a null context with an error.
		contextListener.onComboOptionContextCreated(result.optionContext, result.error);
	}
}
