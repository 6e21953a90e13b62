package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import com.garderen.portal.portlet.jsrcontainer.external.ContainerRequest;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.UserAttributeDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Returns an unmodifiable Map of user attributes available to this portlet.
 */
public class UserAttributeMap implements Map 
{
    /**
     * A read-only Map over the user attributes: every mutator throws, and the bulk views come from
     * a map built once on first use.
     */
    private final ContainerRequest containerRequest;
    private final PortletApplicationDescriptor applicationDescriptor; 
                    /* Cached Map containing all of the available user info attributes. */
    private Map cachedFullAttributeMap;
    
    
    /**
     * Creates a new unmodifiable Map of user infor attributes available to this portlet.
     * The User Information map contains an entry for each user information attribute that is available
     * to this portlet for the user associated with the current request.
     * 
     * @param applicationDescriptor The PortletApplicationDescriptor for this portlet.
     * @param containerRequest The ContainerRequest.
     */
    UserAttributeMap( PortletApplicationDescriptor applicationDescriptor, ContainerRequest containerRequest )
    {
        // Both arguments are required up front, so later lookups never see a null request or
        // descriptor.
        if( applicationDescriptor == null )
        {
            throw new IllegalArgumentException( "ApplicationDescriptor cannot be null." );
        }

        if( containerRequest == null )
        {
            throw new IllegalArgumentException( "ContainerRequest cannot be null." );
        }
        
        this.containerRequest = containerRequest;
        this.applicationDescriptor = applicationDescriptor;
    }


    /**
     * @see java.util.Map#size()
     */
    public int size()
    {
        return this.getFullAttributeMap().size();
    }


    /**
     * @see java.util.Map#isEmpty()
     */
    public boolean isEmpty()
    {
        return this.getFullAttributeMap().isEmpty();
    }


    /**
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    public boolean containsKey( Object key )
    {
        // containsKey and get look in the cached map, so they are limited to attributes declared
        // in the descriptor; a null key fails with NullPointerException from toString.
        return this.getFullAttributeMap().containsKey( key.toString() );
    }


    /**
     * @see java.util.Map#containsValue(java.lang.Object)
     */
    public boolean containsValue( Object key )
    {
        // Like containsKey, this checks only the cached map of declared attributes.
        return this.getFullAttributeMap().containsValue( key );
    }


    /**
     * @see java.util.Map#get(java.lang.Object)
     */
    public Object get( Object key )
    {
        return this.getFullAttributeMap().get( key.toString() );
    }


    /**
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    public Object put( Object key, Object value )
    {
        // Every mutator always throws, whatever the argument.
        throw new UnsupportedOperationException( "Map cannot be modified" );
    }


    /**
     * @see java.util.Map#remove(java.lang.Object)
     */
    public Object remove( Object key )
    {
        throw new UnsupportedOperationException( "Map cannot be modified" );
    }


    /**
     * @see java.util.Map#putAll(java.util.Map)
     */
    public void putAll( Map key )
    {
        throw new UnsupportedOperationException( "Map cannot be modified" );
    }


    /**
     * @see java.util.Map#clear()
     */
    public void clear()
    {
        throw new UnsupportedOperationException( "Map cannot be modified" );
    }


    /**
     * @see java.util.Map#keySet()
     */
    public Set keySet()
    {
        // keySet, values and entrySet are views of the cached map, so they reflect its state as of
        // the first access.
        return this.getFullAttributeMap().keySet();
    }


    /**
     * @see java.util.Map#values()
     */
    public Collection values()
    {
        return this.getFullAttributeMap().values();
    }


    /**
     * @see java.util.Map#entrySet()
     */
    public Set entrySet()
    {
        return this.getFullAttributeMap().entrySet();
    }


    /**
     * @see java.util.Map#equals(java.lang.Object)
     */
    public boolean equals( Object key )
    {
        // Equality and hash code both come from the cached map, so two instances with the same
        // declared attributes compare equal and share a hash code.
        return this.getFullAttributeMap().equals( key );
    }


    /**
     * @see java.util.Map#hashCode()
     */
    public int hashCode()
    {
        return this.getFullAttributeMap().hashCode();
    }


    /**
     * Built once for each instance: attributes that change in the request later are not seen by
     * size, keySet, values or entrySet.
     */
    private Map getFullAttributeMap()
    {
        // Check if we have already built the full user information attribute map.
        // If we have not yet built it then build it.
        if( cachedFullAttributeMap == null )
        {
            cachedFullAttributeMap = this.buildFullAttributeMap();
        }
        
        return cachedFullAttributeMap;
    }
    
    
    /**
     * Only attributes both declared in the descriptor and present in the request are included; a
     * declared but missing attribute is left out rather than mapped to null.
     */
    private Map buildFullAttributeMap()
    {
        Map mapToReturn = new HashMap(); 
        // Get an iterator of all the defined UserAttributeDescriptors for this portlet.
        Iterator definedUserAttributes = applicationDescriptor.getUserAttributeDescriptors();
        
        // Iterate thru the UserAttributeDescriptor objects looking up the 
        // available UserInfo attributes.
        while( definedUserAttributes.hasNext() )
        {
            // Get the UserAttributeDescriptor for the current UserInfo attribute to 
            // get the name and value from.
            UserAttributeDescriptor nextUserAttribute = 
                ( UserAttributeDescriptor )definedUserAttributes.next();
            
            // Get the name of the current UserAttributeDescriptor
            String nextAttributeName = nextUserAttribute.getName(); 
                
            // If the container request has a value for the current attribute
            // then add it to the full Map.
            if( containerRequest.userAttributeExists( nextAttributeName ) )
            {
                // A duplicate name in the descriptor simply overwrites the same key with the same
                // lookup result.
                mapToReturn.put( nextAttributeName,
                                 containerRequest.getUserAttribute( nextAttributeName ) );
            }
                        
        }
        
        return mapToReturn; 
    }
}
