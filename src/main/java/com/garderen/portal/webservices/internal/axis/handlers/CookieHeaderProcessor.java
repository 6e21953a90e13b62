/*
 * Contract for turning a Cookie header string into a rewritten one.
 */
package com.garderen.portal.webservices.internal.axis.handlers;

public interface CookieHeaderProcessor {

    public String processCookieHeader(String cookieHeader);
}
