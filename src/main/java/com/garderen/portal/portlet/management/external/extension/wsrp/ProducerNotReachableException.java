package com.garderen.portal.portlet.management.external.extension.wsrp;

import com.garderen.portal.portlet.management.external.PortletException;

/**
 * This is a PortletException subclass which is thrown when a network problem occurs during consume.
 * Network problems can include problems with invalid host names, unavailable servers and insufficient access privileges.
 * <p>
 * @see PortletException
 */
public class ProducerNotReachableException extends PortletException
{

    /**
     * Kept apart from the cause so callers can report which producer failed. It may be null, since
     * no constructor checks it.
     */
    private final String producerURL;


    /**
     * Constructs a PortletException from a root Exception with null details.
     *
     * @param rootException Root exception
     */
    public ProducerNotReachableException(String producerURL, Exception rootException)
    { 
        super(rootException);
        this.producerURL = producerURL; 
    }
    
    public ProducerNotReachableException(String details, String producerURL, Exception rootException)
    { 
        super(details, rootException);
        this.producerURL = producerURL; 
    }
    
    /**
     * Carries no root exception, only the details and the URL.
     */
    public ProducerNotReachableException(String details, String producerURL)
    {
        super(details);
        this.producerURL = producerURL;
    }
    
    
    public String getProducerURL()
    {
        return producerURL;
    }

}
