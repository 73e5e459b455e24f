/*
 * Asks the server for an integer switch value through a RequestSwitcherTask and passes it to the
 * SwitcherCallback. The callback is told only when a reply with a readable integer "succ" field
 * arrives. HTTP errors and network failures are only logged.
 */
package com.zendalia.data.switcher;

import android.content.Context;

import com.zendalia.data.net.AbstractNetTask;
import com.zendalia.data.processor.AbstractProcessor;
import com.zendalia.data.util.HjLogger;
import com.zendalia.data.util.HttpResponseUtils;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestSwitcherProcessor extends AbstractProcessor {
    
    private static final HjLogger LOG = HjLogger.getLogger("HjRequestSwitcherProcessor");
	
	private Context context = null;
	
	private SwitcherCallback callback = null;
	
	public RequestSwitcherProcessor(Context context, SwitcherCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	protected AbstractNetTask createNetTask() {
		return new RequestSwitcherTask(context);
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		JSONObject switchObject = HttpResponseUtils.getJsonObject(response);

		try {
			// For example, {"succ":1} leads to onSwitchResult(1). A missing or non-numeric "succ"
			// makes getInt throw, and the callback is never called.
			int switchResult = switchObject.getInt("succ");
			// The callback may be null, in which case the value is read and dropped.
			if (callback != null) {
				callback.onSwitchResult(switchResult);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorReceived(HttpResponse response) {
		// The callback is not told about HTTP errors, so the caller gets no result in this case.
		String errorInfo = HttpResponseUtils.getResponseString(response);
		LOG.warn("onErrorReceived. StatusCode = "
				+ response.getStatusLine().getStatusCode() + ";errorInfo = "
				+ errorInfo);
	}

	@Override
	public void onNetworkError() {
		// As with HTTP errors, the callback gets nothing here.
		LOG.warn("onNetworkError");
	}

}
