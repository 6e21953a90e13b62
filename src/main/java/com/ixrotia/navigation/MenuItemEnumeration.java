/*
 * Turns an enumeration of MenuItemHarness objects into one of the menu items they resolve, reading
 * one item ahead so hasMoreElements just tests for null.
 */
package com.ixrotia.navigation;

import java.util.Enumeration;

class MenuItemEnumeration implements Enumeration {
    private Enumeration innerEnumeration;
    private Object nextElement;

    public MenuItemEnumeration (Enumeration innerEnumeration) {
	this.innerEnumeration = innerEnumeration;
	
	moveForward();
    }

    public boolean hasMoreElements () {
	return (nextElement != null);
    }

    public Object nextElement () {
	Object result = nextElement;

	moveForward();

	return result;
    }

    /**
     * Skips harnesses whose getMenuItem returns null; leaves null once the inner enumeration ends.
     */
    private void moveForward () {
	nextElement = null;
	
	while (nextElement == null) {
	    if (innerEnumeration.hasMoreElements()) {
		MenuItemHarness harness = (MenuItemHarness)innerEnumeration.nextElement();
		nextElement = harness.getMenuItem();
	    } else {
		break;
	    }
	}
    }
}
