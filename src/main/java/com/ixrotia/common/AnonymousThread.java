package com.ixrotia.common;

import java.util.Hashtable;

/**
 * A Runnable for an anonymous subclass that carries named parameters from its creator to run().
 */
public abstract class AnonymousThread implements Runnable {

    private final Hashtable parameters = new Hashtable();

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

    /** null where no such parameter was set. */
    public Object getParameter(String name) {
        return parameters.get(name);
    }
}
