package com.zendalia.data.content.raw;

import com.zendalia.data.processor.AbstractProcessor;

public abstract class AbstractRawRequest<T> extends AbstractProcessor {

	protected ResponseParser<T> mResponseParser;

	protected abstract ResponseParser<T> createParser();

	/**
	 * The parser is made here rather than in the constructor, since it needs the subclass's fields.
	 */
	@Override
	public void request() {
		mResponseParser = createParser();
		super.request();
	}
}
