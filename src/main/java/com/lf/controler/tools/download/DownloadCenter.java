package com.lf.controler.tools.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs download tasks over HTTP on worker threads and hands the results to the main thread.
 * GET parameters go into the query string, POST parameters (when there are any) into an
 * x-www-form-urlencoded body; the session cookie is stored or sent as the task's cookieStatus says.
 */
public class DownloadCenter {

	private static final int TIMEOUT_MS = 15000;
	private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");

	private static DownloadCenter mInstance;

	private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "download-center");
		thread.setDaemon(true);
		return thread;
	});

	public static synchronized DownloadCenter getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DownloadCenter();
		}
		return mInstance;
	}

	/**
	 * Sends the task; the listener hears onDownloadStart and then onDownloadOver with -3 and the
	 * body, -4 (HTTP error status) or -5 (no answer, or a must-parameter is missing), on the main
	 * thread.
	 */
	public void start(final DownloadCheckTask task, final DownloadListener listener) {
		if (listener != null) {
			listener.onDownloadStart(task);
		}
		if (!task.checkParams()) {
			deliver(listener, DownloadListener.RESULT_NET_ERROR, task, "");
			return;
		}
		runAsync(() -> {
			int result;
			String body;
			try {
				Response response = execute(task, null, null);
				result = response.isSuccess() ? DownloadListener.RESULT_SUCCESS : DownloadListener.RESULT_HTTP_ERROR;
				body = response.body;
			} catch (IOException e) {
				result = DownloadListener.RESULT_NET_ERROR;
				body = "";
			}
			deliver(listener, result, task, body);
		});
	}

	private void deliver(final DownloadListener listener, final int result, final DownloadTask task, final String body) {
		if (listener == null) {
			return;
		}
		runOnMain(() -> listener.onDownloadOver(result, task,
				new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))));
	}

	/** Runs the work on a worker thread. */
	public void runAsync(Runnable work) {
		mExecutor.execute(work);
	}

	/** Runs the work on the main thread (later, in order). */
	public void runOnMain(Runnable work) {
		new Handler(Looper.getMainLooper()).post(work);
	}

	/** The answer of one request. */
	public static class Response {
		public int code;
		public String body;
		/** Lifetime the server gave the reply (Cache-Control max-age) in ms, or -1. */
		public long maxAgeMs = -1;

		public boolean isSuccess() {
			return code >= 200 && code < 300;
		}
	}

	/**
	 * Sends the task on the calling thread (never the main thread): the task's GET/POST parameters
	 * plus the given ones (which win on equal names).
	 */
	public Response execute(DownloadTask task, Map<String, String> get, Map<String, String> post) throws IOException {
		LinkedHashMap<String, String> getParams = new LinkedHashMap<String, String>(task.getParams());
		if (get != null) {
			getParams.putAll(get);
		}
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>(task.getPostParams());
		if (post != null) {
			postParams.putAll(post);
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(buildUrl(task.mUrl, getParams)).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setUseCaches(false);
			if (task.cookieStatus == DownloadTask.COOKIE_SEND && task.cookiePath != null) {
				String cookie = readCookie(task.cookiePath);
				if (cookie.length() > 0) {
					connection.setRequestProperty("Cookie", cookie);
				}
			}
			if (!postParams.isEmpty()) {
				byte[] form = encode(postParams).getBytes(StandardCharsets.UTF_8);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(form.length);
				OutputStream out = connection.getOutputStream();
				out.write(form);
				out.close();
			}

			Response response = new Response();
			response.code = connection.getResponseCode();
			InputStream in = response.code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			response.body = in == null ? "" : readAll(in);
			String cacheControl = connection.getHeaderField("Cache-Control");
			if (cacheControl != null) {
				Matcher matcher = MAX_AGE.matcher(cacheControl);
				if (matcher.find()) {
					response.maxAgeMs = Long.parseLong(matcher.group(1)) * 1000L;
				}
			}
			if (task.cookieStatus == DownloadTask.COOKIE_SAVE && task.cookiePath != null && response.isSuccess()) {
				saveCookies(task.cookiePath, connection.getHeaderFields());
			}
			return response;
		} finally {
			connection.disconnect();
		}
	}

	/** Appends the parameters to the URL, which may already hold a query or end with '?'. */
	static String buildUrl(String url, Map<String, String> params) throws UnsupportedEncodingException {
		String query = encode(params);
		if (query.length() == 0) {
			return url;
		}
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + query;
		}
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
	}

	private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return builder.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/** The stored cookies as "a=1; b=2", or "" when there are none. */
	private static synchronized String readCookie(String cookiePath) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : loadCookies(cookiePath).entrySet()) {
			if (builder.length() > 0) {
				builder.append("; ");
			}
			builder.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return builder.toString();
	}

	/** Merges the reply's Set-Cookie values into the cookie file (an expired one is removed). */
	private static synchronized void saveCookies(String cookiePath, Map<String, List<String>> headers) throws IOException {
		LinkedHashMap<String, String> cookies = loadCookies(cookiePath);
		boolean changed = false;
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			if (header.getKey() == null || !"Set-Cookie".equalsIgnoreCase(header.getKey())) {
				continue;
			}
			for (String value : header.getValue()) {
				String[] parts = value.split(";");
				int eq = parts[0].indexOf('=');
				if (eq <= 0) {
					continue;
				}
				String name = parts[0].substring(0, eq).trim();
				String cookieValue = parts[0].substring(eq + 1).trim();
				boolean expired = cookieValue.length() == 0;
				for (int i = 1; i < parts.length; i++) {
					if (parts[i].trim().toLowerCase().replace(" ", "").equals("max-age=0")) {
						expired = true;
					}
				}
				if (expired) {
					cookies.remove(name);
				} else {
					cookies.put(name, cookieValue);
				}
				changed = true;
			}
		}
		if (!changed) {
			return;
		}
		File file = new File(cookiePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			builder.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(builder.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}

	private static LinkedHashMap<String, String> loadCookies(String cookiePath) {
		LinkedHashMap<String, String> cookies = new LinkedHashMap<String, String>();
		File file = new File(cookiePath);
		if (!file.isFile()) {
			return cookies;
		}
		try {
			for (String line : readAll(new FileInputStream(file)).split("\n")) {
				int eq = line.indexOf('=');
				if (eq > 0) {
					cookies.put(line.substring(0, eq), line.substring(eq + 1).trim());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cookies;
	}
}
