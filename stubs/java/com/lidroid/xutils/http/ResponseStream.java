// Stand-in for xUtils 2's ResponseStream: the body of a response, read as UTF-8 text.
package com.lidroid.xutils.http;

import java.io.IOException;
import java.io.InputStream;

public class ResponseStream {
	private final InputStream in;

	public ResponseStream(InputStream in) {
		this.in = in;
	}

	public String readString() throws IOException {
		try (InputStream s = in) {
			return new String(s.readAllBytes(), "UTF-8");
		}
	}
}
