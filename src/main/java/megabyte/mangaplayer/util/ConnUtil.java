/*
 * Reports whether the device has a connected Wi-Fi or mobile data network. isConnected checks
 * Wi-Fi first and asks about mobile data only when Wi-Fi is down. Each check looks up the
 * ConnectivityManager anew and treats a missing network type as not connected.
 */
package megabyte.mangaplayer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnUtil {
	
	private ConnUtil() {
		
	}
	
	static public boolean isConnected(Context context) {
		return isWiFiConnected(context) || isMobileNetworkConnected(context);
	}
	
	static public boolean isWiFiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null when the device has no such network type
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    return networkInfo != null && networkInfo.isConnected();
	}
	
	static public boolean isMobileNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Same null check as for Wi-Fi: a device without a mobile radio yields no network info.
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return networkInfo != null && networkInfo.isConnected();
	}

}
