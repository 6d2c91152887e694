/*
 * Outcome of classifying a message: unknown, spam or not spam.
 */
package com.sydalio.filter.verdict;

public enum Verdict {

	Unknown, Spam, NotSpam
}
