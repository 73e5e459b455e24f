package com.zendalia.data.net;

import android.content.Context;
import android.net.Uri;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the content host: a GET of the subclass's path with its parameters in the query.
 */
public abstract class AbstractNetTask {

	private final String domain = "http://content.game.example";

	protected Context context;

	private final String path;

	/**
	 * Filled by the subclass; a null value is left out of the request.
	 */
	protected final Map<String, String> params = new LinkedHashMap<String, String>();

	public AbstractNetTask(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	/**
	 * Sends the request and returns the response with its whole body, or null when no response
	 * came back.
	 */
	public HttpResponse execute() {
		Uri.Builder builder = Uri.parse(domain + path).buildUpon();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getValue() != null) {
				builder.appendQueryParameter(param.getKey(), param.getValue());
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			int status = conn.getResponseCode();
			BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, conn.getResponseMessage());
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			response.setEntity(new ByteArrayEntity(in == null ? new byte[0] : readAll(in)));
			return response;
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
