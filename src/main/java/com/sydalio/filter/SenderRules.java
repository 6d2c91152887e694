/*
 * Creates, looks up and deletes filtering rules through a RuleDao backed by a DbHelper built from
 * the given context. Sender rules store the sender through PhoneNumbers.normalize. Each add or
 * save returns the row read back by its new id, or null when the DAO reports -1. Queries and
 * deletes pass straight through to the DAO.
 */
package com.sydalio.filter;

import android.content.Context;

import com.sydalio.database.DbHelper;
import com.sydalio.database.dao.RuleDao;
import com.sydalio.filter.verdict.PhoneNumbers;
import com.sydalio.model.rule.Rule;
import com.sydalio.model.rule.RuleAction;
import com.sydalio.model.rule.RuleKind;
import com.sydalio.model.rule.RuleScope;

import java.util.List;

public class SenderRules {
	private RuleDao ruleDao;

	public SenderRules(Context context) {
		ruleDao = new RuleDao(new DbHelper(context));
	}
	
	public Rule addRule(RuleAction action, String note, String sender) {
		// A missing note falls back to the raw sender text, not the normalized one.
		if (note == null)
			note = sender;
		long ruleId = ruleDao.saveRule(new Rule(action, RuleScope.BySender, PhoneNumbers.normalize(sender), note));
		if (ruleId == -1)
			return null;
		// Reading back returns the rule as stored rather than the object built here.
		return ruleDao.findById(ruleId);
	}

	public Rule saveRule(Rule rule) {
		long ruleId = ruleDao.saveRule(rule);
		if (ruleId == -1)
			return null;
		return ruleDao.findById(ruleId);
	}
	
	Rule addAllowRule(String sender) {
		long ruleId = ruleDao.saveRule(new Rule(RuleAction.Allow, RuleScope.BySender, PhoneNumbers.normalize(sender), ""));
		if (ruleId == -1)
			return null;
		return ruleDao.findById(ruleId);
	}

	public Rule findRule(String key, RuleScope scope, RuleAction action) {
		return ruleDao.findRule(key, scope, action);
	}

	public List<Rule> queryRules(RuleKind kind, RuleAction action) {
		return ruleDao.findRulesByKind(kind, action);
	}

	public void deleteRule(long ruleId) {
		ruleDao.deleteById(ruleId);
	}
	
	public Rule addForbidRule(String sender) {
		long ruleId = ruleDao.saveRule(new Rule(RuleAction.Forbid, RuleScope.BySender, PhoneNumbers.normalize(sender), ""));
		if (ruleId == -1)
			return null;
		return ruleDao.findById(ruleId);
	}
}
