/*
 * Tells JSP introspection that ViewTag's "class" attribute is write-only and set through setClass,
 * since standard introspection would otherwise see only the read-only class property from
 * getClass.
 */
package com.ixrotia.portalbeans.taglib;

import com.garderen.portal.log.LogWrapper;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ViewTagBeanInfo extends SimpleBeanInfo
{
    private static final LogWrapper LOG = new LogWrapper(ViewTagBeanInfo.class, "com.ixrotia.portalbeans.taglib");

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            // If the descriptor cannot be built, the error is logged and an empty array is
            // returned.
            return new PropertyDescriptor[] {new PropertyDescriptor("class", ViewTag.class, null, "setClass")};
        } catch (IntrospectionException ie)
        {
            LOG.error("[ViewTagBeanInfo].[getPropertyDescriptors] Failure during bean info building for the ViewTag JSP Tag.", ie);
        }
        return new PropertyDescriptor[0];
    }
}
