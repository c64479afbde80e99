/*
 * Drives the help screen for a signed-in rider whose device is placed in Dubai. It waits for the
 * support city to resolve, then checks that the email, call and live-chat actions carry that
 * city's contacts. It opens the chat screen from the captured intent and closes it, and finally
 * switches country to check that the contacts follow. Each click's intent is read with
 * getNextStartedActivity, which removes it from the queue, so the reads must follow the clicks in
 * the same order.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synelia.taxiexchange.AppTest;
import com.synelia.taxiexchange.R;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.prechat.ZopimChatFragment;

public class HelpActivityTest extends AppTest {

    /**
     * Clicks the email entry and returns the address the mail intent targets. The started intent
     * is a chooser, the real intent sits in its EXTRA_INTENT, and the scheme-specific part of its
     * Uri is everything after the scheme and its colon.
     */
    private static String emailOf(HelpActivity help) {
        help.findViewById(R.id.email_text).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart();
    }

    @Test
    public void reachesSupportOfTheUsersCityByEmailCallAndLiveChat() throws Exception {
        signedIn("help1@test.example", "+919800000106");
        EmergencyActivityTest.putDeviceInDubai();
        final HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        final TextView city = (TextView) help.findViewById(R.id.support_cities);
        // The city label fills in only after the device position is resolved, so every contact
        // check below waits for it first.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Dubai".equals(city.getText().toString());
            }
        });
        assertEquals("support.dubai@cabservice.example", emailOf(help));
        // emailOf already took the chooser off the queue, so the next started activity is the one
        // this click started.
        help.findViewById(R.id.call_text).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+97140000000", call.getDataString());

        help.findViewById(R.id.livechat).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Dubai", chat.getStringExtra("city"));
        // The chat screen is built from the captured intent, so it receives the same city extra
        // the help screen sent.
        LiveChatActivity live = Robolectric.buildActivity(LiveChatActivity.class, chat).setup().get();
        assertTrue(live.getSupportFragmentManager().findFragmentByTag(ZopimChatFragment.class.getName()) != null);
        // Tapping the chat's bottom container must both finish the screen and leave the resumed
        // chat session ended.
        live.findViewById(R.id.text_button_container).performClick();
        assertTrue(live.isFinishing());
        assertTrue(ZopimChat.resume(live).hasEnded());

        // Another country from the list: its first city and that city's contacts.
        help.findViewById(R.id.support_countries).performClick();
        ViewGroup countries = (ViewGroup) help.findViewById(R.id.country_group_layout);
        // The last child of the country list is taken; the assertions below expect it to be India,
        // with New Delhi as its first city.
        countries.getChildAt(countries.getChildCount() - 1).performClick();
        assertEquals("New Delhi", city.getText().toString());
        assertEquals("support.delhi@cabservice.example", emailOf(help));
        help.findViewById(R.id.livechat).performClick();
        chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("India", chat.getStringExtra("country"));
        assertEquals("New Delhi", chat.getStringExtra("city"));
    }
}
