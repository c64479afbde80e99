/*
 * Wraps the service's referral, session, profile, card and voucher endpoints. Each method builds a
 * URL from ApiConnector.API_URL or ApiConstants.API_URL, calls the injected HttpHandler, and
 * returns either the raw reply or an entity built by an injected parser or Gson. Successful
 * session calls store the raw reply on the shared NewPerson instance, and updateProfile sets the
 * static ApiConstants.duplicate flag, so callers read those after the call. IO and JSON parse
 * failures propagate as exceptions. Many methods instead return null when the reply is empty or
 * contains the text "error".
 */
package com.synelia.taxiexchange.api;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.synelia.api.ApiConstants;
import com.synelia.entity.Customer;
import com.synelia.entity.NewPerson;
import com.synelia.entity.Profile;
import com.synelia.entity.ReferDriver;
import com.synelia.entity.ReferInfo;
import com.synelia.entity.ReferTerms;
import com.synelia.entity.json.CustomerJsonParser;
import com.synelia.entity.json.JsonArrayParser;
import com.synelia.entity.json.ReferDriverParser;
import com.synelia.entity.json.ReferInfoJsonParser;
import com.synelia.entity.json.ReferTermsJsonParser;
import com.synelia.http.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferDriverManager {

	@Inject
	private RegistrationResponseJsonParser registrationResponseJsonParser;

	@Inject
	private HttpHandler httpHandler;

	@Inject
	private JsonArrayParser<ReferDriver> referDriverJsonArrayParser;

	@Inject
	private ReferDriverParser referDriverParser;

	@Inject
	private CustomerJsonParser customerJsonParser;

	@Inject
	private ReferInfoJsonParser referInfoJsonParser;

	@Inject
	private ReferTermsJsonParser referTermsJsonParser;

	/**
	 * Captured once at construction, so every write below goes to the process-wide NewPerson
	 * singleton.
	 */
	private NewPerson mPerson = NewPerson.getInstance();

	/**
	 * The array from refer_list is turned into ReferDriver entities one element at a time by
	 * referDriverParser.
	 */
	public List<ReferDriver> getHistory() throws IOException, JSONException {
		JSONArray jsonArray = httpHandler.getJSONArrayFromWebservice(ApiConnector.API_URL + "customers/refer_list");

		return referDriverJsonArrayParser.getParsedArray(jsonArray, referDriverParser);
	}

	public long submitNewReferral(ReferDriver referDriver) throws IOException, JSONException {
		JSONObject json = referDriverParser.asJson(referDriver);

		String jsonWithId = httpHandler.executePost(ApiConnector.API_URL + "driver_references/create",
				json.toString());
		JSONObject jsonObject = new JSONObject(jsonWithId);

		// getLong throws JSONException when the reply has no "id", for example an error body, so a
		// failed submission surfaces as an exception rather than a sentinel id.
		return jsonObject.getLong("id");
	}

	/**
	 * Posts with no body to the caller-supplied URL. The log records only whether a token came
	 * back, never its value. An empty reply becomes null.
	 */
	public String getTokenFromFacebook(String url) throws IOException, JSONException {
		String token = httpHandler.executePost(url, null);
		Log.i("verifySocialLogin", "token received=" + !TextUtils.isEmpty(token));
		if (TextUtils.isEmpty(token)) {
			token = null;
		}
		return token;
	}

	public String forgotPassword(JSONObject json) throws IOException, JSONException {
		String token = httpHandler.executePost(ApiConnector.API_URL + "passwords/customers",
				json.toString());

		// This is a plain substring test, so any reply text containing "error" anywhere yields
		// null.
		if (TextUtils.isEmpty(token) || token.contains("error")) {
			token = null;
		}
		return token;
	}

	public RegistrationResponse verifySocialLogin(Customer cust) throws IOException, JSONException {
		JSONObject json = customerJsonParser.toJSON(cust);
		String jsonWithId = httpHandler.executePost(ApiConnector.API_URL + "sessions/connect", json.toString());
		RegistrationResponse data = null;
		// The reply is parsed before the error checks, so a reply that is not a JSON object throws
		// here even when it would have been rejected anyway.
		JSONObject json1 = new JSONObject(jsonWithId);
		// Every listed error body also contains "error", so in effect any reply containing that
		// text makes the method return null.
		if (!jsonWithId.equals("{\"errors\":{\"email\":[\"is already taken\"]}}")
				&& !jsonWithId.equals("{\"errors\":{\"phone\":[\"is already taken\"]}}")
				&& !jsonWithId.equals("{\"errors\":{\"phone\":[\"can't be blank\",\"is already taken\",\"is invalid\"]}}") && !jsonWithId.contains("error")) {
			// The raw reply is kept on NewPerson before parsing, so it is stored even if the
			// parser later throws.
			mPerson.profileCreatedContent = jsonWithId;
			data = registrationResponseJsonParser.parse(json1);
		}

		return data;
	}

	public RegistrationResponse registerOrUpdateCustomer(Customer cust) throws IOException, JSONException {
		JSONObject json = customerJsonParser.toJSON(cust);
		String jsonWithId = httpHandler.executePost(ApiConnector.API_URL + "sessions/connect", json.toString());
		RegistrationResponse data = null;

		// The flag is only set to true on this exact body; nothing here resets it to false.
		if (jsonWithId.equals("{\"errors\":{\"referrer_code\":[\"is invalid\"]}}")) {
			mPerson.isReferrerCodeInvalid = true;
		}

		if (!jsonWithId.equals("{\"errors\":{\"email\":[\"is already taken\"]}}")
				&& !jsonWithId.equals("{\"errors\":{\"phone\":[\"is already taken\"]}}")
				&& !jsonWithId.equals("{\"errors\":{\"referrer_code\":[\"is invalid\"]}}") && !jsonWithId.contains("error")) {
			mPerson.profileCreatedContent = jsonWithId;
			// Unlike verifySocialLogin, parsing happens only after the checks pass, so error
			// bodies never reach the JSON parser.
			JSONObject json1 = new JSONObject(jsonWithId);
			data = registrationResponseJsonParser.parse(json1);
		}

		return data;
	}

	public RegistrationResponse loginCustomer(JSONObject json) throws IOException, JSONException {
		// Uses the same sessions/connect endpoint as registration, but the caller supplies the
		// request JSON directly.
		String jsonWithId = httpHandler.executePost(ApiConnector.API_URL + "sessions/connect", json.toString());
		JSONObject json1 = new JSONObject(jsonWithId);
		RegistrationResponse data = null;
		if (!jsonWithId.equals("{\"errors\":{\"customer\":[\"is already registered\"]}}")
				&& !jsonWithId.equals("{\"errors\":{\"phone\":[\"can't be blank\",\"is already taken\",\"is invalid\"]}}")
				&& !jsonWithId.equals("{\"errors\":{\"login\":[\"is invalid\"]}}") && !jsonWithId.contains("error")) {
			mPerson.profileCreatedContent = jsonWithId;
			data = registrationResponseJsonParser.parse(json1);
		}
		return data;
	}

	public ReferInfo getReferInfo() throws IOException, JSONException {

		Log.d("getReferInfo:", "Calling Server");

		// Field injection leaves this null when the manager is built without the injector, so a
		// plain HttpHandler is created on demand.
		if (httpHandler == null) {
			httpHandler = new HttpHandler();
		}

		String jsonString = httpHandler.getStringEntityFromWebservice(ApiConnector.API_URL
				+ "driver_references/getReferInfo");

		// Logs the full reply, unlike the other methods, which log only whether content arrived.
		Log.d("getReferInfo:", jsonString);

		JSONObject json1 = new JSONObject(jsonString);
		// This is the same on-demand fallback as for httpHandler; getReferTerms has no such
		// fallback.
		if (referInfoJsonParser == null) {
			referInfoJsonParser = new ReferInfoJsonParser();
		}
		ReferInfo referInfo = referInfoJsonParser.parse(json1);
		return referInfo;

	}

	public ReferTerms getReferTerms() throws IOException, JSONException {

		String referTermsString = httpHandler.getStringEntityFromWebservice(ApiConnector.API_URL
				+ "driver_references/getReferTerms");

		JSONObject json1 = new JSONObject(referTermsString);
		ReferTerms referTerms = referTermsJsonParser.parse(json1);
		return referTerms;

	}

	public Profile getProfile() throws IOException {
		Profile profile = null;
		// Profile fields are mapped by Gson from matching JSON names. An empty reply leaves the
		// result null.
		String content = httpHandler.getStringEntityFromWebservice(ApiConstants.API_URL + "customers/profile");
		Log.d("ReferDriverManager11", "content received=" + !TextUtils.isEmpty(content));
		if (!TextUtils.isEmpty(content)) {
			Gson gson = new Gson();
			profile = gson.fromJson(content, Profile.class);
		}
		return profile;
	}

	public String getWallets() throws IOException {
		// Returns the raw reply, which may be empty; nothing is parsed here.
		String content = httpHandler.getStringEntityFromWebservice(ApiConstants.API_URL + "customers/wallets");
		Log.d("ReferDriverManager2", "content received=" + !TextUtils.isEmpty(content));
		return content;
	}

	public ReferrerInvitee getMyInfo() throws IOException {
		ReferrerInvitee profile = null;
		String content = httpHandler.getStringEntityFromWebservice(ApiConstants.API_URL + "ref/my-info");
		Log.d("ReferDriverManager", "content received=" + !TextUtils.isEmpty(content));
		if (!TextUtils.isEmpty(content)) {
			Gson gson = new Gson();
			profile = gson.fromJson(content, ReferrerInvitee.class);
		}
		return profile;
	}

	public String getSms(String phone, String code) throws IOException {
		// The phone number is URL-encoded but the code is appended as is. For example, "+44 7"
		// becomes "%2B44%207".
		String token = httpHandler.getStringEntityFromWebservice(ApiConstants.API_URL + "sms_code?phone=" + Uri.encode(phone) + "&code=" + code);
		Log.d("ReferDriverManager", "content received=" + !TextUtils.isEmpty(token));
		if (TextUtils.isEmpty(token)) {
			token = null;
		}

		return token;
	}


	public BookingSettings getBookingSettings() throws IOException {
		// A fresh holder is always returned; only its mBookingSettingsList is filled, and it is
		// left untouched when the reply is empty.
		BookingSettings profile = new BookingSettings();
		String content = httpHandler.getStringEntityFromWebservice(ApiConstants.API_URL + "customers/booking_settings");
		Log.d("ReferDriverManager", "content=" + content);
		if (!TextUtils.isEmpty(content)) {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic element type that Gson needs in
			// order to build BookingSettings entries instead of untyped maps.
			TypeToken<ArrayList<BookingSettings>> token = new TypeToken<ArrayList<BookingSettings>>() {
			};
			profile.mBookingSettingsList = gson.fromJson(content, token.getType());
			if (profile.mBookingSettingsList != null) {
				Log.d("ReferDriverManager", "size=" + profile.mBookingSettingsList.size());
				for (BookingSettings settings : profile.mBookingSettingsList) {
					Log.d("ReferDriverManager", "settings=" + settings.getCountry() + ", ");
				}
			}

		}
		return profile;
	}

	public List<String> getInappMessages() throws IOException, JSONException {
		String content = httpHandler.getStringEntityFromWebservice(ApiConstants.API_URL + "customers/inapp_messages");
		List<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(content)) {
			JSONArray jsarr= new JSONArray(content);
			// Each element must be an object with a "url" string, otherwise JSONException is
			// thrown. An empty reply gives an empty list.
			for(int i =0;i<jsarr.length();i++) {
				list.add(jsarr.getJSONObject(i).getString("url"));
			}
		}
		return list;
	}

	public Profile updateProfile(Customer cust) throws JSONException, IOException {
		JSONObject json = customerJsonParser.toJSON(cust);

		String jsonWithId = httpHandler.executePost(ApiConnector.API_URL + "customers/update_profile", json.toString());
		Profile profile = null;

		// The static flag is overwritten on every call, so it only reflects the most recent
		// update.
		if(jsonWithId.contains("is already taken")) {
			ApiConstants.duplicate = true;
		} else {
			ApiConstants.duplicate = false;
		}
		// The profile stays null for an empty reply, an error, or a uniqueness clash.
		if (jsonWithId != null && !jsonWithId.equals("") && !jsonWithId.contains("error") && !jsonWithId.contains("is already taken")) {
			Gson gson = new Gson();
			profile = gson.fromJson(jsonWithId, Profile.class);

		}
		return profile;
	}

	public String redeemVoucher(String vouch) throws JSONException, IOException {
		JSONObject json = new JSONObject();
		// Only space characters are stripped, so "AB 12 CD" is sent as "AB12CD". Tabs and other
		// whitespace remain.
		json.put("code", vouch.replace(" ", ""));
		String jsonWithId = httpHandler.executePost(ApiConnector.API_URL + "customers/use_cash_voucher", json.toString());
		return jsonWithId;
	}

	public String addCard(JSONObject json) throws JSONException, IOException {
		// The caller builds the card body; the raw reply is returned unchanged.
		String jsonWithId = httpHandler.executePost(ApiConnector.API_URL + "customers/cards", json.toString());
		return jsonWithId;
	}

	public void setDefaultCard(String token) throws IOException {
		// The card token is placed into the path without encoding. The PUT has no body, and its
		// reply is only logged.
		String jsonWithId = httpHandler.executePutResponce(ApiConnector.API_URL + "customers/cards/" + token + "/to_default", null);

		Log.e("reali", "setdefault " + jsonWithId);
	}

	public void deleteCard(String token) throws IOException {
		// The reply to the delete is only logged, so the caller cannot see whether it succeeded.
		String jsonWithId = httpHandler.executeDelete(ApiConnector.API_URL + "customers/cards/" + token);

		Log.e("reali", "delete " + jsonWithId);
	}

	public String getMyCards() throws JSONException, IOException {
		String pref = httpHandler.getStringEntityFromWebservice(ApiConnector.API_URL + "customers/cards");
		return pref;
	}

	public String getKey() throws JSONException, IOException {
		// Returns the raw cards/rsa reply string without parsing.
		String pref = httpHandler.getStringEntityFromWebservice(ApiConnector.API_URL + "customers/cards/rsa");
		return pref;
	}

	public JSONObject shareJourney(long orderid) throws IOException, JSONException {
		// The order id goes into the path, and the reply is returned as a parsed JSONObject.
		JSONObject pref = httpHandler.getJSONFromWebservice(ApiConnector.API_URL + "orders/" +orderid+"/share_journey");
		return pref;
	}

	public ReferrerInvitee getRefInstallScreen(String referCode) throws IOException {
		ReferrerInvitee profile = null;
		// The referral code is spliced into the path unencoded.
		String content = httpHandler.getStringEntityFromWebservice(ApiConstants.API_URL + "ref/" + referCode + "/install-screen");
		Log.d("ReferDriverManager", "content received=" + !TextUtils.isEmpty(content));
		if (!TextUtils.isEmpty(content)) {
			// A reply containing "error" returns null instead of being mapped by Gson.
			if (!content.contains("error")) {
				Gson gson = new Gson();
				profile = gson.fromJson(content, ReferrerInvitee.class);
			}
		}
		return profile;
	}

}
