package com.garderen.portal.webservices.internal.axis.handlers;

import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

/**
 * Runs on both sides of the pivot. Before it, the request Cookie property is rewritten by a
 * per-thread processor; after it, the original value is restored if nothing else changed it.
 */
public class CookieHeaderAccessHandler extends BasicHandler {

    /**
     * Per-thread, so a processor must be set on the same thread that runs this handler. Pooled
     * threads keep the value until clearCookieHeaderProcessor is called.
     */
    private static final ThreadLocal COOKIE_HEADER_PROCESSORS = new ThreadLocal();

    //use to cache the original cookie header in request and save the processed cookie Header
    //So when MessageContext is going passes the point, we do a comparision,
    //if the cookie header in response is still the same with processed cookie header, than we set it
    //back to the original cookie header
    private static final ThreadLocal COOKIE_SNAP_SHOTS = new ThreadLocal();

    /* (non-Javadoc)
     * @see org.apache.axis.Handler#invoke(org.apache.axis.MessageContext)
     */
    public void invoke(MessageContext messageContext) {
        // Request side: no processor on this thread means no rewrite and no snapshot.
        if (!messageContext.getPastPivot()) {
            //before invocation
            CookieHeaderProcessor processor = getCookieHeaderProcessor();
            if (processor != null) {
                String cookieHeader = messageContext.getStrProp("Cookie");
                // A missing header is treated as empty, so the processor and snapshot never see
                // null.
                if (cookieHeader == null) {
                    cookieHeader = "";
                }
                String processedCookieHeader = processor.processCookieHeader(cookieHeader);
                //save a snap shot of cookie header before pivot
                CookieStateSnapShot cookieSnapShot = new CookieStateSnapShot(cookieHeader, processedCookieHeader);
                // Must be stored before the pivot, because the response side uses it to know
                // whether a rewrite happened on this thread.
                COOKIE_SNAP_SHOTS.set(cookieSnapShot);
                //set the new cookie header as "Cookie"
                messageContext.setProperty("Cookie", processedCookieHeader);
            }
        }
        else {
            //after response before return
            //if no snap shot was created, we do nothing here
            CookieStateSnapShot cookieSnapShot = (CookieStateSnapShot) COOKIE_SNAP_SHOTS.get();
            if (cookieSnapShot != null) {
                String cookieHeaderInResponse = messageContext.getStrProp("Cookie");
                // If the value differs, something after the pivot set its own cookie, and that
                // value is kept rather than overwritten.
                if (cookieHeaderInResponse.equals(cookieSnapShot.getProcessedCookieHeader())) {
                    //no processor changed the cookie header in the response
                    //than we change the cookie header in response back
                    //to the one before pivot
                    messageContext.setProperty("Cookie", cookieSnapShot.getOriginalCookieHeader());
                }
                //clear the cookie snapshot from the ThreadLocal
                COOKIE_SNAP_SHOTS.set(null);
            }
        }
    }

    private CookieHeaderProcessor getCookieHeaderProcessor() {
        return (CookieHeaderProcessor) COOKIE_HEADER_PROCESSORS.get();
    }

    public static void setCookieHeaderProcessor(CookieHeaderProcessor processor) {
        COOKIE_HEADER_PROCESSORS.set(processor);
    }

    public static void clearCookieHeaderProcessor() {
        COOKIE_HEADER_PROCESSORS.set(null);
    }

    private class CookieStateSnapShot {
        private String originalCookieHeader;
        private String processedCookieHeader;

        private CookieStateSnapShot(String originalCookieHeader, String processedCookieHeader) {
            this.originalCookieHeader = originalCookieHeader;
            this.processedCookieHeader = processedCookieHeader;
        }

        private String getProcessedCookieHeader() {
            return processedCookieHeader;
        }

        private String getOriginalCookieHeader() {
            return originalCookieHeader;
        }
    }
}
