/*
 * Decides whether a time falls in the night fare window, either with fixed hours 23 to 5 or with
 * caller-given start hours. The day checks are the negation.
 */
package com.synelia.fare;

import java.util.Calendar;
import java.util.Date;

public class IsItDayOrNight {

	public boolean isItDay(){
		return !isItNight();
	}
	
	public boolean isItNight() {
		Date date = new Date(System.currentTimeMillis());
		return isItNight(date);
	}
	
	public boolean isItDay(Date date){
		return !isItNight(date);
	}
	
	public boolean isItDay(Date date, int nightStartHr, int dayStartHr){
		if(date == null)
			date = new Date(System.currentTimeMillis() + 45*60*1000);
		return !isItNight(date, nightStartHr, dayStartHr);
	}

	public boolean isItNight(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// 23:00 to 04:59 counts as night, and 05:00 is day.
		return (hour >= 23 || hour<5);
	}

	public boolean isItNight(Date date,int nightStartHr,int dayStartHr) {
		if(date == null)
			date = new Date(System.currentTimeMillis() + 45*60*1000);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// For example, with nightStartHr 22 and dayStartHr 6, hour 21 is day while hours 22 and 5
		// are night.
		return (hour >= nightStartHr  || hour<dayStartHr);
	}

}
