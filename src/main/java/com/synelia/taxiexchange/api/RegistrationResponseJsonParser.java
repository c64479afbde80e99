/*
 * Builds a RegistrationResponse from the server's registration JSON using the key constants below,
 * and returns null instead of throwing when a required field is missing or has the wrong type.
 */
package com.synelia.taxiexchange.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationResponseJsonParser{
	
	public static final String ID = "id";
	public static final String TOKEN = "sso_token";
	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	public static final String NAME = "name";
	public static final String PHOTO = "image";
	public static final String INVITE_CODE = "invite_code";
	public static final String ORDER_MARK = "order_mark";
	public static final String COUNTRY = "country";

	/**
	 * id, sso_token, email, phone, name and order_mark are required, and a missing one throws into
	 * the catch, which leads to null. image and invite_code are optional, and country defaults to
	 * null.
	 */
	public RegistrationResponse parse(JSONObject json) throws JSONException {		
		try{
			RegistrationResponse registrationResponse = new RegistrationResponse();
			
			registrationResponse.setId(json.getLong(ID));
			registrationResponse.setToken(json.getString(TOKEN));
			registrationResponse.setEmail(json.getString(EMAIL));
			registrationResponse.setPhone(json.getString(PHONE));
			registrationResponse.setName(json.getString(NAME));
			
			// An image that is present but JSON null is set to null explicitly; an absent image
			// leaves the field untouched.
			if (json.has(PHOTO)) {
				if (!json.isNull(PHOTO)) {
					registrationResponse.setImage(json.getJSONObject(PHOTO));
				} else {
					registrationResponse.setImage(null);
				}
			}
		
			if (json.has(INVITE_CODE)) {
				registrationResponse.setInvite_code(json.getString(INVITE_CODE));
			}
			registrationResponse.setOrder_mark(json.getString(ORDER_MARK));
			registrationResponse.setCountry(json.optString(COUNTRY, null));
			
			return registrationResponse;
		}catch(Exception ex){
			Log.e("RegistrationResponseJsonParser", ex.getMessage());
			ex.printStackTrace();
		}
		
		return null;
	}
	
}
