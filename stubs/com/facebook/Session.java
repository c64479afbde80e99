// Stand-in for the Facebook SDK 3.x: the login session. No Facebook app or server is reached:
// opening gives the user a test set with setUserForTests, or fails when none is set. The
// callback is told on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static GraphUser testUser;
    private static Session activeSession;

    private SessionState state;
    private GraphUser user;

    private Session(SessionState state, GraphUser user) {
        this.state = state;
        this.user = user;
    }

    /** Test hook: the user a login gives; null makes logins fail. */
    public static synchronized void setUserForTests(GraphUser user) {
        testUser = user;
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            List<String> permissions, final StatusCallback callback) {
        final Session session;
        synchronized (Session.class) {
            session = testUser != null
                    ? new Session(SessionState.OPENED, testUser)
                    : new Session(SessionState.CLOSED_LOGIN_FAILED, null);
            activeSession = session;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Exception error = session.isOpened() ? null : new IllegalStateException("Facebook login failed: no user");
                callback.call(session, session.state, error);
            }
        });
        return session;
    }

    public synchronized boolean isOpened() {
        return state.isOpened();
    }

    public synchronized void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        user = null;
    }

    /** Login needs no other activity here, so there is never a result to take. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** The logged-in user, or null once closed (read by Request). */
    synchronized GraphUser getUser() {
        return user;
    }
}
