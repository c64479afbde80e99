package com.synelia.taxiexchange;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.synelia.api.ApiConstants;
import com.synelia.gcm.PushRegistrar;
import com.synelia.places.GooglePlacesImpl;
import com.synelia.taxiexchange.api.RegistrationResponseJsonParser;
import com.synelia.verification.SmsProcessor;

import androidx.test.platform.app.InstrumentationRegistry;
import roboguice.RoboGuice;
import roboguice.util.SafeAsyncTask;
import standin.backend.BackendServer;

/**
 * Base of the job tests: the backend stand-in runs in-process (one per Robolectric sandbox) and
 * the app's base URLs point at it before the app's classes read them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        ApiConstants.API_URL = server.baseUrl();
        ApiConstants.FACEBOOK_GRAPH_URL = server.baseUrl();
        GooglePlacesImpl.BASE_URL = server.baseUrl() + "maps/api/";
    }

    /** The screens of this test that are started, each with whether it is resumed. */
    private final Map<Activity, Boolean> started = new LinkedHashMap<Activity, Boolean>();

    @Before
    public void followScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle state) {
            }

            public void onActivityStarted(Activity a) {
                started.put(a, false);
            }

            public void onActivityResumed(Activity a) {
                started.put(a, true);
            }

            public void onActivityPaused(Activity a) {
                started.put(a, false);
            }

            public void onActivityStopped(Activity a) {
                started.remove(a);
            }

            public void onActivitySaveInstanceState(Activity a, Bundle state) {
            }

            public void onActivityDestroyed(Activity a) {
                started.remove(a);
            }
        });
    }

    /**
     * Ends the test as a user leaves the app, so that no work of this test runs in the next: its
     * screens still shown are paused and stopped (the app stops its polling there), as Robolectric
     * leaves them running; the tasks still in flight on the app's thread pools run to their end,
     * the main looper going on; and the next test gets a new EventBus (Splash wipes the login and
     * the inbox on a NotAuthEvent).
     */
    @After
    public void endAppWork() throws Exception {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        List<Activity> shown = new ArrayList<Activity>(started.keySet());
        Collections.reverse(shown);
        for (Activity a : shown) {
            if (started.get(a)) {
                instrumentation.callActivityOnPause(a);
            }
            instrumentation.callActivityOnStop(a);
        }
        waitForAppTasks();
        ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
    }

    /** Lets the tasks in flight on the app's thread pools run to their end, the main looper going on. */
    protected static void waitForAppTasks() throws Exception {
        final ThreadPoolExecutor[] pools = {
                ReflectionHelpers.<ThreadPoolExecutor>getStaticField(SafeAsyncTask.class, "DEFAULT_EXECUTOR"),
                (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR,
                ReflectionHelpers.<ThreadPoolExecutor>getStaticField(Class.forName("android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR")};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ThreadPoolExecutor pool : pools) {
                    if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Runs the main looper, its clock moving 50 ms a step, while background work goes on, until
     * the condition holds (30 s of real time at most).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Lets queued and delayed main-thread work and background replies run for the given time. */
    protected static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Posts a JSON body to the backend as the app would before sign-in (no token) and returns the reply body. */
    protected static String post(String path, String json) throws Exception {
        return request("POST", null, path, json);
    }

    /** Posts a JSON body to the backend as the signed-in app does (its token in Authorization) and returns the reply body. */
    protected static String postAs(String token, String path, String json) throws Exception {
        return request("POST", token, path, json);
    }

    /**
     * Sends a request to the backend as the app would: the session token (if any) in Authorization,
     * the JSON body (if any) as the content. Returns the reply body, also of an error reply.
     */
    protected static String request(String method, String token, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            OutputStream out = c.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Registers a customer on the backend and stores the account the way the app's login code
     * stores it (LoginPreferences.setAccount with the parsed sessions/connect reply).
     */
    protected static JSONObject signedIn(String email, String phone) throws Exception {
        JSONObject account = new JSONObject(post("sessions/connect", new JSONObject()
                .put("name", "Test Rider").put("email", email).put("password", "secret12")
                .put("phone", phone).put("country_code", "+91").put("country", "India")
                .put("app_version", ApiConstants.CURRENT_APP_VERSION).put("os", "android").toString()));
        new LoginPreferences(RuntimeEnvironment.getApplication())
                .setAccount(new RegistrationResponseJsonParser().parse(account));
        return account;
    }

    /**
     * Runs the services the app started (Robolectric does not run started services): GCM
     * (registrations, pushes the stand-in GCMBroadcastReceiver handed it) and SMS verification.
     */
    protected static void runServices() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (GCMIntentService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(GCMIntentService.class, i).create().get().onStartCommand(i, 0, 1);
            } else if (SmsProcessor.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(SmsProcessor.class, i).create().get().onStartCommand(i, 0, 1);
            }
        }
    }

    /**
     * Signs this device up for pushes as the app does after a sign-in (PushRegistrar.register),
     * running the started services until the id has reached the backend.
     */
    protected static void registerPush() throws Exception {
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PushRegistrar.class).register(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                runServices();
                return GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication());
            }
        });
    }

    /** Waits for the next screen the activity starts and returns the intent it made. */
    protected static Intent next(Activity a) throws Exception {
        return next(a, false);
    }

    /**
     * Waits for the next screen the activity starts and returns the intent it made; with
     * runningServices, runs the started services (runServices) while it waits.
     */
    protected static Intent next(final Activity a, final boolean runningServices) throws Exception {
        final Intent[] out = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (runningServices) {
                    runServices();
                }
                out[0] = shadowOf(a).getNextStartedActivity();
                return out[0] != null;
            }
        });
        return out[0];
    }

    /** Opens the next screen the activity starts, checking that it is of the given class. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        return open(from, screen, false);
    }

    /**
     * Opens the next screen the activity starts (see next(Activity, boolean)), checking that it is
     * of the given class.
     */
    protected static <T extends Activity> T open(Activity from, Class<T> screen, boolean runningServices) throws Exception {
        Intent i = next(from, runningServices);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** Hands the result a finished popup set back to the screen that opened it. */
    protected static void returnTo(Activity caller, Activity popup) {
        shadowOf(caller).receiveResult(popup.getIntent(), shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
    }

    /** Types the text into the field with the id on the screen. */
    protected static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    /** Types the text into the field with the id inside the view. */
    protected static void type(View in, int id, String text) {
        ((TextView) in.findViewById(id)).setText(text);
    }

    /** The text the view with the id on the screen shows. */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
