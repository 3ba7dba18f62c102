package com.braritra.net;

import android.content.Context;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP client of the MES web service (HttpURLConnection). Call it only from a worker
 * thread. A failed request (no connection, an HTTP error status) throws an unchecked
 * exception, which the callers' catch blocks report as a network error.
 */
public class WebClient {

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	/**
	 * Posts body with the given content type to url and returns the response text (UTF-8).
	 * Declares JSONException because its callers catch it apart from other failures.
	 */
	public String doPost(String url, String body, String contentType) throws JSONException {
		HttpURLConnection connection = null;
		try {
			connection = open(url, "POST");
			connection.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
			out.close();
			return readResponse(connection);
		} catch (IOException e) {
			throw new IllegalStateException("request failed: " + url, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Uploads the file at filePath (the raw bytes as the request body) to url and returns the
	 * response text.
	 */
	public String uploadStream(String filePath, String url, Context context) {
		HttpURLConnection connection = null;
		try {
			connection = open(url, "POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			InputStream in = new FileInputStream(new File(filePath));
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			return readResponse(connection);
		} catch (IOException e) {
			throw new IllegalStateException("upload failed: " + url, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Downloads url into the file at filePath: a POST of body (application/json) when body is
	 * given, a GET when it is null. Returns whether the server answered with success; on
	 * failure the file is left as it was.
	 */
	public boolean downloadStream(String url, String filePath, String body) {
		HttpURLConnection connection = null;
		try {
			connection = open(url, body == null ? "GET" : "POST");
			if (body != null) {
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				return false;
			}
			File file = new File(filePath);
			File tmp = new File(filePath + ".part");
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			return tmp.renameTo(file) || (file.delete() && tmp.renameTo(file));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		return connection;
	}

	static String readResponse(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code + " from " + connection.getURL());
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			copy(in, buf);
		} finally {
			in.close();
		}
		return buf.toString("UTF-8");
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
	}
}
