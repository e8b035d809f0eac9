/*
 * Shows how long and how often installed apps were in use over today, yesterday or the current
 * week, read from foreground-activity records in AppDB. init_data loads the raw records and the
 * per-package counts for the chosen range and derives each package's time, and
 * Sort_Data_By_Consume_Time turns those parallel lists into apps_usage. apps_usage is the single
 * list the adapter, the two pie charts and the item-click handler all read. Each range button
 * reruns load, sort, adapter refresh and chart rebuild in that order. Tapping a row opens a bar
 * chart of that package's daily time over the last 30 days.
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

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

public class AppScreenTimeActivity extends Activity implements View.OnClickListener
{
    /**
     * Raw records for the current range, kept in query order: package names here and their record
     * times (read as millisecond longs) at the same index.
     */
    private List<String> start_apps;
    private List<Long> start_times;

    /**
     * The four distinct_* lists are parallel; index i describes one package, so each must get
     * exactly one entry per kept cursor row.
     */
    private List<String> distinct_apps;
    private List<Integer> distinct_times;
    private List<Long> distinct_summary;
    private List<String> distinct_appsname;
    /**
     * Display list of at most six rows (top five plus Others); it is replaced, not cleared, on
     * each sort.
     */
    private ArrayList<AppUsage> apps_usage;

    /**
     * Reassigned to a new AppDB on every load and in openChart, and closed at the end of each.
     */
    private AppDB app_db;

    private ListView lv_app_activity;
    private AppActivityAdapter adapter;

    /**
     * Null until the first init_chart call; that null check decides whether layout params are set
     * on the chart views.
     */
    GraphicalView mChartView1 = null;
    GraphicalView mChartView2 = null;

    private DefaultRenderer mRenderer1 = new DefaultRenderer();
    private CategorySeries mSeries1 = new CategorySeries("App Reports");

    private DefaultRenderer mRenderer2 = new DefaultRenderer();
    private CategorySeries mSeries2 = new CategorySeries("Usage Reports");

    /**
     * Indexes 0, 1 and 2 match the range types that init_data and getDay take.
     */
    private Button[] timeBtn;

    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // An action-bar window feature must be requested before setContentView, or Android throws.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_app_activity);

        // Init btn
        timeBtn = new Button[3];
        // The buttons must exist before init_data, which sets their backgrounds.
        timeBtn[0] = (Button) findViewById(R.id.todayBtn);
        timeBtn[1] = (Button) findViewById(R.id.yesterdayBtn);
        timeBtn[2] = (Button) findViewById(R.id.thisweekBtn);

        // Init listview
        lv_app_activity = (ListView) findViewById(R.id.lv_app_activity);

        // Get the data from DB
        init_data(0);

        // Sort the data
        Sort_Data_By_Consume_Time();

        // Set the adapter
        adapter = new AppActivityAdapter();
        // The adapter is created only after sorting because getCount reads apps_usage, which is
        // null until the first sort.
        lv_app_activity.setAdapter(adapter);

        timeBtn[0].setOnClickListener(this);
        timeBtn[1].setOnClickListener(this);
        timeBtn[2].setOnClickListener(this);

        // Setting the font
        Typeface fonttype = Typeface
                .createFromAsset(getAssets(), Utility.fontFiles[0]);
        timeBtn[0].setTypeface(fonttype);
        timeBtn[1].setTypeface(fonttype);
        timeBtn[2].setTypeface(fonttype);

        // Needs the sorted apps_usage, so it runs last.
        init_chart();

        // Set the onClickListener on listview
        lv_app_activity.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3)
            {
                // The row position indexes apps_usage directly, since the adapter shows one row
                // per entry in the same order.
                openChart(apps_usage.get(arg2).get_app_package(), apps_usage
                        .get(arg2).get_app_name());
            }

        });

        setTitle("APP Usage Report");
    }

    /**
     * Builds a pie chart of each row's share of total time and another of each row's start count.
     * It creates a new series and renderer every call, because CategorySeries.add appends and
     * reusing them would pile slices from earlier ranges onto the new ones.
     */
    void init_chart()
    {
        mRenderer1 = new DefaultRenderer();
        mSeries1 = new CategorySeries("App Reports - Consuming Time");
        mRenderer2 = new DefaultRenderer();
        mSeries2 = new CategorySeries("App Reports - Start Times");

        long totaltime = 0;
        for (int i = 0; i < apps_usage.size(); i++)
        {
            totaltime += apps_usage.get(i).get_consume_time();
        }

        for (int i = 0; i < apps_usage.size(); i++)
        {
            // Share rounded to a whole percent and stored as a fraction: 0.3347 becomes 33.47,
            // rounds to 33 and is stored as 0.33, which the percent format shows as 33%. If
            // totaltime is 0, the float division gives NaN, Math.round returns 0, and every slice
            // becomes 0.
            mSeries1.add(apps_usage.get(i).get_app_name(),
                    (Math.round((float) apps_usage.get(i).get_consume_time()
                            / (float) totaltime * 100.0)) / 100.0);
        }

        for (int i = 0; i < apps_usage.size(); i++)
        {
            mSeries2.add(apps_usage.get(i).get_app_name(), apps_usage.get(i)
                    .get_startup_times());
        }

        SimpleSeriesRenderer renderer = null;

        // One renderer per slice; colours cycle through Utility.COLORS by modulo, so more slices
        // than colours reuse colours from the start.
        for (int i = 0; i < mSeries1.getItemCount(); i++)
        {
            renderer = new SimpleSeriesRenderer();
            renderer.setColor(Utility.COLORS[i % Utility.COLORS.length]);
            renderer.setDisplayChartValues(true);
            renderer.setChartValuesSpacing(5);
            renderer.setChartValuesTextSize(40.0f);
            renderer.setDisplayChartValuesDistance(5);
            renderer.setChartValuesFormat(NumberFormat.getPercentInstance());
            mRenderer1.addSeriesRenderer(renderer);
        }

        // Same styling as the first chart but without the percent format, so start counts show as
        // plain numbers.
        for (int i = 0; i < mSeries2.getItemCount(); i++)
        {
            renderer = new SimpleSeriesRenderer();
            renderer.setColor(Utility.COLORS[i % Utility.COLORS.length]);
            renderer.setDisplayChartValues(true);
            renderer.setChartValuesSpacing(5);
            renderer.setChartValuesTextSize(40.0f);
            renderer.setDisplayChartValuesDistance(5);
            mRenderer2.addSeriesRenderer(renderer);
        }

        mRenderer1.setLabelsTextSize(15f);
        mRenderer2.setLabelsTextSize(15f);

        mRenderer1.setChartTitle("Time Report");
        mRenderer2.setChartTitle("Usage Report");

        mRenderer1.setChartTitleTextSize(20f);
        mRenderer2.setChartTitleTextSize(20f);

        mRenderer1.setDisplayValues(true);
        mRenderer2.setDisplayValues(true);

        mRenderer1.setPanEnabled(false);
        mRenderer2.setPanEnabled(false);

        RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.chart_view1);
        RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.chart_view2);

        // If the charts already exist, replace them; otherwise add them with
        // layout params the first time
        if (mChartView1 != null)
        {
            // Old views are removed first, so each container holds only the chart for the current
            // range.
            layout1.removeAllViews();
            layout2.removeAllViews();
            mChartView1 = ChartFactory.getPieChartView(this, mSeries1,
                    mRenderer1);
            mChartView2 = ChartFactory.getPieChartView(this, mSeries2,
                    mRenderer2);
            layout1.addView(mChartView1);
            layout2.addView(mChartView2);
        }
        else
        {
            mChartView1 = ChartFactory.getPieChartView(this, mSeries1,
                    mRenderer1);
            mChartView2 = ChartFactory.getPieChartView(this, mSeries2,
                    mRenderer2);
            // The params object is shared by both views and is set only on this first creation.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mChartView1.setLayoutParams(layoutParams);
            mChartView2.setLayoutParams(layoutParams);
            layout1.addView(mChartView1);
            layout2.addView(mChartView2);
        }

    }

    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Returns {start, end} in milliseconds for range type 0, 1 or 2; any other type leaves both at
     * 0. Formatting now as MM/dd/yyyy and parsing it back drops the time of day, giving local
     * midnight today. If parsing failed, the base would stay 0.
     */
    long[] getDay(int type)
    {
        long[] return_time = new long[2];

        SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy");
        String thisTimeStr = timeFormat.format(new Date());

        long thisTime = 0;
        try
        {
            thisTime = timeFormat.parse(thisTimeStr).getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        // today
        if (type == 0)
        {
            // Days are treated as exactly 24 hours (86,400,000 ms), which still fits in an int.
            return_time[0] = thisTime;
            return_time[1] = thisTime + 24 * 3600 * 1000;
        }

        // yesterday
        if (type == 1)
        {
            return_time[0] = thisTime - 24 * 3600 * 1000;
            return_time[1] = thisTime;
        }

        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from Sunday = 1, so week_no counts the days since Sunday. On Wednesday
        // (4) it is 3, and the week range starts three midnights back and ends at tomorrow's
        // midnight.
        int week_no = cal.get(Calendar.DAY_OF_WEEK) - 1;

        // this week
        if (type == 2)
        {
            // At most 6 × 86,400,000 = 518,400,000, so this int arithmetic does not overflow.
            return_time[0] = thisTime - week_no * 24 * 3600 * 1000;
            return_time[1] = thisTime + 24 * 3600 * 1000;
        }

        return return_time;
    }

    /**
     * Reloads all raw and per-package data for range type, which must be 0–2 because it indexes
     * timeBtn. It also marks the chosen button with the common_bg background and the others with
     * common_btn_select.
     */
    void init_data(int type)
    {
        for (int i = 0; i < timeBtn.length; i++)
        {
            timeBtn[i].setBackgroundResource(R.drawable.common_btn_select);
        }
        timeBtn[type].setBackgroundResource(R.drawable.common_bg);

        start_apps = new ArrayList<String>();
        start_times = new ArrayList<Long>();

        distinct_apps = new ArrayList<String>();
        distinct_times = new ArrayList<Integer>();
        distinct_summary = new ArrayList<Long>();
        distinct_appsname = new ArrayList<String>();

        // The settings package's records are deleted from the store itself before querying. They
        // then appear neither as rows nor as gap boundaries.
        app_db = new AppDB(this);
        
        // Remove the settings app records
        app_db.deleteAppActivity("com.android.settings");

        // Query data for specific days
        Cursor app_cursor = app_db.queryAppActivity(getDay(type));
        // The do-while is guarded by a count check because it reads the first row before testing
        // moveToNext.
        if (app_cursor.getCount() > 0)
        {
            app_cursor.moveToFirst();
            do
            {
                // Column 1 is read as the package and column 2 as the record time.
                start_apps.add(app_cursor.getString(1));
                start_times.add(app_cursor.getLong(2));
            }
            while (app_cursor.moveToNext());
        }
        app_cursor.close();

        // Query the distinct apps and the frequencies
        app_cursor = app_db.queryDistinctAppActivity(getDay(type));
        // From this query, column 0 is read as the package and column 1 as its start count.
        if (app_cursor.getCount() > 0)
        {
            app_cursor.moveToFirst();
            do
            {
                // Skip the launcher, this app and system packages
                if (app_cursor.getString(0).contains("launcher")
                        || app_cursor.getString(0).contains(
                                "com.lorlebex.appfirewall")
                        || app_cursor.getString(0).equals("com.android.systemui")
                        || app_cursor.getString(0).equals("android") )
                        continue;
                // A skipped row still advances, because continue inside a do-while jumps to the
                // moveToNext condition.
                distinct_apps.add(app_cursor.getString(0));
                distinct_times.add(app_cursor.getInt(1));
            }
            while (app_cursor.moveToNext());
        }
        app_cursor.close();

        // Calculate usage time for distinct apps
        for (int i = 0; i < distinct_apps.size(); i++)
        {

            // A package's time is the sum, over its records, of the gap to the next record of any
            // package, so the sums are only durations if the rows come in ascending time order.
            // Example: A@0, B@60000, A@90000, C@150000 gives A 60000 + 60000 = 120000, B 30000,
            // and C 0, because the final record has no successor.
            long summary = 0;
            for (int j = 0; j < start_apps.size(); j++)
            {
                if (distinct_apps.get(i).equals(start_apps.get(j)))
                {
                    if (j < start_apps.size() - 1)
                    {
                        summary += start_times.get(j + 1) - start_times.get(j);
                    }
                }
            }

            distinct_summary.add(summary);

            ApplicationInfo appinfo = null;
            try
            {
                appinfo = getPackageManager().getApplicationInfo(
                        distinct_apps.get(i), PackageManager.GET_META_DATA);
                // An empty name is added when lookup fails, so distinct_appsname stays the same
                // length as distinct_apps.
                distinct_appsname.add(getPackageManager()
                        .getApplicationLabel(appinfo).toString());

            }
            catch (PackageManager.NameNotFoundException e)
            {
                distinct_appsname.add("");
                e.printStackTrace();
            }

        }
        app_db.close();
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds and leaves out zero parts. For
     * example, 3,725,000 ms is 3725 s, which gives "1h 2min 5sec " with a trailing space; anything
     * under one second gives "".
     */
    private String ConvertTime(long time)
    {
        long hour = (time / 1000) / 3600;
        long minute = ((time / 1000) - ((time / 1000) / 3600) * 3600) / 60;
        long second = ((time / 1000) - ((time / 1000) / 3600) * 3600)
                - (((time / 1000) - ((time / 1000) / 3600) * 3600) / 60) * 60;

        String hstr = "";
        if (hour > 0)
        {
            hstr = hour + "h ";
        }

        String mstr = "";
        if (minute > 0)
        {
            mstr = minute + "min ";
        }

        String sstr = "";
        if (second > 0)
        {
            sstr = second + "sec ";
        }

        return hstr + mstr + sstr;
    }

    /**
     * Renders apps_usage rows; it reads the field on each call, so notifyDataSetChanged is enough
     * after a new list is assigned.
     */
    private class AppActivityAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return apps_usage.size();
        }

        @Override
        public Object getItem(int position)
        {

            return null;
        }

        @Override
        public long getItemId(int position)
        {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row view is inflated on every call; convertView is not used.
            View view = View.inflate(getApplicationContext(),
                    R.layout.list_item_app_activity, null);

            TextView app_position_tv = (TextView) view
                    .findViewById(R.id.app_position_tv);
            ImageView app_icon = (ImageView) view
                    .findViewById(R.id.app_icon_iv);
            TextView app_name_tv = (TextView) view
                    .findViewById(R.id.app_name_tv);
            TextView app_starttime_tv = (TextView) view
                    .findViewById(R.id.app_starttime_tv);
            TextView app_consumetime_tv = (TextView) view
                    .findViewById(R.id.app_consumetime_tv);

            // Setting the font
            Typeface fonttype = Typeface.createFromAsset(
                    getApplicationContext().getAssets(), Utility.fontFiles[0]);
            app_position_tv.setTypeface(fonttype);
            app_name_tv.setTypeface(fonttype);
            app_starttime_tv.setTypeface(fonttype);
            app_consumetime_tv.setTypeface(fonttype);

            // Texts are set before the icon lookup, so a package that no longer exists still shows
            // its texts; only the icon is left unset.
            try
            {
                app_position_tv.setText((position + 1) + ".");
                app_starttime_tv.setText("Opened " + apps_usage.get(position).get_startup_times());
                app_consumetime_tv.setText(ConvertTime(apps_usage.get(position).get_consume_time()));

                app_name_tv.setText(apps_usage.get(position).get_app_name());

                // Only the top five rows are looked up in PackageManager; position 5, the Others
                // row whose package is not real, gets the generic icon.
                if (position < 5)
                {
                    ApplicationInfo app = getPackageManager().getApplicationInfo(
                                                                                 apps_usage
                                                                                         .get(position)
                                                                                         .get_app_package(),
                                                                                 PackageManager.GET_META_DATA);

                    app_icon.setImageDrawable(getPackageManager()
                            .getApplicationIcon(app));
                }
                else
                {
                    app_icon.setImageResource(R.drawable.android);
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            return view;
        }

    }

    public void onClick(View v)
    {
        // Each button passes its range type, then sorts, refreshes the list and rebuilds the
        // charts. Sorting must come before both, because it replaces the apps_usage they read.
        switch (v.getId())
        {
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
     * Wraps each distinct package in an AppUsage, sorts them by time in descending order, keeps
     * the first five, and folds the rest into one "Others" row. For example, 8 packages give rows
     * 0–4 plus Others holding the time and starts of the last three.
     */
    void Sort_Data_By_Consume_Time()
    {
        List<AppUsage> my_apps_usage = new ArrayList<AppUsage>();
        apps_usage = new ArrayList<AppUsage>();

        for (int i = 0; i < distinct_apps.size(); i++)
        {
            AppUsage app_usage = new AppUsage();
            app_usage.set_app_name(distinct_appsname.get(i));
            app_usage.set_app_package(distinct_apps.get(i));
            app_usage.set_consume_time(distinct_summary.get(i));
            app_usage.set_startup_times(distinct_times.get(i));
            my_apps_usage.add(app_usage);
            // Logs each package name, using this app's package name as the tag.
            Log.d(this.getApplicationContext().getPackageName(),
                    distinct_apps.get(i));
        }

        Collections.sort(my_apps_usage, new Consume_Time_Comparable());

        long summary = 0;
        int times = 0;

        // Choose top 5 and OTHERS
        for (int i = 0; i < my_apps_usage.size(); i++)
        {
            if (i < 5)
            {
                apps_usage.add(my_apps_usage.get(i));
            }
            else
            {
                summary += my_apps_usage.get(i).get_consume_time();
                times += my_apps_usage.get(i).get_startup_times();
            }
        }

        // With five or fewer packages there is no Others row, so the list length equals the
        // package count.
        if (my_apps_usage.size() > 5 )
        {
            AppUsage app_usage = new AppUsage();
            app_usage.set_app_name("Others");
            app_usage.set_app_package("com.others");
            app_usage.set_consume_time(summary);
            app_usage.set_startup_times(times);
            apps_usage.add(app_usage);
        }
    }

    /**
     * Sorts by consume time, largest first.
     */
    class Consume_Time_Comparable implements Comparator<AppUsage>
    {

        // Descending by consume time
        public int compare(AppUsage lhs, AppUsage rhs)
        {
            // Comparing rather than subtracting means a long difference is never cast to the int
            // result, where it could overflow.
            return (lhs.get_consume_time() < rhs.get_consume_time()) ? 1
                    : ((lhs.get_consume_time() > rhs.get_consume_time()) ? -1 : 0);
        }
    }

    /**
     * Formats a millisecond time as a local MM/dd/yyyy string for the bar labels.
     */
    private String convertToDate(long milliseconds)
    {
        Date date = new Date(milliseconds);
        SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy");
        String dateFormatted = timeFormat.format(date);

        return dateFormatted;

    }

    /**
     * Sums package_name's gap time separately for each of the last 30 local days, today first. It
     * then launches a bar chart of the non-zero days as a separate activity.
     */
    private void openChart(String package_name, String app_name)
    {
        app_db = new AppDB(this);
        List<Long> consume_time = new ArrayList<Long>();
        List<String> consume_date = new ArrayList<String>();

        for (int i = 0; i < 30; i++)
        {
            // These reassign the same fields init_data uses; init_data recreates them before
            // reading, so the list data survives.
            start_apps = new ArrayList<String>();
            start_times = new ArrayList<Long>();

            long[] days = getBackwardDay(i);
            // Query data for specific days
            Cursor app_cursor = app_db.queryAppActivity(days);
            if (app_cursor.getCount() > 0)
            {
                app_cursor.moveToFirst();
                do
                {
                    start_apps.add(app_cursor.getString(1));
                    start_times.add(app_cursor.getLong(2));
                }
                while (app_cursor.moveToNext());
            }
            app_cursor.close();

            long summary = 0;
            for (int j = 0; j < start_apps.size(); j++)
            {
                // Same gap rule as init_data, but within a single day's records. A record whose
                // next record falls on the following day is that day's last row and adds nothing.
                if (start_apps.get(j).equals(package_name))
                {
                    if (j < start_apps.size() - 1)
                    {
                        summary += start_times.get(j + 1) - start_times.get(j);
                    }
                }
            }

            // Days with no time are dropped, so bars sit at consecutive x positions, and skipped
            // days leave no gap. Values are converted to whole seconds by integer division.
            if (summary > 0)
            {
                consume_time.add(summary / 1000);
                consume_date.add(convertToDate(days[0]));
            }

        }
        app_db.close();

        final String title = "Consume Time";
        XYSeries incomeSeries = new XYSeries(title);

        for (int i = 0; i < consume_time.size(); i++)
        {
            incomeSeries.add(i, consume_time.get(i));
        }

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(incomeSeries);

        XYSeriesRenderer incomeRenderer = new XYSeriesRenderer();
        incomeRenderer.setColor(Color.rgb(11, 230, 11));
        incomeRenderer.setFillPoints(true);
        incomeRenderer.setLineWidth(2f);
        incomeRenderer.setDisplayChartValues(true);

        XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
        // Zero numeric x labels, so only the date labels added below appear under the bars.
        multiRenderer.setXLabels(0);
        multiRenderer.setChartTitle(app_name + " - Daily Activity Report");
        multiRenderer.setChartTitleTextSize(25);
        // The x title shows the current year even if some of the 30 days fall in the previous
        // year.
        multiRenderer.setXTitle("Year " + Calendar.getInstance().get(Calendar.YEAR));
        multiRenderer.setYTitle("Seconds");
        multiRenderer.setZoomButtonsVisible(true);
        multiRenderer.setBarSpacing(0.5);
        multiRenderer.setApplyBackgroundColor(true);
        multiRenderer.setBackgroundColor(Color.BLACK);

        for (int i = 0; i < consume_time.size(); i++)
        {
            multiRenderer.addXTextLabel(i, consume_date.get(i));
        }

        multiRenderer.addSeriesRenderer(incomeRenderer);

        // The chart opens as its own activity through the intent ChartFactory builds, instead of
        // inside this layout.
        Intent intent = ChartFactory.getBarChartIntent(getBaseContext(),
                dataset, multiRenderer, BarChart.Type.DEFAULT);
        startActivity(intent);
    }

    /**
     * Returns {local midnight day_number days ago, the midnight after it}, for example {today
     * 00:00, tomorrow 00:00} for 0.
     */
    long[] getBackwardDay(int day_number)
    {
        long[] return_time = new long[2];

        SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy");
        String thisTimeStr = timeFormat.format(new Date());

        long thisTime = 0;
        try
        {
            thisTime = timeFormat.parse(thisTimeStr).getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        // The 24L makes the product a long. Without it, 29 × 86,400,000 = 2,505,600,000 would
        // exceed Integer.MAX_VALUE and wrap.
        return_time[0] = thisTime - day_number * 24L * 3600 * 1000;
        return_time[1] = thisTime - day_number * 24L * 3600 * 1000 + 24 * 3600
                * 1000;

        return return_time;
    }
}
