/*
 * Launches MainActivity from a launcher intent against prepared preferences and AppDB rows, and
 * checks each path through it. These are the EULA dialog on a first start, the first load that
 * stores user apps with their server categories, and the PIN check on later starts. They also
 * include the dashboard built from today's activity rows, with its group buttons, pie charts,
 * fever reading and popup, and the screens each tap opens. The preferences launchEULA,
 * isInitialized and isUpdated decide which path a launch takes.
 */
package com.lorlebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlebex.Device;
import com.lorlebex.appfirewall.R;
import com.lorlebex.appinfo.AppDB;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private SharedPreferences prefs;
	private AppDB appDb;

	@Before
	public void setUp() throws Exception {
		// Both calls can repeat from test to test, because a server start on an already bound port
		// is ignored.
		Device.startCategoryServer();
		Device.reportOwnSize();
		prefs = PreferenceManager.getDefaultSharedPreferences(Device.context());
		appDb = new AppDB(Device.context());
	}

	private MainActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	private void tap(View view) {
		view.performClick();
		// Idling after the click runs what the tap posted, such as a popup toggling, before the
		// test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eulaDeclineFinishesAndAsksAgainThenAcceptLoads() throws Exception {
		MainActivity first = launch();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Device.context().getString(R.string.EULA), ((TextView) eula.findViewById(android.R.id.message)).getText().toString());
		// Declining finishes the activity without setting launchEULA, so the next launch shows the
		// dialog again.
		tap(eula.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(first.isFinishing());
		assertFalse(prefs.getBoolean("launchEULA", false));

		launch();
		eula = ShadowAlertDialog.getLatestAlertDialog();
		tap(eula.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(prefs.getBoolean("launchEULA", false));
		// Accepting starts the first load, which this test follows until isInitialized becomes
		// true.
		Device.waitFor(() -> prefs.getBoolean("isInitialized", false));
	}

	@Test
	public void firstLoadStoresUserAppsWithTheirCategories() throws Exception {
		Device.installUserApp("com.example.chess", "Chess");
		Device.installUserApp("com.example.chat", "Chat");
		Device.installUserApp("com.example.toolbox", "Toolbox");
		Device.installUserApp("com.facebook.katana", "Facebook");
		Device.installUserApp("com.example.unlisted", "Unlisted");
		// launchEULA is preset so that no dialog holds up the first load.
		prefs.edit().putBoolean("launchEULA", true).commit();
		MainActivity main = launch();
		Device.waitFor(() -> prefs.getBoolean("isInitialized", false));

		assertTrue(prefs.getBoolean("isUpdated", false));
		assertEquals("1-Games", appDb.querAppCategory("com.example.chess"));
		assertEquals("12-Tools", appDb.querAppCategory("com.example.toolbox"));
		assertEquals("8-Social", appDb.querAppCategory("com.facebook.katana"));
		// A package the server does not list is stored with an empty category. 12-Tools, which
		// lies outside the fixed groups, is also recorded as a custom category.
		assertEquals("", appDb.querAppCategory("com.example.unlisted"));
		assertTrue(appDb.queryCustomCategory().contains("12-Tools"));
		// Each group button reads name, locked count, slash, app count. Social counts two because
		// Chat and Facebook both came back as Social.
		assertEquals("Game0/1", Device.text(main, R.id.categoryBtn1));
		assertEquals("Social0/2", Device.text(main, R.id.categoryBtn2));
		assertEquals("Adult0/0", Device.text(main, R.id.categoryBtn3));
		assertEquals("All", Device.text(main, R.id.categoryBtn4));
	}

	@Test
	public void laterLaunchAsksForThePinAndUpdatesCategoriesUntilUpdated() throws Exception {
		Device.installUserApp("com.example.chess", "Chess");
		appDb.insertApplist("Chess", "com.example.chess", "1.0", "0", "0");
		// With isInitialized set, the launch skips the first load and starts
		// LoginPasswordConfirmActivity for a result. The category update still runs until
		// isUpdated is true.
		prefs.edit().putBoolean("launchEULA", true).putBoolean("isInitialized", true).commit();
		MainActivity main = launch();
		Intent pin = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginPasswordConfirmActivity.class.getName(), pin.getComponent().getClassName());
		Device.waitFor(() -> appDb.querAppCategory("com.example.chess").equals("1-Games"));
		assertTrue(prefs.getBoolean("isUpdated", false));

		LoginPasswordConfirmActivity login = Robolectric.buildActivity(LoginPasswordConfirmActivity.class, pin).setup().get();
		// While no unlockPassword is stored, 1234 is accepted; the screen finishes and returns
		// confirm OK.
		Device.type(login, "4321");
		assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
		Device.type(login, "1234");
		assertTrue(login.isFinishing());
		assertEquals("OK", shadowOf(login).getResultIntent().getStringExtra("confirm"));

		prefs.edit().putString("unlockPassword", "4321").commit();
		login = Robolectric.buildActivity(LoginPasswordConfirmActivity.class, pin).setup().get();
		Device.type(login, "4321");
		assertEquals("OK", shadowOf(login).getResultIntent().getStringExtra("confirm"));

		login = Robolectric.buildActivity(LoginPasswordConfirmActivity.class, pin).setup().get();
		login.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		Intent cancel = shadowOf(login).getResultIntent();
		assertEquals("Cancel", cancel.getStringExtra("confirm"));
		// Back returns confirm Cancel, and handing that result to MainActivity makes it finish, so
		// the dashboard is not reached without the PIN.
		shadowOf(main).receiveResult(pin, Activity.RESULT_OK, cancel);
		assertTrue(main.isFinishing());
	}

	/** Chess (Games) from 00:01 for three hours, then Chat (Social) for one, then the player. */
	private MainActivity dashboardWithTodaysUse() {
		// Each row marks an app start: Chess at 00:01, Chat at 03:01, Player at 04:01. A run lasts
		// until the next start, so Chess gets three hours, Chat one, and Player, being last, none.
		long start = Device.midnight() + 60000;
		appDb.insertApplist("Chess", "com.example.chess", "1.0", "0", "0");
		appDb.insertApplist("Chat", "com.example.chat", "1.0", "0", "0");
		appDb.updateApplist("com.example.chess", "1", "1-Games");
		appDb.updateApplist("com.example.chat", "8", "8-Social");
		// Locks Chess, so Game reads 1/1 and the locked count is 1.
		appDb.updateApplist("com.example.chess", 1);
		appDb.insertAppActivity("Chess", "com.example.chess", start, "1-Games");
		appDb.insertAppActivity("Chat", "com.example.chat", start + 3 * 3600000, "8-Social");
		appDb.insertAppActivity("Player", "com.example.player", start + 4 * 3600000, "40-Music & Audio");
		prefs.edit().putBoolean("launchEULA", true).putBoolean("isInitialized", true).putBoolean("isUpdated", true).commit();
		return launch();
	}

	@Test
	public void dashboardShowsTodaysFigures() throws Exception {
		MainActivity main = dashboardWithTodaysUse();
		assertEquals("Game1/1", Device.text(main, R.id.categoryBtn1));
		assertEquals("Social0/1", Device.text(main, R.id.categoryBtn2));
		assertEquals("2", Device.text(main, R.id.totalAppText));
		assertEquals("1", Device.text(main, R.id.lockedAppText));

		CategorySeries categories = ReflectionHelpers.getField(main, "mSeries1");
		// Only Game and Social have time, 3 and 1 hours out of 4, which gives shares of 0.75 and
		// 0.25. The app series still lists all three opened apps.
		assertEquals(2, categories.getItemCount());
		for (int i = 0; i < 2; i++) {
			assertEquals(categories.getCategory(i).equals("Game") ? 0.75 : 0.25, categories.getValue(i), 0.001);
		}
		CategorySeries apps = ReflectionHelpers.getField(main, "mSeries2");
		assertEquals(3, apps.getItemCount());
		assertTrue(((ViewGroup) main.findViewById(R.id.chart_view1)).getChildAt(0) instanceof GraphicalView);
		assertTrue(((ViewGroup) main.findViewById(R.id.chart_view2)).getChildAt(0) instanceof GraphicalView);

		// Game: 0.75 of the time * 70 + a third of the opens * 30 = 63, the fourth level
		TextView fever = main.findViewById(R.id.addictionText);
		// The score sets the reading, its text colour and the index drawable together.
		assertEquals("101.9\u00B0", fever.getText().toString());
		assertEquals(android.graphics.Color.rgb(240, 125, 26), fever.getCurrentTextColor());
		ImageView index = main.findViewById(R.id.indexImage);
		assertEquals(R.drawable.firewall_darkorange265x133, shadowOf(index.getDrawable()).getCreatedFromResId());
		assertTrue(index.getAnimation() != null);

		// The first tap on the reading opens the popup naming the level and the top category, and
		// a second tap closes it.
		tap(fever);
		PopupWindow pop = ReflectionHelpers.getField(main, "mPop");
		assertTrue(pop.isShowing());
		TextView status = pop.getContentView().findViewById(R.id.feverStatusText);
		assertEquals("High-grade Fever", status.getText().toString());
		TextView detail = pop.getContentView().findViewById(R.id.feverStatusDetailText);
		assertEquals("You are so addicted to Game.", detail.getText().toString());
		tap(fever);
		assertFalse(pop.isShowing());
	}

	/** Chess for an hour, then Ledger (Finance) 30 min, Atlas (Travel) 20, Radio (Podcasts) 10, Chess. */
	@Test
	public void dashboardFilesTheOpensOfSmallCategoriesUnderMisc() throws Exception {
		String[][] apps = {{"Chess", "1-Games", "60"}, {"Ledger", "17-Finance", "30"}, {"Atlas", "31-Travel & Local", "20"},
				{"Radio", "41-Podcasts", "10"}, {"Chess", "1-Games", "0"}};
		// time advances by each app's minutes after its row is stored. Starts therefore fall at
		// 00:01, 01:01, 01:31, 01:51 and 02:01, and the second Chess, with nothing after it, adds
		// no time.
		long time = Device.midnight() + 60000;
		for (String[] app : apps) {
			appDb.insertAppActivity(app[0], "com.example." + app[0].toLowerCase(), time, app[1]);
			time += Long.parseLong(app[2]) * 60000;
		}
		prefs.edit().putBoolean("launchEULA", true).putBoolean("isInitialized", true).putBoolean("isUpdated", true).commit();
		MainActivity main = launch();
		CategorySeries categories = ReflectionHelpers.getField(main, "mSeries1");
		// Four categories hold time, one slice each. The last Chess row adds an open to Game but
		// no minutes.
		assertEquals(4, categories.getItemCount());
		// Game: half the time * 70 + two of five opens * 30 = 47
		assertEquals("100.9\u00B0", Device.text(main, R.id.addictionText));

		// Chess 5 more min, then Globe (Travel Local) 5: its cut name's opens go to Misc, Atlas's slice keeps none
		appDb.insertAppActivity("Globe", "com.example.globe", time + 300000, "52-Travel Local");
		appDb.insertAppActivity("Chess", "com.example.chess", time + 600000, "1-Games");
		// The relaunch rebuilds all the figures from the seven rows now stored.
		main = launch();
		// Game: half the time * 70 + three of six opens * 30 = 50
		assertEquals("101.1\u00B0", Device.text(main, R.id.addictionText));
	}

	@Test
	public void dashboardTapsOpenTheirScreens() throws Exception {
		MainActivity main = dashboardWithTodaysUse();
		// Takes the PIN screen intent started by this launch off the queue, so each later check
		// sees only the screen its own tap started.
		shadowOf(main).getNextStartedActivity();
		int[] groups = {R.id.categoryBtn1, R.id.categoryBtn2, R.id.categoryBtn3};
		for (int i = 0; i < groups.length; i++) {
			tap(main.findViewById(groups[i]));
			Intent list = shadowOf(main).getNextStartedActivity();
			assertEquals(AppListActivity.class.getName(), list.getComponent().getClassName());
			// The three group buttons pass their index, 0 to 2, as categoryType.
			assertEquals(i, list.getIntExtra("categoryType", -1));
		}
		for (int id : new int[] {R.id.categoryBtn4, R.id.totalAppText, R.id.lockedAppText}) {
			tap(main.findViewById(id));
			assertEquals(BlockPolicyActivity.class, Device.nextScreen(main));
		}
		tap(main.findViewById(R.id.indexImage));
		assertEquals(AppScreenTimeActivity.class, Device.nextScreen(main));
		tap(((ViewGroup) main.findViewById(R.id.chart_view2)).getChildAt(0));
		assertEquals(AppScreenTimeActivity.class, Device.nextScreen(main));
		tap(((ViewGroup) main.findViewById(R.id.chart_view1)).getChildAt(0));
		assertEquals(CategoryScreenTimeActivity.class, Device.nextScreen(main));
		shadowOf(main).clickMenuItem(R.id.action_chart);
		assertEquals(CategoryScreenTimeActivity.class, Device.nextScreen(main));

		tap(main.findViewById(R.id.addictionText));
		PopupWindow pop = ReflectionHelpers.getField(main, "mPop");
		// Tapping the popup's detail opens app screen time and dismisses the popup.
		tap(pop.getContentView().findViewById(R.id.feverStatusDetailText));
		assertEquals(AppScreenTimeActivity.class, Device.nextScreen(main));
		assertFalse(pop.isShowing());
	}
}
