/*
 * Builds a Feedback from a server reply, keeping only its numeric "_id" and its "phone" string;
 * other fields are ignored, and a missing one throws JSONException.
 */
package com.synelia.taxiexchange.api;

import com.synelia.entity.Feedback;
import com.synelia.entity.json.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackJsonParser implements JsonParser<Feedback> {

	public static final String ID = "_id";
	public static final String PHONE = "phone";

	@Override
	public Feedback parse(JSONObject object) throws JSONException {
		Feedback feed = new Feedback();
		feed.setId(object.getLong(ID));
		feed.setPhone(object.getString(PHONE));
		return feed;
	}
}
