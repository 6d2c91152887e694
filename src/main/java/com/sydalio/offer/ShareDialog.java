/*
 * Share offer dialog. Its status goes to the share keys, and its positive action opens
 * ShareActivity.
 */
package com.sydalio.offer;

import android.content.Intent;

import com.sydalio.R;
import com.sydalio.share.ShareActivity;

public class ShareDialog extends OfferDialog {

    @Override
    protected void setStatus(OfferStatus status) {
        settings.setShareStatus(status);
    }

    @Override
    protected String getEndMessage() {
        return getString(R.string.social_message_share_end);
    }

    @Override
    protected int getButtonText() {
        return R.string.social_button_share;
    }

    @Override
    protected void performAction() {
        // An explicit intent, started from the host activity.
        Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
        getActivity().startActivity(shareIntent);
    }
}
