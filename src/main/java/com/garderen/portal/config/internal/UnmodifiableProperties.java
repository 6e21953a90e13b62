/*
 * Read-only Properties view in which the given Properties become the defaults, so getProperty and
 * propertyNames read through to it while clear, put, putAll, remove, setProperty and load throw
 * UnsupportedOperationException. Changes made to the wrapped object stay visible.
 */
package com.garderen.portal.config.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

class UnmodifiableProperties extends Properties {
    public UnmodifiableProperties(Properties contents) {
        super(contents);
    }

    public void clear() {
        throw getUOEException();
    }

    /**
     * These views cover only this object's own table, which the overridden mutators keep empty;
     * the wrapped entries are reached through getProperty.
     */
    public Set entrySet() {
        return Collections.unmodifiableSet(super.entrySet());
    }

    public Set keySet() {
        return Collections.unmodifiableSet(super.keySet());
    }

    public void load(InputStream inStream) throws IOException {
        throw getUOEException();
    }

    public Object put(Object key, Object value) {
        throw getUOEException();
    }

    public void putAll(Map t) {
        throw getUOEException();
    }

    public Object remove(Object key) {
        throw getUOEException();
    }

    public Object setProperty(String key, String value) {
        throw getUOEException();
    }

    public Collection values() {
        return Collections.unmodifiableCollection(super.values());
    }

    private UnsupportedOperationException getUOEException() {
        return new UnsupportedOperationException("This is a read-only properties structure.");
    }
}
