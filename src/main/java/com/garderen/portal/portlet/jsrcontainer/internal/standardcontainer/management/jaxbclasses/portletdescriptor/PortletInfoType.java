/*
 * Declares getters and setters for a portlet's keywords, title, short title and id. Only the id is
 * a plain string; the other three are held as their own value objects.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

public interface PortletInfoType
  {
	com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.KeywordsType getKeywords();

	void setKeywords(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.KeywordsType keywords);

	/**
	 * TitleType keeps its text behind getValue and setValue, so reading the title string takes two
	 * calls.
	 */
	com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.TitleType getTitle();

	void setTitle(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.TitleType title);

	/**
	 * The id is a plain String, unlike the three other properties here.
	 */
	String getId();

	void setId(String id);

	com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ShortTitleType getShortTitle();

	void setShortTitle(
	  com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ShortTitleType shortTitle);
  }
