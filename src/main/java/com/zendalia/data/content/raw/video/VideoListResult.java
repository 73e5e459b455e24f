/*
 * Parsed page of videos: the entries plus total count, more flag, extra info and timestamp.
 */
package com.zendalia.data.content.raw.video;

import java.util.List;

public class VideoListResult {
	public List<HjVideoListItem> items;
	public int totalCount;
	public boolean hasMore;
	public String extraInfo;
	public long timestamp;
}
