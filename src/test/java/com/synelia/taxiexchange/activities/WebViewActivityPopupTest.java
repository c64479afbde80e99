/*
 * Checks two ways of reaching web pages. First, the server queues two in-app messages for the
 * account. The main screen shows them one after another in a single popup, each URL loaded with
 * the account's sso token appended as an authorization parameter; back advances to the next
 * message and finishes after the last. Second, a marketing message is written straight into
 * NotificationDAO, and tapping its sponsored icon in the inbox opens WebViewActivity at its URL.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.synelia.taxiexchange.AppTest;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.database.Message;
import com.synelia.taxiexchange.database.NotificationDAO;

import roboguice.RoboGuice;

public class WebViewActivityPopupTest extends AppTest {

    @Test
    public void inAppMessagesOpenOneAfterAnotherOnTheMainScreen() throws Exception {
        JSONObject account = signedIn("inapp1@test.example", "+919800000107");
        server.addInappMessage("inapp1@test.example", "https://www.cabservice.example/offer?id=1");
        server.addInappMessage("inapp1@test.example", "https://www.cabservice.example/offer?id=2");
        Robolectric.buildActivity(DestinationActivity.class).setup();
        // A one-element array lets the anonymous Callable store the intent it finds, since
        // captured locals must be final.
        final Intent[] popup = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll takes one started intent off the queue and ignores any that are not
                // for the popup. Once one is found, popup[0] stays set.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent().getClassName().equals(WebViewActivityPopup.class.getName())) {
                    popup[0] = next;
                }
                return popup[0] != null;
            }
        });
        WebViewActivityPopup messages = Robolectric.buildActivity(WebViewActivityPopup.class, popup[0]).setup().get();
        WebView page = (WebView) messages.findViewById(R.id.webView);
        // The token is joined with "&" because each message URL already has a query part.
        String token = "&authorization=" + account.getString("sso_token");
        assertEquals("https://www.cabservice.example/offer?id=1" + token, shadowOf(page).getLastLoadedUrl());
        // Back does not close the popup while messages remain; it loads the next one in the same
        // WebView.
        messages.onBackPressed();
        assertEquals("https://www.cabservice.example/offer?id=2" + token, shadowOf(page).getLastLoadedUrl());
        // After the last message, back finishes the popup.
        messages.onBackPressed();
        assertTrue(messages.isFinishing());
    }

    @Test
    public void aMarketingMessageInTheInboxOpensItsLink() throws Exception {
        signedIn("inapp2@test.example", "+919800000108");
        // insertMessage returns an observable, and toBlocking().single() waits until the row is
        // written before the inbox is built.
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(NotificationDAO.class)
                .insertMessage(Message.builder().title("Offer").message("Half price rides this week").mill("1")
                        .type("MARKETING").action("").url("https://www.cabservice.example/week").orderId("").status("").build())
                .toBlocking().single();
        NotificationsActivity inbox = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = (ListView) inbox.findViewById(R.id.listMessages);
        // Row 0 is built with a null convertView, and its sponsored icon, not the whole row,
        // receives the click.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_mess_sponsored).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals("https://www.cabservice.example/week", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
