/*
 * Associates one MIME-type object with a raw list of portlet modes, which has no setter, and an
 * id.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

import java.util.List;

public interface SupportsType
  {
	MimeTypeType getMimeType();

	void setMimeType(MimeTypeType mimeType);

	List getPortletMode();

	String getId();

	void setId(String id);
  }
