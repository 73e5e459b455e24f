/*
 * Request for a plain paged video list by category and sort type, built from a VideoListTask and a
 * VideoListParser. Parsed results are reported as onEmpty, onSuccess or onFailed to the listener.
 */
package com.zendalia.data.content.raw.video;

import android.content.Context;

import com.zendalia.data.content.raw.AbstractRawRequest;
import com.zendalia.data.content.raw.HjErrorResponseModel;
import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.zendalia.data.net.AbstractNetTask;
import com.zendalia.data.util.ErrorConstants;

import org.apache.http.HttpResponse;

public class VideoListRequest extends AbstractRawRequest<VideoListResult> {
    
	
	private Context context = null;

	/**
	 * All four defaults are overwritten by the only constructor.
	 */
	private String categoryId = "";
	private int pageSize = 10;
	private int pageIndex = 1;
	private int sortType = 0;
	
	private IHjRequestItemListListener<HjVideoListItem> listener;

	public VideoListRequest(Context context, String categoryId,int pageSize, int pageIndex, int sortType) {
		this.context = context.getApplicationContext();

		this.categoryId = categoryId;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.sortType = sortType;
	}
	
	public void setListener(
			IHjRequestItemListListener<HjVideoListItem> listener) {
		this.listener = listener;
	}

	@Override
	protected AbstractNetTask createNetTask() {
		// Argument order here differs from the constructor only in that pageSize and pageIndex
		// precede sortType in both, so they line up.
		return new VideoListTask(context, categoryId, pageSize, pageIndex, sortType);
	}

	@Override
	protected ResponseParser<VideoListResult> createParser() {
		return new VideoListParser();
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		if (listener != null) {
			VideoListResult hjResultInfo = mResponseParser.parseSuccessResponse(response);

			if (hjResultInfo != null) {
				// An empty page goes to onEmpty, so onSuccess always gets at least one item.
				if(hjResultInfo.items.size()==0){
					listener.onEmpty();
				}else{
					// The extraInfo slot is always null for this request, even if the parser
					// filled it.
					listener.onSuccess(hjResultInfo.totalCount, hjResultInfo.hasMore, null,
							hjResultInfo.timestamp, hjResultInfo.items);
				}
			} else {
				// Parse failure is reported with the real HTTP status and the parse-error
				// constants.
				listener.onFailed(response.getStatusLine().getStatusCode(),
						ErrorConstants.PARSE_ERROR_CODE, ErrorConstants.PARSE_ERROR_MESSAGE);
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
				// An unparseable error body falls back to the network-error code and message,
				// keeping the real status.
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
