/*
 * Holds the site ID and group ID that identify one cached navigation tree; the data source reads
 * both fields directly, and a group ID of "*" asks for the tree of all menu items. Equality and
 * hashing use both fields, so keys built from the same pair find the same cache entry.
 */
package com.ixrotia.navigation.display;

import java.io.Serializable;

/**
 * a class to combine siteID & groupID
 */
public class MenuItemTreeKey implements Serializable {
    private static final long serialVersionUID = 1L;

   String siteID;
   String groupID;
   MenuItemTreeKey(String siteid, String groupid) {
       siteID = siteid; 
       groupID = groupid;
   }
   
   public boolean equals(Object key) {
       if(key == null) return false;
       if(this == key) return true;
       // Objects of any other class make the cast throw, which is caught below and reported as not
       // equal.
       try {
           final MenuItemTreeKey treeKey = (MenuItemTreeKey)key;
           boolean equal = true;
           // Null matches only null, field by field; the site is compared only once the groups
           // match.
           if(groupID == null){ 
               equal = (treeKey.groupID == null);
           } else { 
               equal = (treeKey.groupID != null
                   && groupID.equals(treeKey.groupID));
           }
           if(equal) {
               if(siteID == null) {
                   equal = (treeKey.siteID == null);
               } else {
                   equal = (treeKey.siteID != null
                       && siteID.equals(treeKey.siteID));
               }
           }
           return equal;
       } catch(ClassCastException notKey) {
           return false;
       }
   } 
   
   public int hashCode(){
       int hash = 0;
       if(siteID != null){
           // The site hash is shifted left four bits, so it is multiplied by sixteen, with int
           // overflow wrapping, before the group hash is added.
           hash = siteID.hashCode() << 4;
       }
       if(groupID != null){
           hash += groupID.hashCode();
       }
       return hash;
   }
   
   public String toString(){
       // Null fields become empty text and no separator is added, so site "a" with group "bc"
       // prints the same as site "ab" with group "c".
       return new StringBuffer().append( (siteID == null ? "" : siteID)).append((groupID == null ? "" : groupID)).toString();
   }
}
