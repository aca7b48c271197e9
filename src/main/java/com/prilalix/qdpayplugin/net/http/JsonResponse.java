/*
 * Reads an HTTP reply body as UTF-8 JSON once the base class has handled the response. Any non-200
 * status, or any failure while reading or parsing, is recorded as error -100 and leaves the JSON
 * null. The static unescape helper is used only to make the logged body readable.
 */
package com.prilalix.qdpayplugin.net.http;

import com.prilalix.net.BaseHttpRequest;
import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Http响应json解析
 *
 */
public class JsonResponse extends Response {

	/**
	 * Stays null unless a 200 reply parsed successfully.
	 */
	private JSONObject json;

	public JsonResponse(BaseHttpRequest req) {
		super(req);
	}

	// 将\\uxxxx及\\t、\\r、\\n、\\f等转义还原为字符
	public static String unescape(String src) {
		int length = src.length();
		StringBuffer tmp = new StringBuffer(length);
		int pos = 0;
		char ch;
		while (pos < length) {
			ch = src.charAt(pos++);
			if (ch == '\\') {
				ch = src.charAt(pos++);
				if (ch == 'u') {
					int value = 0;
					for (int i = 0; i < 4; i++) {
						char hex = src.charAt(pos++);
						switch (hex) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							value = (value << 4) + hex - '0';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + hex - 'A';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + hex - 'a';
							break;
						default:
							throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
						}
					}
					tmp.append((char) value);
				} else {
					if (ch == 't')
						ch = '\t';
					else if (ch == 'r')
						ch = '\r';
					else if (ch == 'n')
						ch = '\n';
					else if (ch == 'f')
						ch = '\f';
					tmp.append(ch);
				}
			} else {
				tmp.append(ch);
			}
		}
		return tmp.toString();
	}

	@Override
	public void handleResponse() {
		// Runs first so the base class can set up the response before the status is checked.
		super.handleResponse();
		HttpResponse response = getHttpResponse();

		if (200 == response.getStatusLine()
				.getStatusCode()) {
			try {
            	InputStream instream = response.getEntity().getContent();
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = instream.read(buffer, 0, buffer.length)) != -1) {
					outstream.write(buffer, 0, len);
				}
				byte[] bytes = outstream.toByteArray();
				String str = new String(bytes, "UTF-8");

				// Only the logged copy is unescaped, and the JSON is parsed from the raw text,
				// since JSONObject decodes escapes itself.
				PayPluginHelper.logDebug( unescape(str));
				json = new JSONObject(str);
			} catch (Exception e) {
				// Catches I/O and JSON errors alike, so callers see the same code either way.
				setError(-100, "网络状态出错");
			}

		} else {
			setError(-100, "网络错误");
		}
	}

	public JSONObject getJson() {
		return json;
	}
}
