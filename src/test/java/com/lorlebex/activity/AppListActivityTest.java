/*
 * Drives AppListActivity over three stored apps. It opens the screen for a category group or a
 * custom category, taps the checkboxes, the block-all button, the auto-block box and the row
 * options dialog. It then checks the effects in AppDB, in the categoryPolicy preference and in the
 * Total/Block label. The static helpers here are reused by BlockPolicyActivityTest.
 */
package com.lorlebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlebex.Device;
import com.lorlebex.appfirewall.R;
import com.lorlebex.appinfo.AppDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
	private SharedPreferences prefs;
	private AppDB appDb;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(Device.context());
		appDb = new AppDB(Device.context());
		Device.installUserApp("com.example.chess", "Chess");
		Device.installUserApp("com.example.racer", "Racer");
		// Chess is in 1-Games and Racer in 5-Racing, so both fall in the Game group opened with
		// type 0. Toolbox sits in custom category 12. Racer is the one locked app, which gives
		// Block 1 at the start.
		appDb.insertApplist("Chess", "com.example.chess", "1.0", "0", "0");
		appDb.insertApplist("Racer", "com.example.racer", "1.0", "0", "0");
		appDb.insertApplist("Toolbox", "com.example.toolbox", "1.0", "0", "0");
		appDb.updateApplist("com.example.chess", "1", "1-Games");
		appDb.updateApplist("com.example.racer", "5", "5-Racing");
		appDb.updateApplist("com.example.toolbox", "0", "12-Tools");
		appDb.updateApplist("com.example.racer", 1);
		appDb.addCustomCategory("12", "Tools");
	}

	static AppListActivity open(int categoryType, String categoryDescription) {
		Intent intent = new Intent(Device.context(), AppListActivity.class)
				.putExtra("categoryType", categoryType).putExtra("categoryDescription", categoryDescription);
		return Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
	}

	static View row(ListView list, int position) {
		// Asks the adapter for a new view with nothing to recycle, so the row reflects the
		// adapter's data at the moment of the call.
		return list.getAdapter().getView(position, null, list);
	}

	static String name(View row) {
		return ((TextView) row.findViewById(R.id.app_name_tv)).getText().toString();
	}

	private int lockedApps() {
		// Counts the rows of the locked list, so the tests check the database and not only the
		// label.
		Cursor locked = appDb.queryLockedApplist();
		int count = locked.getCount();
		locked.close();
		return count;
	}

	@Test
	public void categoryListLocksItsAppsAndWritesTheAutoBlockPolicy() {
		AppListActivity list = open(0, "");
		assertEquals("Game", list.getTitle().toString());
		ListView apps = list.findViewById(R.id.appLockListView);
		assertEquals(2, apps.getAdapter().getCount());
		// Racer is row 0 and Chess is row 1; the later taps by position rely on this order.
		assertEquals("Racer", name(row(apps, 0)));
		TextView label = list.findViewById(R.id.blockInfoText);
		assertEquals("Total 2    Block 1", label.getText().toString());

		View chess = row(apps, 1);
		// Checking Chess locks it at once and the label follows. Unchecking it unlocks it again,
		// leaving only Racer locked.
		chess.findViewById(R.id.app_check_cb).performClick();
		assertEquals("Total 2    Block 2", label.getText().toString());
		assertEquals(2, lockedApps());
		chess.findViewById(R.id.app_check_cb).performClick();
		assertEquals(1, lockedApps());

		list.findViewById(R.id.blockallBtn).performClick();
		assertEquals(2, lockedApps());
		assertEquals("Total 2    Block 2", label.getText().toString());

		CheckBox autoBlock = list.findViewById(R.id.autoblockBtn);
		autoBlock.performClick();
		// The Game box writes its category ids, each wrapped in dashes. Unticking removes them,
		// which here leaves the preference empty.
		assertEquals("-1--3--5--6--22--26-", prefs.getString("categoryPolicy", ""));
		autoBlock.performClick();
		assertEquals("", prefs.getString("categoryPolicy", ""));
	}

	/** Taps a row and picks one of Lock/Unlock, Open, Uninstall and Re-Categorize. */
	static void option(ListView apps, int position, int option) {
		// Idling after the item click lets any work the option posted to the main looper finish
		// before the caller asserts.
		apps.performItemClick(row(apps, position), position, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(option);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the named category in the Re-Categorize dialog and confirms. */
	static void recategorize(String category) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = dialog.getListView();
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			// Choices are matched on their displayed text. With no match nothing is picked, and
			// the positive button still confirms.
			if (choices.getAdapter().getItem(i).toString().equals(category)) {
				choices.performItemClick(null, i, i);
			}
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rowOptionsLockOpenUninstallAndRecategorize() {
		AppListActivity list = open(0, "");
		ListView apps = list.findViewById(R.id.appLockListView);
		option(apps, 1, 0);
		assertEquals(2, lockedApps());
		assertEquals("Total 2    Block 2", Device.text(list, R.id.blockInfoText));

		option(apps, 1, 1);
		Intent launch = shadowOf(list).getNextStartedActivity();
		assertEquals("com.example.chess", launch.getPackage());
		assertTrue(prefs.getBoolean("launchFromMe", false));

		option(apps, 1, 2);
		Intent uninstall = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.chess", uninstall.getDataString());

		// Moving Chess into Tools takes it out of the Game group, so the list drops to one row.
		option(apps, 1, 3);
		recategorize("Tools");
		assertEquals("12-Tools", appDb.querAppCategory("com.example.chess"));
		assertEquals(1, apps.getAdapter().getCount());
	}

	@Test
	public void customCategoryListsItsAppsAndBlocksByItsId() {
		// Type 3 with an id-name description opens a custom category. The title is the part after
		// the dash, and auto-block stores only the id.
		AppListActivity list = open(3, "12-Tools");
		assertEquals("Tools", list.getTitle().toString());
		ListView apps = list.findViewById(R.id.appLockListView);
		assertEquals("Toolbox", name(row(apps, 0)));
		list.findViewById(R.id.autoblockBtn).performClick();
		assertEquals("-12-", prefs.getString("categoryPolicy", ""));
	}
}
