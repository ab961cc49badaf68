/*
 * Sends form-encoded POST requests on a shared cached thread pool and delivers parsed JSON replies
 * to one responser on the main thread. The async execute copies params, calls onRequest on the
 * calling thread, then in a worker posts, parses and fills a Result, which the main-looper handler
 * unpacks into onSuccess or onFailed. The static helpers skip parsing: httpPost is synchronous and
 * returns "" on error, and the static execute discards the reply.
 */
package com.peltara.wx.common.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.snowdream.android.util.Log;
import com.peltara.wx.entity.Page;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基本http接口请求类：以表单方式POST到API服务端，应答为JSON {ret, msg, data, page}
 */
public class HttpAPIRequester {
	private static String tag = HttpAPIRequester.class.getSimpleName();

	/** 后台执行请求的线程池 */
	private static ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Must be set through the constructor before execute is called; execute and the handler both
	 * use it without a null check.
	 */
	protected HttpAPIResponser responser;

	/**
	 * 在主线程回调responser：what 0为请求成功(obj为Result)，what 1为失败(obj为异常，可为空)
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Result r = (Result) msg.obj;
				responser.onSuccess(r.data, r.list, r.page, r.ret, r.url);
			} else {
				// A failure message without an Exception object still reaches onFailed with a
				// generic one, so the callback never receives null.
				Exception e = msg.obj instanceof Exception ? (Exception) msg.obj : new Exception("请求失败");
				responser.onFailed(e);
			}
		}
	};

	public HttpAPIRequester() {
	}

	public HttpAPIRequester(HttpAPIResponser responser) {
		this.responser = responser;
	}

	/**
	 * 异步请求，参数取自responser.getRequestParams()
	 */
	public void execute(Type dataType, Type listType, String url) {
		execute(dataType, listType, responser.getRequestParams(), url);
	}

	/**
	 * 异步请求：先在调用线程回调onRequest()，请求完成后在主线程回调onSuccess(data, list, page, ret, url)或onFailed(e)。
	 * data按dataType转换(应答的data为数组时原样给出JSONArray)，list按listType转换。
	 */
	public void execute(final Type dataType, final Type listType, Map<String, ?> params, final String url) {
		// 复制参数，调用者可以马上复用自己的Map
		final Map<String, Object> requestParams = params == null ? new HashMap<String, Object>()
				: new HashMap<String, Object>(params);
		responser.onRequest();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String body = post(url, requestParams);
					// Parse failures, including a body that yields no JSON object, are caught
					// below and reported through onFailed like network errors.
					JSONObject json = JSON.parseObject(body);
					Object node = json.get("data");
					Result r = new Result();
					r.ret = json.getString("ret");
					r.url = url;
					// String data is kept raw so it can itself hold JSON; anything else is
					// re-serialized, e.g. data {"id":1} becomes the text {"id":1}, which feeds
					// both conversions below.
					String text = node instanceof String ? (String) node : JSON.toJSONString(node);
					if (node != null && dataType != null) {
						// Precedence: a String type gets the text, a JSON array is passed through
						// as JSONArray whatever dataType says, and only other nodes are converted.
						if (dataType == String.class) {
							r.data = text;
						} else if (node instanceof JSONArray) {
							r.data = node;
						} else {
							r.data = JSON.parseObject(text, dataType);
						}
					}
					// list is converted from the same text independently, so a caller can ask for
					// both data and list at once.
					if (node != null && listType != null) {
						r.list = JSON.parseObject(text, listType);
					}
					if (json.get("page") != null) {
						r.page = json.getObject("page", Page.class);
					}
					// The Result reaches the main thread through the handler; no responser
					// callback runs on the worker.
					handler.obtainMessage(0, r).sendToTarget();
				} catch (Exception e) {
					Log.e(tag, "请求失败：" + url + " " + e);
					handler.obtainMessage(1, e).sendToTarget();
				}
			}
		});
	}

	/**
	 * 不需要结果的异步请求
	 */
	public static void execute(Map<String, ?> params, final String url) {
		// params is copied before the task runs so later changes by the caller do not affect the
		// request.
		final Map<String, Object> requestParams = new HashMap<String, Object>(params);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				httpPost(url, requestParams);
			}
		});
	}

	/**
	 * 同步请求，返回应答文本；网络错误或非200应答返回""
	 */
	public static String httpPost(String url, Map<String, ?> params) {
		try {
			return post(url, params);
		} catch (Exception e) {
			Log.e(tag, "请求失败：" + url + " " + e);
			return "";
		}
	}

	private static String post(String url, Map<String, ?> params) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				// Null values are dropped rather than sent as the text null; others go through
				// String.valueOf, e.g. {page=2, q="a b"} gives page=2&q=a+b in map iteration
				// order.
				if (entry.getValue() == null) {
					continue;
				}
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 10 seconds to connect and 30 seconds per read; a timeout throws an IOException to
			// the caller.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, becomes an IOException before
			// the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			// disconnect runs even when the status check or the read throws.
			conn.disconnect();
		}
	}

	/** 一次请求的结果，由handler交给responser */
	private static class Result {
		Object data;
		List<?> list;
		Page page;
		String ret;
		String url;
	}
}
