/*
 * Opens DisplayFile with each of its three kinds of extras and checks what the WebView received:
 * an asset named by File, a URL loaded as it is, or an HTML page built from Subject and Content.
 */
package com.galsanor.ourapartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class DisplayFileTest extends ServerCase {

    private ShadowWebView show(Intent intent) {
        DisplayFile page = Robolectric.buildActivity(DisplayFile.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webview));
    }

    /** The page a data load shows; its text is sent base64 encoded, so a % or # in it stays. */
    private static String page(ShadowWebView view) {
        ShadowWebView.LoadData load = view.getLastLoadData();
        assertEquals("base64", load.encoding);
        // Decodes the base64 data back to UTF-8 text for comparison.
        return new String(Base64.decode(load.data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    @Test
    public void showsAnAssetAUrlOrAMessage() {
        String about = page(show(new Intent().putExtra("File", "about.html")));
        assertTrue(about, about.contains("<h3>OurApartment</h3>"));

        assertEquals("https://example.org/rules", show(new Intent().putExtra("Url", "https://example.org/rules")).getLastLoadedUrl());

        // The subject is HTML-escaped, so & becomes &amp;, the % in the content survives, and the
        // Title extra does not appear in the page.
        String message = page(show(new Intent().putExtra("Title", "Info:").putExtra("Subject", "Water & power")
                .putExtra("Content", "Off on 50% of Sunday")));
        assertEquals("<html><body><h3>Water &amp; power</h3><p>Off on 50% of Sunday</p></body></html>", message);
    }
}
