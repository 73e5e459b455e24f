/*
 * Request for a paged recommendation list in a channel, narrowed by category, tag and filter. It
 * is built from a RecommendListTask and a VideoRecommendParser. includeHot goes to both the task
 * and the parser, so the query and the parsing of its reply agree on whether hot items are
 * present. The outcome reaches the listener as onEmpty, onSuccess or onFailed.
 */
package com.zendalia.data.content.raw.video;

import android.content.Context;

import com.zendalia.data.content.raw.AbstractRawRequest;
import com.zendalia.data.content.raw.HjErrorResponseModel;
import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.content.raw.info.RecommendListTask;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.zendalia.data.net.AbstractNetTask;
import com.zendalia.data.util.ErrorConstants;

import org.apache.http.HttpResponse;

public class VideoRecommendListRequest extends AbstractRawRequest<VideoListResult> {

	private Context context = null;
	private String category = "";
	private String tag = "";
	private int pageSize = 10;
	private int pageIndex = 1;
	private int channelId = 1;
	private int sortType = 0;
	/**
	 * Unlike the other string fields it defaults to null. The constructor stores whatever it is
	 * given, including null.
	 */
	private String filter = null;
	private boolean includeHot = true;

	private IHjRequestItemListListener<HjVideoListItem> listener = null;

	public VideoRecommendListRequest(Context context, int channelId, String category, String tag,
									 String filter, int pageSize, int pageIndex, int sortType, boolean includeHot) {
		this.context = context.getApplicationContext();
		this.channelId = channelId;
		this.category = category;
		this.filter = filter;
		this.tag = tag;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.sortType = sortType;
		this.includeHot = includeHot;
	}

	public void setListener(IHjRequestItemListListener<HjVideoListItem> listener) {
		this.listener = listener;
	}

	@Override
	protected AbstractNetTask createNetTask() {
		// All nine constructor values go to the task in the same order they were received, apart
		// from context leading.
		return new RecommendListTask(context, channelId, category, tag, filter, pageSize, pageIndex, sortType, includeHot);
	}

	@Override
	protected ResponseParser<VideoListResult> createParser() {
		// The parser gets the same includeHot flag as the task, so changing one without the other
		// would make them disagree about the reply's shape.
		return new VideoRecommendParser(includeHot);
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		if(listener != null) {
			VideoListResult hjResultInfo = mResponseParser.parseSuccessResponse(response);

			if(hjResultInfo != null) {

				// An empty list goes to onEmpty, so onSuccess always receives items plus the
				// parser's extraInfo.
				if(hjResultInfo.items.size()==0){
					listener.onEmpty();
				}else{
					listener.onSuccess(hjResultInfo.totalCount, hjResultInfo.hasMore, hjResultInfo.extraInfo,
							hjResultInfo.timestamp, hjResultInfo.items);
				}
			}else{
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
