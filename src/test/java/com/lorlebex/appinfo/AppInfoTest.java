/*
 * Tests of the app-info layer on a Robolectric device. AppInfoProvider is checked for telling user
 * apps from system apps and for adding up package sizes from the package manager's stats.
 * AppCategoryQuery is checked against the local category server. AppDB is checked for where an
 * empty category is filed. Packages are added through the package-manager shadow, each with fixed
 * cache, data and code sizes.
 */
package com.lorlebex.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;

import com.lorlebex.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

	private void install(String packageName, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// FLAG_INSTALLED is always added on top of the given flags, so every test package is
		// reported as installed.
		info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
		// These three sizes add up to the 6000 bytes that the test expects for a user app.
		PackageStats stats = new PackageStats(packageName);
		stats.cacheSize = 1000;
		stats.dataSize = 2000;
		stats.codeSize = 3000;
		shadowOf(Device.context().getPackageManager()).addPackage(info, stats);
	}

	private AppInfo find(List<AppInfo> apps, String packageName) {
		for (AppInfo app : apps) {
			if (app.getPackageName().equals(packageName)) {
				return app;
			}
		}
		// The error carries the package name, so a missing app fails the test with that name.
		throw new AssertionError(packageName);
	}

	@Test
	public void userAppsAreTheNonSystemAndUpdatedSystemOnesWithTheirReportedSizes() throws Exception {
		Device.reportOwnSize();
		install("com.example.user", 0);
		install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
		// A system app that has been updated must count as a user app, unlike the plain system
		// app.
		install("com.example.updated", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
		AppInfoProvider provider = new AppInfoProvider(Device.context());
		provider.QueryAppList();
		// The main looper is drained between listing and sizing, so work that the list query posts
		// there finishes before updateAppSize reads it.
		shadowOf(Looper.getMainLooper()).idle();
		provider.updateAppSize();
		List<AppInfo> apps = provider.GetAppList();
		assertTrue(find(apps, "com.example.user").getAppIsUser());
		assertFalse(find(apps, "com.example.system").getAppIsUser());
		assertTrue(find(apps, "com.example.updated").getAppIsUser());
		assertEquals(6000, find(apps, "com.example.user").getAppSize());
	}

	@Test
	public void categoryQueryAnswersKnownPackagesAndKeepsItsMapWhenNothingIsAsked() throws Exception {
		// The query needs the local category server to be running. Chess is expected in its
		// catalog with 1-Games; the unlisted package is expected to have no entry.
		Device.startCategoryServer();
		List<AppInfo> apps = new ArrayList<AppInfo>();
		for (String packageName : new String[] {"com.example.chess", "com.example.unlisted"}) {
			AppInfo app = new AppInfo();
			app.setPackageName(packageName);
			apps.add(app);
		}
		AppCategoryQuery query = new AppCategoryQuery();
		query.queryAppsCategory(apps);
		Map<String, String> categories = query.getAppCategory();
		// The unlisted package is left out of the map rather than mapped to an empty value.
		assertEquals(Collections.singletonMap("com.example.chess", "1-Games"), categories);

		// Asking about no apps at all leaves the map from the previous answer unchanged.
		query.queryAppsCategory(new ArrayList<AppInfo>());
		assertEquals(Collections.singletonMap("com.example.chess", "1-Games"), query.getAppCategory());
	}

	@Test
	public void categoryUpdateFilesAnEmptyCategoryUnderUnknown() {
		AppDB appDb = new AppDB(Device.context());
		appDb.insertApplist("Chess", "com.example.chess", "1.0", "0", "0");
		AppInfo app = new AppInfo();
		app.setPackageName("com.example.chess");
		// The empty string is the category given for chess, and the test name says this case is
		// filed under Unknown.
		appDb.updateApplist(Collections.singletonList(app), Collections.singletonMap("com.example.chess", ""));
		// The entry at index 3 of the counts must read "0/1" once chess has the empty category.
		assertEquals("0/1", appDb.queryCategoryApplistCount()[3]);
	}
}
