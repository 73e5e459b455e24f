package com.zendalia.data.processor;

import android.os.Handler;
import android.os.Looper;

import com.zendalia.data.net.AbstractNetTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Runs its task off the main thread and hands the outcome to the callbacks on the main thread:
 * status 200 to onDataReceived, any other status to onErrorReceived, no response to
 * onNetworkError.
 */
public abstract class AbstractProcessor {

	protected abstract AbstractNetTask createNetTask();

	public abstract void onDataReceived(HttpResponse response);

	public abstract void onErrorReceived(HttpResponse response);

	public abstract void onNetworkError();

	public void request() {
		final AbstractNetTask task = createNetTask();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HttpResponse response = task.execute();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (response == null) {
							onNetworkError();
						} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							onDataReceived(response);
						} else {
							onErrorReceived(response);
						}
					}
				});
			}
		}).start();
	}
}
