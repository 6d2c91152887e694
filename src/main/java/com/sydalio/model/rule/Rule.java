/*
 * A filtering rule: whether to forbid or allow, what it applies to, the pattern to match and a
 * note. Every constructor rejects null fields with IllegalArgumentException, so the getters never
 * return null.
 */
package com.sydalio.model.rule;

import com.sydalio.model.BaseRecord;

public class Rule extends BaseRecord {

	private RuleAction action;
	private RuleScope scope;
	private String pattern;
	private String note;
	
	public Rule(long id, RuleAction action, RuleScope scope, String pattern, String note) {
		super(id);
		if (action == null || scope == null || pattern == null || note == null) {
			throw new IllegalArgumentException("wrong parameters in Rule");
		}
		this.action = action;
		this.scope = scope;		
		this.pattern = pattern;
		this.note = note;
	}
	
	/**
	 * Rules made without an id get id -1, and this constructor also gives them an empty note.
	 */
	public Rule(RuleAction action, RuleScope scope, String pattern) {
		this(action, scope, pattern, "");
	}

	public Rule(RuleAction action, RuleScope scope, String pattern, String note) {
		super(-1);
		if (action == null || scope == null || pattern == null || note == null) {
			throw new IllegalArgumentException("wrong parameters in Rule");
		}
		this.action = action;
		this.scope = scope;		
		this.pattern = pattern;
		this.note = note;
	}
	
	public RuleAction getAction() {
		return action;
	}
	
	public String getPattern()
	{
		return pattern;
	}
	
	public String getNote()
	{
		return note;
	}
	
	public RuleScope getScope()
	{
		return scope;
	}
}
