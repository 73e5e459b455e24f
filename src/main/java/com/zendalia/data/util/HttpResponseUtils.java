package com.zendalia.data.util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseUtils {

	/**
	 * The body as UTF-8 text; "" when there is none or it cannot be read.
	 */
	public static String getResponseString(HttpResponse response) {
		HttpEntity entity = response.getEntity();
		try {
			return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The body as a JSON object; an empty one when the body is not one, since callers don't check.
	 */
	public static JSONObject getJsonObject(HttpResponse response) {
		try {
			return new JSONObject(getResponseString(response));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
