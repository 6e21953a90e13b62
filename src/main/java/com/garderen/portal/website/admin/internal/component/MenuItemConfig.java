package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.deployment.UnrecognizedNodeException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used to parse the menu-item elements in a
 * component.xml file.  A menu item holds exactly one internal or external
 * link and cannot have sub-items.
 */
public class MenuItemConfig extends MenuConfig {
   private static final long serialVersionUID = 1;

   public static final String XML_ELE_INTERNAL_LINK = "internal-link";
   public static final String XML_ELE_EXTERNAL_LINK = "external-link";

   protected LinkConfig link = null;

   /*
    * Constructor
    * @param menuItemNode The menu-item DOM node
    * @exception UnrecognizedNodeException
    */
   MenuItemConfig(Node menuItemNode) throws UnrecognizedNodeException {
         // The superclass constructor runs first on the same node, so the inherited menus list is
         // already filled when the sub-item check below reads it.
         super(menuItemNode);

         Element xmlMenuItemEle = (Element)menuItemNode;
         NodeList nodes = xmlMenuItemEle.getChildNodes();

         // link type: 0 = internal, 1 = external
         for (int i=0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Only direct children are examined, and other child names are skipped. A second link
            // of either kind is rejected, so exactly one link survives.
            if (node.getNodeName().equals(XML_ELE_INTERNAL_LINK) && link==null) {
               link = new LinkConfig(node,LinkConfig.TYPE_INTERNAL);
            } else if (node.getNodeName().equals(XML_ELE_INTERNAL_LINK) && link!=null) {
               throw new UnrecognizedNodeException("can't have multiple links defined in menu-item element.");
            } else if (node.getNodeName().equals(XML_ELE_EXTERNAL_LINK) && link==null) {
               link = new LinkConfig(node,LinkConfig.TYPE_EXTERNAL);
            } else if (node.getNodeName().equals(XML_ELE_EXTERNAL_LINK) && link!=null) {
               throw new UnrecognizedNodeException("can't have multiple links defined in menu-item element.");
            }
         }

         // A menu-item with no link child is rejected as well, so getLink never returns null on a
         // built object.
         if (link==null) {
            throw new UnrecognizedNodeException("menu items must have either an internal or external link");
         }
         // A menu item is a leaf: any nested menus found by the superclass make the whole element
         // invalid.
         if (menus.size()>0) {
            throw new UnrecognizedNodeException("menu items cannot have sub-items");
         }
   }

   /*************************
    * Public Methods        *
    *************************/
   /**
    * returns a LinkConfig object
    * @return LinkConfig
    */
   public LinkConfig getLink() {
      return link;
   }
}
