/*
 * Wraps a messaging server URL in a value object so that it can key maps. Equality and hash code
 * come from the URL, while toString returns an MD5 digest of the URL text, computed once at
 * construction. Instances come only from createDestinationForURL, which returns null instead of
 * throwing when the URL is malformed.
 */
package com.ixrotia.messaging.client;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.DigestUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Simple object containing the location (URL) of a messaging server.
 * 
 */
public class MessageDestination
{
    static Class cachedClass;

    private static final LogWrapper LOG = new LogWrapper(cachedClass == null ? (cachedClass = classForName("com.ixrotia.messaging.client.MessageDestination")) : cachedClass, "com.ixrotia.messaging.client");

    URL url;

    /**
     * The digest is fixed at construction and the URL never changes, so toString stays stable and
     * can be used in stored document names.
     */
    String messageDigest;

    private MessageDestination(URL url)
    {
        this.url = url;
        messageDigest = DigestUtils.getMD5(url.toString());
    }

    public URL getURL()
    {
        return url;
    }

    /**
     * MessageDestination factory method - if the URL is malformed,
     * null is returned.
     */
    public static MessageDestination createDestinationForURL(String urlString)
    {
        try
        {
            URL url = new URL(urlString);
            return new MessageDestination(url);
        }
        catch (MalformedURLException mex)
        {
            LOG.error(mex);
            // Callers receive null here, so they must check the result before using the
            // destination.
            return null;
        }
    }

    public boolean equals(Object o)
    {
        if (o instanceof MessageDestination)
        { 
            return url.equals(((MessageDestination) o).getURL());
        }
        return false;
    }

    public int hashCode()
    {
        return url.hashCode();
    }

    public String toString()
    {
        return messageDigest;
    }

    static Class classForName(String className)
    {
        Class clazz = null;
        try
        {
            clazz = Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clazz;
    }
}
