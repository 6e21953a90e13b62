/*
 * Contract for objects that expose a creation date and a settable integer owner ID.
 */
package com.ixrotia.common;

import java.util.Date;

public interface Describable {


    // Date info
    public Date getCreatedDate();

    public void setOwnerID(int id);

    public int getOwnerID();
}
