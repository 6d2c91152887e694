package stubs;

import org.robolectric.Robolectric;

/**
 * Registers the stand-ins for the phone's own providers (SMS store and contacts) with Robolectric,
 * as the host does on a phone. Called by the tests and the start example, never by the app.
 */
public final class HostProviders {

    private HostProviders() {
    }

    public static void register() {
        Robolectric.buildContentProvider(SmsStoreProvider.class).create("sms;mms-sms");
        Robolectric.buildContentProvider(ContactsStoreProvider.class).create("com.android.contacts");
    }
}
