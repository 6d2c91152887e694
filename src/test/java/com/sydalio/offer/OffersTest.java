/*
 * Drives the offers the main screen checks on resume. block(n) sends n messages from a forbidden
 * sender through SmsReceiver to raise the blocked count. resume() creates or resumes one
 * SydaLioMainActivity and idles the main looper, and shown(tag) fetches an offer's AlertDialog by
 * its DialogFragment tag, or null when none is showing. Each test checks one offer's threshold,
 * wording and buttons, and that the offer stays away afterwards; two tests move a stored date or
 * the package version to trigger the buy and new-features offers.
 */
package com.sydalio.offer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import com.sydalio.R;
import com.sydalio.SydaLioMainActivity;
import com.sydalio.core.settings.AppSettings;
import com.sydalio.core.settings.SettingsActivity;
import com.sydalio.filter.SenderRules;
import com.sydalio.share.ShareActivity;
import com.sydalio.sms.receivers.SmsReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import stubs.HostProviders;

/** The offers the main screen shows on resume, counted from messages blocked through SmsReceiver. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    /**
     * Forbidden in setUp, so every message block() sends is blocked.
     */
    private static final String SPAMMER = "+15550099";
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Built on the same application context the screen uses, so it reads what the dialogs saved.
     */
    private final AppSettings settings = new AppSettings(context);
    /**
     * Null until the first resume(), which creates the activity.
     */
    private ActivityController<SydaLioMainActivity> main;

    @Before
    public void setUp() {
        HostProviders.register();
        new SenderRules(context).addForbidRule(SPAMMER);
    }

    /** An SMS-DELIVER PDU (3GPP) from SPAMMER, the body in UCS-2. */
    private static byte[] pdu(String body) {
        // Two bytes per character, so "spam 0" gives 12.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header bytes are fixed; only the last one, the body length, depends on the input,
        // and the cast cuts it to one byte.
        out.writeBytes(new byte[] { 0x00, 0x04, 0x08, (byte) 0x91, 0x51, 0x55, 0x00, (byte) 0x99, 0x00, 0x08,
                0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) text.length });
        out.writeBytes(text);
        return out.toByteArray();
    }

    /** Messages from a forbidden sender, each blocked by SmsReceiver. */
    private void block(int messages) {
        for (int n = 0; n < messages; n++) {
            Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
            // Each round builds a fresh intent and receiver; the bodies run "spam 0" to "spam
            // n-1".
            intent.putExtra("pdus", new Object[] { pdu("spam " + n) });
            intent.putExtra("format", "3gpp");
            new SmsReceiver().onReceive(context, intent);
        }
    }

    private void resume() {
        // The first call runs the full setup lifecycle; later calls pause and resume the same
        // activity, which is when the offers are checked again.
        if (main == null) main = Robolectric.buildActivity(SydaLioMainActivity.class).setup();
        else main.pause().resume();
        // Offer dialogs are shown through posted work, so the looper is idled before any lookup.
        shadowOf(getMainLooper()).idle();
    }

    private AlertDialog shown(String tag) {
        DialogFragment offer = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag(tag);
        // Null means no fragment under that tag, which the tests read as the offer not being
        // shown.
        return offer == null ? null : (AlertDialog) offer.getDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the button's effect, such as saving a flag or starting an activity, finish
        // before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void rateOfferAfterTenBlockedLaterCountsAgainThenShareOfferAfterTenMore() {
        // Ten blocked messages reach the rate-offer threshold.
        block(10);
        resume();
        assertEquals("SydaLio has already blocked 10 spam messages for you. If you like it, please rate it in the store.",
                message(shown("rate_dialog")));

        press(shown("rate_dialog"), DialogInterface.BUTTON_NEUTRAL);   // Later: counted again from 0
        resume();
        // Nothing has been blocked since Later reset the count, so no dialog.
        assertNull(shown("rate_dialog"));
        block(10);
        resume();
        press(shown("rate_dialog"), DialogInterface.BUTTON_NEGATIVE);  // Cancel: the offer ends
        resume();
        assertNull(shown("rate_dialog"));
        block(10);
        resume();
        // The text reports all 30 blocked messages, while the share offer appears 10 after the
        // rate offer ended.
        assertEquals("SydaLio has already blocked 30 spam messages for you. Tell your friends about it!",
                message(shown("share_dialog")));
        press(shown("share_dialog"), DialogInterface.BUTTON_POSITIVE); // Share
        // The share screen is started from the application context, so the application's shadow
        // records it.
        assertEquals(ShareActivity.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateOpensTheWebStorePageWhenNoMarketAppAnswers() {
        block(10);
        resume();
        String web = "https://play.google.com/store/apps/details?id=com.sydalio";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL has a resolving activity, and with checkActivities(true) Robolectric
        // throws for any intent none resolves, so a market link fails and the rate button falls
        // back to this URL.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(context).checkActivities(true);

        press(shown("rate_dialog"), DialogInterface.BUTTON_POSITIVE);

        // The activity started last is the web store link.
        assertEquals(web, shadowOf(context).getNextStartedActivity().getDataString());
        resume();
        // Pressing Rate ends the offer.
        assertNull(shown("rate_dialog"));
    }

    @Test
    public void testModeOfferAtFiveBlockedStartsTheTrialAndIsNotShownAgain() {
        // Five blocked messages reach the trial-offer threshold.
        block(5);
        resume();
        AlertDialog offer = shown("test_mode_offer_dialog");
        assertEquals(context.getString(R.string.social_message_offer_to_activate_test_mode), message(offer));

        press(offer, DialogInterface.BUTTON_POSITIVE);

        // Accepting starts the trial: premium at once with 15 days left.
        assertTrue(settings.isPremium());
        assertEquals(15, settings.getTestDaysLeft());
        resume();
        assertNull(shown("test_mode_offer_dialog"));
        // a paid Settings entry now opens its own dialog instead of the purchase prompt
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        android.preference.Preference password = screen.findPreference("password");
        password.getOnPreferenceClickListener().onPreferenceClick(password);
        assertEquals(context.getString(R.string.enter_password_dialog),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void testModeOfferClosedWithBackStartsNoTrialAndIsNotShownAgain() {
        block(5);
        resume();
        // cancel() closes the dialog the way Back does, with no button pressed.
        shown("test_mode_offer_dialog").cancel();
        shadowOf(getMainLooper()).idle();

        // Closing without accepting gives no trial, yet the offer is still treated as shown.
        assertFalse(settings.isPremium());
        resume();
        assertNull(shown("test_mode_offer_dialog"));
    }

    @Test
    public void buyOfferTenDaysAfterTheFirstCheckCountsDownAndBuyingStaysUnpaid() throws InterruptedException {
        settings.unlockFullVersion();   // a flag left from before: setup's inventory query owns nothing
        resume();
        assertFalse(settings.isFullVersion());
        // The first check shows no buy dialog but leaves buy_show_dialog_date in the default
        // preferences, which the next lines move.
        assertNull(shown("buy_dialog"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Moving the stored date ten days back makes the next resume find the offer due.
        prefs.edit().putLong("buy_show_dialog_date",       // ten days pass
                prefs.getLong("buy_show_dialog_date", 0) - TimeUnit.DAYS.toMillis(10)).commit();
        resume();

        BuyOfferDialog offer = (BuyOfferDialog) main.get().getSupportFragmentManager().findFragmentByTag("buy_dialog");
        AlertDialog dialog = (AlertDialog) offer.getDialog();
        // The neutral Continue button starts disabled and counts down in its label.
        Button prolong = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(prolong.isEnabled());
        // Waits up to 60 rounds of 50 ms, about 3 s, for the label to read "Continue(19)", idling
        // so the countdown's updates reach the button.
        for (int i = 0; i < 60 && !prolong.getText().toString().equals("Continue(19)"); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("Continue(19)", prolong.getText().toString());
        // Still disabled while the countdown runs.
        assertFalse(prolong.isEnabled());
        // Stopping the task keeps it from touching the dialog once the test moves on.
        offer.countdownTask.cancel(true);

        press(dialog, DialogInterface.BUTTON_POSITIVE);   // Buy: the stand-in store answers unpaid

        // The purchase did not complete, so neither full version nor premium is set and the offer
        // does not return on resume.
        assertFalse(settings.isFullVersion());
        assertFalse(settings.isPremium());
        resume();
        assertNull(shown("buy_dialog"));
    }

    @Test
    public void newFeaturesAfterAnUpgradeUntilDismissed() {
        new OfferSettings(context).saveCurrentVersion();   // saved by version 1
        // Raising the package's versionCode to 2 makes the next resume see an upgrade over the
        // saved version.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
        resume();
        AlertDialog dialog = shown("new_features_dialog");
        assertEquals(context.getString(R.string.social_message_new_features), message(dialog));

        // OK dismisses the notice for good.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        resume();
        assertNull(shown("new_features_dialog"));
    }
}
