package com.synelia.taxiexchange.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.view.View;

import com.synelia.taxiexchange.AppTest;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.SyneLiaApp;

public class SplashActivityTest extends AppTest {

    @Test
    public void loggedOutShowsSignInButtonsAfterLoadingSettings() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((SyneLiaApp) RuntimeEnvironment.getApplication()).getBookingSettings() != null;
            }
        });
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_buttons).getVisibility());
        assertNotNull(((SyneLiaApp) RuntimeEnvironment.getApplication()).getBookingSettings());
    }
}
