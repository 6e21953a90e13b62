package org.apache.wsrp4j.consumer;

/**
 * Stand-in for the WSRP toolkit consumer type SessionHandler; the portal uses it only as a type.
 */
public interface SessionHandler {
}
