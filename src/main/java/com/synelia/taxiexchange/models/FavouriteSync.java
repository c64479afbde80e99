package com.synelia.taxiexchange.models;

/**
 * A favourite place change waiting to be sent to the server: the place as JSON and whether it was
 * added or removed.
 */
public class FavouriteSync {
  Long _id;
  String data;
  Action action;

  public enum Action {
    ADD, REMOVE
  }

  public FavouriteSync() {
  }

  public FavouriteSync(long _id, String data, Action action) {
    this._id = _id;
    this.data = data;
    this.action = action;
  }

  public String getData() {
    return data;
  }

  public Action getAction() {
    return action;
  }
}
