package com.ixrotia.metrics.agent;

import com.ixrotia.common.Installation;
import com.ixrotia.messaging.VAPEvent;
import com.garderen.portal.util.DigestUtils;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Metrics implementation of the VAPEvent interface.<BR>
 * <BR>
 * The class produces an EPS specific XML document representing the event
 * suitable for transport to the VAP-DAS. The class consumes an XML string
 * representing the data it wraps.<BR>
 * <BR>
 * The document has the form:<BR>
 * <BR>
 * <code><
 * ?xml version="1.0"?><BR>
 * <EPSEvents:Event xmlns:EPSEvents="..."
 * EPSEvents:version="1.0"
 * EPSEvents:type="com.ixrotia.metrics"
 * EPSEvents:originationID="..."
 * EPSEvents:timestamp="..."><BR>
 * &nbsp;&nbsp;&nbsp;&nbsp;...<BR>
 * </EPSEvents:Event></code>
 *
 */
public class MetricsEvent implements VAPEvent {
    /**
     * Fixed so that serialized events stay readable after the class is recompiled; changing it
     * makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -8371898180120643031L;

    // public constants for identifying the type of event
    /**
     * Static event ID for the MetricsEvent.
     */
    public static final String METRICS_EVENT_TYPE = "com.ixrotia.metrics";

    // public constants for identifying the version of the event type
    /**
     * Metrics event version.
     */
    public static final String METRICS_EVENT_VERSION = "1.0";

    // the various fields
    private Map attributes = new HashMap();
    /**
     * Written between the root tags exactly as given, so it must already be well-formed XML. A
     * null segment is written as the text "null".
     */
    private String metricsXMLSegment = null;

    // internal stuff
    private String xmlString = null;
    /**
     * Cached from the cached XML, so the digest always matches what toXMLString() returns for this
     * instance.
     */
    private String messageDigest = null;

    /**
     * Creates a new MetricsEvent instance.
     *
     * @param metricsXMLSegment XML segment representing metrics report data
     */
    public MetricsEvent(String metricsXMLSegment) {
        this.metricsXMLSegment = metricsXMLSegment;
        // These four entries become the EPSEvents attributes on the root element. The timestamp is
        // fixed when the event is built, not when it is sent.
        this.attributes.put("type", METRICS_EVENT_TYPE);
        this.attributes.put("version", METRICS_EVENT_VERSION);
        this.attributes.put("originationID", Installation.getSerialNumber());
        this.attributes.put("timestamp", new Timestamp(System.currentTimeMillis()).toString());
    }

    /**
     * Returns the value of the named event attribute.
     * @return the attribute value
     */
    public String getAttribute(String attrib) {
        // Only the four keys set in the constructor exist. Any other name gives a
        // NullPointerException from toString().
        return this.attributes.get(attrib).toString();
    }

    /**
     * A message digest of the event.
     * 
     * @return a message digest as a String
     */
    public String getMessageDigest() {
        if (this.messageDigest == null) {
            this.messageDigest = DigestUtils.getMD5(this.toXMLString());
        }

        return this.messageDigest;
    }

    /**
     * Returns an XML representation of the event. This text is as defined in the
     * JavaDoc comments for this class.
     * @return a string built from the current state
     */
    public String toXMLString() {
        // Built once and cached. HashMap iteration order decides the attribute order, so caching
        // keeps the text, and with it the digest, the same on every call.
        if (this.xmlString == null) {
            StringBuffer buf = new StringBuffer();

            buf.append("<?xml version=\"1.0\"?>");
            buf.append('\n');

            String namespace = "http://events.example/events/";
            buf.append("<");
            buf.append("EPSEvents:");
            buf.append("Event");
            buf.append(" xmlns:");
            buf.append("EPSEvents");
            buf.append("=\"");
            buf.append(namespace);
            buf.append("\"");

            for (Iterator attrs = attributes.keySet().iterator();
                    attrs.hasNext(); ) {
                String attrName = (String) attrs.next();
                String attrValue = (String) attributes.get(attrName);
                buf.append(" ");
                buf.append("EPSEvents:");
                buf.append(attrName);
                buf.append("=\"");
                buf.append(attrValue);
                buf.append("\"");
            }

            buf.append(">");
            buf.append('\n');

            buf.append(this.metricsXMLSegment);

            buf.append('\n');

            buf.append("</");
            buf.append("EPSEvents:");
            buf.append("Event");
            buf.append(">");
            this.xmlString = buf.toString();
        }

        return this.xmlString;
    }

    public static void main(String[] args) {
        MetricsEvent event = new MetricsEvent("TEST test test Test");

        System.out.println(event.toXMLString());
    }
}
