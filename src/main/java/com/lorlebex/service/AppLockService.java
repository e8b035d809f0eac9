/*
 * Runs a polling thread that watches which app is in front and shows the lock screen for locked
 * apps. Each pass reloads the locked packages from the database and records usage through
 * Utility.recordAppActivityTime. If the front package is locked, it starts AppLockActivity with
 * that package as an extra. locked_status carries over between passes, so the lock screen is
 * launched once per entry, not on every poll. The shared preferences launchFromMe and unlockByUser
 * let approved launches through. onDestroy stops the thread and restarts the service with its last
 * start intent.
 */
package com.lorlebex.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.lorlebex.appinfo.AppDB;
import com.lorlebex.appinfo.AppInfo;
import com.lorlebex.receiver.ScreenAction;
import com.lorlebex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/*
 * this service is to lock app 
 * and record application usage infromation
 * 
 */
public class AppLockService extends Service {
	
	private ActivityManager mActivityManager;
	private ScreenAction ScreenOnOffReceiver;
	
	private SharedPreferences sharedPrefs;
	
	/**
	 * Last front package, passed to and returned by recordAppActivityTime on each poll.
	 */
	private String lastAppPackage;
	/**
	 * True while a locked app has been handled, either by launching the lock screen or by letting
	 * it through, so polls do not relaunch it.
	 */
	private boolean locked_status;
	
	// apps database
	private AppDB app_db;
	private List<AppInfo> lockedAppList;
	
	private List<String> lockedAppPackages;
	
	/**
	 * Kept so onDestroy can start the service again with the same intent.
	 */
	private Intent startIntent;
	private CheckRunningTask checkrunningtask;

	@Override
	public void onCreate() {
		super.onCreate();
		
		locked_status = false;
		lastAppPackage = "";
		// Closed by the checking thread when it is interrupted, not by onDestroy.
		app_db = new AppDB(getApplicationContext());
		
		checkrunningtask = new CheckRunningTask();

		Utility.showNotification(getApplicationContext());
		
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Called on every poll, so lock changes in the database take effect on the next pass. Column 0
	 * is read as the name and column 1 as the package.
	 */
	private void initLockedAppList(){
		AppInfo appinfo;
		lockedAppList = new ArrayList<AppInfo>();
		lockedAppPackages = new ArrayList<String>();
		Cursor cursor = app_db.queryLockedApplist();
		// An empty result leaves both lists empty, so no app is treated as locked.
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			do{
				appinfo = new AppInfo();
				appinfo.setAppName(cursor.getString(0));
				appinfo.setPackageName(cursor.getString(1));
				lockedAppList.add(appinfo);
				lockedAppPackages.add(cursor.getString(1));
			}while(cursor.moveToNext());
		}
		cursor.close();
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
					
			startIntent = intent;
			
			// the screen receiver is registered once, on the first start
			if (ScreenOnOffReceiver == null) {
				ScreenOnOffReceiver = new ScreenAction();
				ScreenOnOffReceiver.registerScreenActionReceiver(getApplicationContext());
			}
			
			mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			
			// the checking thread can only be started once
			if (checkrunningtask.getState() == Thread.State.NEW) {
				checkrunningtask.start();
			}
			
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		ScreenOnOffReceiver.unRegisterScreenActionReceiver(getApplicationContext());
		// the checking thread ends and closes the database; the restarted service starts its own
		checkrunningtask.interrupt();
		
		if(startIntent != null){
			startService(startIntent);
		}
	}

	class CheckRunningTask extends Thread {
		public void run() {
				String toppackageName;
				ComponentName topActivity;

			while (true) {
				initLockedAppList();
				// The most recent task is the one in front, and topActivity is its visible
				// activity.
				topActivity = mActivityManager.getRunningTasks(1).get(0).topActivity;
				toppackageName =topActivity.getPackageName();
				
				lastAppPackage = Utility.recordAppActivityTime(topActivity.getClassName(), toppackageName, app_db, lastAppPackage);
								
				// Once the screen receiver reports the screen coming on, the locked state is
				// cleared unless the lock screen is showing, and the flag is reset. The next poll
				// can then lock the app again.
				if (locked_status && ScreenOnOffReceiver.getScrennOnOff()) {
					if (!topActivity.getClassName().equals("com.lorlebex.activity.AppLockActivity")) {
						locked_status = false;
					}
					ScreenOnOffReceiver.setScrennOnOff(false);
				}

				// Leaving for an unlocked app clears the state, so returning to a locked app shows
				// the lock screen again. The lock screen itself is excluded because it is in front
				// while unlocking.
				if(!lockedAppPackages.contains(toppackageName)){
					if (!topActivity.getClassName().equals("com.lorlebex.activity.AppLockActivity")) {
						locked_status = false;
					}
				} else {
					boolean launchFromMe = sharedPrefs.getBoolean("launchFromMe", false);
					if(!launchFromMe){
						if (!locked_status) {
							// Set before the launch so the following polls, which still see the
							// locked app, do not launch it again.
							locked_status = true;

							Intent intent = new Intent();
							System.out.println("Pop Activity - " + toppackageName);
							Bundle parabundle = new Bundle();
							parabundle.putString("lockedpackage",toppackageName);
							intent.putExtras(parabundle);
							intent.setClassName(getApplicationContext().getPackageName(),"com.lorlebex.activity.AppLockActivity");
							// NEW_TASK is required when starting an activity from a service
							// context.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplicationContext().startActivity(intent);
						} else {
							// Still in the locked app without a user unlock, the state is cleared
							// so the next poll launches the lock screen again.
							if(!toppackageName.equals(getApplicationContext().getPackageName())){
								boolean unlockedByBtn = sharedPrefs.getBoolean("unlockByUser", false);
								if (!unlockedByBtn) {
									locked_status = false;
								}
							}
						}
					}else{
						// A launch marked by this app passes and, as a PIN unlock does, stays open
						// while the app stays in front; the preference is cleared at once so the
						// next launch is checked.
						locked_status = true;
						SharedPreferences.Editor edit = sharedPrefs.edit();
			            // commit writes at once, so the next poll already sees launchFromMe
			            // cleared and unlockByUser set.
			            edit.putBoolean("launchFromMe", false).putBoolean("unlockByUser", true).commit();
					}
				}
				
				try {
					// The poll interval; interrupting this sleep is how onDestroy stops the loop.
					Thread.sleep(Utility.sleepTime);
				} catch (InterruptedException e) {
					// interrupted by onDestroy
					app_db.close();
					return;
				}
			}
		}
	}
}
