package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.deployment;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationInfo;
import com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PortletInfo;
import com.garderen.portal.portlet.jsrcontainer.external.SecurityRole;
import com.garderen.portal.portlet.jsrcontainer.external.SecurityRoleReference;
import com.garderen.portal.portlet.jsrcontainer.external.SupportedMimeType;
import com.garderen.portal.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A PortletApplicationDecorator provides the descriptor functionality that
 * is missing from the PortletApplicationDescriptor
 * 
 */
public final class PortletApplicationDecorator
{

    /** 
     *   The underlying PortletApplicationInfo object
     */
    private PortletApplicationInfo portletApplicationInfo;

    /** 
     *   The map of portlet descriptors, with portlet name as the key
     */
    private Map portletDescriptorMap;

    /**
     * Creates a new PortletApplicationDecorator and initializes the
     * internal collections of PortletDescriptors
     *
     * @param portletApplicationInfo the PortletApplicationInfo to decorate
     * @throws NullPointerException if portletApplicationInfo is null
     */
    public PortletApplicationDecorator(
        PortletApplicationInfo portletApplicationInfo)
    {
        // The decorator cannot work without the info object, so a null is rejected before any
        // field is set.
        if (portletApplicationInfo == null)
            throw new NullPointerException(
                "PortletApplicationDecorator.PortletApplicationDecorator("+
                "portletApplicationInfo==NULL){}");

        
        // The map is filled once, here. Later changes to the descriptor's portlet list do not show
        // up in it, while the other getters re-read getDescriptor() on every call.
        this.portletDescriptorMap = new HashMap();
        this.portletApplicationInfo = portletApplicationInfo;
        
        // Initialize portlet descriptor references
        PortletApplicationDescriptor portletApplicationDescriptor =
            portletApplicationInfo.getDescriptor();
        // With no descriptor the map stays empty, so getPortletNames() returns an empty set and
        // portletExists() answers false for every name.
        if (portletApplicationDescriptor != null)
        {
            Iterator portletDescriptorIterator =
                portletApplicationDescriptor.getPortletDescriptors();
            while (portletDescriptorIterator.hasNext())
            {
                PortletDescriptor portletDescriptor =
                    (PortletDescriptor) portletDescriptorIterator.next();
                // Null entries from the iterator are skipped, so every value in the map is
                // non-null.
                if (portletDescriptor != null)
                {
                    // The key is the portlet name. If two descriptors share a name, the later one
                    // replaces the earlier one.
                    portletDescriptorMap.put(portletDescriptor.getName(),
                                             portletDescriptor);
                }
            }
        }
    }

    /**
     * Returns the context root for the underlying PortletApplicationInfo
     *
     * @return the context root for the underlying PortletApplicationInfo
     */
    public String getContextRoot()
    {
        return portletApplicationInfo.getContextRoot();
    }

    /**
     * Returns the title for this portlet application 
     * (defaults to the context root if not set in the descriptor)
     *
     * @return the title for this portlet application
     */
    public String getTitle()
    {
        String title = null;
        PortletApplicationDescriptor portletApplicationDescriptor =
            portletApplicationInfo.getDescriptor();
        if (portletApplicationDescriptor != null)
        {
            title = portletApplicationDescriptor.getDisplayName();
        }
        // A display name that is null, empty or only whitespace (for example "  ") falls back to
        // the context root.
        if (StringUtils.isEmptyIgnoreWhitespace(title))
        {
            title = getContextRoot();
        }
        return title;        
    }

    /**
     * Returns the description for this portlet application 
     * (null if not set in the descriptor)
     *
     * @return the description for this portlet application
     */
    public String getDescription()
    {
        String description = null;
        PortletApplicationDescriptor portletApplicationDescriptor =
            portletApplicationInfo.getDescriptor();
        if (portletApplicationDescriptor != null)
        {
            // Null when the descriptor declares no description; no fallback is applied.
            description = portletApplicationDescriptor.getDescription();
        }
        return description;        
    }


    /**
     * Retrieve the set of portlet names.
     *
     * @return Set of portlet names
     */
    public Set getPortletNames()
    {
        // This is the map's own key view, not a copy. Removing a name from it also removes that
        // portlet's descriptor.
        return portletDescriptorMap.keySet();
    }

    /**
     * Retrieve the set of portlet names minus the names in the specified set
     *
     * @param excludePortletNames non null reference to a set of String types
     * @return Set of portlet names
     * @throws NullPointerException if excludePortletNames is null
     */
    public Set getPortletNames(Set excludePortletNames)
    {
        Set portletNames = portletDescriptorMap.keySet();
        // The names are copied first so that removeAll does not remove entries from the descriptor
        // map.
        Set filteredPortlets = new HashSet(portletNames);
        // A null set throws NullPointerException here. Names in the exclude set that are not known
        // portlets are ignored.
        filteredPortlets.removeAll(excludePortletNames);
        return filteredPortlets;
    }
    
    /**
     * Retrieve the Set of SecurityRoles for this portlet application
     *
     * @return Set of SecurityRoles
     */
    public Set getSecurityRoles()
    {
        // A new set is built on every call, so callers may change it freely. Null roles are
        // skipped, and roles that are equal collapse into one entry.
        Set securityRoles = new HashSet();
        PortletApplicationDescriptor portletApplicationDescriptor =
            portletApplicationInfo.getDescriptor();
        if (portletApplicationDescriptor != null)
        {
            Iterator securityRoleIterator =
                portletApplicationDescriptor.getSecurityRoles();
            while (securityRoleIterator.hasNext())
            {
                SecurityRole securityRole =
                    (SecurityRole) securityRoleIterator.next();
                if (securityRole != null)
                {
                    securityRoles.add(securityRole);
                }
            }
        }
        return securityRoles;
    }



    /**
     * Returns true if the named portlet exists.
     *
     * @param portletName the <code>String</code> name of the named portlet
     * @return true if the named portlet exists
     */
    public boolean portletExists(String portletName)
    {
        boolean portletExists = false;
        // A null name answers false without a map lookup.
        if (portletName == null)
        {
            portletExists = false;
        }
        else
        {
            portletExists = portletDescriptorMap.keySet().contains(portletName);
        }
        return portletExists;
    }

    /**
     * Retrieves the PortletDescriptor associated with the named portlet.
     *
     * @param portletName the <code>String</code> portlet name
     * @return the <code>PortletDescriptor</code> associated with the named
     * portlet
     * @throws NullPointerException if portletName==NULL
     */
    public PortletDescriptor getPortletDescriptor(String portletName)
    {
        if (portletName == null)
            throw new NullPointerException(
                "PortletApplicationDecorator.getPortletDescriptor("+
                "portletName==NULL){}");

        // Returns null for a name that has no descriptor.
        return (PortletDescriptor) portletDescriptorMap.get(portletName);
    }

    
    /**
     * Retrieves a set of security role names referenced by the named portlet.
     *
     * @param portletName the <code>String</code> portlet name
     * @return a set of security role names referenced by the named portlet.
     */
    public Set getSecurityRoleNames(String portletName)
    {
        Set securityRoleNames = new HashSet();
        if (portletName != null)
        {
            // Assumes portletName is a key of the map; the descriptor is used without a null
            // check.
            PortletDescriptor portletDescriptor =
                (PortletDescriptor) portletDescriptorMap.get(portletName);
            Iterator portletSecurityRoleIterator =
                portletDescriptor.getSecurityRoleReferences();
            while (portletSecurityRoleIterator.hasNext())
            {
                SecurityRoleReference securityRoleReference =
                    (SecurityRoleReference)portletSecurityRoleIterator.next();
                // Only the linked role name is collected. Two references linking to the same role
                // add one entry.
                securityRoleNames.add(securityRoleReference.getLinkedRole());
            }
        } // end-of-if portletName != null
        return securityRoleNames;
    }
    
    /**
     * Retrieves a set of locales names supported by the named portlet.
     *
     * @param portletName the <code>String</code> portlet name
     * @return a set of locales supported by the named
     * portlet
     */
    public Set getLocaleNames(String portletName)
    {
        Set localeNames = new HashSet();
        if (portletName != null)
        {
            // Assumes portletName is a key of the map.
            PortletDescriptor portletDescriptor =
                (PortletDescriptor) portletDescriptorMap.get(portletName);
            Iterator localeIterator = portletDescriptor.getSupportedLocales();
            while (localeIterator.hasNext())
            {
                Locale locale = (Locale)localeIterator.next();
                // getDisplayName() uses the JVM default locale, so the names depend on the server.
                // For example, Locale.FRENCH gives "French" under an English default. Locales with
                // the same display name collapse into one entry.
                localeNames.add(locale.getDisplayName());
            }
        } //end-of-if portletName != null
        return localeNames;
    }
    
    /**
     * Returns true if the named portlet requires a secure connection.
     *
     * @param portletName - the <code>String</code> name of the portlet.
     * @return true if the named portlet requires a secure connection.
     */
    public boolean isSecure(String portletName)
    {
        boolean isSecure = false;
        if (portletName == null)
        {
            isSecure = false;
        }
        else
        {
            // The descriptor is read fresh, and a missing descriptor answers false; the
            // portlet-level decision is made by the descriptor.
            PortletApplicationDescriptor portletApplicationDescriptor =
                portletApplicationInfo.getDescriptor();
            isSecure = (portletApplicationDescriptor != null) &&
                portletApplicationDescriptor.portletRequiresSecurity(portletName);
        }
        return isSecure;
    }

    /**
     * Returns the keywords associated with a given portletName; This may not be
     * null, but may be an empty array
     *
     * @param portletName the named portlet
     * @return the keywords associated with a given portletName; This may
     *         not be null, but may be an empty array
     */
    public String[] getKeywords(String portletName)
    {
        String[] keywords = null;
        if (portletName == null)
        {
            // A null name yields an empty array, never null.
            keywords = new String[0];
        }
        else
        {
            PortletDescriptor portletDescriptor =
                (PortletDescriptor) portletDescriptorMap.get(portletName);
            // Assumes portletName is a key of the map. A portlet without a declared info section
            // yields an empty array.
            if (!portletDescriptor.isPortletInfoDeclared())
            {
                keywords = new String[0];
            }
            else
            {
                PortletInfo portletInfo = portletDescriptor.getPortletInfo();
                // Returns whatever array the PortletInfo holds.
                keywords = portletInfo.getKeywords();
            }
        }
        return keywords;
    }    


    /**
     * Retrieves the set of PortletPreferenceDescriptors for the named portlet
     *
     * @param portletName the named portlet
     * @return always an empty set
     */
    public Set getPortletPreferenceDescriptors(String portletName)
    {
        // The name is ignored. Collections.EMPTY_SET is immutable, so add() on the result throws
        // UnsupportedOperationException.
        return Collections.EMPTY_SET;
    }

    /**
     * Returns true if the named portlet supports the specified mimeType and
     * portletMode.
     *
     * @param portletName - the name of the portlet.
     * @param mimeType - the MIME type whose support to be checked.
     * @param portletMode - the portlet mode whose support
     *     is to be checked.
     * @return true if the mime-type/portlet-mode pair is supported
     */
    public boolean isSupported(String portletName, String mimeType,
                               PortletMode portletMode)
    {
        boolean supported = false;
        // Any null argument answers false instead of throwing.
        if ((portletName == null) || (mimeType == null) || (portletMode == null))
        {
            supported = false;
        }
        else
        {   //begin-else
            PortletDescriptor portletDescriptor =
                (PortletDescriptor) portletDescriptorMap.get(portletName);
            // Unlike most methods here, an unknown portlet name is tolerated and answers false.
            // The MIME type must be declared before its modes are looked up.
            if ((portletDescriptor != null) &&
                (portletDescriptor.isMimeTypeSupported(mimeType)))
            {
                SupportedMimeType supportedMimeType =
                    portletDescriptor.getSupportedMimeType(mimeType);
                // The mode is compared by its name string, not by the PortletMode object.
                String portletModeName = portletMode.getName();
                supported = supportedMimeType.isPortletModeAllowed(portletModeName);
            }
        } //end-else
        return supported;
    }

    /**
     * Returns if the named portlet can be cached.
     *
     * @param portletName - the name of the portlet.
     * @return true if the named portlet can be cached.
     */
    public boolean isCacheEnabled(String portletName)
    {
        boolean enabled = false;
        // A null name answers false.
        if (portletName == null)
        {
            enabled = false;
        }
        else
        {   //begin-else portletName not null
            // Assumes portletName is a key of the map.
            PortletDescriptor portletDescriptor =
                (PortletDescriptor) portletDescriptorMap.get(portletName);
            enabled = portletDescriptor.isCacheEnabled();
        } //end-else portletName not-null
        
        return enabled;        
    }

    /**
     * Retrieves the default duration of portlet caching in seconds.
     *
     * @param portletName - the name of the portlet.
     * @return the default duration of portlet caching in seconds. 
     */
    public int getCacheExpirationTimeInSeconds(String portletName)
    {
        // 0 is returned when the name is null or caching is disabled.
        int expirationTime = 0;
        // The cache flag is checked first, so a disabled portlet reports 0 whatever expiration
        // time its descriptor holds.
        if ((portletName != null) && (isCacheEnabled(portletName)))
        {
            PortletDescriptor portletDescriptor =
                (PortletDescriptor) portletDescriptorMap.get(portletName);
            expirationTime = portletDescriptor.getCacheExpirationTime();
        }
        return expirationTime;
    }
    
    /**
     * Returns the title of a PortletDescriptor. Returns the PortletName if 
     * no title exists.
     * 
     * @param portletDescriptor the portlet descriptor
     * @return the title of a PortletDescriptor, or the portlet name
     * @throws NullPointerException if portletDescriptor is null
     */
    public String getTitle(PortletDescriptor portletDescriptor)
    {
        if (portletDescriptor == null)
            throw new NullPointerException(
                "PortletApplicationDecorator.getTitle(portletDescriptor==NULL"+
                "){}");
            
       String portletTitle = portletDescriptor.getDisplayName();
       // A display name that is null, empty or only whitespace falls back to the portlet name.
       if (StringUtils.isEmptyIgnoreWhitespace(portletTitle))
       {
           portletTitle = portletDescriptor.getName();
       }
       
       return portletTitle;
    }
    
}
