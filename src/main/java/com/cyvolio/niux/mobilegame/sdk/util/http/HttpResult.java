/*
 * Holds an HTTP status code and its body text, both set once in the constructor. HttpGetUtil.get
 * sets the body to an empty string when the response has none.
 */
package com.cyvolio.niux.mobilegame.sdk.util.http;

/**
 * HTTP请求的响应码和内容
 */
public class HttpResult {
	private int responseCode;
	private String content;

	public HttpResult(int responseCode, String content) {
		this.responseCode = responseCode;
		this.content = content;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getContent() {
		return content;
	}
}
