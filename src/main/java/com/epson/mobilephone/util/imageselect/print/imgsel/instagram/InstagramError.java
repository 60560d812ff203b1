/*
 * Names the error codes that the Instagram tasks report to fragments, and turns an error response
 * body into one of them.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import org.json.JSONObject;

public class InstagramError {

	  public static final int INSTAGRAM_ERR_NO_ERROR = -1;
	  public static final int INSTAGRAM_ERR_NETWORK_ERROR = 0;
	  public static final int INSTAGRAM_ERR_ACCESS_ERROR = 1;
	  public static final int INSTAGRAM_ERR_ACCESS_TOKEN_EXPIRED = 2;

	  private static final String JSON_FIELD_MEATA = "meta";
	  private static final String JSON_FIELD_ERROR = "error";
	  private static final String JSON_FIELD_ERROR_TYPE = "type";
	  private static final String JSON_FIELD_ERROR_CODE = "code";
	  private static final String JSON_FIELD_ERROR_MESSAGE = "message";

	  private static final String OAUTH_ACCESS_TOKEN_ERROR = "OAuthException";

	  /**
	   * Starts from ACCESS_ERROR (1) and changes to ACCESS_TOKEN_EXPIRED (2) only when the error
	   * object's type is OAuthException; for example
	   * {"error":{"type":"OAuthException","code":"1","message":"m"}} gives 2. Unparsable JSON, or
	   * a missing error object, type, code or message, throws inside the try and keeps 1. The
	   * method never returns NO_ERROR or NETWORK_ERROR.
	   */
	  public static int getErrorCodeFromJson(String json) {
	    int err = INSTAGRAM_ERR_ACCESS_ERROR;

	    try {
	      JSONObject jsonObject = new JSONObject(json);
	      JSONObject jsonObjMeta = jsonObject.getJSONObject(JSON_FIELD_ERROR);
	      if(jsonObjMeta != null) {
	        String type =
	          jsonObjMeta.getString(JSON_FIELD_ERROR_TYPE);
	        jsonObjMeta.getString(JSON_FIELD_ERROR_CODE);
	        jsonObjMeta.getString(JSON_FIELD_ERROR_MESSAGE);
	        if (type.equals(OAUTH_ACCESS_TOKEN_ERROR)) {
	          err = INSTAGRAM_ERR_ACCESS_TOKEN_EXPIRED;
	        }
	      }
	    } catch (Exception ex) {
	      ex.printStackTrace();
	    }

	    return err;
	  }
	}
