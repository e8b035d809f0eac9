/*
 * Builds a two-tab action bar whose listeners each swap one fragment into the window's content
 * area. Selecting a tab replaces whatever is shown there with that tab's fragment, and leaving the
 * tab removes it again. Each listener keeps the same fragment instance for the whole life of the
 * activity.
 */
package com.lorlebex.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.lorlebex.appfirewall.R;

/**
 * Block policy screen: the action bar holds two tabs, Category (FragmentCategory) and Application
 * (FragmentApplications), and the selected tab's fragment fills the content area.
 */
public class BlockPolicyActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
		// Tab navigation has to be switched on before the tabs are added. The first tab added
		// becomes selected at once, so Category is the tab shown on opening.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText(R.string.category)
				.setTabListener(new PolicyTabListener(new FragmentCategory())));
		actionBar.addTab(actionBar.newTab().setText(R.string.application)
				.setTabListener(new PolicyTabListener(new FragmentApplications())));
	}
	
	class PolicyTabListener implements ActionBar.TabListener {
		private Fragment fragment;
		
		PolicyTabListener(Fragment fragment){
			this.fragment = fragment;
		}
		
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.replace(android.R.id.content, fragment);
		}
		
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.remove(fragment);
		}
		
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
