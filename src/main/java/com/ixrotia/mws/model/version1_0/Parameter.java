/*
 * Pairs a request parameter name with its array of values, and objectID returns the name. The
 * array is stored and returned as the same reference, so changing its elements after setValues or
 * through getValues alters this parameter.
 */
package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.Identifyable;

/**
 * A request parameter with all of its values, identified by its name.
 */
public class Parameter implements Identifyable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String[] values;

    public Parameter() {
    }

    public Parameter(String name, String[] values) {
        this.name = name;
        this.values = values;
    }

    public Object objectID() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }
}
