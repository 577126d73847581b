package com.ralravel.zalo.zalosdk.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One HTTP request with form parameters: sent as the query string for GET and as a
 * form-urlencoded body for POST. Every getText or getJSON call sends it again.
 */
public class HttpClientRequest {
	public enum Type {
		GET, POST
	}

	private static final int TIMEOUT = 15000;
	private final Type type;
	private final String url;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public HttpClientRequest(Type type, String url) {
		this.type = type;
		this.url = url;
	}

	public void addParams(String key, String value) {
		params.put(key, value == null ? "" : value);
	}

	/**
	 * @return the response body, or null when the request fails or the status is not 2xx
	 */
	public String getText() {
		HttpURLConnection connection = null;
		try {
			String query = encodeParams();
			String target = url;
			if (type == Type.GET && query.length() > 0)
				target += (url.contains("?") ? "&" : "?") + query;
			connection = (HttpURLConnection) new URL(target).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(type.name());
			if (type == Type.POST) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() / 100 != 2)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * @return the response as JSON, or null when the request fails or the body is not a JSON object
	 */
	public JSONObject getJSON() {
		String text = getText();
		try {
			return text == null ? null : new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	private String encodeParams() throws Exception {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (query.length() > 0)
				query.append('&');
			query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return query.toString();
	}
}
