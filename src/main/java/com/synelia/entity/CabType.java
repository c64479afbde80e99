/*
 * Holds the fares and settings of one cab type (place, currency, day and night fares, fees, hours)
 * as a plain bean. It can pass between Android components as a Parcelable, where the private
 * Parcel constructor must read fields in exactly the order writeToParcel writes them. It can also
 * be saved to, and read back from, one file named "cab_type" in the app's files directory through
 * Java serialization. getMinHrsToAcceptJob reports 999 in place of the unset value -1.
 */
package com.synelia.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CabType implements Parcelable, Serializable
{
	/**
	 * Fixed id for Java serialization. If it changes, or the fields change incompatibly, reading
	 * an older "cab_type" file fails and getObject returns null.
	 */
	private static final long serialVersionUID 		= 1L;

	/**
	 * -1 marks "not set"; the getter reports it as 999.
	 */
	int minHrsToAcceptJob	= -1;

	String id;
	String country;
	String city;
	String category;
	String displayCategoryName;
	String currency;
	String distanceUnit;
	String language;
	String cabModels;
	int startDayHr, startNightHr;
	double dayFare, nightFare, minDistance, fee, cancelCost, noShowCost;
	int availability, imageID, initialFeeDay, initialFeeNight, waitingFare, waitingTime;
	int alarm;

	public CabType() 
	{ }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
	public String getDisplayCategoryName() {
		return displayCategoryName;
	}

	public void setDisplayCategoryName(String displayCategoryName) {
		this.displayCategoryName = displayCategoryName;
	}
	
	public double getDayFare() {
		return dayFare;
	}

	public void setDayFare(double dayFare) {
		this.dayFare = dayFare;
	}

	public double getNightFare() {
		return nightFare;
	}

	public void setNightFare(double nightFare) {
		this.nightFare = nightFare;
	}

	public double getMinDistance() {
		return minDistance;
	}

	public void setMinDistance(double minDistance) {
		this.minDistance = minDistance;
	}

	public String getDistanceUnit() {
		return distanceUnit;
	}

	public void setDistanceUnit(String distanceUnit) {
		this.distanceUnit = distanceUnit;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public int getAvailability() {
		return availability;
	}

	public void setAvailability(int availability) {
		this.availability = availability;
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

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getImageID() {
		return imageID;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}

	public double getNoShowCost() {
		return noShowCost;
	}

	public void setNoShowCost(double noShowCost) {
		this.noShowCost = noShowCost;
	}

	public double getCancelCost() {
		return cancelCost;
	}

	public void setCancelCost(double cancelCost) {
		this.cancelCost = cancelCost;
	}

	public int getAlarm() {
		return alarm;
	}

	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	/**
	 * Example: the default -1 gives 999, a stored 0 gives 0, and a stored 5 gives 5.
	 */
	public int getMinHrsToAcceptJob() {
		return (minHrsToAcceptJob==-1)?999:minHrsToAcceptJob;
	}

	public void setMinHrsToAcceptJob(int minHrsToAcceptJob) {
		this.minHrsToAcceptJob = minHrsToAcceptJob;
	}

	/**
	 * Exact, case-sensitive match: "english" or a null language gives false.
	 */
	public boolean isEnglish(){
		String lang=getLanguage();
		return ((lang!=null) && (lang.equals("English")));
	}

	public String getCabModels() {
		return cabModels;
	}

	public void setCabModels(String cabModels) {
		this.cabModels = cabModels;
	}

	/**
	 * Returns the int field widened to double, while getInitialFeeNight returns int.
	 */
	public double getInitialFeeDay() {
		return initialFeeDay;
	}

	public void setInitialFeeDay(int initialFeeDay) {
		this.initialFeeDay = initialFeeDay;
	}

	public int getInitialFeeNight() {
		return initialFeeNight;
	}

	public void setInitialFeeNight(int initialFeeNight) {
		this.initialFeeNight = initialFeeNight;
	}

	public int getWaitingFare() {
		return waitingFare;
	}

	public void setWaitingFare(int waitingFare) {
		this.waitingFare = waitingFare;
	}

	public int getWaitingTime() {
		return waitingTime;
	}

	public void setWaitingTime(int waitingTime) {
		this.waitingTime = waitingTime;
	}

	
    // Parcelable fields
	private CabType(Parcel dest) 
	{
		// Reads nine strings, then six doubles, then ten ints, in the same order as writeToParcel.
		// A field added to only one side, or at a different position, shifts every later value
		// into the wrong field.
		this.id 				= dest.readString();
		this.country 			= dest.readString();
		this.city 				= dest.readString();
		this.category			= dest.readString();
		this.displayCategoryName= dest.readString();
		this.currency			= dest.readString();
		this.distanceUnit		= dest.readString();
		this.language			= dest.readString();
		this.cabModels			= dest.readString();
		
		this.dayFare 			= dest.readDouble();
		this.nightFare 			= dest.readDouble();
		this.minDistance 		= dest.readDouble();
		this.fee 				= dest.readDouble();
		this.cancelCost 		= dest.readDouble();
		this.noShowCost 		= dest.readDouble();
		
		this.initialFeeDay 		= dest.readInt();
		this.initialFeeNight 	= dest.readInt();
		this.availability 		= dest.readInt();
		this.startDayHr 		= dest.readInt();
		this.startNightHr 		= dest.readInt();
		this.imageID 			= dest.readInt();
		this.alarm 				= dest.readInt();
		// The raw value is carried, so an unset -1 survives the parcel and the getter still maps
		// it to 999.
		this.minHrsToAcceptJob	= dest.readInt();
		this.waitingFare		= dest.readInt();
		this.waitingTime		= dest.readInt();
	}
	
	@Override
	public int describeContents() 
	{
		// 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(this.id);
		dest.writeString(this.country);
		dest.writeString(this.city);
		dest.writeString(this.category);
		dest.writeString(this.displayCategoryName);
		dest.writeString(this.currency);
		dest.writeString(this.distanceUnit);
		dest.writeString(this.language);
		dest.writeString(this.cabModels);
		
		dest.writeDouble(this.dayFare);
		dest.writeDouble(this.nightFare);
		dest.writeDouble(this.minDistance);
		dest.writeDouble(this.fee);
		dest.writeDouble(this.cancelCost);
		dest.writeDouble(this.noShowCost);
		
		dest.writeInt(this.initialFeeDay);
		dest.writeInt(this.initialFeeNight);
		dest.writeInt(this.availability);
		dest.writeInt(this.startDayHr);
		dest.writeInt(this.startNightHr);
		dest.writeInt(this.imageID);
		dest.writeInt(this.alarm);
		dest.writeInt(this.minHrsToAcceptJob);
		dest.writeInt(this.waitingFare);
		dest.writeInt(this.waitingTime);
	}
	
	/**
	 * Android uses this CREATOR to rebuild instances from a Parcel, and newArray to build typed
	 * arrays of them.
	 */
	public static final Parcelable.Creator<CabType> CREATOR = new Parcelable.Creator<CabType>() 
	{
		public CabType createFromParcel(Parcel in) 
		{
			return new CabType(in);
		}

		public CabType[] newArray(int size) 
		{
			return new CabType[size];
		}
	};
	
	/**
	 * Serializes this whole object into "cab_type", replacing any earlier copy. It returns false
	 * when opening or writing throws. An exception raised while closing is swallowed and leaves
	 * the result true.
	 */
	public boolean saveObject(Context context)
	{
		File storedItemsFile 			= new File(context.getFilesDir(), "cab_type");
		
		FileOutputStream	fos 		= null;
		ObjectOutputStream 	out 		= null;
		boolean 			success 	= true;

		try 
		{
			// Opening the stream truncates an existing file, so the previous copy is gone even if
			// the write below then fails.
			fos = new FileOutputStream(storedItemsFile);
			out = new ObjectOutputStream(fos);
			out.writeObject(this);
		}
		catch(Exception ex)
		{
			success = false;
		}
		finally
		{
             try
             {
                 if (out != null)
                 {
                      out.close();
                 }
                 if (fos != null)
                 {
                      fos.close();
                 }
                 if (!success)
                 {
                      // A failed write deletes the file, so a half-written one is not left behind
                      // for getObject to read.
                      storedItemsFile.delete();
                 }
             }
             catch (Exception ex) 
             {
             }
        }
		return success;
	}

	/**
	 * Does not use this instance's fields. It returns a new instance read from "cab_type", or null
	 * when the file is missing or unreadable, or holds something other than a CabType; every such
	 * exception is caught.
	 */
	public CabType getObject(Context context)
	{
		File 				serializedStoredItemsFile 		= new File(context.getFilesDir(), "cab_type");
		FileInputStream 	fis 							= null;
		ObjectInputStream 	is 								= null;
		CabType 			cab 							= null;
		
		try 
		{
			fis = new FileInputStream(serializedStoredItemsFile);
			is	= new ObjectInputStream(fis);
			cab	= (CabType) is.readObject();
		}
		catch (Exception e) 
		{
			e.getMessage();
		}
		finally
		{
            try 
            {
                // The file stream is closed before the object stream wrapping it, and any
                // exception while closing is ignored.
                if (fis != null)
                {
                        fis.close();
                }

                if (is != null)
                {
                        is.close();
                }
                
            } catch (Exception e) {}
		}
		
		return cab;
	}
}
