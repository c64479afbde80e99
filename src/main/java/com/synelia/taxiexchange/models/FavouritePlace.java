/*
 * Pairs a nullable Long id with a data string and returns that string through getData to satisfy
 * IJson.
 */
package com.synelia.taxiexchange.models;

public class FavouritePlace implements IJson {
  Long _id;
  String data;

  public FavouritePlace() {
  }

  public FavouritePlace(Long _id, String data) {
    this._id = _id;
    this.data = data;
  }

  public Long get_id() {
    return _id;
  }

  public void set_id(Long _id) {
    this._id = _id;
  }

  @Override
  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }
}
