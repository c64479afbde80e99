/*
 * Shows the about screen: a header with one title, a line with the app version, and two text links
 * that open web pages for the terms of service and the privacy policy in whichever app handles a
 * VIEW intent. onCreate sets up the header and typefaces first, then fills the version text and
 * attaches the two click listeners.
 */
package com.synelia.taxiexchange.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.api.ApiConstants;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.HeaderWidget;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @Inject
    private PreferencesStorage preferencesStorage;

    @InjectView(R.id.header)
    private HeaderWidget headerWidget;

    @InjectView(R.id.support_version)
    private TextView support_version;

    @InjectView(R.id.privacy_secondbottom)
    private TextView privacy_secondbottom;

    @InjectView(R.id.privacy_bottom)
    private TextView privacy_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The header gets this activity, the injected preferences, the "single_mode" flag and a
        // one-item list holding the about title; the two trailing arguments are passed as null.
        headerWidget.initialize(this, preferencesStorage, "single_mode", true, (new ArrayList<>(Arrays.asList(getResources().getString(R.string.booking_about)))),
                null,null);
        initFont();

        // Joins the localized version label and the version constant with a single space.
        support_version.setText((getResources().getString(R.string.app_version))+ " " + ApiConstants.CURRENT_APP_VERSION);

        privacy_secondbottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The action string is the standard view action, so the link goes to a browser or
                // another app that can show web pages.
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW", Uri.parse("https://www.cabservice.example/page/terms-of-service"));
                startActivity(viewIntent);
            }
        });

        privacy_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW", Uri.parse("https://www.cabservice.example/page/privacy-policy"));
                startActivity(viewIntent);
            }
        });
    }

    /**
     * Gives all three text views the same regular typeface; onCreate calls it after
     * super.onCreate, once the injected views are in place.
     */
    public void initFont() {
        SetFont.setNeoSansCyrRegular(this, support_version);
        SetFont.setNeoSansCyrRegular(this, privacy_secondbottom);
        SetFont.setNeoSansCyrRegular(this, privacy_bottom);
    }
}
