package com.epson.sd.eremoteoperation;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *  Represents a printer of Epson Remote Operation and
 *  Provides method of Epson Remote Operation&#39s printer.
 */
public class ERemotePrinter extends ERemoteOperation {
	

	/**
	 *  The result of ERemotePrinter.getComponents method.
	 */
	public class ERemotePrinterComponentsResult extends ERemoteOperationResult {
		/**
		 * Constructor
		 * @param resultJson jsonObject of operation result response data ref.
		 */
		public ERemotePrinterComponentsResult(JSONObject resultJson) {
			super(resultJson);
		}
		/**
		 * [ NULL_AVAILABLE ]<br>
		 * Parameter components in operation result response data.
		 * @return value of components param.
		 */
		public ArrayList<ERemoteParam> components() {
			// Reads components as a list; may be null when the response omits it.
			return getParamsValueOf(ERemoteParam.components);
		}
	}

	/**
	 * Execute "printer/get_components" of ERemoteOperation.
	 * 
	 * Method of ERemotePrinter.<br>
	 * Is synchronous I/F ( Blocked until communication end ).<br>
	 * 
	 * Structure of parameter to specify.
	 * JSON format.<br>
	 * client_id (ERemoteParam, {@link ERemoteParam#client_id}, {@link IRemoteOperationParameter#client_id()})<br>
	 * @return ERemotePrinterComponentsResult
	 */
	public ERemotePrinterComponentsResult getComponents(IRemoteOperationParameter parameter) {
		// requestPrinter selects the printer target for get_components, using this instance's host
		// and timeout.
		ERemoteRequestBuilder requestBuilder = ERemoteRequestBuilder.requestPrinter(this.hostIP, RequestParam.get_components, this.getRequestConnectionTimeout());
		requestBuilder.add(ERemoteParam.client_id, parameter.client_id());
		ERemoteRequest remoteRequest = requestBuilder.getRemoteRequest();
		// Unlike the other operations, the builder is not attached to this result, so the result
		// carries no link back to its request.
		ERemotePrinterComponentsResult result = new ERemotePrinterComponentsResult(remoteRequest.execute());
		return result;
	}
	
	/**
	 *  The result of ERemotePrinter.getStatus method.
	 */
	public class ERemotePrinterStatusResult extends ERemoteOperationResult {
		/**
		 * Constructor
		 * @param resultJson jsonObject of operation result response data ref.
		 */
		public ERemotePrinterStatusResult(JSONObject resultJson) {
			super(resultJson);
		}
		/**
		 * [ NULL_AVAILABLE ]<br>
		 * Parameter print_x_disc_tray_state in operation result response data.
		 * @return value of print_x_disc_tray_state param.
		 */
		public ERemoteParam print_x_disc_try_state() {
			// The method name reads try where the key reads tray; callers must use the name as it
			// stands.
			return getParamValueOf(ERemoteParam.print_x_disc_tray_state);
		}
		/**
		 * [ NULL_AVAILABLE ]<br>
		 * Parameter printer_state in operation result response data.
		 * @return value of printer_state param.
		 */
		public ERemoteParam printer_state() {
			// Reads printer_state as a single ERemoteParam; may be null when not included in the
			// requested keys.
			return getParamValueOf(ERemoteParam.printer_state);
		}
		/**
		 * [ NULL_AVAILABLE ]<br>
		 * Parameter printer_state_reasons in operation result response data.
		 * @return value of printer_state_reasons param.
		 */
		public ArrayList<ERemoteParam> printer_state_reasons() {
			return getParamsValueOf(ERemoteParam.printer_state_reasons);
		}
	}
	
	/**
	 * Execute "printer/get_status" of ERemoteOperation.
	 * 
	 * Method of ERemotePrinter.<br>
	 * Is synchronous I/F ( Blocked until communication end ).<br>
	 * 
	 * Structure of parameter to specify.
	 * JSON format.<br>
	 * client_id (ERemoteParam, {@link ERemoteParam#client_id}, {@link IRemoteStatusParameter#client_id()})<br>
	 * keys （({@link ArrayList#ArrayList() ArrayList}&lt;{@link ERemoteParam ERemoteParam}&gt;), {@link IRemoteStatusParameter#keys()})<br>
	 * @return ERemotePrinterStatusResult
	 */
	public ERemotePrinterStatusResult getStatus(IRemoteStatusParameter parameter) {
		// Same sequence as the device status call, but addressed to the printer target.
		ERemoteRequestBuilder requestBuilder = ERemoteRequestBuilder.requestPrinter(this.hostIP, RequestParam.get_status, this.getRequestConnectionTimeout());
		requestBuilder.add(ERemoteParam.client_id, parameter.client_id());
		// keys limits which status values the response carries; accessors for keys left out can
		// return null.
		requestBuilder.add(ERemoteParam.keys, parameter.keys());
		ERemoteRequest remoteRequest = requestBuilder.getRemoteRequest();
		// execute() blocks until communication ends; the JSON it returns is handed straight to the
		// result constructor.
		ERemotePrinterStatusResult result = new ERemotePrinterStatusResult(remoteRequest.execute());
		result.setRemoteRequestBuilder(requestBuilder);
		return result;
	}

	/**
	 * Execute "printer/clear_error" of ERemoteOperation.
	 * 
	 * Method of ERemotePrinter.<br>
	 * Is synchronous I/F ( Blocked until communication end ).<br>
	 * 
	 * Structure of parameter to specify.
	 * JSON format.<br>
	 * client_id (ERemoteParam, {@link ERemoteParam#client_id}, {@link IRemoteOperationParameter#client_id()})<br>
	 * @return ERemoteOperationResult
	 */
	public ERemoteOperationResult clearError(IRemoteOperationParameter parameter) {
		ERemoteRequestBuilder requestBuilder = ERemoteRequestBuilder.requestPrinter(this.hostIP, RequestParam.clear_error, this.getRequestConnectionTimeout());
		requestBuilder.add(ERemoteParam.client_id, parameter.client_id());
		ERemoteRequest remoteRequest = requestBuilder.getRemoteRequest();
		// The response is wrapped in the printer status result type but exposed only as
		// ERemoteOperationResult, so callers see only the base accessors unless they cast.
		ERemoteOperationResult result = new ERemotePrinterStatusResult(remoteRequest.execute());
		result.setRemoteRequestBuilder(requestBuilder);
		return result;
	}
}
