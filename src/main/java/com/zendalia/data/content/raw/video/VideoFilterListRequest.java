/*
 * Request for a filtered, paged video list. Category, keyword, tag, sort type, page size, page
 * index and flags are handed to a VideoFilterListTask, and the result is parsed by
 * VideoListParser. Each outcome becomes one listener call: onEmpty, onSuccess or onFailed.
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

public class VideoFilterListRequest extends AbstractRawRequest<VideoListResult> {
    
	private Context context = null;

	/**
	 * Every default below is overwritten by the constructor.
	 */
	private String categoryId = "";
	private int pageSize = 10;
	private int pageIndex = 1;
	private String keyword = "";
	private String tag = "";
	private int sortType = 0;
	private IHjRequestItemListListener<HjVideoListItem> listener;
	private int flags = 0;

	public VideoFilterListRequest(Context context, String categoryId, String keyword,String tag, int sortType, int pageSize, int pageIndex, int flags) {
		this.context = context.getApplicationContext();

		this.categoryId = categoryId;
		this.keyword = keyword;
		this.tag = tag;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.sortType = sortType;
		this.flags = flags;
	}
	
	public void setListener(
			IHjRequestItemListListener<HjVideoListItem> listener) {
		this.listener = listener;
	}

	@Override
	protected AbstractNetTask createNetTask() {
		// The task takes sortType first, unlike this constructor's argument order, so keep the two
		// orders in step when editing either.
		return new VideoFilterListTask(sortType,context, categoryId,keyword,tag, pageSize, pageIndex, flags);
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
				// A parsed result with no items goes to onEmpty, so onSuccess only ever receives a
				// non-empty list. This relies on the parser never leaving items null.
				if (hjResultInfo.items.size() == 0) {
					listener.onEmpty();
				}else{
					// extraInfo is passed on here, while VideoListRequest passes null in its
					// place.
					listener.onSuccess(hjResultInfo.totalCount, hjResultInfo.hasMore, hjResultInfo.extraInfo,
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
