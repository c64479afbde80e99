package com.synelia.taxiexchange.models;

import com.google.gson.annotations.SerializedName;
import com.synelia.entity.MapCoordinates;
import com.synelia.entity.Place;

/**
 * A favourite place as the favourites replies list it: {id, address, location{latitude,
 * longitude}}.
 */
public class FavouriteBean {
  @SerializedName("id")
  long id;

  @SerializedName("address")
  String address;

  @SerializedName("location")
  MapCoordinates location;

  /**
   * The address becomes the place's description, as PlaceJsonParser2 reads the same shape.
   */
  public Place toPlace() {
    Place place = new Place(address, location.getLatitude(), location.getLongitude());
    place.setId(id);
    return place;
  }
}
