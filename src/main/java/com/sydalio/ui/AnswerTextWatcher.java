package com.sydalio.ui;

import android.text.Editable;

import com.sydalio.core.settings.TextWatcherAdapter;

/**
 * Enables the reply button only while the answer field holds text.
 */
class AnswerTextWatcher extends TextWatcherAdapter {
	final AskUserActivity activity;

	AnswerTextWatcher(AskUserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Checked after every edit, so clearing the field disables the button again.
		activity.answerButton.setEnabled(s.length() > 0);
	}
}
