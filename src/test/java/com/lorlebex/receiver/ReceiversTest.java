/*
 * Robolectric tests of the app's receivers and its lock service. An AppAlarm broadcast starts
 * AppLockService. The service's polling thread reads the tasks that front() sets, records app use
 * in AppDB and starts the lock screen for locked apps. The preferences unlockByUser and
 * launchFromMe steer the service. Boot re-arms the alarm, and package broadcasts are sent straight
 * to AppUpdate, which stores the app with its category from the local server, applies the category
 * policy and removes the app again. The polling runs on a real thread, so the tests wait and sleep
 * instead of only draining the looper.
 */
package com.lorlebex.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorlebex.Device;
import com.lorlebex.appinfo.AppDB;
import com.lorlebex.service.AppLockService;
import com.lorlebex.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private Context context;
	private SharedPreferences prefs;
	private AppDB appDb;

	@Before
	public void setUp() throws Exception {
		// The server is started for every test, because installing a package makes the receiver
		// ask it for the category.
		Device.startCategoryServer();
		context = Device.context();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		appDb = new AppDB(context);
	}

	private int activityRows(String packageName) {
		// A range from 0 to Long.MAX_VALUE takes in every activity row that the package has.
		Cursor cursor = appDb.queryAppActivity(packageName, new long[] {0, Long.MAX_VALUE});
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** What the device has in front, as the service polls it. */
	private void front(ComponentName... top) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		for (ComponentName component : top) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = component;
			tasks.add(task);
		}
		// The service reads these tasks as the running tasks, and the first one is the app in
		// front.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	private Intent nextLockScreen() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// This consumes started activities until it reaches a lock screen, so other activities are
		// dropped. It gives null once the queue is empty.
		while (started != null && !started.getComponent().getClassName().equals(Utility.appLockActivity)) {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return started;
	}

	@Test
	public void lockServiceLocksTheAppInFrontAndRecordsUse() throws Exception {
		appDb.insertApplist("Chess", "com.example.chess", "1.0", "0", "0");
		appDb.insertApplist("Chat", "com.example.chat", "1.0", "0", "0");
		// Only chess gets the value 1 here, while chat keeps the 0 from its insert, so only chess
		// should bring up the lock screen.
		appDb.updateApplist("com.example.chess", 1);

		context.sendBroadcast(new Intent(context, AppAlarm.class));
		// Draining the main looper runs the alarm receiver, which starts the service; that start
		// is only recorded, so the service is built by hand from the same intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AppLockService.class.getName(), start.getComponent().getClassName());

		front(Device.component("com.example.chat"));
		ServiceController<AppLockService> controller = Robolectric.buildService(AppLockService.class, start).create().startCommand(0, 1);
		AppLockService service = controller.get();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service shows a notification under Utility.notificationID as soon as it starts.
		assertTrue(shadowOf(notifications).getNotification(Utility.notificationID) != null);
		// Chat is in front but not locked, so it only gets an activity row.
		Device.waitFor(() -> activityRows("com.example.chat") == 1);
		// the alarm starts it again and again: one screen receiver stays
		controller.startCommand(0, 2);
		// A second start command must not register a second screen-on receiver.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).size());

		front(Device.component("com.example.chess"));
		Device.waitFor(() -> activityRows("com.example.chess") == 1);
		Device.waitFor(() -> nextLockScreen() != null);
		ComponentName lockScreen = new ComponentName(context.getPackageName(), Utility.appLockActivity);
		front(lockScreen);
		// Each pause gives the polling thread time to see the app in front before the next step
		// changes it.
		Thread.sleep(700);
		// unlockByUser is set while the lock screen is in front, and the front then moves on to
		// chat.
		prefs.edit().putBoolean("unlockByUser", true).commit();
		front(Device.component("com.example.chat"));
		Thread.sleep(700);

		// Open from the app's own list, after a lock screen left with Back: it stays open
		prefs.edit().putBoolean("unlockByUser", false).putBoolean("launchFromMe", true).commit();
		front(Device.component("com.example.chess"));
		// The service clears launchFromMe once it sees chess in front. The two seconds after that
		// show that no lock screen follows.
		Device.waitFor(() -> !prefs.getBoolean("launchFromMe", true));
		Thread.sleep(2000);
		assertNull(nextLockScreen());

		// Turning the screen on brings the lock screen back for chess, and the package name comes
		// in the lockedpackage extra.
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Device.waitFor(() -> {
			Intent lock = nextLockScreen();
			return lock != null && lock.getStringExtra("lockedpackage").equals("com.example.chess");
		});

		// destroyed, the service ends its polling thread
		Thread thread = ReflectionHelpers.getField(service, "checkrunningtask");
		controller.destroy();
		// The join waits at most five seconds, and then the thread must have stopped.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void rebootSetsTheServiceAlarmAgain() {
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// After a boot the alarm repeats every 1000 ms.
		assertEquals(1000, alarm.getIntervalMs());
		// The alarm's pending intent must be addressed to AppAlarm.
		assertEquals(AppAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	/**
	 * Sends a package broadcast to the receiver that the manifest's intent filter picks for it (the
	 * test host registers manifest receivers by their actions alone, so it is addressed by name).
	 */
	private void deliver(String action, String packageName, boolean replacing) {
		Intent intent = new Intent(action, Uri.parse("package:" + packageName)).putExtra(Intent.EXTRA_REPLACING, replacing);
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		// This first checks that the manifest's filter resolves to AppUpdate before the intent is
		// addressed to it by name.
		assertEquals(AppUpdate.class.getName(), receivers.get(0).activityInfo.name);
		context.sendBroadcast(intent.setClassName(context, receivers.get(0).activityInfo.name));
	}

	@Test
	public void installedAppIsStoredAndLockedByPolicyAndRemovedAppLeaves() throws Exception {
		// With this policy an app under 1-Games is locked on install and one under 12-Tools is
		// not, as the asserts below show.
		prefs.edit().putString("categoryPolicy", "-1--3-").commit();
		// The apps are installed in the package manager first, so the receiver can read their
		// labels when the broadcast comes.
		Device.installUserApp("com.example.chess", "Chess");
		Device.installUserApp("com.example.toolbox", "Toolbox");
		deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.chess", false);
		Device.waitFor(() -> Device.locked("com.example.chess"));
		// The category stored is the catalog's answer from the local server.
		assertEquals("1-Games", appDb.querAppCategory("com.example.chess"));
		deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.toolbox", false);
		Device.waitFor(() -> appDb.querAppCategory("com.example.toolbox").equals("12-Tools"));
		Thread.sleep(500); // the policy check comes right after
		assertFalse(Device.locked("com.example.toolbox"));

		// an update is a removal and an addition, both replacing: the app keeps its one row and its lock
		appDb.updateApplist("com.example.toolbox", 1);
		deliver(Intent.ACTION_PACKAGE_REMOVED, "com.example.toolbox", true);
		deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.toolbox", true);
		shadowOf(Looper.getMainLooper()).idle();
		// Draining the looper runs the receivers. The pause gives their background work time to
		// finish before the lock and the row count are checked.
		Thread.sleep(1500);
		assertTrue(Device.locked("com.example.toolbox"));
		Cursor tools = appDb.queryCategoryApplist(3, "12-Tools");
		// Only one 12-Tools row remains, so the replacing add did not insert a duplicate.
		assertEquals(1, tools.getCount());
		tools.close();

		deliver(Intent.ACTION_PACKAGE_REMOVED, "com.example.chess", false);
		shadowOf(Looper.getMainLooper()).idle();
		// Removing chess without replacing deletes it, which leaves 12-Tools as the only category.
		assertEquals(Collections.singletonList("12-Tools"), appDb.querCategoryList());
	}
}
