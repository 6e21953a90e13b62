/*
 * Turns one component DOM element into a serializable description of an admin component. The
 * constructor reads and checks the attributes first, then reads the trail, displays, actions,
 * console-menu and permission child elements into config objects. It throws
 * UnrecognizedNodeException at the first rule broken, so a caller never gets back a half-built
 * instance. The getters only expose what the constructor built. The validation XML bytes, an
 * opaque configuration and a version are attached afterwards through the protected setters, and
 * each stays null until its setter is called.
 */
package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.deployment.Version;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contains the information belonging to a particular component.
 */
public class AdminComponentConfiguration implements Serializable
{
	/**
	 * Java serialization checks this value when reading an instance back, so it must stay the same
	 * for as long as older serialized instances should still load.
	 */
	private static final long serialVersionUID = 1L;

	//component element info
	public static final String XML_ELE_COMPONENT                  = "component";

	//sub element info
	public static final String XML_ELE_TRAIL                      = "trail";
	public static final String XML_ELE_BREADCRUMB                 = "breadcrumb";
	public static final String XML_ELE_ICON                       = "icon";
	public static final String XML_ELE_DISPLAYS                   = "displays";
	public static final String XML_ELE_DISPLAY                    = "display";
	public static final String XML_ELE_DISPLAY_REF                = "display-ref";
	public static final String XML_ELE_ACTIONS                    = "actions";
	public static final String XML_ELE_ACTION                     = "action";
	public static final String XML_ELE_PERMISSION                 = "permission";
	public static final String XML_ELE_CONSOLE_MENU               = "console-menu";
	public static final String XML_ELE_MENU                       = "menu";
	public static final String XML_ELE_MENU_REF                   = "menu-ref";
	public static final String XML_ELE_MENU_ITEM                  = "menu-item";

	//component attr info
	public static final String XML_ATTR_ID                        = "id";
	public static final String XML_ATTR_TITLE                     = "title";
	public static final String XML_ATTR_TITLE_KEY                 = "title-i18n-key";
	public static final String XML_ATTR_DESCRIPTION               = "description";
	public static final String XML_ATTR_DESCRIPTION_kEY           = "description-i18n-key";
	public static final String XML_ATTR_TYPE                      = "type";
	/**
	 * The two header flags below are only accepted when the type attribute is
	 * VGN:HEADER_COMPONENT_TYPE; the constructor rejects them on any other type.
	 */
	public static final String XML_ATTR_IS_SERVER_CONSOLE_DEFAULT_ADMIN_HEADER        = "is-server-console-default-admin-header";
	public static final String XML_ATTR_IS_SITE_CONSOLE_DEFAULT_ADMIN_HEADER           = "is-site-console-default-admin-header";
	public static final String XML_ATTR_IS_DEFAULT_FOR_SERVER_ADMINS           = "is-default-for-server-admins";
	public static final String XML_ATTR_IS_DEFAULT_FOR_DELEGATED_SERVER_ADMINS = "is-default-for-delegated-server-admins";
	public static final String XML_ATTR_IS_DEFAULT_FOR_SITE_ADMINS             = "is-default-for-site-admins";
	public static final String XML_ATTR_IS_DEFAULT_FOR_DELEGATED_SITE_ADMINS   = "is-default-for-delegated-site-admins";
	public static final String XML_ATTR_IS_DEFAULT_FOR_TEAMSPACE_ADMINS        = "is-default-for-teamspace-admins";
	public static final String XML_ATTR_IS_UNDEPLOYABLE                        = "is-undeployable";
	public static final String XML_ATTR_BUNDLE_ID                 = "bundleid";
	public static final String XML_ATTR_INSTALLER                 = "installer";
	public static final String XML_ATTR_UPGRADER                  = "upgrader";
	public static final String XML_ATTR_UNINSTALLER               = "uninstaller";
	public static final String XML_ATTR_DEFAULT_DISPLAY_ID        = "default-display-id";


   /**
    * uid, title, description, bundleID and defaultDisplayID are never empty after construction,
    * because the constructor throws when any of them is blank.
    */
   protected String uid;
   protected String title;
   protected String titleKey;
   protected String description;
   protected String descriptionKey;
   /**
    * Holds exactly one of two values: VGN:STANDARD_COMPONENT_TYPE, used when the attribute is
    * absent or empty, or VGN:HEADER_COMPONENT_TYPE; anything else is rejected.
    */
   protected String type;
   /**
    * Both header flags can be true only when type is VGN:HEADER_COMPONENT_TYPE.
    */
   protected boolean isServerConsoleDefaultAdminHeader = false;
   protected boolean isSiteConsoleDefaultAdminHeader = false;
   protected String bundleID;
   protected String defaultDisplayID;
   /**
    * The three class-name fields are null rather than empty when their attribute is missing or
    * blank, so callers test for null.
    */
   protected String installerClass;
   protected String upgraderClass;
   protected String uninstallerClass;
   /**
    * Each default-for flag is true only when its attribute reads "true" in any letter case; a
    * missing attribute or a value such as "yes" or "1" leaves it false.
    */
   protected boolean isDefaultForServerAdmins = false;
   protected boolean isDefaultForDelegatedServerAdmins = false;
   protected boolean isDefaultForSiteAdmins = false;
   protected boolean isDefaultForDelegatedSiteAdmins = false;
   protected boolean isDefaultForTeamspaceAdmins = false;
   /**
    * Starts true and becomes false only when the attribute equals "false" in any letter case, so a
    * missing or unrecognised value keeps the component undeployable.
    */
   protected boolean isUndeployable = true;

   /**
    * The list fields hold raw ArrayLists of the matching *Config objects in document order.
    * breadcrumbs, displays, displayRefs, actions, menus, menuRefs and menuItems are all non-null
    * after construction. icon is null when there is no trail element, and perm is null when there
    * is no permission element.
    */
   protected ArrayList breadcrumbs = null;
   protected IconConfig icon = null;
   protected ArrayList displays = null;
   protected ArrayList displayRefs = null;
   protected ArrayList actions = null;
   protected ArrayList menus = null;
   protected ArrayList menuRefs = null;
   protected ArrayList menuItems = null;
   protected PermissionConfig perm = null;
   /**
    * Set only through setValidationXMLBytes; the caller's array reference is stored and later
    * returned as is.
    */
   protected byte[] validationXMLBytes = null;

   /**
    * An opaque payload supplied after construction through setConfiguration; this class never
    * reads it.
    */
   protected Serializable configuration = null;

   protected Version version = null;

   /**
    * Checks run in a fixed order: element tag, then the required attributes, then the flags and
    * optional attributes, then the trail, displays, actions, console menu and permission. The
    * first failure ends construction with UnrecognizedNodeException.
    */
   public AdminComponentConfiguration(Node xmlComponentNode) throws UnrecognizedNodeException
   {
      // The cast comes before the null check; a null node casts to a null Element and is then
      // rejected below.
      Element xmlComponentEle = (Element)xmlComponentNode;

      //verify the component element exists
      if ((xmlComponentEle == null) || (!"component".equals(xmlComponentEle.getTagName())))
      {
         // The literal "component" is the same value as XML_ELE_COMPONENT.
         throw new UnrecognizedNodeException("component element doesn't exist in the xml.");
      }

      //read id.  this is required.
      this.uid = xmlComponentEle.getAttribute(XML_ATTR_ID);
      // DOM getAttribute returns an empty string for a missing attribute, so this emptiness test
      // is what catches both an absent and a blank id.
      if (StringUtils.isEmpty(uid))
      {
         throw new UnrecognizedNodeException("component doesn't have the id attribute in the xml.");
      }

      //read title.  this is required.
      this.title = xmlComponentEle.getAttribute(XML_ATTR_TITLE);
      if (StringUtils.isEmpty(title))
      {
         throw new UnrecognizedNodeException("component doesn't have the title attribute in the xml.");
      }

      //read description.  this is required.
      this.description = xmlComponentEle.getAttribute(XML_ATTR_DESCRIPTION);
      if (StringUtils.isEmpty(description))
      {
         throw new UnrecognizedNodeException("component doesn't have the description attribute in the xml.");
      }

      //read bundle ID.  this is required.
      this.bundleID = xmlComponentEle.getAttribute(XML_ATTR_BUNDLE_ID);
      if (StringUtils.isEmpty(bundleID))
      {
         throw new UnrecognizedNodeException("component doesn't have the bundleid attribute in the xml.");
      }

      //read default display ID.  this is required.
      this.defaultDisplayID = xmlComponentEle.getAttribute(XML_ATTR_DEFAULT_DISPLAY_ID);
      if (StringUtils.isEmpty(defaultDisplayID))
      {
         throw new UnrecognizedNodeException("component doesn't have the " + XML_ATTR_DEFAULT_DISPLAY_ID
                                            + " attribute in the xml.");
      }

      // read the default-for-admins flags. If not set, they default to false
      this.isDefaultForServerAdmins = new Boolean(
        xmlComponentEle.getAttribute(XML_ATTR_IS_DEFAULT_FOR_SERVER_ADMINS)).booleanValue();
	  // Boolean(String) is true only for "true" ignoring case. The empty string that getAttribute
	  // gives for a missing attribute therefore yields false, which is how each flag defaults to
	  // false.
	  this.isDefaultForDelegatedServerAdmins = new Boolean(
        xmlComponentEle.getAttribute(XML_ATTR_IS_DEFAULT_FOR_DELEGATED_SERVER_ADMINS)).booleanValue();
      this.isDefaultForSiteAdmins = new Boolean(
        xmlComponentEle.getAttribute(XML_ATTR_IS_DEFAULT_FOR_SITE_ADMINS)).booleanValue();
	  this.isDefaultForDelegatedSiteAdmins = new Boolean(
        xmlComponentEle.getAttribute(XML_ATTR_IS_DEFAULT_FOR_DELEGATED_SITE_ADMINS)).booleanValue();
      this.isDefaultForTeamspaceAdmins = new Boolean(
        xmlComponentEle.getAttribute(XML_ATTR_IS_DEFAULT_FOR_TEAMSPACE_ADMINS)).booleanValue();

      //read title i18n key.  this is optional.
      this.titleKey = StringUtils.isEmpty(xmlComponentEle.getAttribute(XML_ATTR_TITLE_KEY)) ? null : xmlComponentEle.getAttribute(XML_ATTR_TITLE_KEY);

      //read description i18n key.  this is optional.
      this.descriptionKey = StringUtils.isEmpty(xmlComponentEle.getAttribute(XML_ATTR_DESCRIPTION_kEY)) ? null : xmlComponentEle.getAttribute(XML_ATTR_DESCRIPTION_kEY);

      //read component type.  this is optional - defaults to standard
      this.type = StringUtils.isEmpty(xmlComponentEle.getAttribute(XML_ATTR_TYPE)) ? "VGN:STANDARD_COMPONENT_TYPE" : xmlComponentEle.getAttribute(XML_ATTR_TYPE);
      // The default is applied before this test, so an absent type passes as standard, while for
      // example "VGN:OTHER" is rejected here.
      if (!type.equals("VGN:STANDARD_COMPONENT_TYPE") && !type.equals("VGN:HEADER_COMPONENT_TYPE"))
      {
         throw new UnrecognizedNodeException("component has an invalid value for the type attribute.");
      }

      // read the server console default admin header flag. If not set, the header defaults to false
      // However, the default header can only be flagged for a component with type VGN:HEADER_COMPONENT_TYPE
      this.isServerConsoleDefaultAdminHeader = new Boolean(xmlComponentEle.getAttribute(XML_ATTR_IS_SERVER_CONSOLE_DEFAULT_ADMIN_HEADER)).booleanValue();
      // Example: type left at the standard default with
      // is-server-console-default-admin-header="true" fails here, while the same flag on a
      // header-type component is kept.
      if (!type.equals("VGN:HEADER_COMPONENT_TYPE") && isServerConsoleDefaultAdminHeader)
      {
         throw new UnrecognizedNodeException(XML_ATTR_IS_SERVER_CONSOLE_DEFAULT_ADMIN_HEADER + " attribute has " +
               "no meaning unless the type attribute is set to VGN:HEADER_COMPONENT_TYPE.");
      }

      // read the site console default admin header flag. If not set, the header defaults to false
      // However, the default header can only be flagged for a component with type VGN:HEADER_COMPONENT_TYPE
      this.isSiteConsoleDefaultAdminHeader = new Boolean(xmlComponentEle.getAttribute(XML_ATTR_IS_SITE_CONSOLE_DEFAULT_ADMIN_HEADER)).booleanValue();
      // Same rule as the server-console flag, checked separately so the message names the
      // attribute that caused the failure.
      if (!type.equals("VGN:HEADER_COMPONENT_TYPE") && isSiteConsoleDefaultAdminHeader)
      {
         throw new UnrecognizedNodeException(XML_ATTR_IS_SITE_CONSOLE_DEFAULT_ADMIN_HEADER + " attribute has " +
               "no meaning unless the type attribute is set to VGN:HEADER_COMPONENT_TYPE.");
      }

      //read is-undeployable.  this is optional - defaults to true
      String isUndeployableAttr = xmlComponentEle.getAttribute(XML_ATTR_IS_UNDEPLOYABLE);
      // getAttribute gives "" rather than null for a missing attribute, so in practice only the
      // lowercase comparison decides. "FALSE" clears the flag; "no" leaves it true.
      if (isUndeployableAttr != null && "false".equals(isUndeployableAttr.toLowerCase()))
      {
         this.isUndeployable = false;
      }

	  //read installer.  this is optional.
      this.installerClass = StringUtils.isEmpty(xmlComponentEle.getAttribute(XML_ATTR_INSTALLER)) ? null : xmlComponentEle.getAttribute(XML_ATTR_INSTALLER);

	  //read upgrader.  this is optional.
      this.upgraderClass = StringUtils.isEmpty(xmlComponentEle.getAttribute(XML_ATTR_UPGRADER)) ? null : xmlComponentEle.getAttribute(XML_ATTR_UPGRADER);

	  //read uninstaller.  this is optional.
      this.uninstallerClass = StringUtils.isEmpty(xmlComponentEle.getAttribute(XML_ATTR_UNINSTALLER)) ? null : xmlComponentEle.getAttribute(XML_ATTR_UNINSTALLER);

      //trail element.  this is optional.
      NodeList nodeList = xmlComponentEle.getElementsByTagName(XML_ELE_TRAIL);
      // getElementsByTagName searches all descendants in document order, so only the first trail
      // element found anywhere under the component is used, and breadcrumbs may sit at any depth
      // beneath it.
      if (nodeList.getLength() > 0)
      {
         //breadcrumb elements.  0 or more may exist.
         NodeList breadcrumbList = ((Element)nodeList.item(0)).getElementsByTagName(XML_ELE_BREADCRUMB);
         int breadcrumbsSize = breadcrumbList.getLength();
         // Breadcrumbs keep document order, and an empty trail gives an empty list rather than
         // null.
         this.breadcrumbs = new ArrayList(breadcrumbsSize);
         for (int i = 0; i < breadcrumbsSize; i++)
         {
            this.breadcrumbs.add(new BreadcrumbConfig(breadcrumbList.item(i)));
         }

         //icon element.  this is optional.
         NodeList iconList = ((Element)nodeList.item(0)).getElementsByTagName(XML_ELE_ICON);
         //we don't want more than one icon to be defined.
         if (iconList.getLength() > 1)
         {
            // The count covers icon elements at any depth under the trail, so two icons anywhere
            // inside it are rejected.
            throw new UnrecognizedNodeException("trail can only have zero or one icon element defined.");
         }
         // When the trail has no icon, item(0) returns null under the DOM NodeList contract, and
         // that null is what is passed to IconConfig.
         this.icon = new IconConfig(iconList.item(0));
      }
      else
      {
         // An empty list rather than null lets callers iterate getBreadcrumbs() without a null
         // check.
         this.breadcrumbs = new ArrayList(0);

         this.icon = null;
      }

      //displays element.  this is required.
      nodeList = xmlComponentEle.getElementsByTagName(XML_ELE_DISPLAYS);
      // Only the first displays element is read, and having none is fatal, unlike the trail and
      // actions elements.
      if (nodeList.getLength() > 0)
      {
         //display element.  at least one must exist.
         NodeList displayList = ((Element)nodeList.item(0)).getElementsByTagName(XML_ELE_DISPLAY);
         int displaysSize = displayList.getLength();
         // A displays element without any display descendant is rejected, so displays always holds
         // at least one DisplayConfig.
         if (displaysSize > 0)
         {
            this.displays = new ArrayList(displaysSize);
            for (int i = 0; i < displaysSize; i++)
            {
               this.displays.add(new DisplayConfig(displayList.item(i)));
            }
         }
         else
         {
            throw new UnrecognizedNodeException("displays doesn't have at least one display element in the xml.");
         }

         //verify that the defaultDisplayID is defined in one of the display sections
         boolean defaultDisplayFound = false;
         // Stops at the first match. Example: with default-display-id="main" and displays "list"
         // then "main", the loop ends after the second entry with the flag true. The check needs
         // displays to be fully built first.
         for (Iterator i = this.displays.iterator(); i.hasNext() && !defaultDisplayFound;)
         {
            defaultDisplayFound = this.defaultDisplayID.equals(((DisplayConfig)i.next()).getID());
         }
         if (!defaultDisplayFound)
         {
            throw new UnrecognizedNodeException(
             "displays doesn't contain a display corresponding to the ID defined in default-display-id.");
         }

         //display-ref elements.  0 or more may exist.
         NodeList displayRefList = ((Element)nodeList.item(0)).getElementsByTagName(XML_ELE_DISPLAY_REF);
         if (displayRefList.getLength() > 0)
         {
            // Display refs are read from the same first displays element, in document order.
            this.displayRefs = new ArrayList(displayRefList.getLength());
            for (int i = 0; i < displayRefList.getLength(); i++)
            {
               this.displayRefs.add(new DisplayRefConfig(displayRefList.item(i)));
            }
         }
         else
         {
            this.displayRefs = new ArrayList(0);
         }
      }
      else
      {
         throw new UnrecognizedNodeException("component doesn't have the displays element in the xml.");
      }

      //actions element.  this is optional.
      nodeList = xmlComponentEle.getElementsByTagName(XML_ELE_ACTIONS);
      // Actions are optional; without an actions element the list is empty rather than null.
      if (nodeList.getLength() > 0)
      {
         //action element.  0 or more may exist.
         NodeList actionList = ((Element)nodeList.item(0)).getElementsByTagName(XML_ELE_ACTION);
         int actionsSize = actionList.getLength();
         this.actions = new ArrayList(actionsSize);
         for (int i = 0; i < actionsSize; i++)
         {
            this.actions.add(new ActionConfig(actionList.item(i)));
         }
      }
      else
      {
         this.actions = new ArrayList(0);
      }

      //console menu element.  this is optional.
      nodeList = xmlComponentEle.getElementsByTagName(XML_ELE_CONSOLE_MENU);
      // All three menu lists are created before the presence check, so their getters return empty
      // lists when there is no console-menu element.
      this.menus = new ArrayList(1);
      this.menuRefs = new ArrayList(1);
      this.menuItems = new ArrayList(1);
      if (nodeList.getLength() > 0)
      {
        // Unlike the other sections, only the direct children of the first console-menu are
        // examined. Text, comment and other nodes match none of the names and are skipped, and
        // menus nested deeper are left to MenuConfig.
        NodeList consoleMenuList = nodeList.item(0).getChildNodes();
        for (int i=0; i<consoleMenuList.getLength(); i++)
        {
            Node node = consoleMenuList.item(i);
            if (node.getNodeName().equals(XML_ELE_MENU))
                this.menus.add(new MenuConfig(node));
            else if (node.getNodeName().equals(XML_ELE_MENU_REF))
                this.menuRefs.add(new MenuRefConfig(node));
            else if (node.getNodeName().equals(XML_ELE_MENU_ITEM))
                this.menuItems.add(new MenuItemConfig(node));
        }
      }

      //permission element. optional
      nodeList = xmlComponentEle.getElementsByTagName(XML_ELE_PERMISSION);
      // Because getElementsByTagName searches the whole subtree, the first permission element in
      // document order anywhere under the component is the one used.
      if (nodeList.getLength() > 0)
      {
         this.perm = new PermissionConfig(nodeList.item(0));
      }
   }

   public String getUID()               { return this.uid;               }
   public String getTitle()             { return this.title;             }
   public String getTitleKey()          { return this.titleKey;          }
   public String getDescription()       { return this.description;       }
   public String getDescriptionKey()    { return this.descriptionKey;    }
   public String getComponentType()     { return this.type;              }
   public boolean isServerConsoleDefaultAdminHeader()    { return this.isServerConsoleDefaultAdminHeader; }
   public boolean isSiteConsoleDefaultAdminHeader()    { return this.isSiteConsoleDefaultAdminHeader; }
   public String getBundleID()          { return this.bundleID;          }
   public String getDefaultDisplayID()  { return this.defaultDisplayID;  }
   public String getInstallerClassName()   { return this.installerClass;     }
   public String getUpgraderClassName()    { return this.upgraderClass;     }
   public String getUninstallerClassName() { return this.uninstallerClass;  }
   public boolean isDefaultForServerAdmins() { return this.isDefaultForServerAdmins; }
   public boolean isDefaultForDelegatedServerAdmins() { return this.isDefaultForDelegatedServerAdmins; }
   public boolean isDefaultForSiteAdmins() { return this.isDefaultForSiteAdmins; }
   public boolean isDefaultForDelegatedSiteAdmins() { return this.isDefaultForDelegatedSiteAdmins; }
   public boolean isDefaultForTeamspaceAdmins() { return this.isDefaultForTeamspaceAdmins; }
   public boolean isUndeployable()      { return this.isUndeployable;    }
   /**
    * The list getters return the internal ArrayLists themselves, so a caller that changes a
    * returned list changes this configuration.
    */
   public List getBreadcrumbs()         { return this.breadcrumbs;       }
   public IconConfig getIcon()          { return this.icon;              }
   public List getDisplays()            { return this.displays;          }
   public List getDisplayRefs()         { return this.displayRefs;       }
   public List getActions()             { return this.actions;           }
   public List getConsoleMenus()        { return this.menus;           }
   public List getConsoleMenuRefs()        { return this.menuRefs;           }
   public List getConsoleMenuItems()        { return this.menuItems;           }
   public PermissionConfig getPermission()     { return this.perm;            }

   /**
    * Protected, so only subclasses or classes in this package attach the validation XML after
    * construction; the value stays null until then.
    */
   protected void setValidationXMLBytes(byte[] validationXMLBytes)
   {
      this.validationXMLBytes = validationXMLBytes;
   }

   public byte[] getValidationXMLBytes()
   {
      return validationXMLBytes;
   }

   /**
    * Any Serializable payload may be stored, and it is serialized together with this object.
    */
   protected void setConfiguration(Serializable configuration)
   {
      this.configuration = configuration;
   }

   /**
    * Returns null until setConfiguration has been called.
    */
   public Serializable getConfiguration()
   {
      return configuration;
   }

   /**
    * The version is not read from the XML; it must be supplied separately after construction.
    */
   protected void setVersion(Version version)
   {
	  this.version = version;
   }

   /**
    * Returns null until setVersion has been called.
    */
   public Version getVersion()
   {
	  return this.version;
   }
}
