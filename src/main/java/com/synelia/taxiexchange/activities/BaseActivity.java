package com.synelia.taxiexchange.activities;

import android.os.Bundle;

import com.synelia.activities.OnSaveInstanceStateEvent;

import roboguice.activity.RoboFragmentActivity;

/**
 * Common base of the app's screens: RoboGuice injection and support fragments/loaders. Also fires
 * OnSaveInstanceStateEvent so that observers can add to the saved state.
 */
public class BaseActivity extends RoboFragmentActivity {

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        eventManager.fire(new OnSaveInstanceStateEvent(outState));
    }
}
