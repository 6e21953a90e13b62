/*
 * Holds the event part of an audit message: a coded event id, an optional action code, the event
 * time, an outcome and optional extra type codes. toXml renders these as an EventIdentification
 * element whose attributes carry action, time and outcome, with the event id and each type code as
 * child elements. Time is formatted in GMT through one shared formatter. The constructors differ
 * only in which fields they fill; those without an action code leave it null, so toXml omits that
 * attribute.
 */
package com.nortafen.hef.util.logging.audit.message;

import com.nortafen.shared.audit.message1_3.CodedValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class EventIdentification {
	
	/**
	 * required. Only one Event ID is used.
	 */
	public CodedValue EventID; 

	/**
	 * Indicator for type of action performed during the event that generated the audit, optional.
	 * Values used: E Execute, R Read, C Create, D Delete, U Update
	 */
	public String EventActionCode; 

	/**
	 * Time/Date the audited event occurred required Time resolution is limited to one second
	 */
	public Date EventDateTime;  

	/**
	 * Indicates whether or not the event completed successfully or failed.
	 */
	public Integer EventOutcomeIndicator;  

	/**
	 * Used to further qualify the event type.
	 */
	public List EventTypeCodeList;
	
	/**
	 * Date format used by toXml, in GMT.
	 */
	private static SimpleDateFormat mDateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'" );
	static{
		// Needed so the literal Z suffix in the pattern is accurate; without it the JVM's local
		// zone would be formatted under a Z label. For example, a time of 14:05:09 GMT renders its
		// time part as T14:05:09Z regardless of the server's zone.
		mDateFormat.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
	}
	
	public String toXml(){
		StringBuffer xml = new StringBuffer();

		xml.append("<EventIdentification");

		if ( EventActionCode != null ){
			xml.append(" EventActionCode=\"");
				xml.append(EventActionCode);
			xml.append("\"");
		}

		xml.append(" EventDateTime=\"");
			// SimpleDateFormat keeps mutable state while formatting, so concurrent calls on the
			// shared instance must be serialized. A null EventDateTime throws here.
			synchronized( mDateFormat ){
				xml.append(mDateFormat.format(EventDateTime));
			}
		xml.append("\"");

		xml.append(" EventOutcomeIndicator=\"");
			// Written unconditionally, so a null outcome appears as "null".
			xml.append(EventOutcomeIndicator);
		xml.append("\"");

		xml.append(">");
		
			xml.append("\n\t");
			// EventID is required; a null value throws NullPointerException here.
			xml.append(EventID.toXml());
			if( EventTypeCodeList != null ){
				Iterator it = EventTypeCodeList.iterator();
				while( it.hasNext() )
				{
					xml.append("\n\t");
					// The list is raw, so any element that is not a CodedValue throws
					// ClassCastException.
					CodedValue cv = (CodedValue)it.next();
					xml.append( cv.toXml() );
				}
			}
			xml.append("\n\t");
			
		xml.append("</EventIdentification>");
		
		return xml.toString();
	}
	
	
	public CodedValue getEventID() {
		return EventID;
	}
	public void setEventID(CodedValue eventID) {
		EventID = eventID;
	}
	public String getEventActionCode() {
		return EventActionCode;
	}
	public void setEventActionCode(String eventActionCode) {
		EventActionCode = eventActionCode;
	}
	public Date getEventDateTime() {
		return EventDateTime;
	}
	public void setEventDateTime(Date eventDateTime) {
		EventDateTime = eventDateTime;
	}
	public Integer getEventOutcomeIndicator() {
		return EventOutcomeIndicator;
	}
	public void setEventOutcomeIndicator(Integer eventOutcomeIndicator) {
		EventOutcomeIndicator = eventOutcomeIndicator;
	}
	public List getEventTypeCodeList() {
		return EventTypeCodeList;
	}
	public void setEventTypeCodeList(List eventTypeCodeList) {
		EventTypeCodeList = eventTypeCodeList;
	}
	public EventIdentification() {
		super();
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("[EventIdentification = EventID: ")
		.append(EventID.toString())
		.append(",");
		if ( EventActionCode != null ){
			sb
			.append("EventActionCode: ")
			.append(EventActionCode)
			.append(",");
		}
		// Date.toString uses the JVM's default zone, unlike toXml, which uses GMT.
		sb.append(EventDateTime.toString())
		.append(",");
		
		// The outcome gets a label only when a type code list exists; otherwise it is appended
		// bare at the end.
		if ( EventTypeCodeList != null ){
			sb
			.append("EventOutcomeIndicator: ")
			.append(EventOutcomeIndicator)
			.append(",");
			sb.append("EventTypeCodeList: ");
			Iterator it = EventTypeCodeList.iterator();
			while( it.hasNext() ){
				sb.append(((CodedValue)it.next())
					.toString())
					.append("|");
			}
		}
		else{
			sb.append(EventOutcomeIndicator);
		}
		
		return sb.toString();
	}
	
	public EventIdentification( CodedValue eventID, String eventActionCode,
			Date eventDateTime, Integer eventOutcomeIndicator,
			List eventTypeCodeList) {
		super();
		EventID = eventID;
		EventActionCode = eventActionCode;
		EventDateTime = eventDateTime;
		EventOutcomeIndicator = eventOutcomeIndicator;
		EventTypeCodeList = eventTypeCodeList;
	}
	

	public EventIdentification( CodedValue eventID, 
			String eventActionCode,
			Date eventDateTime, 
			Integer eventOutcomeIndicator ) {
		super();
		EventID = eventID;
		EventActionCode = eventActionCode;
		EventDateTime = eventDateTime;
		EventOutcomeIndicator = eventOutcomeIndicator;
	}
	
	/**
	 * Leaves EventActionCode null, so toXml writes no action attribute.
	 */
	public EventIdentification(CodedValue eventID, 
			Date eventDateTime,
			Integer eventOutcomeIndicator,
			List eventTypeCodeList ) {
		super();
		EventID = eventID;
		EventDateTime = eventDateTime;
		EventOutcomeIndicator = eventOutcomeIndicator;
		EventTypeCodeList = eventTypeCodeList;
	}
	
	public EventIdentification( CodedValue eventID, 
			Date eventDateTime, 
			Integer eventOutcomeIndicator ) {
		super();
		EventID = eventID;
		EventDateTime = eventDateTime;
		EventOutcomeIndicator = eventOutcomeIndicator;
	}
	
}
