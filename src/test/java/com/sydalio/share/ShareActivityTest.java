/*
 * Checks that each of ShareActivity's five buttons starts an ACTION_VIEW intent for its own link,
 * built from the app's string resources.
 */
package com.sydalio.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sydalio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void eachButtonOpensItsLink() throws Exception {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // links[i] belongs to buttons[i]; only the Facebook address is URL-encoded, the others are
        // appended as they are.
        String[] links = {
                "http://vk.com/share.php?url=" + activity.getString(R.string.share_url_vk),
                "https://www.facebook.com/sharer/sharer.php?u="
                        + URLEncoder.encode(activity.getString(R.string.share_url_fb), "UTF-8"),
                "https://twitter.com/intent/tweet?text=" + activity.getString(R.string.share_text_tw)
                        + "&url=" + activity.getString(R.string.share_url_tw),
                activity.getString(R.string.vk_page_link),
                activity.getString(R.string.fb_page_link) };
        int[] buttons = { R.id.buttonShareWithVk, R.id.buttonShareWithFb, R.id.buttonShareWithTw,
                R.id.buttonShowVkPage, R.id.buttonShowFbPage };
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees the one its
            // own click started.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(links[i], opened.getDataString());
        }
    }
}
