/*
 * A Robolectric test that stages three user apps and the category server, launches the main screen
 * through a launcher intent, and lets background work run. It then prints the visible text of the
 * window and of any dialog that is showing. It asserts nothing; its output is the check.
 */
package com.lorlebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorlebex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app on its host, Robolectric, the way a home screen does, and prints what the screen
 * shows. The device's part: a few installed user apps and the category stand-in server. Run it with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false (the plain test run leaves it
 * out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Device.startCategoryServer();
		Device.reportOwnSize();
		Device.installUserApp("com.example.chess", "Chess");
		Device.installUserApp("com.example.chat", "Chat");
		Device.installUserApp("com.example.toolbox", "Toolbox");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// The sleep gives the app's background threads time to post their results. Idling the main
		// looper then runs those posts, so the printed screen reflects them.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + main.getTitle());
		print(main.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
	}

	/**
	 * Walks the view tree depth-first in child order, skipping any view that is not VISIBLE
	 * together with all its children. Non-empty text is printed, and a button's text is wrapped in
	 * brackets, so a button reading OK prints [OK].
	 */
	private void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String text = ((TextView) view).getText().toString();
			System.out.println(view instanceof Button ? "[" + text + "]" : text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
