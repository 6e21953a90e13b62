package com.garderen.portal.portlet.management.external;

import java.util.List;

/** Represents the portlet communication context for a given portlet. A "context" is the name of the the
 *  context which a portlet listens to and broadcasts events on. From the portlet administration UI, 
 *  a portlet administrator can define the communication context for a given portlet. 
 *
 */
public interface PortletCommunicationContext {
        
    /** Returns the name of broadcasting context, where broadcasting means "to send for dispersion", 
     *  or "to announce or disseminate".
     * @return name of the broadcasing context. Returns null if there is no broadcasting context name available.
     */
    public String getBroadcastingContextName();
    
    /** Returns the list of listening context names. Listening means "to hear attentively", 
     *  or "open the ears", or "to attend closely".
     * @return the list of listening context names.
     */
    public List getListeningContextNames();

}
