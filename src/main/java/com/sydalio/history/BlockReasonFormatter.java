/*
 * Turns a FilterResult into readable text, built from string resources, that explains why a
 * message was blocked. getReason gives the long form shown in the detail dialog, and
 * getShortReason gives the compact form shown in list rows. Both send the three online reasons to
 * their own builder and every other reason to buildOfflineReason. The online texts include the
 * spam and not-spam counts and the blocking percentage read from AppSettings.
 */
package com.sydalio.history;

import android.content.Context;

import com.sydalio.R;
import com.sydalio.core.settings.AppSettings;
import com.sydalio.filter.verdict.FilterReason;
import com.sydalio.filter.verdict.FilterResult;

public class BlockReasonFormatter {

	private Context context;
	private AppSettings settings;

	public BlockReasonFormatter(Context c) {
		context = c;
		settings = new AppSettings(context);
	}

	private String buildOnlineReason(FilterResult result) {
		// Every online text begins with the shared prefix followed by a space, and the
		// reason-specific part comes after it.
		String reason = context.getString(R.string.block_reason_online_check) + " ";

		if (result.getReason() == FilterReason.OnlineByServerResponse) {
			reason += context.getString(R.string.block_reason_online_server_response);

		} else if (result.getReason() == FilterReason.OnlineBySender) {
			// Example: 5 spam and 2 not-spam reports at a 70 percent threshold give "prefix 5
			// <sender text> 2 <end text> (70%)".
			reason += result.getSpamCount() + " " +
					context.getString(R.string.block_reason_online_detailed_sender);

			reason += " " + result.getNotSpamCount() + " " + context.getString(R.string.block_reason_online_detailed_end)
					+ " (" + settings.getSpamPercentForBlocking() + "%)";

		} else if (result.getReason() == FilterReason.OnlineByContent) {
			reason += result.getSpamCount() + " " +
					context.getString(R.string.block_reason_online_detailed_content);

			reason += " " + result.getNotSpamCount() + " " + context.getString(R.string.block_reason_online_detailed_end)
					+ " (" + settings.getSpamPercentForBlocking() + "%)";
		}

		return reason;
	}



	private String buildOfflineReason(FilterResult result) {
		// Starts empty, so any reason not matched below yields an empty string.
		String reason = "";

		if (result.getReason() == FilterReason.OfflineBySender) {
			reason = context.getString(R.string.block_reason_offline_sender);

		} else if (result.getReason() == FilterReason.OfflineByMessageContent) {
			// The resource is a format pattern whose placeholder is filled with the result's text.
			reason = String.format(context.getString(R.string.block_reason_offline_message_content),
					result.getText());

		} else if (result.getReason() == FilterReason.OfflineBySenderContent) {
			reason = String.format(context.getString(R.string.block_reason_offline_sender_content),
					result.getText());

		} else if (result.getReason() == FilterReason.OfflineForAllNotFromContacts) {
			reason = context.getString(R.string.block_reason_offline_not_from_contacts);

		} else if (result.getReason() == FilterReason.OfflineForAllWithoutNumber) {
			reason = context.getString(R.string.block_reason_offline_without_number);


		}

		return reason;
	}
	private String buildOnlineReasonShort(FilterResult result) {
		String reason = context.getString(R.string.block_reason_online_check) + " ";

		if (result.getReason() == FilterReason.OnlineByServerResponse) {
			reason += context.getString(R.string.block_reason_online_server_response);

		} else if (result.getReason() == FilterReason.OnlineBySender) {
			// Example: 5 spam and 2 not-spam reports at 70 percent give "prefix <sender text>
			// 5/<end text> 2 >= 70%".
			reason += context.getString(R.string.block_reason_online_sender) +
					" " + result.getSpamCount()  + "/" + context.getString(R.string.block_reason_online_end) +
					" " + result.getNotSpamCount()  + " >= " + settings.getSpamPercentForBlocking() + "%";

		} else if (result.getReason() == FilterReason.OnlineByContent) {
			reason += context.getString(R.string.block_reason_online_content) +
					" " + result.getSpamCount()  + "/" + context.getString(R.string.block_reason_online_end) +
					" " + result.getNotSpamCount()  + " >= " + settings.getSpamPercentForBlocking() + "%";

		}

		return reason;
	}


	public String getReason(FilterResult result) {
		FilterReason reason = result.getReason();

		if (reason == FilterReason.OnlineByServerResponse ||
				reason == FilterReason.OnlineByContent ||
				reason == FilterReason.OnlineBySender) {
			return buildOnlineReason(result);
		}

		return buildOfflineReason(result);
	}

	public String getShortReason(FilterResult result) {
		FilterReason reason = result.getReason();

		if (reason == FilterReason.OnlineByServerResponse ||
				reason == FilterReason.OnlineByContent ||
				reason == FilterReason.OnlineBySender) {
			return buildOnlineReasonShort(result);
		}

		// Offline reasons have no separate short form, so both public methods return the same text
		// for them.
		return buildOfflineReason(result);
	}


}
