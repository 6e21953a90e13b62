/*
 * Reports a constraint violation as a veto that carries the message and the rejected change event.
 */
package com.ixrotia.site;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

public class SQLConstraintViolationException extends PropertyVetoException {

    public SQLConstraintViolationException(String mess, PropertyChangeEvent evt) {
        super(mess,evt);
    }
}
