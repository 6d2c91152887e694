package com.sydalio.filter;

import android.app.Activity;
import android.content.Context;

import com.sydalio.database.DbHelper;
import com.sydalio.database.dao.HistoryDao;
import com.sydalio.filter.queue.SmsQueue;
import com.sydalio.filter.verdict.FilterResult;
import com.sydalio.filter.verdict.SmsRecord;
import com.sydalio.filter.verdict.Verdict;
import com.sydalio.model.rule.Rule;
import com.sydalio.model.rule.RuleAction;
import com.sydalio.model.rule.RuleScope;
import com.sydalio.offer.OfferSettings;
import com.sydalio.ui.AskUserActivity;
import com.sydalio.ui.UserNotifier;

/**
 * Carries out what was decided for a message: into the inbox, into the queue for the ask dialog,
 * or into History.
 */
public class MessageHandler {

	private final Context context;
	private final SmsQueue queue;
	private final UserNotifier notifier;
	private final SenderRules senderRules;

	/**
	 * The main activity class is accepted for the callers' sake; every screen this opens is the ask
	 * dialog.
	 */
	public MessageHandler(Context context, Class<? extends Activity> mainActivityClass,
			Class<? extends AskUserActivity> askActivityClass) {
		this.context = context;
		// The queue and the notifier both open the ask activity.
		this.queue = new SmsQueue(context, askActivityClass);
		this.notifier = new UserNotifier(context, askActivityClass);
		this.senderRules = new SenderRules(context);
	}

	/**
	 * NotSpam goes into the inbox, Unknown waits in the queue for the user. Spam has already been
	 * recorded in History by the filter, so nothing is left to do for it.
	 */
	public void handleSpamResult(SmsMessageGroup group, Verdict verdict) {
		// Applied before branching, so the inbox and the queue get the forwarded sender and text.
		group.applyForwarding(context);
		if (verdict == Verdict.NotSpam) {
			// NotSpam also passes through the queue, so the new-SMS notification can read it.
			queueMessage(group);
		} else if (verdict == Verdict.Unknown) {
			long id = queue.enqueue(group);
			notifier.notifyUser(id, Verdict.Unknown);
		}
	}

	/**
	 * Into the inbox, with an allow rule for the sender so their next messages are not asked about.
	 */
	public void allowMessage(SmsMessageGroup group) {
		senderRules.addAllowRule(group.getSenderNumber());
		queueMessage(group);
	}

	/**
	 * Into the inbox as a new message. The new-SMS notification reads the sender and text from the
	 * queue, so the message passes through the queue and leaves it once announced.
	 */
	public void queueMessage(SmsMessageGroup group) {
		// withForwarding puts a forwarded message into the inbox under its real sender and text.
		new SmsInboxWriter(context).putIntoInbox(group.withForwarding(new SmsRecord(0, group.getMessages())));
		long id = queue.enqueue(group);
		notifier.notifyUser(id, Verdict.NotSpam);
		// Removed only after notifyUser, because the notification reads the message from the
		// queue.
		queue.remove(id);
	}

	/**
	 * Into History, with a forbid rule for the sender (the existing one when there is one).
	 */
	public void blockMessage(SmsMessageGroup group) {
		String sender = group.getSenderNumber();
		Rule rule = senderRules.addForbidRule(sender);
		// null means the sender already had a forbid rule, so that rule is looked up and stored
		// with the record.
		if (rule == null) {
			rule = senderRules.findRule(sender, RuleScope.BySender, RuleAction.Forbid);
		}
		new HistoryDao(new DbHelper(context)).save(group.withForwarding(FilterResult.ofRule(group.getMessages(), rule)));
		new OfferSettings(context).update();
	}
}
