/*
 * Exercises both tabs of BlockPolicyActivity over four stored apps, one of them with no category.
 * The Category tab blocks whole categories through the row checkboxes and opens a category's app
 * list. The Application tab lists every app, locks apps, filters by search and offers the same row
 * options dialog.
 */
package com.lorlebex.activity;

import static com.lorlebex.activity.AppListActivityTest.name;
import static com.lorlebex.activity.AppListActivityTest.option;
import static com.lorlebex.activity.AppListActivityTest.recategorize;
import static com.lorlebex.activity.AppListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lorlebex.Device;
import com.lorlebex.appfirewall.R;
import com.lorlebex.appinfo.AppDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockPolicyActivityTest {
	private SharedPreferences prefs;
	private AppDB appDb;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(Device.context());
		appDb = new AppDB(Device.context());
		// Each entry holds a label, a package, a category id and an id-name category. Unlisted
		// gets an empty category, so it falls to the row for apps without one.
		String[][] apps = {{"Chess", "com.example.chess", "1", "1-Games"}, {"Chat", "com.example.chat", "8", "8-Social"},
				{"Toolbox", "com.example.toolbox", "0", "12-Tools"}, {"Unlisted", "com.example.unlisted", "0", ""}};
		for (String[] app : apps) {
			Device.installUserApp(app[1], app[0]);
			appDb.insertApplist(app[0], app[1], "1.0", "0", "0");
			appDb.updateApplist(app[1], app[2], app[3]);
		}
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void categoriesTabBlocksWholeCategories() {
		BlockPolicyActivity policy = Robolectric.buildActivity(BlockPolicyActivity.class).setup().get();
		ListView categories = policy.findViewById(R.id.categoryListView);
		// Five rows show here. The top label counts categories with four spaces before Block,
		// while each row counts its own apps with two spaces.
		assertEquals(5, categories.getAdapter().getCount());
		assertEquals("Total 5    Block 0", text(policy.findViewById(android.R.id.content), R.id.blockInfoText));
		View game = row(categories, 0);
		assertEquals("Game", text(game, R.id.category_name_tv));
		assertEquals("Total 1  Block 0", text(game, R.id.category_counts_tv));

		game.findViewById(R.id.policyCheckBox).performClick();
		// Ticking Game locks only apps inside the Game ids, so Chess is locked and Toolbox is not.
		assertEquals("-1--3--5--6--22--26-", prefs.getString("categoryPolicy", ""));
		assertEquals(true, Device.locked("com.example.chess"));
		assertEquals(false, Device.locked("com.example.toolbox"));
		View tools = row(categories, 3);
		assertEquals("Tools", text(tools, R.id.category_name_tv));
		tools.findViewById(R.id.policyCheckBox).performClick();
		assertEquals(true, Device.locked("com.example.toolbox"));
		assertEquals(false, Device.locked("com.example.chat"));
		// Row 4 covers apps without a category. Ticking it locks Unlisted and appends -1000- after
		// Tools' -12-, since each tick adds its ids at the end of the string.
		row(categories, 4).findViewById(R.id.policyCheckBox).performClick();
		assertEquals(true, Device.locked("com.example.unlisted"));
		assertEquals("-1--3--5--6--22--26--12--1000-", prefs.getString("categoryPolicy", ""));
		assertEquals("Total 5    Block 3", text(policy.findViewById(android.R.id.content), R.id.blockInfoText));

		// Tapping the row itself, not its box, opens AppListActivity with the row's stored id-name
		// description.
		categories.performItemClick(row(categories, 3), 3, 0);
		Intent list = shadowOf(policy).getNextStartedActivity();
		assertEquals(AppListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("12-Tools", list.getStringExtra("categoryDescription"));
	}

	@Test
	public void applicationsTabLocksSearchesAndOffersTheOptions() throws Exception {
		BlockPolicyActivity policy = Robolectric.buildActivity(BlockPolicyActivity.class).setup().get();
		ActionBar bar = policy.getActionBar();
		bar.selectTab(bar.getTabAt(1));
		// The Application tab's list may not exist right after the switch, so the test idles the
		// looper until it does.
		Device.waitFor(() -> policy.findViewById(R.id.appLockListView) != null);
		ListView apps = policy.findViewById(R.id.appLockListView);
		assertEquals(4, apps.getAdapter().getCount());
		String[] words = {"Social", "Game", "Tools", "Misc"};
		for (int i = 0; i < words.length; i++) {
			// Rows come in the order Social, Game, Tools, Misc, each showing the name part of its
			// category. Unlisted shows Misc.
			assertEquals(words[i], text(row(apps, i), R.id.app_category_tv));
		}
		row(apps, 1).findViewById(R.id.app_check_cb).performClick();
		assertEquals(true, Device.locked("com.example.chess"));

		SearchView search = (SearchView) shadowOf(policy).getOptionsMenu().findItem(R.id.action_search).getActionView();
		// The query is in upper case yet matches Toolbox, so the filter ignores case. The wait
		// covers the filter finishing.
		search.setQuery("TOOL", false);
		Device.waitFor(() -> apps.getAdapter().getCount() == 1);
		assertEquals("Toolbox", name(row(apps, 0)));

		option(apps, 0, 0);
		assertEquals(true, Device.locked("com.example.toolbox"));
		// Block 2 counts Chess, locked by its checkbox, and Toolbox, locked by the dialog option.
		assertEquals("Total 4    Block 2", text(policy.findViewById(android.R.id.content), R.id.blockInfoText));

		// the dialog shows the first word, the full name is stored
		appDb.addCustomCategory("52", "Travel Local");
		option(apps, 0, 3);
		recategorize("Travel");
		assertEquals("52-Travel Local", appDb.querAppCategory("com.example.toolbox"));
	}
}
