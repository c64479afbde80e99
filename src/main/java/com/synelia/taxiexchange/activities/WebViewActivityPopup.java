/*
 * Shows web pages in a popup that a touch outside cannot close, reading either a list of addresses
 * under urls or a single one under url and appending the SSO token to it. Back walks through the
 * list one page at a time and closes the popup after the last page.
 */
package com.synelia.taxiexchange.activities;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.google.inject.Inject;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;

import java.util.ArrayList;
import java.util.List;

public class WebViewActivityPopup extends BaseCustomerRoboActivity {
	
	private WebView mWebview ;
	@Inject
	LoginPreferences prefs;
	List<String> list = new ArrayList<String>();
	 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_popup);
        mWebview  = (WebView)findViewById(R.id.webView);
        setFinishOnTouchOutside(false);
        // Used only when the intent has neither extra.
        String url = "http://www.google.com";
        Bundle extras = getIntent().getExtras();
        // getExtras must not be null here, and a urls list must hold at least one address.
        if(extras.containsKey("urls")) {
        	list = extras.getStringArrayList("urls");
        	url = list.get(0);
        } else if(extras.containsKey("url")){		
		    url =  extras.getString("url");
        }
        Log.e("reali", "url " +url);
        // The token goes only with an address the app was given, never to the default page.
        if (extras.containsKey("urls") || extras.containsKey("url")) {
            // Joined with &, so a given address is expected to already have a query part: x?a=1
            // becomes x?a=1&authorization= followed by the token.
            url += "&authorization="+this.prefs.getSsoToken();
        }
	    mWebview.loadUrl(url);
	 
    }
	
	@Override
	public void onBackPressed(){
		Log.e("reali", "onBackPressed");
		// With urls a and b, the first back drops a and loads b with the token, and the second
		// back finishes.
		if(list.size() > 1) {
			list.remove(0);
			mWebview.loadUrl(list.get(0) + "&authorization="+this.prefs.getSsoToken());
		} else {
			finish();
		}
    } 
}
