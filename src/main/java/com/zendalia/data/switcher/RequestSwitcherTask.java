/*
 * Request to /switcher with no query parameters.
 */
package com.zendalia.data.switcher;

import android.content.Context;

import com.zendalia.data.net.AbstractNetTask;

public class RequestSwitcherTask extends AbstractNetTask {

	public RequestSwitcherTask(Context context) {
		super(context, "/switcher");
	}
}
