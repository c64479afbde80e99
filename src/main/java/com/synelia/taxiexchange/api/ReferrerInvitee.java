package com.synelia.taxiexchange.api;

import com.google.gson.annotations.SerializedName;

/**
 * Referral details from ref/my-info (the customer as referrer) and ref/{code}/install-screen (the
 * referrer of an invited customer, with the text for the invitee).
 */
public class ReferrerInvitee {

	@SerializedName("referrer")
	public Referrer mReferrer = new Referrer();

	@SerializedName("invitee")
	public Invitee mInvitee = new Invitee();

	public static class Referrer {

		@SerializedName("url")
		private String url;

		@SerializedName("message")
		private String message;

		@SerializedName("invite_code")
		private String inviteCode;

		@SerializedName("bonus")
		private int bonus;

		@SerializedName("currency")
		private String currency;

		@SerializedName("name")
		private String name;

		public String getUrl() {
			return url;
		}

		public String getMessage() {
			return message;
		}

		public String getInviteCode() {
			return inviteCode;
		}

		/**
		 * 0 when the referral programme pays no bonus.
		 */
		public int getBonus() {
			return bonus;
		}

		public String getCurrency() {
			return currency;
		}

		public String getName() {
			return name;
		}
	}

	public static class Invitee {

		@SerializedName("message")
		private String message;

		public String getMessage() {
			return message;
		}
	}
}
