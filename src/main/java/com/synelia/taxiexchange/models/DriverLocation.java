/*
 * Holds one driver-position update for an order, filled from JSON by Gson through the
 * @SerializedName keys: an action, order id, status, customer id and a nested Cab with id,
 * coordinates and an optional bearing. Getters and setters are plain field access. Equality and
 * hashing cover every field, including the nested cab.
 */
package com.synelia.taxiexchange.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class DriverLocation {

  @SerializedName("action")
  private String action;

  /**
   * The id of the order this location refers to.
   */
  @SerializedName("order_id")
  private long orderId;

  /**
   * The status of the order.
   */
  @SerializedName("status")
  private String status;

  /**
   * The details of the cab that has been allocated.
   */
  @SerializedName("cab")
  private Cab cab;

  /**
   * The id of the customer this location request was for.
   */
  @SerializedName("customer_id")
  private long customerId;

  /**
   * Cab positions come either from JSON or from the four-argument constructor; bearing is a boxed
   * Float so that a missing "bearing" key leaves it null instead of 0.
   */
  public static class Cab {
    @SerializedName("id")
    private long id;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("bearing")
    @Nullable
    private Float bearing;

    public Cab() {
    }

    public Cab(long id, double latitude, double longitude, float bearing) {
      this.id = id;
      this.latitude = latitude;
      this.longitude = longitude;
      this.bearing = bearing;
    }

    public long getId() {
      return id;
    }

    public double getLatitude() {
      return latitude;
    }

    public double getLongitude() {
      return longitude;
    }

    /**
     * A null bearing is reported as 0, so callers cannot tell an absent bearing from a heading of
     * 0 degrees.
     */
    public float getBearing() {
      return bearing != null ? bearing : 0;
    }

    @NonNull
    public LatLng getLatLng() {
      // Builds a new LatLng on each call from the stored coordinates.
      return new LatLng(latitude, longitude);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Cab cab = (Cab) o;

      if (id != cab.id) return false;
      // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==, which
      // keeps equals consistent with the bit-based hashCode below.
      if (Double.compare(cab.latitude, latitude) != 0) return false;
      if (Double.compare(cab.longitude, longitude) != 0) return false;
      // Bearings match when both are null or both hold equal values.
      return !(bearing != null ? !bearing.equals(cab.bearing) : cab.bearing != null);

    }

    @Override
    public int hashCode() {
      int result;
      long temp;
      result = (int) (id ^ (id >>> 32));
      // Each double is folded into an int by XOR of the high and low halves of its 64-bit pattern,
      // the same way the long id is folded on the line above.
      temp = Double.doubleToLongBits(latitude);
      result = 31 * result + (int) (temp ^ (temp >>> 32));
      temp = Double.doubleToLongBits(longitude);
      result = 31 * result + (int) (temp ^ (temp >>> 32));
      result = 31 * result + (bearing != null ? bearing.hashCode() : 0);
      return result;
    }
  }

  public DriverLocation() {
  }

  @NonNull
  public String getAction() {
    return action;
  }

  public long getOrderId() {
    return orderId;
  }

  @NonNull
  public String getStatus() {
    return status;
  }

  @NonNull
  public Cab getCab() {
    return cab;
  }

  public long getCustomerId() {
    return customerId;
  }

  public void setAction(@NonNull String action) {
    this.action = action;
  }

  public void setOrderId(long orderId) {
    this.orderId = orderId;
  }

  public void setStatus(@NonNull String status) {
    this.status = status;
  }

  public void setCab(@NonNull Cab cab) {
    this.cab = cab;
  }

  public void setCustomerId(long customerId) {
    this.customerId = customerId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DriverLocation that = (DriverLocation) o;

    if (orderId != that.orderId) return false;
    if (customerId != that.customerId) return false;
    // Requires action, status and cab to be set, as the getters' @NonNull annotations state; a
    // null in any of them makes this comparison throw NullPointerException.
    if (!action.equals(that.action)) return false;
    if (!status.equals(that.status)) return false;
    return cab.equals(that.cab);

  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal updates always produce equal hashes; it has the
    // same non-null requirement.
    int result = action.hashCode();
    result = 31 * result + (int) (orderId ^ (orderId >>> 32));
    result = 31 * result + status.hashCode();
    result = 31 * result + cab.hashCode();
    result = 31 * result + (int) (customerId ^ (customerId >>> 32));
    return result;
  }
}
