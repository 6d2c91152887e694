/*
 * Shows the SMS inbox grouped by sender so the user can pick one message for a rule.
 * onCreateDialog reads the inbox, wraps it in a SenderExpandableAdapter inside an expandable list,
 * and a tap on a message passes that SmsMessage to the target fragment's onRuleEvent and closes
 * the dialog.
 */
package com.sydalio.rule.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ExpandableListView;

import com.sydalio.R;
import com.sydalio.platform.sms.SmsMessage;
import com.sydalio.platform.sms.SmsReader;
import com.sydalio.ui.rules.RulesFragment;

import java.util.ArrayList;
import java.util.List;

public class SmsSelectDialog extends DialogFragment implements ExpandableListView.OnChildClickListener {

    SenderExpandableAdapter groupAdapter;
    /**
     * Replaced by the freshly read inbox each time createAdapter runs.
     */
    List<SmsMessage> smsList = new ArrayList<SmsMessage>();

    /**
     * The inbox is read on the calling thread while the dialog is being created.
     */
    private SenderExpandableAdapter createAdapter(){

        SmsReader smsReader = new SmsReader(getActivity());
        smsList = smsReader.readInbox();
        return new SenderExpandableAdapter(getActivity(),smsList);

    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ExpandableListView listView = new ExpandableListView(getActivity());
        groupAdapter = createAdapter();

        listView.setAdapter(groupAdapter);
        listView.setOnChildClickListener(this);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sms_select_dialog_title)
                .setView(listView)
                .create();
    }

    /**
     * The positions index the adapter's own groups and children, so the message is looked up there
     * rather than in smsList.
     */
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        if (getTargetFragment() instanceof RulesFragment) {
            RulesFragment page = (RulesFragment) getTargetFragment();
            SmsMessage sms = (SmsMessage)groupAdapter.getChild(groupPosition,childPosition);
            page.onRuleEvent(sms);
            dismiss();
            // Returns false after dismissing, so the list's own child-click handling is not marked
            // as consumed.
            return false;
        } else {
            throw new RuntimeException("this dialog can be shown only from RulePage");
        }
    }
}
