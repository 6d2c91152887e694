/*
 * Groups a list of SMS messages by sender address for a two-level list: each group is one address,
 * and its children are that sender's messages in the order they were given. The map is built once
 * in the constructor and never changed, and groupKeys fixes the group positions that every getter
 * indexes by. Group rows show the address plus a contact name when the lookup finds one; child
 * rows show the message body.
 */
package com.sydalio.rule.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sydalio.R;
import com.sydalio.platform.contacts.ContactInfo;
import com.sydalio.platform.contacts.ContactLookup;
import com.sydalio.platform.sms.SmsMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SenderExpandableAdapter extends BaseExpandableListAdapter {

    private ArrayList<String> groupKeys;
    /**
     * Maps each sender address to its messages, in the order they appear in the input list.
     */
    private HashMap<String,ArrayList<SmsMessage>> groupedMessages = new HashMap<String, ArrayList<SmsMessage>>();
    private Context context = null;
    private ContactLookup contactResolver;

    public SenderExpandableAdapter(Context context, List<SmsMessage> smsList){
        this.context = context;
        contactResolver = new ContactLookup(context);

        for(SmsMessage sms : smsList){
            ArrayList<SmsMessage> list = groupedMessages.get(sms.getAddress());
            if(list == null){
                list = new ArrayList<SmsMessage>();
                groupedMessages.put(sms.getAddress(),list);
            }
            list.add(sms);
        }

        // Group order comes from the HashMap key set, so it is neither sorted nor the input order,
        // but it stays fixed for the life of this adapter.
        groupKeys = new ArrayList<String>(groupedMessages.keySet());
    }

    /**
     * Produces " - " plus the display name when the address matches a contact, and an empty string
     * otherwise, so the label becomes "address - name" or just "address".
     */
    private String contactSuffix(String address){
        ContactInfo contact = contactResolver.findContact(address);
        if(contact == null){
            return "";
        } else {
            return " - "+contact.getDisplayName();
        }
    }

    private String groupLabel(String address){
        if (groupedMessages.get(address).size()==0){
            return "";
        }
        return address + contactSuffix(address);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return groupedMessages.get(groupKeys.get(groupPosition)).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id: group 2, child 5 gives 2 * 1000 + 5 = 2005.
        return groupPosition * 1000 + childPosition;
    }

    /**
     * Reuses convertView when the list offers one, and only inflates a new body cell when it is
     * null.
     */
    public View getChildView(int groupPosition, int childPosition, boolean lastChild, View convertView, ViewGroup parent) {
        SmsMessage sms = (SmsMessage)getChild(groupPosition,childPosition);
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cell_sms_body, null);
        }
        TextView tvBody = convertView.findViewById(R.id.textViewBody);
        tvBody.setText(sms.getBody());
        return convertView;
    }

    /**
     * A group whose key has no list reports zero children rather than failing.
     */
    public int getChildrenCount(int groupPosition) {
        ArrayList<SmsMessage> list =groupedMessages.get(groupKeys.get(groupPosition));
        if(list != null){
            return list.size();
        }
        return 0;

    }

    public Object getGroup(int groupPosition) {
        return groupKeys.get(groupPosition);
    }

    public int getGroupCount() {
        return groupKeys.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String sender = (String)getGroup(groupPosition);
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cell_sms_sender, null);
        }
        TextView tvSender = convertView.findViewById(R.id.textViewSender);
        tvSender.setText(groupLabel(sender));
        return convertView;
    }

    /**
     * Ids are built from positions, not from the messages, so they are declared unstable.
     */
    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
