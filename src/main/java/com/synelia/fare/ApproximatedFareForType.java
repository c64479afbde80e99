/*
 * Holds the fare and availability details of one cab category, with @SerializedName keys for Gson
 * and a constructor that takes every field. Day and night variants of per-km cost, initial fee,
 * minimum fare and hire time fare sit side by side, with nightStartHr and dayStartHr kept
 * alongside them, though nothing here chooses between the variants. The static helpers produce
 * placeholder entries for a fixed set of category types, and getCurrency turns rupee abbreviations
 * into the rupee sign.
 */
package com.synelia.fare;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ApproximatedFareForType implements Serializable {

    /**
     * These are category type keys. getStringsOfAllTypes, and so getAllAvailableCabTypes, use four
     * of them and leave out REGULAR_PLUS.
     */
    public static final String ECONOMY = "economy";
    public static final String ECONOMY_PLUS = "economy_plus";
    public static final String REGULAR = "regular";
    public static final String REGULAR_PLUS = "regular_plus";
    public static final String PREMIUM = "premium";
    /**
     * approxTimeInSeconds also starts at -1, so an instance whose time was never set reports this
     * same value.
     */
    public static final int NO_TAXI_AVAILABLE_NOW = -1;

    /**
     * When Gson builds an instance through the no-arg constructor, these initializers remain for
     * keys the JSON lacks, e.g. availability 0, nightStartHr 11, dayStartHr 5.
     */
    @SerializedName("availability")
    private int availability = 0;

    private int approxTimeInSeconds = -1;

    @SerializedName("start_night_hr")
    private int nightStartHr = 11;

    @SerializedName("start_day_hr")
    private int dayStartHr = 5;

    @SerializedName("wait_time_unit")
    private String waitTimeUnit = "MINS";

    @SerializedName("default_selected")
    private int defaultSelected = 0;

    /**
     * Both distance units default to "KM" and are held independently, so setting one leaves the
     * other unchanged.
     */
    @SerializedName("distance_unit")
    private String distanceUnit = "KM";

    @SerializedName("subsequent_dis_unit")
    private String subsequentDistUnit = "KM";

    /**
     * This key is spelled wt_initial_unit, while the initial fare and duration keys below are
     * wt_inital_fare and wt_inital_duration. Each must match the JSON exactly or the field keeps
     * its default.
     */
    @SerializedName("wt_initial_unit")
    private String waitTimeInitialUnit = "MINS";

    /**
     * This is free text with default "4 person", not a count.
     */
    @SerializedName("car_capacity")
    private String carCapacity = "4 person";

    @SerializedName("fee_incl_initial_fee")
    private int feeInclInitialFee = 1;

    private String type;
    private String country;
    private String city;

    @SerializedName("category")
    private String category;

    @SerializedName("display_category_name")
    private String displayCategoryName;

    /**
     * Per-km costs arrive under the bare keys day and night. Object fields like these BigDecimals
     * default to null, so any arithmetic on them needs a null check when the JSON or constructor
     * left them out.
     */
    @SerializedName("day")
    private BigDecimal perKmCostDay;

    @SerializedName("night")
    private BigDecimal perKmCostNight;

    private BigDecimal approxCostDay;
    private BigDecimal approxCostNight;
    private BigDecimal fee;

    /**
     * Int flags without initializers, such as showTotalFare and showDistance, are 0 when absent.
     */
    @SerializedName("show_total_fare")
    private int showTotalFare;

    /**
     * This int is read from image_id and is 0 when the key is absent.
     */
    @SerializedName("image_id")
    private int imageID;

    @SerializedName("currency")
    private String currency;

    @SerializedName("initial_fee_day")
    private BigDecimal initialFeeDay;

    @SerializedName("initial_fee_night")
    private BigDecimal initialFeeNight;

    @SerializedName("minimum")
    private int minimum;

    @SerializedName("cab_model")
    private String cabModel;

    @SerializedName("wait_time_fare")
    private BigDecimal waitTimeFare;

    /**
     * Read from wait_time_duration; its unit is stored separately in waitTimeUnit, default "MINS".
     */
    @SerializedName("wait_time_duration")
    private int waitTimeMinutes;

    @SerializedName("minimum_fare_day")
    private BigDecimal minFareDay;

    @SerializedName("minimum_fare_night")
    private BigDecimal minFareNight;

    @SerializedName("wt_inital_fare")
    private BigDecimal waitTimeInitialFare;

    @SerializedName("wt_inital_duration")
    private int waitTimeInitialMinutes;

    @SerializedName("driver_charges")
    private BigDecimal driverCharges;

    @SerializedName("estimated_distance")
    private int estimatedDistance;

    private String days;

    @SerializedName("hire_time_fare_day")
    private BigDecimal hireTimeFareDay;

    @SerializedName("hire_time_fare_night")
    private BigDecimal hireTimeFareNight;

    @SerializedName("show_distance")
    private int showDistance;


    /**
     * Every field is assigned by position, overriding the initializers: passing null or 0 replaces
     * defaults such as "KM", "MINS", 11 and 5. Many neighbouring parameters share a type
     * (perKmCostDay then perKmCostNight, minFareDay then minFareNight), so swapped arguments still
     * compile.
     */
    public ApproximatedFareForType(String type, String country, String city,
                                   String category, String displayCategoryName, BigDecimal perKmCostDay,
                                   BigDecimal perKmCostNight, BigDecimal approxCostDay,
                                   BigDecimal approxCostNight, BigDecimal fee, int availability,
                                   int showTotalFare, int imageID,
                                   String currency, int approxTimeInSeconds, int nightStartHr,
                                   int dayStartHr, BigDecimal initialFeeDay,
                                   BigDecimal initialFeeNight, int minimum, String cabModel,
                                   BigDecimal waitTimeFare, int waitTimeMinutes,
                                   String waitTimeUnit, BigDecimal minFareDay,
                                   BigDecimal minFareNight, int defaultSelected,
                                   String distanceUnit, String subsequentDistUnit,
                                   BigDecimal waitTimeInitialFare, int waitTimeInitialMinutes,
                                   String waitTimeInitialUnit, BigDecimal driverCharges,
                                   String carCapacity, int feeInclInitialFee,
                                   int estimatedDistance, String days,
                                   BigDecimal hireTimeFareDay, BigDecimal hireTimeFareNight,
                                   int showDistance
    ) {
        this.type = type;
        this.country = country;
        this.city = city;
        this.category = category;
        this.displayCategoryName = displayCategoryName;
        this.perKmCostDay = perKmCostDay;
        this.perKmCostNight = perKmCostNight;
        this.approxCostDay = approxCostDay;
        this.approxCostNight = approxCostNight;
        this.fee = fee;

        this.availability = availability;
        this.showTotalFare = showTotalFare;
        this.imageID = imageID;

        this.currency = currency;
        this.approxTimeInSeconds = approxTimeInSeconds;
        this.nightStartHr = nightStartHr;
        this.dayStartHr = dayStartHr;
        this.initialFeeDay = initialFeeDay;
        this.initialFeeNight = initialFeeNight;

        this.minimum = minimum;
        this.cabModel = cabModel;

        this.waitTimeFare = waitTimeFare;
        this.waitTimeMinutes = waitTimeMinutes;
        this.waitTimeUnit = waitTimeUnit;

        this.minFareDay = minFareDay;
        this.minFareNight = minFareNight;

        this.defaultSelected = defaultSelected;
        this.distanceUnit = distanceUnit;
        this.subsequentDistUnit = subsequentDistUnit;
        this.waitTimeInitialFare = waitTimeInitialFare;
        this.waitTimeInitialMinutes = waitTimeInitialMinutes;
        this.waitTimeInitialUnit = waitTimeInitialUnit;
        this.driverCharges = driverCharges;
        this.carCapacity = carCapacity;
        this.feeInclInitialFee = feeInclInitialFee;
        this.estimatedDistance = estimatedDistance;
        this.days = days;
        this.hireTimeFareDay = hireTimeFareDay;
        this.hireTimeFareNight = hireTimeFareNight;
        this.showDistance = showDistance;

    }

    /**
     * Builds a new array on each call, holding economy, economy_plus, regular and premium in that
     * order.
     */
    public static String[] getStringsOfAllTypes() {
        String[] types = {ECONOMY, ECONOMY_PLUS, REGULAR, PREMIUM};
        return types;
    }

    /**
     * Keeps every field initializer, and these defaults are what the placeholders from
     * getAllAvailableCabTypes carry.
     */
    public ApproximatedFareForType() {

    }

    /**
     * Returns four placeholders with only type set, economy first and premium last. Each keeps
     * defaults such as availability 0 and approxTimeInSeconds -1, while currency and every
     * BigDecimal stay null.
     */
    public static List<ApproximatedFareForType> getAllAvailableCabTypes() {
        List<ApproximatedFareForType> result = new ArrayList<ApproximatedFareForType>();
        for (String type : getStringsOfAllTypes()) {
            ApproximatedFareForType model = new ApproximatedFareForType();
            model.setType(type);
            result.add(model);
        }
        return result;
    }

    /**
     * The match ignores case, so "RS" and "rs." both become "₹", while "INR" comes back unchanged.
     * currency must be non-null: on a placeholder from getAllAvailableCabTypes, equalsIgnoreCase
     * throws NullPointerException.
     */
    public String getCurrency() {
        if (currency.equalsIgnoreCase("Rs") || currency.equalsIgnoreCase("Rs.")) {
            return "₹";
        }
        return currency;
    }


    /**
     * For placeholders this is one of the four type constants; otherwise it is whatever the type
     * key or setter supplied.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDisplayCategoryName() {
        return displayCategoryName;
    }

    public void setDisplayCategoryName(String displayCategoryName) {
        this.displayCategoryName = displayCategoryName;
    }

    public BigDecimal getPerKmCostDay() {
        return perKmCostDay;
    }

    public void setPerKmCostDay(BigDecimal perKmCostDay) {
        this.perKmCostDay = perKmCostDay;
    }

    public BigDecimal getPerKmCostNight() {
        return perKmCostNight;
    }

    public void setPerKmCostNight(BigDecimal perKmCostNight) {
        this.perKmCostNight = perKmCostNight;
    }

    public BigDecimal getApproxCostDay() {
        return approxCostDay;
    }

    public void setApproxCostDay(BigDecimal approxCostDay) {
        this.approxCostDay = approxCostDay;
    }

    public BigDecimal getApproxCostNight() {
        return approxCostNight;
    }

    public void setApproxCostNight(BigDecimal approxCostNight) {
        this.approxCostNight = approxCostNight;
    }

    /**
     * This is null unless a fee key or setFee supplied it, since nothing here derives it.
     */
    public BigDecimal getFee() {
        return fee;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }


    public int getAvailability() {
        return availability;
    }

    public void setAvailability(int availability) {
        this.availability = availability;
    }

    public int getShowTotalFare() {
        return showTotalFare;
    }

    public void setShowTotalFare(int showTotalFare) {
        this.showTotalFare = showTotalFare;
    }

    public int getImageID() {
        return imageID;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }

    /**
     * Stores the raw value, and the change to "₹" happens only on read, so setCurrency("Rs")
     * followed by getCurrency() gives "₹".
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }


    /**
     * Returns -1, equal to NO_TAXI_AVAILABLE_NOW, until a value is set.
     */
    public int getApproxTimeInSeconds() {
        return approxTimeInSeconds;
    }

    public void setApproxTimeInSeconds(int approxTimeInSeconds) {
        this.approxTimeInSeconds = approxTimeInSeconds;
    }

    public int getNightStartHr() {
        return nightStartHr;
    }

    /**
     * No range check: any int is stored, and the default is 11.
     */
    public void setNightStartHr(int nightStartHr) {
        this.nightStartHr = nightStartHr;
    }

    public int getDayStartHr() {
        return dayStartHr;
    }

    /**
     * Likewise unchecked, with a default of 5.
     */
    public void setDayStartHr(int dayStartHr) {
        this.dayStartHr = dayStartHr;
    }

    public BigDecimal getInitialFeeDay() {
        return initialFeeDay;
    }

    public void setInitialFeeDay(BigDecimal initialFeeDay) {
        this.initialFeeDay = initialFeeDay;
    }

    public BigDecimal getInitialFeeNight() {
        return initialFeeNight;
    }

    public void setInitialFeeNight(BigDecimal initialFeeNight) {
        this.initialFeeNight = initialFeeNight;
    }

    /**
     * This is an int, unlike the BigDecimal minFareDay and minFareNight.
     */
    public int getMinimum() {
        return minimum;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public String getCabModel() {
        return cabModel;
    }

    public void setCabModel(String cabModel) {
        this.cabModel = cabModel;
    }

    public BigDecimal getWaitTimeFare() {
        return waitTimeFare;
    }

    public void setWaitTimeFare(BigDecimal waitTimeFare) {
        this.waitTimeFare = waitTimeFare;
    }

    public int getWaitTimeMinutes() {
        return waitTimeMinutes;
    }

    /**
     * Stored as given with no unit conversion; read it together with getWaitTimeUnit.
     */
    public void setWaitTimeMinutes(int waitTimeMinutes) {
        this.waitTimeMinutes = waitTimeMinutes;
    }

    public String getWaitTimeUnit() {
        return waitTimeUnit;
    }

    public void setWaitTimeUnit(String waitTimeUnit) {
        this.waitTimeUnit = waitTimeUnit;
    }

    public BigDecimal getMinFareDay() {
        return minFareDay;
    }

    public void setMinFareDay(BigDecimal minFareDay) {
        this.minFareDay = minFareDay;
    }

    public BigDecimal getMinFareNight() {
        return minFareNight;
    }

    public void setMinFareNight(BigDecimal minFareNight) {
        this.minFareNight = minFareNight;
    }

    /**
     * An int flag that is 0 unless the default_selected key supplies another value.
     */
    public int getDefaultSelected() {
        return defaultSelected;
    }

    public void setDefaultSelected(int defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public String getSubsequentDistUnit() {
        return subsequentDistUnit;
    }

    public void setSubsequentDistUnit(String subsequentDistUnit) {
        this.subsequentDistUnit = subsequentDistUnit;
    }

    public BigDecimal getWaitTimeInitialFare() {
        return waitTimeInitialFare;
    }

    public void setWaitTimeInitialFare(BigDecimal waitTimeInitialFare) {
        this.waitTimeInitialFare = waitTimeInitialFare;
    }

    /**
     * Filled from wt_inital_duration, the key spelled without the second i.
     */
    public int getWaitTimeInitialMinutes() {
        return waitTimeInitialMinutes;
    }

    public void setWaitTimeInitialMinutes(int waitTimeInitialMinutes) {
        this.waitTimeInitialMinutes = waitTimeInitialMinutes;
    }

    public String getWaitTimeInitialUnit() {
        return waitTimeInitialUnit;
    }

    public void setWaitTimeInitialUnit(String waitTimeInitialUnit) {
        this.waitTimeInitialUnit = waitTimeInitialUnit;
    }

    /**
     * This is null when driver_charges is absent.
     */
    public BigDecimal getDriverCharges() {
        return driverCharges;
    }

    public void setDriverCharges(BigDecimal driverCharges) {
        this.driverCharges = driverCharges;
    }

    public String getCarCapacity() {
        return carCapacity;
    }

    public void setCarCapacity(String carCapacity) {
        this.carCapacity = carCapacity;
    }

    /**
     * Starts at 1, unlike defaultSelected, showTotalFare and showDistance, which start at 0.
     */
    public int getFeeInclInitialFee() {
        return feeInclInitialFee;
    }

    public void setFeeInclInitialFee(int feeInclInitialFee) {
        this.feeInclInitialFee = feeInclInitialFee;
    }

    /**
     * This is 0 when estimated_distance is absent.
     */
    public int getEstimatedDistance() {
        return estimatedDistance;
    }

    public void setEstimatedDistance(int estimatedDistance) {
        this.estimatedDistance = estimatedDistance;
    }

    /**
     * A plain string matched by the field name days.
     */
    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    /**
     * This is null when hire_time_fare_day is absent, and the night getter behaves the same way.
     */
    public BigDecimal getHireTimeFareDay() {
        return hireTimeFareDay;
    }

    public void setHireTimeFareDay(BigDecimal hireTimeFareDay) {
        this.hireTimeFareDay = hireTimeFareDay;
    }

    public BigDecimal getHireTimeFareNight() {
        return hireTimeFareNight;
    }

    public void setHireTimeFareNight(BigDecimal hireTimeFareNight) {
        this.hireTimeFareNight = hireTimeFareNight;
    }

    public int getShowDistance() {
        return showDistance;
    }

    public void setShowDistance(int showDistance) {
        this.showDistance = showDistance;
    }

    /**
     * Read from the category key, separate from displayCategoryName, which comes from
     * display_category_name.
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
