package com.zendalia.data.content.raw.video;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recommended page; when the task asked for hot videos too, the "hot" list comes first.
 */
public class VideoRecommendParser extends VideoListParser {

	private final boolean includeHot;

	public VideoRecommendParser(boolean includeHot) {
		this.includeHot = includeHot;
	}

	@Override
	protected VideoListResult parse(JSONObject json) throws JSONException {
		VideoListResult result = super.parse(json);
		if (includeHot) {
			result.items.addAll(0, parseItems(json.getJSONArray("hot")));
		}
		return result;
	}
}
