/*
 * Shows how screen time was split across app categories for today, yesterday or the current week,
 * as a ranked list and two pie charts, and opens a 30-day bar chart when a row is tapped.
 * init_data reads timed activity rows from AppDB for the chosen range and keeps only the reported
 * packages. It works out each package's time from the gaps between its start rows and the next
 * row. Sort_Data_By_Consume_Time then folds those per-package figures into at most six category
 * rows in apps_usage. The adapter and init_chart both read apps_usage, so each range change must
 * run init_data, the sort, notifyDataSetChanged and init_chart in that order. openChart recomputes
 * the same gap sums per day, mapping each row through categoryLabel to the row labels that the
 * sort produced.
 */
package com.lorlebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlebex.appfirewall.R;
import com.lorlebex.appinfo.AppDB;
import com.lorlebex.appinfo.AppUsage;
import com.lorlebex.utils.Utility;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class CategoryScreenTimeActivity extends Activity implements View.OnClickListener{
	/**
	 * Index 0, 1 and 2 are the today, yesterday and this-week buttons, matching the type values
	 * that init_data and getDay take.
	 */
	private Button[] timeBtn;
	private ListView lv_app_activity;
	private AppActivityAdapter adapter;
	/**
	 * Parallel lists: start_apps holds one entry per activity row in query order, while the
	 * distinct_ lists share one index per reported package until the sort replaces them with one
	 * index per category row.
	 */
	private List<String> start_apps, distinct_apps, distinct_appsname , distinct_appscategory ;
	private List<Long> start_times,distinct_summary;
	private List<Integer> distinct_times;
	private AppDB app_db;
	/**
	 * Rows shown by both the list and the charts, replaced by a new list on each sort; each row
	 * holds a category label in both its name and its package field.
	 */
	private ArrayList<AppUsage> apps_usage;
	/**
	 * Stays null until the first init_chart, which uses that to decide whether layout params still
	 * need setting.
	 */
	GraphicalView mChartView1 = null,mChartView2 = null;
	/**
	 * These renderers and series are replaced on every init_chart call before anything is drawn.
	 */
	private DefaultRenderer mRenderer1  = new DefaultRenderer();
	private CategorySeries mSeries1 = new CategorySeries("Category Reports");
	private DefaultRenderer mRenderer2  = new DefaultRenderer();
	private CategorySeries mSeries2 = new CategorySeries("Usage Reports");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to come first.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_app_activity);
		
        timeBtn = new Button[3];
        timeBtn[0] = (Button)	findViewById(R.id.todayBtn);
        timeBtn[1] = (Button)	findViewById(R.id.yesterdayBtn);
        timeBtn[2] = (Button)	findViewById(R.id.thisweekBtn);
        lv_app_activity = (ListView)    findViewById(R.id.lv_app_activity);
        // init_data styles timeBtn, so the buttons are looked up first. The sort then fills
        // apps_usage, which is null until here and is read by the adapter's getCount and by
        // init_chart.
        init_data(0);
        Sort_Data_By_Consume_Time();
        adapter = new AppActivityAdapter();
        lv_app_activity.setAdapter(adapter);
        timeBtn[0].setOnClickListener(this);
        timeBtn[1].setOnClickListener(this);
        timeBtn[2].setOnClickListener(this);
        Typeface fonttype = Typeface.createFromAsset(getAssets(), Utility.fontFiles[0]);
        timeBtn[0].setTypeface(fonttype);
        timeBtn[1].setTypeface(fonttype);
        timeBtn[2].setTypeface(fonttype);
        init_chart();
        
        lv_app_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each row holds a category label in its package field, so openChart sums the
				// activity rows whose category falls under that label.
				openChart(apps_usage.get(arg2).get_app_package(), apps_usage.get(arg2).get_app_name());
			}
        	
		});
		setTitle("Category Usage Report");
    }
    
    /**
     * Rebuilds two pie charts from apps_usage: one shows each row's share of total consume time,
     * the other each row's start count. Every row in apps_usage has positive time, so the total is
     * above zero whenever the share loop runs.
     */
    void init_chart(){
	 	mRenderer1 = new DefaultRenderer(); 
	 	mSeries1 = new CategorySeries("App Reports - Consuming Time");
	 	mRenderer2 = new DefaultRenderer(); 
	 	mSeries2 = new CategorySeries("App Reports - Start Times");
	 	
	 	long consume_time_summary = 0;
	 	int i;
	 	for( i = 0; i < apps_usage.size(); i ++){
	 		consume_time_summary += apps_usage.get(i).get_consume_time();
	 	}
	 	for( i = 0; i < apps_usage.size(); i ++){
	        // The share is cut to two decimals and shown through the renderer's percent format:
	        // 3000 ms out of 4000 ms gives 0.75 times 100, which rounds to 75 and divides back to
	        // 0.75, displayed as 75%.
	        mSeries1.add(apps_usage.get(i).get_app_name(),Math.round((float)apps_usage.get(i).get_consume_time()/consume_time_summary*100.0)/100.0);
	 	}
	 	for( i = 0; i < apps_usage.size(); i ++){
	        mSeries2.add(apps_usage.get(i).get_app_name(),apps_usage.get(i).get_startup_times());
	 	}
 	    
		// One series renderer per slice, cycling through Utility.COLORS, so slice i gets the same
		// color in both charts.
		for (i = 0; i < mSeries1.getItemCount(); i++) {
		   SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
		   renderer.setColor(Utility.COLORS[(i) % Utility.COLORS.length]);
		   renderer.setDisplayChartValues(true);
		   renderer.setChartValuesSpacing(5);
		   renderer.setChartValuesTextSize(40);
		   renderer.setDisplayChartValuesDistance(5);
		   renderer.setChartValuesFormat(NumberFormat.getPercentInstance());
		   mRenderer1.addSeriesRenderer(renderer);
		}
		for (i = 0; i < mSeries2.getItemCount(); i++) {
			   SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
			   renderer.setColor(Utility.COLORS[(i) % Utility.COLORS.length]);
			   renderer.setDisplayChartValues(true);
			   renderer.setChartValuesSpacing(5);
			   renderer.setChartValuesTextSize(40);
			   renderer.setDisplayChartValuesDistance(5);
			   mRenderer2.addSeriesRenderer(renderer);
			}
        mRenderer1.setLabelsTextSize(15);
        mRenderer2.setLabelsTextSize(15);

		mRenderer1.setChartTitle("Time Report");
		mRenderer2.setChartTitle("Usage Report");
    	mRenderer1.setChartTitleTextSize(20);
    	mRenderer2.setChartTitleTextSize(20); 
    	mRenderer1.setDisplayValues(true);
    	mRenderer2.setDisplayValues(true);
    	mRenderer1.setPanEnabled(false);
    	mRenderer2.setPanEnabled(false);
    	
		RelativeLayout  layout1 =  (RelativeLayout)findViewById(R.id.chart_view1);
		RelativeLayout  layout2 =  (RelativeLayout)findViewById(R.id.chart_view2);

		// On later calls the old chart views are removed before the new ones are added, so each
		// container holds only the current chart; only the first build sets full-width layout
		// params.
		if (mChartView1 != null) {
			layout1.removeAllViews();
			layout2.removeAllViews();
			mChartView1 = ChartFactory.getPieChartView(this, mSeries1, mRenderer1);
			mChartView2 = ChartFactory.getPieChartView(this, mSeries2, mRenderer2);			
		    layout1.addView(mChartView1);
		    layout2.addView(mChartView2);
		}else{
			mChartView1 = ChartFactory.getPieChartView(this, mSeries1, mRenderer1);
			mChartView2 = ChartFactory.getPieChartView(this, mSeries2, mRenderer2);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mChartView1.setLayoutParams(params);
			mChartView2.setLayoutParams(params);
		    layout1.addView(mChartView1);
		    layout2.addView(mChartView2);
	    }
    }
    @Override
	protected void onResume() {
		super.onResume();
	}
    
    /**
     * Returns start and end epoch milliseconds for type 0 (today), 1 (yesterday) or 2 (the current
     * week up to tomorrow's midnight); any other type leaves both at zero.
     */
    long[] getDay(int type){
    	long [] return_time = new long[2];
    	// Formatting now as a date-only string and parsing it back yields today's local midnight;
    	// if parsing fails, thisTime stays 0.
    	SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy");
    	String thisTimeStr = timeFormat.format(new Date());
    	long thisTime = 0;
		try {
			thisTime = timeFormat.parse(thisTimeStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	if (type == 0){
    		return_time[0] = thisTime;
    		return_time[1] = thisTime + 24*3600*1000;
	    }
	    if (type == 1){
    		return_time[0] = thisTime - 24*3600*1000;
    		return_time[1] = thisTime;
	    }
	    Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK counts Sunday as 1, so week_no is the number of days since Sunday: on a
        // Wednesday it is 3, and the range starts at Sunday's midnight.
        int week_no = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        
	    if (type == 2){
    		// week_no is at most 6, giving 518,400,000 ms, so this int product fits.
    		return_time[0] = thisTime - (week_no) * 24*3600*1000;
    		return_time[1] = thisTime + 24*3600*1000;
	    }
	    
	    return return_time;
    }
    /**
     * Loads the chosen range. It highlights the selected button and fills start_apps and
     * start_times from every activity row. It fills the distinct_ lists from the per-package rows
     * and derives each package's time and label. It opens a fresh AppDB and closes it at the end.
     */
    void init_data(int type) {
        // Every button first gets the unselected background, then only the chosen one is switched
        // to common_bg.
        for(int i = 0; i < timeBtn.length; i++){    	
            timeBtn[i].setBackgroundResource(R.drawable.common_btn_select);
        }
        timeBtn[type].setBackgroundResource(R.drawable.common_bg);
        
		start_apps = new ArrayList<String>();
		start_times = new ArrayList<Long>();
		distinct_apps = new ArrayList<String>();
		distinct_times = new ArrayList<Integer>();
		distinct_summary = new ArrayList<Long>();
		distinct_appsname = new ArrayList<String>();
		distinct_appscategory = new ArrayList<String>();
		app_db = new AppDB(this);
		app_db.deleteAppActivity("com.android.settings");
		Cursor app_cursor = app_db.queryAppActivity(getDay(type));
		if(app_cursor.getCount() > 0){
			app_cursor.moveToFirst();
			do {
				// Column 1 is read as the package and column 2 as the start time in milliseconds.
				start_apps.add(app_cursor.getString(1));
				start_times.add(app_cursor.getLong(2));
			} while (app_cursor.moveToNext());
		}
		app_cursor.close();
		app_cursor = app_db.queryDistinctAppActivity(getDay(type));

		if(app_cursor.getCount() > 0){
			app_cursor.moveToFirst();
			do {
				// Columns are read as 0 = package, 1 = start count and 2 = category.
				if (isReported(app_cursor.getString(0))){
					// Only reported packages enter these three lists together, so they stay
					// aligned by index.
					distinct_apps.add(app_cursor.getString(0));
					distinct_times.add(app_cursor.getInt(1));		
					distinct_appscategory.add(app_cursor.getString(2));
				}
			} while (app_cursor.moveToNext());
		}
		app_cursor.close();

		// A package's time is the sum of gaps from each of its start rows to the next row of any
		// package, which is a duration only while rows come in time order. For rows A at 0, B at
		// 5000, A at 8000 and C at 9000, A gets 5000 + 1000 = 6000 ms. The last row has no
		// successor and adds nothing.
		for(int i = 0; i < distinct_apps.size(); i++){
			long summary = 0;
			for(int j = 0; j < start_apps.size(); j++){
				if (distinct_apps.get(i).equals(start_apps.get(j)) && (j < start_apps.size()-1)){
					summary += (start_times.get(j+1) - start_times.get(j));
				}
			}
			distinct_summary.add(summary);
			try {
				// A package that PackageManager does not know gets an empty label, keeping
				// distinct_appsname the same length as distinct_apps.
				ApplicationInfo appinfo = getPackageManager().getApplicationInfo(distinct_apps.get(i),PackageManager.GET_META_DATA);
				distinct_appsname.add(getPackageManager().getApplicationLabel(appinfo).toString());
			} catch (PackageManager.NameNotFoundException e) {
				distinct_appsname.add("");
				e.printStackTrace();
			}
		}	
		app_db.close();
	}
    /**
     * Splits milliseconds into whole hours, minutes and seconds and joins only the non-zero parts,
     * each followed by a space: 3,725,000 ms gives "1h 2min 5sec ". Anything under one second
     * yields an empty string.
     */
    private String ConvertTime( long time){
		long hours = time/1000/3600;
		long minutes = (time/1000 - time/1000/3600*3600)/60;
		long seconds = (time/1000 - time/1000/3600*3600) - (time/1000 - time/1000/3600*3600)/60*60;
		String hstr = ""; if( hours > 0 ) hstr = hours + "h ";
		String mstr = ""; if( minutes > 0) mstr = minutes + "min ";
		String sstr = ""; if( seconds > 0 ) sstr = seconds + "sec ";
		String final_str =  hstr+mstr+sstr;
		return final_str;
    }
    
    @Override
    public void onClick(View v) {
        // Each button reruns the same four steps with its own range type; the order matters
        // because each step reads what the previous one produced.
        switch (v.getId()) {
            case R.id.todayBtn:
                init_data(0);
		        Sort_Data_By_Consume_Time();
		        adapter.notifyDataSetChanged();
		        init_chart();
                break;
            case R.id.yesterdayBtn:
                init_data(1);
		        Sort_Data_By_Consume_Time();
		        adapter.notifyDataSetChanged();
		        init_chart();
                break;
            case R.id.thisweekBtn:
                init_data(2);
		        Sort_Data_By_Consume_Time();
		        adapter.notifyDataSetChanged();
		        init_chart();
                break;
        }
    }
	/**
	 * Orders rows by consume time, largest first.
	 */
	class Consume_Time_Comparable implements Comparator<AppUsage> {
		@Override
		public int compare(AppUsage lhs, AppUsage rhs) {
			return (lhs.get_consume_time() < rhs.get_consume_time()) ? 1 : -1;
		}
	}

    /**
     * Folds per-package figures into six buckets: 0 to 2 for the Utility.categoryFilters groups, 3
     * and 4 for the first two other categories, and 5 for Misc. Buckets with positive time become
     * AppUsage rows in apps_usage, sorted by time. A category string is read as an id before its
     * first dash and a name after it.
     */
    void Sort_Data_By_Consume_Time(){
    	ArrayList<AppUsage> my_apps_usage = new ArrayList<AppUsage>();
    	apps_usage = new ArrayList<AppUsage>();
	    long[] categoryScreenTimeSummary  = new long[6];
	    int[] categoryScreenStartSummary  = new int[6];
	    List<String> categoryFilters  = new ArrayList<String>();
	    int i, j;
	    
        // Flat list of every id in the three filter groups, used to tell grouped categories from
        // the rest.
        for (i = 0; i < 3; i++) {
            for (j = 0; j < Utility.categoryFilters[i].length; j++) {
            	categoryFilters.add(Utility.categoryFilters[i][j]);
            }
        }
        
	    Map<String, Long> categoryScreenTime = new HashMap<String, Long>();
	    Map<String, Integer> categoryScreenStart = new HashMap<String, Integer>();
        
        for(i = 0; i < distinct_apps.size(); i++){
        	String categortStr = distinct_appscategory.get(i);
        	// A category with no dash has no id, so its time and starts go straight to the Misc
        	// bucket 5.
        	if (categortStr.contains("-"))
        	{
            	String categortId = categortStr.split("-")[0];
        		// An id listed in several groups adds the app's figures to each of those groups.
        		for(j = 0; j < 3; j++){
        			if (Arrays.asList(Utility.categoryFilters[j]).contains(categortId)){
            		    categoryScreenTimeSummary[j] += distinct_summary.get(i);
            	    	categoryScreenStartSummary[j] += distinct_times.get(i);
        			}
        		}
        		// Ungrouped ids are summed per full category string, so apps that share that
        		// string share one entry; a key not yet present starts from zero.
        		if (!categoryFilters.contains(categortId)){
        			long thisCategoryScreenTime = 0;
        			int thisCategoryScreenStart= 0;
        			if (categoryScreenTime.get(categortStr) != null){
        				thisCategoryScreenTime = categoryScreenTime.get(categortStr);
        				thisCategoryScreenStart = categoryScreenStart.get(categortStr);
        			}
        			thisCategoryScreenTime += distinct_summary.get(i);
        			thisCategoryScreenStart += distinct_times.get(i);
        			categoryScreenTime.put(categortStr, thisCategoryScreenTime);
        			categoryScreenStart.put(categortStr, thisCategoryScreenStart);
        		}
        	}else{
    		    categoryScreenTimeSummary[5] += distinct_summary.get(i);
    	    	categoryScreenStartSummary[5] += distinct_times.get(i);
        	}
        }
        // The distinct_ lists are reset and rebuilt below with one entry per category row, so
        // afterwards distinct_apps holds row labels, which categoryLabel relies on.
        distinct_appsname = new ArrayList<String>();
        distinct_apps = new ArrayList<String>();
        distinct_summary = new ArrayList<Long>();
        distinct_times = new ArrayList<Integer>();
        
        Map<String, Long> sortedcategoryScreenTime = Utility.sortByComparator(categoryScreenTime);
        Map<String, Integer> sortedcategoryScreenStart = Utility.sortByComparator(categoryScreenStart);
     
        int ii = 0;
        String [] categoryStrs = {"",""};

        // The first two keys in the iteration order of the returned time map become buckets 3 and
        // 4; every later key is added to Misc.
        for(String categoryStr : sortedcategoryScreenTime.keySet()){
    		if (ii < 2){
        	    categoryScreenTimeSummary[ii + 3] = sortedcategoryScreenTime.get(categoryStr);
        	    // Start counts are looked up under the same key as the time, so each bucket's
        	    // starts and time describe the same category.
        	    categoryScreenStartSummary[ii + 3] = sortedcategoryScreenStart.get(categoryStr);
        	    // The label is the text between the first and second dash, cut at the first space:
        	    // "12-Social Networking" becomes "Social".
        	    categoryStrs[ii] = (categoryStr + "-").split("-")[1];
        	    if(categoryStrs[ii].contains(" ")) categoryStrs[ii] = categoryStrs[ii].substring(0, categoryStrs[ii].indexOf(" "));
    		}else
    		{
	    	    categoryScreenTimeSummary[5] += sortedcategoryScreenTime.get(categoryStr);
	    	    categoryScreenStartSummary[5] += sortedcategoryScreenStart.get(categoryStr);
    		}
    		ii++;
        }
        // Buckets become rows in bucket order, with one label used as both name and package. A
        // bucket with zero time gets no row, so the list can hold fewer than six rows.
        for(i = 0; i < categoryScreenTimeSummary.length; i++){
        	if (i < 3){
        		if (categoryScreenTimeSummary[i] > 0){
		    		distinct_appsname.add(Utility.categoryChartMenus[i]);
		    		distinct_apps.add(Utility.categoryChartMenus[i]);
		    		distinct_summary.add(categoryScreenTimeSummary[i]);
		    		distinct_times.add(categoryScreenStartSummary[i]);
		    	}
        	}else if (i < 5){
        		if (categoryScreenTimeSummary[i] > 0){
		    		distinct_appsname.add(categoryStrs[i-3]);
		    		distinct_apps.add(categoryStrs[i-3]);
		    		distinct_summary.add(categoryScreenTimeSummary[i]);
		    		distinct_times.add(categoryScreenStartSummary[i]);
		    	}  
        	}else {
        		if (categoryScreenTimeSummary[i] > 0){
		    		distinct_appsname.add(Utility.categoryChartMenus[3]);
		    		distinct_apps.add(Utility.categoryChartMenus[3]);
		    		distinct_summary.add(categoryScreenTimeSummary[i]);
		    		distinct_times.add(categoryScreenStartSummary[i]);
		    	} 
        	}
        }
        
        ii = 0;
        for(String categoryStr : sortedcategoryScreenStart.keySet()){
    		if (ii < 2){
        		categoryScreenStartSummary[3] = sortedcategoryScreenStart.get(categoryStr);
        	    categoryStrs[ii] = (categoryStr + "-").split("-")[1];
        	    if(categoryStrs[ii].contains(" ")) categoryStrs[ii] = categoryStrs[ii].substring(0, categoryStrs[ii].indexOf(" "));
    		}else
    		{
        		categoryScreenStartSummary[5] += sortedcategoryScreenStart.get(categoryStr);
    		}
        }
        
        // Each row's label is logged at debug level under this app's package name as the tag.
        for(i = 0; i < distinct_apps.size(); i++){
			AppUsage app_usage = new AppUsage();
     	    app_usage.set_app_name(distinct_appsname.get(i));
     	    app_usage.set_app_package(distinct_apps.get(i));
     	    app_usage.set_consume_time(distinct_summary.get(i));
     	    app_usage.set_startup_times(distinct_times.get(i));
     	    my_apps_usage.add(app_usage);
			Log.d(getApplicationContext().getPackageName(), distinct_apps.get(i));
        }

    	// Sorted in a separate list and then copied into apps_usage, which was reset to an empty
    	// list at the start of this method.
    	Collections.sort(my_apps_usage, new Consume_Time_Comparable());
    	
    	for( i = 0; i < my_apps_usage.size(); i++){
    		apps_usage.add(my_apps_usage.get(i));
    	}
    }
    
    /**
     * List adapter over apps_usage. It reads the field on each call, so a sort that replaces the
     * list shows up after notifyDataSetChanged.
     */
    private class AppActivityAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return apps_usage.size();
		}
	
		@Override
		public Object getItem(int position) {
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated for every position; convertView is not reused.
			View view = View.inflate(getApplicationContext(),R.layout.list_item_app_activity,null);
			TextView app_position_tv = (TextView) view.findViewById(R.id.app_position_tv);
			ImageView app_icon = (ImageView) view.findViewById(R.id.app_icon_iv);
			TextView app_name_tv = (TextView) view.findViewById(R.id.app_name_tv);
			TextView app_starttime_tv = (TextView) view.findViewById(R.id.app_starttime_tv);
			TextView app_consumetime_tv = (TextView) view.findViewById(R.id.app_consumetime_tv);
	        Typeface fonttype = Typeface.createFromAsset(getApplicationContext().getAssets(), Utility.fontFiles[0]);
	        app_position_tv.setTypeface(fonttype);
	        app_name_tv.setTypeface(fonttype);
	        app_starttime_tv.setTypeface(fonttype);
	        app_consumetime_tv.setTypeface(fonttype);
			// Rows are numbered from 1 in the order of apps_usage, which is by time, largest
			// first.
			app_position_tv.setText((( position + 1 ) + "") + ".");
			app_starttime_tv.setText("Opened " + apps_usage.get(position).get_startup_times());
			app_consumetime_tv.setText(ConvertTime(apps_usage.get(position).get_consume_time()));
			app_name_tv.setText(apps_usage.get(position).get_app_name());	         
	        try{
		        // The icon is looked up as a drawable of this app named after the lowercased row
		        // label, so a row labelled Social looks for a drawable named social.
		        int res_id =  getApplicationContext().getResources().getIdentifier(apps_usage.get(position).get_app_name().toLowerCase(),"drawable", getApplicationContext().getPackageName());
		        app_icon.setImageResource(res_id);
	        }catch (IllegalArgumentException e){
	        	e.printStackTrace();
	        }
			return view;
		}
    	
    }

    /**
     * Formats epoch milliseconds as a MM/dd/yyyy date in the device's default time zone, used for
     * the bar labels.
     */
    private String convertToDate(long milliseconds) {
        Date dateStr = new Date(milliseconds);
        SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy");
        String dt = timeFormat.format(dateStr);
        return dt;
    }
    /**
     * Builds a bar chart of one row's seconds per day over the last 30 days and opens it as a new
     * activity. It depends on a prior sort, because categoryLabel maps rows to the labels held in
     * distinct_apps, and it overwrites start_apps and start_times.
     */
    private void openChart(String package_name, String app_name){
    	app_db = new AppDB(this);
		List<Long> consume_time = new ArrayList<Long>();
		List<String> consume_date = new ArrayList<String>();
		// i = 0 is today and i = 29 is 29 days back, so bars run from newest on the left to oldest
		// on the right.
		for (int i = 0; i < 30 ; i++){
			start_apps = new ArrayList<String>();
			start_times = new ArrayList<Long>();
			long [] days = getBackwardDay(i);
			Cursor app_cursor = app_db.queryAppActivity(days);
			if(app_cursor.getCount() > 0){
				app_cursor.moveToFirst();
				do {
					// A row left out of the report keeps its package, which labels no row, and
					// still ends the interval before it.
					start_apps.add(isReported(app_cursor.getString(1)) ? categoryLabel(app_cursor.getString(3)) : app_cursor.getString(1));
					start_times.add(app_cursor.getLong(2));
				} while (app_cursor.moveToNext());
			}
			app_cursor.close();
			long summary = 0;
			// Same gap sum as in init_data, but matched on the row label, so all reported packages
			// of one category add up together.
			for(int j = 0; j < start_apps.size(); j++){
				if (start_apps.get(j).equals(package_name) && (j < start_apps.size()-1)){
					summary += (start_times.get(j+1) - start_times.get(j));
				}
			}
			// Days without time get no bar, so the date label is what identifies each bar. Time is
			// cut to whole seconds, so 2500 ms shows as 2.
			if (summary > 0){	
				consume_time.add(summary/1000);
				consume_date.add(convertToDate(days[0]));
			}
		}
		app_db.close();
		XYSeries incomeSeries = new XYSeries("Consume Time");
		for (int i = 0; i < consume_time.size(); i ++){
			incomeSeries.add(i, consume_time.get(i));
		}
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(incomeSeries);
		XYSeriesRenderer incomeRenderer = new XYSeriesRenderer();
		int color2 = Color.rgb(0xb, 0xe6, 0xb);
		incomeRenderer.setColor(color2);
		incomeRenderer.setFillPoints(true);
		incomeRenderer.setLineWidth(2);
		incomeRenderer.setDisplayChartValues(true);
		
		XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
		// Numeric x labels are turned off, so the date text labels added below are the only ones
		// shown.
		multiRenderer.setXLabels(0);
		multiRenderer.setChartTitle(app_name + " - Daily Activity Report");
		multiRenderer.setChartTitleTextSize(25);
		multiRenderer.setXTitle("Year " + Calendar.getInstance().get(Calendar.YEAR));
		multiRenderer.setYTitle("Seconds");
		multiRenderer.setZoomButtonsVisible(true);
		multiRenderer.setBarSpacing(0.5);
		multiRenderer.setApplyBackgroundColor(true);
	    multiRenderer.setBackgroundColor(Color.BLACK);

	    for (int i = 0; i < consume_time.size(); i ++){   
	    	multiRenderer.addXTextLabel(i,consume_date.get(i));
	    }

		multiRenderer.addSeriesRenderer(incomeRenderer);
		
		Intent intent = ChartFactory.getBarChartIntent(getBaseContext(), dataset, multiRenderer, BarChart.Type.DEFAULT);
		startActivity(intent);
    }
    /**
     * Launchers, this app, the system UI and the "android" package are left out of the report.
     */
    private boolean isReported(String package_name){
    	// Launchers and this app are matched by substring, so any package containing those texts
    	// is excluded, while the system UI and "android" must match exactly.
    	return !package_name.contains("launcher") && !package_name.contains("com.lorlebex.appfirewall")
    			&& !package_name.equals("com.android.systemui") && !package_name.equals("android");
    }
    /**
     * The row label that Sort_Data_By_Consume_Time files a category string under: its filter
     * group, or its name up to the first space while that name has a row of its own, else Misc.
     */
    private String categoryLabel(String categoryStr){
    	// Starts from the Misc label, which is also the result for a category with no dash.
    	String label = Utility.categoryChartMenus[3];
    	if (categoryStr.contains("-")){
    		label = (categoryStr + "-").split("-")[1];
    		if(label.contains(" ")) label = label.substring(0, label.indexOf(" "));
    		for(int j = 0; j < 3; j++){
    			// A grouped id replaces the name label with its group's menu label; when several
    			// groups match, the last one wins.
    			if (Arrays.asList(Utility.categoryFilters[j]).contains(categoryStr.split("-")[0])) label = Utility.categoryChartMenus[j];
    		}
    	}
    	// A label with no row in the current report falls back to Misc, as the sort does with
    	// categories past the first two. For example, "12-Social Networking" gives Social only
    	// while Social is one of the listed rows.
    	return distinct_apps.contains(label) ? label : Utility.categoryChartMenus[3];
    }
    /**
     * Returns the start and end of the local day that lies day_number days before today: 1 gives
     * yesterday's midnight and today's midnight.
     */
    long[] getBackwardDay(int day_number){
    	long [] return_time = new long[2];
    	SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy");
    	String thisTimeStr = timeFormat.format(new Date());
    	long thisTime = 0;
		try {
			thisTime = timeFormat.parse(thisTimeStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// long arithmetic: day offsets of 25 days and more overflow an int
		return_time[0] = thisTime - (day_number) * 24L*3600*1000;
		// The added day is 86,400,000 ms, which fits in an int.
		return_time[1] = thisTime - (day_number) * 24L*3600*1000 + 24*3600*1000;
		return return_time;
    }
}
