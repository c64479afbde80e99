package com.synelia.taxiexchange;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.synelia.api.ApiConstants;
import com.synelia.places.GooglePlacesImpl;
import com.synelia.taxiexchange.api.RegistrationResponseJsonParser;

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
        GooglePlacesImpl.BASE_URL = server.baseUrl() + "maps/api/";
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

    /** Posts a JSON body to the backend as the app would (no token) and returns the reply body. */
    protected static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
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
}
