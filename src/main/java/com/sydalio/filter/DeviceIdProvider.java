/*
 * Supplies an identifier for the device: the secure Android ID is preferred, and only when the
 * settings provider returns null does it fall back to the telephony manager's device ID.
 */
package com.sydalio.filter;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceIdProvider {
	private Context context;

	public DeviceIdProvider(Context context) {
		this.context = context;
	}
	
	public String getDeviceId() {
	  String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      if (androidId != null)
    	  return androidId;
	  TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	  return telephonyManager.getDeviceId();
	}
}
