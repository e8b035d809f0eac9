/*
 * Static helpers shared by the tests. They stage packages and launcher entries in Robolectric's
 * package manager, start the category server, and read back state the app writes, such as locked
 * apps in AppDB. waitFor lets a test see results the app posts later, by idling the main looper
 * until a condition holds.
 */
package com.lorlebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import categories.CategoryServer;

import com.lorlebex.appinfo.AppDB;

import java.io.IOException;
import java.net.BindException;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * The device's part in tests: user apps installed on the simulated device, the category stand-in
 * server on port 80 (the test JVM's hosts file maps categories.example to this machine), and waits
 * for the app's background threads.
 */
public class Device {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void startCategoryServer() throws IOException {
		try {
			CategoryServer.start(80, CategoryServer.CATALOG);
		} catch (BindException alreadyRunning) {
			// an earlier test class of this JVM started it
		}
	}

	/** Installs a launchable user app, with the sizes the system reports for it. */
	public static void installUserApp(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.lastUpdateTime = 1400000000000L;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		PackageStats stats = new PackageStats(packageName);
		// Only codeSize is set; every other size field of the stats stays at zero.
		stats.codeSize = 3000;
		shadowOf(context().getPackageManager()).addPackage(info, stats);

		// The launcher entry is keyed on an intent narrowed to this package. Its activity name
		// follows the package + ".Main" form that component() builds, so both name the same
		// activity.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
		ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.activityInfo = new ActivityInfo();
		resolveInfo.activityInfo.packageName = packageName;
		resolveInfo.activityInfo.name = packageName + ".Main";
		resolveInfo.activityInfo.applicationInfo = info.applicationInfo;
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
	}

	/** The app itself is installed too, and the system reports its size like any other's. */
	public static void reportOwnSize() throws PackageManager.NameNotFoundException {
		PackageInfo own = context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
		// The stats are freshly made with no sizes set, so the app's own package reports every
		// size as zero.
		shadowOf(context().getPackageManager()).addPackage(own, new PackageStats(own.packageName));
	}

	public static ComponentName component(String packageName) {
		return new ComponentName(packageName, packageName + ".Main");
	}

	/** Local midnight of today, where the app's "today" begins. */
	public static long midnight() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/** Taps the keypad of a PIN screen. */
	public static void type(Activity activity, String digits) {
		// Each character becomes a lookup of the button id named number<digit>Btn. For example,
		// "12" clicks number1Btn and then number2Btn, one after the other.
		for (char digit : digits.toCharArray()) {
			activity.findViewById(activity.getResources().getIdentifier("number" + digit + "Btn", "id", activity.getPackageName())).performClick();
		}
	}

	public static boolean locked(String packageName) {
		Cursor cursor = new AppDB(context()).queryLockedApplist();
		boolean found = false;
		// Every row is read, with column 1 holding the package name. The flag stays true once any
		// row matches, and an empty cursor gives false.
		while (cursor.moveToNext()) {
			found |= cursor.getString(1).equals(packageName);
		}
		cursor.close();
		return found;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The screen that the activity started last. */
	public static Class<?> nextScreen(Activity activity) throws ClassNotFoundException {
		// getNextStartedActivity takes the intent off the shadow's queue. Each call therefore
		// moves on to the next started screen and never sees the same intent twice.
		return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Runs the main looper until the condition holds, for 20 seconds at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is checked only after the condition fails, so a condition that already
		// holds returns at once after a single idle.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A last idle runs any work posted while the condition became true, so the views are
		// current on return.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
