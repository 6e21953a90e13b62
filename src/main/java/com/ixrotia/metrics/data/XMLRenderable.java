/*
 * Implemented by objects that render themselves as indented XML text.
 */
package com.ixrotia.metrics.data;

public interface XMLRenderable
{
    String toXML(String whiteSpace);
}
