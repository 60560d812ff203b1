package com.epson.sd.eremoteoperation;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *  Represents a scanner of Epson Remote Operation and
 *  Provides method of Epson Remote Operation&#39s scanner.
 */
public class ERemoteScanner extends ERemoteOperation {

	/**
	 *  The result of ERemoteScanner.getComponents method.
	 */
	public class ERemoteScannerComponentsResult extends ERemoteOperationResult {
		/**
		 * Constructor
		 * @param resultJson jsonObject of operation result response data ref.
		 */
		public ERemoteScannerComponentsResult(JSONObject resultJson) {
			super(resultJson);
		}
		/**
		 * [ NULL_AVAILABLE ]<br>
		 * Parameter components in operation result response data.
		 * @return value of components param.
		 */
		public ArrayList<ERemoteParam> components() {
			// Reads components as a list; may be null when the response omits it.
			return this.getParamsValueOf(ERemoteParam.components);
		}
	}
	
	/**
	 * Execute "scanner/get_components" of ERemoteOperation.
	 * 
	 * Method of ERemoteScanner.<br>
	 * Is synchronous I/F ( Blocked until communication end ).<br>
	 * 
	 * Structure of parameter to specify.
	 * JSON format.<br>
	 * client_id (ERemoteParam, {@link ERemoteParam#client_id}, {@link IRemoteOperationParameter#client_id()})<br>
	 * @return ERemoteScannerComponentsResult
	 */
	public ERemoteScannerComponentsResult getComponents(IRemoteOperationParameter parameter) {
		// requestScanner selects the scanner target for get_components with this instance's host
		// and timeout.
		ERemoteRequestBuilder requestBuilder = ERemoteRequestBuilder.requestScanner(this.hostIP, RequestParam.get_components, this.getRequestConnectionTimeout());
		requestBuilder.add(ERemoteParam.client_id, parameter.client_id());
		ERemoteRequest remoteRequest = requestBuilder.getRemoteRequest();
		// Blocks until the exchange ends, then wraps the returned JSON.
		ERemoteScannerComponentsResult result = new ERemoteScannerComponentsResult(remoteRequest.execute());
		result.setRemoteRequestBuilder(requestBuilder);
		return result;
	}

	/**
	 *  The result of ERemoteScanner.getStatus method.
	 */
	public class ERemoteScannerStatusResult extends ERemoteOperationResult {
		/**
		 * Constructor
		 * @param resultJson jsonObject of operation result response data ref.
		 */
		public ERemoteScannerStatusResult(JSONObject resultJson) {
			super(resultJson);
		}
		/**
		 * Parameter document_on_adf in operation result response data.
		 * @return value of document_on_adf param.
		 */
		public boolean document_on_adf() {
			// Returns a primitive boolean, so a missing document_on_adf cannot be told apart by
			// null.
			return this.getBooleanValueOf(ERemoteParam.document_on_adf);
		}
		/**
		 * [ NULL_AVAILABLE ]<br>
		 * Parameter scanner_state in operation result response data.
		 * @return value of scanner_state param.
		 */
		public ERemoteParam scanner_state() {
			// Reads scanner_state as a single ERemoteParam; may be null when not requested.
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
	 * Execute "scanner/get_status" of ERemoteOperation.
	 * 
	 * Method of ERemoteScanner.<br>
	 * Is synchronous I/F ( Blocked until communication end ).<br>
	 * 
	 * Structure of parameter to specify.
	 * JSON format.<br>
	 * keys （({@link ArrayList#ArrayList() ArrayList}&lt;{@link ERemoteParam ERemoteParam}&gt;), {@link IRemoteStatusParameter#keys()})<br>
	 * @return ERemoteScannerStatusResult
	 */
	public ERemoteScannerStatusResult getStatus(IRemoteStatusParameter parameter) {
		// Scanner status request; unlike the printer and device status calls, only keys is sent.
		ERemoteRequestBuilder requestBuilder = ERemoteRequestBuilder.requestScanner(this.hostIP, RequestParam.get_status, this.getRequestConnectionTimeout());
		// No client_id is added here; only keys goes into this request.
		requestBuilder.add(ERemoteParam.keys, parameter.keys());
		ERemoteRequest remoteRequest = requestBuilder.getRemoteRequest();
		ERemoteScannerStatusResult result = new ERemoteScannerStatusResult(remoteRequest.execute());
		result.setRemoteRequestBuilder(requestBuilder);
		return result;
	}
	
	/**
	 * Execute "scanner/clear_error" of ERemoteOperation.
	 * 
	 * Method of ERemoteScanner.<br>
	 * Is synchronous I/F ( Blocked until communication end ).<br>
	 * 
	 * Structure of parameter to specify.
	 * JSON format.<br>
	 * client_id (ERemoteParam, {@link ERemoteParam#client_id}, {@link IRemoteOperationParameter#client_id()})<br>
	 * @return ERemoteOperationResult
	 */
	public ERemoteOperationResult clearError(IRemoteOperationParameter parameter) {
		ERemoteRequestBuilder requestBuilder = ERemoteRequestBuilder.requestScanner(this.hostIP, RequestParam.clear_error, this.getRequestConnectionTimeout());
		requestBuilder.add(ERemoteParam.client_id, parameter.client_id());
		ERemoteRequest remoteRequest = requestBuilder.getRemoteRequest();
		// The result is the base ERemoteOperationResult, since no typed accessors apply to
		// clear_error.
		ERemoteOperationResult result = new ERemoteOperationResult(remoteRequest.execute());
		result.setRemoteRequestBuilder(requestBuilder);
		return result;
	}
}
