/*
 * Multi-valued named parameters, each a Parameter holding a name and a String array, kept in an
 * IndexedIdBeanSet and looked up by name. getParameter returns only the first value, while
 * getParameterValues returns the whole array. The one-value addParameter appends to an existing
 * entry, while the array form always builds a new Parameter and hands it to the set.
 */
package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.IndexedIdBeanSet;

import java.io.Serializable;
import java.util.Enumeration;

public class ParameterSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private IndexedIdBeanSet parameters;

    public ParameterSet() {
        parameters = new IndexedIdBeanSet(parameterClass == null ? parameterClass = classForName("com.ixrotia.mws.model.version1_0.Parameter")
                                                                 : parameterClass);
    }

    public int getParameterCount() {
        return parameters.size();
    }

    /**
     * Returns null in two cases: no parameter with that name, or one whose value array is null or
     * empty; otherwise it returns element 0.
     */
    public String getParameter(String name) {

        Object value = parameters.get(name);

        if (value == null) {
            return null;
        } else {

            String[] array = ((Parameter) value).getValues();

            if (array == null || array.length < 1) {
                return null;
            } else {
                return array[0];
            }
        }
    }

    /**
     * Returns the Parameter's own array, not a copy, so changing its elements changes the stored
     * values.
     */
    public String[] getParameterValues(String name) {

        Object value = parameters.get(name);

        if (value == null) {
            return null;
        } else {
            return ((Parameter) value).getValues();
        }
    }

    /**
     * For an existing name the values grow by one: ["a"] plus "b" becomes ["a", "b"]; an unknown
     * name gets a new Parameter holding just [value]. The existing array must not be null, since
     * its length is read.
     */
    public void addParameter(String name, String value) {

        Object param = parameters.get(name);

        if (param == null) {
            parameters.add(new Parameter(name, new String[]{value}));
        } else {

            String[] oldArray = ((Parameter) param).getValues();
            String[] newValue = new String[oldArray.length + 1];

            System.arraycopy(oldArray, 0, newValue, 0, oldArray.length);

            newValue[newValue.length - 1] = value;

            ((Parameter) param).setValues(newValue);
        }
    }

    /**
     * Does not merge with values already stored under the name; whatever happens to a duplicate
     * name depends on IndexedIdBeanSet.add.
     */
    public void addParameter(String name, String[] values) {
        parameters.add(new Parameter(name, values));
    }

    public Enumeration getParameterNames() {
        return parameters.keys();
    }

    /**
     * The cast assumes the set returns a Parameter[], which is the class given to the set in the
     * constructor.
     */
    public Parameter[] getParameters() {
        return (Parameter[]) parameters.get();
    }

    public void setParameters(Parameter[] parameters) {
        this.parameters.set(parameters);
    }


    static Class parameterClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
