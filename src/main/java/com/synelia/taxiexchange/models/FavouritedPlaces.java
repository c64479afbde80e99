/*
 * Carries a list of places alongside a list of Boolean flags; the constructor and setters keep the
 * given list references, so later changes to those lists show through here.
 */
package com.synelia.taxiexchange.models;

import com.synelia.entity.Place;

import java.util.List;

public class FavouritedPlaces {

  List<Place> places;
  List<Boolean> favourited;

  public FavouritedPlaces(List<Place> places, List<Boolean> favourited) {
    this.places = places;
    this.favourited = favourited;
  }

  public List<Place> getPlaces() {
    return places;
  }

  public void setPlaces(List<Place> places) {
    this.places = places;
  }

  public List<Boolean> getFavourited() {
    return favourited;
  }

  public void setFavourited(List<Boolean> favourited) {
    this.favourited = favourited;
  }
}
