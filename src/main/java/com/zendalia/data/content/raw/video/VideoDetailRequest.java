/*
 * Request for one video's detail by id and media type: it supplies a VideoDetailTask and a
 * VideoDetailParser to AbstractRawRequest. It then turns each outcome into a single listener call.
 * The outcomes are success with parsed data, HTTP error, and no response at all.
 */
package com.zendalia.data.content.raw.video;

import android.content.Context;

import com.zendalia.data.content.raw.AbstractRawRequest;
import com.zendalia.data.content.raw.HjErrorResponseModel;
import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.content.raw.listener.IHjRequestItemDetailListener;
import com.zendalia.data.net.AbstractNetTask;
import com.zendalia.data.util.ErrorConstants;

import org.apache.http.HttpResponse;

public class VideoDetailRequest extends AbstractRawRequest<HjVideoDetail> {
    
	private Context context = null;

	/**
	 * The only constructor overwrites this default.
	 */
	private String videoId = "1";
	private IHjRequestItemDetailListener<HjVideoDetail> listener = null;
	private int mediaType=0;

	public VideoDetailRequest(Context context, String videoId,int mediaType) {
		// The application context is kept so that the request does not hold the caller's Activity.
		this.context = context.getApplicationContext();

		this.videoId = videoId;
		this.mediaType=mediaType;
	}

	public void setListener(IHjRequestItemDetailListener<HjVideoDetail> listener) {
		this.listener = listener;
	}

	@Override
	protected AbstractNetTask createNetTask() {
		return new VideoDetailTask(context, videoId,mediaType);
	}

	@Override
	protected ResponseParser<HjVideoDetail> createParser() {
		return new VideoDetailParser(context);
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		// Without a listener, the response is not parsed at all.
		if(listener != null) {
			HjVideoDetail hjVideoDetail = mResponseParser.parseSuccessResponse(response);
			if(hjVideoDetail != null) {
				listener.onSuccess(hjVideoDetail);
			}else{
				// A null parse result is reported with the real HTTP status plus the parse-error
				// constants. For example, a 200 with an unreadable body reports status 200 and
				// PARSE_ERROR_CODE.
				listener.onFailed(response.getStatusLine().getStatusCode(),
						ErrorConstants.PARSE_ERROR_CODE,
						ErrorConstants.PARSE_ERROR_MESSAGE);
			}
		}
	}

	@Override
	public void onErrorReceived(HttpResponse response) {
		if (listener != null) {
			HjErrorResponseModel errorInfo = mResponseParser
					.parseErrorResponse(response);
			if (errorInfo != null) {
				listener.onFailed(response.getStatusLine().getStatusCode(),
						errorInfo.errorCode, errorInfo.errorMessage);
			} else {
				// When the error body cannot be parsed, the real status is kept but the generic
				// network-error code and message are used.
				listener.onFailed(response.getStatusLine().getStatusCode(),
						ErrorConstants.NETWORK_ERROR_CODE, ErrorConstants.NETWORK_ERROR_MESSAGE);
			}
		}
	}

	@Override
	public void onNetworkError() {
		if (listener != null) {
			// Status 0 marks that no HTTP response arrived.
			listener.onFailed(0, ErrorConstants.NETWORK_ERROR_CODE,
					ErrorConstants.NETWORK_ERROR_MESSAGE);
		}
	}

}
