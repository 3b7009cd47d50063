// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: HttpHandler, the handle of a running download.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one file download on its own thread with HttpURLConnection and lets the caller cancel,
 * pause or resume it. Each run calls back on the main thread: onStart, onLoading after every
 * chunk written, then exactly one of onSuccess, onFailure or onCancelled.
 */
public class HttpHandler<T> {

	private static final int CHUNK = 4096;
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private final String url;
	private final File target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private final T result;
	private final Handler main = new Handler(Looper.getMainLooper());

	private Run current; // guarded by this
	private volatile boolean succeeded;

	private HttpHandler(String url, File target, boolean autoResume, RequestCallBack<T> callBack, T result) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
		this.result = result;
	}

	/**
	 * Creates the handler of a download of url into target and starts it. With autoResume the
	 * bytes already in target are kept and only the rest is asked for.
	 */
	public static HttpHandler<File> startDownload(String url, File target, boolean autoResume,
			RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, callBack, target);
		handler.start();
		return handler;
	}

	/** Stops the transfer; the bytes written stay on disk and onCancelled follows once. */
	public void cancel() {
		Run run;
		synchronized (this) {
			run = current;
		}
		if (run == null || run.stopped) {
			return;
		}
		run.stopped = true;
		// Delivered at once, without waiting for the thread to notice the flag.
		postFinish(run, null, null);
	}

	/** Same as cancel: the download can be taken up again with resume. */
	public void pause() {
		cancel();
	}

	/**
	 * Starts the download again from the bytes on disk, with the same callback. Does nothing
	 * while a run is going on or after a run succeeded.
	 */
	public synchronized void resume() {
		if (succeeded || (current != null && !current.stopped && !current.done)) {
			return;
		}
		start();
	}

	private synchronized void start() {
		Thread previous = current == null ? null : current.thread;
		current = new Run(previous);
		final Run run = current;
		// onStart is posted before the connection is made, so it comes first.
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		run.thread.start();
	}

	private void postLoading(final Run run, final long total, final long done) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!run.stopped && !run.done) {
					callBack.onLoading(total, done, false);
				}
			}
		});
	}

	// Posts the end of a run: success when error is null and the run was not stopped. Only the
	// first end of a run reaches the callback, and a stopped run always ends in onCancelled.
	private void postFinish(final Run run, final HttpException error, final String msg) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (run.done) {
					return;
				}
				run.done = true;
				if (run.stopped) {
					callBack.onCancelled();
				} else if (error != null) {
					callBack.onFailure(error, msg);
				} else {
					succeeded = true;
					callBack.onSuccess(new ResponseInfo<T>(result));
				}
			}
		});
	}

	/** One pass of the download on its own thread. */
	private class Run implements Runnable {
		final Thread thread = new Thread(this, "xutils-download");
		final Thread previous;
		volatile boolean stopped;
		volatile boolean done; // set on the main thread once the end is delivered

		Run(Thread previous) {
			this.previous = previous;
		}

		@Override
		public void run() {
			// A stopped earlier run may still be writing its last chunk: wait for it.
			if (previous != null) {
				try {
					previous.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			HttpURLConnection conn = null;
			try {
				long have = autoResume && target.exists() ? target.length() : 0;
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				// No transparent gzip, so lengths and ranges count the bytes of the file.
				conn.setRequestProperty("Accept-Encoding", "identity");
				if (have > 0) {
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				}
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					String message = conn.getResponseMessage();
					String msg = "HTTP " + code + (message == null ? "" : " " + message);
					postFinish(this, new HttpException(msg), msg);
					return;
				}
				// On 206 the rest is appended; on 200 the whole file is written from the start.
				boolean append = code == HttpURLConnection.HTTP_PARTIAL && have > 0;
				long length = conn.getContentLengthLong();
				long written = append ? have : 0;
				long total = length < 0 ? -1 : written + length;
				if (stopped) {
					postFinish(this, null, null);
					return;
				}
				File parent = target.getAbsoluteFile().getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				InputStream in = conn.getInputStream();
				OutputStream out = null;
				try {
					out = new FileOutputStream(target, append);
					byte[] buf = new byte[CHUNK];
					int n;
					while (!stopped && (n = in.read(buf)) != -1) {
						if (stopped) {
							break;
						}
						out.write(buf, 0, n);
						written += n;
						postLoading(this, total, written);
					}
				} finally {
					closeQuietly(in);
					closeQuietly(out);
				}
				// The connection ended before the whole file came.
				if (!stopped && total >= 0 && written < total) {
					String msg = "connection closed at " + written + " of " + total + " bytes";
					postFinish(this, new HttpException(msg), msg);
					return;
				}
				postFinish(this, null, null);
			} catch (Exception e) {
				String msg = e.getMessage() != null ? e.getMessage() : e.toString();
				postFinish(this, new HttpException(msg, e), msg);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
