/*
 * Builds and sends combo remote operations: option queries, template print and wait, status,
 * cancel and image upload. Each request method opens a combo request for one RequestParam on the
 * inherited hostIP and connection timeout, and adds parameters from the caller's parameter object.
 * It then executes the request, wraps the returned JSONObject in a result class and hands the
 * builder to that result. The result classes are inner classes whose accessors read named keys
 * from that JSON. hostIP must be set before any call, since every request and the image URL are
 * built from it, and postImage alone returns an int instead of a result object.
 */
package com.epson.sd.eremoteoperation;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class ERemoteCombo extends ERemoteOperation {
    // options ready parameter interface
    public interface IRemoteComboOptionsParameter extends IRemoteOperationParameter{
        ERemoteParam print_media_size();
        ERemoteParam print_media_type();
        ERemoteParam layout();
        ERemoteParam frame();
        ArrayList<ERemoteParam> fixed_parameters();
        ArrayList<ERemoteParam> preferred_parameters();
        ArrayList<ERemoteParam> priority_order();
        boolean default_as_fixed();
    }
    // ready results class
    public class ERemoteComboOptionsResult extends ERemoteReasonResult {
        public ERemoteComboOptionsResult(JSONObject result) { super(result); }
        public ArrayList<ERemoteParam> parameter_options(ERemoteParam param) {
            return getOptionsValueOf(param);
        }
        public ERemoteParam parameter_default(ERemoteParam param) {
            return getDefaultValueOf(param);
        }
    }
    // options ready operation
    public ERemoteComboOptionsResult getOptions(IRemoteComboOptionsParameter parameter) {
        Log.d("ERemoteComboOptionsResult","in"); //適当にデバッグ文を出す
        // Fixed order print_media_size, print_media_type, layout, frame, and the same list is sent
        // as both preferred_parameters and priority_order.
        ArrayList<ERemoteParam> priority_order = new ArrayList<>();
        priority_order.add(ERemoteParam.print_media_size);
        priority_order.add(ERemoteParam.print_media_type);
        priority_order.add(ERemoteParam.layout);
        priority_order.add(ERemoteParam.frame);

        ERemoteRequestBuilder rb = ERemoteRequestBuilder.requestCombo(hostIP, RequestParam.get_options, getRequestConnectionTimeout());
        // client_id is sent as x_null's string rather than as a value from the parameter object.
        rb.add(ERemoteParam.client_id, ERemoteParam.x_null.string);
        rb.add(ERemoteParam.print_media_size, parameter.print_media_size());
        rb.add(ERemoteParam.print_media_type, parameter.print_media_type());
        rb.add(ERemoteParam.layout, parameter.layout());
        rb.add(ERemoteParam.frame, parameter.frame());
        // fixed_parameters is sent as an empty list and default_as_fixed as true.
        rb.add(ERemoteParam.fixed_parameters, new ArrayList<ERemoteParam>());
        rb.add(ERemoteParam.preferred_parameters, priority_order);
        rb.add(ERemoteParam.priority_order, priority_order);
        rb.add(ERemoteParam.default_as_fixed, true);

        // The JSON returned by execute becomes the result's data, then the builder is handed to
        // the result; every request method here ends with these same two steps.
        ERemoteComboOptionsResult result = new ERemoteComboOptionsResult(rb.getRemoteRequest().execute());
        result.setRemoteRequestBuilder(rb);


        Log.d("ERemoteComboOptionsResult","out"); //適当にデバッグ文を出す

        return result;
    }
    // selectable options operation
    public ERemoteComboOptionsResult getSelectableOptions() {
        // Uses the same priority order as getOptions, but sends x_null for all four settings and
        // adds no preferred_parameters key.
        ArrayList<ERemoteParam> priority_order = new ArrayList<>();
        priority_order.add(ERemoteParam.print_media_size);
        priority_order.add(ERemoteParam.print_media_type);
        priority_order.add(ERemoteParam.layout);
        priority_order.add(ERemoteParam.frame);

        Log.e("getSelectableOptions", "@@");
        ERemoteRequestBuilder rb = ERemoteRequestBuilder.requestCombo(hostIP, RequestParam.get_options, getRequestConnectionTimeout());
        rb.add(ERemoteParam.client_id, ERemoteParam.x_null.string);
        rb.add(ERemoteParam.print_media_size, ERemoteParam.x_null);
        rb.add(ERemoteParam.print_media_type, ERemoteParam.x_null);
        rb.add(ERemoteParam.layout, ERemoteParam.x_null);
        rb.add(ERemoteParam.frame, ERemoteParam.x_null);
        rb.add(ERemoteParam.fixed_parameters, new ArrayList<ERemoteParam>());
        rb.add(ERemoteParam.priority_order, priority_order);
        rb.add(ERemoteParam.default_as_fixed, true);

        ERemoteComboOptionsResult result = new ERemoteComboOptionsResult(rb.getRemoteRequest().execute());
        result.setRemoteRequestBuilder(rb);
        return result;
    }
    // print template parameter interface
    public interface IRemoteComboPrintTemplateParameter extends IRemoteOperationParameter {
        ERemoteParam layout();
        ERemoteParam print_media_type();
        ERemoteParam print_media_size();
        ERemoteParam frame();
    }
    // print template results class
    public class ERemoteComboPrintTemplateResult extends ERemoteReasonResult {
        public ERemoteComboPrintTemplateResult(JSONObject result) {
            super(result);
        }
        public String job_token() { return getStringValueOf(ERemoteParam.job_token); }
    }
    // print template operation
    public ERemoteComboPrintTemplateResult printTemplate(IRemoteComboPrintTemplateParameter parameter) {
        // Sends client_id and the four template settings, each taken from the matching accessor of
        // the parameter object.
        ERemoteRequestBuilder rb = ERemoteRequestBuilder.requestCombo(hostIP, RequestParam.print_template, getRequestConnectionTimeout());
        rb.add(ERemoteParam.client_id, parameter.client_id());
        rb.add(ERemoteParam.layout, parameter.layout());
        rb.add(ERemoteParam.print_media_type, parameter.print_media_type());
        rb.add(ERemoteParam.print_media_size, parameter.print_media_size());
        rb.add(ERemoteParam.frame, parameter.frame());


        Log.i("ERemoteComboPrintTemplateResult","in");
        ERemoteComboPrintTemplateResult result = new ERemoteComboPrintTemplateResult(rb.getRemoteRequest().execute());
        result.setRemoteRequestBuilder(rb);
        return result;
    }
    // wait template parameter interface
    public interface IRemoteComboWaitTemplateParameter extends IRemoteOperationParameter {
    }
    // wait results class
    public class ERemoteComboWaitTemplateResult extends ERemoteReasonResult {
        public ERemoteComboWaitTemplateResult(JSONObject result) { super(result);}
        public String job_token() { return getStringValueOf(ERemoteParam.job_token); }
    }
    // wait template operation
    public ERemoteComboWaitTemplateResult waitTemplate(IRemoteComboWaitTemplateParameter parameter) {
        // Sends only client_id, since the wait parameter interface declares nothing beyond the
        // base one.
        ERemoteRequestBuilder rb = ERemoteRequestBuilder.requestCombo(hostIP, RequestParam.wait_template, getRequestConnectionTimeout());
        rb.add(ERemoteParam.client_id, parameter.client_id());
        ERemoteComboWaitTemplateResult result = new ERemoteComboWaitTemplateResult(rb.getRemoteRequest().execute());
        result.setRemoteRequestBuilder(rb);
        return result;
    }
    // status parameter interface
    public interface IRemoteComboStatusParameter extends IRemoteOperationParameter {
        ArrayList<ERemoteParam> keys();
        String job_token();
    }
    // status results class
    public class ERemoteComboStatusResult extends ERemoteReasonResult {
        public ERemoteComboStatusResult(JSONObject result) { super(result); }
        /**
         * Each accessor reads one named key of the reply: getParamValueOf for single values,
         * getParamsValueOf and getStringsValueOf for lists.
         */
        public ERemoteParam printer_state() { return getParamValueOf(ERemoteParam.printer_state); }
        public ArrayList<ERemoteParam> printer_state_reasons() { return getParamsValueOf(ERemoteParam.printer_state_reasons); }
        public ERemoteParam scanner_state() { return getParamValueOf(ERemoteParam.scanner_state); }
        public ArrayList<ERemoteParam> scanner_state_reasons() { return getParamsValueOf(ERemoteParam.scanner_state_reasons); }
        public ERemoteParam job_state() { return getParamValueOf(ERemoteParam.job_state); }
        public ERemoteParam job_result() { return  getParamValueOf(ERemoteParam.job_result); }
        public ArrayList<String> job_tokens() {return  getStringsValueOf(ERemoteParam.job_tokens); }
        public ArrayList<String> job_image_post_path() { return  getStringsValueOf(ERemoteParam.job_image_post_path); }
        public ERemoteParam print_x_disc_tray_state() { return getParamValueOf(ERemoteParam.print_x_disc_tray_state);}
    }
    // status operation
    public ERemoteComboStatusResult getStatus(IRemoteComboStatusParameter parameter) {
        Log.d("getSelectableOptions", "getStatus");
        ERemoteRequestBuilder rb = ERemoteRequestBuilder.requestCombo(hostIP, RequestParam.get_status, getRequestConnectionTimeout());
        rb.add(ERemoteParam.client_id, parameter.client_id());
        rb.add(ERemoteParam.keys, parameter.keys());
        // The job_token entry is added on every status call, including calls that only ask for
        // device state or job tokens.
        rb.add(ERemoteParam.job_token, parameter.job_token());
        ERemoteComboStatusResult result = new ERemoteComboStatusResult(rb.getRemoteRequest().execute());
        result.setRemoteRequestBuilder(rb);
        return result;
    }
    // cancel parameter interface
    public interface IRemoteComboCancelParameter extends IRemoteOperationParameter {
        String job_token();
    }
    // cancel operation
    public ERemoteReasonResult cancel(IRemoteComboCancelParameter parameter) {
        // Identifies the job to cancel by its job_token together with client_id.
        ERemoteRequestBuilder rb = ERemoteRequestBuilder.requestCombo(hostIP, RequestParam.cancel, getRequestConnectionTimeout());
        rb.add(ERemoteParam.client_id, parameter.client_id());
        rb.add(ERemoteParam.job_token, parameter.job_token());
        ERemoteReasonResult result = new ERemoteReasonResult(rb.getRemoteRequest().execute());
        result.setRemoteRequestBuilder(rb);
        return result;
    }

    // image post parameter interface
    public interface IRemoteComboPostImageParameter extends IRemoteOperationParameter{
        String ImagePath(); // 転送する画像へのパス
        String PostURL();
    }

    /**
     * Uploads one image file to the device. The target URL is the scheme, then hostIP, then the
     * caller's PostURL path, and the int from executeP is returned as is.
     */
    public int postImage(IRemoteComboPostImageParameter parameter, boolean isSSL) {
        Log.d("getSelectableOptions", "postImage");

        parameter.PostURL();
        parameter.ImagePath();

        Log.i("postImage","PostURL = " + parameter.PostURL().toString());
        Log.i("postImage","ImagePath = " + parameter.ImagePath().toString());
        // The builder carries the image path and URL, and the upload is then sent through
        // getImagePostRequest rather than getRemoteRequest.
        ERemoteRequestBuilder rb = ERemoteRequestBuilder.requestCombo(hostIP, RequestParam.get_status, getRequestConnectionTimeout());
        rb.setImagePath(parameter.ImagePath());
        // 画像転送開始URIの選択
        if(isSSL) {
            rb.setPostURL("https://" + hostIP + parameter.PostURL());
        }
        else {
            rb.setPostURL("http://" + hostIP + parameter.PostURL());
        }
        return rb.getImagePostRequest().executeP(isSSL);
    }
}
