/*
 * Converts a weight given as one "number unit" string into a target unit, returning the formatted
 * number and the target-unit label as two array elements.
 */
package com.solvifen;

import java.text.DecimalFormat;

public class UnitsUtility {
	
	public static String[] convertiPeso(String 	   udmTo
			                          , String      value) {
		
		// A missing unit token makes arrayVal[1] throw. A leading space yields an empty first
		// token, so parsing fails.
		String[] arrayVal = value.split("\\s+");
				
		String valText 	= arrayVal[0];
		String udmFrom 	= arrayVal[1];

		String[] ret = {"-", "-"};
		
		DecimalFormat df = new DecimalFormat("#.##");
		
		double 	valDouble 		= 0;
		double 	multiplyFactor 	= 1.0;
		
		// No try here, so a bad number propagates as NumberFormatException.
		valDouble = Double.parseDouble(valText);
		
		//CONVERSIONE GRAMMI-ONCE
		if(udmFrom.equals("g") 
		   && udmTo.equals("oz")) multiplyFactor = 0.035285815102328866; 
		
		if(udmFrom.equals("oz") 
		   && udmTo.equals("g")) multiplyFactor = 28.34; 

		if(udmFrom.equals("g_x_100") 
		   && udmTo.equals("oz_x_c")) multiplyFactor = 0.08362738179251941; 
		
		if(udmFrom.equals("oz_x_c") 
		   && udmTo.equals("g_x_100")) multiplyFactor = 11.957805907172995; 
		
		valDouble = (valDouble * multiplyFactor);
		
		// The comma replacement forces a dot separator whatever the locale. So "100 g" to "oz"
		// gives {"3.53", " oz"}.
		ret[0] = df.format(valDouble).replace(",", ".");
		
		ret[1] = " " + udmTo;
		
		return ret;
		
	}	
	
}
