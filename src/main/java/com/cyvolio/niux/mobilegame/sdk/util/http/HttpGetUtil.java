/*
 * Sends HTTP GET requests with Apache HttpClient, building a new client for each call and closing
 * it before returning. get reads the whole body as UTF-8 into an HttpResult and lets IOException
 * propagate. executeGet buffers the entity so the response stays readable after its client closes;
 * it logs failures and returns null. Both build the query with buildUrl and the client with
 * createClient, which registers only the http scheme and takes proxy settings from system
 * properties.
 */
package com.cyvolio.niux.mobilegame.sdk.util.http;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET请求工具类，使用系统的代理设置
 */
public class HttpGetUtil {
	private static final String TAG = HttpGetUtil.class.getSimpleName();

	/**
	 * 发送GET请求
	 * @param params 查询参数，编码后附加在url后
	 * @param headers 请求头，可为null
	 */
	public static HttpResult get(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
		HttpGet request = new HttpGet(buildUrl(url, params));
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				request.addHeader(header.getKey(), header.getValue());
			}
		}
		CloseableHttpClient client = createClient();
		try {
			HttpResponse response = client.execute(request);
			// The body must be read here, before the finally block closes the client. A response
			// with no entity yields an empty string rather than null.
			String content = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			return new HttpResult(response.getStatusLine().getStatusCode(), content);
		} finally {
			client.close();
		}
	}

	/**
	 * 发送GET请求，失败时返回null
	 */
	public static HttpResponse executeGet(String url, Map<String, String> params) {
		CloseableHttpClient client = createClient();
		try {
			HttpResponse response = client.execute(new HttpGet(buildUrl(url, params)));
			if (response.getEntity() != null) {
				// Buffering copies the content into memory now, because closing the client in the
				// finally block releases the connection the original stream reads from.
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			return response;
		} catch (IOException e) {
			Log.e(TAG, "GET " + url + " : " + e);
			return null;
		} finally {
			try {
				// A failure to close is only logged, so it cannot replace the response already
				// chosen for return.
				client.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * 平台接口都是http：只注册http，Android自带的旧版org.apache.http.conn.ssl类不会被用到；代理等沿用系统设置
	 */
	private static CloseableHttpClient createClient() {
		return HttpClientBuilder.create().useSystemProperties()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}

	private static String buildUrl(String url, Map<String, String> params) throws IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
					.append('=').append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		// With no parameters the url comes back untouched, with no trailing '?'.
		if (query.length() == 0) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}
}
