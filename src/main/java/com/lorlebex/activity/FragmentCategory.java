/*
 * Lists app categories, each with a block checkbox. It stores which categories are blocked as
 * "-id-" tokens in the shared preference "categoryPolicy" and applies each toggle to AppDB through
 * blockByCategory. onResume and every toggle refresh in the same order: reload rows from
 * queryCategorylistCount, rebuild the per-row checked map from the preference string, notify the
 * adapter, then redraw the totals label. Rows below index 3 stand for groups of filter ids from
 * Utility.categoryFilters. Every later row stands for one id, taken from its second field before
 * the first '-'. Tapping a row opens AppListActivity for that category.
 */
package com.lorlebex.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlebex.appfirewall.R;
import com.lorlebex.appinfo.AppDB;
import com.lorlebex.utils.PlayMedia;
import com.lorlebex.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentCategory extends Fragment{

	private TextView blockInfoText;
	private ListView categoryListView;
	/**
	 * Rows from AppDB. Element 0 reads "name:blocked/total", and element 1 starts with a numeric
	 * category id followed by '-', as getView and the policy methods parse them.
	 */
	private List<String[]> categoryLists;
	private Context mContext;
	private AppDB app_db;
	/**
	 * Maps row position to checked state. getCategoryPolicy fills keys 0 to size-1 with no gaps,
	 * which updateBlockLabel and getView rely on when they call get(position) and unbox the
	 * result.
	 */
	private Map<Integer, Boolean> categoryPolicy;
	private CategoryAdapter categoryAdapter;
    private SharedPreferences sharedPrefs;
    private PlayMedia play_media;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    mContext = this.getActivity().getApplicationContext();
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		View myFragmentView = (View)inflater.inflate(R.layout.fragment_a, container, false);

		blockInfoText = (TextView)myFragmentView.findViewById(R.id.blockInfoText);
		categoryListView = (ListView)myFragmentView.findViewById(R.id.categoryListView);
		
		app_db = new AppDB(this.getActivity().getApplicationContext());
		play_media = new PlayMedia(this.getActivity().getApplicationContext());
		categoryLists = new ArrayList<String[]>();
		categoryPolicy = new HashMap<Integer, Boolean>();
		
		categoryAdapter = new CategoryAdapter();
		categoryListView.setAdapter(categoryAdapter);
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				play_media.Play(R.raw.click);
				Intent applist = new Intent(mContext, AppListActivity.class);
				Bundle parabundle = new Bundle();
				// The extras carry the row position and its raw second field, so AppListActivity
				// receives the id string together with whatever follows the '-'.
				parabundle.putInt("categoryType", position);
				parabundle.putString("categoryDescription", categoryLists.get(position)[1]);
				applist.putExtras(parabundle);
				startActivity(applist);
			}
		});
		return myFragmentView;
	}
	
	/**
	 * Writes the new state for row categoryId into the preference and the database, then refreshes
	 * everything from storage, so getCategoryPolicy at the end overwrites the put into
	 * categoryPolicy below.
	 */
	private void UpdateCategoryPolicy(boolean checkStatus, int categoryId){
		String categoryTypeStr = Utility.unKnownID;
		
		categoryPolicy.put(categoryId, checkStatus);
		
		// Rows 0 to 2 are group rows that cover several filter ids each, so checking or unchecking
		// one touches every id in its group.
		if(categoryId < 3){
			if(checkStatus){
				
				String categoryPolicy = sharedPrefs.getString("categoryPolicy", "");
				for(int i=0; i < Utility.categoryFilters[categoryId].length; i++){
					
					// Removing the token before appending keeps each id at most once: with "-5-"
					// already stored, blocking 5 again still yields "-5-" rather than "-5--5-".
					categoryPolicy = categoryPolicy.replace("-"+Utility.categoryFilters[categoryId][i]+"-", "");
					categoryPolicy += "-" + Utility.categoryFilters[categoryId][i] + "-";
					
					app_db.blockByCategory(Utility.categoryFilters[categoryId][i], 1);
				}
				sharedPrefs.edit().putString("categoryPolicy", categoryPolicy).commit();
			}
			else{
				String categoryPolicy = sharedPrefs.getString("categoryPolicy", "");
				for(int i=0; i < Utility.categoryFilters[categoryId].length; i++){
					
					categoryPolicy = categoryPolicy.replace("-"+Utility.categoryFilters[categoryId][i]+"-", "");
					
					app_db.blockByCategory(Utility.categoryFilters[categoryId][i], 0);
				}
				sharedPrefs.edit().putString("categoryPolicy", categoryPolicy).commit();
			}
		}
		else{
			
			// With no '-' in the second field the type stays Utility.unKnownID; with "12-abc" it
			// becomes "12".
			if(categoryLists.get(categoryId)[1].contains("-")){
				categoryTypeStr = categoryLists.get(categoryId)[1].substring(0, categoryLists.get(categoryId)[1].indexOf("-"));
			}
			
			if(checkStatus){
				String categoryPolicy = sharedPrefs.getString("categoryPolicy", "");
				categoryPolicy = categoryPolicy.replace("-"+categoryTypeStr+"-", "");
				categoryPolicy += "-" + categoryTypeStr + "-";
				sharedPrefs.edit().putString("categoryPolicy", categoryPolicy).commit();
				
				app_db.blockByCategory(categoryTypeStr, 1);
			}
			else{
				String categoryPolicy = sharedPrefs.getString("categoryPolicy", "");
				categoryPolicy = categoryPolicy.replace("-"+categoryTypeStr+"-", "");
				sharedPrefs.edit().putString("categoryPolicy", categoryPolicy).commit();
				app_db.blockByCategory(categoryTypeStr, 0);
			}
		}
		// Reloading the rows picks up the blocked counts that blockByCategory just changed, before
		// the checked map and label are rebuilt from them.
		categoryLists = app_db.queryCategorylistCount();
		
		getCategoryPolicy();
		categoryAdapter.notifyDataSetChanged();
		updateBlockLabel();
	}
	
	/**
	 * Rebuilds the checked map from scratch so rows that have disappeared since the last load
	 * leave no stale keys. A group row counts as checked if any one of its filter ids is in the
	 * preference string.
	 */
	private void getCategoryPolicy(){
		
		categoryPolicy = new HashMap<Integer, Boolean>();
		
		String categoryPolicyStr = sharedPrefs.getString("categoryPolicy", "");
		
		for(int categoryId=0; categoryId < categoryLists.size(); categoryId++){
			categoryPolicy.put(categoryId, false);

			if(categoryId < 3){
				for(int i=0; i < Utility.categoryFilters[categoryId].length; i++){
					// Matching the dashed form "-id-" keeps id 1 from matching inside "-12-".
					if(categoryPolicyStr.contains("-"+Utility.categoryFilters[categoryId][i]+"-")){
						categoryPolicy.put(categoryId, true);
					}
				}
			}
			else{
				
				String categoryTypeStr = Utility.unKnownID;
				
				if(categoryLists.get(categoryId)[1].contains("-")){
					categoryTypeStr = categoryLists.get(categoryId)[1].substring(0, categoryLists.get(categoryId)[1].indexOf("-"));
				}
				
				if(categoryPolicyStr.contains("-"+categoryTypeStr+"-")){
					categoryPolicy.put(categoryId, true);
				}
				
			}
		}
	}
	
	/**
	 * Counts true entries by looking up keys 0 to size-1, which matches the map getCategoryPolicy
	 * builds.
	 */
	private void updateBlockLabel() {

		int appLockedNumber = 0;
		for (int i = 0; i < categoryPolicy.size(); i++) {
			if (categoryPolicy.get(i)) {
				appLockedNumber++;
			}
		}
		blockInfoText.setText("Total " + categoryPolicy.size() + "    Block "
				+ appLockedNumber);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Runs on every resume so that changes made in AppListActivity show up on return.
		categoryLists = app_db.queryCategorylistCount();
		
		getCategoryPolicy();
		categoryAdapter.notifyDataSetChanged();
		updateBlockLabel();
	}
	
	public class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categoryLists.size();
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

			View view = View.inflate(mContext, R.layout.item_categorylist, null);

			ImageView category_icon_im = (ImageView) view .findViewById(R.id.category_icon_im);
			TextView categoryName = (TextView) view.findViewById(R.id.category_name_tv);
			TextView categoryCount = (TextView) view.findViewById(R.id.category_counts_tv);
			CheckBox policyCheckBox = (CheckBox)view.findViewById(R.id.policyCheckBox);
			
			Typeface fonttype = Typeface.createFromAsset(mContext.getAssets(), Utility.fontFiles[0]);
			categoryName.setTypeface(fonttype);
			categoryCount.setTypeface(fonttype);
			
			// Appending ':' guarantees that split yields an element even when there is no colon.
			// For "Social Apps:2/5" the name becomes "Social", since only the part before the
			// first space is kept.
			String categoryStr = (categoryLists.get(position)[0] + ":").split(":")[0];
			if(categoryStr.contains(" ")){
				categoryStr = categoryStr.split(" ")[0];
			}
			
			categoryName.setText(categoryStr);

			String categoryCountStr = (categoryLists.get(position)[0] + ":").split(":")[1];
			categoryCount.setText(categoryCountStr);
			
			// For "2/5" this shows "Total 5  Block 2": the number after the slash is the total and
			// the one before it is the blocked count.
			categoryCountStr = "Total " + (categoryCountStr + "/").split("/")[1]
					+ "  Block " + (categoryCountStr + "/").split("/")[0];
			
			categoryCount.setText(categoryCountStr);
			
			int res_id = 0;
			try {
				// The lowercased name is looked up as a drawable of the same name, so the name
				// "Social" uses the drawable "social".
				res_id = mContext.getResources().getIdentifier(
						categoryStr.toLowerCase(), "drawable", mContext.getPackageName());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			
			if(!categoryLists.get(position)[1].equals("")){
				int custom_cateory_id =  Integer.valueOf((categoryLists.get(position)[1] + "-").split("-")[0]);
				// Ids numerically above Utility.unKnownID get the generic custom icon instead of
				// the name-based one.
				if(custom_cateory_id > Integer.valueOf(Utility.unKnownID)){
					res_id = R.drawable.custom;
				}
			}
			
			category_icon_im.setImageResource(res_id);
			
			policyCheckBox.setChecked(categoryPolicy.get(position));
			policyCheckBox.setTag(position+"");
			
			// The state is captured when the row is bound, so a click requests its opposite. The
			// row index travels in the tag and is parsed back in onClick.
			final boolean checkStatus = policyCheckBox.isChecked();
			policyCheckBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					play_media.Play(R.raw.click);
					
					int index = Integer.parseInt(v.getTag().toString());
					UpdateCategoryPolicy(!checkStatus, index);
				}
			});
			
			return view;
		}
	}
}
