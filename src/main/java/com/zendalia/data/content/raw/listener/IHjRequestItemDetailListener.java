/*
 * Outcome of a single-item request: the parsed item, or a failure with a status, an error code and
 * a message.
 */
package com.zendalia.data.content.raw.listener;

public interface IHjRequestItemDetailListener<T> {
	void onSuccess(T item);

	void onFailed(int status, int errorCode, String errorMessage);
}
