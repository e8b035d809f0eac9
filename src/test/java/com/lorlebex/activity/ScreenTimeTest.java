/*
 * Robolectric tests of the app and category screen-time reports. setUp fills AppDB with activity
 * rows for today and yesterday, where each row's start time also closes the row before it. The
 * tests build each report activity and switch its range buttons. They read list rows by asking the
 * adapter for fresh views. Tapping a row captures the bar-chart intent that the report starts, and
 * the bars are read from its extras.
 */
package com.lorlebex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlebex.Device;
import com.lorlebex.appfirewall.R;
import com.lorlebex.appinfo.AppDB;
import com.lorlebex.utils.Utility;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalActivity;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenTimeTest {
	/**
	 * Activity rows take their start times in milliseconds, so every duration here is a count of
	 * minutes times this value.
	 */
	private static final long MINUTE = 60000;

	/**
	 * Today from 00:01: Chess 60 min, Chat 50, Toolbox 40, Player 30, Reader 20, Store 10, Fitness
	 * 5, the launcher 4, then the system UI. Yesterday: Chess 30 min, Chat 10, Toolbox 5, Player 4,
	 * Reader 3, then the launcher.
	 */
	@Before
	public void setUp() {
		AppDB appDb = new AppDB(Device.context());
		String[][] apps = {{"Chess", "chess", "1-Games", "60"}, {"Chat", "chat", "8-Social", "50"},
				{"Toolbox", "toolbox", "12-Tools", "40"}, {"Player", "player", "40-Music & Audio", "30"},
				{"Reader", "reader", "30-News & Magazines", "20"}, {"Store", "store", "33-Shopping", "10"},
				{"Fitness", "fitness", "45-Health & Fitness", "5"}};
		// The first app starts one minute after midnight, so all of today's rows fall inside
		// today's range.
		long time = Device.midnight() + MINUTE;
		for (String[] app : apps) {
			Device.installUserApp("com.example." + app[1], app[0]);
			appDb.insertAppActivity(app[0], "com.example." + app[1], time, app[2]);
			// The next app starts when this one ends, so a duration is the gap between two starts:
			// Chess at 00:01 and Chat at 01:01 give Chess 60 minutes.
			time += Long.parseLong(app[3]) * MINUTE;
		}
		// The launcher row ends Fitness's 5 minutes, and the System UI row 4 minutes later ends
		// the launcher's 4.
		appDb.insertAppActivity("Launcher", "com.android.launcher", time, "");
		appDb.insertAppActivity("System UI", "com.android.systemui", time + 4 * MINUTE, "");
		// Yesterday starts exactly one day (24 × 60 minutes) before today's midnight, with no
		// one-minute offset.
		time = Device.midnight() - 24 * 60 * MINUTE;
		for (int i = 0; i < 5; i++) {
			appDb.insertAppActivity(apps[i][0], "com.example." + apps[i][1], time, apps[i][2]);
			// The durations given here are 30, 10, 5, 4 and 3 minutes, for the first five apps in
			// the same order, and the launcher row after the loop ends Reader's 3.
			time += new long[] {30, 10, 5, 4, 3}[i] * MINUTE;
		}
		appDb.insertAppActivity("Launcher", "com.android.launcher", time, "");
	}

	private String[] row(ListView list, int position) {
		// A null convertView makes the adapter inflate a new row each time, so rows are read
		// without the list being laid out.
		View row = list.getAdapter().getView(position, null, list);
		return new String[] {((TextView) row.findViewById(R.id.app_name_tv)).getText().toString(),
				((TextView) row.findViewById(R.id.app_starttime_tv)).getText().toString(),
				((TextView) row.findViewById(R.id.app_consumetime_tv)).getText().toString()};
	}

	private void assertRow(ListView list, int position, String name, String opened, String time) {
		String[] row = row(list, position);
		assertEquals(name, row[0]);
		assertEquals(opened, row[1]);
		assertEquals(time, row[2]);
	}

	/** Taps a row and returns the bars, today first, of the chart it opens. */
	private XYSeries tapRow(Activity report, ListView list, int position, String title) {
		// The click uses a freshly built row view and an id of 0, which is enough for the report's
		// item listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		// Robolectric does not launch the chart; its shadow only records the intent, which is
		// taken from the queue here.
		Intent chart = shadowOf(report).getNextStartedActivity();
		assertEquals(GraphicalActivity.class.getName(), chart.getComponent().getClassName());
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) chart.getSerializableExtra(ChartFactory.RENDERER);
		assertEquals(title + " - Daily Activity Report", renderer.getChartTitle());
		// The first x label must be today's date, which is how "today first" is checked.
		assertEquals(Utility.convertLongToDate(Device.midnight(), "MM/dd/yyyy"), renderer.getXTextLabel(0));
		return ((XYMultipleSeriesDataset) chart.getSerializableExtra(ChartFactory.DATASET)).getSeriesAt(0);
	}

	private int slices(Activity report, String series) {
		// The pie series is read from the activity's private field by name, so renaming mSeries1
		// or mSeries2 breaks this helper.
		return ((CategorySeries) ReflectionHelpers.getField(report, series)).getItemCount();
	}

	@Test
	public void appReportListsTheTopFiveAndOthersForEachRange() {
		AppScreenTimeActivity report = Robolectric.buildActivity(AppScreenTimeActivity.class).setup().get();
		ListView list = report.findViewById(R.id.lv_app_activity);
		// There are six rows: the five longest apps, then Others for Store (10 min) and Fitness (5
		// min). That makes "Opened 2" and 15 minutes, with the launcher and system UI counted in
		// neither.
		assertEquals(6, list.getAdapter().getCount());
		assertRow(list, 0, "Chess", "Opened 1", "1h ");
		assertRow(list, 4, "Reader", "Opened 1", "20min ");
		assertRow(list, 5, "Others", "Opened 2", "15min ");
		assertEquals(6, slices(report, "mSeries1"));
		assertEquals(6, slices(report, "mSeries2"));

		// exactly five apps: no Others row
		report.findViewById(R.id.yesterdayBtn).performClick();
		// Yesterday has exactly five user apps, so the list has five rows and the pie has five
		// slices.
		assertEquals(5, list.getAdapter().getCount());
		assertRow(list, 0, "Chess", "Opened 1", "30min ");
		assertEquals(5, slices(report, "mSeries1"));

		report.findViewById(R.id.thisweekBtn).performClick();
		// Over the week Chess has 60 + 30 = 90 minutes and still leads.
		assertEquals("Chess", row(list, 0)[0]);

		report.findViewById(R.id.todayBtn).performClick();
		XYSeries bars = tapRow(report, list, 0, "Chess");
		assertEquals(2, bars.getItemCount());
		// Bar values are seconds: 60 minutes today gives 3600, and 30 minutes yesterday gives
		// 1800.
		assertEquals(3600, bars.getY(0), 0);
		assertEquals(1800, bars.getY(1), 0);
	}

	@Test
	public void categoryReportGroupsAppsIntoCategories() {
		CategoryScreenTimeActivity report = Robolectric.buildActivity(CategoryScreenTimeActivity.class).setup().get();
		ListView list = report.findViewById(R.id.lv_app_activity);
		// The rows are sorted by time: Game 60, Social 50, Tools 40, Misc 35 (News 20 + Shopping
		// 10 + Health 5, opened 3 times), Music 30.
		assertEquals(5, list.getAdapter().getCount());
		assertRow(list, 0, "Game", "Opened 1", "1h ");
		assertRow(list, 2, "Tools", "Opened 1", "40min ");
		assertRow(list, 3, "Misc", "Opened 3", "35min ");
		assertRow(list, 4, "Music", "Opened 1", "30min ");
		assertEquals(5, slices(report, "mSeries2"));

		report.findViewById(R.id.yesterdayBtn).performClick();
		// Yesterday gives Game 30, Social 10, Tools 5, Music 4 and News 3 minutes. That is five
		// rows, so Social is second.
		assertEquals(5, list.getAdapter().getCount());
		assertRow(list, 1, "Social", "Opened 1", "10min ");

		report.findViewById(R.id.todayBtn).performClick();
		XYSeries bars = tapRow(report, list, 0, "Game");
		assertEquals(2, bars.getItemCount());
		assertEquals(3600, bars.getY(0), 0);
		assertEquals(1800, bars.getY(1), 0);
		// News, Shopping and Health have no row of their own: their 35 minutes make Misc's bar,
		// the launcher's 4 minutes are left out as they are from the row
		bars = tapRow(report, list, 3, "Misc");
		assertEquals(2, bars.getItemCount());
		assertEquals(2100, bars.getY(0), 0);
		// Yesterday's Misc bar is Reader's 3 minutes under News, which is 180 seconds.
		assertEquals(180, bars.getY(1), 0);
	}
}
