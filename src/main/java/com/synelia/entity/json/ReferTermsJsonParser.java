/*
 * Reads the required terms array into ReferTerms through JsonArrayParser; a missing or non-array
 * terms value throws JSONException.
 */
package com.synelia.entity.json;

import com.synelia.entity.ReferTerms;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferTermsJsonParser implements JsonParser<ReferTerms> {
	@Override
	public ReferTerms parse(JSONObject json) throws JSONException {

		ReferTerms referTerms = new ReferTerms();

		JsonArrayParser<String> parser = new JsonArrayParser<String>();

		referTerms.setTerms(parser.getParsedArray(json
				.getJSONArray("terms")));

		return referTerms;
	}
}
