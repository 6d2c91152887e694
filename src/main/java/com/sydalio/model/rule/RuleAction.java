/*
 * What a rule does when it matches: forbid or allow.
 */
package com.sydalio.model.rule;

public enum RuleAction {

	Forbid,
	Allow
}
