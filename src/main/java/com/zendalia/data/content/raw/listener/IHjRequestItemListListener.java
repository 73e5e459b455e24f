/*
 * Outcome of a list request: a page with totals, a more flag, extra info, a timestamp and items;
 * an empty result; or a failure.
 */
package com.zendalia.data.content.raw.listener;

import java.util.List;

public interface IHjRequestItemListListener<T> {
	void onSuccess(int totalCount, boolean hasMore, String extraInfo, long timestamp, List<T> items);

	void onEmpty();

	void onFailed(int status, int errorCode, String errorMessage);
}
