package com.app.childspring;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import com.app.childspring.util.UserDataUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/** What the tests share: the server replacement, started once and named in HttpUtil's setting, and waiting. */
public final class TestSupport {

	private static SchoolServer server;

	private TestSupport() {
	}

	/**
	 * Synchronized, and run at most once per JVM, so every test shares one server and one port.
	 */
	public static synchronized SchoolServer server() {
		if (server == null) {
			try {
				// Port 0 picks a free port. The seed path is relative, so the tests must run from
				// the module root.
				server = SchoolServer.start(0, Paths.get("stubs/server/schoolserver/seed.txt"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// Set only after the start succeeds. From then on, every request made through
			// HttpUtil.getServerUrl goes to the replacement.
			System.setProperty("childspring.server", "http://127.0.0.1:" + server.port());
		}
		return server;
	}

	/** Posts a form to the server replacement, as another client would; returns its answer. */
	public static JSONObject post(String endpoint, String form) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port()
					+ "/AppInterface/" + endpoint + ".ashx").openConnection();
			connection.setDoOutput(true);
			// The form is sent as it is given, with no URL encoding. The tests pass Chinese text
			// as raw UTF-8 bytes.
			connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Registers a user on the server replacement and returns the user's id. */
	public static int register(String phone, String password, int userType) {
		// The code must be requested first; codeSentTo then reads what the replacement sent to
		// that phone.
		post("GetValidateCode", "username=" + phone);
		// optInt gives 0 when the answer carries no numeric data.
		return post("UserRegister", "username=" + phone + "&password=" + password + "&code=" + server().codeSentTo(phone)
				+ "&usertype=" + userType).optInt("data");
	}

	/** Registers a user and saves it as the login screens do; returns the user's id. */
	public static int logIn(String phone, int userType) {
		// Every logged-in test user has the password secret1, and the password tests depend on it.
		int id = register(phone, "secret1", userType);
		Context app = RuntimeEnvironment.getApplication();
		UserDataUtil.saveUseName(app, phone);
		UserDataUtil.saveUseID(app, id);
		UserDataUtil.saveUseType(app, userType);
		return id;
	}

	/** Runs the steps while the server can't be reached, as with no network. */
	public static void offline(Runnable steps) {
		String replacement = System.getProperty("childspring.server");
		// Nothing is expected to listen on port 9 of the loopback address, so requests fail as
		// they would with no network.
		System.setProperty("childspring.server", "http://127.0.0.1:9");
		try {
			steps.run();
		} finally {
			// Assumes server() has already run, because setProperty rejects a null value.
			System.setProperty("childspring.server", replacement);
		}
	}

	/** Runs the main looper until the condition holds: the app's requests answer on it. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 10 seconds, failing the test with the given description.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Idling delivers the answers posted to the main looper. The sleep gives the network
			// threads time to work.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static Intent waitForStarted(Activity from) {
		Intent[] started = new Intent[1];
		// Consumes the started intent, so a later getNextStartedActivity will not return it again.
		waitFor("an activity started from " + from, () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	public static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The texts that a view tree shows, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// Hidden or empty TextViews, buttons included, are skipped. A hidden group's children are
		// still walked.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
