/*
 * Screen whose buttons open share dialogs or pages on social networks in whatever app handles a
 * web link. onCreate inflates the layout and registers the activity as click listener on five
 * buttons; onClick routes by view id to a share or page method, each of which builds a URL from
 * string resources and passes it to openUrl.
 */
package com.sydalio.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sydalio.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareActivity extends AppCompatActivity implements
        View.OnClickListener {
    /**
     * Hands the parsed URI to whichever installed app handles ACTION_VIEW for it, usually a
     * browser or the network's own app.
     */
    private void openUrl(String urlString) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        startActivity(intent);
    }

    private void shareOnFacebook() {
        String encodedUrl;
        try {
            // The link becomes a query parameter, so it is percent-encoded; UTF-8 is a charset
            // every Java platform must support, so the catch is not expected to run.
            encodedUrl = URLEncoder.encode(getString(R.string.share_url_fb), "UTF-8");
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
            encodedUrl = null;
        }
        String urlString = "https://www.facebook.com/sharer/sharer.php?u=" + encodedUrl;
        openUrl(urlString);
    }

    private void shareOnTwitter() {
        String text = getString(R.string.share_text_tw);
        String url = getString(R.string.share_url_tw);
        String sharePartOne = "https://twitter.com/intent/tweet?text=";
        String sharePartTwo = "&url=";
        // Text and link are joined raw, so both string resources must already be URL-safe; an
        // unescaped & in the text would start a new query parameter.
        String urlString = sharePartOne + text + sharePartTwo + url;
        openUrl(urlString);
    }

    private void shareOnVk() {
        String urlString = "http://vk.com/share.php?url=" + getString(R.string.share_url_vk);
        openUrl(urlString);
    }

    private void openFacebookPage() {
        openUrl(getString(R.string.fb_page_link));
    }

    private void openVkPage() {
        openUrl(getString(R.string.vk_page_link));
    }

    @Override
    public void onClick(View view) {
        // Ids not handled here fall to default and do nothing.
        switch (view.getId()) {
            case R.id.buttonShareWithFb:
                shareOnFacebook();
                break;
            case R.id.buttonShareWithTw:
                shareOnTwitter();
                break;
            case R.id.buttonShareWithVk:
                shareOnVk();
                break;
            case R.id.buttonShowFbPage:
                openFacebookPage();
                break;
            case R.id.buttonShowVkPage:
                openVkPage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_page);
        // Each id handled in onClick needs its listener set here, or its button stays inert.
        findViewById(R.id.buttonShareWithVk).setOnClickListener(this);
        findViewById(R.id.buttonShareWithFb).setOnClickListener(this);
        findViewById(R.id.buttonShareWithTw).setOnClickListener(this);
        findViewById(R.id.buttonShowVkPage).setOnClickListener(this);
        findViewById(R.id.buttonShowFbPage).setOnClickListener(this);
    }
}
