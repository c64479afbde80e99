/*
 * Carries the result of checking a promo code: an error text, three discount amounts, lists of cab
 * type descriptions and cab categories, and a title. It is a plain holder filled through setters.
 * It crosses Android component boundaries through Parcel, and writeToParcel and the private Parcel
 * constructor walk the same seven fields in the same order.
 */
package com.synelia.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PromoCodes implements Parcelable {

    private String errors;
    /**
     * The float fields default to 0 when never set, and that 0 is what gets parceled.
     */
    private float fixedDiscount;
    private float feeDiscount;
    private float percentDiscount;
    private ArrayList<String> cab_types_desc;
    private ArrayList<String> cab_categories;
    private String title;


    public String getErrors() {
        return errors;
    }

    public void setErrors(final String errors) {
        this.errors = errors;
    }

    public float getFixedDiscount() {
        return fixedDiscount;
    }

    public void setFixedDiscount(final float fixedDiscount) {
        this.fixedDiscount = fixedDiscount;
    }

    public float getFeeDiscount() {
        return feeDiscount;
    }

    public void setFeeDiscount(final float feeDiscount) {
        this.feeDiscount = feeDiscount;
    }

    public void setPercentDiscount(final float percentDiscount) {
        this.percentDiscount = percentDiscount;
    }

    public float getPercentDiscount() {
        return percentDiscount;
    }

    public ArrayList<String> getCab_types_desc() {
        return cab_types_desc;
    }

    public void setCab_types_desc(ArrayList<String> cab_types_desc) {
        this.cab_types_desc = cab_types_desc;
    }

    public ArrayList<String> getCab_categories() {
        return cab_categories;
    }

    public void setCab_categories(final ArrayList<String> cab_categories) {
        this.cab_categories = cab_categories;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.errors);
        dest.writeFloat(this.fixedDiscount);
        dest.writeFloat(this.feeDiscount);
        dest.writeFloat(this.percentDiscount);
        // A null list is written as a null marker, and createStringArrayList later returns null
        // rather than an empty list.
        dest.writeStringList(this.cab_types_desc);
        dest.writeStringList(this.cab_categories);
        dest.writeString(this.title);
    }



    public PromoCodes() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other assigns
     * every later value to the wrong field, for example swapping two of the discount floats.
     */
    private PromoCodes(Parcel in) {
        this.errors = in.readString();
        this.fixedDiscount = in.readFloat();
        this.feeDiscount = in.readFloat();
        this.percentDiscount = in.readFloat();
        this.cab_types_desc = in.createStringArrayList();
        this.cab_categories = in.createStringArrayList();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<PromoCodes> CREATOR = new Parcelable.Creator<PromoCodes>() {
        @Override
        public PromoCodes createFromParcel(Parcel source) {
            return new PromoCodes(source);
        }

        @Override
        public PromoCodes[] newArray(int size) {
            return new PromoCodes[size];
        }
    };
}
