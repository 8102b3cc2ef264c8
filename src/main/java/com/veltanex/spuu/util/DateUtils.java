/*
 * Static helpers that turn dates into text with SimpleDateFormat, falling back to yyyy-MM-dd
 * HH:mm:ss when the pattern is null or empty. The String overload parses and formats with the same
 * pattern, and turns a ParseException into an IllegalArgumentException.
 */
package com.veltanex.spuu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	
	public static String getFormatDateStr( Date date, String format ) {
		
		if( format == null || "".equals( format ) )
			format = "yyyy-MM-dd HH:mm:ss";
		
		// A new SimpleDateFormat is made on each call, because that class is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat( format );
		sdf.format(date);
		return sdf.format(date);
		
	}
	
	public static String getFormatDateStr( String date, String format ) {
		
		if( format == null || "".equals( format ) )
			format = "yyyy-MM-dd HH:mm:ss";
		
		SimpleDateFormat sdf = new SimpleDateFormat( format );
		try {
			return sdf.format(sdf.parse(date));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
		
	}
	
	public static String getFormatDateStr( Date date ) {
		
		return getFormatDateStr( date, null );
	}

}
