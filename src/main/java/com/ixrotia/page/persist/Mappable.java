package com.ixrotia.page.persist;

import java.util.Hashtable;

/**
* Defines a set of methods for core classes that need to
* relate themselves to their Persistence Maps.
*/

public interface Mappable {

    /**
    * Returns the Persistence Map for this class.
    * @return the Persistence Map for this class
    */

    public PersistenceMap getMap();


    /**
    * Returns a Hashtable that provides a way to get an object for a given ID
    * @return a Hashtable that provides a way to get an object for a given ID
    */

    public Hashtable getIDHash();

}
