/*
 * Tests the update check the main screen runs on resume against the UpdateServer from stubs, which
 * is started and stopped around each test. start() makes the app the default SMS package before
 * building the activity, since without that no request is made. await() polls while idling the
 * main looper, because the check answers from another thread. The published version decides
 * between the update dialog with its news text and the one-time welcome dialog. dueAfterDays()
 * writes the last-check date back and asks UpdateScheduler whether a new check is due, showing the
 * interval each button leaves.
 */
package com.sydalio.update;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;


import com.sydalio.R;
import com.sydalio.SydaLioMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.HostProviders;
import stubs.UpdateServer;

/** The update check the main screen starts on resume, against the update-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdateCheckTest {
    private static final String URL = "https://updates.example/sydalio-2.apk";
    private static final String NEWS = "SydaLio 2 also blocks MMS spam.";
    private final Application context = RuntimeEnvironment.getApplication();
    private final UpdateServer server = new UpdateServer();

    @Before
    public void setUp() throws Exception {
        HostProviders.register();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the main screen as the default SMS app; the check runs on its own thread. */
    private SydaLioMainActivity start() {
        // Without the default SMS role the screen makes no request, as the third test shows.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
        return Robolectric.buildActivity(SydaLioMainActivity.class).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s, idling the looper before each test of the
        // condition so posted results land.
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    private static AlertDialog dialog(SydaLioMainActivity activity, String tag) throws InterruptedException {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Whether a check is due once the given days have passed since the last one. */
    private boolean dueAfterDays(int days) {
        // Sets the last check to the given number of days ago, then asks a new scheduler.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("version_check_last_date",
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)).commit();
        return new UpdateScheduler(context).isCheckDue();
    }

    @Test
    public void newerVersionShowsItsTextOkOpensTheLinkAndChecksDaily() throws Exception {
        // Version 2 on the server is newer than the app, so an update dialog with the news text
        // appears.
        server.publish(context.getPackageName(), 2, URL, NEWS);
        SydaLioMainActivity activity = start();
        AlertDialog update = dialog(activity, "offer_update");
        assertEquals(NEWS, shadowOf(update).getMessage().toString());

        press(update, DialogInterface.BUTTON_POSITIVE);
        // OK opens a second dialog showing the download link; its OK starts an ACTION_VIEW for
        // that link.
        AlertDialog link = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(URL, shadowOf(link).getMessage().toString());
        press(link, DialogInterface.BUTTON_POSITIVE);

        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(URL, opened.getDataString());
        // After OK the check is due again two days later.
        assertTrue(dueAfterDays(2));
    }

    @Test
    public void cancelChecksMonthly() throws Exception {
        server.publish(context.getPackageName(), 2, URL, NEWS);
        AlertDialog update = dialog(start(), "offer_update");

        press(update, DialogInterface.BUTTON_NEGATIVE);

        // Cancel pushes the next check out to about a month: not due after 29 days, due after 31.
        assertFalse(dueAfterDays(29));
        assertTrue(dueAfterDays(31));
    }

    @Test
    public void noNewerVersionShowsTheWelcomeDialogOnceEver() throws Exception {
        // Version 1 is not newer than the app, so no update offer.
        server.publish(context.getPackageName(), 1, URL, NEWS);
        // Built without the default SMS role, so the server sees no request.
        Robolectric.buildActivity(SydaLioMainActivity.class).setup();
        assertEquals(0, server.requestCount());   // without the SMS role there is no check

        // With the role, the first check shows the welcome dialog instead.
        AlertDialog welcome = dialog(start(), "welcome dlg");
        assertEquals(context.getString(R.string.welcome_message), shadowOf(welcome).getMessage().toString());
        press(welcome, DialogInterface.BUTTON_POSITIVE);

        SydaLioMainActivity again = start();
        // The second screen's check makes the second request; the short wait and idle give a late
        // dialog time to appear before asserting none.
        await(() -> server.requestCount() == 2);
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("welcome dlg"));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("offer_update"));
    }
}
