/*
 * A Lookup extended with a settable component-type string for result components.
 */
package com.nortafen.hef.clinical;

import com.nortafen.hef.shared.LookupI;

public interface ResultComponentI extends LookupI {

    public String getComponentType();
    public void setComponentType(String componentType);
}
