/*
 * Request for a filtered, paged video list at /video/filter.
 */
package com.zendalia.data.content.raw.video;

import android.content.Context;

import com.zendalia.data.net.AbstractNetTask;

public class VideoFilterListTask extends AbstractNetTask {

	/**
	 * sortType comes first in the signature but is put after tag, and the parameter map keeps
	 * insertion order, so the query reads categoryId, keyword, tag, sortType and so on; a null
	 * categoryId, keyword or tag is left out.
	 */
	public VideoFilterListTask(int sortType, Context context, String categoryId, String keyword, String tag,
							   int pageSize, int pageIndex, int flags) {
		super(context, "/video/filter");
		params.put("categoryId", categoryId);
		params.put("keyword", keyword);
		params.put("tag", tag);
		params.put("sortType", String.valueOf(sortType));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("flags", String.valueOf(flags));
	}
}
