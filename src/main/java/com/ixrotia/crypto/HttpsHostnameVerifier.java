package com.ixrotia.crypto;

import com.garderen.portal.log.LogWrapper;

import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class HttpsHostnameVerifier implements HostnameVerifier
{

    /** cached class reference used for the logger **/
    static Class httpsHostnameVerifierClass;

    /** logging **/
    private static final LogWrapper LOG =
        new LogWrapper(
                      (httpsHostnameVerifierClass == null
                                                ? (httpsHostnameVerifierClass =
                                                         classForName("com.ixrotia.crypto.HttpsHostnameVerifier"))
                                                : httpsHostnameVerifierClass),
                        "com.ixrotia.crypto");
                       
    String [] allowedSites = null;

    /***
     * Reads the comma-separated list of allowed servers from the
     * system property https.security.allowed_servers_list.
     */
    public HttpsHostnameVerifier() {
        LOG.debug("Initializing HostnameVerifier()");
        String listString = 
            System.getProperty("https.security.allowed_servers_list", "");
        StringTokenizer listToken = new StringTokenizer(listString, ",");
        
        allowedSites = new String[listToken.countTokens()];
        int n = 0;
        while(listToken.hasMoreTokens()) {
            allowedSites[n++] = listToken.nextToken();
        }
    }
    
    /***
     * Accesses a Secure System property:
     *      https.security.allowed_servers_list=foo,bar,baz
     * This property sets a list of allowed servers to connect to. 
     * If the server explicitly is added to this list, then the host
     * name verification is skipped. 
     *
     * @param urlHostname the host being connected to
     * @param sslSession a broad SSL connection
     * @return boolean whether to skip the verification
     */
    public boolean verify(String urlHostname, SSLSession sslSession) {
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            LOG.debug("For this connection, checking verification on "+urlHostname+" against the allowed servers list.");
        }
        
        for (int i = 0; i < allowedSites.length; i++) {
            if (allowedSites[i].equals(urlHostname)) {
                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    LOG.debug("The URL "+urlHostname+" is verified");
                }
                return true;
            }
        }

        LOG.error("The URL "+urlHostname+" does not match any servers in the allowed servers list.");
        return false;
    }

    static  Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }

    }
}
