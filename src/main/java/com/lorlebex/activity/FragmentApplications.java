/*
 * Shows the installed apps stored in a local database as a list that can be searched, and lets the
 * user block or unblock each app, open it, uninstall it or change its category. onCreateView and
 * onResume fill appLists from the database through initAppLists, then point the adapter at that
 * list; a name filter swaps in a new list holding the same AppInfo objects, so a lock change made
 * through either list is seen by both. The launchfrom flag is set when the user leaves for another
 * app from here, and onStop reads it to decide whether to end the process.
 */
package com.lorlebex.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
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

public class FragmentApplications extends Fragment
{
	private List<AppInfo> appLists;
	private AppLockAdapter appLockAdapter;
	private Context mContext;
	private ListView appLockListView;
	private AppDB app_db;
	private PlayMedia play_media;
	private TextView blockInfoText;
	/**
	 * True while the user is leaving for another app from this fragment; onStop then skips killing
	 * the process.
	 */
	private boolean launchfrom = false;
	/**
	 * Index in the category dialog's list that is currently chosen, shared between the radio-item
	 * listener and the OK listener.
	 */
	private int categorizedID = 0;
	private SharedPreferences sharedPrefs;
	/**
	 * Last search text typed, passed to the adapter's filter.
	 */
	private String filterstr = "";
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the search view is not set up.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity().getApplicationContext();
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		View mymainView = inflater.inflate(R.layout.fragment_b, container, false);
		appLockListView = (ListView) mymainView.findViewById(R.id.appLockListView);
		app_db = new AppDB(mContext); 
		appLists = new ArrayList<AppInfo>();
		appLockAdapter = new AppLockAdapter();
		play_media = new PlayMedia(mContext);
		// initAppLists must run before setAdapterData, because setAdapterData only keeps a
		// reference to the list as it is at that moment.
		initAppLists();
		appLockAdapter.setAdapterData();
		appLockListView.setAdapter(appLockAdapter);
		blockInfoText = (TextView) mymainView.findViewById(R.id.blockInfoText);

		appLockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Show the options dialog for the app
				play_media.Play(R.raw.click);
				// position indexes the adapter's current, possibly filtered, list and not
				// appLists.
				showOpenDialog(position);
			}
		});

		return mymainView;
	}

	private void initAppLists() {
		// Column indexes are fixed by the query: 0 name, 1 package, 2 version, 3 size, 4 update
		// time, 6 lock flag, 7 system flag, 8 category string; an empty cursor leaves appLists
		// empty.
		Cursor app_sursor = app_db.queryCategoryApplist();
		if (app_sursor.getCount() > 0) {
			app_sursor.moveToFirst();
			do {
				AppInfo appinfo = new AppInfo();
				// A value of 0 in column 7 marks a user app; any other value marks it as not a
				// user app.
				appinfo.setAppIsUser(app_sursor.getInt(7) == 0 ? true : false);
				appinfo.setAppLocked(app_sursor.getInt(6) == 1 ? true : false);
				appinfo.setAppName(app_sursor.getString(0));
				appinfo.setAppSize(app_sursor.getLong(3));
				appinfo.setAppVersion(app_sursor.getString(2));
				appinfo.setPackageName(app_sursor.getString(1));
				appinfo.setUpdate(app_sursor.getLong(4));
				appinfo.setAppCategory(app_sursor.getString(8));
				appLists.add(appinfo);
			} while (app_sursor.moveToNext());
		}
		app_sursor.close();
	}
	
	/**
	 * Counts the locked apps in the full list, not the filtered one, so the totals ignore the
	 * search text.
	 */
	private void updateBlockLabel(){
		int appLockedNumber = 0 ;
		for(int i=0;i<appLists.size();i++){
			if(appLists.get(i).getAppLocked()){
				appLockedNumber++;
			}
		}
		blockInfoText.setText("Total " + appLists.size() + "    Block " + appLockedNumber);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A new list is built so that entries for apps removed or changed while the fragment was
		// paused are dropped; setAdapterData then clears any active filter result.
		appLists = new ArrayList<AppInfo>();
		initAppLists();
		appLockAdapter.setAdapterData();
		appLockAdapter.notifyDataSetChanged();
		launchfrom = false;
		
		updateBlockLabel();
	}

	/**
	 * Serves rows from filteredData, which is either appLists itself or a filter result holding
	 * the same AppInfo objects.
	 */
	public class AppLockAdapter extends BaseAdapter {
		ItemFilter mFilter = new ItemFilter();
		private List<AppInfo> filteredData = null;

		public void setAdapterData() {
			filteredData = appLists;
		}
		@Override
		public int getCount() {
			return filteredData.size();
		}

		@Override
		public Object getItem(int position) {
			return filteredData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id, so ids change whenever the filter changes.
			return position;
		}

		public Filter getFilter() {
			return mFilter;
		}

		/**
		 * Matches by case-insensitive substring of the app name; an empty constraint matches every
		 * app, which brings back the whole list.
		 */
		private class ItemFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				String filterString = constraint.toString().toLowerCase();

				FilterResults results = new FilterResults();

				// Always filters the current appLists, so a filter started after a reload sees the
				// new data.
				List<AppInfo> list = appLists;

				List<AppInfo> appInfoList_filter = new ArrayList<AppInfo>();
				String app_name;
				for (AppInfo appInfo : list) {
					app_name = appInfo.getAppName().toLowerCase();
					if (app_name.contains(filterString)) {
						appInfoList_filter.add(appInfo);
					}
				}

				results.values = appInfoList_filter;
				results.count = appInfoList_filter.size();

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Replaces the reference to appLists with the new list until setAdapterData is
				// called again.
				filteredData = (ArrayList<AppInfo>) results.values;
				notifyDataSetChanged();
			}

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(R.layout.item_applist, parent, false);
				holder = new ViewHolder();
				holder.app_icon = ((ImageView) convertView.findViewById(R.id.app_icon_iv));
				holder.app_name = ((TextView) convertView.findViewById(R.id.app_name_tv));
				holder.app_update = ((TextView) convertView.findViewById(R.id.app_update_tv));
				holder.app_category = ((TextView) convertView.findViewById(R.id.app_category_tv));
				holder.app_check = ((CheckBox) convertView.findViewById(R.id.app_check_cb));
				
				// The typeface is loaded only when a row is first inflated; recycled rows keep the
				// one already set.
				Typeface fonttype = Typeface.createFromAsset(mContext.getAssets(), Utility.fontFiles[0]);
				holder.app_name.setTypeface(fonttype);
				holder.app_update.setTypeface(fonttype);
				holder.app_category.setTypeface(fonttype);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Drawable appicon = null;
			try {
				// An app missing from the package manager leaves the icon null, so the row shows
				// no image.
				appicon = mContext.getPackageManager().getApplicationIcon(filteredData.get(position).getPackageName());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			holder.app_icon.setImageDrawable(appicon);
			holder.app_name.setText(filteredData.get(position).getAppName());
			holder.app_update.setText(Utility.convertLongToDate(filteredData.get(position).getUpdate(), "MM/dd/yyyy"));
			holder.app_category.setText(getCategoryText(filteredData.get(position).getAppCategory()));
			holder.app_check.setChecked(filteredData.get(position).getAppLocked());
			// The position is stored as a string tag so the click listener reads the row's current
			// position even after the view is recycled.
			holder.app_check.setTag(position+"");
			holder.app_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int id = Integer.parseInt(view.getTag().toString());
					// Toggles the flag on the shared AppInfo object, then writes 1 or 0 to the
					// database for that package.
					if(!filteredData.get(id).getAppLocked()){
						play_media.Play(R.raw.lock);
						filteredData.get(id).setAppLocked(true);
					}
					else{
						play_media.Play(R.raw.unlock);
						filteredData.get(id).setAppLocked(false);
					}
					app_db.updateApplist(filteredData.get(id).getPackageName(), filteredData.get(id).getAppLocked()?1:0);
					updateBlockLabel();
				}
			});
			
			return convertView;
		}
	}
	/**
	 * Caches the row's child views on the row view so getView does not look them up again when the
	 * row is reused.
	 */
	static class ViewHolder {
		ImageView app_icon;
		TextView app_name;
		TextView app_update;
		TextView app_category;
		CheckBox app_check;
	}


	private void showOpenDialog(int id) {
		// Reads from the adapter, so the item matches what the user tapped while a filter is
		// active.
		AppInfo selectedApp = (AppInfo) appLockAdapter.getItem(id);
		final int selectedId = id;
		final String package_name = selectedApp.getPackageName();
		final String app_name = selectedApp.getAppName();
		final boolean locked = selectedApp.getAppLocked();
		
		CharSequence items[] = new CharSequence[4];
		// The first item's label depends on the current lock state, and the listener below
		// reverses that same state.
		items[0] = locked ? "Unlock" : "Lock";
		items[1] = "Open";
		items[2] = "Uninstall";
		items[3] = "Re-Categorize";

		Drawable appicon = null;
		try {
			appicon = mContext.getPackageManager().getApplicationIcon(package_name);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		AlertDialog.Builder builderDialog = new AlertDialog.Builder(getActivity());
		builderDialog.setTitle(app_name).setIcon(appicon).setItems(items,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							if(locked) {play_media.Play(R.raw.unlock);}
							else {play_media.Play(R.raw.lock);}
							
							// Finds the app's index in the full list by package name, because the
							// filtered position can differ; for example, item 1 of a three-item
							// filter may be entry 7 of appLists.
							int re_selectedId = selectedId;
							for(AppInfo appInfo : appLists) {
								if (appInfo.getPackageName().equals(package_name)) {
									re_selectedId  = appLists.indexOf(appInfo);
								}
							}
							
							app_db.updateApplist(package_name, locked?0:1);
							// Sets the opposite of the lock state captured when the dialog opened.
							appLists.get(re_selectedId).setAppLocked(!locked?true:false);
							appLockAdapter.notifyDataSetChanged();
							updateBlockLabel();
						}
						if (which == 1) {
							play_media.Play(R.raw.click);
							PackageManager pm = mContext.getPackageManager();

							Intent intent = pm.getLaunchIntentForPackage(package_name);
							if (null != intent) {
								// Setting launchfrom keeps onStop from ending the process while
								// the launched app is in front.
								launchfrom = true; // launch from App itself
								// commit writes the preference synchronously before the other app
								// starts.
								sharedPrefs.edit().putBoolean("launchFromMe", true).commit();
								mContext.startActivity(intent);
							}
						}
						if (which == 2) {
							launchfrom = true;
							play_media.Play(R.raw.click);
							// ACTION_DELETE with a package: URI asks the system to uninstall that
							// package.
							Uri packageURI = Uri.parse("package:" + package_name);
							Intent uninstallIntent = new Intent(
									Intent.ACTION_DELETE, packageURI);
							startActivity(uninstallIntent);
						}
						if (which == 3) {
							launchfrom = true;
							play_media.Play(R.raw.click);
							
							int re_selectedId = selectedId;
							for(AppInfo appInfo : appLists) {
								if (appInfo.getPackageName().equals(package_name)) {
									re_selectedId  = appLists.indexOf(appInfo);
								}
							}
							// Passes an index into appLists, which is what showCategoryDialog
							// reads.
							showCategoryDialog(re_selectedId);
						}
					}
				});
		AlertDialog alertDialog = builderDialog.create();
		alertDialog.show();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends the whole process when the app has gone to the background by any route other than
		// the open, uninstall or re-categorize actions here.
		if (Utility.isApplicationSentToBackground(mContext) && !launchfrom)
			android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Turns a stored "id-name" category into a one-word label; for "5-Tools" the padded "5-Tools-"
	 * splits into id "5" and name "Tools".
	 */
	private String getCategoryText(String categoryStr){
		String categoryText = "";
		if(!categoryStr.equals("")) {
			String categoryID = categoryStr+"-";
			categoryID = categoryID.split("-")[0];
			categoryText = categoryStr+"-";
			categoryText = categoryText.split("-")[1];
			List<String> categoryList = new ArrayList<String>();
			for(int i=0;i<Utility.categoryFiltersExclude.length;i++){
				categoryList.add(Utility.categoryFiltersExclude[i]);
			}
			// When the id appears in categoryFiltersExclude, the label becomes the menu name of
			// whichever of the three filter groups holds that id; a later group overrides an
			// earlier one.
			if(categoryList.contains(categoryID)){
				for(int j=0;j<3;j++){
					categoryList = new ArrayList<String>();
					for(int k=0;k<Utility.categoryFilters[j].length;k++){
						categoryList.add(Utility.categoryFilters[j][k]);
					}
					if(categoryList.contains(categoryID)) categoryText = Utility.categoryMenus[j];
				}
			}
		}
		else {
			// An empty category string is shown as Misc.
			categoryText = "Misc"; 
		}
		
		// Keeps only the first word, so "Social Media" becomes "Social".
		return (categoryText+" ").split(" ")[0];
	}
	
	/**
	 * id must index appLists. The dialog lists built-in categories, Misc, and custom categories
	 * read from the database, and it writes the chosen one back.
	 */
	private void showCategoryDialog(int id){
		final String package_name = appLists.get(id).getPackageName();
		final String app_name = appLists.get(id).getAppName();
		String app_category = appLists.get(id).getAppCategory();
		String app_category_id = null;
		
		Map<String, String> CategoryListItems = new HashMap<String, String>();
		List<String> CategoryList = app_db.queryCustomCategory();
		for(int i=0;i<Utility.categoryIDs.length;i++) {
			CategoryListItems.put(Utility.categoryIDs[i], Utility.categoryMenus[i]);
		}
		// Misc is keyed by Utility.unKnownID, so a custom category with that id would replace it
		// in the next loop.
		CategoryListItems.put(Utility.unKnownID, "Misc");
		// Custom categories ("id-name") override the default names
		for(int j=0;j<CategoryList.size();j++){
			String customCategory = CategoryList.get(j)+"-";
			CategoryListItems.put(customCategory.split("-")[0], customCategory.split("-")[1]);
		}
		
		int temp = 0;
		// The order of the dialog items follows the key order of the map returned by
		// Utility.sortMap; CategoryListItemsID keeps the ids in that same order so an item index
		// maps back to its id.
		Map<String, String> CategoryListSortMapItems = Utility.sortMap(CategoryListItems);
		final String[] CategoryListItemsName = new String[CategoryListSortMapItems.size()];
		final List<String> CategoryListItemsID = new ArrayList<String>();
		for (String key : CategoryListSortMapItems.keySet()) {
			CategoryListItemsID.add(key);
			CategoryListItemsName[temp] = CategoryListSortMapItems.get(CategoryListItemsID.get(temp))+" ";
			// Display names are cut to their first word, as in getCategoryText.
			CategoryListItemsName[temp] = CategoryListItemsName[temp].split(" ")[0];
			temp++;
		}
		
		if(app_category.equals("")) app_category_id = Utility.unKnownID;
		else {
			// The stored id becomes its group's id from categoryIDs when it appears in one of the
			// three filter groups, so the matching group item is preselected.
			app_category_id = app_category+"-";
			app_category_id = app_category_id.split("-")[0];
			for(int j=0;j<3;j++){
				List<String> CategoryIDs = new ArrayList<String>();
				for(int k=0;k<Utility.categoryFilters[j].length;k++){
					CategoryIDs.add(Utility.categoryFilters[j][k]);
				}
				if(CategoryIDs.contains(app_category_id)) app_category_id = Utility.categoryIDs[j];
			}
		}
		
		// indexOf returns -1 when the id is not listed, and the dialog then starts with no item
		// checked.
		final int categorySelected = CategoryListItemsID.indexOf(app_category_id);
		categorizedID = categorySelected;
		Drawable appicon = null;
		try {
			appicon = mContext.getPackageManager().getApplicationIcon(package_name);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		AlertDialog.Builder builderDialog = new AlertDialog.Builder(getActivity());
		builderDialog.setCancelable(true).setTitle(app_name).setIcon(appicon).setSingleChoiceItems(CategoryListItemsName, categorySelected, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				play_media.Play(R.raw.click);
				categorizedID = whichButton;
			}
		}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				play_media.Play(R.raw.click);
				// Nothing is written when the choice is unchanged from the one preselected.
				if(categorySelected != categorizedID)
				{
					String SelectedCategoryID = CategoryListItemsID.get(categorizedID);
					String SelectedCategoryStr = CategoryListItems.get(SelectedCategoryID);
					String appCategoryID;
					int dataCategoryID = 0;
					String dataCategoryStr = SelectedCategoryID+"-"+SelectedCategoryStr;
					
					// A built-in group is stored as the first id of its filter group, both as an
					// int and as the prefix of the string; any other choice keeps the numeric id 0
					// and stores "id-name".
					for(int i=0;i<Utility.categoryIDs.length;i++){
						if(Utility.categoryIDs[i].equals(SelectedCategoryID)){
							appCategoryID = Utility.categoryFilters[i][0];
							dataCategoryID = Integer.valueOf(appCategoryID).intValue();
							dataCategoryStr = appCategoryID + "-" + SelectedCategoryStr;
						}
					}
					
					// Misc is stored as an empty string, which getCategoryText and this dialog
					// read back as Misc.
					if(SelectedCategoryID.equals(Utility.unKnownID)) {dataCategoryStr = "";} // Misc
					
					// Update DB AppData Category
					app_db.updateAppCategory(package_name, dataCategoryID, dataCategoryStr);
					
					// Re-update data
					appLists = new ArrayList<AppInfo>();
					// Reloads everything from the database so the new category text is shown, then
					// resets the adapter to the full list.
					initAppLists();
					appLockAdapter.setAdapterData();
					appLockAdapter.notifyDataSetChanged();
					launchfrom = false;
					
					updateBlockLabel();
					
					dialog.dismiss();
				} else
					dialog.dismiss();
			}
		}).setNegativeButton("Cancel", null).show();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates through the activity's menu inflater rather than the one passed in.
		getActivity().getMenuInflater().inflate(R.menu.application, menu);

		android.widget.SearchView searchView = null;

		SearchManager searchManager = (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);

		searchView = (android.widget.SearchView) menu.findItem(R.id.action_search).getActionView();
		// Links the search view to the host activity's searchable configuration.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

		android.widget.SearchView.OnQueryTextListener queryListener = new android.widget.SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				filterstr = newText;
				// Filtering runs on each keystroke; the submit handler below does nothing.
				appLockAdapter.getFilter().filter(filterstr);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves the search view's default submit handling in place.
				return false;
			}
		};

		searchView.setOnQueryTextListener(queryListener);
		searchView.setOnCloseListener(new android.widget.SearchView.OnCloseListener() {
			@Override
			public boolean onClose()
			{
				filterstr = "";
				// Clearing the filter string makes every name match, so the list shows all apps
				// again.
				appLockAdapter.getFilter().filter(filterstr);
				return false;
			}
		});
	}
}
