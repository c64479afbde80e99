/*
 * Holds the details of a driver and cab assigned to a ride, and lets Android pass them between
 * components as a Parcel. An instance is built in one of three ways: the full constructor, the
 * empty constructor followed by setters, or CREATOR reading a parcel that writeToParcel produced.
 * The parcel reader and writer must list the fields in the same order. getPhone is the only
 * derived value: it joins the stored number with the country dial prefix when the number has none.
 */
package com.synelia.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Driver implements Parcelable{

	private String name;
	private String phone;
	private long cabId;
	private String car;
	private String registration;
	private String cabType;
	private int smsBased;
	private int inactive;
	private String displayCategoryName;
    private String companyName;

    /**
     * These defaults survive only on the no-argument constructor path. The full constructor and
     * the Parcel constructor both overwrite them.
     */
    private int startDayHr = 5;
    private int startNightHr = 23;

    /**
     * getPhone puts this prefix in front of any stored number that does not start with a plus
     * sign.
     */
    private String countryPhoneCode = "+91";

    private String currency = "RS";
    private String driverImageLink;

    public Driver(String name, String phone, long cabId, String car, String registration, String cabType, int smsBased,
                  int inactive, String displayCategoryName, String companyName, int startDayHr, int startNightHr,
                  String countryPhoneCode, String currency, String driverImageLink) {
        this.name = name;
        this.phone = phone;
        this.cabId = cabId;
        this.car = car;
        this.registration = registration;
        this.cabType = cabType;
        this.smsBased = smsBased;
        this.inactive = inactive;
        this.displayCategoryName = displayCategoryName;
        this.companyName = companyName;
        this.startDayHr = startDayHr;
        this.startNightHr = startNightHr;
        this.countryPhoneCode = countryPhoneCode;
        this.currency = currency;
        this.driverImageLink = driverImageLink;
    }

    public Driver(){

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so changing or adding a field on one side only shifts every later value onto the
     * wrong field.
     */
    private Driver(Parcel in){
        name = in.readString();
        phone = in.readString();
        cabId = in.readLong();
        car = in.readString();
        registration = in.readString();
        cabType = in.readString();
        smsBased = in.readInt();
        inactive = in.readInt();
        displayCategoryName = in.readString();
        companyName = in.readString();

        startDayHr = in.readInt();
        startNightHr = in.readInt();
        countryPhoneCode = in.readString();
        currency = in.readString();
        driverImageLink = in.readString();
    }

    public String getPhone(){
        // Example: with the default prefix, "9876543210" becomes "+919876543210", while
        // "+441234567890" comes back unchanged. A null phone throws NullPointerException, and a
        // null prefix is joined as the text "null".
        return phone.startsWith("+") ? phone :countryPhoneCode + phone;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeLong(cabId);
        dest.writeString(car);
        dest.writeString(registration);
        dest.writeString(cabType);
        dest.writeInt(smsBased);
        dest.writeInt(inactive);
        dest.writeString(displayCategoryName);
        dest.writeString(companyName);

        dest.writeInt(startDayHr);
        dest.writeInt(startNightHr);
        dest.writeString(countryPhoneCode);
        dest.writeString(currency);
        dest.writeString(driverImageLink);
    }

    /**
     * Android needs this static field to rebuild Driver objects from a Parcel; newArray allows
     * arrays of them to be unmarshalled.
     */
    public static final Parcelable.Creator<Driver> CREATOR = new Parcelable.Creator<Driver>() {
        public Driver createFromParcel(Parcel in) {
            return new Driver(in);
        }

        public Driver[] newArray(int size) {
            return new Driver[size];
        }
    };

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * The number is stored as given; getPhone adds the country prefix only when it is read.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public long getCabId() {
		return cabId;
	}
	public void setCabId(long cabId) {
		this.cabId = cabId;
	}
	public String getCar() {
		return car;
	}
	public void setCar(String car) {
		this.car = car;
	}
	public String getRegistration() {
		return registration;
	}
	public void setRegistration(String registration) {
		this.registration = registration;
	}
	public String getCabType() {
		return cabType;
	}
	public void setCabType(String cabType) {
		this.cabType = cabType;
	}
	public int getSmsBased() {
		return smsBased;
	}
	public void setSmsBased(int smsBased) {
		this.smsBased = smsBased;
	}
	public int getInactive() {
		return inactive;
	}
	public void setInactive(int inactive) {
		this.inactive = inactive;
	}
	public String getDisplayCategoryName() {
		return displayCategoryName;
	}
	public void setDisplayCategoryName(String displayCategoryName) {
		this.displayCategoryName = displayCategoryName;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

    public int getStartDayHr() {
        return startDayHr;
    }

    public void setStartDayHr(int startDayHr) {
        this.startDayHr = startDayHr;
    }

    public int getStartNightHr() {
        return startNightHr;
    }

    public void setStartNightHr(int startNightHr) {
        this.startNightHr = startNightHr;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        this.countryPhoneCode = countryPhoneCode;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDriverImageLink() {
        return driverImageLink;
    }

    public void setDriverImageLink(String driverImageLink) {
        this.driverImageLink = driverImageLink;
    }
}
