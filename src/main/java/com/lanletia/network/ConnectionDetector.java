/*
 * Reports whether the active network is connected, using the system ConnectivityManager. It treats
 * a missing manager or the absence of any active network as offline.
 */
package com.lanletia.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {
	private Context _context;

	public ConnectionDetector(Context context){
		this._context = context;
	}

	/**
	 * True when the phone has a connected network.
	 */
	public boolean isConnectingToInternet(){
		ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
		return false;
	}
}
