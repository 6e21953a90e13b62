package com.garderen.portal.webservices.user;

/**
 * One query term: a property compared with a value by an operator. SOAP bean.
 */
public class QueryCriteria implements java.io.Serializable {

    private String propertyID;
    private String operator;
    private String value;

    public String getPropertyID() {
        return propertyID;
    }

    public void setPropertyID(String propertyID) {
        this.propertyID = propertyID;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
