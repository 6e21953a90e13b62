/*
 * Combines five parts, ResType, Description, ResAuth, ResSharingScope and ResRefName, with a
 * string id, and each part and the id can be read and replaced through matching getter and setter
 * methods.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface ResourceRef
{
    ResType getResType();

    void setResType(ResType value);

    Description getDescription();

    void setDescription(Description value);

    ResAuth getResAuth();

    void setResAuth(ResAuth value);

    ResSharingScope getResSharingScope();

    void setResSharingScope(ResSharingScope value);

    ResRefName getResRefName();

    void setResRefName(ResRefName value);

    java.lang.String getId();

    void setId(java.lang.String value);
}
