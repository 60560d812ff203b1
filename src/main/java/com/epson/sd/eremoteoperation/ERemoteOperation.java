/*
 * Builds form-encoded HTTP POST requests for a device's remote-operation interface, sends them and
 * turns the JSON replies into typed values. ERemoteRequestBuilder builds the URI from RequestParam
 * words and collects ERemoteParam name/value pairs. Its getRemoteRequest hands both to
 * ERemoteRequest, whose execute posts them through IAHttpClient and returns the JSONObject from
 * ERemoteOperationResult.parseResponse. ERemoteOperationResult wraps that JSON and maps reply
 * strings back to ERemoteParam entries through stringOf. Image uploads take a separate path: the
 * builder's PostURL and ImagePath feed getImagePostRequest, and executeP streams the file. Most
 * failures print a stack trace and fall back to an empty JSONObject, false, 0, "", an empty list
 * or x_null.
 */
package com.epson.sd.eremoteoperation;

import com.epson.sd.httpclient.BasicNameValuePair;
import com.epson.sd.httpclient.IAHttpClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * Holds a host and timeout for callers; the nested builder extends this class but receives its
 * host and timeout as constructor arguments instead of reading these fields.
 */
public class ERemoteOperation {

	/**
	 * Host text that goes straight after the scheme in a request URI; it stays null until
	 * setHostIP is called.
	 */
	String hostIP;
	/**
	 * Default of 30000 until setRequestConnectionTimeout replaces it.
	 */
	int requestConnectionTimeout = 30000;

	/**
	 * ホストIPアドレスを設定<br/>
	 * @param hostIP ホスト(デバイス)IPアドレス
	 */
	public void setHostIP(String hostIP) {
		// Copies the argument; a null argument throws NullPointerException here rather than
		// storing null.
		this.hostIP = new String(hostIP);
	}

	/**
	 * ホストIPアドレスを取得<br/>
	 * @return hostIP ホスト(デバイス)IPアドレス
	 */
	public String getHostIP() {
		return this.hostIP;
	}
	
	/**
	 * リクエスト通信のコネクションタイムアウト<br/>
	 * @param time  設定時間
	 */
	public void setRequestConnectionTimeout(int time) {
		// Stored as given, with no range check, so zero or negative values pass through to whoever
		// reads it.
		this.requestConnectionTimeout = time;
	}
	
	/**
	 * リクエスト通信のコネクションタイムアウトを取得<br/>
	 * @return 設定時間
	 */
	public int getRequestConnectionTimeout() {
		return this.requestConnectionTimeout;
	}

	/* ---- URI の生成に使用するクラス列挙ワード ---- */
	enum RequestParam {

		remote_operation ("remote_operation"),
		v1 ("v1"),

		/**
		 * Includes the "://" separator, so the builder appends the host directly after it.
		 */
		HTTP ("http://"),
		/**
		 * Sent as the form content type by the ERemoteRequest form constructor.
		 */
		Content_Type
		("application/x-www-form-urlencoded"),

		User_Agent ("Mozilla/5.0"),

		/**
		 * Operation segments; each factory method on the builder picks one of these for the path
		 * after the version.
		 */
		device ("device"),
		printer ("printer"),
		scanner ("scanner"),
		copy  ("copy"),
		copy_photo ("copy_photo"),
		combo ("combo"),
		print_template ("print_template"),
		wait_template ("wait_template"),
		/**
		 * Command segments, which the caller passes to a factory method and which become the last
		 * path segment.
		 */
		get_functions ("get_functions"),
		get_status ("get_status"),
		get_components ("get_components"),
		get_options ("get_options"),
		clear_error ("clear_error"),

		cancel ("cancel"),
		document_changed ("document_changed");

		public String string;
		private RequestParam(String string) { this.string = string; }
	}

	/* ---- ERemoteParameter 固定の引数の科 ---- */
	public enum ERemoteParam {

		/*---- standard result parameter ----*/
		client_id ("client-id"),
		/**
		 * success and reason are the top-level reply keys read by success() and
		 * ERemoteReasonResult.reason().
		 */
		success ("success"),
		reason ("reason"),

		/*---- reason ----*/
		illegal_combination ("illegal_combination"),
		illegal_state ("illegal_state"),
		already_finished ("already_finished"),
		unknown_token ("unknown_token"),
		busy ("busy"),

		/* result param */
		job_token ("job-token"),
		/**
		 * Keys that appear in replies and requests; the strings use hyphens where the constant
		 * names use underscores.
		 */
		next_document ("next-document"),
		functions ("functions"),
		keys ("keys"),
		device ("device"),
		printer ("printer"),
		scanner ("scanner"),
		copy  ("copy"),
		copy_photo ("copy_photo"),
		combo ("combo"),

		print_x_disc_tray_state ("print-x-disc-tray-state"),

		media_empty ("media-empty"),
		tray_set ("tray-set"),
		tray_missing ("tray-missing"),

		/**
		 * State keys whose values include idle, processing and stopped below.
		 */
		printer_state ("printer-state"),
		scanner_state ("scanner-state"),

		idle ("idle"),
		processing ("processing"),
		stopped ("stopped"),

		printer_state_reasons ("printer-state-reasons"),
		none ("none"),
		marker_supply_empty_error ("marker-supply-empty-error"),
		marker_waste_full_error ("marker-waste-full-error"),
		media_jam_error ("media-jam-error"),
		media_empty_error ("media-empty-error"),
		input_tray_missing_error ("input-tray-missing-error"),
		cover_open_error ("cover-open-error"),
		output_area_full_error ("output-area-full-error"),
		other_error ("other-error"),

		marker_supply_low_warning ("marker-supply-low-warning"),
		cover_open ("cover-open"),

		scanner_state_reasons ("scanner-state-reasons"),
		media_size_missmatch_error ("media-size-missmatch-error"),
		document_on_adf("document-on-adf"),
		components ("components"),
		disc_tray ("disc-tray"),
		adf("adf"),

		layout ("layout"),
		standard ("standard"),
		borderless ("borderless"),
		two_up ("2-up"),
		two_up_book ("2-up-book"),
		book_two_sided ("book-two-sided"),
		mirror ("mirror"),
		upper_half ("upper-half"),
		lower_half ("lower-half"),
		/**
		 * Prefixed with an underscore because a Java identifier cannot start with a digit.
		 */
		_3_up ("3-up"),
		_4_up ("4-up"),
		_9_up ("9-up"),
		_16_up ("16-up"),

		scan_sides ("scan-sides"),

		print_sides ("print-sides"),
		one_sided ("one-sided"),
		two_sided_short_edge ("two-sided-short-edge"),
		two_sided_long_edge ("two-sided-long-edge"),
		x_two_sided ("x-two-sided"),

		scan_media_size ("scan-media-size"),

		unused ("unused"),

		print_media_type ("print-media-type"),
		stationery ("stationery"),
		photographic_high_gloss ("photographic-high-gloss"),
		photographic ("photographic"),
		photographic_semi_gloss ("photographic-semi-gloss"),
		photographic_glossy ("photographic-glossy"),
		custom_media_type_epson_44 ("custom-media-type-epson-44"),
		photographic_matte ("photographic-matte"),
		stationery_coated  ("stationery-coated"),


		custom_media_type_epson_2a ("custom-media-type-epson-2a"),

		stationery_inkjet  ("stationery-inkjet"),

		custom_media_type_epson_1b ("custom-media-type-epson-1b"),
		custom_media_type_epson_02 ("custom-media-type-epson-02"),
		custom_media_type_epson_99 ("custom-media-type-epson-99"),
		custom_media_type_epson_19 ("custom-media-type-epson-19"),
		custom_media_type_epson_22 ("custom-media-type-epson-22"),
		labels ("labels"),
		envelope ("envelope"),
		custom_media_type_epson_47 ("custom-media-type-epson-47"),
		custom_media_type_epson_20 ("custom-media-type-epson-20"),
		custom_media_type_epson_39 ("custom-media-type-epson-39"),

		print_media_size ("print-media-size"),
		/**
		 * Media-size strings carry their dimensions in the text, with dots kept where the constant
		 * names use underscores.
		 */
		iso_a4_210x297mm ("iso_a4_210x297mm"),
		jis_b5_182x257mm ("jis_b5_182x257mm"),
		oe_photo_l_3_5x5in ("oe_photo-l_3.5x5in"),
		na_5x7_5x7in ("na_5x7_5x7in"),
		jpn_hagaki_100x148mm ("jpn_hagaki_100x148mm"),
		na_index_4x6_4x6in ("na_index-4x6_4x6in"),
		na_govt_letter_8x10in ("na_govt-letter_8x10in"),
		na_letter_8_5x11in ("na_letter_8.5x11in"),
		na_legal_8_5x14in ("na_legal_8.5x14in"),
		iso_a5_148x210mm ("iso_a5_148x210mm"),
		custom_4psize_254x305mm ("custom_4psize_254x305mm"),
		iso_a3_297x420mm ("iso_a3_297x420mm"),
		na_ledger_11x17in ("na_ledger_11x17in"),
		iso_a6_105x148mm ("iso_a6_105x148mm"),

		jpn_chou3_120x235mm ("jpn_chou3_120x235mm"),
		jpn_chou4_90x205mm ("jpn_chou4_90x205mm"),

		custom_epson_18_120x176mm ("custom_epson-18_120x176mm"),
		custom_epson_1A_98x148mm ("custom_epson-1A_98x148mm"),

		jpn_you4_105x235mm ("jpn_you4_105x235mm"),

		iso_c6_114x162mm ("iso_c6_114x162mm"),

		custom_cardsize_55x91mm ("custom_cardsize_55x91mm"),
		custom_creditcardsize_54x86mm ("custom_creditcardsize_54x86mm"),
		custom_hivision_101_6x180_6mm ("custom_hivision_101.6x180.6mm"),

		iso_dl_110x220mm ("iso_dl_110x220mm"),
		jis_b6_128x182mm ("jis_b6_128x182mm"),
		na_executive_7_25x10_5in ("na_executive_7.25x10.5in"),
		na_foolscap_8_5x13in ("na_foolscap_8.5x13in"),
		na_number_10_4_125x9_5in ("na_number-10_4.125x9.5in"),
		om_16k_195x270mm ("om_16k_195x270mm"),

		na_invoice_5_5x8_5in ("na_invoice_5.5x8.5in"),

		scan_content_type ("scan-content-type"),
		text  ("text"),
		mixed ("mixed"),


		print_media_source ("print-media-source"),
		top ("top"),
		bottom ("bottom"),

		manual ("manual"),

		print_quality ("print-quality"),
		draft ("draft"),
		normal ("normal"),
		high ("high"),

		print_sheet_collate ("print-sheet-collate"),
		collated ("collated"),
		uncollated ("uncollated"),

		/* POLICY PARAMETERS */
		fixed_parameters ("fixed-parameters"),
		/**
		 * Policy keys that can be sent as request parameters.
		 */
		preferred_parameters ("preferred-parameters"),
		priority_order ("priority-order"),
		default_as_fixed ("default-as-fixed"),

		frame ("frame"),
		oval ("oval"),
		oval_soft_edge ("oval-soft-edge"),

		copies ("copies"),
		color_effects_type ("color-effects-type"),
		color ("color"),
		monochrome_grayscale ("monochrome-grayscale"),

		copy_magnification ("copy-magnification"),
		auto ("auto"),

		x_density ("x-density"),

		print_x_bleed ("print-x-bleed"),
		midium ("midium"),
		minimum ("minimum"),

		orientation ("orientation"),
		portrait ("portrait"),
		landscape ("landscape"),

		print_x_dry_time ("print-x-dry-time"),
		/**
		 * Named with a capital L because long is a Java keyword; the string itself is lowercase.
		 */
		Long ("long"),
		longer ("longer"),

		print_x_auto_pg ("print-x-auto-pg"),
		on ("on"),
		off ("off"),

		/**
		 * job_state values follow until job_result.
		 */
		job_state ("job-state"),
		nextpaper ("nextpaper"),
		scanning  (""),
		printing  ("printing"),
		copying   ("copying"),
		canceling ("canceling"),
		finished ("finished"),
		pending ("pending"),
		pending_for_template ("pending-for-template"),
		waiting_image_for_template ("waiting-image-for-template"),
		printing_template("printing-template"),
		waiting_image("waiting-image"),
		waiting_template("waiting-template"),

		/**
		 * job_result values follow; some use underscores and others hyphens in their strings, so
		 * the exact text matters for stringOf.
		 */
		job_result ("job-result"),
		canceled ("canceled"),
		memory_full ("memory_full"),
		remove_adf_paper ("remove_adf_paper"),
		set_adf_paper ("set_adf_paper"),
		document_error ("document_error"),
		image_too_large ("image-too-large"),
		communication_error ("communication-error"),

		job_image_post_path ("job-image-post-path"),
		job_tokens ("job-tokens"),

		job_print_total_pages ("job-print-total-pages"),
		job_print_current_pages ("job-print-current-pages"),


		x_apf ("x-apf"),
		x_color_restoration ("x-color-restoration"),
		
		scan_count("scan-count"),
		scan_area_x("scan-area-x"),
		scan_area_y("scan-area-y"),
		scan_area_width("scan-area-width"),
		scan_area_height("scan-area-height"),
		scan_area_resolution("scan-area-resolution"),
		x_fit_gamma("x-fit-gamma"),
		x_fit_matrix("x-fit-matrix"),
		x_scale("x-scale"),
		x_scale_fullsize("x-scale-fullsize"),
		x_scale_custom("x-scale-custom"),
		x_scale_autofit("x-scale-autofit"),
		x_scale_a4_to_postcard("x-scale-a4-to-postcard"),
		x_scale_2l_to_postcard("x-scale-2l-to-postcard"),
		x_scale_l_to_postcard("x-scale-l-to-postcard"),
		x_scale_l_to_2l("x-scale-l-to-2l"),
		x_scale_2l_to_a4("x-scale-2l-to-a4"),
		x_scale_postcard_to_a4("x-scale-postcard-to-a4"),
		x_scale_l_to_a4("x-scale-l-to-a4"),
		x_scale_a4_to_b5("x-scale-a4-to-b5"),
		x_scale_b5_to_a4("x-scale-b5-to-a4"),
		/**
		 * Shares the string "layout" with the layout entry, and layout is declared earlier, so
		 * stringOf("layout") returns layout, never this entry.
		 */
		x_borderless("layout"),
		
		// 内部エラー用パラメータ
		x_null (""),
		x_failed_communication("x-failed-communication"),	//通信失敗時のメーカー独自リザルトパラメータ
		/**
		 * Internal entries for conditions the code itself reports, not for text a device sends.
		 */
		x_unknown ("x-unknown"),
		x_invalid_photo_setting("x-invalid-photo-setting"),

		;
		/**
		 * Used both as a request parameter name or value and as the key looked up in reply JSON.
		 */
		public String string;
		private ERemoteParam(String string ) { this.string = string; }

		/**
		 * Scans values() in declaration order and returns the first entry whose string matches
		 * exactly. If no entry matches, it returns x_null rather than null, so callers can compare
		 * without a null check. A null argument throws from compareTo.
		 */
		public static ERemoteParam stringOf (String string) {
			for ( ERemoteParam entry : values()) {
				if ( entry.string.compareTo(string) == 0 ) return entry;
			}
			return x_null;
		}
	}
	
	/**
	 * Expected order: get an instance from a factory method, call add for each parameter, then
	 * call getRemoteRequest. Each add writes twice: a typed value into remoteParam and wire text
	 * into messageBody.
	 */
	static class ERemoteRequestBuilder extends ERemoteOperation{

		/* ---- インターフェイス ---- */
		public interface VariantValueConverter {
			/**
			 * Returning null tells add to send the plain decimal text of the int instead.
			 */
			public ERemoteParam convertValue(int value);
		}

		/* ---- 変数、メソッド ---- */
		ERemoteRequestBuilder (String hostIP, RequestParam operation, RequestParam version, RequestParam command, int timeout) {

			this.operation = operation;
			this.version = version;
			this.command = command;
			this.timeout = timeout;

			// Pairs keep insertion order and duplicates, so adding the same key twice sends it
			// twice.
			this.messageBody = new ArrayList<BasicNameValuePair>();

			this.requestURI = new StringBuffer();
			this.requestURI.append(RequestParam.HTTP.string);
			this.requestURI.append(hostIP);
			this.requestURI.append("/");
			this.requestURI.append(RequestParam.remote_operation.string);
			this.requestURI.append("/");
			this.requestURI.append(version.string);
			this.requestURI.append("/");
			this.requestURI.append(operation.string);
			this.requestURI.append("/");
			this.requestURI.append(command.string);

			// Filled alongside messageBody by every add overload that does not return early.
			this.remoteParam = new HashMap<ERemoteParam, Object>();
		}

		/*
		 * 末尾の区切り文字を削除する
		 */
		void deleteLastCharIf ( StringBuffer stringBuffer, char comma) {
			// The length check keeps charAt from being called with index -1 on an empty buffer.
			if ( stringBuffer.length() > 0 ) {
				// Removes at most one trailing separator, which is all the join loops in add leave
				// behind.
				if ( stringBuffer.charAt(stringBuffer.length() - 1 ) == comma ) {
					stringBuffer.deleteCharAt(stringBuffer.length() - 1);
				}
			}
		}

		/**
		 * Every factory fixes the version segment to v1 and differs only in the operation segment.
		 */
		public static ERemoteOperation.ERemoteRequestBuilder requestDevice (String ip, RequestParam command, int timeout) {
			return new ERemoteRequestBuilder (ip, RequestParam.device, RequestParam.v1, command, timeout);
		}

		public static ERemoteOperation.ERemoteRequestBuilder requestPrinter (String ip, RequestParam command, int timeout) {
			return new ERemoteRequestBuilder (ip, RequestParam.printer, RequestParam.v1, command, timeout);
		}

		public static ERemoteOperation.ERemoteRequestBuilder requestScanner (String ip, RequestParam command, int timeout) {
			return new ERemoteRequestBuilder (ip, RequestParam.scanner, RequestParam.v1, command, timeout);
		}

		public static ERemoteOperation.ERemoteRequestBuilder requestCopy (String ip, RequestParam command, int timeout) {
			return new ERemoteRequestBuilder (ip, RequestParam.copy, RequestParam.v1, command, timeout);
		}

		public static ERemoteOperation.ERemoteRequestBuilder requestCopyPhoto (String ip, RequestParam command, int timeout) {
			return new ERemoteRequestBuilder (ip, RequestParam.copy_photo, RequestParam.v1, command, timeout);
		}

		public static ERemoteOperation.ERemoteRequestBuilder requestCombo (String ip, RequestParam command, int timeout) {
			return new ERemoteRequestBuilder (ip, RequestParam.combo, RequestParam.v1, command, timeout);
		}

		/**
		 * Keyed by parameter, so a repeated add overwrites the earlier value here while
		 * messageBody keeps both pairs.
		 */
		HashMap<ERemoteParam, Object> remoteParam;
		
		/* ---- データ ---- */
		public void add(ERemoteParam param, boolean value) {
			this.remoteParam.put(param, new Boolean(value));
			// String.valueOf gives "true" or "false" as the form value.
			this.messageBody.add(new BasicNameValuePair(param.string,
					String.valueOf(value)));
		}

		public void add(ERemoteParam param, int value) {
			this.remoteParam.put(param, new Integer(value));
			this.messageBody.add(new BasicNameValuePair(param.string,
					String.valueOf(value)));
		}

		public void add(ERemoteParam param, int [] values) {

			// Arrays.asList on an int[] does not box the elements; it yields a one-element List
			// whose only item is the array itself.
			this.remoteParam.put(param, Arrays.asList(values));

			StringBuffer buffer = new StringBuffer ();
			// Joins with commas, then trims the last one: {1, 2, 3} becomes "1,2,3", and an empty
			// array becomes an empty value that is still sent.
			for ( int value : values ) {
				buffer.append(value); buffer.append(",");
			}

			deleteLastCharIf(buffer, (char)',');

			this.messageBody.add(new BasicNameValuePair(param.string,
					String.valueOf(buffer)));
		}

		public void add(ERemoteParam param, String value) {

			// A value equal to x_null's string is dropped from both the map and the body; a null
			// value throws NullPointerException at equals.
			if ( value.equals(ERemoteParam.x_null.string)) return;

			this.remoteParam.put(param, value);
			this.messageBody.add(new BasicNameValuePair(param.string, value));
		}

		public void add(ERemoteParam param, int src, VariantValueConverter converter) {
			// Example: with src 2, if convertValue(2) returns an entry, that entry's string is
			// sent; if it returns null, "2" is sent. Either way the map stores a String, not the
			// entry.
			String value = String.valueOf(src);
			ERemoteParam result = converter.convertValue(src);
			if ( result != null ) value = result.string;

			this.remoteParam.put(param, value);
			this.messageBody.add(new BasicNameValuePair(param.string, value));
		}

		public void add(ERemoteParam param, ERemoteParam value) {

			// Enum constants are singletons, so the identity check skips only x_null itself.
			if ( value == ERemoteParam.x_null ) return;

			this.remoteParam.put(param, value);
			this.messageBody.add(new BasicNameValuePair(param.string, value.string));
		}

		public void add(ERemoteParam param, ArrayList<ERemoteParam> value) {

			// The map keeps the caller's list object, so later changes to that list are seen
			// through remoteParam but not in the already-joined body text.
			this.remoteParam.put(param, value);
			StringBuffer buffer = new StringBuffer ();
			// [color, monochrome_grayscale] joins to "color,monochrome-grayscale", using each
			// entry's string rather than its name.
			for ( ERemoteParam entry : value ) {
				buffer.append(entry.string); buffer.append(",");
			}

			deleteLastCharIf(buffer, (char)',');

			this.messageBody.add(new BasicNameValuePair(param.string,
					String.valueOf(buffer)));
		}

		public void add(ERemoteParam param, List<String> options) {

			// Same comma joining as the overloads above, but the strings are sent as given with no
			// trimming or checking.
			this.remoteParam.put(param, options);
			StringBuffer buffer = new StringBuffer ();
			for ( String entry : options ) {
				buffer.append(entry); buffer.append(",");
			}

			deleteLastCharIf(buffer, (char)',');

			this.messageBody.add(new BasicNameValuePair(param.string,
					String.valueOf(buffer)));
		}

		public void setPostURL(String url) {
			// Must be set before getImagePostRequest, which calls toString on it.
			PostURL = url;
		}
		public String getPostURL() {
			return PostURL;
		}

		public void setImagePath(String path) {
			// Local file path that executeP opens and uploads.
			ImagePath = path;
		}
		public String getImagePath() {
			return ImagePath;
		}

		String PostURL;

		String ImagePath;

		/* データの取得 */
		public ERemoteRequest getRemoteRequest () {

			// The body is URL-encoded inside the ERemoteRequest constructor, so later add calls do
			// not change a request already returned.
			return new ERemoteRequest (this.requestURI.toString(), messageBody, this.timeout);
		}

		public ERemoteRequest getImagePostRequest () {
			// Replaces the URI buffer with an empty one, so getRemoteRequest must be called before
			// this if both requests are needed from one builder.
			this.requestURI = new StringBuffer ();

			return new ERemoteRequest (this.PostURL.toString(), ImagePath, this.timeout);
		}

		RequestParam operation, version, command;
		int timeout;
		ArrayList<BasicNameValuePair> messageBody;
		StringBuffer requestURI;
	}

	/**
	 * Inner, non-static class, so it needs an enclosing ERemoteOperation instance; the builder
	 * supplies itself. The first constructor prepares a form post for execute, and the second
	 * prepares a file upload for executeP.
	 */
	class ERemoteRequest {
		public ERemoteRequest(String requestURI, ArrayList<BasicNameValuePair> body, int timeout) {

			try {
				
				// If the encoding below throws, the exception is printed and the object is left
				// with request set but no entity and a timeout of 0.
				this.request = new IAHttpClient.HttpPost (requestURI);
				this.request.setContentEncoding("UTF-8");
				this.request.setContentType(RequestParam.Content_Type.string);
				
				byte [] binaryBody = IAHttpClient.HttpPost.getUrlEncodedFormEntity(body,
						"UTF-8");
				
				this.request.setEntity(binaryBody);
				this.timeout = timeout;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		/* for uploding image request data */
		public ERemoteRequest(String PostURL, String ImagePath, int timeout) {
			// Leaves request null; this form of the object is meant for executeP, not execute.
			this.ImagePath = ImagePath;
			this.PostURL = PostURL;
			this.timeout = timeout;
		}

		/* ---- リモートコマンドの実行 ---- */
		public org.json.JSONObject execute() {

			// A new client is created for each call, so no connection state carries over between
			// executions.
			IAHttpClient httpClient = new IAHttpClient();
			IAHttpClient.HttpResponse response;
			try {
				
				ByteArrayOutputStream buffer_body = new ByteArrayOutputStream();
				this.request.getEntity().writeTo(buffer_body);
				
				buffer_body.toString(); 
				
				// The same value is used for both connecting and reading.
				httpClient.setConnectionTimeout(this.timeout);
				httpClient.setSoTimeout(this.timeout);
				response = httpClient.execute(this.request);
				// On a 307 the request URI is switched from http to https, marked as an SSL retry
				// and sent once more. The second reply is parsed whatever its status.
				if (response.getResponseCode() == 307) {
					// HTTPリダイレクト時の処理 (リダイレクトに変更した場合)
					URL wrk_url = replaceHttps(this.request.getURI());
					// SSLリクエストの設定
					this.request.setURI(wrk_url);
					this.request.setIsSslRetry(true);
					response = httpClient.execute(this.request);
				}
				return ERemoteOperationResult.parseResponse(response);

			} catch (SSLPeerUnverifiedException e ) {
				
				// Resends the same request once, with whatever URI and retry flag it already had;
				// an IOException on this attempt falls through to the empty result.
				try {
					response = httpClient.execute(this.request);
					return ERemoteOperationResult.parseResponse(response);
				} catch (IOException q) {
					q.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// An empty object makes success() return false and the other getters return their
			// defaults, so callers do not need a null check.
			return new org.json.JSONObject();
		}
		/*
		 * HTTP プロトコルからHTTPSに切り替えます。
		 */
		private URL replaceHttps(URL url) {
			// Null is passed through, so the caller gets a null URI back.
			if(url == null) {
				return null;
			}
			String strUrl = url.toString();
			if(strUrl.startsWith("http://")) {
				strUrl = strUrl.replace("http://", "https://");
				try {
					url = new URL(strUrl);
				} catch(Exception e) {
					// A malformed result is wrapped in a RuntimeException, which execute's catch
					// for Exception turns into an empty JSONObject.
					throw new RuntimeException(e);
				}
			}
			return url;
		}
		IAHttpClient.HttpPost request;
		String PostURL;
		String ImagePath;

		/* ---- 画像データの送信 ---- */
		public int executeP (boolean isSsl) {

			// Stays 0 if anything throws before a response code is read, so 0 means the upload did
			// not get a reply.
			int status = 0;

			try {
				System.gc();

				final String webServerURL = this.PostURL;
				final String fileName = this.ImagePath;

				File file = new File(fileName);
				FileInputStream fs =  new FileInputStream(fileName);
				BufferedInputStream bi = new BufferedInputStream(fs);

				URL url = new URL(webServerURL);
				HttpURLConnection con;

				// Both branches open the connection the same way; the https branch only casts to
				// HttpsURLConnection.
				if ( url.getProtocol().equals("https")) {
					con = (HttpsURLConnection) url.openConnection();
				} else {
					con = (HttpURLConnection) url.openConnection();
				}

				// The socket factory below is installed through an HttpsURLConnection cast, so
				// this branch expects an https PostURL; any exception inside is printed and the
				// upload goes on without it.
				if ( isSsl ) {
					// 第1パラメータは SSL固定
					TrustManager[] trustAllCertification = new TrustManager[] { new X509TrustManager() {

						@Override
						public X509Certificate[] getAcceptedIssuers() {
							return new X509Certificate[0];
						}
						@Override
						public void checkClientTrusted(X509Certificate[] chain, String authType)
								throws CertificateException {
						}

						@Override
						public void checkServerTrusted(X509Certificate[] chain, String authType)
								throws CertificateException {
						}
					} };
					// sslcontext for https
					try {
						SSLContext sslContext = SSLContext.getInstance("SSL");
						sslContext.init(null, trustAllCertification, null);
						HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

							@Override
							public boolean verify(String hostname, SSLSession session) {
							      return true;
							   }
							});
						// SSLSocket Factory の生成
						((HttpsURLConnection) con).setSSLSocketFactory(sslContext
								.getSocketFactory());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The int cast wraps for files of 2 GiB or more, and setFixedLengthStreamingMode
				// rejects a negative length with an exception that the outer catch handles.
				int length = (int)file.length();
				long cl = file.length();
				// Fixed-length streaming sends the body without buffering it whole, and the
				// connection fails if the bytes written do not add up to this length.
				con.setFixedLengthStreamingMode(length);

				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "image/jpeg");
		        con.setRequestProperty("Content-Length", String.valueOf(cl));
				con.setDoInput(true);  // InputStream
				con.setDoOutput(true); // OutputStream

				con.setUseCaches(false);
				// Five minutes in milliseconds for both connect and read; the timeout field is not
				// used on this path.
				con.setConnectTimeout(300000);
				con.setReadTimeout(300000);

				con.connect();

				BufferedOutputStream out = new BufferedOutputStream(con.getOutputStream());

				// Each pass allocates a buffer sized to the bytes available and writes it out; the
				// loop ends when available reports 0.
				while ( 0 < bi.available() ) {

					byte [] wrk = new byte [ bi.available() ];
					bi.read(wrk);

					out.write(wrk);
				}

				status = con.getResponseCode();

				// A 307 is returned to the caller right away, before the reply body is read, so
				// the caller decides whether to retry.
				if(con.getResponseCode() == 307) {
					// HTTPリダイレクト時の処理 (リダイレクトに変更した場合)
					return status;
				}

				// レスポンスを読み捨てる
				BufferedInputStream response = new BufferedInputStream(con.getInputStream());
				// Reads the reply line by line and discards each line, so the exchange finishes
				// before the streams are closed.
				BufferedReader in = new BufferedReader(new InputStreamReader(response));

				while ( true ) {

					String inputLine = in.readLine();

					if ( inputLine == null ) {
						break;
					}
				}

				in.close();

				out.flush();
				bi.close();
				out.close();
				con.disconnect();
				System.gc();
			}catch ( Exception e) {
				e.printStackTrace();
			}

			// Returns the HTTP status from the device, or 0 on failure.
			return status;
		}

		/**
		 * Read by execute for both client timeouts; executeP uses its own fixed values.
		 */
		int timeout;
	}

	/**
	 * Wraps one reply JSONObject. Every typed getter catches its own exceptions and returns a
	 * default, so a missing key and a wrongly typed value look the same to callers.
	 */
	public static class ERemoteOperationResult {

		/**
		 * Set only through setRemoteRequestBuilder.
		 */
		ERemoteRequestBuilder request;
		JSONObject json;

		/**
		 * Writes the entity into a byte buffer, decodes it with ByteArrayOutputStream.toString
		 * (the platform default charset) and parses it. Any failure yields an empty JSONObject.
		 */
		static JSONObject parseResponse ( IAHttpClient.HttpResponse response ) {

			JSONObject json = new JSONObject();
			try {
				ByteArrayOutputStream buffer_body = new ByteArrayOutputStream();
				response.getEntity().writeTo(buffer_body);

				json = new org.json.JSONObject(buffer_body.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		public ERemoteOperationResult(org.json.JSONObject json) {
			// A null json makes toString and isNull throw, while the typed getters catch the error
			// and return their defaults.
			this.json = json;
		}

		@Override
		public String toString() { 	return this.json.toString(); }

		public boolean isNull ( ERemoteParam param ) {
			// True both when the key is missing and when its value is JSON null.
			return this.json.isNull(param.string);
		}

		public void setRemoteRequestBuilder ( ERemoteRequestBuilder reqBuilder ) {
			this.request = reqBuilder;
		}

		public boolean success () {
			try {
				// org.json getBoolean also accepts the strings "true" and "false" ignoring case; a
				// missing or other value returns false.
				return this.json.getBoolean(ERemoteParam.success.string);
			} catch ( Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		boolean getBooleanValueOf (ERemoteParam param) {

			boolean status = false;
			try {
				status =  this.json.getBoolean(param.string);
			} catch ( Exception e) {
				e.printStackTrace();
			}

			return status;
		}

		int getIntValueOf (ERemoteParam param) {

			int status = 0;
			try {
				// A missing key returns 0, which callers cannot tell apart from a real 0.
				status = this.json.getInt(param.string);
			} catch ( Exception e) {
				e.printStackTrace();
			}

			return status;
		}

		String getStringValueOf (ERemoteParam param) {

			// An empty string is the fallback for a missing key or a value that is not text.
			String value = "";
			try {
				value = this.json.getString(param.string);
			} catch ( Exception e) {
				e.printStackTrace();
			}

			return value;
			
		}

		ArrayList<String> getStringsValueOf (ERemoteParam param) {
			ArrayList<String>list = new ArrayList<String>();
			try {
				String stringsValue = this.json.getString(param.string);
				// Splits on commas and trims each part: "a, b" gives [a, b]. A missing key leaves
				// the list empty.
				String [] resultOptions = stringsValue.split(",");
				for ( String option : resultOptions)
					list.add(option.trim());
				
			} catch ( Exception e) {
				e.printStackTrace();
			}

			return list;
		}

		ERemoteParam getParamValueOf (ERemoteParam param) {
			ERemoteParam value = ERemoteParam.x_null;
			try {
				// Unknown text and a missing key both give x_null.
				value = ERemoteParam.stringOf(this.json.getString(param.string));
			} catch ( Exception e) {
				e.printStackTrace();
			}

			return value;
		}

		ERemoteParam getDefaultValueOf (ERemoteParam param) {

			ERemoteParam value = ERemoteParam.x_null;
			try {
				// Reads the key with "-default" appended; for print_quality that is
				// "print-quality-default".
				value = ERemoteParam.stringOf(this.json.getString(param.string + "-default"));
			} catch ( Exception e) {
				e.printStackTrace();
			}

			return value;
		}

		ArrayList<ERemoteParam> getOptionsValueOf (ERemoteParam param) {
			ArrayList<ERemoteParam>list = new ArrayList<ERemoteParam>();
			try {
				// Reads the key with "-options" appended and maps each trimmed part: "draft,
				// normal,high" for print_quality gives [draft, normal, high]. Unknown parts become
				// x_null and stay in the list.
				String stringValue = this.json.getString(param.string + "-options");
				String [] resultOptions = stringValue.split(",");
				for ( String option : resultOptions)
					list.add(ERemoteParam.stringOf(option.trim()));

			} catch ( Exception e) {
				e.printStackTrace();
			}

			return list;
		}

		ArrayList<ERemoteParam> getParamsValueOf (ERemoteParam param) {
			ArrayList<ERemoteParam>list = new ArrayList<ERemoteParam>();
			try {
				// Goes through getStringValueOf, so a missing key yields a one-element list rather
				// than an empty one, because split returns one element when there is no comma.
				String stringValue = getStringValueOf(param);
				String [] resultValue = stringValue.split(",");
				for ( String value : resultValue)
					list.add(ERemoteParam.stringOf(value.trim()));

			} catch ( Exception e) {
				e.printStackTrace();
			}

			return list;
		}
	}

	/**
	 * Inner, non-static class, so it needs an enclosing ERemoteOperation instance to be created.
	 */
	public class ERemoteReasonResult extends ERemoteOperationResult {
		public ERemoteReasonResult(JSONObject resultValues) {
			super(resultValues);
		}
		
		public ERemoteParam reason () {
			// Maps the reply's reason text to an entry; unknown or missing text gives x_null.
			return this.getParamValueOf(ERemoteParam.reason);
		}

	}

	/* ホストのリモート操作パラメータをまとめるクラス */
	public interface IRemoteOperationParameter {
		/**
		 * Implementations supply the value sent under the client-id key.
		 */
		public String client_id ();
	}

	public interface IRemoteStatusParameter extends IRemoteOperationParameter {
		/**
		 * Status parameters also list the reply keys to request.
		 */
		public ArrayList<ERemoteParam> keys ();
	}
}
