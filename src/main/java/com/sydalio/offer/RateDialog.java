/*
 * Rate offer dialog. Its status goes to the rate keys in OfferSettings, and its positive action
 * opens the app's store page.
 */
package com.sydalio.offer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.sydalio.R;

public class RateDialog extends OfferDialog {

    private void openMarketPage() {
        String link = getString(R.string.market_link);
        // The market_link resource is used as a prefix with the package name appended.
        Uri marketUri = Uri.parse(link + getActivity().getPackageName());
        Intent openMarketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        startActivity(openMarketIntent);
    }

    private boolean tryOpenMarket() {
        Uri marketUri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent openMarketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            startActivity(openMarketIntent);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }

    @Override
    protected void setStatus(OfferStatus status) {
        settings.setRateStatus(status);
    }

    @Override
    protected String getEndMessage() {
        return getString(R.string.social_message_rate_end);
    }

    @Override
    protected int getButtonText() {
        return R.string.social_button_rate;
    }

    @Override
    protected void performAction() {
        // The resource link is tried only when no activity handles the market URI.
        if (!tryOpenMarket()) {
            openMarketPage();
        }
    }
}
