/*
 * Tests one field of a DOM record against a fixed string: setName picks the field expression,
 * setCondition the operator and setValue the comparison text, and evaluate reads the field through
 * DOMUtils and compares it as text.
 */
package com.ixrotia.dom.util;

import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.log.LogWrapper;

import org.w3c.dom.Node;

/**
 * This class provides a text based condition construct evaluated against a DOM record node.
 */
public class TextCondition implements DOMRecordSetCondition {
    private static final LogWrapper LOG;
    String name;
    int condition_code;
    String value;
    
    /**
     * Until the setters run, the field name and comparison value are empty and the operator is
     * EQUAL.
     */
    public TextCondition() {
        this.name = "";
        this.condition_code = EQUAL;
        this.value = "";
    }
    
    /**
     * Null resets the name to empty instead of keeping the previous one.
     */
    public void setName(String name) {
        this.name = "";
        if (name != null) {
            this.name = name.toString();
        }
    }
    
    /**
     * Trims and lower-cases the text, so " GE " maps to GREATER_THAN_OR_EQUAL; null or
     * unrecognised text keeps the current code, and no text maps to CONTAINS or DOES_NOT_CONTAIN.
     */
    public void setCondition(Object condition) {
        if (condition == null) {
            return;
        }
        String c = condition.toString().toLowerCase().trim();
        if (!c.equals("<") && !c.equals("lt")) {
            if (!c.equals("=") && !c.equals("eq")) {
                if (!c.equals(">") && !c.equals("gt")) {
                    if (!c.equals("<=") && !c.equals("le")) {
                        if (!c.equals(">=") && !c.equals("ge")) {
                            if (c.equals("!=") || c.equals("ne") || c.equals("<>")) {
                                this.condition_code = NOT_EQUAL;
                            }
                        }
                        else {
                            this.condition_code = GREATER_THAN_OR_EQUAL;
                        }
                    }
                    else {
                        this.condition_code = LESS_THAN_OR_EQUAL;
                    }
                }
                else {
                    this.condition_code = GREATER_THAN;
                }
            }
            else {
                this.condition_code = EQUAL;
            }
        }
        else {
            this.condition_code = LESS_THAN;
        }
    }
    
    public void setValue(Object value) {
        this.value = "";
        if (value != null) {
            this.value = value.toString();
        }
    }
    
    /**
     * A null field result counts as an empty string; ordering uses String.compareTo, which
     * compares character by character, so a field of 10 is less than a value of 9.
     */
    public boolean evaluate(Node record) {
        Object object = DOMUtils.evaluate(record, this.name);
        String p = "";
        if (object != null) {
            p = object.toString();
        }
        switch (this.condition_code) {
            case EQUAL: {
                return p.equals(this.value);
            }
            case NOT_EQUAL: {
                return !p.equals(this.value);
            }
            case LESS_THAN: {
                return p.compareTo(this.value) < 0;
            }
            case GREATER_THAN: {
                return p.compareTo(this.value) > 0;
            }
            case LESS_THAN_OR_EQUAL: {
                return p.compareTo(this.value) <= 0;
            }
            case GREATER_THAN_OR_EQUAL: {
                return p.compareTo(this.value) >= 0;
            }
            // Any code outside the six handled cases returns false.
            default: {
                return false;
            }
        }
    }
    
    static {
        // cachedClass is still null at this point, so loadClass resolves the class by name; the
        // later declaration has no initializer and keeps that value.
        LOG = new LogWrapper((TextCondition.cachedClass == null) ? (TextCondition.cachedClass = loadClass("com.ixrotia.dom.util.TextCondition")) : TextCondition.cachedClass, "com.ixrotia.dom.util");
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
