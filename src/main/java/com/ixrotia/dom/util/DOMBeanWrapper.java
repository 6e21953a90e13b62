/*
 * Holds a bean object and gives it a map-like surface: keyed and positional reads, key and element
 * enumerations, and a size. The base methods here store nothing and return null, -1, an empty
 * string or zero. A class-level LogWrapper is built once in the static block from this class's
 * Class object.
 */
package com.ixrotia.dom.util;

import com.garderen.portal.log.LogWrapper;

import java.beans.BeanInfo;
import java.util.Enumeration;

/**
 * This class is used to provide a map interface to bean properties.
 */
public abstract class DOMBeanWrapper {
    private static final LogWrapper LOG;
    Object bean;
    BeanInfo bean_info;
    
    public DOMBeanWrapper(Object bean) {
        this.bean = bean;
    }
    
    public void put(String key, Object value) {}
    
    public Object get(String key) {
        return null;
    }
    
    public int findSlot(Object obj, int index) {
        return -1;
    }
    
    public String getKey(Object row, int index) {
        return "";
    }
    
    public Object get(int index) {
        return null;
    }
    
    public Enumeration keys() {
        return null;
    }
    
    public Enumeration elements() {
        return null;
    }
    
    public int size() {
        return 0;
    }
    
    static {
        // cachedClass has no initializer, so the value stored here survives its later declaration;
        // loadClass reports a missing class as NoClassDefFoundError.
        LOG = new LogWrapper((DOMBeanWrapper.cachedClass == null) ? (DOMBeanWrapper.cachedClass = loadClass("com.ixrotia.dom.util.DOMBeanWrapper")) : DOMBeanWrapper.cachedClass, "com.ixrotia.dom.util");
    }
    static Class cachedClass;
    
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
