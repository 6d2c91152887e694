/*
 * Tracks whether the storage, contacts and SMS-read permissions are granted, and keeps the answers
 * in static flags that other classes read without an instance. An instance bound to an activity
 * fills the flags when it is built, through refreshPermissions. It can ask the user for the
 * permissions still missing. It must be given the activity's permission callback through
 * handlePermissionResult so the flags follow the user's choice. Both paths split the permissions
 * into granted and denied lists and pass them to updateGrantFlags.
 */
package com.sydalio.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionChecker {

	
	/**
	 * These flags are static, so every instance and every static reader share one set. They stay
	 * false until some instance refreshes them.
	 */
	private static boolean storagePermissionGranted;
	private static boolean contactsPermissionGranted;
	private static boolean smsPermissionGranted;

	/**
	 * These are the only permissions that the flags mirror and that refreshing and requesting look
	 * at.
	 */
	private static 	String [] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, 
		Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS};
	
	private final Activity activity;
		
	public PermissionChecker( Activity activity ) {
		this.activity = activity;
		refreshPermissions();
	}

	@SuppressLint("NewApi")	
	private PermissionResult splitByGrant(final String[] permissions) {
		ArrayList<String> grantedPermissions = new ArrayList<String>();
		ArrayList<String> deniedPermissions = new ArrayList<String>();

		for (String perm : permissions) {
			if (hasPermission(activity, perm)) {
				grantedPermissions.add(perm);
			} else {
				deniedPermissions.add(perm);
			}
		}
		return new PermissionResult(grantedPermissions, deniedPermissions);
	}

	/**
	 * Entries are paired by index, so grantResults must be at least as long as permissions. Empty
	 * arrays give an empty list.
	 */
	private ArrayList<String> filterByResult(String[] permissions,
			int[] grantResults, int desiredResult) {
		ArrayList<String> filteredPermissions = new ArrayList<String>();

		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == desiredResult) {
				filteredPermissions.add(permissions[i]);
			}
		}
		return filteredPermissions;
	}

	/**
	 * Each flag is set only from membership in the granted list. A tracked permission missing from
	 * that list becomes false, whether it was denied or simply not included.
	 */
	private void updateGrantFlags(final PermissionResult newPermissions) {
		storagePermissionGranted = newPermissions.granted
					.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		contactsPermissionGranted = newPermissions.granted
				.contains(Manifest.permission.READ_CONTACTS);
		smsPermissionGranted = newPermissions.granted
				.contains(Manifest.permission.READ_SMS);
	}
	
	public static boolean isStoragePermissionGranted() {
		return storagePermissionGranted;
	}

	@SuppressLint("InlinedApi")
	private static boolean hasPermission(Context ctx, String permission) {
		return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isContactsPermissionGranted() {
		return contactsPermissionGranted;
	}

	public static boolean isSmsPermissionGranted() {
		return smsPermissionGranted;
	}

	public PermissionResult handlePermissionResult(int requestCode,
			String[] permissions, int[] grantResults) {
		
		// A result code other than granted or denied lands in neither list.
		ArrayList<String> granted = filterByResult(permissions, grantResults,
				PackageManager.PERMISSION_GRANTED);
		ArrayList<String> denied = filterByResult(permissions, grantResults,
				PackageManager.PERMISSION_DENIED);

		PermissionResult result = new PermissionResult(granted, denied);
		updateGrantFlags(result);
		return result;
	}

	public void refreshPermissions() {
		PermissionResult newPermissions = splitByGrant(permissions);
		updateGrantFlags(newPermissions);
	}

	/**
	 * Asks only for the tracked permissions not yet granted; the answer reaches the activity's
	 * onRequestPermissionsResult.
	 */
	public void requestMissingPermissions(int requestCode) {
		ArrayList<String> denied = splitByGrant(permissions).denied;
		// With everything already granted no request is made and no callback follows, so the flags
		// keep the values refreshPermissions last set.
		if (denied.isEmpty()) return;
		ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
	}

	/**
	 * This is an inner class, so creating one needs a PermissionChecker instance. The lists are
	 * stored as given, not copied.
	 */
	public class PermissionResult {
		public final ArrayList<String> granted;
		public final ArrayList<String> denied;
		
		public PermissionResult(ArrayList<String> granted, ArrayList<String> denied) {
			this.granted = granted;
			this.denied = denied;
		}
	}

	/**
	 * Asks the platform at the moment of the call, unlike isStoragePermissionGranted, which
	 * returns the cached flag.
	 */
	public boolean hasStoragePermission() {
		return hasPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
}
