package com.garderen.portal.webservices.user;

/**
 * A property value of a returned user or group, with the name of its Java data type. SOAP bean.
 */
public class Property implements java.io.Serializable {

    private String propertyID;
    private String dataType;
    private Object value;

    public String getPropertyID() {
        return propertyID;
    }

    public void setPropertyID(String propertyID) {
        this.propertyID = propertyID;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
