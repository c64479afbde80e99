/*
 * Reads currency, refer_amt and the messages array into ReferInfo; all three are required, and a
 * missing key throws JSONException.
 */
package com.synelia.entity.json;

import com.synelia.entity.ReferInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferInfoJsonParser implements JsonParser<ReferInfo> {
	@Override
	public ReferInfo parse(JSONObject json) throws JSONException {

		ReferInfo referInfo = new ReferInfo();

		JsonArrayParser<String> parser = new JsonArrayParser<String>();

		referInfo.setCurrency(json.getString("currency"));
		// getInt truncates a fractional amount, so 50.9 becomes 50.
		referInfo.setReferAmt(json.getInt("refer_amt"));
		referInfo.setMessages(parser.getParsedArray(json
				.getJSONArray("messages")));

		return referInfo;
	}
}
