/*
 * Runs SydaLioMainActivity once under Robolectric and reports what it shows. It first registers
 * the host content providers and seeds one contact and two inbox messages, then starts two local
 * servers. It prints the tab titles and the visible texts, and renders the window into a PNG file.
 * The servers are stopped in a finally block, so a failing assertion or draw still shuts them
 * down.
 */
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Telephony;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydalio.SydaLioMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubs.ContactsStoreProvider;
import stubs.FilterServer;
import stubs.HostProviders;
import stubs.UpdateServer;

/**
 * The start example: does the host's part and no more. It registers the stand-in SMS and contacts
 * stores (holding a phone's few messages), starts the stand-in servers, starts SydaLioMainActivity,
 * prints the title of each tab and what the visible tab shows, and writes target/screen.png.
 * Run it with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Registration comes first, because the contact and the messages below are written through
        // the content resolver.
        HostProviders.register();
        ContactsStoreProvider.addContact(RuntimeEnvironment.getApplication(), "Alice", "+15550001");
        // One message comes from the seeded contact and one from a number that no contact holds,
        // so the list shows both a name and a raw number.
        receive("+15550001", "See you at eight");
        receive("+15559999", "You won a prize! Reply YES");
        FilterServer filterServer = new FilterServer();
        UpdateServer updateServer = new UpdateServer();
        filterServer.start();
        updateServer.start();
        try {
            // setup() takes the activity through create, start and resume, and idleMainLooper then
            // runs the work those steps posted to the main thread, such as fragment transactions.
            SydaLioMainActivity activity = Robolectric.buildActivity(SydaLioMainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            ActionBar bar = activity.getSupportActionBar();
            for (int i = 0; i < bar.getTabCount(); i++) {
                System.out.println("Tab " + i + ": " + bar.getTabAt(i).getText());
            }
            System.out.println("Visible tab: " + bar.getSelectedTab().getText());
            // Starts at the content view, so the action bar's tabs, which are printed above, are
            // not walked a second time.
            print(activity.findViewById(android.R.id.content), "  ");

            View screen = activity.getWindow().getDecorView();
            // The decor view is never attached to a real screen, so it is measured at exactly 480
            // by 800 and laid out by hand; without this it would draw at zero size.
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            // Creates target if it does not exist, so the FileOutputStream can open the file.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        } finally {
            filterServer.stop();
            updateServer.stop();
        }
    }

    /**
     * Inserts one inbox row stamped with the current time; it bypasses the app's receiver.
     */
    private static void receive(String address, String body) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.DATE, System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://sms/inbox"), values);
    }

    /**
     * Skips a view that is invisible or gone together with its whole subtree. It prints each
     * visible TextView with text, buttons included, and passes the same indent to every depth, so
     * the output is flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
