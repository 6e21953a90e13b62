package com.ixrotia.soap;

/**
 * An element attribute with its resolved name and its text value.
 */
public class Attribute {
    private QName qname;
    private String value;

    public Attribute(QName qname, String value) {
        this.qname = qname;
        this.value = value;
    }

    public QName getQName() {
        return qname;
    }

    public String getValue() {
        return value;
    }
}
