package com.epson.sd.eremoteoperation;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *  Represents a device of Epson Remote Operation and 
 *  Provides method of Epson Remote Operation&#39s device.
 */
public class ERemoteDevice extends ERemoteOperation {

	/**
	 *  The result of ERemoteDevice.getFunctions method.
	 */
	public class ERemoteDeviceFunctionsResult extends ERemoteOperationResult {
		/**
		 * Constructor
		 * @param resultJson jsonObject of operation result response data ref.
		 */
		public ERemoteDeviceFunctionsResult(JSONObject resultJson) {
			super(resultJson);
		}
		/**
		 * [ NULL_AVAILABLE ]<br>
		 * Parameter functions in operation result response data.
		 * @return value of functions param.
		 */
		public ArrayList<ERemoteParam> functions() {
			// Reads functions as a list; per the marker above, the result may be null when the
			// response lacks it.
			return this.getParamsValueOf(ERemoteParam.functions);
		}
	}
	/**
	 *  Execute "device/get_functions" of ERemoteOperation.
	 *  
	 * Method of ERemoteDevice.<br>
	 * Is synchronous I/F ( Blocked until communication end ).<br>
	 * 
	 * Structure of parameter to specify.<br>
	 * JSON format.<br>
	 * client_id (ERemoteParam, {@link ERemoteParam#client_id}, {@link IRemoteOperationParameter#client_id()})<br>
	 * @return ERemoteDeviceFunctionsResult
	 */
	public ERemoteDeviceFunctionsResult getFunctions(IRemoteOperationParameter parameter) {
		// The request path is chosen by requestDevice plus get_functions; the host and connection
		// timeout come from this ERemoteDevice instance, so set them before calling.
		ERemoteRequestBuilder requestBuilder = ERemoteRequestBuilder.requestDevice(this.hostIP, RequestParam.get_functions, this.getRequestConnectionTimeout());
		// parameter must not be null, since client_id() is read from it before any request is
		// built.
		requestBuilder.add(ERemoteParam.client_id, parameter.client_id());
		ERemoteRequest remoteRequest = requestBuilder.getRemoteRequest();
		// execute() blocks the calling thread until the exchange ends, so do not call this from a
		// thread that must stay responsive.
		ERemoteDeviceFunctionsResult result = new ERemoteDeviceFunctionsResult(remoteRequest.execute());
		// The builder is attached after construction so the result keeps a link to the request
		// that produced it; other methods here do the same.
		result.setRemoteRequestBuilder(requestBuilder);
		return result;
	}
	
	/**
	 *  The result of ERemoteDevice.getStatus method.
	 */
	public class ERemoteDeviceStatusResult extends ERemoteOperationResult {
		/**
		 * Constructor
		 * @param resultJson jsonObject of operation result response data ref.
		 */
		public ERemoteDeviceStatusResult(JSONObject resultJson) {
			super(resultJson);
		}
		/**
		 * [ NULL_AVAILABLE ]<br>
		 * Parameter print_x_disc_tray_state in operation result response data.
		 * @return value of print_x_disc_tray_state param.
		 */
		public ERemoteParam print_x_disc_tray_state() {
			// Reads a single ERemoteParam; may be null when the key was not requested in keys or
			// the device left it out.
			return this.getParamValueOf(ERemoteParam.print_x_disc_tray_state);
		}
		/**
		 * [ NULL_AVAILABLE ]<br>
		 * Parameter printer_state in operation result response data.<br>
		 * ( Use {@link ERemoteDevice#getStatus(IRemoteStatusParameter parameter) getStatus})
		 * @return value of printer_state param.
		 */
		public ERemoteParam printer_state() {
			return this.getParamValueOf(ERemoteParam.printer_state);
		}
		/**
		 * [ NULL_AVAILABLE ]<br>
		 * Parameter printer_state_reasons in operation result response data.
		 * @return value of printer_state_reasons param.
		 */
		public ArrayList<ERemoteParam> printer_state_reasons() {
			return this.getParamsValueOf(ERemoteParam.printer_state_reasons);
		}
		/**
		 * Parameter document_on_adf in operation result response data.
		 * @return value of document_on_adf param.
		 */
		public boolean document_on_adf() {
			// Returns a primitive boolean, so an absent document_on_adf cannot be reported as
			// null, unlike the other accessors.
			return this.getBooleanValueOf(ERemoteParam.document_on_adf);
		}
		/**
		 * [ NULL_AVAILABLE ]<br>
		 * Parameter scanner_state in operation result response data.
		 * @return value of scanner_state param.
		 */
		public ERemoteParam scanner_state() {
			return this.getParamValueOf(ERemoteParam.scanner_state);
		}
		/**
		 * [ NULL_AVAILABLE ]<br>
		 * Parameter scanner_state_reasons in operation result response data.
		 * @return value of scanner_state_reasons param.
		 */
		public ArrayList<ERemoteParam> scanner_state_reasons() {
			return this.getParamsValueOf(ERemoteParam.scanner_state_reasons);
		}
	}
	/**
	 * Execute "device/get_status" of ERemoteOperation.
	 * 
	 * Method of ERemoteDevice.<br>
	 * Is synchronous I/F ( Blocked until communication end ).<br>
	 * 
	 * Structure of parameter to specify.
	 * JSON format.<br>
	 * client_id (ERemoteParam, {@link ERemoteParam#client_id}, {@link IRemoteStatusParameter#client_id()})<br>
	 * keys({@link ArrayList#ArrayList() ArrayList}&lt;{@link ERemoteParam ERemoteParam}&gt;, {@link IRemoteStatusParameter#keys()})<br>
	 * @return com.epson.sd.eremoteoperation.ERemoteDevice.ERemoteDeviceStatusResult ERemoteDeviceStatusResult
	 */
	public ERemoteDeviceStatusResult getStatus(IRemoteStatusParameter parameter) {
		// Same flow as getFunctions, but with RequestParam.get_status for the device target.
		ERemoteRequestBuilder requestBuilder = ERemoteRequestBuilder.requestDevice(this.hostIP, RequestParam.get_status, this.getRequestConnectionTimeout());
		requestBuilder.add(ERemoteParam.client_id, parameter.client_id());
		// keys selects which status values are asked for; any accessor whose key is not in this
		// list can come back empty.
		requestBuilder.add(ERemoteParam.keys, parameter.keys());
		ERemoteRequest remoteRequest = requestBuilder.getRemoteRequest();
		// One status result type carries both printer and scanner fields, since the device target
		// can report either.
		ERemoteDeviceStatusResult result = new ERemoteDeviceStatusResult(remoteRequest.execute());
		result.setRemoteRequestBuilder(requestBuilder);
		return result;
	}
}
