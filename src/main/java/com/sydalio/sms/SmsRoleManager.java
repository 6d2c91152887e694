package com.sydalio.sms;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sydalio.core.PermissionChecker;

/**
 * Manages the app's SMS role: from KitKat on only the phone's default SMS app receives
 * SMS_DELIVER and may write SMS, so until it holds that role the app runs restricted.
 */
public class SmsRoleManager {

	private static final int ROLE_REQUEST_CODE = 701;
	private static final int PERMISSIONS_REQUEST_CODE = 702;
	/**
	 * Marks a screen that has already asked; the fragment manager keeps it when the screen is
	 * recreated, so a rotation does not ask a second time.
	 */
	private static final String REQUEST_TAG = "sms_role_request";

	private final Activity activity;

	public SmsRoleManager(Activity activity) {
		this.activity = activity;
	}

	public boolean isRestricted() {
		// Before KitKat there is no default SMS app, so the app is never restricted there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return false;
		return !activity.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(activity));
	}

	/**
	 * Asks the system to make this app the default SMS app; does nothing while it already is.
	 */
	public void start() {
		if (!isRestricted()) return;
		Intent intent;
		// From Q on the role is requested through RoleManager. Older versions use the
		// change-default intent that names this package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			RoleManager roleManager = activity.getSystemService(RoleManager.class);
			intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
		} else {
			intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
			intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, activity.getPackageName());
		}
		activity.startActivityForResult(intent, ROLE_REQUEST_CODE);
	}

	/**
	 * Asks for the role and for the permissions PermissionChecker tracks; the permission answer
	 * comes back through the activity's onRequestPermissionsResult.
	 */
	public void register(FragmentManager fragmentManager) {
		// The marker is added before anything is asked. Any later call on this screen, including
		// after recreation, returns here without asking again.
		if (fragmentManager.findFragmentByTag(REQUEST_TAG) != null) return;
		fragmentManager.beginTransaction().add(new Fragment(), REQUEST_TAG).commit();

		start();
		// Runs even when the role is already held. Which permissions are missing is decided by
		// PermissionChecker.
		new PermissionChecker(activity).requestMissingPermissions(PERMISSIONS_REQUEST_CODE);
	}
}
