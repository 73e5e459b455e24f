/*
 * Thin wrapper over android.util.Log that writes info and warnings under a fixed tag; getLogger
 * makes a new instance on each call.
 */
package com.zendalia.data.util;

import android.util.Log;

public class HjLogger {

	private final String tag;

	private HjLogger(String tag) {
		this.tag = tag;
	}

	public static HjLogger getLogger(String tag) {
		return new HjLogger(tag);
	}

	public void info(String message) {
		Log.i(tag, message);
	}

	public void warn(String message) {
		Log.w(tag, message);
	}
}
