/*
 * Sends a download-info string to the server through a SendDownloadInfoTask and only logs the
 * outcome. No result is passed back to the caller on success, HTTP error or network failure.
 */
package com.zendalia.data.download;

import android.content.Context;

import com.zendalia.data.net.AbstractNetTask;
import com.zendalia.data.processor.AbstractProcessor;
import com.zendalia.data.util.HjLogger;
import com.zendalia.data.util.HttpResponseUtils;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class SendDownloadInfoProcessor extends AbstractProcessor {
    
	private static final HjLogger LOG = HjLogger.getLogger("HjSendDownloadInfoProcessor");
	
	private Context context = null;
	private String info="";
	public SendDownloadInfoProcessor(Context context,String info){
		// The context is stored as given, unlike the request classes, which keep the application
		// context.
		this.context = context;
		this.info=info; 
	}
	
	@Override
	protected AbstractNetTask createNetTask() {
		return new SendDownloadInfoTask(context,info);
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		JSONObject jsObject = HttpResponseUtils.getJsonObject(response);
		// Success is judged only by the presence of a "succ" key; its value is never read.
		if (jsObject.has("succ")){
			LOG.info("SendDownloadSuccess~");
		} else {
			LOG.warn("not really sendDownloadSuccess!!!maybe network respond error!!!");
		}
	}

	@Override
	public void onErrorReceived(HttpResponse response) {
		// The raw response body is logged together with the status code.
		String errorInfo = HttpResponseUtils.getResponseString(response);
		LOG.warn("onErrorReceived. StatusCode = "
				+ response.getStatusLine().getStatusCode() + ";errorInfo = "
				+ errorInfo);
	}

	@Override
	public void onNetworkError() {
		LOG.warn("onNetworkError");
	}

}
