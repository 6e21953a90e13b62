/*
 * Pairs a TaglibLocation with a TaglibUri under a string id, each readable and writable through
 * its own accessor pair.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface Taglib
{
    TaglibLocation getTaglibLocation();

    void setTaglibLocation(TaglibLocation value);

    java.lang.String getId();

    void setId(java.lang.String value);

    TaglibUri getTaglibUri();

    void setTaglibUri(TaglibUri value);
}
