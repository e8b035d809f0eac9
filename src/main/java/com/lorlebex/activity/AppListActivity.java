/*
 * Shows the apps of one category, loaded from AppDB, in a list where each row has a lock checkbox.
 * The user can lock every listed app, turn auto-block on or off for the category, or open a menu
 * per app to lock or unlock it, launch it, uninstall it or move it to another category. The
 * category arrives in the intent extras "categoryType" and "categoryDescription". onCreate and
 * onResume rebuild appLists from the database through initAppLists, and each lock or category
 * change is written to AppDB before the adapter and the "Total/Block" label are refreshed.
 * Auto-block lives in the shared preference "categoryPolicy" as a run of "-id-" tokens.
 */
package com.lorlebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlebex.appfirewall.R;
import com.lorlebex.appinfo.AppDB;
import com.lorlebex.appinfo.AppInfo;
import com.lorlebex.utils.PlayMedia;
import com.lorlebex.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListActivity extends Activity implements View.OnClickListener
{
	private PackageManager packageManager;
	private AppDB app_db;
	private ListView appLockListView;
	private SharedPreferences sharedPrefs;
	private List<AppInfo> appLists;
	private PlayMedia play_media;

	/**
	 * Set to true before launching, uninstalling or re-categorizing an app, so that onStop does
	 * not kill the process while that screen is in front. onResume and a confirmed re-categorize
	 * set it back to false.
	 */
	private boolean launchfrom = false;
	/**
	 * Index, in the category dialog's list, of the item currently picked; the OK handler compares
	 * it with the initial selection.
	 */
	private int categorizedID = 0;

	/**
	 * Values below 3 index the built-in categories in Utility's arrays; 3 or more means a custom
	 * category whose "id-name" text is in categoryDescription.
	 */
	private int categoryType;
	private String categoryDescription;
	private Button blockallBtn;
	private CheckBox autoblockBtn;
	private TextView blockInfoText;
	private AppLockAdapter appLockAdapter;
	/**
	 * Id part before the first "-" of categoryDescription; for a custom category without a "-" it
	 * becomes Utility.unKnownID, otherwise it stays empty.
	 */
	private String categoryTypeStr;
	/**
	 * Sorted id-to-name map built by showCategoryDialog and kept as a field so the dialog's OK
	 * handler can look up the chosen name.
	 */
	private Map<String, String> CategoryListSortMapItems;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applist);
		appLockListView = (ListView) findViewById(R.id.appLockListView);
		app_db = new AppDB(this);
		appLists = new ArrayList<AppInfo>();
		appLockAdapter = new AppLockAdapter();
		play_media = new PlayMedia(this);
		blockallBtn = (Button) findViewById(R.id.blockallBtn);
		autoblockBtn = (CheckBox) findViewById(R.id.autoblockBtn);
		blockInfoText = (TextView) findViewById(R.id.blockInfoText);

		blockallBtn.setOnClickListener(this);
		autoblockBtn.setOnClickListener(this);

		Intent intent = getIntent();
		Bundle parabunde = intent.getExtras();
		// Missing keys fall back to "" and 0, but getExtras itself must return a bundle.
		categoryDescription = parabunde.getString("categoryDescription", "");
		categoryType = parabunde.getInt("categoryType", 0);

		initAppLists(categoryType, categoryDescription);
		appLockListView.setAdapter(appLockAdapter);

		categoryTypeStr = "";
		// For example "12-Games" gives categoryTypeStr "12".
		if (categoryDescription.indexOf("-") >= 0)
			categoryTypeStr = categoryDescription.substring(0, categoryDescription.indexOf("-"));

		String categoryTitle = "";
		if (categoryType < 3)
		{
			categoryTitle = Utility.categoryMenus[categoryType];
		}
		else
			// custom category
			if (categoryDescription.indexOf("-") >= 0)
			{
				// categoryTypeStr.length() equals the index of "-", so the end index works out to
				// the full length. For "12-Games Fun": 12 - 2 + 2 = 12, which gives "Games Fun",
				// cut to its first word "Games".
				categoryTitle = categoryDescription.substring(categoryDescription.indexOf("-") + 1, categoryDescription.length() - categoryDescription.indexOf("-")
						+ categoryTypeStr.length());
				if (categoryTitle.contains(" "))
					categoryTitle = categoryTitle.split(" ")[0];
			}
			// category error
			else
			{
				categoryTitle = "Misc";
				categoryTypeStr = Utility.unKnownID;
			}

		setTitle(categoryTitle);

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		try
		{
			// The drawable is looked up by the lowercased title; getIdentifier returns 0 when no
			// drawable has that name.
			int res_id = getApplicationContext().getResources().getIdentifier(categoryTitle.toLowerCase(), "drawable",
					getApplicationContext().getPackageName());
			// A non-numeric id makes Integer.valueOf throw NumberFormatException, a subclass of
			// IllegalArgumentException, so the catch below skips setting the icon.
			if (!categoryTypeStr.equals(""))
			{
				int categoryTypeID = Integer.valueOf(categoryTypeStr);
				int customeCategory = Integer.valueOf(Utility.unKnownID);
				// Any id numerically greater than the unknown id uses the generic custom drawable.
				if (categoryTypeID > customeCategory)
					res_id = R.drawable.custom;
			}
			getActionBar().setIcon(res_id);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}

		packageManager = getPackageManager();

		appLockListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				play_media.Play(R.raw.click);
				showOpenDialog(position);
			}
		});

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The checkbox starts checked when the policy holds the category's token. Built-in
		// categories test only their first filter id, for example "-3-" inside "-3--4-".
		String categoryPolicy = sharedPrefs.getString("categoryPolicy", "");
		if (categoryType < 3)
		{
			String categoryid = Utility.categoryFilters[categoryType][0];
			if (categoryPolicy.contains("-" + categoryid + "-"))
			{
				autoblockBtn.setChecked(true);
			}
		}
		else
		{
			if (categoryPolicy.contains("-" + categoryTypeStr + "-"))
				autoblockBtn.setChecked(true);
		}

		RelativeLayout backgroundLayout = (RelativeLayout) findViewById(R.id.backgroundLayout);
		Utility.overrideFonts(this, backgroundLayout);

	}

	private void initAppLists(int category_type, String category_description)
	{
		// Columns read: 0 name, 1 package, 2 version, 3 size, 4 update time, 6 locked flag (1
		// means locked), 7 a flag where 0 marks a user app. Rows are appended, so callers replace
		// appLists first to avoid duplicates.
		Cursor app_sursor = app_db.queryCategoryApplist(category_type, category_description);
		if (app_sursor.getCount() > 0)
		{
			app_sursor.moveToFirst();
			do
			{
				AppInfo appinfo = new AppInfo();
				appinfo.setAppIsUser(app_sursor.getInt(7) == 0 ? true : false);
				appinfo.setAppLocked(app_sursor.getInt(6) == 1 ? true : false);
				appinfo.setAppName(app_sursor.getString(0));
				appinfo.setAppSize(app_sursor.getLong(3));
				appinfo.setAppVersion(app_sursor.getString(2));
				appinfo.setPackageName(app_sursor.getString(1));
				appinfo.setUpdate(app_sursor.getLong(4));

				appLists.add(appinfo);
			} while (app_sursor.moveToNext());
		}
		app_sursor.close();
	}

	/**
	 * Volume keys change the music stream with the system volume UI shown and are consumed by
	 * returning true; back and all other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean return_value = true;
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return_value = super.onKeyDown(keyCode, event);
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}
		else
		{
			return_value = super.onKeyDown(keyCode, event);
		}
		return return_value;
	}

	/**
	 * Builds a single-choice list of every category, built-in ones first, then stored ones and
	 * custom ones, sorted by Utility.sortMap. It preselects the current category and, on OK with a
	 * different choice, stores the new category for the app and reloads the list.
	 */
	private void showCategoryDialog(final int selectedId)
	{
		final String package_name = appLists.get(selectedId).getPackageName();
		final String app_name = appLists.get(selectedId).getAppName();

		// The list is copied into an array so the loop below can remove entries from CategoryList
		// while it iterates over the array instead.
		final List<String> CategoryList = app_db.querCategoryList();
		String CategoryListStr[] = new String[CategoryList.size()];
		for (String category : CategoryList)
		{
			CategoryListStr[CategoryList.indexOf(category)] = category;
		}
		// drop the entries that belong to the built-in categories
		for (String category : CategoryListStr)
		{
			for (int i = 0; i < 3; i++)
			{
				for (int j = 0; j < Utility.categoryFilters[i].length; j++)
					if (category.startsWith(Utility.categoryFilters[i][j] + "-"))
					{
						CategoryList.remove(category);
					}
			}
		}

		// Slots 0 to 2 hold the built-in "id-name" entries; the remaining categories are placed
		// from offset 3.
		CategoryListStr = new String[CategoryList.size() + 3];

		CategoryListStr[0] = Utility.categoryIDs[0] + "-" + Utility.categoryMenus[0];
		CategoryListStr[1] = Utility.categoryIDs[1] + "-" + Utility.categoryMenus[1];
		CategoryListStr[2] = Utility.categoryIDs[2] + "-" + Utility.categoryMenus[2];

		// An empty stored category is shown as the unknown id with the name "Misc".
		for (String category : CategoryList)
			if (category.equals(""))
				CategoryListStr[CategoryList.indexOf(category) + 3] = Utility.unKnownID + "-" + "Misc";
			else
				CategoryListStr[CategoryList.indexOf(category) + 3] = category;

		Map<String, String> CategoryListMapItems = new HashMap<String, String>();
		for (int i = 0; i < CategoryListStr.length; i++)
			CategoryListMapItems.put(CategoryListStr[i].split("-")[0], (CategoryListStr[i] + "-").split("-")[1]);

		// Custom categories whose id is not yet in the map are added and counted, so the name
		// array can be sized to hold them.
		int new_category_number = 0;
		List<String> customCategoryList = app_db.queryCustomCategory();
		for (String costom_Category : customCategoryList)
		{
			if (CategoryListMapItems.get((costom_Category + "-").split("-")[0]) == null)
			{
				CategoryListMapItems.put((costom_Category + "-").split("-")[0], (costom_Category + "-").split("-")[1]);
				new_category_number++;
			}
		}

		CategoryListSortMapItems = Utility.sortMap(CategoryListMapItems);

		final List<String> CategoryListItemsID = new ArrayList<String>();
		String CategoryListItemsName[] = new String[CategoryListStr.length + new_category_number];
		int i = 0;
		for (String sort_category : CategoryListSortMapItems.keySet())
		{
			CategoryListItemsID.add(sort_category);
			// Only the first word of each name is shown: "Games Fun" becomes "Games".
			CategoryListItemsName[i] = (CategoryListSortMapItems.get(CategoryListItemsID.get(i)) + " ").split(" ")[0];
			i++;
		}

		String appCategoryID = "";
		if (categoryType < 3)
			appCategoryID = Utility.categoryIDs[categoryType];
		else
			// custom category
			if (categoryDescription.contains("-"))
				appCategoryID = (categoryDescription + "-").split("-")[0];
			// category error
			else
				appCategoryID = Utility.unKnownID;
		// This is -1 when the current id is not among the listed ids, and then no item starts
		// checked.
		final int categorySelected = CategoryListItemsID.indexOf(appCategoryID);
		Drawable appicon = null;
		try
		{
			appicon = getPackageManager().getApplicationIcon(package_name);
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}

		System.out.println("categoryType-categoryDescription=" + categoryType + "-" + categoryDescription);
		// Resetting to the initial selection means pressing OK without picking anything writes
		// nothing.
		categorizedID = categorySelected;
		AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
		builderDialog.setCancelable(true).setTitle(app_name).setIcon(appicon)
				.setSingleChoiceItems(CategoryListItemsName, categorySelected, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						play_media.Play(R.raw.click);
						categorizedID = which;
					}
				}).setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						play_media.Play(R.raw.click);
						if (categorySelected != categorizedID)
						{

							String SelectedCategoryID = CategoryListItemsID.get(categorizedID);
							String SelectedCategoryStr = CategoryListSortMapItems.get(SelectedCategoryID);
							int dataCategoryID = 0;
							String dataCategoryStr = SelectedCategoryID + "-" + SelectedCategoryStr;

							// A built-in id is stored as that category's first filter id, both as
							// the number and as the string prefix. Any other id keeps
							// dataCategoryID 0 and the string "id-name", and the unknown id is
							// stored as an empty string.
							for (int i = 0; i < Utility.categoryIDs.length; i++)
							{
								if (Utility.categoryIDs[i].equals(SelectedCategoryID))
								{
									String appCategoryID = Utility.categoryFilters[i][0];
									dataCategoryID = Integer.valueOf(appCategoryID);
									dataCategoryStr = appCategoryID + "-" + SelectedCategoryStr;
								}
							}
							if (SelectedCategoryID.equals(Utility.unKnownID))
								dataCategoryStr = "";

							app_db.updateAppCategory(package_name, dataCategoryID, dataCategoryStr);
							// The list is reloaded, so an app moved to another category drops out
							// of this screen.
							appLists = new ArrayList<AppInfo>();
							initAppLists(categoryType, categoryDescription);
							appLockAdapter.notifyDataSetChanged();

							// This undoes the true set when the menu opened this dialog.
							launchfrom = false;
							updateBlockLabel();

						}
						dialog.dismiss();

					}
				}).setNegativeButton("Cancel", null).show();
	}

	/**
	 * Menu indexes are 0 lock toggle, 1 open, 2 uninstall and 3 re-categorize; the actions under
	 * the if statements below follow that order.
	 */
	private void showOpenDialog(final int selectedId)
	{
		final String package_name = appLists.get(selectedId).getPackageName();
		final String app_name = appLists.get(selectedId).getAppName();
		final boolean locked = appLists.get(selectedId).getAppLocked();

		CharSequence[] optionItems = new CharSequence[4];
		optionItems[0] = locked ? "Unlock" : "Lock";
		optionItems[1] = "Open";
		optionItems[2] = "Uninstall";
		optionItems[3] = "Re-Categorize";
		Drawable appicon = null;
		try
		{
			appicon = getPackageManager().getApplicationIcon(package_name);
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}

		AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
		builderDialog.setTitle(app_name).setIcon(appicon).setItems(optionItems, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0)
				{
					if (locked)
					{
						play_media.Play(R.raw.unlock);
					}
					else
					{
						play_media.Play(R.raw.lock);
					}
					// Writes 1 for locked and 0 for unlocked, the same flag initAppLists reads
					// from column 6.
					app_db.updateApplist(package_name, locked ? 0 : 1);
					appLists.get(selectedId).setAppLocked(!locked ? true : false);
					appLockAdapter.notifyDataSetChanged();
					updateBlockLabel();
				}

				if (which == 1)
				{

					play_media.Play(R.raw.click);
					PackageManager pm = getPackageManager();
					Intent intent = pm.getLaunchIntentForPackage(package_name);

					// Packages with no launch intent are ignored, so no launch or preference write
					// happens for them.
					if (intent != null)
					{
						launchfrom = true;
						// The preference is committed before startActivity so it is stored by the
						// time the other app starts.
						sharedPrefs.edit().putBoolean("launchFromMe", true).commit();
						startActivity(intent);
					}
				}

				if (which == 2)
				{
					// Keeps onStop from killing the process while the system uninstall screen
					// covers this activity.
					launchfrom = true;

					play_media.Play(R.raw.click);
					Uri packageURI = Uri.parse("package:" + package_name);
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
					startActivity(uninstallIntent);
				}

				if (which == 3)
				{
					launchfrom = true;
					play_media.Play(R.raw.click);
					showCategoryDialog(selectedId);
				}
			}
		});

		AlertDialog alertDialog = builderDialog.create();
		alertDialog.show();
	}

	protected void onResume()
	{
		super.onResume();

		// Reloading here picks up changes made elsewhere, such as an uninstalled app, and also
		// replaces the list onCreate has just filled.
		appLists = new ArrayList<AppInfo>();
		initAppLists(categoryType, categoryDescription);
		appLockAdapter.notifyDataSetChanged();
		launchfrom = false;
		updateBlockLabel();
	}

	private void updateBlockLabel()
	{
		int appLockedNumber = 0;
		for (int i = 0; i < appLists.size(); i++)
			if (appLists.get(i).getAppLocked())
				appLockedNumber++;

		// For example "Total 5    Block 2".
		blockInfoText.setText("Total " + appLists.size() + "    " + "Block " + appLockedNumber);

	}

	protected void onStop()
	{
		super.onStop();
		// When the app as a whole has gone to the background and no launch or uninstall was
		// started from here, the process kills itself.
		if (Utility.isApplicationSentToBackground(AppListActivity.this))
		{
			if (!launchfrom)
			{
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(blockallBtn))
		{
			play_media.Play(R.raw.lock);
			// Each listed app is set to locked in memory and its locked flag written to the
			// database, one update per app.
			for (int i = 0; i < appLists.size(); i++)
			{
				appLists.get(i).setAppLocked(true);
				app_db.updateApplist(appLists.get(i).getPackageName(), appLists.get(i).getAppLocked() ? 1 : 0);
			}
			appLockAdapter.notifyDataSetChanged();
			updateBlockLabel();
		}

		if (v.equals(autoblockBtn))
		{
			play_media.Play(R.raw.click);
			if (categoryType < 3)
			{
				if (autoblockBtn.isChecked())
				{

					String categoryPolicy = sharedPrefs.getString("categoryPolicy", "");
					// Every filter id of the built-in category is added to the policy. Removing a
					// token before appending it keeps each one only once: "-3-" with filters 3 and
					// 4 becomes "-3--4-".
					for (int i = 0; i < Utility.categoryFilters[categoryType].length; i++)
					{
						categoryPolicy = categoryPolicy.replace("-" + Utility.categoryFilters[categoryType][i] + "-", "");
						categoryPolicy += "-" + Utility.categoryFilters[categoryType][i] + "-";

					}
					sharedPrefs.edit().putString("categoryPolicy", categoryPolicy).commit();
					System.out.println(categoryPolicy);
				}
				else
				{
					String categoryPolicy = sharedPrefs.getString("categoryPolicy", "");
					for (int i = 0; i < Utility.categoryFilters[categoryType].length; i++)
					{
						// Unchecking removes every filter id of the category from the policy
						// string.
						categoryPolicy = categoryPolicy.replace("-" + Utility.categoryFilters[categoryType][i] + "-", "");

					}
					sharedPrefs.edit().putString("categoryPolicy", categoryPolicy).commit();
					System.out.println(categoryPolicy);
				}
			}
			else
			{
				if (autoblockBtn.isChecked())
				{
					String categoryPolicy = sharedPrefs.getString("categoryPolicy", "");
					// A custom category adds or removes its single id token the same way.
					categoryPolicy = categoryPolicy.replace("-" + categoryTypeStr + "-", "");
					categoryPolicy += "-" + categoryTypeStr + "-";
					sharedPrefs.edit().putString("categoryPolicy", categoryPolicy).commit();
					System.out.println(categoryPolicy);
				}
				else
				{
					String categoryPolicy = sharedPrefs.getString("categoryPolicy", "");
					categoryPolicy = categoryPolicy.replace("-" + categoryTypeStr + "-", "");

					sharedPrefs.edit().putString("categoryPolicy", categoryPolicy).commit();
					System.out.println(categoryPolicy);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
		// The action bar home button closes this screen.
		case android.R.id.home:
			finish();
			break;
		}

		return true;
	}

	/**
	 * Rows are read from appLists by position; getItem and getItemId are not used, since clicks
	 * pass only the position.
	 */
	public class AppLockAdapter extends BaseAdapter
	{

		public int getCount()
		{
			return appLists.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A recycled row reuses the views cached in its tag; a new row is inflated, its views
			// found once, and the font loaded from assets.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_applist, parent, false);

				holder = new ViewHolder();
				holder.app_icon = (ImageView) convertView.findViewById(R.id.app_icon_iv);
				holder.app_name = (TextView) convertView.findViewById(R.id.app_name_tv);
				holder.app_update = (TextView) convertView.findViewById(R.id.app_update_tv);
				holder.app_check = (CheckBox) convertView.findViewById(R.id.app_check_cb);

				Typeface fonttype = Typeface.createFromAsset(getApplicationContext().getAssets(), Utility.fontFiles[0]);
				holder.app_name.setTypeface(fonttype);
				holder.app_update.setTypeface(fonttype);
				convertView.setTag(holder);

			}
			else
			{

				holder = (ViewHolder) convertView.getTag();
			}

			Drawable appicon = null;
			try
			{
				appicon = getPackageManager().getApplicationIcon(appLists.get(position).getPackageName());
			}
			catch (PackageManager.NameNotFoundException e1)
			{
				e1.printStackTrace();
			}
			holder.app_icon.setImageDrawable(appicon);
			holder.app_name.setText(appLists.get(position).getAppName());
			// The update time is shown as a date in month/day/year order.
			holder.app_update.setText(Utility.convertLongToDate(appLists.get(position).getUpdate(), "MM/dd/yyyy"));
			holder.app_check.setChecked(appLists.get(position).getAppLocked());
			// Rows are recycled, so the current position is stored as the tag and the listener
			// below reads the index from it on each click.
			holder.app_check.setTag(position + "");

			holder.app_check.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					int index = Integer.parseInt(v.getTag().toString());
					// The toggle flips the stored state rather than reading the checkbox; no
					// adapter refresh is needed because the checkbox already shows the new state.
					if (!appLists.get(index).getAppLocked())
					{
						play_media.Play(R.raw.lock);
						appLists.get(index).setAppLocked(true);
					}
					else
					{
						play_media.Play(R.raw.unlock);
						appLists.get(index).setAppLocked(false);
					}

					app_db.updateApplist(appLists.get(index).getPackageName(), appLists.get(index).getAppLocked() ? 1 : 0);

					updateBlockLabel();
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches one row's child views so getView need not look them up again when a row is reused.
	 */
	static class ViewHolder
	{
		ImageView app_icon;
		TextView app_name;
		TextView app_update;
		CheckBox app_check;
	}

}
