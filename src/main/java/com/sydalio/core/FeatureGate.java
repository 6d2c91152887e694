/*
 * Opens only when its static flag is set and the cached storage permission flag in
 * PermissionChecker is true.
 */
package com.sydalio.core;

public class FeatureGate {

	private static boolean enabled;
	
	public static boolean isEnabled() {
		return enabled && PermissionChecker.isStoragePermissionGranted();
	}
}
