/*
 * Turns one BrandingValue into a "branding" XML element with a child element for each property
 * that is set, and attaches it to the document fragment inherited from DOMGenerator. The public
 * visitBranding creates the element and attaches it, and the private overload then fills it. The
 * type is always written. Site, style, theme, template, menu item, cell and page are written only
 * when non-null, in that fixed order. A guest-user flag follows for every type except the two
 * console-theme types.
 */
package com.ixrotia.template;

import com.ixrotia.deployment.DOMGenerator;
import com.ixrotia.deployment.DeploymentLogger;
import com.garderen.portal.log.LogWrapper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BrandingDOMGenerator extends DOMGenerator
{
	/**
	 * Holds the Class object handed to the logger; the LOG initializer fills it through
	 * classForName on first use.
	 */
	static Class brandingDOMGeneratorClass;
	private static final LogWrapper LOG = new LogWrapper((brandingDOMGeneratorClass == null) ? (brandingDOMGeneratorClass = classForName("com.ixrotia.template.BrandingDOMGenerator")) : brandingDOMGeneratorClass, "com.ixrotia.template");
	/**
	 * Tag names for the generated elements; each *-uid element holds the getUID() string of the
	 * matching branding property.
	 */
	public static final String BRANDING_LIST_NODE = "branding-list";
	public static final String BRANDING_NODE = "branding";
	public static final String BRANDING_TYPE = "branding-type";
	public static final String STYLE_UID = "style-uid";
	public static final String THEME_UID = "theme-uid";
	public static final String SITE_UID = "site-uid";
	public static final String TEMPLATE_UID = "template-uid";
	public static final String MENUITEM_UID = "menuitem-uid";
	public static final String CELL_ID = "cell-id";
	public static final String GUEST_USER = "guest-user";
	public static final String PAGE_UID = "page-uid";
	
	/**
	 * Constructor.
	 * @param document the document to which appended
	 */
	public BrandingDOMGenerator(Document document, DeploymentLogger logger)
	{
		super(document, logger);
	}
	
	
	/**
	 * Appends a new branding element to the shared fragment before filling it, so visiting the
	 * same value twice yields two sibling elements.
	 */
	public void visitBranding(BrandingValue branding)
	{
		Element node = document.createElement(BRANDING_NODE);
		fragment.appendChild(node);
		visitBranding(node, branding);
	}
	
	/**
	 * Children are appended in the order of the blocks below, so readers of the output see a
	 * stable element order.
	 */
	private void visitBranding(Element node, BrandingValue branding)
	{
		// branding type
		Element item = document.createElement(BRANDING_TYPE);
		// The type must be non-null, since getType() is also dereferenced by the guest-user check
		// at the end of this method.
		item.appendChild(document.createTextNode(branding.getType()));
		node.appendChild(item);
		
		// site
		if (branding.getSite() != null) {
			item = document.createElement(SITE_UID);
			item.appendChild(document.createTextNode(branding.getSite().getUID()));
			node.appendChild(item);
		}
		
		// style
		if (branding.getStyle() != null) {
			item = document.createElement(STYLE_UID);
			item.appendChild(document.createTextNode(branding.getStyle().getUID()));
			node.appendChild(item);
		}
		
		// theme
		if (branding.getTheme() != null) {
			item = document.createElement(THEME_UID);
			item.appendChild(document.createTextNode(branding.getTheme().getUID()));
			node.appendChild(item);
		}
		
		// template
		if (branding.getTemplate() != null) {
			item = document.createElement(TEMPLATE_UID);
			item.appendChild(document.createTextNode(branding.getTemplate().getUID()));
			node.appendChild(item);
		}
		
		// menuitem
		if (branding.getMenuItem() != null) {
			item = document.createElement(MENUITEM_UID);
			item.appendChild(document.createTextNode(branding.getMenuItem().getUID()));
			node.appendChild(item);
		}
		
		// cell id
		if (branding.getCellID() != null) {
			// The cell id is already a string and is written as given, not through getUID().
			item = document.createElement(CELL_ID);
			item.appendChild(document.createTextNode(branding.getCellID()));
			node.appendChild(item);
		}
		
		// page
		if (branding.getPage() != null) {
			item = document.createElement(PAGE_UID);
			item.appendChild(document.createTextNode(branding.getPage().getUID()));
			node.appendChild(item);
		}
		
		// guest user flag
		if (!branding.getType().equals("site-console-theme")
				&& !branding.getType().equals("system-console-theme")) {
			item = document.createElement(GUEST_USER);
			item.appendChild(document.createTextNode(String.valueOf(branding.isGuestUser())));
			node.appendChild(item);
		}
		
	}


    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
     * lookup can run inside a static field initializer.
     */
    static Class classForName(String className) { try
      { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
