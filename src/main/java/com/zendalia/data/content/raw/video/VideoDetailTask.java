/*
 * Request for one video's details at /video/detail, sending the video id and the media type as a
 * decimal string.
 */
package com.zendalia.data.content.raw.video;

import android.content.Context;

import com.zendalia.data.net.AbstractNetTask;

public class VideoDetailTask extends AbstractNetTask {

	public VideoDetailTask(Context context, String videoId, int mediaType) {
		super(context, "/video/detail");
		params.put("videoId", videoId);
		params.put("mediaType", String.valueOf(mediaType));
	}
}
