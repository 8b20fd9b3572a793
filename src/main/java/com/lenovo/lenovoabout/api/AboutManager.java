/*
 * Launches LenovoAboutActivity with optional extras: either every AboutItem collected through
 * addAboutItem(), each stored under its itemName, or a single version introduction PendingIntent.
 * The Intent overload wraps its argument in a PendingIntent and goes through the PendingIntent
 * overload, which does not use the collected items. The static fields hold an activity and a
 * callback shared by all instances.
 */
package com.lenovo.lenovoabout.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lenovoabout.AboutItem;
import com.lenovo.lenovoabout.AboutItemCallback;
import com.lenovo.lenovoabout.LenovoAboutActivity;

import java.util.ArrayList;

public class AboutManager {
	public static final boolean DEBUG=true;
	public static final String TAG="AboutManager";
	public static final String EXTRA_VERSION_INTRODUCTION   = "version_introduction";
	public static final String EXTRA_INSTRUCTIONS 	        = "instructions";
	public static final String EXTRA_COMMUNITY 				= "community";
	public static final String EXTRA_NEW_FIREWARE_CHECK 	= "new_fireware_check";
	public static final String EXTRA_NEW_FIREWARE_CHECK_CALLBACK = "new_fireware_check_callback";
	
	public static Activity aboutActivity;
	
	public static AboutItemCallback firewareCallback;
	
	ArrayList<AboutItem> aboutItems=new ArrayList<AboutItem>();
	Context mContext;
	public AboutManager(Context context){
		this.mContext=context;
	}
	
	/**
	 * start about activity
	 */
	public void startAboutActivity(){
		// Items become extras keyed by itemName, so two items with the same name leave only the
		// later one's itemIntent. No FLAG_ACTIVITY_NEW_TASK is added, so mContext should be an
		// Activity.
		Intent i=new Intent(mContext,LenovoAboutActivity.class);
		if(null!=aboutItems){
			for(int n=0;n<aboutItems.size();n++){
				if(DEBUG)android.util.Log.i(TAG, "putExtra : "+aboutItems.get(n).itemName);
				i.putExtra(aboutItems.get(n).itemName, aboutItems.get(n).itemIntent);
			}
		}
		mContext.startActivity(i);
	
	}
	/**
	 * A null argument simply leaves the extra out; aboutItems is not read here.
	 */
	public void startAboutActivity(PendingIntent version_introduction){
		Intent i=new Intent(mContext,LenovoAboutActivity.class);
		if(null!=version_introduction){
			i.putExtra(EXTRA_VERSION_INTRODUCTION, version_introduction);
		}

		mContext.startActivity(i);
	}
	
	/**
	 * addAboutItem allows to define a custom AboutItem.
	 * @param aboutItem AboutItem
	 */
	public void addAboutItem( AboutItem aboutItem){
		if(DEBUG)android.util.Log.i(TAG, "addAboutItem : "+aboutItem.itemName+", "+aboutItem.itemIntent);
		aboutItems.add(aboutItem);
	}
	/**
	 * start about activity with a version introduction.
	 * @param version_introduction Intent wrapped into a PendingIntent
	 */
	public void startAboutActivity(Intent version_introduction){
		 // Request code 0 and flags 0: an existing PendingIntent matching the same Intent is
		 // returned as is rather than rebuilt.
		 startAboutActivity(PendingIntent.getActivity(mContext, 0, version_introduction, 0));
	}
}
