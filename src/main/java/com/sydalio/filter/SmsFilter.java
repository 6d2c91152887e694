package com.sydalio.filter;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.sydalio.R;
import com.sydalio.core.settings.AppSettings;
import com.sydalio.database.DbHelper;
import com.sydalio.database.dao.HistoryDao;
import com.sydalio.filter.verdict.FilterReason;
import com.sydalio.filter.verdict.FilterResult;
import com.sydalio.filter.verdict.Verdict;
import com.sydalio.filter.web.TimedChecker;
import com.sydalio.history.BlockReasonFormatter;
import com.sydalio.log.AppLog;
import com.sydalio.model.rule.Rule;
import com.sydalio.model.rule.RuleAction;
import com.sydalio.model.rule.RuleKind;
import com.sydalio.model.rule.RuleScope;
import com.sydalio.offer.OfferSettings;
import com.sydalio.platform.contacts.ContactLookup;
import com.sydalio.ui.AskUserActivity;
import com.sydalio.ui.NotificationHelper;

/**
 * Judges incoming messages: by the user's rules (this class is the rules checker), then, when no
 * rule decides and it is allowed, by the filter server. Spam is recorded here, in History.
 */
public class SmsFilter implements MessageChecker, MessageCheckListener {

	/**
	 * How long the receiver may spend on the online check, counted from the start of handling, so
	 * the broadcast finishes in time.
	 */
	private static final long ONLINE_CHECK_BUDGET_MS = 7000;

	private final Context context;
	private final AppSettings settings;
	private final Class<? extends Activity> mainActivityClass;
	private final SenderRules senderRules;

	/**
	 * The ask activity class is accepted for the callers' sake: the filter opens no ask dialog.
	 */
	public SmsFilter(Context context, AppSettings settings, Class<? extends Activity> mainActivityClass,
			Class<? extends AskUserActivity> askActivityClass) {
		this.context = context;
		this.settings = settings;
		this.mainActivityClass = mainActivityClass;
		this.senderRules = new SenderRules(context);
	}

	/**
	 * Each sender's message is judged apart. Spam when all of them are spam, Unknown when any is
	 * undecided, NotSpam otherwise.
	 */
	public Verdict checkPdus(byte[][] pdus, long startTime) {
		boolean allSpam = true;
		boolean anyUnknown = false;
		for (SmsMessageGroup group : SmsMessageGroup.groupBySender(PduConverter.createSmsMessages(pdus))) {
			// Forwarding is applied before the check, so rules see the forwarded sender and text.
			Verdict verdict = checkGroup(group.applyForwarding(context), startTime);
			AppLog.debug("SmsFilter.checkPdus(): " + group.getSenderNumber() + " - " + verdict);
			// allSpam starts true and can only fall; a single group that is not spam keeps the
			// broadcast from being Spam.
			allSpam &= verdict == Verdict.Spam;
			anyUnknown |= verdict == Verdict.Unknown;
		}
		if (allSpam) {
			return Verdict.Spam;
		}
		// For example, one Spam and one Unknown group give Unknown, and one Spam and one NotSpam
		// group give NotSpam.
		return anyUnknown ? Verdict.Unknown : Verdict.NotSpam;
	}

	private Verdict checkGroup(SmsMessageGroup group, long startTime) {
		Verdict verdict = checkMessage(group);
		if (verdict == Verdict.Unknown && settings.isAllowOnlineCheck()) {
			// Whatever is left of the budget, but at least 1 ms: a start 5000 ms ago leaves 2000,
			// and a start 9000 ms ago gives 1.
			long timeout = Math.max(1, ONLINE_CHECK_BUDGET_MS - (System.currentTimeMillis() - startTime));
			// This filter is the listener, so spam the server finds is recorded through
			// onCheckResult.
			MessageChecker onlineChecker = new TimedChecker(context, this,
					settings.getSpamPercentForBlocking(), timeout);
			verdict = onlineChecker.checkMessage(group);
		}
		return verdict;
	}

	/**
	 * An allow rule beats a forbid rule; within each, sender rules come first, then content rules,
	 * then the two rules for all senders.
	 */
	@Override
	public Rule findMatchingRule(SmsMessageGroup sms) {
		Rule rule = findRule(sms, RuleAction.Allow);
		if (rule == null) {
			rule = findRule(sms, RuleAction.Forbid);
		}
		return rule;
	}

	/**
	 * The rules' verdict; a forbidding rule's message is recorded as blocked.
	 */
	@Override
	public Verdict checkMessage(SmsMessageGroup sms) {
		Rule rule = findMatchingRule(sms);
		if (rule == null) {
			return Verdict.Unknown;
		}
		if (rule.getAction() == RuleAction.Allow) {
			return Verdict.NotSpam;
		}
		// Only a forbid rule writes to History here; allowed and undecided messages are not
		// recorded.
		recordBlocked(sms.withForwarding(FilterResult.ofRule(sms.getMessages(), rule)));
		return Verdict.Spam;
	}

	/**
	 * The online check found spam.
	 */
	@Override
	public void onCheckResult(SmsMessageGroup sms, FilterReason reason, int spam, int notSpam) {
		recordBlocked(sms.withForwarding(FilterResult.ofReason(sms.getMessages(), reason, spam, notSpam)));
	}

	private Rule findRule(SmsMessageGroup sms, RuleAction action) {
		String sender = sms.getSenderNumber();
		Rule senderRule = senderRules.findRule(sender, RuleScope.BySender, action);
		if (senderRule != null) {
			return senderRule;
		}
		// Case-insensitive substring: the pattern "win" matches "You WIN". An empty pattern
		// matches every body.
		String body = sms.getBody().toLowerCase();
		for (Rule rule : senderRules.queryRules(RuleKind.ByContent, action)) {
			if (body.contains(rule.getPattern().toLowerCase())) {
				return rule;
			}
		}
		for (Rule rule : senderRules.queryRules(RuleKind.Special, action)) {
			// Special rules match by scope alone; their pattern is not read.
			if (rule.getScope() == RuleScope.ForAllWithoutNumber && !hasNumber(sender)) {
				return rule;
			}
			if (rule.getScope() == RuleScope.ForAllNotFromContacts
					&& !new ContactLookup(context).hasContact(sender)) {
				return rule;
			}
		}
		return null;
	}

	/**
	 * A phone number has digits only (after the "+"); a name such as "MyBank" or a hidden sender
	 * has none.
	 */
	private boolean hasNumber(String sender) {
		return sender.matches("\\+?[0-9]+");
	}

	private void recordBlocked(FilterResult result) {
		// Saved before the notification, so the History tab that a tap opens already lists it.
		new HistoryDao(new DbHelper(context)).save(result);
		new OfferSettings(context).update();
		if (settings.isNotifyAboutBlocking()) {
			notifyBlocked(result);
		}
	}

	/**
	 * A tap opens the main screen on the History tab.
	 */
	private void notifyBlocked(FilterResult result) {
		Intent intent = new Intent(context, mainActivityClass);
		// NEW_TASK is required to start an activity from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.sydalio.message_blocked", true);
		// Request code 0 with FLAG_UPDATE_CURRENT means every block notification shares one
		// PendingIntent, and the latest replaces its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(context);
		String title = context.getString(R.string.notification_blocked);
		if (settings.isShowDetailsInNotifications()) {
			title += " (" + result.getDecodedSender() + ")";
		}
		builder.setContentTitle(title);
		builder.setContentText(new BlockReasonFormatter(context).getShortReason(result));
		builder.setContentIntent(pendingIntent);
		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setAutoCancel(true);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// All blocks use one id, so a new block replaces the previous notification instead of
		// adding another.
		nm.notify(NotificationHelper.getNotificationId(Verdict.Spam), builder.build());
	}
}
