/*
 * Holds the message text shown to invitees, set by constructor or setter and returned unchanged by
 * the getter.
 */
package com.synelia.taxiexchange.models;

public class Campaign {
  String invitee_message;

  public Campaign() {
  }

  public Campaign(String invitee_message) {
    this.invitee_message = invitee_message;
  }

  public String getInvitee_message() {
    return invitee_message;
  }

  public void setInvitee_message(String invitee_message) {
    this.invitee_message = invitee_message;
  }
}
