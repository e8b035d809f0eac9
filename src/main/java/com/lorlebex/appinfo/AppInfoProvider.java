/*
 * Builds a list of AppInfo records for installed packages from PackageManager data, with app sizes
 * filled in later because they arrive asynchronously. Each QueryAppList call appends entries with
 * size 0 and asks the system for that package's size through a PkgSizeObserver. The observer
 * callbacks store each package's total in sizesinfo. updateAppSize then copies any recorded totals
 * into the matching list entries. Callers therefore call updateAppSize after the callbacks have
 * had time to arrive. appsList grows across calls and never removes duplicates.
 */
package com.lorlebex.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/*
 * AppInfoProvider is to get all apps information 
 * of system by using PackageManager
 * 
 */
public class AppInfoProvider {
	
	private Map<String, Long> sizesinfo;
	private PackageManager packageManager;
	private List<AppInfo> appsList;
	
	
	public AppInfoProvider(Context context){
		packageManager = context.getPackageManager();
		appsList = new ArrayList<AppInfo>();
		// Written by the size callbacks on binder threads and read by updateAppSize.
		sizesinfo = Collections.synchronizedMap(new HashMap<String, Long>());
	}
	
	
	public List<AppInfo> GetAppList(){
		return appsList;
	}
	
	
	public void QueryAppList(String packagename){
		AppInfo app_info;
		PackageInfo pkgInfo;
		try {
			app_info = new AppInfo();
			// A package that is not installed throws NameNotFoundException, so nothing is added
			// for it.
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
			String appName = appInfo.loadLabel(packageManager).toString();
			
			pkgInfo = packageManager.getPackageInfo(packagename, PackageManager.GET_META_DATA);
			long appUpdate = pkgInfo.lastUpdateTime;
			String appVersion = pkgInfo.versionName;

			// This single-package path marks the app as a user app without checking its flags.
			boolean flag = true;
			// The real size is set later by updateAppSize once the size callback has stored it.
			long appSize = 0;

			//get app size
			getAppSize(packageManager, packagename);

			app_info.setAppName(appName);
			app_info.setPackageName(packagename);
			app_info.setUpdate(appUpdate);
			app_info.setAppVersion(appVersion);
			app_info.setAppLocked(false);
			app_info.setAppSize(appSize);
			app_info.setAppIsUser(flag);
			appsList.add(app_info);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	/*
	 * this method is to scan all installed apps
	 * and add them to the list
	 */
	public void QueryAppList() {
		AppInfo app_info;
		// Flags of 0 request no extra details, but each PackageInfo still carries its
		// applicationInfo.
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

		for (PackageInfo pkgInfo : packageInfos) {
			app_info = new AppInfo();
			String packageName = pkgInfo.packageName;
			ApplicationInfo appInfo = pkgInfo.applicationInfo;
			String appName = appInfo.loadLabel(packageManager).toString();
			long appUpdate = pkgInfo.lastUpdateTime;
			String appVersion = pkgInfo.versionName;

			// user app
			boolean flag = false;
			// An updated system app counts as a user app, a non-updated system app does not, and
			// any non-system app does.
			if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
				flag = true;
			}else if( (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
				flag = true;
			}
			long appSize = 0;

			//get app size
			getAppSize(packageManager, packageName);

			app_info.setAppName(appName);
			app_info.setPackageName(packageName);
			app_info.setUpdate(appUpdate);
			app_info.setAppVersion(appVersion);
			app_info.setAppLocked(false);
			app_info.setAppSize(appSize);
			app_info.setAppIsUser(flag);
			appsList.add(app_info);
		}
	}
	
	
	/*
	 * reflect to get package size
	 */
	private void getAppSize(PackageManager pm, String packname){
		Method getPackageSizeInfo;
		try {
			// Any failure is only printed, such as a missing method or an invocation error; the
			// entry then keeps size 0.
			getPackageSizeInfo = pm.getClass().getMethod(
					"getPackageSizeInfo", String.class,
					IPackageStatsObserver.class);
			getPackageSizeInfo.invoke(pm, packname,
					new PkgSizeObserver());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/*
	 * this observer receives size information of apps from the system
	 */
	public class PkgSizeObserver extends IPackageStatsObserver.Stub {
		
		@Override
		public void onGetStatsCompleted(PackageStats pStats,
				boolean succeeded) throws RemoteException {
			
			long cachesize = pStats.cacheSize;
			long datasize = pStats.dataSize;
			long codesize = pStats.codeSize;
			// The total is the sum of the three sizes, for example 2 MB cache plus 10 MB data plus
			// 30 MB code gives 42 MB; succeeded is not checked.
			long totalsize = cachesize + datasize + codesize;

			// Entries are keyed by package name, so a later callback for the same package replaces
			// the earlier total.
			sizesinfo.put(pStats.packageName, totalsize);
		}
		
	}
	
	
	/*
	 * update apps size corresponding to apps 
	 */
	public void updateAppSize(){
		ListIterator<AppInfo> app_iterator = appsList.listIterator();
		while(app_iterator.hasNext()){
			AppInfo app_info = app_iterator.next();
			// Entries with no recorded total keep their current size.
			if(sizesinfo.get(app_info.getPackageName()) != null){
				app_info.setAppSize(sizesinfo.get(app_info.getPackageName()));
				app_iterator.set(app_info);
			}
		}
	}
}
