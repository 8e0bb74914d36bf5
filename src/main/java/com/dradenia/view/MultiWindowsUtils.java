/*
 * Reports whether the app is shown in a multi-window or split-window mode using a vendor
 * multi-window SDK. Each check asks the SDK for running-task lists of several window kinds and
 * matches each task's top activity package against this app's package. Any Throwable from the
 * task-list path is caught: one entry point then falls back to a feature flag, and the other
 * returns false.
 */
package com.dradenia.view;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.multiwindow.SMultiWindow;
import com.samsung.spen.lib.multiwindow.SMultiWindowManager;

import java.util.List;

public final class MultiWindowsUtils  {

    /**
     * Created once when the class loads. It is used only by the fallback path in
     * isInMultiWindowsMode.
     */
    private static final SMultiWindow S_MULTI_WINDOW = new SMultiWindow();

    private MultiWindowsUtils(){
        //utility class, no instances
    }

    /**
     * Catching Throwable rather than Exception also covers linkage errors thrown by the SDK
     * classes. In that case the answer comes from isFeatureEnabled(1) instead of the task lists.
     */
    public static final boolean isInMultiWindowsMode( Context activity ){ 
        boolean isMultiWindow;
		try{
		    isMultiWindow = isRunningInOldApiMultiWindows(activity);
		} catch (Throwable t) {
			isMultiWindow = S_MULTI_WINDOW.isFeatureEnabled(1); 
		}

        return isMultiWindow;
    }

    /**
     * Any Throwable leaves the result at its initial false, so callers get false both when the
     * check fails and when it cannot run.
     */
    public static final boolean isInOldApiSplitWindowsMode( Context activity ){
    	boolean isRunningInOldApiSplitWindows = false;
		try{
    		isRunningInOldApiSplitWindows = isRunningInOldApiSplitWindows(activity);	
		} catch (Throwable t) {
    	}
        return  isRunningInOldApiSplitWindows;
    }

	/**
	 * Returns true at the first match in either list. When split windows are not supported, it
	 * returns false without creating any list queries.
	 */
	private static final boolean isRunningInOldApiSplitWindows( Context activity ){
		SMultiWindowManager multiWindowManager = new SMultiWindowManager(activity);
		List<ActivityManager.RunningTaskInfo> list;
		if( SMultiWindowManager.isSplitMultiWindowSupport(activity) ){
			// split zone A
			list = multiWindowManager.getRunningMultiWindowAppList( 4 );
			for (ActivityManager.RunningTaskInfo item : list) {
				// A match means this app's package owns the top activity of a task in that list,
				// not necessarily the calling activity.
				if(activity.getPackageName().equals(item.topActivity.getPackageName())){
					Log.e("MultiWindowsUtils", "isRunningInSplitWindows SPLIT_ZONE_A");
					return true;
				}
			}
			// split zone B
			list = multiWindowManager.getRunningMultiWindowAppList( 5 );
			for (ActivityManager.RunningTaskInfo item : list) {
				if(activity.getPackageName().equals(item.topActivity.getPackageName())){
					Log.e("MultiWindowsUtils", "isRunningInSplitWindows SPLIT_ZONE_B");
					return true;
				}
			}
		} else  {
			Log.e("MultiWindowsUtils", "isRunningInSplitWindows false");
			return false;                
		}
		Log.e("MultiWindowsUtils", "isRunningInSplitWindows false");
		return false;
	}
	
	/**
	 * Queries list kinds 4, 5, 2, 0 and 1 in that order, skipping each later query once a match is
	 * found. The loop that finds the match still runs to the end of its own list.
	 */
	private static final boolean isRunningInOldApiMultiWindows( Context activity ){
		SMultiWindowManager multiWindowManager = new SMultiWindowManager(activity);
		List<ActivityManager.RunningTaskInfo> list;
		boolean isRunningInMultiWindows = false;
		if( SMultiWindowManager.isMultiWindowSupport(activity) ){
			list = multiWindowManager.getRunningMultiWindowAppList( 4 );
			for (ActivityManager.RunningTaskInfo item : list) {
				if(activity.getPackageName().equals(item.topActivity.getPackageName())){
					isRunningInMultiWindows = true;
				}
			}
			if(!isRunningInMultiWindows){
				list = multiWindowManager.getRunningMultiWindowAppList( 5 );
				for (ActivityManager.RunningTaskInfo item : list) {
					if(activity.getPackageName().equals(item.topActivity.getPackageName())){
						isRunningInMultiWindows = true;
					}
				}
			}
			if(!isRunningInMultiWindows){
				list = multiWindowManager.getRunningMultiWindowAppList( 2 );
				for (ActivityManager.RunningTaskInfo item : list) {
					if(activity.getPackageName().equals(item.topActivity.getPackageName())){
						isRunningInMultiWindows = true;
					}
				}
			}
			if(!isRunningInMultiWindows){
				list = multiWindowManager.getRunningMultiWindowAppList( 0 );
				for (ActivityManager.RunningTaskInfo item : list) {
					if(activity.getPackageName().equals(item.topActivity.getPackageName())){
						isRunningInMultiWindows = true;
					}
				}
			}
			if(!isRunningInMultiWindows){
				list = multiWindowManager.getRunningMultiWindowAppList( 1 );
				for (ActivityManager.RunningTaskInfo item : list) {
					if(activity.getPackageName().equals(item.topActivity.getPackageName())){
						isRunningInMultiWindows = true;
					}
				}
			}
		}
		return isRunningInMultiWindows;
	}

}
