/*
 * Describes the root of the structure. Single-valued parts such as DisplayName, Icon,
 * SessionConfig, LoginConfig, Distributable, Description and WelcomeFileList have getter and
 * setter pairs. Repeated parts, such as servlets, filters, their mappings, references, listeners,
 * parameters and security entries, are reached only through List getters.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface WebApp
{
    /**
     * Every List getter here is raw-typed and has no setter, so the compiler checks neither the
     * element type a caller adds nor the type it expects to read back.
     */
    java.util.List getResourceRef();

    DisplayName getDisplayName();

    void setDisplayName(DisplayName value);

    java.util.List getTaglib();

    java.util.List getFilter();

    java.util.List getErrorPage();

    Icon getIcon();

    void setIcon(Icon value);

    java.util.List getServlet();

    SessionConfig getSessionConfig();

    void setSessionConfig(SessionConfig value);

    java.util.List getEjbLocalRef();

    java.util.List getResourceEnvRef();

    java.util.List getEjbRef();

    java.util.List getEnvEntry();

    LoginConfig getLoginConfig();

    void setLoginConfig(LoginConfig value);

    java.util.List getListener();

    Distributable getDistributable();

    void setDistributable(Distributable value);

    Description getDescription();

    void setDescription(Description value);

    java.util.List getContextParam();

    java.util.List getFilterMapping();

    WelcomeFileList getWelcomeFileList();

    void setWelcomeFileList(WelcomeFileList value);

    java.util.List getSecurityRole();

    java.util.List getSecurityConstraint();

    java.util.List getMimeMapping();

    java.lang.String getId();

    void setId(java.lang.String value);

    java.util.List getServletMapping();
}
