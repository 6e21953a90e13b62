package com.ixrotia.page.persist;

/**
* Exception thrown when a mapping for a <code>Mappable</code> class
* can't be found.
*/

public class MapException extends Exception {

    /**
    * Default constructor
    */

    public MapException() {
    }


    /**
    * Constructs an exception with the specified detail message.
    * A detail message is a String that describes this particular exception.
    * @param message the detail message
    */

    public MapException(String message) {
        // The message becomes the standard detail message that getMessage() returns.
        super(message);
    }

}
