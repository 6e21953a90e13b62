/*
 * Combines the four parts of an audit record and serializes them as one AuditMessage XML document.
 * toXml first checks that an event identification and at least one audit source are present and
 * throws AuditException otherwise. It then appends the parts in a fixed order: event, active
 * participants, audit sources and participant objects. Participants and objects may be null and
 * are then skipped.
 */
package com.nortafen.hef.util.logging.audit.message;

import com.nortafen.shared.audit.AuditException;
import com.nortafen.shared.audit.message1_3.AuditMessage;
import com.nortafen.shared.audit.message1_3.ParticipantObjectIdentification;

public class RFC3881AuditMessage extends AuditMessage {
	
	private EventIdentification eventIdentification;
	private ActiveParticipant[] activeParticipant;
	private AuditSourceIdentification[] auditSourceIdentification;
	private ParticipantObjectIdentification[] participantObjectIdentification;

	/**
	 * auditSourceIdentification is private and is assigned only by the four-argument constructor,
	 * so toXml always throws AuditException on an instance built this way.
	 */
	public RFC3881AuditMessage(){
		super();
	}
	
	public RFC3881AuditMessage( 	EventIdentification eventIdentification, 
			AuditSourceIdentification[] auditSourceIdentification, 
			ActiveParticipant[] activeParticipant, 
			ParticipantObjectIdentification[] participantObjectIdentification ) {
		super();
		this.eventIdentification = eventIdentification;
		this.activeParticipant = activeParticipant;
		this.auditSourceIdentification = auditSourceIdentification;
		this.participantObjectIdentification = participantObjectIdentification;
	}

	/**
	 * Returns the simple name of the runtime class, e.g. "RFC3881AuditMessage"; a subclass reports
	 * its own name.
	 */
	public String getMessageType(){
		String work = getClass().getName();
		return work.substring( work.lastIndexOf(".") + 1, work.length() );
	}
	
	public String toXml() throws AuditException {
		
		if ( eventIdentification == null )
			throw new AuditException( "eventIdentification must be set in order to audit." );
			
		// An empty array is rejected like null, so at least one source element is always written.
		if ( auditSourceIdentification == null || auditSourceIdentification.length == 0 )
				throw new AuditException( "auditSourceIdentification must be set in order to audit." );
			
		StringBuffer xml = new StringBuffer();
		
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		
		xml.append("<AuditMessage xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" >");
		
				xml.append( eventIdentification.toXml() );
				
				// Null arrays are skipped, but a null element inside any of these arrays throws
				// NullPointerException at its toXml call.
				if( activeParticipant != null ){
					for ( int j=0; j<activeParticipant.length; j++ ){
						xml.append( activeParticipant[j].toXml() );
					}
				}
				
				for ( int i=0; i<auditSourceIdentification.length; i++ ){
					xml.append( auditSourceIdentification[i].toXml() );
				}
				
				if ( participantObjectIdentification != null ){
					for ( int k=0; k<participantObjectIdentification.length; k++ ){
						xml.append( participantObjectIdentification[k].toXml() );
					}
				}
				
		xml.append("</AuditMessage>");
		
		return xml.toString();
	}

	public EventIdentification getEventIdentification1_3() {
		return eventIdentification;
	}

	/**
	 * @param eventIdentification the eventIdentification to set
	 */
	public void setEventIdentification(EventIdentification eventIdentification) {
		this.eventIdentification = eventIdentification;
	}
	
}
