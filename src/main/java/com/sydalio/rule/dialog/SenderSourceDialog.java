/*
 * Lets the rules screen choose where a sender rule's sender is picked from: the SMS inbox or the
 * contacts. The chosen row is turned into a PickerSource and passed to the target fragment's
 * onSourcePicked after the dialog closes.
 */
package com.sydalio.rule.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.sydalio.R;
import com.sydalio.ui.rules.PickerSource;
import com.sydalio.ui.rules.RulesFragment;

public class SenderSourceDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private String[] getSourceOptions(){
        return new String[]{getString(R.string.sender_source_sms), getString(R.string.sender_source_contacts)};
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rule_group_by_sender)
                .setItems(getSourceOptions(), this)
                .create();
    }

    public void onClick(DialogInterface dialog, int which) {

        // Starts as Sms so that any row index other than 0 or 1 still yields a valid source.
        PickerSource source = PickerSource.Sms;
        if (getTargetFragment() instanceof RulesFragment) {
            RulesFragment page = (RulesFragment) getTargetFragment();
            switch (which) {

                case 0:
                    source = PickerSource.Sms;
                    break;
                case 1:
                    source = PickerSource.Contacts;
                    break;
                default:
                    break;
            }
            // The dialog is dismissed before the callback, so whatever onSourcePicked opens next
            // appears on its own.
            dismiss();
            page.onSourcePicked(source);
        } else {
            throw new RuntimeException("this dialog can be shown only from RulePage");
        }
    }
}
