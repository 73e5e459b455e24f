package com.zendalia.data.content.raw;

import com.zendalia.data.util.HttpResponseUtils;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseParser<T> {

	/**
	 * The body's result, or null when it does not parse.
	 */
	public T parseSuccessResponse(HttpResponse response) {
		try {
			return parse(new JSONObject(HttpResponseUtils.getResponseString(response)));
		} catch (JSONException e) {
			return null;
		}
	}

	protected abstract T parse(JSONObject json) throws JSONException;

	/**
	 * An error body {"errorCode": int, "errorMessage": string}, or null when there is none.
	 */
	public HjErrorResponseModel parseErrorResponse(HttpResponse response) {
		try {
			JSONObject json = new JSONObject(HttpResponseUtils.getResponseString(response));
			HjErrorResponseModel model = new HjErrorResponseModel();
			model.errorCode = json.getInt("errorCode");
			model.errorMessage = json.getString("errorMessage");
			return model;
		} catch (JSONException e) {
			return null;
		}
	}
}
