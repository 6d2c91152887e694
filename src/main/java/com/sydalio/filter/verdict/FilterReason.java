/*
 * Reasons a message was filtered, split into offline rule matches and online checks.
 */
package com.sydalio.filter.verdict;

public enum FilterReason {

	OfflineBySender, 
	OfflineByMessageContent, 
	OfflineBySenderContent,
	OfflineForAllWithoutNumber, 
	OfflineForAllNotFromContacts, 
	OnlineByServerResponse, 
	OnlineBySender, 
	OnlineByContent
}
