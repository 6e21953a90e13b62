/*
 * Checked exception type that carries no state of its own.
 */
package com.ixrotia.jndi;

public class TimeoutException extends Exception {
}
