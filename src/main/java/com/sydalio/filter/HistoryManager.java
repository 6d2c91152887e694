package com.sydalio.filter;

import android.content.Context;

import com.sydalio.core.settings.AppSettings;
import com.sydalio.database.DbHelper;
import com.sydalio.database.dao.HistoryDao;
import com.sydalio.filter.verdict.FilterResult;

import java.util.Calendar;
import java.util.List;

/**
 * The blocked messages kept in History, with the actions the History tab offers on them.
 */
public class HistoryManager {
	private Context context;
	private HistoryDao historyDao;

	public HistoryManager(Context context) {
		this.context = context;
		historyDao = new HistoryDao(new DbHelper(context));
	}

	/**
	 * Newest first.
	 */
	public List<FilterResult> getHistory() {
		return historyDao.findAllSortedDesc();
	}

	public void clearHistory() {
		// Deletes one row per listed record; a record saved while the loop runs stays.
		for (FilterResult record : historyDao.findAll()) {
			historyDao.deleteById(record.getId());
		}
	}

	public void deleteRecord(long id) {
		historyDao.deleteById(id);
	}

	/**
	 * Moves the message into the inbox; it leaves History only once the inbox took it. A missing
	 * id throws IndexOutOfBoundsException, as HistoryDao.findById does.
	 */
	public void markAsNotSpam(long id) {
		FilterResult record = historyDao.findById(id);
		if (new SmsInboxWriter(context).putIntoInbox(record)) {
			historyDao.deleteById(id);
		}
	}

	/**
	 * Drops the records older than the "delete from history after" setting, in days.
	 */
	public void removeExpiredRecords() {
		Calendar limit = Calendar.getInstance();
		// With a setting of 30, the limit is 30 days before now, to the millisecond.
		limit.add(Calendar.DATE, -new AppSettings(context).getDeleteFromHistoryAfter());

		for (FilterResult record : historyDao.findAll()) {
			// Strictly before: a record stamped exactly at the limit stays.
			if (record.getTimestamp().before(limit)) {
				historyDao.deleteById(record.getId());
			}
		}
	}
}
