package com.synelia.navigation;

import com.synelia.entity.Place;

/**
 * A view that holds the place it currently shows.
 */
public interface PlaceContainer {
    Place getPlace();

    void setPlace(Place place);
}
