/*
 * Holds one app's properties for the other classes in this package. AppDB.insertApplist reads the
 * name, package, version, size, update time and user flag. AppCategoryQuery reads the package
 * name.
 */
package com.lorlebex.appinfo;

import android.graphics.drawable.Drawable;

public class AppInfo {
	private String app_name;
	private String app_version;
	private String package_name;
	private boolean app_locked;
	/**
	 * Size and update time are longs, bound into applist's app_size and app_update columns on
	 * insert.
	 */
	private long app_size;
	private long app_update;
	private String app_category;
	private Drawable app_icon;
	private long screen_time;
	
	/**
	 * insertApplist(list, flag) compares this value with its flag to decide which apps to store.
	 */
	public boolean getAppIsUser() {
		return app_is_user;
	}
	public void setAppIsUser(boolean user) {
		this.app_is_user = user;
	}

	/**
	 * As an unset boolean this starts false, so an app whose flag was never set only matches a
	 * false filter.
	 */
	private boolean app_is_user;

	public  long getAppSize(){
		return this.app_size;
	}	
	
	public void setAppCategory(String category){
		this.app_category=category;
	}
	
	public String getAppCategory(){
		return this.app_category;
	}

	public void setScreenTime(long screentime){
		this.screen_time=screentime;
	}
	
	public long getScreenTime(){
		return this.screen_time;
	}
	
	public void setAppSize(long appsize){
		this.app_size=appsize;
	
	}
	
	public void setIcon(Drawable app_icon){
		this.app_icon=app_icon;
	}
	
	public Drawable getIcon(){
		return this.app_icon;
	}
	
	public void setUpdate(long update){
		this.app_update=update;
	}

	public long getUpdate(){
		return this.app_update;
	}
	public String getAppName(){
		return this.app_name;
	}
	public void setAppName(String appname){
		this.app_name=appname;
	}
	
	public String getAppVersion(){
		return this.app_version;
	}
	
	public void setAppVersion(String appversion){
		this.app_version=appversion;
			}
	
	public String getPackageName(){
		return this.package_name;
	}
	
	public void setPackageName(String packagename){
		this.package_name=packagename;
	}
	
	public boolean getAppLocked(){
		return this.app_locked;
	}
	
	public void setAppLocked(boolean applocked){
		this.app_locked=applocked;
	}
}
