/*
 * Runs one Request per execution: doInBackground form-encodes the parameters, POSTs them, reads
 * the body as UTF-8 and hands it to the request's parser. onPostExecute then passes the parsed
 * object and the raw text to the listener on the main thread. A non-OK status or any exception,
 * including one from the parser, yields a null result.
 */
package com.brameria.oldmanstore.framework.network;

import android.os.AsyncTask;

import com.brameria.oldmanstore.contant.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 在后台线程以POST表单发起请求，用请求的解析器解析结果，在主线程回调。失败时结果为null
 */
public class HttpRequestAsyncTask<T> extends AsyncTask<Request, Void, T> {

	private static final int TIME_OUT = 15000;
	private OnCompleteListener<T> listener;
	/**
	 * Written on the background thread and read in onPostExecute. It stays null when the request
	 * fails before the body is read, and keeps the raw body when only parsing fails.
	 */
	private String resultString;

	public HttpRequestAsyncTask(OnCompleteListener<T> listener) {
		this.listener = listener;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T doInBackground(Request... params) {
		// Only the first Request passed to execute is used.
		Request request = params[0];
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (request.parameters != null) {
				for (Map.Entry<String, String> entry : request.parameters.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					// Example: {a=1, b=null} is sent as a=1&b=, in the map's iteration order, with
					// null values sent as empty.
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				}
			}
			conn = (HttpURLConnection) new URL(request.address).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != Constants.ERROR_CODE_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bytes.write(buf, 0, len);
			}
			in.close();
			resultString = bytes.toString("UTF-8");
			// The cast is unchecked, so if the listener's type does not match what the parser
			// returns, the ClassCastException appears in the listener instead of here.
			return (T) request.parser.parse(resultString);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(T result) {
		if (listener != null) {
			listener.onComplete(result, resultString);
		}
	}

	public interface OnCompleteListener<T> {
		public void onComplete(T result, String resultString);
	}
}
