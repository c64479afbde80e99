/*
 * Models a ride booking: pickup and drop-off places, time and cost estimates, the assigned driver,
 * booking options and, after the ride, the measured distance and fare. It moves between Android
 * components as a Parcel, with the private Parcel constructor and writeToParcel sharing one field
 * order; the Driver and Place values are nested inside, and the fare estimate is a Serializable.
 * Status is a raw string checked against the STATUS_ constants. getStatusDescription turns it into
 * a string resource, and isUpcoming sorts it into open or closed rides. Sub-status is stored as
 * text but exposed through the SubStatus enum.
 */
package com.synelia.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;

import com.synelia.R;
import com.synelia.fare.ApproximatedFareInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Order implements Parcelable{

	public static final String STATUS_CANCELED = "canceled";
	public static final String STATUS_PENDING = "pending";
	public static final String STATUS_ACCEPTED = "accepted";
	public static final String STATUS_NO_SERVICE = "Not Accepted";
	public static final String STATUS_ELAPSED = "Not Accepted";
	public static final String STATUS_FINISHED = "finished";
	public static final String STATUS_STARTED = "started";

	/**
	 * Maps each status string to the resource id of the label shown to the user.
	 */
	private static final Map<String, Integer> STATUS_DESCRIPTION = new HashMap<>();
	static {
		STATUS_DESCRIPTION.put(STATUS_PENDING, R.string.order_status_pending);
		STATUS_DESCRIPTION.put(STATUS_ACCEPTED, R.string.order_status_accepted);
		STATUS_DESCRIPTION.put(STATUS_STARTED, R.string.order_status_started);
		STATUS_DESCRIPTION.put(STATUS_FINISHED, R.string.order_status_finished);
		STATUS_DESCRIPTION.put(STATUS_CANCELED, R.string.order_status_canceled);
		// STATUS_NO_SERVICE and STATUS_ELAPSED both equal "Not Accepted", so these two puts share
		// one key and the second wins. Either status therefore resolves to
		// order_status_not_accepted.
		STATUS_DESCRIPTION.put(STATUS_NO_SERVICE, R.string.order_status_elapsed);
		STATUS_DESCRIPTION.put(STATUS_ELAPSED, R.string.order_status_not_accepted);
	}

	private long orderId;
	private long cabId;
	private Place startLocation;
	private Place endLocation;
	private String phone;
	private String emailId;
	private Date date;
	private String status;
	private String subStatus;
	/**
	 * getDurationEstimatedMinutes divides this value by 60, so it is held in seconds.
	 */
	private int durationEstimated;
	private int distanceEstimated; // in meters
	private int costEstimated;
	/**
	 * Null means the ride is wanted as soon as possible (see isAsap). Otherwise it is a time in
	 * milliseconds that is handed to DateFormat.
	 */
	private Long requestedPickupTime;
	private String card_token;

	private Driver driver;
	/**
	 * These lists are created here so the Parcel constructor can append into them with readList.
	 */
	private ArrayList<String> cabTypes = new ArrayList<>();
	private ArrayList<String> cab_types_desc = new ArrayList<>();

	private ApproximatedFareInfo approximatedFareInfo;

	private String fakeJob = "FALSE";
	private String syneliaMessage;
	private int api_version;

	private String countryPhoneCode;
	private int english = 0;
	private String name;

	private String bookingType;
	private String packageType;
	private int days;
	private String language;
	private String city;
	private String country;

	//from taxi, when rest
	private double actualDistanceDay;
	private double actualDistanceNight;
	private double actualFare;
	private String actualTimeTotalStr;
	private String actualWaitTimeStr;

	private String promoCode;
	private String paymentMethod;
	private String orderMark;
    private String osVersion;


	/**
	 * Stores each argument as given, including the list references, so later changes to the
	 * caller's lists show up through the getters.
	 */
	public Order(long orderId, long cabId, Place startLocation, Place endLocation, String phone, String emailId, Date date, String status, String subStatus, int durationEstimated, int distanceEstimated, int costEstimated, Long requestedPickupTime, String card_token, Driver driver, ArrayList<String> cabTypes, ArrayList<String> cab_types_desc, ApproximatedFareInfo approximatedFareInfo, String fakeJob, String syneliaMessage, int api_version, String countryPhoneCode, int english, String name, String bookingType, String packageType, int days, String language, String city, String country, double actualDistanceDay, double actualDistanceNight, double actualFare, String actualTimeTotalStr, String actualWaitTimeStr, String promoCode,String osVersion, String paymentMethod, String orderMark) {
		this.orderId = orderId;
		this.cabId = cabId;
		this.startLocation = startLocation;
		this.endLocation = endLocation;
		this.phone = phone;
		this.emailId = emailId;
		this.date = date;
		this.status = status;
		this.subStatus = subStatus;
		this.durationEstimated = durationEstimated;
		this.distanceEstimated = distanceEstimated;
		this.costEstimated = costEstimated;
		this.requestedPickupTime = requestedPickupTime;
		this.card_token = card_token;
		this.driver = driver;
		this.cabTypes = cabTypes;
		this.cab_types_desc = cab_types_desc;
		this.approximatedFareInfo = approximatedFareInfo;
		this.fakeJob = fakeJob;
		this.syneliaMessage = syneliaMessage;
		this.api_version = api_version;
		this.countryPhoneCode = countryPhoneCode;
		this.english = english;
		this.name = name;
		this.bookingType = bookingType;
		this.packageType = packageType;
		this.days = days;
		this.language = language;
		this.city = city;
		this.country = country;
		this.actualDistanceDay = actualDistanceDay;
		this.actualDistanceNight = actualDistanceNight;
		this.actualFare = actualFare;
		this.actualTimeTotalStr = actualTimeTotalStr;
		this.actualWaitTimeStr = actualWaitTimeStr;
		this.promoCode = promoCode;
        this.osVersion = osVersion;
		this.paymentMethod = paymentMethod;
		this.orderMark = orderMark;
	}

	public static int getStatusDescription(String status) {
		// The map result is unboxed, so a status that is not a key, or a null status, throws
		// NullPointerException instead of returning a default.
		return STATUS_DESCRIPTION.get(status);
	}

	public Order() {
	}

	/**
	 * Must read in the same order that writeToParcel writes. A Parcel carries no field names, so
	 * any mismatch puts every later value on the wrong field.
	 */
	private Order(Parcel in) {
		orderId = in.readLong();
		cabId = in.readLong();
		startLocation = in.readParcelable(Place.class.getClassLoader());
		endLocation = in.readParcelable(Place.class.getClassLoader());
		phone = in.readString();
		emailId = in.readString();
		long tmpDate = in.readLong();
		// -1 is the marker that writeToParcel writes for a null date.
		date = tmpDate == -1 ? null : new Date(tmpDate);
		status = in.readString();
		subStatus = in.readString();
		durationEstimated = in.readInt();
		distanceEstimated = in.readInt();
		costEstimated = in.readInt();
		// readValue pairs with writeValue, which lets a null pickup time survive the round trip.
		requestedPickupTime = (Long) in.readValue(Long.class.getClassLoader());
		driver = in.readParcelable(Driver.class.getClassLoader());
		// Appends to the lists created by the field initializers, which run before this
		// constructor body.
		in.readList(cabTypes, String.class.getClassLoader());
		in.readList(cab_types_desc, String.class.getClassLoader());
		// The fare estimate travels as a Java Serializable, not as a Parcelable.
		approximatedFareInfo = (ApproximatedFareInfo) in.readSerializable();

		fakeJob = in.readString();
		syneliaMessage = in.readString();
		api_version = in.readInt();
		countryPhoneCode = in.readString();
		english = in.readInt();
		name = in.readString();

		bookingType = in.readString();
		packageType = in.readString();
		days = in.readInt();
		language = in.readString();

		city = in.readString();
		country = in.readString();

		//from taxi, when rest
		actualDistanceDay = in.readDouble();
		actualDistanceNight = in.readDouble();
		actualFare = in.readDouble();
		actualTimeTotalStr = in.readString();
		actualWaitTimeStr = in.readString();

		promoCode = in.readString();
		paymentMethod = in.readString();
		card_token = in.readString();
		osVersion = in.readString();
		orderMark = in.readString();
	}

	public boolean isAsap() {
		return requestedPickupTime == null;
	}

	public int getDurationEstimatedMinutes() {
		// Integer division truncates: 150 seconds gives 2, and 59 gives 0.
		return durationEstimated / 60;
	}

	public int getDistanceEstimatedKilometers() {
		// Truncates toward zero: 1999 meters reports 1 km, and 999 reports 0.
		return distanceEstimated / 1000;
	}

	public CharSequence getPickupTimeRequestedString() {
		// Formats the pickup time as 24-hour hours and minutes. The Long is unboxed, so call this
		// only when isAsap is false; a null value throws NullPointerException.
		return DateFormat.format("HH:mm", requestedPickupTime);
	}

	public int getDays(){
		// A stored day count of 0, the default, is reported as 1. Any other value, including a
		// negative one, passes through unchanged.
		return days==0 ? 1 :  days;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(orderId);
		dest.writeLong(cabId);
		// Flag 0 for the nested objects; Place and Driver each write themselves through their own
		// writeToParcel.
		dest.writeParcelable(startLocation, 0);
		dest.writeParcelable(endLocation, 0);
		dest.writeString(phone);
		dest.writeString(emailId);
		// A null date is written as -1, so a real timestamp of -1 ms would come back as null.
		dest.writeLong(date != null ? date.getTime() : -1);
		dest.writeString(status);
		dest.writeString(subStatus);
		dest.writeInt(durationEstimated);
		dest.writeInt(distanceEstimated);
		dest.writeInt(costEstimated);
		dest.writeValue(requestedPickupTime);
		dest.writeParcelable(driver, 0);
		dest.writeList(cabTypes);
		dest.writeList(cab_types_desc);
		dest.writeSerializable(approximatedFareInfo);

		dest.writeString(fakeJob);
		dest.writeString(syneliaMessage);
		dest.writeInt(api_version);
		dest.writeString(countryPhoneCode);
		dest.writeInt(english);

		dest.writeString(name);

		dest.writeString(bookingType);
		dest.writeString(packageType);
		dest.writeInt(days);
		dest.writeString(language);

		dest.writeString(city);
		dest.writeString(country);

		//from taxi, when rest
		dest.writeDouble(actualDistanceDay);
		dest.writeDouble(actualDistanceNight);
		dest.writeDouble(actualFare);
		dest.writeString(actualTimeTotalStr);
		dest.writeString(actualWaitTimeStr);
		// The last five fields go in the order promoCode, paymentMethod, card_token, osVersion,
		// orderMark. The reader uses the same order, but the full constructor takes osVersion
		// before paymentMethod.
		dest.writeString(promoCode);
		dest.writeString(paymentMethod);
		dest.writeString(card_token);
		dest.writeString(osVersion);
		dest.writeString(orderMark);
	}

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getOrderMark() {
		return orderMark;
	}

	public void setOrderMark(String orderMark) {
		this.orderMark = orderMark;
	}

	/**
	 * Android needs this static field to rebuild Order objects from a Parcel, including the nested
	 * Driver and Place values.
	 */
	public static final Creator<Order> CREATOR = new Creator<Order>() {
		public Order createFromParcel(Parcel source) {
			return new Order(source);
		}

		public Order[] newArray(int size) {
			return new Order[size];
		}
	};

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public long getCabId() {
		return cabId;
	}

	public void setCabId(long cabId) {
		this.cabId = cabId;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public Place getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(Place startLocation) {
		this.startLocation = startLocation;
	}

	public Place getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(Place endLocation) {
		this.endLocation = endLocation;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * A null argument leaves the current sub-status as it was rather than clearing it. Only the
	 * enum's text is stored.
	 */
	public void setSubStatus(@Nullable SubStatus subStatus){
		if(subStatus != null) {
			this.subStatus = subStatus.subStatus;
		}
	}

	@Nullable
	public SubStatus getSubStatus(){
		// Returns null when no sub-status is stored or when its text matches no constant. The
		// lookup goes through a HashMap, which accepts a null key.
		return SubStatus.findStatusByName(subStatus);
	}

	public int getDurationEstimated() {
		return durationEstimated;
	}

	public void setDurationEstimated(int durationEstimated) {
		this.durationEstimated = durationEstimated;
	}

	public int getDistanceEstimated() {
		return distanceEstimated;
	}

	public void setDistanceEstimated(int distanceEstimated) {
		this.distanceEstimated = distanceEstimated;
	}

	public int getCostEstimated() {
		return costEstimated;
	}

	public void setCostEstimated(int costEstimated) {
		this.costEstimated = costEstimated;
	}

	public Long getRequestedPickupTime() {
		return requestedPickupTime;
	}

	public void setRequestedPickupTime(Long requestedPickupTime) {
		this.requestedPickupTime = requestedPickupTime;
	}

	public Driver getDriver() {
		return driver;
	}

	public void setDriver(Driver driver) {
		this.driver = driver;
	}

	public ArrayList<String> getCabTypes() {
		return cabTypes;
	}

	public void setCabTypes(ArrayList<String> cabTypes) {
		this.cabTypes = cabTypes;
	}

	public ArrayList<String> getCab_types_desc() {
		return cab_types_desc;
	}

	public void setCab_types_desc(ArrayList<String> cab_types_desc) {
		this.cab_types_desc = cab_types_desc;
	}

	public ApproximatedFareInfo getApproximatedFareInfo() {
		return approximatedFareInfo;
	}

	public void setApproximatedFareInfo(ApproximatedFareInfo approximatedFareInfo) {
		this.approximatedFareInfo = approximatedFareInfo;
	}

	public String getFakeJob() {
		return fakeJob;
	}

	public void setFakeJob(String fakeJob) {
		this.fakeJob = fakeJob;
	}

	public String getSyneliaMessage() {
		return syneliaMessage;
	}

	public void setSyneliaMessage(String syneliaMessage) {
		this.syneliaMessage = syneliaMessage;
	}

	public int getApi_version() {
		return api_version;
	}

	public void setApi_version(int api_version) {
		this.api_version = api_version;
	}

	public String getCountryPhoneCode() {
		return countryPhoneCode;
	}

	public void setCountryPhoneCode(String countryPhoneCode) {
		this.countryPhoneCode = countryPhoneCode;
	}

	public int getEnglish() {
		return english;
	}

	public void setEnglish(int english) {
		this.english = english;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBookingType() {
		return bookingType;
	}

	public void setBookingType(String bookingType) {
		this.bookingType = bookingType;
	}

	public String getPackageType() {
		return packageType;
	}

	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public double getActualDistanceDay() {
		return actualDistanceDay;
	}

	public void setActualDistanceDay(double actualDistanceDay) {
		this.actualDistanceDay = actualDistanceDay;
	}

	public double getActualDistanceNight() {
		return actualDistanceNight;
	}

	public void setActualDistanceNight(double actualDistanceNight) {
		this.actualDistanceNight = actualDistanceNight;
	}

	public double getActualFare() {
		return actualFare;
	}

	public void setActualFare(double actualFare) {
		this.actualFare = actualFare;
	}

	public String getActualTimeTotalStr() {
		return actualTimeTotalStr;
	}

	public void setActualTimeTotalStr(String actualTimeTotalStr) {
		this.actualTimeTotalStr = actualTimeTotalStr;
	}

	public String getActualWaitTimeStr() {
		return actualWaitTimeStr;
	}

	public void setActualWaitTimeStr(String actualWaitTimeStr) {
		this.actualWaitTimeStr = actualWaitTimeStr;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public String getCardToken() {
		return card_token;
	}

	public void setCardToken(String card_token) {
		this.card_token = card_token;
	}

	public boolean isUpcoming(){
		// True for pending, accepted, started and any text it does not recognize. False for
		// canceled, finished and "Not Accepted". A null status throws NullPointerException.
		return !(status.equals(STATUS_CANCELED) || status.equals(STATUS_ELAPSED)
				|| status.equals(STATUS_NO_SERVICE) || status.equals(STATUS_FINISHED));

	}

	/**
	 * The known sub-statuses, each tied to the exact text stored in the order's subStatus field.
	 */
	public enum SubStatus{
	    Notified("notified"),
	    Metered("metered");

	    private final String subStatus;

		SubStatus(@NonNull String subStatus) {
			this.subStatus = subStatus;
		}

		/**
		 * Reverse index from text to constant. It is filled once when the enum class initializes,
		 * after all its constants already exist.
		 */
		private static final Map<String, SubStatus> values = new HashMap<>();
		static {
			for (SubStatus status : values()) {
				values.put(status.subStatus, status);
			}
		}

	    @Nullable
	    public static SubStatus findStatusByName(@NonNull String status) {
		    // Needs an exact, case-sensitive match; text that matches no constant returns null.
		    return values.get(status);
	    }
    }
}
