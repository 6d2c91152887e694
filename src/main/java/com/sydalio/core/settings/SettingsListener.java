/*
 * Marker interface with no members, implemented by SettingsActivity.
 */
package com.sydalio.core.settings;

public interface SettingsListener {
}
