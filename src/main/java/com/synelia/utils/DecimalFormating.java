/*
 * Formats numbers as text, printing whole values without decimals and others with exactly two.
 * Also parses integers with 0 as the fallback, and main prints sample outputs.
 */
package com.synelia.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DecimalFormating {

	private static DecimalFormat df = new DecimalFormat("#0.00");
	
	/**
	 * Null gives an empty string. A value counts as whole when its truncated long equals its
	 * double, so 10 prints "10", while 10.2 prints "10.20" and 8.298 rounds to "8.30" under the
	 * pattern.
	 */
	public static String getStringFormatted(BigDecimal number) {
		if (number == null) {
			return "";
		}
		long longNumber = number.longValue();
		double doubleNumber = number.doubleValue();
		return longNumber == doubleNumber ? longNumber + "" : df.format(doubleNumber) + "";
	}
	
	public static String getStringFormatted(double doubleNumber) {
		long longNumber = (long) doubleNumber;
		return longNumber == doubleNumber ? longNumber + "" : df.format(doubleNumber) + "";
	}
	
	/**
	 * Any failure, including null or non-numeric text, returns 0 instead of throwing.
	 */
	public static Long parseLong(String longStr) {
		try {
			return Long.parseLong(longStr);
		} catch (Exception e) {
			return 0L;
		}
	}
	
	public static int parseInt(String intStr) {
		try {
			return Integer.parseInt(intStr);
		} catch (Exception e) {
			return 0;
		}
	}

	public static void main(String[] args) {
        System.out.println(getStringFormatted(new BigDecimal("10")));
        System.out.println(getStringFormatted(new BigDecimal("10.2")));
        System.out.println(getStringFormatted(new BigDecimal("8.29")));
        System.out.println(getStringFormatted(new BigDecimal("8.298")));
        System.out.println(getStringFormatted(new BigDecimal("0.298")));
        System.out.println(getStringFormatted(new BigDecimal("500.298")));
        
        System.out.println("Hello World!");
    }
	
}
