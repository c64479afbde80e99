package com.synelia.places;

import com.google.android.m4b.maps.model.LatLng;
import com.synelia.models.Place;
import com.synelia.models.Suggestion;

import java.util.List;

import rx.Observable;

/**
 * Place search. Each call does its work when subscribed, on the subscribing thread, and emits one
 * item.
 */
public interface Places {

    /**
     * Suggestions for the typed text, biased towards the point when one is given. Types and
     * components narrow the search when not empty. No match gives an empty list.
     */
    Observable<List<Suggestion>> autocomplete(String types, String components, String input, LatLng bias);

    /** The full place behind a suggestion. */
    Observable<Place> detail(Suggestion suggestion);

    /** The address at a point. */
    Observable<Place> geocoding(LatLng location);
}
