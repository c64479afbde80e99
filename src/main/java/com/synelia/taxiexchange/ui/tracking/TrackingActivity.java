/*
 * Hosts the order tracking screen. It hides the action bar, sets up the header widget in
 * "single_mode" with the tracking title, and on first creation adds a TrackingFragment for the id
 * from the "order_id" extra. As an OrderStatusListener it shows each status it receives as the
 * header title. Activity results whose request code has zero upper 16 bits are handed to that
 * fragment as well, and Back finishes this activity together with the ones below it in the task
 * that share its affinity, not just this one.
 */
package com.synelia.taxiexchange.ui.tracking;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;

import com.google.inject.Inject;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.activities.BaseCustomerRoboFragmentActivity;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.widgets.HeaderWidget;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_base)
public class TrackingActivity extends BaseCustomerRoboFragmentActivity implements
        OrderStatusListener {

    @Inject private PreferencesStorage preferencesStorage;

    @InjectView(R.id.header) private HeaderWidget headerWidget;

    @InjectExtra("order_id") private long orderId;
    @InjectExtra("isBack") private boolean isBackButtonEnabled;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        headerWidget.initialize(this, preferencesStorage, "single_mode",
          false, new ArrayList<>(Arrays.asList(
          this.getResources().getString(R.string.track_title))), null, null);

        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second TrackingFragment into R.id.content.
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content, TrackingFragment.newInstance(orderId));
            transaction.commit();
        }
    }

    /**
     * DialogActivity.Builder starts the end-of-trip dialog from this activity for the fragment, so
     * that result is handed on to the fragment; the fragment's own requests reach it through super.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support library tags requests started from a fragment with the fragment's index in
        // the upper 16 bits, and super routes those itself. A code started by the activity, such
        // as 10, shifts to 0 and is forwarded here; a code of (1 << 16) | 10 shifts to 1 and is
        // left to super, so it is not delivered twice.
        if (requestCode >> 16 == 0) {
            getSupportFragmentManager().findFragmentById(R.id.content).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void onNewStatusReceived(@NonNull String status) {
      headerWidget.setTitle(status);
    }

    @Override public void onBackPressed() {
        // finishAffinity exists only from API 16, so below that Back does nothing;
        // super.onBackPressed is not called on any version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        }
       }

}
