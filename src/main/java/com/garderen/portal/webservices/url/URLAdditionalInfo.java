package com.garderen.portal.webservices.url;

/**
 * A parameter the URLBuilder web service adds to a page URL; info type 1 makes it a page context parameter.
 */
public class URLAdditionalInfo implements java.io.Serializable {
    private String context;
    private String key;
    private String value;
    private int infoType;

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }
}
