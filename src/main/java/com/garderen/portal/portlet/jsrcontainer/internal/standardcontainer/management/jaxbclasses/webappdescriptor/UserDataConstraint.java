/*
 * Combines a TransportGuarantee and a Description with a string id, and each of the three is
 * exposed through a getter and a setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface UserDataConstraint
{
    TransportGuarantee getTransportGuarantee();

    void setTransportGuarantee(TransportGuarantee value);

    Description getDescription();

    void setDescription(Description value);

    java.lang.String getId();

    void setId(java.lang.String value);
}
