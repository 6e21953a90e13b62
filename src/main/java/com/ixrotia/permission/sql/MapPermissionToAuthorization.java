/*
 * Loads, once per class, an XML file under the installation's config directory that maps old
 * permission IDs to new authorization permission IDs for each object type, then answers lookups
 * against it. The static initializer builds the single instance, and its constructor parses every
 * space-map element into the static permissions map keyed by the element's object-type attribute.
 * Each value is a map from old permission ID to a PermissionMap holding the new ID and whether the
 * target is standard or custom. Nothing writes these maps after loading.
 */
package com.ixrotia.permission.sql;

import com.ixrotia.common.Installation;
import com.ixrotia.dom.DOMUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class MapPermissionToAuthorization {
    private static MapPermissionToAuthorization instance = null;
    /**
     * Static initializers run in textual order, so this map must be declared above the static
     * block; otherwise init would put entries into a null field.
     */
    private static Map permissions = new HashMap();

    static {
        instance = new MapPermissionToAuthorization();
    }
    
    private MapPermissionToAuthorization() {
        init();
    }
    
    static MapPermissionToAuthorization getInstance() {
        return instance;
    }
    
    private void init() {
        File file = new File(
                Installation.getInstallDir() + 
                File.separator + 
                "config" +
                File.separator +
                "map_permission_to_authorization.xml");
        Document doc = DOMUtils.getXMLDocumentFromFile(file);
        // getElementsByTagName matches space-map elements at any depth, in document order; if two
        // share an object-type, the later one replaces the earlier at the final put.
        NodeList nodeList = doc.getElementsByTagName("space-map");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // Each space-map needs an object-type attribute, because getNamedItem returns null
            // when it is absent.
            String objecttype = node.getAttributes().getNamedItem("object-type").getNodeValue();
            NodeList childNodes = node.getChildNodes();
            Map permission = new HashMap();
            // Only direct children are scanned, and text or other nodes fail both name checks; a
            // repeated old-permission-id keeps the last mapping.
            for (int k = 0; k < childNodes.getLength(); k++) {
              Node child = childNodes.item(k);
              if (child.getNodeName().equals("standard-permission-map")) {
                  String oldPermissionID = child.getAttributes().getNamedItem("old-permission-id").getNodeValue();
                  String newPermissionID = child.getAttributes().getNamedItem("new-permission-id").getNodeValue(); 
                  permission.put(oldPermissionID, new PermissionMap(oldPermissionID, newPermissionID, true));
              } else if (child.getNodeName().equals("custom-permission-map")) {
                  String oldPermissionID = child.getAttributes().getNamedItem("old-permission-id").getNodeValue();
                  String newPermissionID = child.getAttributes().getNamedItem("new-permission-id").getNodeValue(); 
                  permission.put(oldPermissionID, new PermissionMap(oldPermissionID, newPermissionID, false));
              }
            }
            permissions.put(objecttype, permission);
        }
    }
    
    public PermissionMap getPermission(String objecttype, String oldpermission) {
        // Any type containing the substring is folded to one key, so "a:epi:style:epi:b" is looked
        // up as "epi:style:epi"; an unknown type or an unmapped old ID yields null.
        if (objecttype.indexOf("epi:style:epi") != -1) objecttype = "epi:style:epi";
        Map permission = (Map) permissions.get(objecttype);
        if (permission == null) {
            return null;
        } else {
            return (PermissionMap) permission.get(oldpermission);
        }
    }
    
    /**
     * One mapping row: standard is true for standard-permission-map entries and false for
     * custom-permission-map entries.
     */
    class PermissionMap {
        String oldPermissionID;
        String newPermissionID;
        boolean standard;
        
        PermissionMap(String oldID, String newID, boolean standardPermission) {
            oldPermissionID = oldID;
            newPermissionID = newID;
            standard = standardPermission;
        }
        
        public String getOldPermissionID() {
            return oldPermissionID;
        }
        
        public String getNewPermissionID() {
            return newPermissionID;
        }
        
        public boolean isStandard() {
            return standard;
        }
    }
}
