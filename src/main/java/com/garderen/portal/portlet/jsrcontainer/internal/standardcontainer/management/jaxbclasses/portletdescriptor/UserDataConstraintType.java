/*
 * Carries a transport-guarantee setting as a plain string, plus a raw description list with no
 * setter and an id.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

import java.util.List;

public interface UserDataConstraintType
  {
	String getTransportGuarantee();

	void setTransportGuarantee(String transportGuarantee);

	List getDescription();

	String getId();

	void setId(String id);
  }
