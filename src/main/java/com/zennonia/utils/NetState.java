/*
 * Broadcast receiver that, on each broadcast, looks up the NetworkInfo for the mobile and Wi-Fi
 * network types through ConnectivityManager. getNetworkInfo can return null for a type the device
 * lacks.
 */
package com.zennonia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetState extends BroadcastReceiver{
    
	@Override
	public void onReceive(Context context, Intent intent) {
		   ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		   //mobile
		   NetworkInfo mMobileInfo=cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		   //wifi
		   NetworkInfo mWifiInfo=cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		   
		   
		   
		
	}

}
