/*
 * Runs the app's home screen: on the first run it shows a license dialog, then loads the
 * installed-app list and its categories into AppDB on a background thread. On later runs it
 * launches LoginPasswordConfirmActivity and closes if that returns Cancel. Three SharedPreferences
 * flags (launchEULA, isInitialized, isUpdated) decide which of these steps onCreate or the license
 * dialog takes. Each onResume reads per-category locked/total counts to label the four category
 * buttons and two totals, then displayChart turns today's usage rows into a category pie, an
 * application pie and a fever score. That score picks the text color, image, animation and popup
 * content built by initPopWindow, and clicks on buttons, charts and popup open the list, policy
 * and screen-time activities.
 */
package com.lorlebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlebex.appfirewall.R;
import com.lorlebex.appinfo.AppCategoryQuery;
import com.lorlebex.appinfo.AppDB;
import com.lorlebex.appinfo.AppInfo;
import com.lorlebex.appinfo.AppInfoProvider;
import com.lorlebex.utils.PlayMedia;
import com.lorlebex.utils.Utility;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Registers itself as the one click listener for the four category buttons, the three text views
 * and the index image; onClick tells them apart by view id.
 */
public class MainActivity extends Activity implements View.OnClickListener{
		
	/**
	 * Wires views and database, then follows the preference flags. With no accepted license it
	 * shows the EULA dialog; if the license is accepted but the app is not initialized it runs the
	 * first full load. Otherwise it starts the login confirm activity and, if no category fetch
	 * has yet succeeded, refreshes categories in the background. No counts or charts are drawn
	 * here; onResume, which follows, does that.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		play_media  = new PlayMedia(this);
		// Index order matters: button i must match Utility.categoryMenus[i], and position 3 is
		// shown without a count.
		catetoryBtns = new Button[4];
		catetoryBtns[0] = (Button)findViewById(R.id.categoryBtn1);
		catetoryBtns[1] = (Button)findViewById(R.id.categoryBtn2);
		catetoryBtns[2] = (Button)findViewById(R.id.categoryBtn3);	
		catetoryBtns[3] = (Button)findViewById(R.id.categoryBtn4);	
		addictionText = (TextView)findViewById(R.id.addictionText);
		totalAppText = (TextView)findViewById(R.id.totalAppText);
		lockedAppText  = (TextView)findViewById(R.id.lockedAppText);
		indexImage = (ImageView)findViewById(R.id.indexImage);
		addictionText.setOnClickListener(this);
		totalAppText.setOnClickListener(this);	
		lockedAppText.setOnClickListener(this);
		app_db = new AppDB(getApplicationContext());
		// Called on the database right after it is opened, before any load thread or onResume
		// query uses it.
		Utility.removeExcludePackages(app_db);
		for(Button catetoryBtn : catetoryBtns)
		{
			catetoryBtn.setOnClickListener(this);
		}		
		indexImage.setOnClickListener(this);
		
		LinearLayout backgroundLayout = (LinearLayout)findViewById(R.id.backgroundLayout);
		Utility.overrideFonts(this,backgroundLayout);	
		
		sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(this);
		if(!sharedPrefs.getBoolean("launchEULA", false))
		{
			launchEULADialog();
		}
		else
		{
			if(!sharedPrefs.getBoolean("isInitialized", false))
				initializeAppsList();
			else
			{
				// Started for a result; onActivityResult closes this screen when the returned
				// confirm value is Cancel.
				Intent applist = new Intent(getApplicationContext(), LoginPasswordConfirmActivity.class);
		        startActivityForResult(applist, Utility.requestion_code);
		        
		        // isUpdated is only set when a category query returned at least one entry, so a
		        // run after an empty query retries the refresh.
		        if(!sharedPrefs.getBoolean("isUpdated", false))
		        	updateAppsList();
		        		        	
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}    
	/**
	 * Only the chart item opens an activity; every item is reported handled by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_chart:
			Intent applist = new Intent(getApplicationContext(), CategoryScreenTimeActivity.class);				
			this.startActivity(applist);     
			break;           
		}
		return true;
	}
	/**
	 * Schedules the service alarm through Utility on every start and opens the analytics session
	 * that onStop ends.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Utility.StartServiceAlarm(this,1);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	@Override
	public void onClick(View v) {
		// Every click plays the click sound first, even for ids the switch does not match.
		play_media.Play(R.raw.click);
		switch(v.getId())
		{
			case R.id.indexImage:
			{    
				Intent applist = new Intent(getApplicationContext(), AppScreenTimeActivity.class);				
				this.startActivity(applist);
				break;
			}
			case R.id.addictionText:
			{
				// mPop exists by now because onResume runs displayChart, which builds it through
				// initPopWindow before any view can be clicked; the popup is centered and shifted
				// up by the text's height.
				if(!mPop.isShowing())
				{
					mPop.showAtLocation((View)this.findViewById(R.id.addictionText),Gravity.CENTER, 0, 0-addictionText.getHeight());  	
				}
				else
				{				
					mPop.dismiss();
				}					
				break;
			}
			// Both totals open the block policy screen, as does the fourth category button.
			case R.id.totalAppText:
			{
				Intent applist = new Intent(getApplicationContext(), BlockPolicyActivity.class);				
				this.startActivity(applist);
				break;
			}
			case R.id.lockedAppText:
			{				
				Intent applist = new Intent(getApplicationContext(), BlockPolicyActivity.class);				
				this.startActivity(applist);
				break;			
			}
			case R.id.categoryBtn1:
			{
				// Buttons one to three open the same list screen, passing their index as
				// categoryType 0, 1 or 2 with an empty description.
				Intent applist = new Intent(getApplicationContext(), AppListActivity.class);				
				Bundle parabundle = new Bundle();
				parabundle.putInt("categoryType", 0);
				parabundle.putString("categoryDescription", "");
				applist.putExtras(parabundle);
				this.startActivity(applist);
				break;
			}		
			case R.id.categoryBtn2:
			{
				Intent applist = new Intent(getApplicationContext(), AppListActivity.class);				
				Bundle parabundle = new Bundle();
				parabundle.putInt("categoryType", 1);
				parabundle.putString("categoryDescription", "");
				applist.putExtras(parabundle);
				this.startActivity(applist);
				break;
			}
			case R.id.categoryBtn3:
			{
				Intent applist = new Intent(getApplicationContext(), AppListActivity.class);				
				Bundle parabundle = new Bundle();
				parabundle.putInt("categoryType", 2);
				parabundle.putString("categoryDescription", ""); 
				applist.putExtras(parabundle);
				this.startActivity(applist);
				break;	
			}
			case R.id.categoryBtn4:
			{
				Intent applist = new Intent(getApplicationContext(), BlockPolicyActivity.class);				
				this.startActivity(applist);
				break;	
			}
		}
	}
	/**
	 * Refreshes stored categories without the first-time insert. It shows a non-cancelable
	 * progress dialog, then a worker thread lists installed apps, waits, reads sizes, fetches
	 * categories, writes them through updateApplist and excludePackages, and sends message 0 to
	 * handler, which closes the dialog on the UI thread.
	 */
	private void updateAppsList()
	{
		dialog = new ProgressDialog(MainActivity.this);	
		dialog.setCancelable(false);
		dialog.setMessage("Category Update Loading...");
		dialog.show();
		apps_list = new ArrayList<AppInfo>();
		app_provider  = new AppInfoProvider(this);
		new Thread()
		{	
			@Override
			public void run() {
				app_provider.QueryAppList();
				try {
					// The pause sits between listing apps and reading their sizes; an interrupt
					// only prints the trace and the load continues.
					Thread.sleep(Utility.sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				app_provider.updateAppSize();
				apps_list = app_provider.GetAppList();
				AppCategoryQuery appCategoryQuery = new AppCategoryQuery();
				appCategoryQuery.queryAppsCategory(apps_list);
				Map<String, String> apps_category = appCategoryQuery.getAppCategory();
				
				// An empty category result leaves isUpdated unset, so the refresh runs again on
				// the next launch.
				if(apps_category.size()>0)	
					sharedPrefs.edit().putBoolean("isUpdated", true).commit();
				app_db.updateApplist(apps_list,apps_category);	
				app_db.excludePackages();
				handler.sendEmptyMessage(0);
				
			}
		}.start();			
	}
	/**
	 * Same pipeline as updateAppsList, with a first-time dialog text and one extra step that
	 * inserts the fresh list into the database before categories are queried.
	 */
	private void initializeAppsList()
	{
		dialog = new ProgressDialog(MainActivity.this);	
		dialog.setCancelable(false);
		dialog.setMessage("First Time Loading...");
		dialog.show();
		apps_list = new ArrayList<AppInfo>();
		app_provider  = new AppInfoProvider(this);
		new Thread()
		{	
			@Override
			public void run() {
				app_provider.QueryAppList();
				try {
					Thread.sleep(Utility.sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				app_provider.updateAppSize();
				apps_list = app_provider.GetAppList();
				// This insert, before the category query, is the only difference from
				// updateAppsList; updateApplist then runs with the fetched categories.
				app_db.insertApplist(apps_list,true);	
				AppCategoryQuery appCategoryQuery = new AppCategoryQuery();
				appCategoryQuery.queryAppsCategory(apps_list);
				Map<String, String> apps_category = appCategoryQuery.getAppCategory();
				
				if(apps_category.size()>0)		
					sharedPrefs.edit().putBoolean("isUpdated", true).commit();
				app_db.updateApplist(apps_list,apps_category);	
				app_db.excludePackages();
				handler.sendEmptyMessage(0);
				
			}
		}.start();			
	}
	 
	/**
	 * Built in a field initializer on the main thread, so the no-argument Handler binds to the
	 * main looper and handleMessage runs where views may be touched; both loaders send message 0
	 * when their thread ends.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{				
			dialog.dismiss();
			// isInitialized is set only after a load completes, so a run stopped mid-load repeats
			// the first-time load on the next launch.
			sharedPrefs.edit().putBoolean("isInitialized", true).commit();
			String[] LockedCounts = app_db.queryCategoryApplistCount(); 
            for(int i=0;i<catetoryBtns.length;i++)
            {
            	// The label is the menu name followed by its count string, e.g. name "Games" and
            	// count "3/10" give "Games3/10", with chars 0..5 at size 100 and 5..9 at 40; index
            	// 3 shows the name alone. onResume uses 90 for the name.
            	String function_str = Utility.categoryMenus[i]+LockedCounts[i];
            	if(i==3) function_str = Utility.categoryMenus[i];
            	SpannableStringBuilder sb = new SpannableStringBuilder(function_str);
                sb.setSpan(new AbsoluteSizeSpan(100),0,Utility.categoryMenus[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new AbsoluteSizeSpan(40),Utility.categoryMenus[i].length(),function_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
				catetoryBtns[i].setText(sb);
            }   		  
		};
			
	};
	
	
	
	/**
	 * Runs on every return to this screen, including right after onCreate while a load thread may
	 * still be writing. It relabels the buttons from current counts, sums locked and total
	 * figures, then redraws both charts and the fever score.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String[] LockedCounts = app_db.queryCategoryApplistCount();                
        for(int i=0;i<catetoryBtns.length;i++)
        {
        	String function_str = Utility.categoryMenus[i]+LockedCounts[i];
        	if(i==3) function_str = Utility.categoryMenus[i];
            SpannableStringBuilder sb = new SpannableStringBuilder(function_str);
            sb.setSpan(new AbsoluteSizeSpan(90),0,Utility.categoryMenus[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new AbsoluteSizeSpan(40),Utility.categoryMenus[i].length(),function_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);       
			catetoryBtns[i].setText(sb);
        }  
        int total_app=0,locked_app=0;
        for(String lockednumber:LockedCounts)
		{
        	// Each count string is read as locked/total, so "3/10" adds 3 locked and 10 total;
        	// every returned entry is summed, including index 3 whose button hides its count.
        	total_app+=Integer.valueOf((lockednumber+"/").split("/")[1]);
        	locked_app+=Integer.valueOf((lockednumber+"/").split("/")[0]);
		}
        // The locked sum is drawn at size 80; the same string variable is then reused for the app
        // total.
        String locked_app_str = ""+locked_app;
        SpannableStringBuilder sb = new SpannableStringBuilder(locked_app_str);
        sb.setSpan(new AbsoluteSizeSpan(80),0,locked_app_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lockedAppText.setText(sb);
        locked_app_str = ""+total_app;
        sb = new SpannableStringBuilder(locked_app_str);
        sb.setSpan(new AbsoluteSizeSpan(80),0,locked_app_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalAppText.setText(sb);
        
        displayChart();
	}
	/**
	 * Back and all other keys go to the default handling and return its result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		AudioManager aum = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
		boolean ret = true; 
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				// Volume keys adjust the music stream rather than the default stream, and return
				// true to consume the key.
				aum.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_UP: {
				aum.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				break;
			}
			case KeyEvent.KEYCODE_BACK: {
				ret = super.onKeyDown(keyCode, event);
				break;
			}
			default:{
				ret = super.onKeyDown(keyCode, event);
				break;
			}
		}
		return ret;
	}
	/**
	 * Builds today's report in stages: opens per category, screen time per package from gaps
	 * between consecutive rows, an application pie with up to five named slices plus one for the
	 * rest, and a category pie of up to six buckets. Last comes the fever score that sets text,
	 * color, image, animation and popup. Both chart views are replaced on each call, so calling it
	 * again fully refreshes the screen.
	 */
	void displayChart()
	{
		List<AppInfo> appScreenTimeList = new ArrayList<AppInfo>();
		// getDay(0) spans today's local midnight to the next; columns read are 1 package, 2 a time
		// in milliseconds, 3 category string, kept in cursor order because durations come from the
		// following row.
		Cursor cursor = app_db.queryAppActivity(getDay(0));
		Map<String, Long> appActivityScreenTime = new HashMap<String, Long>();
		Map<String, String> appActivityCategory = new HashMap<String, String>();
		Map<String, Long> appCategorySceenTime = new HashMap<String, Long>();
		Map<String, Integer> appCategoryOpenTimes =  new HashMap<String, Integer>();
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			do{
				AppInfo appinfo = new AppInfo();
				appinfo.setPackageName(cursor.getString(1));
				appinfo.setScreenTime(cursor.getLong(2));
				appinfo.setAppCategory(cursor.getString(3));
				appScreenTimeList.add(appinfo);
				
			}while(cursor.moveToNext());			
		}
		cursor.close();
		
		// Here column 0 is the category string and column 1 its open count.
		cursor = app_db.queryDistinctCategorypActivity(getDay(0));
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			do{
				
				appCategoryOpenTimes.put(cursor.getString(0),cursor.getInt(1));
				System.out.println("category open= "+cursor.getString(0)+cursor.getInt(1));
				
			}while(cursor.moveToNext());			
		}
		cursor.close();
		//Summary The category open times
		Map<String, Integer> appCategorySummaryOpenTimes =  new HashMap<String, Integer>();
		// Keys have the form id-name. An empty key becomes Misc; an id in categoryFiltersExclude
		// adds its opens to each of the three menu groups that list it; other keys are stored
		// under their name cut at the first space, e.g. "12-Social Networking" under "Social". A
		// non-empty key with no dash is skipped.
		for(String  packageKey: appCategoryOpenTimes.keySet())
		{	
			if(packageKey.equals(""))
			{
				appCategorySummaryOpenTimes.put("Misc",appCategoryOpenTimes.get(packageKey));
			}
			if(packageKey.contains("-"))
			{
				String categoryId = (packageKey+"-").split("-")[0];
				String categoryName = (packageKey+"-").split("-")[1];
				List<String> categoryList = new ArrayList<String>();
				for(int i=0;i<Utility.categoryFiltersExclude.length;i++)
				{
					categoryList.add(Utility.categoryFiltersExclude[i]);
				}
				if(categoryList.contains(categoryId))
				{
					
					// An id listed in more than one of the three groups has its opens counted in
					// each.
					for(int i=0;i<3;i++)
					{
						categoryList = new ArrayList<String>();
						for(String categoryStr : Utility.categoryFilters[i])
						{
							categoryList.add(categoryStr);
						}
						if(categoryList.contains(categoryId))
						{
							
							if(appCategorySummaryOpenTimes.containsKey(Utility.categoryMenus[i]))
							{
								int intValue = appCategorySummaryOpenTimes.get(Utility.categoryMenus[i]);
								appCategorySummaryOpenTimes.put(Utility.categoryMenus[i], intValue + appCategoryOpenTimes.get(packageKey));
							}
							else
							{
								appCategorySummaryOpenTimes.put(Utility.categoryMenus[i],appCategoryOpenTimes.get(packageKey));
							}
							
						}						
					}					
				}
				else
				{
					if(categoryName.contains(" "))
					{
						categoryName = categoryName.substring(0, categoryName.indexOf(" "));
					}
					appCategorySummaryOpenTimes.put(categoryName,appCategoryOpenTimes.get(packageKey));
				}
			}
		}
		
		//Summary each App's screentime
	
		for(int i = 0;i<appScreenTimeList.size();i++)
		{
			// First pass registers each package once at zero and takes its category from its first
			// row.
			if(!appActivityScreenTime.containsKey(appScreenTimeList.get(i).getPackageName()))
			{
				appActivityScreenTime.put(appScreenTimeList.get(i).getPackageName(), 0L);
				appActivityCategory.put(appScreenTimeList.get(i).getPackageName(), appScreenTimeList.get(i).getAppCategory());
			}
		}
		// A package's time is the sum of the gaps from each of its rows to the next row of any
		// package; the final row adds nothing. Rows A@1000, B@4000, A@5000, C@9000 give A
		// 3000+4000=7000, B 1000, C 0.
		for(String  packageKey: appActivityScreenTime.keySet())
		{
			for(int i = 0;i<appScreenTimeList.size();i++)
			{
				if(appScreenTimeList.get(i).getPackageName().equals(packageKey))
				{
					long myScreenTime = appScreenTimeList.get(i).getScreenTime();
					if( i < (appScreenTimeList.size()-1))
					{
						long myRunning = appScreenTimeList.get(i+1).getScreenTime()-myScreenTime;				
						appActivityScreenTime.put(packageKey, appActivityScreenTime.get(packageKey)+ myRunning);
					}					
				}
			}
		}
		
		//对screenTime summary进行分类
		mRenderer2 = new DefaultRenderer();
		// Series and renderer 2 hold the application pie.
		mSeries2 = new CategorySeries("App Reports");
		Map<String, Long> sorted_app = Utility.sortByComparator(appActivityScreenTime);
		int appnumber=0;		
		long appothersummery = 0;
		long appsScreenTimeSummary = 0;
		// Excluded packages are removed after sorting and before any totals, so they take no share
		// of either pie.
		for(String package_exlcude:Utility.packagesExclude)
		{
			sorted_app.remove(package_exlcude);
		}
		// Slots 0 to 2 are the three filter groups, 3 and 4 the two leading other categories, 5
		// Misc for uncategorised apps and all remaining other categories.
		long[] categoryScreenTimeSummary = new long[6];
		Map<String, Long> categoryScreenTime = new HashMap<String, Long>();	
	
		for(String  packageKey: sorted_app.keySet())
		{
			appsScreenTimeSummary+= sorted_app.get(packageKey);
		}
		// Flattened ids of all three groups; a category whose id is in none of them counts as an
		// other category.
		List<String> categoryFilters = new ArrayList<String>();
		for(int i=0;i<3;i++)
		{
			for(int j=0;j<Utility.categoryFilters[i].length;j++)
			{
				categoryFilters.add(Utility.categoryFilters[i][j]);
			}
		}
		for(String  packageKey: sorted_app.keySet())
		{
			appnumber++;
			// The first five packages in the order sortByComparator returns get their own slice;
			// the rest are summed below. A share is rounded to two places, e.g. 3000 of 12000 ms
			// gives 0.25, shown as 25% by the percent format.
			if(appnumber<6)
			{
				mSeries2.add(Utility.queryAppName(this,packageKey), Math.round(((float)sorted_app.get(packageKey)/appsScreenTimeSummary)*100.0)/100.00);				
			}
			else
			{
				appothersummery += sorted_app.get(packageKey);
			}
			String categortStr = appActivityCategory.get(packageKey);
			System.out.println(packageKey+" : "+categortStr);
			if(categortStr.contains("-"))
			{
				String categortId = categortStr.split("-")[0];
				for(int i=0;i<3;i++)
				{
					// A package whose id is in several groups adds its time to each of them.
					if(Arrays.asList(Utility.categoryFilters[i]).contains(categortId))
					{
						categoryScreenTimeSummary[i] += sorted_app.get(packageKey);
					}
				}
				if(!categoryFilters.contains(categortId))
				{
					long thisCategoryScreenTime = 0;
					// Other categories are keyed by the whole id-name string, so time sums per
					// exact category.
					if(categoryScreenTime.get(categortStr)!=null)
						thisCategoryScreenTime = categoryScreenTime.get(categortStr);
					categoryScreenTime.put(categortStr, thisCategoryScreenTime + sorted_app.get(packageKey));
				}
			}
			else
			{
				// A category string with no dash goes straight to Misc.
				categoryScreenTimeSummary[5] += sorted_app.get(packageKey);
			}	
		}
		// The first two entries in sortByComparator's order fill slots 3 and 4 with their name cut
		// at the first space; later ones go to Misc.
		Map<String, Long> sortedcategoryScreenTime = Utility.sortByComparator(categoryScreenTime);
		int ii=0;
		// Stay empty when fewer than two other categories exist; those slots then remain zero and
		// are left out below.
		String[] categoryStrs = {"",""};
		for(String  categoryStr: sortedcategoryScreenTime.keySet())
		{
			if(ii<2)
			{				
				categoryScreenTimeSummary[ii+3] += sortedcategoryScreenTime.get(categoryStr);
				categoryStrs[ii] = (categoryStr+"-").split("-")[1];			
				if(categoryStrs[ii].contains(" "))
				{
					categoryStrs[ii] = categoryStrs[ii].substring(0, categoryStrs[ii].indexOf(" "));
				}
			}
			else
			{
				categoryScreenTimeSummary[5] += sortedcategoryScreenTime.get(categoryStr);		
				// Its opens, filed under its cut name above, go to Misc with its time.
				String categoryName = (categoryStr+"-").split("-")[1];
				if(categoryName.contains(" "))
				{
					categoryName = categoryName.substring(0, categoryName.indexOf(" "));
				}
				Integer categoryOpens = appCategorySummaryOpenTimes.remove(categoryName);
				Integer miscOpens = appCategorySummaryOpenTimes.get("Misc");
				appCategorySummaryOpenTimes.put("Misc", (miscOpens == null ? 0 : miscOpens) + (categoryOpens == null ? 0 : categoryOpens));
			}
			ii++;
		}
		// This slice appears only when more than five packages had time, using the same two-place
		// share.
		if(appothersummery>0)
		{
			mSeries2.add(Utility.otherActivityScreenTime, Math.round(((float)appothersummery/appsScreenTimeSummary)*100.0)/100.00);
		}

		
		
		// Only nonzero buckets become slices and the total counts only those, so shares are of the
		// time the pie shows; slot 5 takes the fourth chart label.
		long categoriesScreenTimeSummary= 0;
		for(int i=0;i<categoryScreenTimeSummary.length;i++)
		{
			if(categoryScreenTimeSummary[i] > 0)
			{
				if(i < 3)
					appCategorySceenTime.put(Utility.categoryChartMenus[i], categoryScreenTimeSummary[i]);
				else if(i < 5)
					appCategorySceenTime.put(categoryStrs[i-3], categoryScreenTimeSummary[i]);
				else 
					appCategorySceenTime.put(Utility.categoryChartMenus[3], categoryScreenTimeSummary[i]);
				categoriesScreenTimeSummary += categoryScreenTimeSummary[i];
			}
		}
		
		mRenderer1 = new DefaultRenderer();
		mSeries1 = new CategorySeries("Category Reports"); 
		
		for(String  categoryKey: appCategorySceenTime.keySet())
		{		
			// e.g. buckets of 6000 and 2000 ms give slices 0.75 and 0.25.
			mSeries1.add(categoryKey, Math.round(((float)appCategorySceenTime.get(categoryKey)/(float)categoriesScreenTimeSummary)*100.0)/100.00);
		}
		
		// One renderer per slice; colors repeat through Utility.COLORS by slice index modulo its
		// length, with values shown as percents.
		for(int i=0;i<mSeries1.getItemCount();i++){
		       SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
		       renderer.setColor(Utility.COLORS[i%Utility.COLORS.length]);
		       renderer.setDisplayChartValues(true);
		       renderer.setChartValuesSpacing(5);
		       renderer.setChartValuesTextSize(40);
		       renderer.setDisplayChartValuesDistance(5);
		       renderer.setChartValuesFormat(NumberFormat.getPercentInstance()); 
		       mRenderer1.addSeriesRenderer(renderer);
		}
		for(int i=0;i<mSeries2.getItemCount();i++){
		       SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
		       renderer.setColor(Utility.COLORS[i%Utility.COLORS.length]);
		       renderer.setDisplayChartValues(true);
		       renderer.setChartValuesSpacing(5);
		       renderer.setChartValuesTextSize(40);
		       renderer.setDisplayChartValuesDistance(5);
		       renderer.setChartValuesFormat(NumberFormat.getPercentInstance()); 
		       mRenderer2.addSeriesRenderer(renderer);
		}
		
		RelativeLayout layout1 = (RelativeLayout)findViewById(R.id.chart_view1);
		RelativeLayout layout2 = (RelativeLayout)findViewById(R.id.chart_view2);
		mRenderer1.setLabelsTextSize(15);
		mRenderer1.setChartTitle("Category");
		mRenderer1.setChartTitleTextSize(35);
		mRenderer1.setDisplayValues(true);
		mRenderer1.setPanEnabled(false);
		mRenderer1.setShowLegend(false);
		mRenderer1.setClickEnabled(true);
		
		mRenderer2.setLabelsTextSize(15);
		mRenderer2.setChartTitle("Application");
		mRenderer2.setChartTitleTextSize(35);
		mRenderer2.setDisplayValues(true);
		mRenderer2.setPanEnabled(false);
		mRenderer2.setShowLegend(false);
		mRenderer2.setClickEnabled(true);
		// On later calls the old view is removed and a new one added; only the first creation sets
		// fill-width, wrap-height layout params.
		if(mChartView1 != null)
		{
			layout1.removeAllViews();
			mChartView1 = ChartFactory.getPieChartView(this, mSeries1, mRenderer1);  
			layout1.addView(mChartView1);			
        } 
        else
		{
        	mChartView1 = ChartFactory.getPieChartView(this, mSeries1, mRenderer1);  
        	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
        			RelativeLayout.LayoutParams.FILL_PARENT,
        			RelativeLayout.LayoutParams.WRAP_CONTENT);
        	mChartView1.setLayoutParams(params1); 
			layout1.addView(mChartView1);
        } 
		if(mChartView2 != null)
		{
			layout2.removeAllViews();
			mChartView2 = ChartFactory.getPieChartView(this, mSeries2, mRenderer2);  
			layout2.addView(mChartView2);			
        } 
        else
		{
        	mChartView2 = ChartFactory.getPieChartView(this, mSeries2, mRenderer2);  
        	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
        			RelativeLayout.LayoutParams.FILL_PARENT,
        			RelativeLayout.LayoutParams.WRAP_CONTENT);
        	mChartView2.setLayoutParams(params1); 
			layout2.addView(mChartView2);
        } 	
		// Sums opens over every summary key, including Misc and groups whose time bucket may be
		// empty.
		int categoryOpenTimesSummary = 0;
		for(String  key: appCategorySummaryOpenTimes.keySet())
		{
			categoryOpenTimesSummary += appCategorySummaryOpenTimes.get(key);
		}
		int addiction_index_int=0;
		String topCategory ="";
		for(String  key: appCategorySceenTime.keySet())
		{
			// Each category scores time share times factor 0 plus open-count share times factor 1.
			// The highest rounded score wins and names the popup's top category.
			float category_time_index = (float)appCategorySceenTime.get(key)/categoriesScreenTimeSummary;
			// A slice keeps no opens when they went to Misc with a smaller category of the same cut name.
			Integer categoryOpens = appCategorySummaryOpenTimes.get(key);
			float category_frequency_index = (float)(categoryOpens == null ? 0 : categoryOpens)/categoryOpenTimesSummary;
			float addiction_index = 
					(category_time_index * Utility.antiAddictionCategoryFactor[0])+
					(category_frequency_index * Utility.antiAddictionCategoryFactor[1]);
			// Must beat the running maximum, which starts at 0: ties keep the first key iterated,
			// and if every score rounds to 0 the index stays 0 and topCategory stays empty.
			if(Math.round(addiction_index)>addiction_index_int)
			{
				addiction_index_int = Math.round(addiction_index);
				topCategory = key;
			}
		}
		// Under two hours (7,200,000 ms) of counted time the index is multiplied by whole seconds
		// over Utility.antiAddictionBaseSeconds and truncated; e.g. index 80 with 1800 seconds and
		// a base of 3600 becomes 40.
		if(categoriesScreenTimeSummary<2*3600*1000)
		{
			addiction_index_int = (int)((float)addiction_index_int*(categoriesScreenTimeSummary/1000)/Utility.antiAddictionBaseSeconds);
		}
		// Maps index 0 to normalFever and 100 to highFever linearly, rounded to one decimal; e.g.
		// with 36.5 and 41.5, index 40 gives 36.5+0.4*5=38.5.
		float feverIndex = Math.round((Utility.normalFever+((float)addiction_index_int/100)*(Utility.highFever-Utility.normalFever))*10.0f)/10.0f;
		addictionText.setText(Float.toString(feverIndex)+'\u00B0');
		int index_id=0;
		// index_id ends as the last position whose threshold the index exceeds, 0 if none; it
		// indexes the color, popup, animation and image arrays, so each needs at least as many
		// entries as addictionIndex.
		for(int i=0;i<Utility.addictionIndex.length;i++)
		{
			if(addiction_index_int > Utility.addictionIndex[i])
				index_id = i;
		}
		addictionText.setTextColor(Utility.antiAddictionColor[index_id]);
		initPopWindow(index_id,topCategory);	
		Animation animation = AnimationUtils.loadAnimation(this,Utility.indexAnimations[index_id]);
		// Keeps the image in the animation's end state afterwards.
		animation.setFillAfter(true);
		indexImage.setImageResource(Utility.indexImages[index_id]);		
		indexImage.startAnimation(animation);
		
		
		// Listeners go on the views just created; the category chart opens category screen time,
		// the application chart app screen time.
		mChartView1.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
                 // handle the click event on the chart
                 play_media.Play(R.raw.click);
                 Intent activitylist = new Intent(getApplicationContext(), CategoryScreenTimeActivity.class);				
         		 startActivity(activitylist);
         } });
		mChartView2.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
                 // handle the click event on the chart
        	 	 play_media.Play(R.raw.click);
                 Intent activitylist = new Intent(getApplicationContext(), AppScreenTimeActivity.class);				
         		 startActivity(activitylist);
         } });
	}

	/**
	 * Returns {start, end} in milliseconds; formatting now as MM/dd/yyyy and parsing it back
	 * yields today's local midnight. Type 0 is today, 1 yesterday, 2 the start of the week to the
	 * next midnight; any other type returns {0, 0}. A parse failure leaves midnight at 0.
	 */
	long[] getDay(int type)
	{
		long[] return_time = new long[2];
		SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy");		
		String thisTimeStr = timeFormat.format(new Date());
		long thisTime = 0;
		try {
			thisTime = timeFormat.parse(thisTimeStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(type==0)//today
		{			
			return_time[0] = thisTime;
			return_time[1] = thisTime + 24*3600*1000;			
		}
		if(type==1)//yesterday
		{			
			return_time[0] = thisTime-24*3600*1000;
			return_time[1] = thisTime;
		}
		//week 
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();		
		calendar.setTime(date);
		// Sunday gives 0, so weeks start on Sunday; e.g. Wednesday gives 3 and the range starts
		// three days before today's midnight.
		int week_no = calendar.get(Calendar.DAY_OF_WEEK)-1;
		if(type==2)
		{
			
			return_time[0] = thisTime-(week_no*24*3600*1000);
			return_time[1] = thisTime + 24*3600*1000;
		}
		return return_time;
	}
	/**
	 * Only an OK result for Utility.requestion_code is checked; a confirm extra equal to Cancel
	 * closes this screen, anything else leaves it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("onActivityResult("+requestCode+","+resultCode+","+data);
	    if (resultCode == RESULT_OK && requestCode == Utility.requestion_code) {
	        String confirmStr = data.getStringExtra("confirm");
	        if(confirmStr.equals("Cancel"))
	        	finish();
	    }
	}
	/**
	 * Non-cancelable: Yes plays the click and starts the login confirm activity for a result that
	 * onActivityResult handles; No finishes the activity.
	 */
	private void showRateDialog()
	{
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		new   AlertDialog.Builder(this)
		    .setTitle("Remind" )
		    .setIcon(R.drawable.ic_launcher64)
		    .setMessage("Confirm the locked apps?")
		        .setPositiveButton("Yes" ,  new  DialogInterface.OnClickListener() {
		        public  void  onClick(DialogInterface dialog,  int  which) {
		            play_media.Play(R.raw.click);
		            Intent applist = new Intent(getApplicationContext(), LoginPasswordConfirmActivity.class);
		            startActivityForResult(applist, Utility.requestion_code);
		        }
		     })
		     .setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						play_media.Play(R.raw.click);
						finish();
					}
		    })
		     .setCancelable(false)
		    .show();
	}
	/**
	 * Finishes when Utility reports the app went to the background, so a return starts again
	 * through onCreate and its login step; ends the analytics session opened in onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(Utility.isApplicationSentToBackground(this))
			finish();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Rebuilds the popup content for a level and top category, with status text, color and detail
	 * taken from the Utility arrays at that level. Levels 1 to 4 append the category and a period
	 * and enlarge the category; level 5 puts the category in place of "..." in the detail; level 0
	 * keeps the plain detail.
	 */
	private void initPopWindow(int fever_level,String category)
	{
		View popview = getLayoutInflater().inflate(R.layout.feverpop, null);		
		TextView feverStatusText  = (TextView) popview.findViewById(R.id.feverStatusText);
		TextView feverStatusDetailText  = (TextView) popview.findViewById(R.id.feverStatusDetailText);
		feverStatusText.setText(Utility.feverStatusDescr[fever_level]);
		feverStatusText.setTextColor(Utility.antiAddictionColor[fever_level]);
		feverStatusDetailText.setText(Utility.feverStatusDetails[fever_level]);
		
		if((fever_level > 0) && (fever_level < 5))
		{
			// e.g. detail "Top: " and category "Games" give "Top: Games.", sized 30 for chars
			// 0..5, 45 for 5..10 and 30 for the final period.
			String statusDetail = Utility.feverStatusDetails[fever_level]+category+".";
			SpannableStringBuilder sb = new SpannableStringBuilder(statusDetail);
            sb.setSpan(new AbsoluteSizeSpan(30),0,statusDetail.length()-category.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new AbsoluteSizeSpan(45),statusDetail.length()-category.length()-1,statusDetail.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
            sb.setSpan(new AbsoluteSizeSpan(30),statusDetail.length()-1,statusDetail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            feverStatusDetailText.setText(sb);
		}
		if(fever_level == 5)
		{
			// indexOf finds the first occurrence, so the enlarged span is the first place the
			// category text appears in the line.
			String statusDetail = Utility.feverStatusDetails[fever_level].replace("...", category);			
			int category_pos = statusDetail.indexOf(category);
			SpannableStringBuilder sb = new SpannableStringBuilder(statusDetail);
            sb.setSpan(new AbsoluteSizeSpan(30),0,category_pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            sb.setSpan(new AbsoluteSizeSpan(45),category_pos,category.length()+category_pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
            sb.setSpan(new AbsoluteSizeSpan(30),category.length()+category_pos,statusDetail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            feverStatusDetailText.setText(sb);
		}
		Typeface fonttype = Typeface.createFromAsset(getApplicationContext().getAssets(),Utility.fontFiles[4]);				
		feverStatusText.setTypeface(fonttype);
		fonttype = Typeface.createFromAsset(getApplicationContext().getAssets(),Utility.fontFiles[1]);				
		feverStatusDetailText.setTypeface(fonttype);
		// Both texts open app screen time and then close the popup.
		feverStatusText.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				play_media.Play(R.raw.click);
				Intent applist = new Intent(getApplicationContext(), AppScreenTimeActivity.class);				
		        startActivity(applist);
				mPop.dismiss();						
			}
		});	
		feverStatusDetailText.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				play_media.Play(R.raw.click);
				Intent applist = new Intent(getApplicationContext(), AppScreenTimeActivity.class);				
		        startActivity(applist);
				mPop.dismiss();						
			}
		});	
		// Created once and kept, so the toggle in onClick always refers to the same window.
		if(mPop == null) 
		{
			mPop  = new PopupWindow(popview, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		else
		{
			// show the freshly built status view on later refreshes
			mPop.setContentView(popview);
		}
	}

	/**
	 * Shows the license in a non-cancelable dark dialog. Accept records launchEULA and takes the
	 * same branch onCreate takes for an accepted license; decline finishes and records false, so
	 * the license appears again on the next launch.
	 */
	public void launchEULADialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_DARK);

		alertDialogBuilder.setTitle("EULA");
		alertDialogBuilder
				.setMessage(getString(R.string.EULA))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.eula_accept),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								sharedPrefs.edit().putBoolean("launchEULA", true).commit();
								if(!sharedPrefs.getBoolean("isInitialized",false))
									initializeAppsList();
								else
								{
									Intent applist = new Intent(getApplicationContext(), LoginPasswordConfirmActivity.class);
									startActivityForResult(applist, Utility.requestion_code);

									if (!sharedPrefs.getBoolean("isUpdated", false))
										updateAppsList();
								}
							}
						})
				.setNegativeButton(getString(R.string.eula_decline),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								MainActivity.this.finish();
								sharedPrefs.edit().putBoolean("launchEULA", false).commit();
							}
						});
		eulaDialog = alertDialogBuilder.create();
		// Skipped if the activity is already finishing; the message view exists only after show,
		// so its text size is set afterwards.
		if (eulaDialog != null && !this.isFinishing()) {
			// show dialog
			eulaDialog.show();
			TextView textView = (TextView)eulaDialog.findViewById(android.R.id.message);			
			textView.setTextSize(14);
		} 
	}

	/**
	 * Dismisses the license dialog, if any, so its window does not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		if (eulaDialog != null){
			eulaDialog.dismiss();
			eulaDialog = null;
		}
		super.onDestroy();
	}


	/**
	 * Renderer and series 1 hold the category pie, 2 the application pie; displayChart rebuilds
	 * all four on every call.
	 */
	private DefaultRenderer mRenderer1;
	private DefaultRenderer mRenderer2;
    private CategorySeries mSeries1;
    private CategorySeries mSeries2;
    
    /**
     * Null until displayChart first runs; after that each call replaces the view in its layout.
     */
    private GraphicalView mChartView1 = null; 
    private GraphicalView mChartView2 = null;
    /**
     * Built by initPopWindow during displayChart and toggled by the fever text.
     */
    private PopupWindow mPop = null;
    
    private ImageView indexImage;    
    private TextView addictionText;
    private TextView totalAppText;
    private TextView lockedAppText; 
    /**
     * Four buttons in the order of Utility.categoryMenus.
     */
    private Button[] catetoryBtns;  
    private PlayMedia play_media;
    /**
     * Written by the load threads and passed on to the category query and database.
     */
    private List<AppInfo> apps_list;
    private AppDB app_db;
    private AppInfoProvider app_provider;
    /**
     * Holds the launchEULA, isInitialized and isUpdated flags that route startup.
     */
    private SharedPreferences sharedPrefs;
    /**
     * Shared by both loaders and dismissed by handler when a load ends.
     */
    private ProgressDialog dialog;
    /**
     * Kept so onDestroy can dismiss it.
     */
    AlertDialog eulaDialog = null;

}
