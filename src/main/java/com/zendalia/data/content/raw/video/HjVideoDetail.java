/*
 * One video's id, title and url, as VideoDetailParser fills them.
 */
package com.zendalia.data.content.raw.video;

public class HjVideoDetail {
	public String id;
	public String title;
	public String url;
}
