/*
 * Manages one SQLite database with four tables. applist holds installed apps with a category id in
 * app_category, the full "id-name" category string in remark1, and lock_status. activity logs app
 * launches with start times. applocklist holds a snapshot of lock statuses. category holds known
 * category ids and names. Most write methods open the database and close it when done. Methods
 * that return a Cursor leave the database open, so the caller must close the cursor. Category
 * grouping relies on the id lists in Utility.categoryFilters.
 */
package com.lorlebex.appinfo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorlebex.appfirewall.R;
import com.lorlebex.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class AppDB extends SQLiteOpenHelper {
	private static final String Database_Name="app.db";
	private static final int Database_Version=2;
	private static final String Table_Applist="applist";
	private static final String Table_Activity="activity";
	private static final String Table_AppLockedlist="applocklist";
	private static final String Table_Category="category";
	
	/**
	 * The index comments match the positions used by cursor.getString; for example,
	 * querAppCategory reads index 8 (remark1).
	 */
	private static final String Table_Applist_Create="create table "+Table_Applist+
			" ("+
			"app_name nvarchar(50),"+	//0
			"package_name nvarchar(200),"+	//1
			"app_version nvarchar(50),"+	//2
			"app_size long, "+		//3
			"app_update long,"+		//4
			"app_category nvarchar(50),"+    //5
			"lock_status int,"+     // 6
			"app_type int, "+  //7
			"remark1 nvarchar(50),"+	//8
			"remark2 nvarchar(50)"+     //9
			");";
	
	private static final String Table_Activity_Create="create table "+Table_Activity+
			" ("+
			"app_name nvarchar(100),"+ //0
			"package_name nvarchar(100),"+ //1
			"start_time long,"+ //2
			"app_category nvarchar(50)"+ //3
			");";
	
	private static final String Table_AppLockedlist_Create="create table "+Table_AppLockedlist+
			" ("+
			"app_name nvarchar(100) , "+ //0
			"package_name nvarchar(100), "+ //1
			"lock_status int"+ //2  
			");";
	private static final String Table_Category_Create="create table "+Table_Category+
			" ("+
			"category_id nvarchar(10) , "+ //0
			"category_name nvarchar(100)"+ //1
			");";
	
	/**
	 * The context is only needed by excludePackages, to read a string-array resource.
	 */
	private Context context;
	public AppDB(Context ctx){
        super(ctx,Database_Name,null,Database_Version);
        this.context=ctx;
	}

	/**
	 * Returns rows formatted as "id-name", ordered by category name.
	 */
	public List<String> queryCustomCategory(){
		SQLiteDatabase db=this.getReadableDatabase();	
		List<String> categoryList=new ArrayList<String>();
		Cursor cursor=db.query(Table_Category,null,null,null,null,null,"category_name");
		// This guard skips the do-while on an empty table, because getString on an empty cursor
		// would fail.
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			do{
				categoryList.add(cursor.getString(0)+"-"+cursor.getString(1));
			}while(cursor.moveToNext());
		}
		cursor.close();
		return categoryList;	
	}
	public void addCustomCategory(String category_id,String category_name){
		SQLiteDatabase db=this.getReadableDatabase();
		// The duplicate check compares names case-insensitively and ignores the id; adding "games"
		// is skipped when "Games" already exists.
		Cursor cursor=db.query(Table_Category, null, " upper(category_name) = ?", new String[]{category_name.toUpperCase()}, null, null, null);
        if(cursor.getCount()==0){
        	  cursor.close();
        	  String sqlstr="insert into category values (?,?);";
              db.execSQL(sqlstr, new Object[]{category_id, category_name});
        }else{
        	cursor.close();
        }
		db.close();		
	}
	/**
	 * applist rows whose remark1 refers to the deleted id are left as they are.
	 */
	public void deleteCustomCategory(String category_id){
		SQLiteDatabase db=this.getReadableDatabase();
		String sqlstr="delete from category where category_id=?;";
		db.execSQL(sqlstr, new Object[]{category_id});
		db.close();
	}
	
	public void changeCustomCategory(String category_id,String category_new_name){
		SQLiteDatabase db=this.getReadableDatabase();
		String sqlstr="update category set category_name=? where category_id=?;";
		db.execSQL(sqlstr, new Object[]{category_new_name, category_id});
		db.close();
	
		
	}	
	/**
	 * Returns remark1 (index 8), the full "id-name" string rather than app_category, or "" when
	 * the package has no row.
	 */
	public String querAppCategory(String app_package){
		SQLiteDatabase db=this.getReadableDatabase();
		String whereStr="package_name=?";
		String appCategory="";
		Cursor cursor=db.query(Table_Applist,null,whereStr,new String[]{app_package},null,null,null);
	    if(cursor.getCount()>0){
	    	cursor.moveToFirst();
	    	appCategory=cursor.getString(8);
	    }
	    cursor.close();
		return appCategory;
	}
	
	/**
	 * applist gets the numeric id as text in app_category and the full string in remark1. activity
	 * rows get the full string, so past launches are regrouped under the new category as well.
	 */
	public void updateAppCategory(String app_package,int category_id,String category_str){
		SQLiteDatabase db=this.getReadableDatabase();
		String sqlstr="update applist set app_category=?"+
				", remark1=?"+
				" where package_name=?;";
		db.execSQL(sqlstr, new Object[]{String.valueOf(category_id), category_str, app_package});
		sqlstr="update activity set app_category=? where package_name=?;";
		db.execSQL(sqlstr, new Object[]{category_str, app_package});
		db.close();	
	}
	
	/**
	 * Grouping by remark1 yields each distinct value once, sorted; uncategorised apps contribute
	 * "".
	 */
	public List<String> querCategoryList(){
		SQLiteDatabase db=this.getReadableDatabase();
		String[] query_columns={"remark1"};
		List<String> appCategory=new ArrayList<String>();
		Cursor cursor=db.query(Table_Applist,query_columns,null,null,"remark1",null,"remark1");
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			do{
				appCategory.add(cursor.getString(0));
			}while(cursor.moveToNext());
		}
		cursor.close();
		return appCategory;
	}
	
	/**
	 * Each resource item has the form "package:category". For "com.a:5-Games", package is "com.a",
	 * category_name is "5-Games" and category_type is "5". Each item needs text after the colon,
	 * because split drops trailing empty strings and index 1 would not exist.
	 */
	public void excludePackages(){
	
		String[] exclude_packages=context.getResources().getStringArray(R.array.packages_exclude);
		for (int i=0;i<exclude_packages.length;i++){
			String package_name=(exclude_packages[i]+":").split(":")[0];
			String category_name=(exclude_packages[i]+":").split(":")[1];
			String category_type=(category_name+"-").split("-")[0];
			updateApplist(package_name,category_type,category_name);
			
		}
		
	}
	/**
	 * All applist rows ordered by app name. The database stays open because the returned cursor
	 * reads from it.
	 */
	public Cursor queryCategoryApplist(){
    	SQLiteDatabase db=this.getReadableDatabase();
    	return db.query(Table_Applist,null,null,null,null,null,"app_name");
	}

	public Cursor queryCategoryApplist(int category_type,String category_description){
		SQLiteDatabase db=this.getReadableDatabase();
    	String query;
    	Cursor cursor;
    	// Types 0 to 2 match a predefined id list from Utility.categoryFilters. Any higher type
    	// matches the exact remark1 string. Locked apps sort first, then apps sort by name.
    	if(category_type<3){
    		 // makePlaceholders produces one "?" per id, so every id in the filter array is bound.
    		 query="SELECT * FROM applist WHERE app_category IN ("+makePlaceholders(Utility.categoryFilters[category_type].length)+") order by lock_status desc, app_name";
    		 cursor=db.rawQuery(query,Utility.categoryFilters[category_type]);	
    	}else{
    		 query="SELECT * FROM applist WHERE remark1=? order by lock_status desc, app_name";
    		 cursor=db.rawQuery(query,new String[]{String.valueOf(category_description)});
    	}
    	
		return cursor;
	}
	
	/**
	 * Each entry is {label "name:locked/total", remark1 or ""}. The list holds one entry per
	 * predefined filter group except the last, then one per distinct non-empty remark1 among rows
	 * with app_category 0, then a Misc entry for empty remark1, which is added last.
	 */
	public List<String[]> queryCategorylistCount(){     // return category name and lock status
		List<String[]> categoryList=new ArrayList<String[]>();
		SQLiteDatabase db=this.getReadableDatabase();
		
		
		// The final group of Utility.categoryFilters is left out of this loop.
		for (int i=0;i<Utility.categoryFilters.length-1;i++){
			String query_where="app_category in (";
			for (int j=0;j<Utility.categoryFilters[i].length;j++){
			  // The ids are quoted into the SQL text rather than bound; {"1","2"} becomes
			  // "app_category in ('1','2')" once the trailing comma is removed.
			  query_where=query_where+"'"+Utility.categoryFilters[i][j]+"',";      
			  
			}
			query_where=query_where.substring(0, query_where.length()-1)+")";
			System.out.println(query_where);
			String[] query_columns={"count(*)","sum(lock_status)"};
		    Cursor cursor=db.query(Table_Applist,query_columns,query_where,null,null,null,null);
		    int appcount=0;
		    int applocked=0;
		    if(cursor.getCount()>0){
		    	cursor.moveToFirst();
		    	do{
		    	  appcount=cursor.getInt(0);
		    	  applocked=cursor.getInt(1);
		    	}while(cursor.moveToNext());
		    }
		    cursor.close();
		    String[] categorystr=new String[2];
		    // With menu label L, 2 locked apps out of 7 give "L:2/7".
		    categorystr[0]=Utility.categoryMenus[i]+":"+String.valueOf(applocked)+"/"+String.valueOf(appcount);
		    categorystr[1]="";
		    categoryList.add(categorystr);	
		}
		// process UNKNOWN category
		String query_where="app_category=0";
		String[] query_columns={"remark1","count(*)","sum(lock_status)"};
		// Groups rows with app_category 0 by their remark1 string, giving a count and a locked sum
		// for each.
		Cursor cursor=db.query(Table_Applist,query_columns,query_where,null,"remark1",null,"remark1");
		int appcount_unknown=0;
		int applocked_unknown=0;
		String appcategory_unknown="";
	    if(cursor.getCount()>0){
		    cursor.moveToFirst();
		    do{
		    	// Empty remark1 rows are held back here and appended after the loop, so Misc
		    	// always comes after the named categories.
		    	if(cursor.getString(0).equals("")){
                    appcategory_unknown="Misc";
                    appcount_unknown=cursor.getInt(1);
                    applocked_unknown=cursor.getInt(2);
		    	}else{
		    		// "12-Puzzle" becomes "12-Puzzle-", splits into ["12","Puzzle"], and the label
		    		// uses "Puzzle".
		    		String appcategory=(cursor.getString(0)+"-").split("-")[1];
			    	int appcount=cursor.getInt(1);
			    	int applocked=cursor.getInt(2);
			    	String[] categorystr=new String[2];
			    	categorystr[0]=appcategory+":"+String.valueOf(applocked)+"/"+String.valueOf(appcount);
			    	// The full remark1 is kept so it can be passed as category_description to
			    	// queryCategoryApplist.
			    	categorystr[1]=cursor.getString(0);
			    	categoryList.add(categorystr);
		    	}
		    }while(cursor.moveToNext());
		    
	    }
	    cursor.close();
	    if(!appcategory_unknown.equals("")){
	    	String[] categorystr=new String[2];
		    categorystr[0]=appcategory_unknown+":"+String.valueOf(applocked_unknown)+"/"+String.valueOf(appcount_unknown);
		    categorystr[1]="";
		    categoryList.add(categorystr);	
	    }
	    return categoryList;
	}
		
	/**
	 * Returns one "locked/total" string per filter group, including the last. The array is fixed
	 * at four slots, so there must be at most four groups.
	 */
	public String[] queryCategoryApplistCount(){
		SQLiteDatabase db=this.getReadableDatabase();
		String[] CountStr=new String[4];
		for (int i=0;i<Utility.categoryFilters.length;i++){
			String query_where="app_category in (";
			for (int j=0;j<Utility.categoryFilters[i].length;j++){
			  query_where=query_where+"'"+Utility.categoryFilters[i][j]+"',";      
			}
			query_where=query_where.substring(0, query_where.length()-1)+")";
			System.out.println(query_where);
			String[] query_columns={"count(*)","sum(lock_status)"};
		    Cursor cursor=db.query(Table_Applist,query_columns,query_where,null,null,null,null);
		    int appcount=0;
		    int applocked=0;
		    if(cursor.getCount()>0){
		    	cursor.moveToFirst();
		    	do{
		    	  appcount=cursor.getInt(0);
		    	  applocked=cursor.getInt(1);
		    	}while(cursor.moveToNext());
		    }
		    cursor.close();
		    CountStr[i]=String.valueOf(applocked)+"/"+String.valueOf(appcount);
			
		}
		
		return CountStr;
	}
	
	 /**
	  * For len 3 this returns "?,?,?", whose 5 characters match the len*2-1 capacity exactly. A
	  * len below 1 throws instead.
	  */
	 String makePlaceholders(int len) {
	        if (len < 1) {
	            // It will lead to an invalid query anyway ..
	            throw new RuntimeException("No placeholders");
	        } else {
	            StringBuilder sb = new StringBuilder(len * 2 - 1);
	            sb.append("?");
	            for (int i = 1; i < len; i++) {
	                sb.append(",?");
	            }
	            return sb.toString();
	        }
	    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// A fresh install gets all four tables at once at the current version.
		db.execSQL(Table_Applist_Create);
		db.execSQL(Table_Activity_Create);
		db.execSQL(Table_AppLockedlist_Create);
		db.execSQL(Table_Category_Create);
	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade to version 2 only adds the category table; existing tables and rows are kept.
		if(newVersion==2){
	        db.execSQL(Table_Category_Create);
		}
     }
	public void deleteApplist(String packagename){
		String sqlstr="delete from "+Table_Applist+ " where package_name=?";
		SQLiteDatabase db=this.getReadableDatabase();
		db.execSQL(sqlstr, new Object[]{packagename});
		db.close();
	}
	/**
	 * The int lock status is written directly into the SQL text; 1 is the value that
	 * queryLockedApplist treats as locked.
	 */
	public void updateApplist(String packagename,int lockstatus){
		String sqlstr="update "+Table_Applist+ " set lock_status="+lockstatus+ " where package_name=?";
		SQLiteDatabase db=this.getReadableDatabase();         
		db.execSQL(sqlstr, new Object[]{packagename});
		db.close();	
	}
	public void blockByCategory(String categoryId, int lockStatus) {
		// LIKE "id-%" matches remark1 values starting with that id and a dash; "5" matches
		// "5-Games" but not "50-Tools".
		String sqlstr="update "+Table_Applist+ " set lock_status="+lockStatus+ " where remark1 like ?";
		Object[] bindArgs=new Object[]{categoryId+"-%"};
		// The unknown id instead targets rows with an empty remark1, so no bind arguments are
		// needed.
		if(categoryId.equals(Utility.unKnownID)){
			 sqlstr="update "+Table_Applist+ " set lock_status="+lockStatus+ " where remark1 = ''";
			 bindArgs=new Object[0];
		}
		System.out.println(sqlstr);
		SQLiteDatabase db=this.getReadableDatabase();
		
		db.execSQL(sqlstr, bindArgs);
		db.close();	
	}
	public void updateApplist(String packagename,String category_type,String category_str){
		String sqlstr="update "+Table_Applist+ " set app_category=?,remark1=? where package_name=?";
		SQLiteDatabase db=this.getReadableDatabase();
		db.execSQL(sqlstr, new Object[]{category_type, category_str, packagename});
		db.close();	
	}
	/**
	 * Runs in one transaction. Each app with a map entry gets the id part and full string stored,
	 * and non-excluded category ids are registered in the category table. Then every app_category
	 * outside Utility.categoryFiltersExclude is reset to categoryFilters[3][0]. An exception rolls
	 * back all of it.
	 */
	public void updateApplist(List<AppInfo> appinfolist,Map<String,String> app_category){
        SQLiteDatabase db=this.getReadableDatabase();
	    ListIterator<AppInfo> app_iterator=appinfolist.listIterator();
    	String sqlstr;
	    List<String> listCategoryExclude=new ArrayList<String>();
	    for(String category:Utility.categoryFiltersExclude){
	    	listCategoryExclude.add(category);
	    }
	    db.beginTransaction();
	    try {
	    while(app_iterator.hasNext()){
	    	  AppInfo app_info=app_iterator.next();
	    	  if(app_category.get(app_info.getPackageName())!=null){
	    		  sqlstr="update "+Table_Applist+ " set app_category=?,remark1=? where package_name=?;";
	              // split with limit -1 keeps empty parts, so an empty map value gives "-", then
	              // ["",""], and app_category becomes "". "5-Games" gives "5".
	              db.execSQL(sqlstr, new Object[]{(app_category.get(app_info.getPackageName())+"-").split("-", -1)[0],
	            		                          app_category.get(app_info.getPackageName()),
	            		                          app_info.getPackageName()});
	              
	              // Delete-then-insert keeps a single category row per id, carrying the latest
	              // name; "7-Tools" leaves the row (7, Tools).
	              if(!app_category.get(app_info.getPackageName()).equals("") && !listCategoryExclude.contains((app_category.get(app_info.getPackageName())+"-").split("-")[0])){
	            	  sqlstr="delete from "+Table_Category+" where category_id=?;";
		              db.execSQL(sqlstr, new Object[]{(app_category.get(app_info.getPackageName())+"-").split("-")[0]});
		              sqlstr="insert into "+Table_Category+"  values(?,?);";
		              db.execSQL(sqlstr, new Object[]{(app_category.get(app_info.getPackageName())+"-").split("-")[0],
		            		                          (app_category.get(app_info.getPackageName())+"-").split("-")[1]});
		              
	            
	              }
	    	}		
	    }
	    
	    // Any app whose category id is outside the exclude list, including ids just set from the
	    // service and empty ones, gets the fallback id. remark1 still keeps the service string.
	    sqlstr="update "+Table_Applist+ " set app_category='"+Utility.categoryFilters[3][0]+"' where app_category not in (";
	    for(int i=0;i<Utility.categoryFiltersExclude.length;i++){
	    	sqlstr=sqlstr+"'"+Utility.categoryFiltersExclude[i]+"',";
	    }
	    sqlstr=sqlstr.substring(0, sqlstr.length()-1);
	    sqlstr=sqlstr+");";
	    db.execSQL(sqlstr);

	    // Without this mark, endTransaction would roll back every statement above.
	    db.setTransactionSuccessful();
	    } finally {
	    db.endTransaction();
	    }
	
	    db.close();
	}
	
	public void insertApplist(String appname,String packagename,String appversion,String appsize,String appupdate){
		// New rows start with empty category and remark fields, lock_status 0 and app_type 0.
		String sqlstr="insert into "+Table_Applist+" values(?,?,?,?,?,'',0,0,'','');";
		SQLiteDatabase db=this.getReadableDatabase();
		db.execSQL(sqlstr, new Object[]{appname, packagename, appversion, appsize, appupdate});
		db.close();
		
	}
	// only apps whose user flag equals the given flag are inserted
	public void insertApplist(List<AppInfo> appinfolist,boolean flag) {
		  SQLiteDatabase db=this.getReadableDatabase();
		  ListIterator<AppInfo> app_iterator=appinfolist.listIterator();
		  // All inserts share one transaction. Existing rows are not checked, so inserting the
		  // same list twice stores each package twice.
		  db.beginTransaction();
		  while(app_iterator.hasNext()){
			  AppInfo app_info=app_iterator.next();
			  if(app_info.getAppIsUser()==flag){
			  String sqlstr="insert into "+Table_Applist+" values(?,?,?,?,?,'',0,0,'','');";
              db.execSQL(sqlstr, new Object[]{app_info.getAppName(),
		                                      app_info.getPackageName(),
		                                      app_info.getAppVersion(),
		                                      app_info.getAppSize(),
		                                      app_info.getUpdate()}); 
			  }
		  }
		  db.setTransactionSuccessful();
          db.endTransaction();
		  db.close();
	}
	
	public Cursor queryLockedApplist(){
		String where_str="lock_status=1";
		SQLiteDatabase db=this.getReadableDatabase();
		// Returns only rows with lock_status 1; the caller must close the cursor.
		Cursor cursor=db.query(Table_Applist,null,where_str,null,null,null,null);
		return cursor;
	}
	
	/**
	 * Replaces the previous snapshot with the current name, package and lock status of every app;
	 * cancelLockedApplist restores from this snapshot.
	 */
	public void updateLockedApplist(){
		SQLiteDatabase db=this.getReadableDatabase();
		String sqlstr="delete from "+Table_AppLockedlist;
		db.execSQL(sqlstr);
		sqlstr="insert into "+Table_AppLockedlist+" select app_name,package_name,lock_status from "+Table_Applist;
		db.execSQL(sqlstr);
		db.close();
	}
	
	public void cancelLockedApplist(){
		SQLiteDatabase db=this.getReadableDatabase();
		// The correlated subquery copies each app's saved status back. Apps missing from the
		// snapshot get NULL, since the subquery finds no row.
		String sqlstr="update "+Table_Applist+ " set lock_status = " +
				                                     "(select lock_status from "+Table_AppLockedlist+
				                                     " where "+Table_Applist+".package_name="+Table_AppLockedlist+".package_name)";
		db.execSQL(sqlstr);
		db.close();
	}
	
	public Cursor queryAppActivity(String package_name,long[] time){
		SQLiteDatabase db=this.getReadableDatabase();
		// time[0] is an inclusive start and time[1] an exclusive end; {1000,2000} includes 1000
		// and excludes 2000.
		Cursor cursor=db.query(Table_Activity,null,"package_name=?"+" and start_time>="+time[0]+" and start_time<"+time[1],new String[]{package_name},null,null,"start_time");
		return cursor;
	}
	
	public Cursor queryAppActivity(long[] time){
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor cursor=db.query(Table_Activity,null,"start_time>="+time[0]+" and start_time<"+time[1],null,null,null,"start_time");
		return cursor;
	}
	
	public Cursor queryDistinctAppActivity(long[] time){
		SQLiteDatabase db=this.getReadableDatabase();
		String[] return_columns={"package_name","count(*) as times,app_category"};
		// Gives one row per package and category pair, with the launch count as "times". A package
		// logged under several categories therefore appears once for each.
		Cursor cursor=db.query(Table_Activity,return_columns,"start_time>="+time[0]+" and start_time<"+time[1],null,"package_name,app_category",null,"package_name");
		return cursor;
	}
	
	
	public void deleteAppActivity(String packagename){
		String sqlstr="delete from "+Table_Activity+ " where package_name=?";
		SQLiteDatabase db=this.getReadableDatabase();
		db.execSQL(sqlstr, new Object[]{packagename});
		db.close();
	}
	
	public void insertAppActivity(String appname,String packagename, long time,String appcategory){
		// The start time is written into the SQL text as a number; the other three values are
		// bound.
		String sqlstr="insert into "+Table_Activity+" values(?,?,"+
				                                      time+",?);"
				                                      ;
		SQLiteDatabase db=this.getReadableDatabase();
		db.execSQL(sqlstr, new Object[]{appname, packagename, appcategory});
		db.close();
	}

	public Cursor queryDistinctCategorypActivity(long[] time) {
		SQLiteDatabase db=this.getReadableDatabase();
		String[] return_columns={"app_category","count(*) as times"};
		// Counts launches per category string within the same half-open time range.
		Cursor cursor=db.query(Table_Activity,return_columns,"start_time>="+time[0]+" and start_time<"+time[1],null,"app_category",null,"app_category");
		return cursor;
	}
	
}
