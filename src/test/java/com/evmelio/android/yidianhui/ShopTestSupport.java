package com.evmelio.android.yidianhui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;

import shopserver.ShopServer;

/** What the tests share: the stand-in server, waiting for its answers, logging in, finding texts. */
public class ShopTestSupport {

	/** Starts the stand-in server (once per JVM) with fresh data. */
	public static ShopServer startServer() throws Exception {
		return ShopServer.start();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting; " + state(), System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Waits until no request or load of the app is running and the main looper has run what they posted, three
	 * checks in a row: a request just handed to the client's pool is on no thread for a moment
	 */
	public static void finishRequests() throws Exception {
		final int[] quiet = {0};
		waitFor(() -> (quiet[0] = requestThreads().length() == 0 && shadowOf(Looper.getMainLooper()).isIdle()
				? quiet[0] + 1 : 0) == 3);
	}

	/** What a timed-out wait saw: the main looper's next task, and where each request thread is */
	private static String state() {
		return "main looper idle: " + shadowOf(Looper.getMainLooper()).isIdle() + ", next task at "
				+ shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() + " ms, now "
				+ SystemClock.uptimeMillis() + " ms" + requestThreads();
	}

	/** Each other thread that runs a request or a load of the app, with its top frames */
	private static String requestThreads() {
		StringBuilder threads = new StringBuilder();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (thread.getKey() != Thread.currentThread() && (frame.getClassName().startsWith("com.loopj")
						|| frame.getClassName().startsWith("com.evmelio"))) {
					threads.append("; ").append(thread.getKey().getName()).append(" at ")
							.append(Arrays.toString(Arrays.copyOf(thread.getValue(), 3)));
					break;
				}
			}
		}
		return threads.toString();
	}

	/** Logs the member in at the server and keeps the key as the app does after its login screen. */
	public static String login(Context context, String username, String password) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://shop.example/mobile/index.php?act=login")
				.openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(("username=" + username + "&password=" + password + "&client=android").getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = conn.getInputStream();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		JSONObject datas = new JSONObject(body).getJSONObject("datas");
		PreferenceManagerUtils.putString(context, "token", datas.getString("key"));
		PreferenceManagerUtils.putString(context, "username", datas.getString("username"));
		PreferenceManagerUtils.putBoolean(context, "Loggedin", true);
		return datas.getString("key");
	}

	/** The first shown view under root whose text is the given one, or null. */
	public static TextView findText(View root, String text) {
		if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Posts params with the member's key to index.php?query at the server, as another device of the member would; the answer's text */
	public static String call(String key, String query, String params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://www.mall.example/mobile/index.php?" + query)
				.openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(("key=" + key + "&" + params).getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = conn.getInputStream();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return body;
	}
}
