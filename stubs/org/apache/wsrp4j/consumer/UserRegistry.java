package org.apache.wsrp4j.consumer;

/**
 * Stand-in for the WSRP toolkit consumer type UserRegistry; the portal uses it only as a type.
 */
public interface UserRegistry {
}
