package com.ralravel.zalo.zalosdk.http;

/**
 * The payment code's name for HttpClientRequest.
 */
public class HttpClientRequestEx extends HttpClientRequest {
	public HttpClientRequestEx(Type type, String url) {
		super(type, url);
	}
}
