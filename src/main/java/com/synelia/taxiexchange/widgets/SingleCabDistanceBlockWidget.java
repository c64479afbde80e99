/*
 * Shows the distance to the closest available cab in a block whose layout is inflated into the
 * widget itself. Every constructor runs init, which inflates the layout and caches the distance
 * and header text views. Cab updates arrive through onNewClosestCabInfo, and callers pick the
 * header wording with the two setters.
 */
package com.synelia.taxiexchange.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synelia.cabs.ClosestCabInfo;
import com.synelia.cabs.ClosestCabInfoListener;
import com.synelia.navigation.GenerateStringDistanceFromMeters;
import com.synelia.taxiexchange.R;

public class SingleCabDistanceBlockWidget extends RelativeLayout implements ClosestCabInfoListener {

    public SingleCabDistanceBlockWidget(Context context) {
        super(context);
        init();
    }

    public SingleCabDistanceBlockWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SingleCabDistanceBlockWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        generateStringDistanceFromMeters = new GenerateStringDistanceFromMeters();
        // Passing this as the root attaches the inflated children directly to the widget, so
        // findViewById can find them right after.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_single_cab_distance, this);

        distance = (TextView) findViewById(R.id.distance);

        header = (TextView) findViewById(R.id.header);
    }

    private TextView distance;
    private TextView header;
    private GenerateStringDistanceFromMeters generateStringDistanceFromMeters;

    /**
     * The text changes only when a taxi is available; otherwise the previous distance stays on
     * screen. The double distance is cast to int, which truncates, so 152.9 m is formatted from
     * 152.
     */
    @Override
    public void onNewClosestCabInfo(ClosestCabInfo closestCabInfo) {
        if (closestCabInfo.anyTaxiAvailable()) {
            distance.setText(generateStringDistanceFromMeters.generateFromMeters((int) closestCabInfo.getDistanceInMeters()));
        }
    }

    public void setDisplayDistanceFromPickup() {
        header.setText(R.string.single_cab_distance_header);
    }

    public void setDisplayDistanceFromDestination() {
        header.setText(R.string.single_cab_distance_header_from_destination);
    }
}
