/*
 * A list entry's id and title, as VideoListParser.parseItems fills them.
 */
package com.zendalia.data.content.raw.video;

public class HjVideoListItem {
	public String id;
	public String title;
}
