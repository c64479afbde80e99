/*
 * Holds referral program details: a currency, a referral amount and a list of message texts.
 * writeToParcel writes them in that order, and the private Parcel constructor reads them back in
 * the same order.
 */
package com.synelia.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ReferInfo implements Parcelable {

    String currency;
    int referAmt;
    ArrayList<String> messages;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getReferAmt() {
        return referAmt;
    }

    public void setReferAmt(int referAmt) {
        this.referAmt = referAmt;
    }

    /**
     * Returns the raw list type, so callers get unchecked elements, even though setMessages and
     * the Parcel constructor only accept lists of strings.
     */
    public ArrayList getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<String> messages) {
        this.messages = messages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.currency);
        dest.writeInt(this.referAmt);
        dest.writeStringList(this.messages);
    }

    public ReferInfo() {
    }

    private ReferInfo(Parcel in) {

        this.currency = in.readString();
        this.referAmt = in.readInt();
        // A null list written earlier comes back as null here, not as an empty list.
        this.messages = in.createStringArrayList();
    }

    public static final Parcelable.Creator<ReferInfo> CREATOR = new Parcelable.Creator<ReferInfo>() {
        @Override
        public ReferInfo createFromParcel(Parcel source) {
            return new ReferInfo(source);
        }

        @Override
        public ReferInfo[] newArray(int size) {
            return new ReferInfo[size];
        }
    };
}
