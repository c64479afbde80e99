/*
 * Drives the driver-referral flow end to end. A signed-in user opens the main screen, goes through
 * the referral history to the referral form, and reads the info and terms tabs. The user then
 * submits an empty form and a filled one, and the new referral appears in the history. Each screen
 * after the first is built from the intent the previous screen started, so the steps only work in
 * this order. Background loads are awaited by polling a condition instead of sleeping for a fixed
 * time.
 */
package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synelia.entity.ReferDriver;
import com.synelia.taxiexchange.AppTest;
import com.synelia.taxiexchange.R;

import roboguice.RoboGuice;

public class ReferDriverActivityTest extends AppTest {

    @Test
    public void refersADriverAfterReadingTheTermsThenShowsItInTheHistory() throws Exception {
        signedIn("refer1@test.example", "+919800000103");
        // The main screen is built with setup so its lifecycle runs and the profile fetch that the
        // next wait depends on starts.
        DestinationActivity main = Robolectric.buildActivity(DestinationActivity.class).setup().get();
        // The main screen keeps the fetched profile; with its phone the referral form shows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "+919800000103".equals(RoboGuice.getInjector(RuntimeEnvironment.getApplication())
                        .getInstance(PreferencesStorage.class).getPhoneNumber());
            }
        });
        // The menu entry is looked up through the window rather than the content view, and its
        // click queues the history screen opened next.
        main.getWindow().findViewById(R.id.menu_item_refer_driver).performClick();
        ReferHistoryActivity start = open(main, ReferHistoryActivity.class);
        ((ViewGroup) start.findViewById(R.id.header).getParent()).getChildAt(2).performClick();
        // The new-referral control is reached by position, as the third child of the header's
        // parent, so reordering that layout changes which view this test clicks.
        final ReferDriverActivity refer = open(start, ReferDriverActivity.class);
        // The form is visible here because the stored profile already has a phone number, which
        // the earlier wait ensured.
        assertEquals(View.VISIBLE, refer.findViewById(R.id.ll_driver_form).getVisibility());
        // The earning value arrives asynchronously, so the test waits until the label reads "AED
        // 50" before it checks the tabs.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "AED 50".equals(((TextView) refer.findViewById(R.id.tv_earn_value)).getText().toString());
            }
        });

        refer.findViewById(R.id.tv_refer_info).performClick();
        refer.findViewById(R.id.terms).performClick();
        // The terms popup is built from the intent the referral screen just started, and its list
        // must fill with three entries loaded in the background.
        PopupTerms terms = Robolectric.buildActivity(PopupTerms.class, shadowOf(refer).getNextStartedActivity()).setup().get();
        final ListView termsList = (ListView) terms.findViewById(R.id.itemsList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return termsList.getAdapter().getCount() == 3;
            }
        });

        // The form tab is selected again before submitting so the submit button and inputs are the
        // ones in use.
        refer.findViewById(R.id.tv_refer_form).performClick();
        View submit = refer.findViewById(R.id.submitButtonLayout);
        // An empty form stops at the first check, the driver name, and shows a toast instead of
        // sending anything.
        submit.performClick();
        assertEquals("Driver Name not specified", ShadowToast.getTextOfLatestToast());
        ((EditText) refer.findViewById(R.id.et_driver_name)).setText("Ravi Kumar");
        ((EditText) refer.findViewById(R.id.et_driver_phone)).setText("9812345671");
        ((EditText) refer.findViewById(R.id.et_driver_city)).setText("Delhi");
        // The filled form is sent; the confirmation popup starts only after the server replies, so
        // the test polls until some activity has been started.
        submit.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(refer).peekNextStartedActivity() != null;
            }
        });
        Intent popup = shadowOf(refer).getNextStartedActivity();
        assertEquals(GenericPopup.class.getName(), popup.getComponent().getClassName());
        // Returning RESULT_OK as the popup's result is what moves the referral screen on to the
        // history screen, whose intent is read next.
        shadowOf(refer).receiveResult(popup, Activity.RESULT_OK, null);

        ReferHistoryActivity history = Robolectric.buildActivity(ReferHistoryActivity.class,
                shadowOf(refer).getNextStartedActivity()).setup().get();
        final ListView drivers = (ListView) history.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter can still be null while the history is loading, so it is checked
                // before its count.
                return drivers.getAdapter() != null && drivers.getAdapter().getCount() == 1;
            }
        });
        // The single history entry must be the driver submitted above.
        assertEquals("Ravi Kumar", ((ReferDriver) drivers.getAdapter().getItem(0)).getDriverName());
    }
}
