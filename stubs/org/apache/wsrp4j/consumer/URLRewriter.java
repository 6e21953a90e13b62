package org.apache.wsrp4j.consumer;

/**
 * Stand-in for the WSRP toolkit's URL rewriter: rewrites the WSRP rewrite tokens in markup through
 * a URL generator.
 */
public interface URLRewriter {
    public void setURLGenerator(URLGenerator urlGenerator);

    public String rewriteURLs(String markup);
}
