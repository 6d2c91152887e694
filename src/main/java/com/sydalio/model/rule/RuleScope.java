/*
 * What a rule is tested against; FilterResult maps each value to a reason.
 */
package com.sydalio.model.rule;

public enum RuleScope {

	BySender,
	ByContent,
	ForAllWithoutNumber,
	ForAllNotFromContacts
}
