/*
 * Asks the user for a piece of message text and hands it to the rules screen that opened the
 * dialog. onCreateDialog inflates the input field and wires both buttons to onClick; only OK
 * forwards the text, through sendContent, to the target fragment's addContentRule.
 */
package com.sydalio.rule.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.sydalio.R;
import com.sydalio.ui.rules.RulesFragment;

public class ContentSpecifyDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Set in onCreateDialog and read in onClick, so it is only valid while the dialog exists.
     */
    EditText contentInput;

    private void sendContent(String content){
        // The text goes to getTargetFragment() only when that is a RulesFragment; anything else is treated as a
        // programming error.
        if (getTargetFragment() instanceof RulesFragment) {
            RulesFragment page = (RulesFragment) getTargetFragment();
            page.addContentRule(content);
        } else {
            throw new RuntimeException("this dialog can be shown only from RulePage");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.content_specify_dialog,null);
        contentInput = view.findViewById(R.id.editTextMessageContent);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.content_specify_dialog_title))
                .setView(view)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
    }

    /**
     * Cancel falls through the switch and only closes the dialog; OK passes the text as typed,
     * including an empty string.
     */
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                sendContent(contentInput.getText().toString());
                break;
        }

    }
}
