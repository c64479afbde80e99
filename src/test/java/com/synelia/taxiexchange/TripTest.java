package com.synelia.taxiexchange;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.synelia.taxiexchange.database.NotificationDatabaseConnector;

/**
 * Base of the trip tests: books rides on the backend stand-in as the signed-in app does, runs the
 * GCM service for the pushes the backend sends (runServices), and collects the screens the app starts.
 */
public abstract class TripTest extends AppTest {

    private static final List<Long> booked = new ArrayList<Long>();
    private final List<Intent> started = new ArrayList<Intent>();

    /** Ends this test's open rides: the backend outlives the test, and its cabs are few. */
    @After
    public void cancelRides() {
        for (long id : booked) {
            server.dispatch(id, "canceled");
        }
        booked.clear();
    }

    /**
     * Books a ride now from Dubai Mall to Dubai Creek Park the way OrderManager.submitNewOrder does
     * (POST orders/multi_city_save with the account's token) and returns its id.
     */
    protected static long book(JSONObject account) throws Exception {
        JSONObject order = new JSONObject().put("order_type", "p2p")
                .put("start_location", new JSONObject().put("address", "Dubai Mall").put("latitude", 25.1972).put("longitude", 55.2796))
                .put("end_location", new JSONObject().put("address", "Dubai Creek Park").put("latitude", 25.2365).put("longitude", 55.3287))
                .put("requested_cab_types", new JSONArray("[economy,economy_plus,regular,regular_plus,premium]"));
        long id = new JSONObject(postAs(account.getString("sso_token"), "orders/multi_city_save", new JSONObject().put("order", order).toString())).getLong("id");
        booked.add(id);
        return id;
    }

    /** The backend's reply to a GET with the account's token. */
    protected static JSONObject get(JSONObject account, String path) throws Exception {
        return new JSONObject(request("GET", account.getString("sso_token"), path, null));
    }

    /** The last intent the app started for the screen class or with the action (null if none yet). */
    protected Intent started(String classOrAction) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(i);
        }
        for (int n = started.size() - 1; n >= 0; n--) {
            Intent s = started.get(n);
            if (classOrAction.equals(s.getAction()) || s.getComponent() != null && s.getComponent().getClassName().equals(classOrAction)) {
                return s;
            }
        }
        return null;
    }

    /** Waits until the app starts the screen, then builds it from that intent. */
    protected <T extends Activity> T open(final Class<T> screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                runServices();
                return started(screen.getName()) != null;
            }
        });
        return Robolectric.buildActivity(screen, started(screen.getName())).setup().get();
    }

    /** Hands the popup's result back to the screen that started it. */
    protected void answer(Activity from, Activity popup) {
        shadowOf(from).receiveResult(started(popup.getClass().getName()), shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
    }

    /** Runs the pushes that arrive until the inbox holds a row with each title. */
    protected static void waitForInbox(final String... titles) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                runServices();
                return inbox().containsAll(Arrays.asList(titles));
            }
        });
    }

    /** The titles in the local notifications inbox, newest first. */
    protected static List<String> inbox() {
        NotificationDatabaseConnector db = new NotificationDatabaseConnector(RuntimeEnvironment.getApplication());
        db.open();
        Cursor c = db.getAllMess();
        List<String> titles = new ArrayList<String>();
        while (c.moveToNext()) {
            titles.add(c.getString(c.getColumnIndex("title")));
        }
        c.close();
        db.close();
        return titles;
    }
}
