/*
 * Sends one info string to /download/info as a query parameter; a null info sends none.
 */
package com.zendalia.data.download;

import android.content.Context;

import com.zendalia.data.net.AbstractNetTask;

public class SendDownloadInfoTask extends AbstractNetTask {

	public SendDownloadInfoTask(Context context, String info) {
		super(context, "/download/info");
		params.put("info", info);
	}
}
