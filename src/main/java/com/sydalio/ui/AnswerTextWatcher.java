package com.sydalio.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the reply button only while the answer field holds text.
 */
class AnswerTextWatcher implements TextWatcher {
	final AskUserActivity activity;

	AnswerTextWatcher(AskUserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.answerButton.setEnabled(s.length() > 0);
	}
}
