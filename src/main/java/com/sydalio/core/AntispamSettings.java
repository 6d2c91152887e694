/*
 * Settings contract for message blocking: options that are only read, plus a counter of blocked
 * messages.
 */
package com.sydalio.core;

public interface AntispamSettings {

	boolean isShowDetailsInNotifications();

	boolean isAllowOnlineCheck();

	void incrementBlockedSmsCount();

	int getDeleteFromHistoryAfter();

	boolean isNotifyAboutBlocking();

	int getSpamPercentForBlocking();
}
