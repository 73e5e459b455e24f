/*
 * Builds a GET to /video/recommend carrying channel, category, tag, filter, paging, sort and
 * hot-video parameters, all as strings.
 */
package com.zendalia.data.content.raw.info;

import android.content.Context;

import com.zendalia.data.net.AbstractNetTask;

/**
 * A null filter is left out of the request.
 */
public class RecommendListTask extends AbstractNetTask {

	public RecommendListTask(Context context, int channelId, String category, String tag, String filter,
							 int pageSize, int pageIndex, int sortType, boolean includeHot) {
		super(context, "/video/recommend");
		// Numbers and the flag become plain strings, e.g. pageIndex 2 as "2" and includeHot as
		// "true"; a null category or tag is dropped by the base class just as filter is.
		params.put("channelId", String.valueOf(channelId));
		params.put("category", category);
		params.put("tag", tag);
		params.put("filter", filter);
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("sortType", String.valueOf(sortType));
		params.put("includeHot", String.valueOf(includeHot));
	}
}
