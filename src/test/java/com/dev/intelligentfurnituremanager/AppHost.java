/*
 * Hosts the app for the tests: one stub server per JVM that URLCreater is pointed at, activities
 * built through Robolectric controllers kept in a map, and a waitFor loop that lets the app's
 * background threads post back to the main looper. launch starts from the manifest's launcher
 * entry, next follows each started intent, and the controllers of finished screens are driven to
 * destroyed so they do not linger.
 */
package com.dev.intelligentfurnituremanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dev.intelligentfurnituremanager.net.URLCreater;

import server.StubServer;

/** The app in its host: the stub server, the launcher from the manifest, and waiting for the app's threads. */
public class AppHost {
	private static StubServer server;
	/**
	 * Lets next find the controller of a finished activity to pause, stop and destroy it;
	 * activities built elsewhere are not tracked.
	 */
	private static final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

	/** Starts the stub server once on 127.0.0.1 and points the app's server setting at it. */
	public static StubServer server() {
		if (server == null) {
			// Port 0 lets the system pick a free port; the shutdown hook stops the server when the
			// JVM exits, since all tests share it.
			server = StubServer.start("127.0.0.1", 0);
			Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		}
		// Set on every call because pressWithNoServer redirects the app and relies on this call to
		// restore it.
		URLCreater.setServer(server.getAddress());
		return server;
	}

	/** The manifest's MAIN/LAUNCHER activity, started as the launcher starts it. */
	public static Activity launch() throws ClassNotFoundException {
		server();
		controllers.clear(); // a new start: the screens of earlier tests are gone
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// The first matching activity is taken, and its class is loaded by name so the controller
		// gets its type.
		String name = found.get(0).activityInfo.name;
		main.setClassName(RuntimeEnvironment.getApplication(), name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, main);
		// Keyed by the same instance that setup then creates and resumes.
		controllers.put(c.get(), c);
		return c.setup().get();
	}

	/** Presses the button while no server answers: the app shows the failure, leaves no spinner, and the server is back. */
	public static void pressWithNoServer(View button, String failure) {
		// Points the app at port 1 on loopback, where no server of the tests listens.
		URLCreater.setServer("http://127.0.0.1:1");
		// Reset so an earlier toast with the same text cannot end the wait at once.
		ShadowToast.reset();
		button.performClick();
		waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		server();
	}

	/** Runs the main looper until the condition holds (the app's threads post back to it). */
	public static void waitFor(BooleanSupplier condition) {
		// Fails after 15 s; each round runs everything queued on the main looper, then sleeps 20
		// ms so background threads can post more.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last idle runs work posted together with whatever made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the given one started, created and resumed; the given one is destroyed if it finished. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", started != null);
		assertTrue("started " + started.getComponent(), started.getComponent().getClassName().equals(type.getName()));
		ActivityController<T> c = Robolectric.buildActivity(type, started);
		controllers.put(c.get(), c);
		c.setup();
		// Only activities built through this class are in the map, so any other finished activity
		// is left as it is.
		if (from.isFinishing() && controllers.containsKey(from)) {
			controllers.remove(from).pause().stop().destroy();
		}
		return c.get();
	}

	private static int phones;

	/** Registers a new user on the stub server, as the register screen does (type 4); returns the phone. */
	public static String register(String nick, String pwd) throws Exception {
		server();
		// 139 plus eight digits from the microsecond clock and a counter, which differ even for
		// two calls in the same microsecond: a value of 42 gives 13900000042.
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
		// The nickname is sent Base64-encoded and the other profile fields empty; an issuccess
		// other than 1 fails with the server's answer as the message.
		org.json.JSONObject jo = new org.json.JSONObject().put("name", com.dev.intelligentfurnituremanager.util.Base64.getBase64(nick))
				.put("passwd", pwd).put("telephone", phone).put("email", "").put("loveBook", "").put("loveMusic", "")
				.put("loveDy", "").put("topUrl", "");
		String answer = com.dev.intelligentfurnituremanager.net.HttpUtil.doGet(URLCreater.getUrl(1) + "?type=4&jsonStr="
				+ java.net.URLEncoder.encode(jo.toString(), "UTF-8"));
		assertTrue(answer, new org.json.JSONObject(answer).getString("issuccess").equals("1"));
		return phone;
	}

	/** From the app's start: a new user registers and logs in; returns the home screen it reaches. */
	public static com.dev.intelligentfurnituremanager.ui.MainActivity loginNewUser() throws Exception {
		Activity login = launch();
		String phone = register("user", "pw123456");
		typeLogin(login, phone, "pw123456");
		waitFor(() -> login.isFinishing());
		return next(login, com.dev.intelligentfurnituremanager.ui.MainActivity.class);
	}

	/** Types phone and password into the login screen and presses login. */
	public static void typeLogin(Activity login, String phone, String pwd) {
		((EditText) login.findViewById(R.id.userName)).setText(phone);
		((EditText) login.findViewById(R.id.passWord)).setText(pwd);
		((Button) login.findViewById(R.id.login)).performClick();
	}
}
