/*
 * Request for a paged list of one category at /video/list; pageSize 20 and pageIndex 0 go out as
 * "20" and "0", and a null categoryId is left out.
 */
package com.zendalia.data.content.raw.video;

import android.content.Context;

import com.zendalia.data.net.AbstractNetTask;

public class VideoListTask extends AbstractNetTask {

	public VideoListTask(Context context, String categoryId, int pageSize, int pageIndex, int sortType) {
		super(context, "/video/list");
		params.put("categoryId", categoryId);
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("sortType", String.valueOf(sortType));
	}
}
