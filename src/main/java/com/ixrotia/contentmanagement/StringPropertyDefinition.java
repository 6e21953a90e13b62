/*
 * Extends PropertyDefinition with one more accessor, an int maximum length.
 */
package com.ixrotia.contentmanagement;

public interface StringPropertyDefinition extends PropertyDefinition 
{
    public int getMaxLength();
}
