/*
 * Sends a batch of app package names to a remote category web service and turns its JSON reply
 * into a map from package id to a "cid-category" string. queryAppsCategory must run first, because
 * it stores the raw reply body in jsonResponse, and getAppCategory later parses that field into
 * appCategories. If the request never succeeds, getAppCategory returns the map unchanged.
 */
package com.lorlebex.appinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppCategoryQuery {
	
	/**
	 * This map is never cleared, so repeated parses overwrite entries with the same id and keep
	 * all earlier ones.
	 */
	private Map<String, String> appCategories = new HashMap<String, String>();
	/**
	 * An empty string means no reply was captured, and getAppCategory then skips parsing.
	 */
	private String jsonResponse=""; 


	public void queryAppsCategory(List<AppInfo> apps_list) {
		HttpClient httpClient = new DefaultHttpClient();
		StringBuilder appPackageList=new StringBuilder();
	    ListIterator<AppInfo> app_iterator=apps_list.listIterator();
	    while(app_iterator.hasNext()){
	    	AppInfo app_info=app_iterator.next();
	    	// Each name gets a trailing comma, so "a.b" and "c.d" build "a.b,c.d,". The last comma
	    	// is cut off before sending.
	    	appPackageList.append(app_info.getPackageName()+",");
	    }
	    // prepare an HTTP request
		HttpResponse httpResponse;
		try {
			HttpPost httpPost = new HttpPost("http://categories.example/webapi/getcategories");
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// For "a,b," the length is 4, so substring(0,3) gives "a,b". An empty app list gives
			// substring(0,-1), which throws; the catch below handles it and no request is sent.
			pairs.add(new BasicNameValuePair("appids", appPackageList.toString().substring(0,appPackageList.toString().length()-1)));
			httpPost.setHeader("User-Agent", System.getProperty("http.agent"));
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			httpClient.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
			httpResponse = httpClient.execute(httpPost);
			if (null != httpResponse) {
				// If execute throws, this line is skipped and jsonResponse keeps its previous
				// value.
				jsonResponse = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection manager is shut down in finally, so connections are released whether
			// the request succeeded or failed.
			httpClient.getConnectionManager().shutdown();
		}
	}

	public Map<String, String> getAppCategory() {
		if (!jsonResponse.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonResponse);
				// A missing errorcode throws a JSONException, which the outer catch handles; the
				// map is then returned as it was.
				int errorCode = jsonObject.getInt("errorcode");
				if (errorCode == 0) {
					JSONArray jsonArray = jsonObject.getJSONArray("apps");
					for (int i = 0; i < jsonArray.length(); i++) {
						// The per-entry try means one malformed entry is skipped while the others
						// are still stored.
						try {
							String id = jsonArray.getJSONObject(i).getString("id");
							String cid = jsonArray.getJSONObject(i).getString("cid");
							String catagory = jsonArray.getJSONObject(i).getString("category");
							// For id "x", cid "5" and category "Games", the stored value is
							// "5-Games"; AppDB.updateApplist later splits this on "-".
							appCategories.put(id, cid + "-" + catagory);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return appCategories;
	}

}
