package org.apache.wsrp4j.consumer;

/**
 * Stand-in for the WSRP toolkit's portlet key: a portlet handle within a producer.
 */
public interface PortletKey {
    public String getPortletHandle();

    public void setPortletHandle(String portletHandle);

    public String getProducerId();
}
