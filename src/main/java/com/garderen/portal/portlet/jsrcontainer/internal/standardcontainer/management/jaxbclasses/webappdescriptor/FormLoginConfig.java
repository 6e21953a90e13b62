/*
 * Pairs a form login page with a form error page and adds an id string, each with a getter and
 * setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface FormLoginConfig {
   FormErrorPage getFormErrorPage();

   void setFormErrorPage(FormErrorPage value);

   String getId();

   void setId(String value);

   FormLoginPage getFormLoginPage();

   void setFormLoginPage(FormLoginPage value);
}
