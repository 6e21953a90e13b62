/*
 * Read-only view of one portlet's declared settings. Initial parameters, supported MIME types,
 * preference descriptors and security role references each come as an Iterator, a lookup by key
 * and an existence test. Locales pair an Iterator with a support check. The resource bundle and
 * portlet info each pair an is-declared flag with a getter, so a caller checks the flag before
 * reading. The two int constants sit beside getCacheExpirationTime with the values 0 and -1.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

import java.util.Iterator;
import java.util.Locale;

public interface PortletDescriptor {
	
	public static final int EXPIRATION_TIME_UNDEFINED = 0;

	public static final int EXPIRATION_TIME_INFINITE = -1;

	public String getName();

	public String getDisplayName();

	public String getDescription();

	public String getPortletClassName();

	public Iterator getInitialParameters();

	public InitialParameter getInitialParameter(String name);

	public boolean initialParameterExists(String name);

	public boolean isCacheEnabled();

	public int getCacheExpirationTime();

	public Iterator getSupportedMimeTypes();

	public SupportedMimeType getSupportedMimeType(String type);

	public boolean isMimeTypeSupported(String type);

	public Iterator getSupportedLocales();

	public boolean isLocaleSupported(Locale locale);

	public boolean isResourceBundleDeclared();

	public String getResourceBundleName();

	public boolean isPortletInfoDeclared();

	public PortletInfo getPortletInfo();

	public Iterator getPortletPreferenceDescriptors();

	public PreferenceDescriptor getPortletPreferenceDescriptor(String name);

	public boolean portletPreferenceExists(String name);

	public String getPreferencesValidatorClassName();

	public Iterator getSecurityRoleReferences();

	public SecurityRoleReference getSecurityRoleReference(String referenceName);

	public boolean securityRoleReferenceExists(String referenceName);
}
