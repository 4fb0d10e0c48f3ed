package com.galsanor.ourapartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class DisplayFileTest extends ServerCase {

    private ShadowWebView show(Intent intent) {
        DisplayFile page = Robolectric.buildActivity(DisplayFile.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webview));
    }

    @Test
    public void showsAnAssetAUrlOrAMessage() {
        String about = show(new Intent().putExtra("File", "about.html")).getLastLoadData().data;
        assertTrue(about, about.contains("<h3>OurApartment</h3>"));

        assertEquals("https://example.org/rules", show(new Intent().putExtra("Url", "https://example.org/rules")).getLastLoadedUrl());

        String message = show(new Intent().putExtra("Title", "Info:").putExtra("Subject", "Water & power")
                .putExtra("Content", "Off on Sunday")).getLastLoadData().data;
        assertEquals("<html><body><h3>Water &amp; power</h3><p>Off on Sunday</p></body></html>", message);
    }
}
