/*
 * Adds the advertising layout to a container in the given activity, but only for users who have
 * none of the three paid or registered states checked here. The layout is inflated 100 ms later on
 * the calling thread's looper, so it never appears synchronously during the call.
 */
package com.dradenia.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.gallania.calc.CalcMemSingleton;
import com.gallania.calc.lite.R;

public class AdsUtils {

    public static final void adAdsToView( final Activity activity, int idRes) {
        CalcMemSingleton app = CalcMemSingleton.getInstance(activity.getApplication());

        // Ads show only when all three checks are false; any one of pro, registered or premium
        // purchase suppresses them.
        if( !app.isProVersion() && !app.isRegisteredUser() && !app.isInAppPremiumPurchased()){
            final ViewGroup parent = (ViewGroup)activity.findViewById(idRes);
            final LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);           
            // inflate the ad layout after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passing a non-null root makes inflate attach the ad layout as a child of the
                    // container found by idRes.
                    inflater.inflate(R.layout.advertizing,parent);
                }
            }, 100);
        }

    }
	
}
