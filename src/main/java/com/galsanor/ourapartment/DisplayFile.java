/*
 * Shows one page of HTML or web content in a WebView, using the "Url", "File", "Subject" and
 * "Content" intent extras, in that order of priority. A URL is loaded directly; otherwise the HTML
 * is built into html_text, either from an asset file or from the subject and content, and then
 * rendered through showFromRawSource. The show_ad flag, set only for asset files whose name
 * contains "about", makes onDestroy show an interstitial ad if one is already loaded.
 */
package com.galsanor.ourapartment;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.galsanor.ourapartment.app.OurApartmentApp;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DisplayFile extends AppCompatActivity {

	private WebView my_web_view;
	private String html_text;
	OurApartmentApp app = OurApartmentApp.getApplicationInstance();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_file);

		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
        my_web_view = findViewById(R.id.webview);
        my_web_view.getSettings().setJavaScriptEnabled(true);

		// A missing or empty title falls back to the app name.
		String title = getIntent().getStringExtra("Title");
		if (title == null || title.contentEquals(""))
			title = getResources().getString(R.string.app_name);
		setTitle(title);

		String file = getIntent().getStringExtra("File");
		String url = getIntent().getStringExtra("Url");

		if (url == null) {
			if (file != null) {
				getHTMLFromFile(file);
				if (file.contains("about"))
					show_ad = true;
			} else {
				// JavaScript is turned off only for the page built from the Subject and Content
				// extras.
				my_web_view.getSettings().setJavaScriptEnabled(false);
				String subject = getIntent().getStringExtra("Subject");
				html_text = "<html><body>"
							+ "<h3>"+ (subject == null ? "null" : TextUtils.htmlEncode(subject)) + "</h3>"
			        		+"<p>"+getIntent().getStringExtra("Content")+"</p>"
							+ "</body></html>";
			}
			// Both non-URL branches meet here, so html_text must be set before this call.
			showFromRawSource();
		} else {
			my_web_view.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		if (show_ad)
			showInterstitialAd();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before super handles the key, so the caller sees RESULT_CANCELED
			// when back closes this screen.
			setResult(RESULT_CANCELED, null);
		}
		return super.onKeyDown(keyCode, event);

	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    
    /**
     * The HTML is passed as base64 with the "base64" encoding argument, so the WebView decodes the
     * bytes instead of reading the text as URL-escaped data. Android's default charset is UTF-8,
     * which matches the declared charset.
     */
    private void showFromRawSource() {
	    my_web_view.clearCache(true);
	    my_web_view.setBackgroundColor(0x00000000);
	    my_web_view.loadData(Base64.encodeToString(html_text.getBytes(), Base64.NO_PADDING),
	            "text/html; charset=utf-8", "base64");
    }
    
    /**
     * Lines are joined with no separator, so "<p>a" and "b</p>" become "<p>ab</p>". On IOException
     * the error is logged and html_text keeps whatever it held at that point.
     */
    private void getHTMLFromFile(String file) {
    	Resources resources = getResources();
    	
		try (InputStream inputStream = resources.getAssets().open(file);
	         BufferedReader inputreader = new BufferedReader(new InputStreamReader(inputStream))) {
	        String line;
	         
	        html_text = "";
	        while( ( line = inputreader.readLine() ) != null) {
	        	html_text += line;
	        }
		} catch (IOException e) {
			Log.e(OurApartmentApp.TAG, e.getMessage(), e);
		}
    }

    private boolean show_ad = false;
	private void showInterstitialAd() {
		InterstitialAd mInterstitialAd = MyInterstitialAd.getInterstitialAd(this);
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}


}
