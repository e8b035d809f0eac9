/*
 * Shared constants and static helpers for the firewall app. The constants are keys, labels,
 * thresholds, colors and resource IDs used elsewhere. The helpers cover several jobs: opening the
 * system app-details screen, checking running services, processes and tasks, looking up app labels
 * and icons, and posting the ongoing notification. They also start and stop the repeating alarm
 * that fires AppAlarm and record app switches through AppDB. Finally, they sort usage maps by
 * value and apply the first font to a view tree. StartServiceAlarm and StopServiceAlarm build an
 * identical broadcast PendingIntent, so the second can cancel what the first scheduled.
 */
package com.lorlebex.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlebex.activity.MainActivity;
import com.lorlebex.appfirewall.R;
import com.lorlebex.appinfo.AppDB;
import com.lorlebex.receiver.AppAlarm;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*
 * The usage of this file: you should call the methods in this file
 * For example > Utility.xxxxxx...
 */
public class Utility {

	public final static String TAG = "LorlebexAPPFirewall";
	/**
	 * showNotification always posts under this fixed ID, so each call replaces the earlier
	 * notification instead of adding another.
	 */
	public final static int notificationID = 518;
	public final static float normalFever = 98.2f;
	public final static float highFever = 104.0f;
	public final static String packageName = "packageName";
	public final static String packageOption = "packageOption";
	private final static String AppFirewallProcess = "com.lorlebex.appfirewall";
	public final static String categoryAPI = "http://app.vendor.example/webapi/getcategories";
	public final static String launchFromMe = "launchFromMe";
	public final static String launchEULA = "launchEULA";
	public final static String isInitialized = "isInitialized";
	public final static String isUpdated = "isUpdated";
	public final static String unKnownID = "1000";
	public final static String unKnown = "Misc";
	public final static String welcomeAfterConfirm = "Enjoy your time";
	public final static String appLockActivity = "com.lorlebex.activity.AppLockActivity";
	public final static int sleepTime = 500;
	
	/**
	 * overrideFonts reads only index 0 of this array.
	 */
	public final static String[] fontFiles = {"fonts/roboto_thin.ttf", "fonts/roboto_regular.ttf", "fonts/roboto_bold.ttf", "fonts/roboto_light.ttf", "fonts/georgiabolditalic.ttf"};
	
	public final static String forgetQuestion = "forgetQuestion";
	public final static String forgetAnswer = "forgetAnswer";
	public final static String resetPassword = "resetPassword";
	public final static String unlockPassword = "unlockPassword";
	public final static String defaultPassword = "1234";
	public final static String unlockByUser = "unlockByUser";
	public final static int requestion_code = 100;
	
	//Net Traffic
	public final static String categoryType = "categoryType";
	public final static String categoryNextID = "categoryNextID";
	public final static String categoryPolicy = "categoryPolicy";
	public final static String categoryDescription = "categoryDescription";
	
	//Report
	public final static String reportApp = "APP Usage Report";
	public final static String reportCategory = "Category Usage Report";
	
	//App Category
	public final static String[] categoryMenus = {"Game", "Social", "Adult", "All"};
	public final static String[] categoryIDs = {"C1", "C2", "C3"};
	public final static String[] categoryChartMenus = {"Game", "Social", "Adult", "Misc"};
	
	//antiAddiction
	public final static int[] addictionIndex = {0, 16, 32, 48, 64, 80};
	/**
	 * 2 * 60 * 60 = 7200 seconds, which is two hours.
	 */
	public final static int antiAddictionBaseSeconds = 2 * 60 * 60;
	public final static int antiAddictionCategoryFactor[] = {70, 30};
	public final static int antiAddictionCategoryIndex[] = {60, 80};
	public final static int antiAddictionColor[] = {Color.rgb(49, 166, 58), Color.rgb(244, 232, 39), Color.rgb(245, 158, 50), 
		Color.rgb(240, 125, 26), Color.rgb(234, 67, 31), Color.rgb(230, 40, 42)};
	public final static int[] antiAddictionApplicationPercentage = {60, 80};
	public final static int[] antiAddictionApplicationHours = {4, 6};
	public final static int[] antiAddictionApplicationTimes = {60, 100};
	public final static int[] indexImages = {R.drawable.firewall_blue265x133, R.drawable.firewall_yellow265x133, R.drawable.firewall_orange265x133, 
		R.drawable.firewall_darkorange265x133, R.drawable.firewall_red265x133, R.drawable.firewall_darkred265x133};
	public final static int[] indexAnimations = { R.anim.rotate0, R.anim.rotate30, R.anim.rotate60, R.anim.rotate90, R.anim.rotate120, R.anim.rotate150};
	/**
	 * Four groups of category ID strings, as many as categoryMenus has entries; the last group
	 * holds only "0".
	 */
	public final static String[][] categoryFilters = { {"1", "3", "5", "6", "22", "26"}, {"8", "24"}, {"100"}, {"0"}};
	/**
	 * Exactly the union of the first three groups of categoryFilters (6 + 2 + 1 = 9 IDs).
	 */
	public final static String[] categoryFiltersExclude = {"1", "3", "5", "6", "22", "26", "8", "24", "100"};
	public static int[] COLORS = new int[] {Color.rgb(49, 166, 58), Color.rgb(244, 232, 39), Color.rgb(245, 158, 50), Color.rgb(240, 125, 26), Color.rgb(234, 67, 31), Color.rgb(230, 40, 42)};
	/**
	 * Packages whose activity rows removeExcludePackages deletes; the list includes this app's own
	 * package.
	 */
	public static String[] packagesExclude = {"com.lorlebex.appfirewall", "com.sec.android.app.launcher", "com.android.launcher", "com.android.systemui", "android", 
		"com.gau.go.launcherex", "com.android.quicksearchbox", "com.google.android.googlequicksearchbox"};
	public static String otherActivityScreenTime = "Others";
	public final static int[] categoryIcons = {R.drawable.game, R.drawable.social, R.drawable.adult,R.drawable.health,R.drawable.media, R.drawable.music, R.drawable.news, R.drawable.productivity, R.drawable.shopping, R.drawable.tools, R.drawable.misc};
	public static String[] questionList = {"What's model of your first car?", "What's your favorite movie?", "What's the name of your pet?",  "Where did you attend college?"};
	public static String[] feverStatusDescr = {"Normal", "Mild Fever", "Low-grade Fever", "High-grade Fever", "Dangerous", "Emergency"};
	public static String[] feverStatusDetails = {"You are not addicted to Any App.", "You are a bit addicted to ", 
		"You are addicted to ", "You are so addicted to ", "You are super addicted to ", "You are addicted to ... too much."};
	
	//Android version
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    private static final String APP_PKG_NAME_22 = "pkg";
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    private static final String SCHEME = "package";
	
	/**
	 * Opens the system screen that shows details for packageName, choosing the intent form by API
	 * level.
	 */
	public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        // From API 9 the public settings action takes a "package:<name>" URI.
        if (apiLevel >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts(SCHEME, packageName, null);
            intent.setData(uri);
        } else {
            // Below API 9 the settings activity is targeted explicitly, and the extra key differs:
            // API 8 uses one key, earlier levels use the other.
            final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22: APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        // NEW_TASK lets the activity start when context is not an Activity, such as a service or
        // receiver.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
	
	/**
	 * Builds a new formatter on each call with the default locale and time zone, so the output
	 * pattern comes entirely from date_format.
	 */
	public static String convertLongToDate(long milliseconds, String date_format)
	{
	    Date date = new Date(milliseconds);
	    SimpleDateFormat dateformat = new SimpleDateFormat(date_format);
	    return dateformat.format(date);
	}
	
	/**
	 * Does an exact match of serviceClass against the class name of each running service.
	 * serviceClass must be the fully qualified name; a simple name never matches.
	 */
	public static boolean isServiceRunning(Context mContext, String serviceClass) {
	    boolean isRunning = false;
	    ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningServiceInfo> runServiList = manager.getRunningServices(Integer.MAX_VALUE);
	    for (int index = 0; index < runServiList.size(); index++) {
	        if (runServiList.get(index).service.getClassName().equals(serviceClass)) {
	            isRunning = true;
	            break;
	        }
	    }
	    return isRunning;
	}

	//Test if the program is running
	public static boolean isProcessRunning(Context mContext){
		boolean isRunning = false;
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> _runningProcesses = manager.getRunningAppProcesses();
		 for (ActivityManager.RunningAppProcessInfo info : _runningProcesses) {
			 if(AppFirewallProcess.equals(info.processName)){
				isRunning = true; 
				break; 
			 }
		 }
		
		return isRunning;
		
	}
	
	//Query the package data information to obtain the app name
	public static String queryAppName (Context mContext, String packagename){
		String appName = "";
		PackageManager packageManager = mContext.getPackageManager();
		ApplicationInfo appInfo;
		try {
			appInfo = packageManager.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
			appName = appInfo.loadLabel(packageManager).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}
	
	//Query the package data information to obtain the app icon
	public static Drawable queryAppIcon (Context mContext, String packagename){
		Drawable appIcon = null;
		try {
			appIcon = mContext.getPackageManager().getApplicationIcon(packagename);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appIcon;
	}
	
	//Generate a notification
	public static void showNotification(Context mContext) {
		Intent intent = new Intent(mContext, MainActivity.class);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 for this intent
		// before creating the new one.
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notification = new NotificationCompat.Builder(mContext)
	        .setContentTitle(mContext.getString(R.string.app_name))
	        .setContentText("is protecting your device.")
	        .setContentIntent(pIntent).setSmallIcon(R.drawable.ic_launcher)
	        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher))
	        .build();

		// Together these flags mark the notification as ongoing and keep it from being cleared by
		// the user's clear-all action.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationID, notification); 
	}
	
	//Determine if the program is in background
	public static boolean isApplicationSentToBackground(final Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List <ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
	    if (!tasks.isEmpty()) {
	        ComponentName topActivity = tasks.get(0).topActivity;
	        if (!topActivity.getPackageName().equals(context.getPackageName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	//Set background running service timer
	public static void StartServiceAlarm(Context context, int seconds){
		Intent alarmReceiverIntent = new Intent(context, AppAlarm.class);
        PendingIntent pendingAlarmReceiverIntent = PendingIntent.getBroadcast(context, 0, alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager appAM = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first ensures only one repeating schedule exists for this PendingIntent.
        appAM.cancel(pendingAlarmReceiverIntent);
        appAM.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), (seconds)*1000, pendingAlarmReceiverIntent);
        System.out.println("Alarm Running...");
	}
	
	//Cancel service timer
	public static void StopServiceAlarm(Context context){
		Intent alarmReceiverIntent = new Intent(context, AppAlarm.class);
		PendingIntent pendingAlarmReceiverIntent = PendingIntent.getBroadcast(context, 0, alarmReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager appAM = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        appAM.cancel(pendingAlarmReceiverIntent);
	}
	
	//Store App use time
	public static String recordAppActivityTime(String app_name, String app_package, AppDB app_db, String last_app_package){
		String lastAppPackage = last_app_package;
		if (!lastAppPackage.equals(app_package)){
			// Formatting and then parsing back drops the milliseconds; for example, 10:15:07.830
			// is stored as the value for 10:15:07.000. If parsing fails, thisTime stays 0 and the
			// row is still inserted.
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			java.util.Date date = new java.util.Date();
			String thisTimeStr = formatter.format(date);
			long thisTime = 0;
			try {
				date = formatter.parse(thisTimeStr);
				thisTime = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			System.out.println(app_package + thisTime);
			app_db.insertAppActivity(app_name, app_package, thisTime, app_db.querAppCategory(app_package));
			lastAppPackage = app_package;
		}
		return lastAppPackage;
	}
	
	//Exclude system package
	public static void removeExcludePackages(AppDB app_db){
		for (String packageName : packagesExclude){
			app_db.deleteAppActivity(packageName);
		}
	}
	
	//Sort the app usage time
	public static Map sortByComparator(Map unsortMap) {
		List list = new LinkedList(unsortMap.entrySet());
 
		// sort list based on comparator
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				// Comparing o2's value against o1's value reverses the natural order, which gives
				// the descending result.
				return ((Comparable) ((Map.Entry) (o2)).getValue()).compareTo(((Map.Entry) (o1)).getValue());
			}
		});
 
		// put sorted list into map again
                //LinkedHashMap make sure order in which keys were inserted
		Map sortedMap = new LinkedHashMap();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return sortedMap;
	}
	
	//Sort the app category usage time
	public static Map sortMap(Map unsortedMap) {
	    List list = new LinkedList(unsortedMap.entrySet());
	    Collections.sort(list, new Comparator() {
	        public int compare(Object o2, Object o1) {
	            return ((Comparable) ((Map.Entry) (o2)).getValue()).compareTo(((Map.Entry) (o1)).getValue());
	        }
	    });
	    // Insertion order of the LinkedHashMap preserves the sorted sequence when callers iterate.
	    Map sortedMap = new LinkedHashMap();
	    for (Iterator it = list.iterator(); it.hasNext();) {
	        Map.Entry entry = (Map.Entry) it.next();
	        sortedMap.put(entry.getKey(), entry.getValue());
	    }
	    return sortedMap;
	}
	
	//Set font throughout the app
	 public static void overrideFonts(final Context context, final View v) {
	        try {
	            if (v instanceof ViewGroup) {
	                ViewGroup vg = (ViewGroup) v;
	                for (int i = 0; i < vg.getChildCount(); i++) {
	                    View child = vg.getChildAt(i);
	                    // The recursive call has its own try block, so an exception on one child
	                    // is printed there and the loop goes on with the remaining siblings.
	                    overrideFonts(context, child);
	                }
	            } else if (v instanceof TextView) {
	                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), Utility.fontFiles[0]));
	            } 
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	    }

}
