/*
 * Wraps a registry extrinsic object parsed from a DOM element and exposes its named metadata slots
 * as plain strings. Each getter passes a fixed slot name to getSlotValue, which looks the slot up
 * through the inherited getSlot and returns its first value. Callers therefore get null, rather
 * than an exception, when a slot is absent, has no values or cannot be read.
 */
package com.nortafen.hef.ihe.xds;

import com.nortafen.hef.xml.registry.infomodel.ExtrinsicObjectImpl;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Slot;

import org.w3c.dom.Element;

public class XDSDocumentEntry extends ExtrinsicObjectImpl 
		implements XDSDocumentEntryI {

	/**
	 * The getters look slots up by these exact names, so each must match the slot name in the
	 * registry metadata character for character.
	 */
	static final String AUTHOR_DEPARTMENT_SLOT_NAME = "authorDepartment";
	static final String AUTHOR_INSTITUTION_SLOT_NAME = "authorInstitution";
	static final String AUTHOR_PERSON_SLOT_NAME = "authorPerson";
	static final String CREATION_TIME_SLOT_NAME = "creationTime";
	static final String LANGUAGE_CODE_SLOT_NAME = "languageCode";
	static final String LEGAL_AUTHENTICATOR_SLOT_NAME = "legalAuthenticator";
	static final String SERVICE_START_TIME_SLOT_NAME = "serviceStartTime";
	static final String SOURCE_PATIENT_ID_SLOT_NAME = "sourcePatientId";
	static final String URI_SLOT_NAME = "URI";

	private static SimpleDateFormat HL7_DTM_FORMAT = 
		new SimpleDateFormat("yyyyMMddHHmmss");



	protected Logger mLogger = Logger.getLogger(XDSDocumentEntry.class.getName());

	private Map mSlotMap;

	public XDSDocumentEntry(String namespacePrefix, String namespaceURI, 
			Element element) {

		super(namespacePrefix, namespaceURI, element);
	}

	/**
	 * Returns null when getSlot finds no slot, when the slot has no values, or when getSlot
	 * throws; that exception is logged as SEVERE and not propagated.
	 */
	public String getSlotValue(String slotName) {

		String slotValue = null;

		try {
			
			Slot slot = getSlot(slotName);
			
			if (slot != null) {
			
				// Only the first value the iterator yields is kept, so any further values of a
				// multi-valued slot are dropped.
				for (Iterator iter = slot.getValues().iterator();
				iter.hasNext();) {
	
					// The cast assumes string values; a non-string value would throw
					// ClassCastException, which the JAXRException handler does not catch.
					slotValue = (String) iter.next();
	
					// just take the first value.
					break;
				}
			}
		} catch (JAXRException e) {
			mLogger.log(Level.SEVERE, "Failure getting slot value.", e);
		}
		
		return slotValue;
	}

	public String getAuthorDepartment() {
		return getSlotValue(AUTHOR_DEPARTMENT_SLOT_NAME);
	}

	public String getAuthorInstitution() {
		return getSlotValue(AUTHOR_INSTITUTION_SLOT_NAME);
	}

	public String getAuthorPerson() {
		return getSlotValue(AUTHOR_PERSON_SLOT_NAME);
	}

	public String getCreationTime() {
		return getSlotValue(CREATION_TIME_SLOT_NAME);
	}

	public String getLanguageCode() {
		return getSlotValue(LANGUAGE_CODE_SLOT_NAME);
	}

	public String getLegalAuthenticator() {
		return getSlotValue(LEGAL_AUTHENTICATOR_SLOT_NAME);
	}

	public String getServiceStartTime() {
		return getSlotValue(SERVICE_START_TIME_SLOT_NAME);
	}

	public String getSourcePatientId() {
		return getSlotValue(SOURCE_PATIENT_ID_SLOT_NAME);
	}

	public String getURI() {
		return getSlotValue(URI_SLOT_NAME);
	}

}
