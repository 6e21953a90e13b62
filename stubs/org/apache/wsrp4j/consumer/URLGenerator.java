package org.apache.wsrp4j.consumer;

import java.util.Map;

/**
 * Stand-in for the WSRP toolkit's URL generator: turns the parameters of a WSRP rewrite URL into a
 * consumer URL.
 */
public interface URLGenerator {
    public String getBlockingActionURL(Map params);

    public String getRenderURL(Map params);

    public String getResourceURL(Map params);

    public String getNamespacedToken(String token);
}
