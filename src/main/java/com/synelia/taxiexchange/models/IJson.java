package com.synelia.taxiexchange.models;

import com.google.gson.Gson;

/**
 * A stored row whose content is a Gson JSON string.
 */
public interface IJson {
  Gson gson = new Gson();

  String getData();
}
