package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.DateTimeInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * BaseDateComparator is an abstract class that defines
 * the basic functions required to compare all of the
 * various date time types.
 * It is up to the implementation classes to deal with
 * things like what whether or not the timezone was specified.
 */
public abstract class BaseDateComparator {
	/**
	 * Read once per instance at construction, so every offset below reflects the default time zone
	 * at that moment, not at the dates being compared.
	 */
	private final Calendar m_calendar = GregorianCalendar.getInstance();
	protected final TimeZone m_TimeZone = m_calendar.getTimeZone();
	/**
	 * Total offset of the default zone, including DST if it is in effect now; seconds are not
	 * passed. Example: a UTC+1 zone in summer gives 7200000.
	 */
	protected final int m_offset = m_TimeZone.getOffset(	m_calendar.get(Calendar.ERA),  m_calendar.get(Calendar.YEAR),
																				m_calendar.get(Calendar.MONTH), m_calendar.get(Calendar.DAY_OF_MONTH),
																				m_calendar.get(Calendar.DAY_OF_WEEK), 
																				((m_calendar.get(Calendar.HOUR_OF_DAY)) * 
																			    XSDComparatorConstants.MILLISECONDS_PER_HOUR + 
																			   (m_calendar.get(Calendar.MINUTE) *
																				XSDComparatorConstants.MILLISECONDS_PER_MINUTE 
																			   )));
	
	/**
	 * Zero for zones without daylight saving, so the subtractions below then change nothing.
	 */
	protected final int DAYLIGHT_SAVINGS = m_TimeZone.getDSTSavings();
	/**
	 * Example with m_offset 7200000 and DST 3600000: 7200000 + 50400000 - 3600000 = 54000000.
	 */
	protected final int m_offsetPlus14 = m_offset																	+ 
																			XSDComparatorConstants.UNDETERMINATE_TIME_ZONE - 
																			DAYLIGHT_SAVINGS;
	
	/**
	 * The same inputs give 7200000 - 50400000 - 3600000 = -46800000. As a ZONE_OFFSET, this places
	 * a local time at its latest UTC instant.
	 */
	protected final int m_offsetMinus14 = m_offset															- 
																			XSDComparatorConstants.UNDETERMINATE_TIME_ZONE -
																			DAYLIGHT_SAVINGS;
	
	public BaseDateComparator() {
	}

	
		
	/**
	 * Converts a given DateTimeInfo to
	 * a java.util.GregorianCalendar and converts the date-time to GMT time.
	 * 				 
	 * @param dateTimeInfo
	 * @return a GregorianCalendar instance with the given DateTimeInfo-time and GMT Date-time;
	 */
	public Calendar convertToUTC (DateTimeInfo dateTimeInfo){
		//time zone in miliseconds hour + time zone in miliseconds minute minus daylight savings		
			int offset = m_offset																		 + 
																			((dateTimeInfo.getTimeZoneHour()  *
																			  XSDComparatorConstants.MILLISECONDS_PER_HOUR)  + 
																			 (dateTimeInfo.getTimeZoneMinute() * 
																			  XSDComparatorConstants.MILLISECONDS_PER_MINUTE)
																			 											- 
																			 DAYLIGHT_SAVINGS);
			// Offset = current default offset + the value's own zone - DST savings. Example with
			// m_offset and DST both 0 and zone +05:30: 18000000 + 1800000 = 19800000.
			return convertToUTCWithOffset(dateTimeInfo,offset);
	}
	
	/**
	 * Converts two given DateTimeInfo instances to
	 * a java.util.GregorianCalendar, uses the time and timezone of one and the date of the other. Then converts it to GMT.
	 * 				 
	 * @param dateInfo this is the instance of DateTimeInfo from where the date-part will be query
	 * @param timeInfo this is the instance of DateTimeInfo from where the time-part will be query
	 * @return a GregorianCalendar instance with the given time and GMT Date-time;
	 */
	public Calendar convertToUTC (DateTimeInfo dateInfo, DateTimeInfo timeInfo){
		//time zone in miliseconds hour + time zone in miliseconds minute minus daylight savings		
			int offset = m_offset                                                             + 
																			((timeInfo.getTimeZoneHour()  *
																			  XSDComparatorConstants.MILLISECONDS_PER_HOUR)  + 
																			 (timeInfo.getTimeZoneMinute() * 
																			  XSDComparatorConstants.MILLISECONDS_PER_MINUTE)
																			 											- 
																			 DAYLIGHT_SAVINGS);
			// Only the zone of timeInfo is used; the zone fields of dateInfo are ignored.
			return convertToUTCWithOffset(dateInfo, timeInfo, offset);
	}
	
	/**
	 * Converts a given DateTimeInfo to
	 * a java.util.GregorianCalendar and converts the date-time to GMT time.
	 * 				 
	 * @param dateTimeInfo
	 * @param offset time zone offset in Miliseconds
	 * @return a GregorianCalendar instance with the given DateTimeInfo-time and GMT Date-time;
	 */
	public Calendar convertToUTCWithOffset (DateTimeInfo dateTimeInfo, int offset){
		

		// The month goes straight to GregorianCalendar, which counts January as 0. Being lenient,
		// it rolls out-of-range fields into the next unit instead of failing.
		Calendar toReturn  = new GregorianCalendar(dateTimeInfo.getYearValue(),
											 dateTimeInfo.getMonthValue(),
											 dateTimeInfo.getDayValue(),
											 dateTimeInfo.getHour(),
											 dateTimeInfo.getMinutes(),
											 dateTimeInfo.getSeconds());
		// The fraction is taken as milliseconds; a value of 1000 or more carries into the seconds.
		toReturn.set(Calendar.MILLISECOND, dateTimeInfo.getFractionSeconds());
    	// Replaces only the raw zone offset; DST_OFFSET is still computed from the default zone
    	// when the time is resolved.
    	toReturn.set(Calendar.ZONE_OFFSET,offset);

    	return toReturn;
	}
	
	/**
	 * Converts two given DateTimeInfo instances to
	 * a java.util.GregorianCalendar, uses the time of one and the date of the other. Then converts it to GMT.
	 * 				 
	 * @param dateSource this is the instance of DateTimeInfo from where the date-part will be query
	 * @param timeSource this is the instance of DateTimeInfo from where the time-part will be query
	 * @param offset time zone offset in Miliseconds
	 * @return a GregorianCalendar instance with the given time and GMT Date-time;
	 */
	public Calendar convertToUTCWithOffset (DateTimeInfo dateSource, DateTimeInfo timeSource, int offset){
		

		Calendar toReturn  = new GregorianCalendar(dateSource.getYearValue(),
											 dateSource.getMonthValue(),
											 dateSource.getDayValue(),
											 timeSource.getHour(),
											 timeSource.getMinutes(),
											 timeSource.getSeconds());
		// Time and fraction come from timeSource, and the calendar date comes from dateSource.
		toReturn.set(Calendar.MILLISECOND, timeSource.getFractionSeconds());
    	toReturn.set(Calendar.ZONE_OFFSET,offset);

    	return toReturn;
	}
	
	/**
	 * Check if the given timeZone is defines a value.
	 * <p> According to the XML type, a argTimeZoneToCheck equals -25 means that the TimeZone is not defined.
	 *  
	 * @param argTimeZoneToCheck
	 * @return true if the time zone is defines a value, false in case is not defined.
	 */
	public boolean containsTimeZone(int argTimeZoneToCheck) {
		boolean toReturn = false;
		// Any value other than -25 counts as a zone.
		if (argTimeZoneToCheck != XSDComparatorConstants.UNDEFINED_TIMEZONE_SPECIFIER) {
			toReturn = true;
			
		}
		return toReturn;
	}
	
	/**
	 * Compares both value of the given the omitted field (this happends when both 
	 * elements does not have timezone specified) 
	 *  
	 * @param xmlSpecifiedValue 
	 * @param schemaSpecifiedValue
	 * @return integer value: -1, 0 or 1 specifying which value is major.
	 */
	public int compareNoTimeZone(int xmlSpecifiedValue, int schemaSpecifiedValue) {
		
		int toReturn = 0;
		
		// Compares instead of subtracting, so extreme ints cannot overflow into the wrong sign.
		if (xmlSpecifiedValue > schemaSpecifiedValue) {
			toReturn = 1;
		} else if (xmlSpecifiedValue < schemaSpecifiedValue) {
			toReturn = -1;
		}
		
		return toReturn;
	}
		
	
	
	/**
	 * The XML value has no zone, so it spans a window from its local time at +14:00 (earliest
	 * instant) to -14:00 (latest). Returns -1 if the schema value is before the whole window, 1 if
	 * after it, and UNDETERMINANT (-2) if inside.
	 */
	public int compareDateXMLDoesNotContainTimeZone (DateTimeInfo xmlDocumentValue, DateTimeInfo schemaDocumentValue ) {
		int toReturn = 0;
		
		// A larger ZONE_OFFSET gives an earlier UTC instant, so Plus14 is the lower bound of the
		// window.
		Calendar undeterminantXMLSpecifiedDayPlus = convertToUTCWithOffset(xmlDocumentValue,m_offsetPlus14);
		Calendar undeterminantXMLSpecifiedDayMinus = convertToUTCWithOffset(xmlDocumentValue,m_offsetMinus14);
		
		Calendar schemaSpecifiedDay = convertToUTC(schemaDocumentValue);
		
		
		if (schemaSpecifiedDay.getTime().getTime() < undeterminantXMLSpecifiedDayPlus.getTime().getTime()) {
			toReturn = -1;
		} else if (schemaSpecifiedDay.getTime().getTime() > undeterminantXMLSpecifiedDayMinus.getTime().getTime()) {
			toReturn = 1;
		} else {
			toReturn = XSDComparatorConstants.UNDETERMINANT;
		}
				
		return toReturn;
	}
	
	/**
	 * Same window test as compareDateXMLDoesNotContainTimeZone, but the ±14h goes through
	 * DST_OFFSET on top of the default raw offset. The DST_OFFSET of the passed
	 * schemaSpecifiedTime is overwritten.
	 */
	public int compareTimeXMLDoesNotContainTimeZone (DateTimeInfo xmlDocumentValue, DateTimeInfo schemaDocumentValue, Calendar schemaSpecifiedTime ) {
		int toReturn = 0;
		
		Calendar undeterminantXMLSpecifiedTimePlus = new GregorianCalendar(	xmlDocumentValue.getYearValue(),
																			xmlDocumentValue.getMonthValue(),
																			xmlDocumentValue.getDayValue(),
																			xmlDocumentValue.getHour(),
																			xmlDocumentValue.getMinutes(),
																			xmlDocumentValue.getSeconds());
		undeterminantXMLSpecifiedTimePlus.set(Calendar.MILLISECOND,xmlDocumentValue.getFractionSeconds());
		undeterminantXMLSpecifiedTimePlus.set(Calendar.DST_OFFSET,XSDComparatorConstants.UNDETERMINATE_TIME_ZONE);

		Calendar undeterminantXMLSpecifiedTimeMinus = new GregorianCalendar(xmlDocumentValue.getYearValue(),
																			 xmlDocumentValue.getMonthValue(),
																			 xmlDocumentValue.getDayValue(),
																			 xmlDocumentValue.getHour(),
																			 xmlDocumentValue.getMinutes(),
																			 xmlDocumentValue.getSeconds());
		undeterminantXMLSpecifiedTimeMinus.set(Calendar.MILLISECOND, xmlDocumentValue.getFractionSeconds());
		undeterminantXMLSpecifiedTimeMinus.set(Calendar.DST_OFFSET,-XSDComparatorConstants.UNDETERMINATE_TIME_ZONE);
		
		int schemaOffset = (XSDComparatorConstants.MILLISECONDS_PER_HOUR   * schemaDocumentValue.getTimeZoneHour()) + 
							(XSDComparatorConstants.MILLISECONDS_PER_MINUTE * schemaDocumentValue.getTimeZoneMinute()); 
		
		
		// The schema zone replaces DST_OFFSET, while ZONE_OFFSET stays the calendar's own.
		schemaSpecifiedTime.set(Calendar.DST_OFFSET,schemaOffset);
				
		if (schemaSpecifiedTime.getTime().getTime() < undeterminantXMLSpecifiedTimePlus.getTime().getTime()) {
			toReturn = -1;
		} else if (schemaSpecifiedTime.getTime().getTime() > undeterminantXMLSpecifiedTimeMinus.getTime().getTime()) {
			toReturn = 1;
		} else {
			toReturn = XSDComparatorConstants.UNDETERMINANT;
		}
				
		return toReturn;
	}
				
	/**
	 * Here the schema value spans the ±14h window. Returns -1 when the XML instant is after it, 1
	 * when before it, and UNDETERMINANT otherwise. The DST_OFFSET of xmlSpecifiedTime is
	 * overwritten.
	 */
	public int compareTimeSchemaDoesNotContainTimeZone (DateTimeInfo xmlDocumentValue, DateTimeInfo schemaDocumentValue, Calendar xmlSpecifiedTime ) {
		int toReturn = 0;
		
		// Year 1, month 0, day 0: lenient handling rolls day 0 back to the last day of the
		// previous month. The date fields of xmlSpecifiedTime still take part in the compared
		// instant.
		Calendar undeterminantSchemaSpecifiedTimePlus = new GregorianCalendar(	1,
																			0,
																			0,
																			schemaDocumentValue.getHour(),
																			schemaDocumentValue.getMinutes(),
																			schemaDocumentValue.getSeconds());
		undeterminantSchemaSpecifiedTimePlus.set(Calendar.MILLISECOND,schemaDocumentValue.getFractionSeconds());
		undeterminantSchemaSpecifiedTimePlus.set(Calendar.DST_OFFSET,XSDComparatorConstants.UNDETERMINATE_TIME_ZONE);

		Calendar undeterminantSchemaSpecifiedTimeMinus = new GregorianCalendar(	1,
																				0,
																				0,
																				schemaDocumentValue.getHour(),
																				schemaDocumentValue.getMinutes(),
																				schemaDocumentValue.getSeconds());
		undeterminantSchemaSpecifiedTimeMinus.set(Calendar.MILLISECOND, schemaDocumentValue.getFractionSeconds());
		undeterminantSchemaSpecifiedTimeMinus.set(Calendar.DST_OFFSET,-XSDComparatorConstants.UNDETERMINATE_TIME_ZONE);
		
		int xmlOffset = (XSDComparatorConstants.MILLISECONDS_PER_HOUR    * xmlDocumentValue.getTimeZoneHour()) + 
					    (XSDComparatorConstants.MILLISECONDS_PER_MINUTE  * xmlDocumentValue.getTimeZoneMinute()); 
				
		xmlSpecifiedTime.set(Calendar.DST_OFFSET,xmlOffset);
				
		if (xmlSpecifiedTime.getTime().getTime() > undeterminantSchemaSpecifiedTimeMinus.getTime().getTime()) {
			toReturn = -1;
		} else if (xmlSpecifiedTime.getTime().getTime() < undeterminantSchemaSpecifiedTimePlus.getTime().getTime()) {
			toReturn = 1;
		} else {
			toReturn = XSDComparatorConstants.UNDETERMINANT;
		}
				
		return toReturn;
	}
			
	/**
	 * The schema value spans the ±14h window. Returns -1 when the XML instant is after its latest
	 * point, 1 when before its earliest, and UNDETERMINANT otherwise.
	 */
	public int compareDateSchemaDoesNotContainTimeZone (DateTimeInfo xmlDocumentValue, DateTimeInfo schemaDocumentValue ) {
		int toReturn = 0;
		
		
		Calendar undeterminantSchemaSpecifiedDayPlus = convertToUTCWithOffset(schemaDocumentValue,m_offsetPlus14);
		Calendar undeterminantSchemaSpecifiedDayMinus = convertToUTCWithOffset(schemaDocumentValue,m_offsetMinus14);
		
		Calendar xmlSpecifiedDay = convertToUTC(xmlDocumentValue);
		
		
		if (xmlSpecifiedDay.getTime().getTime() > undeterminantSchemaSpecifiedDayMinus.getTime().getTime()) {
			toReturn = -1;
		} else if (xmlSpecifiedDay.getTime().getTime() < undeterminantSchemaSpecifiedDayPlus.getTime().getTime()) {
			toReturn = 1;
		} else {
			toReturn = XSDComparatorConstants.UNDETERMINANT;
		}
				
		return toReturn;
	}

	/**
	 * Each side takes its date from one value and its time and zone from the other. The result
	 * comes from Date.compareTo and is positive when the XML instant is later.
	 */
	public int compareBothContainsTimeZone (	DateTimeInfo xmlDocumentDateValue, DateTimeInfo xmlDocumentTimeValue,
												DateTimeInfo schemaDocumentDateValue, DateTimeInfo schemaDocumentTimeValue) {	
		
		Calendar xmlSpecifiedDay = convertToUTC(xmlDocumentDateValue,xmlDocumentTimeValue);
		Calendar schemaSpecifiedDay = convertToUTC(schemaDocumentDateValue,schemaDocumentTimeValue);

		return xmlSpecifiedDay.getTime().compareTo(schemaSpecifiedDay.getTime());
	}
	
	public int compareBothContainsTimeZone (DateTimeInfo xmlDocumentValue, DateTimeInfo schemaDocumentValue) {	
		
		Calendar xmlSpecifiedDay = convertToUTC(xmlDocumentValue);
		Calendar schemaSpecifiedDay = convertToUTC(schemaDocumentValue);

		return xmlSpecifiedDay.getTime().compareTo(schemaSpecifiedDay.getTime());
	}
	
	
	
}
