package com.sydalio.database.table;

import com.sydalio.filter.verdict.FilterReason;

/**
 * The codes History rows store for a FilterReason. A code is a position in this list, so new
 * reasons go at its end.
 */
public class CheckTypeCodes {

	/**
	 * Codes are positions: OfflineBySender is 0 and OnlineByContent is 7. Moving or removing an
	 * entry changes what stored rows read back as.
	 */
	private static final FilterReason[] REASONS = {
			FilterReason.OfflineBySender,
			FilterReason.OfflineByMessageContent,
			FilterReason.OfflineBySenderContent,
			FilterReason.OfflineForAllWithoutNumber,
			FilterReason.OfflineForAllNotFromContacts,
			FilterReason.OnlineByServerResponse,
			FilterReason.OnlineBySender,
			FilterReason.OnlineByContent
	};

	public static int toCode(FilterReason reason) {
		for (int code = 0; code < REASONS.length; code++) {
			if (REASONS[code] == reason) {
				return code;
			}
		}
		// -1 for a reason not in the list, and for null.
		return -1;
	}

	/**
	 * An unknown code gives null.
	 */
	public static FilterReason fromCode(int code) {
		if (code < 0 || code >= REASONS.length) {
			return null;
		}
		return REASONS[code];
	}
}
