package com.synelia.navigation;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;

/**
 * Glides a map marker to a new position.
 */
public class MarkerAnimation {

    /**
     * Turns the marker to the bearing at once and moves it from where it is to the target over
     * the given time. Returns the started animator so the caller can end or cancel it.
     */
    public static Animator animateMarker(final Marker marker, final LatLng to, float bearing,
                                         final LatLngInterpolator interpolator, int durationMs) {
        final LatLng from = marker.getPosition();
        marker.setRotation(bearing);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                marker.setPosition(interpolator.interpolate(animation.getAnimatedFraction(), from, to));
            }
        });
        animator.start();
        return animator;
    }
}
