package com.synelia.taxiexchange.activities;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base class for activities that show a map
 */
public abstract class BaseMapActivity extends RoboFragmentActivity {
}
