/*
 * Holds a portlet application's descriptor data: display name, description, sets of security
 * roles, user attribute descriptors and portlet descriptors, and a list of portlet names that
 * require security. Each lookup by name walks the matching set, compares names case-insensitively,
 * skips elements with a null name, and returns the first match, or null or false when there is
 * none. Because the sets are HashSets, which of two names that differ only in case is found
 * depends on iteration order. The collections passed to the constructor are kept as the same
 * objects rather than copied.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.SecurityRole;
import com.garderen.portal.portlet.jsrcontainer.external.UserAttributeDescriptor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class PortletApplicationDescriptorImpl
    implements PortletApplicationDescriptor
{
    /**
     * Iterates the live set, so removing through the iterator changes this descriptor.
     */
    public Iterator getSecurityRoles()
    {
        return securityRoles.iterator();
    }

    /**
     * Every element must be a SecurityRoleImpl, or the cast throws ClassCastException. A null name
     * never matches, because equalsIgnoreCase(null) is false.
     */
    public SecurityRole getSecurityRole(String name)
    {
        Iterator i = securityRoles.iterator();
        String roleName;
        SecurityRoleImpl securityRole;
        do
        {
            if(!i.hasNext())
                break;
            securityRole = (SecurityRoleImpl)i.next();
            roleName = securityRole.getName();
            if(roleName != null && roleName.equalsIgnoreCase(name))
                return securityRole;
        } while(true);
        return null;
    }

    public boolean securityRoleExists(String name)
    {
        Iterator i = securityRoles.iterator();
        String roleName;
        do
        {
            if(!i.hasNext())
                break;
            SecurityRoleImpl securityRole = (SecurityRoleImpl)i.next();
            roleName = securityRole.getName();
            if(roleName != null && roleName.equalsIgnoreCase(name))
                return true;
        } while(true);
        return false;
    }

    public Iterator getPortletDescriptors()
    {
        return portletDescriptors.iterator();
    }

    /**
     * Example: a stored portlet named "Weather" is found for "weather" or "WEATHER"; the result is
     * null when no descriptor matches.
     */
    public PortletDescriptor getPortletDescriptor(String portletName)
    {
        Iterator i = portletDescriptors.iterator();
        String name_;
        PortletDescriptorImpl portletDescriptor;
        do
        {
            if(!i.hasNext())
                break;
            portletDescriptor = (PortletDescriptorImpl)i.next();
            name_ = portletDescriptor.getName();
            if(name_ != null && name_.equalsIgnoreCase(portletName))
                return portletDescriptor;
        } while(true);
        return null;
    }

    /**
     * Uses the same case-insensitive rule as getPortletDescriptor, so this returns true exactly
     * when that method would return a descriptor.
     */
    public boolean portletExists(String portletname)
    {
        Iterator i = portletDescriptors.iterator();
        String name_;
        do
        {
            if(!i.hasNext())
                break;
            PortletDescriptorImpl portletDescriptor = (PortletDescriptorImpl)i.next();
            name_ = portletDescriptor.getName();
            if(name_ != null && name_.equalsIgnoreCase(portletname))
                return true;
        } while(true);
        return false;
    }

    public Iterator getUserAttributeDescriptors()
    {
        return userAttributes.iterator();
    }

    /**
     * Elements must be UserAttributeDescriptorImpl instances. As with the other lookups, the first
     * case-insensitive match in set order is returned.
     */
    public UserAttributeDescriptor getUserAttributeDescriptor(String name)
    {
        Iterator i = userAttributes.iterator();
        String attribute;
        UserAttributeDescriptorImpl userAttributeDescriptor;
        do
        {
            if(!i.hasNext())
                break;
            userAttributeDescriptor = (UserAttributeDescriptorImpl)i.next();
            attribute = userAttributeDescriptor.getName();
            if(attribute != null && attribute.equalsIgnoreCase(name))
                return userAttributeDescriptor;
        } while(true);
        return null;
    }

    public boolean userAttributeExists(String name)
    {
        Iterator i = userAttributes.iterator();
        String attribute;
        do
        {
            if(!i.hasNext())
                break;
            UserAttributeDescriptorImpl userAttributeDescriptor = (UserAttributeDescriptorImpl)i.next();
            attribute = userAttributeDescriptor.getName();
            if(attribute != null && attribute.equalsIgnoreCase(name))
                return true;
        } while(true);
        return false;
    }

    /**
     * Unlike the other lookups, this is an exact, case-sensitive List.contains check, so "Weather"
     * does not match a stored "weather".
     */
    public boolean portletRequiresSecurity(String portletName)
    {
        return requiresSecurity.contains(portletName);
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Any collection argument may be null, in which case the empty default created above is kept.
     * A non-null argument replaces the default and is stored as is, so later changes made by the
     * caller show through here.
     */
    public PortletApplicationDescriptorImpl(String displayName, String description, HashSet securityRoles, HashSet userAttributes, HashSet portletDescriptors, ArrayList requiresSecurity)
    {
        this.securityRoles = new HashSet();
        this.userAttributes = new HashSet();
        this.portletDescriptors = new HashSet();
        this.requiresSecurity = new ArrayList();
        this.description = description;
        this.displayName = displayName;
        if(securityRoles != null)
            this.securityRoles = securityRoles;
        if(userAttributes != null)
            this.userAttributes = userAttributes;
        if(portletDescriptors != null)
            this.portletDescriptors = portletDescriptors;
        if(requiresSecurity != null)
            this.requiresSecurity = requiresSecurity;
    }

    private String displayName;
    private String description;
    private HashSet securityRoles;
    private HashSet userAttributes;
    private HashSet portletDescriptors;
    private ArrayList requiresSecurity;
}
