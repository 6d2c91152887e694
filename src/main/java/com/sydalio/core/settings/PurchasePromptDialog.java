/*
 * Builds the buy prompt with a buy button and a later button, and this object handles both. Buy
 * calls purchase on the host, and later records the prompt date through OfferSettings. Any other
 * button value is ignored.
 */
package com.sydalio.core.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sydalio.R;
import com.sydalio.offer.BuyingSubject;
import com.sydalio.offer.OfferSettings;

public class PurchasePromptDialog implements DialogInterface.OnClickListener {

	private Activity activity;
	private BuyingSubject settingsHost;	
	/**
	 * Created from the activity in the constructor; onPurchaseLater writes the prompt date to it.
	 */
	protected OfferSettings settingsStore;
	
	public PurchasePromptDialog(Activity activity, BuyingSubject settingsHost) {
		this.activity = activity;
		this.settingsHost = settingsHost;
		settingsStore = new OfferSettings(activity);
	}
	
	public AlertDialog createPurchaseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		AlertDialog alertDialog = builder.setMessage(R.string.social_message_buy_end)
		.setPositiveButton(R.string.social_button_buy, this)
		.setNeutralButton(R.string.social_button_later, this).create();
		return alertDialog;
	}

	protected void onPurchaseLater() {
		settingsStore.saveBuyDialogDate();
	}
	
	protected void onPurchaseConfirm() {
		settingsHost.purchase();
	}
	
	/**
	 * The prompt sets only the positive and neutral buttons, so these two cases cover every button
	 * press.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			onPurchaseConfirm();
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			onPurchaseLater();
			break;
		}
	}
	
}
