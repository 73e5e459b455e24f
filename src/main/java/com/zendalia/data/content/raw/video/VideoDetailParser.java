/*
 * Turns a detail response body into an HjVideoDetail.
 */
package com.zendalia.data.content.raw.video;

import android.content.Context;

import com.zendalia.data.content.raw.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One video: {"id", "title", "url"}.
 */
public class VideoDetailParser extends ResponseParser<HjVideoDetail> {

	public VideoDetailParser(Context context) {
	}

	@Override
	protected HjVideoDetail parse(JSONObject json) throws JSONException {
		HjVideoDetail detail = new HjVideoDetail();
		detail.id = json.getString("id");
		detail.title = json.getString("title");
		detail.url = json.getString("url");
		return detail;
	}
}
