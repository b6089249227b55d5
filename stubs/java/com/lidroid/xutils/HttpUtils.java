// Stand-in for xUtils 2's HttpUtils: a blocking HTTP request with the query string, over HttpURLConnection.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {
	/** No cache: every request goes to the server, so a post shows on the next load. */
	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		try {
			if (params != null) {
				for (NameValuePair p : params.getQueryStringParams()) {
					String v = p.getValue() == null ? "" : p.getValue();
					sb.append(sep).append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
					sep = '&';
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
			conn.setRequestMethod(method.name());
			int code = conn.getResponseCode();
			if (code >= 300) {
				conn.disconnect();
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			return new ResponseStream(conn.getInputStream());
		} catch (IOException e) {
			throw new HttpException(e);
		}
	}
}
