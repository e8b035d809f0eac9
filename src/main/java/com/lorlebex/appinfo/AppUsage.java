/*
 * Holds one app's usage figures: name, package, share, consumed time and start count. The setters
 * store values as given, with no checks.
 */
package com.lorlebex.appinfo;

/*
 * App usage information Model
 * 
 */
public class AppUsage {
	
	/**
	 * Fields are package-private, so classes in com.lorlebex.appinfo can read them without these
	 * accessors.
	 */
	String app_name;
	String app_package;
	
	/**
	 * No range is enforced here, so the code that fills it decides the scale.
	 */
	float app_percentage;
	
	long consume_time;
	int  startup_times;
	
	public void set_consume_time(long consume_time){
		this.consume_time = consume_time;
	}
	
	public void set_startup_times(int startup_times){
		this.startup_times = startup_times;
	}
	
	public void set_app_name(String app_name){
		this.app_name = app_name;
	}
	
	public void set_app_percentage(float app_percentage){
		this.app_percentage = app_percentage;
	}
	
	public float get_app_percentage(){
		return app_percentage;
	}
	
	public void set_app_package(String app_package){
		this.app_package = app_package;
	}
	
	public long get_consume_time(){
		return consume_time;
	}
	
	public int get_startup_times(){
		return startup_times;
	}
	
	public String get_app_name(){
		return app_name;
	}
	
	public String get_app_package(){
		return app_package;
	}
}
