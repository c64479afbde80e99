/*
 * Checks that AboutActivity's version label joins the app_version string and CURRENT_APP_VERSION
 * with one space. It also checks that its two bottom links start intents whose data are the terms
 * and privacy pages.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.widget.TextView;

import com.synelia.api.ApiConstants;
import com.synelia.taxiexchange.AppTest;
import com.synelia.taxiexchange.R;

public class AboutActivityTest extends AppTest {

    @Test
    public void showsTheVersionAndOpensTermsAndPrivacy() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.app_version) + " " + ApiConstants.CURRENT_APP_VERSION,
                ((TextView) about.findViewById(R.id.support_version)).getText().toString());
        about.findViewById(R.id.privacy_secondbottom).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // intent from the privacy click.
        assertEquals("https://www.cabservice.example/page/terms-of-service", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.privacy_bottom).performClick();
        assertEquals("https://www.cabservice.example/page/privacy-policy", shadowOf(about).getNextStartedActivity().getDataString());
    }
}
