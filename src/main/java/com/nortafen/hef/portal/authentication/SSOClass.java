/*
 * Contract for single sign-on handlers: configure from properties, try to sign in a request, then
 * do post-login processing.
 */
package com.nortafen.hef.portal.authentication;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SSO interface class
 */
public interface SSOClass
{
	public SSOToken signin(HttpServletRequest req);
	public boolean setProperties(Properties props);
	public boolean postProc(HttpServletRequest req, HttpServletResponse resp, String user);
}
