/*
 * Posts one event to a fixed server URL as a form-encoded POST carrying the event's XML, its
 * digest and its type:version pair, then turns the reply into a ResponseEvent. A delivery counts
 * as successful only when the reply echoes the digest taken before sending. On failure the loop
 * either sleeps for the server-given or default retry time and tries again until it succeeds, or
 * gives up at once. The default retry time is read once per instance at construction.
 */
package com.ixrotia.messaging.client;

import com.ixrotia.common.WebData;
import com.ixrotia.common.WebUtils;
import com.ixrotia.common.internal.SignedObjectUtils;
import com.ixrotia.messaging.VAPEvent;
import com.garderen.portal.log.LogWrapper;

import java.net.URL;
import java.util.Properties;

/**
 * A Messenger instance is responsible for actually packaging and
 * delivering messages (VAPEvents) to a messaging server.
 */
class Messenger
{
    static Class cachedClass;

    private static final LogWrapper LOG = new LogWrapper(cachedClass == null ? (cachedClass = classForName("com.ixrotia.messaging.client.Messenger")) : cachedClass, "com.ixrotia.messaging.client");

    URL messageServerURL;

    long defaultRetryTime; //stored in MILLIS

    /**
     * Constructs a Messenger object for the specified URL
     */
    public Messenger(URL messageServerURL)
    {
        this.messageServerURL = messageServerURL;
        try
        {
            Properties signedProperties = SignedObjectUtils.getDefaultSignedProperties();
            // The property is in seconds, so the default "300" becomes 300000 ms; a non-numeric
            // value falls back to that same 300000.
            defaultRetryTime = 1000L * Long.parseLong(signedProperties.getProperty("messaging.retrytime_s", "300")); 
        }
        catch (NumberFormatException nfex)
        {
            defaultRetryTime = 300000L; //5 mins by default
        }
        catch (SecurityException secex)
        {
            // A SecurityException from reading the signed properties also falls back to the
            // default, so the constructor does not fail on it.
            defaultRetryTime = 300000L; //5 mins by default
        }
    }

    /**
     * Delivers a constructed message (VAPEvent) of arbitrary type.  If <code>true</code>
     * is specified for <code>autoRetry</code> and delivery fails, delivery is retried
     * until it succeeds.
     * <p>
     * Returns the last ResponseEvent received, or null if none was received.
     * @see com.ixrotia.messaging.client.ResponseEvent
     */
    public ResponseEvent deliver(VAPEvent message, boolean autoRetry)
    {
        // Taken once, before the loop, so the same value is both sent as the key and compared
        // against every reply.
        String originalMessageDigest = message.getMessageDigest();

        StringBuffer parms = new StringBuffer();
        parms.append(VAPEvent.EVENT_HTTP_PARAMETER);
        parms.append("=");
        parms.append(WebUtils.encodeURL(message.toXMLString()));
        parms.append("&");
        parms.append(VAPEvent.KEY_HTTP_PARAMETER);
        parms.append("=");
        parms.append(WebUtils.encodeURL(originalMessageDigest));
        parms.append("&");
        parms.append(VAPEvent.EVENTTYPE_HTTP_PARAMETER);
        parms.append("=");
        parms.append(message.getAttribute(VAPEvent.ATTRIBUTE_EVENTTYPE));
        parms.append(":");
        parms.append(message.getAttribute(VAPEvent.ATTRIBUTE_VERSION));

        // Stays null when no attempt returned content and autoRetry is off.
        ResponseEvent response = null;

        long retryTime = defaultRetryTime;

        boolean success = false;
        while (!success)
        {
            LOG.debug("Messenger: delivering message " + originalMessageDigest);
            // A null WebData or null contents counts as no reply, and the next wait uses
            // defaultRetryTime.
            WebData data = WebData.getWebData(messageServerURL, "POST", parms.toString());
            if (data != null && data.getContents() != null)
            {
                response = new ResponseEvent(data.getContents());
                success = originalMessageDigest.equals(response.getRequestMessageDigest()); //compared to original message digest!
                // The reply's retry time is only used for the sleep when the digests differ.
                retryTime = response.getRetryTime();
                LOG.debug("Messenger: request message digest: " + response.getRequestMessageDigest());
            }
            else
            {
                LOG.error("Messenger: Content could not be retrieved at all!");
                retryTime = defaultRetryTime;
                success = false;
            }
            if (!success)
            {
                LOG.debug("Messenger: message NOT delivered successfully " + originalMessageDigest);
                if (data != null)
                {
                    LOG.debug("Messenger: Failed message is: \n" + data.getContents());
                }
                else
                {
                    LOG.debug("Messenger: Failed message is: null\n");
                }
                if (autoRetry)
                {
                    LOG.error("Messenger: Message not successfully delivered.  Auto-Retry in (millis): " + retryTime);
                    try
                    {
                        // An interrupt is only logged, and the loop goes on to another attempt.
                        Thread.sleep(retryTime);
                    }
                    catch (InterruptedException iex)
                    {
                        LOG.error(iex);
                    }
                }
                else
                {
                    LOG.error("Messenger: Message not successfully sent.  Auto-Retry off.");
                    // Setting success here only ends the loop, so the caller may get a mismatched
                    // reply or null.
                    success=true;
                }
            }
            else
            {
                LOG.debug("Messenger: message delivered successfully " + originalMessageDigest);                
            }

        }
        return response;
    }


   /**
    * Wraps ClassNotFoundException as NoClassDefFoundError, an unchecked error, so the static LOG
    * initializer can call this without a try block.
    */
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
