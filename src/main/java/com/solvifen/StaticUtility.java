/*
 * Converts weight values between a small fixed set of unit-code pairs and supplies small Android
 * text helpers for number checks, zero padding and localized month and weekday names. Each
 * conversion overload parses or takes a value, picks a multiplier by testing the four known
 * from/to pairs, and either formats the product or returns it raw. The date helpers read names
 * from the app's string resources through the passed Context.
 */
package com.solvifen;

import android.content.Context;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.Calendar;

public class StaticUtility {
	
	/**
	 * Accepts a comma decimal, so "1,5" from "g" to "oz" becomes 1.5 * 0.035285815102328866 =
	 * 0.0529..., formatted as "0.05". An unparseable value is logged and converted as 0, giving
	 * "0". A pair not listed keeps the factor 1.0 and returns the value unchanged.
	 */
	public static String convertiPeso(String 	   udmFrom 
									  , String      udmTo
			                          , String      value) {
		
		value = value.replace(",", ".");
		
		// "#.##" keeps at most two decimals and drops trailing zeros. The separator follows the
		// default locale, so the result may contain a comma.
		DecimalFormat df = new DecimalFormat("#.##");
		
		double 	valDouble 		= 0;
		double 	multiplyFactor 	= 1.0;
		
		try{
			valDouble = Double.parseDouble(value);
		}catch(NumberFormatException nbfe){
			Log.e("NUMBER FORMAT EXCEPTION", "" + value);
		}
		
		//CONVERSIONE GRAMMI-ONCE
		if(udmFrom.equals("g") 
		   && udmTo.equals("oz")) multiplyFactor = 0.035285815102328866; 
		
		if(udmFrom.equals("oz") 
		   && udmTo.equals("g")) multiplyFactor = 28.34; 

		if(udmFrom.equals("g_x_100") 
		   && udmTo.equals("oz_x_c")) multiplyFactor = 0.08362738179251941; 
		
		if(udmFrom.equals("oz_x_c") 
		   && udmTo.equals("g_x_100")) multiplyFactor = 11.957805907172995; 
		
		return df.format((valDouble * multiplyFactor));
		
	} 
	
	/**
	 * Same factor table as the String overloads, but the product is returned unrounded, so callers
	 * keep full precision for further arithmetic.
	 */
	public static double convertiPesoAsDouble(String 	   udmFrom 
												  , String      udmTo
										          , double      value) {
				
		double 	multiplyFactor 	= 1.0;
		
		//CONVERSIONE GRAMMI-ONCE
		if(udmFrom.equals("g") 
		   && udmTo.equals("oz")) multiplyFactor = 0.035285815102328866; 
		
		if(udmFrom.equals("oz") 
		   && udmTo.equals("g")) multiplyFactor = 28.34; 

		if(udmFrom.equals("g_x_100") 
		   && udmTo.equals("oz_x_c")) multiplyFactor = 0.08362738179251941; 
		
		if(udmFrom.equals("oz_x_c") 
		   && udmTo.equals("g_x_100")) multiplyFactor = 11.957805907172995; 
		
		return (value * multiplyFactor);
		
	} 
	
	/**
	 * Unlike convertiPeso, no comma-to-dot replacement is done, so "1,5" fails to parse and
	 * converts as 0.
	 */
	public static double convertiPesoAsDouble(String 	   udmFrom 
												  , String      udmTo
										          , String      value) {
				
		double 	valDouble 		= 0;
		double 	multiplyFactor 	= 1.0;
		
		try{
			valDouble = Double.parseDouble(value);
		}catch(NumberFormatException nbfe){
			Log.e("NUMBER FORMAT EXCEPTION", "" + value);
		}
		
		//CONVERSIONE GRAMMI-ONCE
		if(udmFrom.equals("g") 
		   && udmTo.equals("oz")) multiplyFactor = 0.035285815102328866; 
		
		if(udmFrom.equals("oz") 
		   && udmTo.equals("g")) multiplyFactor = 28.34; 

		if(udmFrom.equals("g_x_100") 
		   && udmTo.equals("oz_x_c")) multiplyFactor = 0.08362738179251941; 
		
		if(udmFrom.equals("oz_x_c") 
		   && udmTo.equals("g_x_100")) multiplyFactor = 11.957805907172995; 
		
		return (valDouble * multiplyFactor);
		
	} 
			
	/**
	 * Same parsing and factors as convertiPesoAsDouble, with rounding and separator set by the
	 * caller's DecimalFormat instead of a fixed "#.##".
	 */
	public static String convertiPesoEFormatta(	String 	   udmFrom 
												  , String      udmTo
										          , String      value
										          , DecimalFormat df) {
				
		double 	valDouble 		= 0;
		double 	multiplyFactor 	= 1.0;
		
		try{
			valDouble = Double.parseDouble(value);
		}catch(NumberFormatException nbfe){
			Log.e("NUMBER FORMAT EXCEPTION", "" + value);
		}
		
		//CONVERSIONE GRAMMI-ONCE
		if(udmFrom.equals("g") 
		   && udmTo.equals("oz")) multiplyFactor = 0.035285815102328866; 
		
		if(udmFrom.equals("oz") 
		   && udmTo.equals("g")) multiplyFactor = 28.34; 

		if(udmFrom.equals("g_x_100") 
		   && udmTo.equals("oz_x_c")) multiplyFactor = 0.08362738179251941; 
		
		if(udmFrom.equals("oz_x_c") 
		   && udmTo.equals("g_x_100")) multiplyFactor = 11.957805907172995; 
		
		return df.format((valDouble * multiplyFactor));
		
	}
	
	/**
	 * Reports whether Integer.parseInt accepts the string; a null string also makes it throw
	 * NumberFormatException, so the result is false.
	 */
	public static boolean isParsableToInt(String str){
		
		boolean ret = false;
		
		try{
			Integer.parseInt(str);
			ret = true;
		}catch(NumberFormatException nbfEx){
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Succeeds for anything Double.parseDouble accepts, which includes forms such as "1e3" or
	 * "NaN".
	 */
	public static boolean isParsableToDouble(String str){
		
		boolean ret = false;
		
		try{
			Double.parseDouble(str);
			ret = true;
		}catch(NumberFormatException nbfEx){
			ret = false;
		}
		
		return ret;
	}
	
	public static boolean isParsableToFloat(String str){
		
		boolean ret = false;
		
		try{
			Float.parseFloat(str);
			ret = true;
		}catch(NumberFormatException nbfEx){
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Prepends zeros until the length reaches max_len, e.g. ("7", 3) gives "007". Longer strings
	 * come back untruncated, and a max_len of zero or less leaves the input as is.
	 */
	public static String padZeroLeft(String str, int max_len){
		
		while(str.length() < max_len){
			
			str = "0" + str;
		
		}
		
		return str;
	}
	
	/**
	 * Expects the zero-based Calendar month constants (JANUARY is 0). Any value outside them
	 * matches no case and yields an empty string.
	 */
	public static String getTextMonth(int month, Context context){
		
		String monthText 	= "";
		
		switch(month){
		
			case Calendar.JANUARY:{
				monthText = context.getResources().getString(R.string.gennaio);
				break;
			}
			case Calendar.FEBRUARY:{
				monthText = context.getResources().getString(R.string.febbraio);
				break;
			}
			case Calendar.MARCH:{
				monthText = context.getResources().getString(R.string.marzo);
				break;
			}
			case Calendar.APRIL:{
				monthText = context.getResources().getString(R.string.aprile);
				break;
			}
			case Calendar.MAY:{
				monthText = context.getResources().getString(R.string.maggio);
				break;
			}
			case Calendar.JUNE:{
				monthText = context.getResources().getString(R.string.giugno);
				break;
			}
			case Calendar.JULY:{
				monthText = context.getResources().getString(R.string.luglio);
				break;
			}
			case Calendar.AUGUST:{
				monthText = context.getResources().getString(R.string.agosto);
				break;
			}
			case Calendar.SEPTEMBER:{
				monthText = context.getResources().getString(R.string.settembre);
				break;
			}
			case Calendar.OCTOBER:{
				monthText = context.getResources().getString(R.string.ottobre);
				break;
			}
			case Calendar.NOVEMBER:{
				monthText = context.getResources().getString(R.string.novembre);
				break;
			}
			case Calendar.DECEMBER:{
				monthText = context.getResources().getString(R.string.dicembre);
				break;
			}
		}
		
		return monthText;
		
	}
	
	/**
	 * Starts from the current date and overwrites day, month (zero-based) and year. Calendar is
	 * lenient by default, so an out-of-range day rolls over: day 30 of FEBRUARY resolves to a
	 * March date before the weekday is read. The time of day stays from the current instant.
	 */
	public static String getTextDayOfWeek(int day_of_month, int month, int year, Context context){
		
		String dayOfWeekText = "";
		
		Calendar refCalendar = Calendar.getInstance();
		
		refCalendar.set(Calendar.DAY_OF_MONTH, day_of_month);
		refCalendar.set(Calendar.MONTH, month);
		refCalendar.set(Calendar.YEAR, year);
				
		// Reading DAY_OF_WEEK forces the calendar to recompute from the fields set above. A result
		// matching no case would leave the empty string.
		switch(refCalendar.get(Calendar.DAY_OF_WEEK)){
		
			case Calendar.SUNDAY:{
				dayOfWeekText = context.getResources().getString(R.string.dom);
				break;
			}
			case Calendar.MONDAY:{
				dayOfWeekText = context.getResources().getString(R.string.lun);
				break;
			}
			case Calendar.TUESDAY:{
				dayOfWeekText = context.getResources().getString(R.string.mar);
				break;
			}
			case Calendar.WEDNESDAY:{
				dayOfWeekText = context.getResources().getString(R.string.mer);
				break;
			}
			case Calendar.THURSDAY:{
				dayOfWeekText = context.getResources().getString(R.string.gio);
				break;
			}
			case Calendar.FRIDAY:{
				dayOfWeekText = context.getResources().getString(R.string.ven);
				break;
			}
			case Calendar.SATURDAY:{
				dayOfWeekText = context.getResources().getString(R.string.sab);
				break;
			}
		}
				
		return dayOfWeekText;
		
	}
	
}
