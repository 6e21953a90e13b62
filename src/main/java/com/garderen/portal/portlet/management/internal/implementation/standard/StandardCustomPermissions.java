package com.garderen.portal.portlet.management.internal.implementation.standard;

import com.ixrotia.authorization.AuthorizationSpaceException;
import com.garderen.portal.portlet.management.external.CustomPermissions;
import com.garderen.portal.portlet.management.external.PortletPermission;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
* Standard implementation of the custom permission interface.
* All the custom permissions are cached in this object. */
public final class StandardCustomPermissions implements CustomPermissions {

    /**
    * Create a new instance of CustomPermissions.
    * @param map a map containing portlet permission objects.
    */
    public StandardCustomPermissions (Map map) {
        // The map is kept by reference, not copied. Later changes to it affect name lookups,
        // equality and the hash code.
        if( map==null )
            throw new NullPointerException("StandardCustomPermissions.StandardCustomPermissions(map==NULL){}");    
        this.map = map;
        // The sorted set is filled only here. Map changes made later show in
        // getCustomPermissionByName but never in iterator(). Values must be mutually comparable
        // for the TreeSet. Values that compare equal are kept once.
        customPermissions = new TreeSet();
        Iterator iterator = (map.entrySet()).iterator();
        while( iterator.hasNext() ){
            Map.Entry entry = (Map.Entry)iterator.next();
            Object value = entry.getValue();
            // Null map values are skipped, so they are never returned by the iterator.
            if(value!=null)
                customPermissions.add(value);        
        }
    }

    /**
    * Gets a custom permission by its human-friendly name.
    * @param name the name to search for.
    * @return the custom permission object with that name.
    * @throws AuthorizationSpaceException if the name could not be found. */
    public PortletPermission getCustomPermissionByName(String name) throws AuthorizationSpaceException {
        if( name==null )
            throw new NullPointerException("StandardCustomPermissions.getCustomPermissionByName(name==NULL){}");
        // Lookup is by map key, so the name must match a key exactly. Both a missing key and a
        // null value raise AuthorizationSpaceException.
        PortletPermission portletPermission = (PortletPermission)map.get(name);
        if( portletPermission==null )
            throw new AuthorizationSpaceException("No custom permission with name = " + name + " found.");
        return portletPermission;
    }
    
    /**
    * Get an iterator through the group of custom permissions.
    * @return an iterator running through the custom permissions. */
    public Iterator iterator() {
        return customPermissions.iterator();
    }

    /**
    * Equality method available for wrapped and wrappers.
    * @param objectToTest the object to test.
    * @return <code>true</code> if the objects are equal. */
    public boolean equals(Object objectToTest){
        boolean equal = false;
        if( objectToTest==null )  
            return false;
        else if( objectToTest instanceof StandardCustomPermissions ){  
            if(objectToTest==this)
                return true;
            else{
                // Equality and hashCode use only the map. The sorted set is derived from it and is
                // not compared.
                equal = map.equals( ((StandardCustomPermissions)objectToTest).map );  
            }        
        }
        else
            return false;
        return equal;
    }

    /**
    * Hashcode method available for wrapped and wrappers.
    * @return a hashcode for this object. */
    public int hashCode(){
        return map.hashCode();
    }

    private Map map;
    private SortedSet customPermissions;
}
