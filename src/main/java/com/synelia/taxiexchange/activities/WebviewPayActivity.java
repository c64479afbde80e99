/*
 * Shows a payment page in a WebView with JavaScript enabled, under a single-title header; the
 * address comes from the url extra.
 */
package com.synelia.taxiexchange.activities;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.inject.Inject;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.widgets.HeaderWidget;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.webview_layout)
public class WebviewPayActivity extends  BaseCustomerRoboActivity{
	
	@InjectView(R.id.payment_gateway)
	private WebView mWebview;
	
	@InjectView(R.id.header)
	private HeaderWidget headerWidget;
	
	@Inject
    private PreferencesStorage preferencesStorage;
	/**
	 * Views and injected fields are filled during super.onCreate from the ContentView layout, so
	 * they are used only after it.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerWidget.initialize(this, preferencesStorage, "single_mode", true, 
        		new ArrayList<String>(Arrays.asList(getResources().getString(R.string.payment_gateway_header)))
        		, null, null);
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // There is no fallback address; without extras getExtras returns null and this line
        // throws.
        String url =  getIntent().getExtras().getString("url") ;
        mWebview.loadUrl(url);
    }

}
