/*
 * Registry of account property descriptors keyed by ID, with a separate table mapping alias names
 * onto those IDs. Package code fills both tables through addProperty and addPropertyAlias, and
 * getPropertyByID then resolves a name by checking IDs first and aliases second.
 */
package com.ixrotia.authentication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AccountTypeDescriptor {
    private Map idToProperty, aliasToID;
    
    AccountTypeDescriptor() {
        idToProperty = new HashMap();
        aliasToID = new HashMap();
    }
    
    void addProperty(AccountPropertyDescriptor property) {
        idToProperty.put(property.getID(), property);
    }
    
    /**
     * An alias that points at an unregistered ID returns null instead of throwing. A name that is
     * both an ID and an alias resolves as the ID.
     */
    public AccountPropertyDescriptor getPropertyByID(String propertyID) throws PropertyDescriptorNotFoundException {
        if (idToProperty.containsKey(propertyID))
            return (AccountPropertyDescriptor)idToProperty.get(propertyID);
        else if (aliasToID.containsKey(propertyID))
            return (AccountPropertyDescriptor)idToProperty.get((String)aliasToID.get(propertyID));
        else
            throw new PropertyDescriptorNotFoundException("AccountPropertyDescriptor id " + propertyID + " was not found");
    }
    
    /**
     * Checks IDs only, so an alias returns false here even though getPropertyByID accepts it.
     */
    public boolean containsPropertyWithID(String propertyID) {
        return idToProperty.containsKey(propertyID);
    }
    
    public Iterator propertyIterator() {
        return idToProperty.values().iterator();
    }
    
    public Iterator aliasIterator() {
        return aliasToID.keySet().iterator();
    }
    
    void addPropertyAlias(String alias, String propertyID){
        aliasToID.put(alias, propertyID);
    }
}
