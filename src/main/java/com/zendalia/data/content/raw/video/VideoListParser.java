/*
 * Parses a page of videos into a VideoListResult; the item loop is static so VideoRecommendParser
 * can reuse it for its hot list.
 */
package com.zendalia.data.content.raw.video;

import com.zendalia.data.content.raw.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of videos: {"totalCount", "hasMore", "extraInfo", "timestamp", "items": [{"id", "title"}]}.
 */
public class VideoListParser extends ResponseParser<VideoListResult> {

	@Override
	protected VideoListResult parse(JSONObject json) throws JSONException {
		VideoListResult result = new VideoListResult();
		result.totalCount = json.getInt("totalCount");
		result.hasMore = json.getBoolean("hasMore");
		// Only extraInfo is optional: optString gives "" when it is missing, while a missing
		// totalCount, hasMore, timestamp or items throws, and the whole page then parses to null.
		result.extraInfo = json.optString("extraInfo");
		result.timestamp = json.getLong("timestamp");
		result.items = parseItems(json.getJSONArray("items"));
		return result;
	}

	/**
	 * Keeps the array's order, and one entry lacking id or title fails the whole page. An empty
	 * array gives an empty ArrayList that callers may still add to.
	 */
	static List<HjVideoListItem> parseItems(JSONArray array) throws JSONException {
		List<HjVideoListItem> items = new ArrayList<HjVideoListItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			HjVideoListItem item = new HjVideoListItem();
			item.id = json.getString("id");
			item.title = json.getString("title");
			items.add(item);
		}
		return items;
	}
}
