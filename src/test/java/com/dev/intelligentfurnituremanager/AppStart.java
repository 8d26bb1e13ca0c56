/*
 * Launches the app under Robolectric against the local HTTP server from AppHost and prints the
 * launcher screen: first the server address, then the launched activity's class, then every
 * visible text view that has an id, with its text and hint.
 */
package com.dev.intelligentfurnituremanager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in its host, Robolectric, against the stub server on 127.0.0.1 —
 * the Application, then the manifest's launcher — and prints what the screen shows.
 * README: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		System.out.println("stub server: " + AppHost.server().getAddress());
		Activity screen = AppHost.launch();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first. A view with no id is not printed, because
	 * getResourceEntryName needs a real resource id, but its children are still visited.
	 */
	private static void print(View v) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && v.getId() != View.NO_ID) {
			TextView t = (TextView) v;
			System.out.println("  " + v.getClass().getSimpleName() + " " + v.getResources().getResourceEntryName(v.getId())
					+ ": text \"" + t.getText() + "\" hint \"" + (t.getHint() == null ? "" : t.getHint()) + "\"");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
