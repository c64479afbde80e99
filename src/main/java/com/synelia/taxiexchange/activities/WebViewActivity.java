package com.synelia.taxiexchange.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synelia.taxiexchange.R;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Shows the page of the String extra "url" (inbox download and marketing messages).
 */
@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {

    @InjectView(R.id.webView)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Links and redirects stay inside this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
