/*
 * Gives a mounted sub-servlet its own configuration: init parameters come only from the supplied
 * Properties, the context is a wrapper namespaced by the sub-servlet name, and the servlet name
 * joins the outer name and the sub-servlet name with a slash.
 */
package com.ixrotia.servlets.stackable;

import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public class ServletConfigWrapper implements ServletConfig {
	private ServletConfig innerConfig;
	private ServletContext contextWrapper;
	private Properties props;
	private String servletName;

	public ServletConfigWrapper(String servletName, ServletConfig innerConfig, Properties props) {
		this.servletName = servletName;
		this.innerConfig = innerConfig;
		this.props = props;
		contextWrapper = new ServletContextWrapper(innerConfig.getServletContext(), servletName);
	}


	public String getInitParameter(String name) {
		return props.getProperty(name);
	}

	public Enumeration getInitParameterNames() {
		return props.propertyNames();
	}

	public ServletContext getServletContext() {
		return contextWrapper;
	}

	public String getServletName() {
		// For an outer servlet named "dispatcher" and sub-servlet "foo", this returns
		// "dispatcher/foo".
		return innerConfig.getServletName()+'/'+servletName;
	}
}
