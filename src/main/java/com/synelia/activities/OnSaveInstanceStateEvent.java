package com.synelia.activities;

import android.os.Bundle;

/**
 * RoboGuice event fired from onSaveInstanceState; observers add their state to the out bundle.
 */
public class OnSaveInstanceStateEvent {
    protected Bundle outState;

    public OnSaveInstanceStateEvent(Bundle outState) {
        this.outState = outState;
    }

    public Bundle getOutState() {
        return outState;
    }
}
