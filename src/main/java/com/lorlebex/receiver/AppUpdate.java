/*
 * Keeps the app database in step with fresh installs and uninstalls, ignoring broadcasts marked as
 * replacing. An install is handled on a background thread. It reads the package, waits for its
 * size, inserts and categorises the row, and locks it if its category is in the saved policy. An
 * uninstall deletes the row at once.
 */
package com.lorlebex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.lorlebex.appinfo.AppCategoryQuery;
import com.lorlebex.appinfo.AppDB;
import com.lorlebex.appinfo.AppInfo;
import com.lorlebex.appinfo.AppInfoProvider;
import com.lorlebex.utils.Utility;

import java.util.List;
import java.util.Map;

/*
 * this receiver trigger operations of application database when apps updating
 * 
 */
public class AppUpdate extends BroadcastReceiver {
	
	public AppUpdate(){
		
	}
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		final String action = intent.getAction();
		
		// A new provider per broadcast means its list holds only the package handled here.
		final AppInfoProvider app_provider = new AppInfoProvider(context);
		
		final AppDB app_db = new AppDB(context);
		
		// An update sends both broadcasts marked as replacing; its row, with its lock, stays.
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		
		if(action.equals("android.intent.action.PACKAGE_ADDED") && !replacing){
			Uri data = intent.getData();
			final String pkgName = data.getEncodedSchemeSpecificPart();
			// The lookups and the one-second wait run off the receiver's thread. onReceive returns
			// before this thread finishes.
			new Thread(){
				public void run(){
					app_provider.QueryAppList(pkgName);
					try {
						// Gives the asynchronous size callback time to arrive; if it comes later,
						// the stored size stays 0.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					app_provider.updateAppSize();
					List<AppInfo> apps_list = app_provider.GetAppList();
					app_db.insertApplist(apps_list, true);
					
					AppCategoryQuery appCategoryQuery = new AppCategoryQuery();
					appCategoryQuery.queryAppsCategory(apps_list);
					Map<String, String> apps_category = appCategoryQuery.getAppCategory();
					app_db.updateApplist(apps_list, apps_category);
					app_db.excludePackages();
					
					String categoryStr = apps_category.get(pkgName);
					// A category such as "7-Tools" yields ID "7", taken before the first dash. A
					// missing category, or one with no dash, keeps Utility.unKnownID.
					String categoryID  = Utility.unKnownID;
					if(categoryStr != null){
						if(categoryStr.indexOf("-") >=0 )
							categoryID = categoryStr.substring(0, categoryStr.indexOf("-"));
					}
					
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
					String categoryPolicyStr = sharedPrefs.getString("categoryPolicy", "");
					// The policy holds dash-wrapped IDs, so "-7-" matches ID 7 but not 17.
					if(categoryPolicyStr.contains("-" + categoryID + "-")){
						app_db.updateApplist(pkgName, 1);
					}
					// Closed inside the thread because the database is still in use after
					// onReceive returns.
					app_db.close();
				}
			}.start();
		}
		
		if(action.equals("android.intent.action.PACKAGE_REMOVED") && !replacing){
			Uri data = intent.getData();
			// For these broadcasts the data URI's scheme-specific part is the package name.
			String pkgName = data.getEncodedSchemeSpecificPart();
			app_db.deleteApplist(pkgName);
			app_db.close();
		}
	}

}
