/*
 * Checked exception carrying only a message; DOMGenerator catches it around getPosition calls.
 */
package com.ixrotia.navigation;

public class MenuException extends Exception {
    public MenuException (String msg) {
	super (msg);
    }
}
