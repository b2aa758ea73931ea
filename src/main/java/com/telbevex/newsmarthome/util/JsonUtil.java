/*
 * Fetches a URL's body on a new thread, stores it in result, then sends empty message 0 to the
 * handler, so a caller reads getResult once that message arrives. getParseData reads fields from
 * whichever object setJsonObject last received.
 */
package com.telbevex.newsmarthome.util;

import android.os.Handler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在线程中读取一个 URL 的内容，读完后给 handler 发一条消息（失败时不发）。
 */
public class JsonUtil {

	private Handler handler;
	private String result;
	private JSONObject jsonObject;

	public JsonUtil(Handler handler) {
		this.handler = handler;
	}

	public void connServerForResult(final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int n;
					while ((n = is.read(buf)) > 0) {
						bos.write(buf, 0, n);
					}
					is.close();
					conn.disconnect();
					result = bos.toString("UTF-8");
					// Sent only after result is set; any exception, including a bad URL or an HTTP
					// error, is only logged and no message follows.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public String getResult() {
		return result;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	/** 当前 JSON 对象中 key 对应的字符串，没有时为 "" */
	public String getParseData(String key) {
		// optString also gives an empty string for a missing key, so an absent field and an unset
		// object look the same to the caller.
		return jsonObject == null ? "" : jsonObject.optString(key);
	}
}
