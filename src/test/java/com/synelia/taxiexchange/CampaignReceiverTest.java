/*
 * Tests the install-referrer path. A referrer broadcast carrying a signed-in customer's invite
 * code must store that code as the referral code and start the invited landing screen, whose texts
 * must name the inviter ("Test Rider", the name signedIn registers). Opened with no extras, the
 * landing screen must finish at once.
 */
package com.synelia.taxiexchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.synelia.taxiexchange.activities.InvitedLandingActivity;

public class CampaignReceiverTest extends AppTest {

    @Test
    public void installReferrerStoresTheCodeAndOpensTheInvitedLanding() throws Exception {
        String code = signedIn("referrer1@test.example", "+919800000102").getString("invite_code");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", code));
        // Runs the receiver on the main looper so that the stored code and the started activity
        // can be checked.
        ShadowLooper.idleMainLooper();
        assertEquals(code, new LoginPreferences(app).getReferralCode());

        final InvitedLandingActivity landing = Robolectric.buildActivity(InvitedLandingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The title is filled in later, so the test polls until it names the inviter.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) landing.findViewById(R.id.inviteTitleTextView)).getText().toString()
                        .startsWith("Test Rider invited you");
            }
        });
        assertTrue(((TextView) landing.findViewById(R.id.inviteMessageTextView)).getText().toString().contains("Test Rider"));
    }

    @Test
    public void invitedLandingWithoutExtrasCloses() {
        assertTrue(Robolectric.buildActivity(InvitedLandingActivity.class).setup().get().isFinishing());
    }
}
