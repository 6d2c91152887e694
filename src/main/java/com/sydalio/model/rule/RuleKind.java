/*
 * Three rule categories: by sender, by content, or special.
 */
package com.sydalio.model.rule;

public enum RuleKind {

	BySender,
	ByContent,
	Special
}
