/*
 * Declares a test run against one DOM record node: set the field name, operator and comparison
 * value, then call evaluate with each record.
 */
package com.ixrotia.dom.util;

import org.w3c.dom.Node;

/**
 * A condition that is evaluated against a DOM record node.
 */
public interface DOMRecordSetCondition {
    /**
     * Operator codes numbered 0 to 7 that a setCondition implementation can store.
     */
    public static final int EQUAL = 0;
    public static final int NOT_EQUAL = 1;
    public static final int LESS_THAN = 2;
    public static final int GREATER_THAN = 3;
    public static final int LESS_THAN_OR_EQUAL = 4;
    public static final int GREATER_THAN_OR_EQUAL = 5;
    public static final int CONTAINS = 6;
    public static final int DOES_NOT_CONTAIN = 7;
    
    void setName(String name);
    
    void setCondition(Object condition);
    
    void setValue(Object value);
    
    boolean evaluate(Node record);
}
