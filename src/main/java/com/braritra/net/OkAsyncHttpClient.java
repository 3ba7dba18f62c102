package com.braritra.net;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The client of the web server's .ashx handlers (JDK HttpURLConnection): a GET with the
 * parameters in the query string, or a form POST. Both block, so call them from a worker
 * thread; they return the response text, or null when the request fails.
 */
public class OkAsyncHttpClient {

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	private static OkAsyncHttpClient instance;

	private OkAsyncHttpClient() {
	}

	public static synchronized OkAsyncHttpClient getInstance(Context context) {
		if (instance == null) {
			instance = new OkAsyncHttpClient();
		}
		return instance;
	}

	/** GET url with params (may be null) appended as a query string. */
	public String requestGetBySyn(String url, HashMap<String, String> params) {
		HttpURLConnection connection = null;
		try {
			String query = encode(params);
			String full = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
			connection = (HttpURLConnection) new URL(full).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			return WebClient.readResponse(connection);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** POST params (may be null) to url as application/x-www-form-urlencoded. */
	public String okPost(String url, HashMap<String, String> params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(encode(params).getBytes("UTF-8"));
			out.close();
			return WebClient.readResponse(connection);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String encode(HashMap<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
