package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp;

import com.sun.msv.datatype.xsd.DatatypeFactory;
import com.sun.msv.datatype.xsd.XSDatatype;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.extension.wsrp.RegistrationPropertyDescriptor;
import com.garderen.portal.portlet.management.external.extension.wsrp.UnknownDataTypeException;

import javax.xml.namespace.QName;

import oasis.names.tc.wsrp.v1.types.LocalizedString;
import oasis.names.tc.wsrp.v1.types.PropertyDescription;

import org.relaxng.datatype.DatatypeException;

/**
 * RegistrationProperty represents a single registration property declared
 * in WSRP service description object.
 * 
 */
public class RegistrationPropertyDescriptorImpl implements RegistrationPropertyDescriptor {
    
    private static final LogWrapper LOG = new LogWrapper(RegistrationPropertyDescriptorImpl.class, "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp");
    
    private final String ID;

    private final String title;

    private final String hint;

    private final int sortIndex;

    /**
     * XSD data type.
     */
    private XSDatatype dataType;

    /**
     * QName of unknown data type.
     */
    private QName unknownDataType;

    /**
     * Creates an instance of RegistrationPropertyDescriptorImpl.
     * 
     * @param propertyDescription The WSRP property description.  Must not be null.
     * @param sortIndex The sort index.
     */
    RegistrationPropertyDescriptorImpl(PropertyDescription propertyDescription, int sortIndex) {
	// Checked up front because every field below is read from the description.
	if (propertyDescription == null) {
	    throw new IllegalArgumentException("propertyDescription cannot be null");
	}
	
	this.ID = propertyDescription.getName();
	LocalizedString localizedLabel = propertyDescription.getLabel();
	if (localizedLabel != null) {
	    // If there is no label, the title falls back to the property name, so the title is never
	    // replaced by a missing label.
	    this.title = localizedLabel.getValue();
	} else {
	    //Normally the label is required.
	    this.title = ID;
	}
	LocalizedString localizedHint = propertyDescription.getHint();
	if (localizedHint != null) {
	    this.hint = localizedHint.getValue();
	} else {
	    //It's not clear if hint is required in all cases.
	    this.hint = ID;
	}
	this.sortIndex = sortIndex;
	QName dataTypeQName = propertyDescription.getType();
	resolveDataType(dataTypeQName);
    }
    /**
     * Creates an instance of RegistrationPropertyDescriptorImpl.
     * 
     * @param ID The property ID.  Corresponds to the name attribute in the input field.
     * @param title The title attribute.  If set to null the ID value will be used instead.
     * @param hint The hint attribute.  If set to null the ID value will be used instead.
     * @param dataTypeQName One of the standardized types
     * 		defined in the WSRP service description, or any
     *			custom data type.
     * @param sortIndex The sort index.
     */
    RegistrationPropertyDescriptorImpl(String ID, String title, String hint, QName dataTypeQName, int sortIndex) {
	if (ID == null) {
	    throw new IllegalArgumentException("ID cannot be null");
	}
	if (dataTypeQName == null) {
	    throw new IllegalArgumentException("dataType cannot be null");
	}

	this.ID = ID;
	if (title != null) {
	    this.title = title;
	} else {
	    // A null title or hint falls back to ID. As a result, the getters never return null, and
	    // hashCode and equals can dereference them.
	    this.title = ID;
	}
	if (hint != null) {
	    this.hint = hint; 
	} else {
	    this.hint = ID;
	}
	this.sortIndex = sortIndex;
	resolveDataType(dataTypeQName);
    }
    private void resolveDataType(QName dataTypeQName) {

	// Only the local part of the name is looked up, and the namespace is ignored.
	String localeName = dataTypeQName.getLocalPart();
	try {
	    dataType = DatatypeFactory.getTypeByName(localeName);
	} catch (DatatypeException e) {
	    /*
	     * If we have missed any supported type this will just get handled as unknown.
	     */
	    setDataTypeUnknown(dataTypeQName);
	}
    }

    public String getID() {
	return ID;
    }

    public String getTitle() {
	return title;
    }
    
    public String getHint() {
        return hint;
    }

    /**
     * Throws for an unknown type, so callers must check for that case or catch the exception.
     */
    public XSDatatype getDataType() throws UnknownDataTypeException {
	if (isDataTypeUnknown()) {
	    throw new UnknownDataTypeException("Data type not standard XSD type.", getUnknownDataType());
	}
	return dataType;
    }

    public int getSortIndex() {
	return sortIndex;
    }
    
    private boolean isDataTypeUnknown() {
	return unknownDataType != null;
    }

    private void setDataTypeUnknown(QName dataTypeQName) {
	dataType = null;
	unknownDataType = dataTypeQName;
    }

    public QName getUnknownDataType() {
	if (isDataTypeUnknown() && unknownDataType != null) {
	    return unknownDataType;
	}
	// Thrown whenever the type resolved to a known XSD type.
	throw new IllegalStateException("Attempted to retrieve unknown data type when it is not unknown");
    }

    /**
     * Uses the same fields as equals. The unknown QName is used in place of the data type when the
     * type is unknown.
     */
    public int hashCode () {
	int hashCode = getID().hashCode();
	hashCode += getTitle().hashCode();
	hashCode += getHint().hashCode();
	hashCode += getSortIndex();
	if (isDataTypeUnknown()) {
	    hashCode += getUnknownDataType().hashCode();
	} else {
	    try {
		hashCode += getDataType().hashCode();
	    } catch (UnknownDataTypeException e) {
		LOG.error("Unexpected error when creating hashcode.", e);
	    }
	}
	return hashCode;
    }

    public boolean equals (Object obj) {
	boolean answerToReturn = false;
	
	if (this == obj) {
	    answerToReturn = true;
	} else {
	    if (obj instanceof RegistrationPropertyDescriptorImpl) {
		RegistrationPropertyDescriptorImpl objectToTest = (RegistrationPropertyDescriptorImpl)obj;
		
		try {
		    // When only one side has an unknown type, getDataType throws. The exception is caught
		    // below and the objects compare as not equal.
		    if ((
			objectToTest.getID().equals(getID())
			&& objectToTest.getTitle().equals(getTitle())
			&& objectToTest.getHint().equals(getHint())
			&& objectToTest.getSortIndex() == getSortIndex()
			&& (
			    (objectToTest.isDataTypeUnknown() && isDataTypeUnknown() && objectToTest.getUnknownDataType().equals(getUnknownDataType()))
			    || objectToTest.getDataType().equals(getDataType()))
			)) {
			answerToReturn = true;
		    }
		} catch (UnknownDataTypeException e) {
		    LOG.error("Unexpected error when checking for equality.", e);
		}
	    }
	}

        return answerToReturn;
    }
}
