/*
 * Builds a DOM fragment that describes portlet categories for deployment. Each call to
 * visitPortletCategory appends one category element to the inherited fragment, holding its uid, an
 * optional site uid, its title, an optional description and a module list with the UID of each
 * portlet in the category, then logs success for that category.
 */
package com.garderen.portal.portlet.management.external.deployment;

import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.deployment.DOMGenerator;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.i18n.format.FormattableString;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletCategory;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *
 * The PortletCategoryDOMGenerator is an implementation of the visitor pattern.
 * It is handed each PortletCategory to visit and generates the
 * corresponding DOM elements.
 */
public final class PortletCategoryDOMGenerator  extends DOMGenerator
{
	public static final String PORTLET_CATEGORY_LIST_NODE="display-category-list";
	static final String PORTLET_CATEGORY_NODE="display-category";
		static final String UID_NODE="uid";
		static final String SITE_UID_NODE="site-uid";
        static final String TITLE_NODE="title";
        static final String DESCRIPTION_NODE="description";
        static final String PORTLET_LIST_NODE="module-list";
            static final String PORTLET_UID_NODE="module-uid";


  static final String CONSTANT_FOR_ALL_PORTLET_CATEGORIES_ENABLED_IN_SERVER="all_system_categories";
 static final String CONSTANT_FOR_ALL_PORTLET_CATEGORIES_ENABLED_IN_SITE="all_custom_categories";


 static final String CONSTANT_FOR_SITE_OTHER_CATEGORY="Custom Other Category";
 static final String CONSTANT_FOR_SERVER_OTHER_CATEGORY="System Other Category";

  public PortletCategoryDOMGenerator(Document document, DeploymentLogger logger) {
		super(document,logger);
	}

	/**
	 * A null category is skipped silently, so nothing is appended or logged for it.
	 */
	public void visitPortletCategory(PortletCategory portletCategory) {
		if(portletCategory==null)
				return;
		// The category element is attached to the fragment before its children are built; children
		// added afterwards still appear inside it.
		Element portletCategoryElement=document.createElement(PORTLET_CATEGORY_NODE);
		fragment.appendChild(portletCategoryElement);


		Element uidElement=document.createElement(UID_NODE);
		uidElement.appendChild(document.createTextNode(portletCategory.getUID()));
		portletCategoryElement.appendChild(uidElement);
        // The site-uid element is written only when the category has a site UID, so categories
        // without one have no such element at all.
        String siteUID=portletCategory.getSiteUID();
        if(siteUID!=null)
        {
                Element siteUIDElement=document.createElement(SITE_UID_NODE);
                siteUIDElement.appendChild(document.createTextNode(siteUID));
		        portletCategoryElement.appendChild(siteUIDElement);
        }
		Element titleElement=document.createElement(TITLE_NODE);
		titleElement.appendChild(document.createTextNode(portletCategory.getTitle()));
		portletCategoryElement.appendChild(titleElement);

        // The description is optional in the same way: no element is written when it is null.
        if(portletCategory.getDescription()!=null)
        {
            Element descriptionElement=document.createElement(DESCRIPTION_NODE);
            descriptionElement.appendChild(document.createTextNode(portletCategory.getDescription()));
            portletCategoryElement.appendChild(descriptionElement);
		}

    // The module list is always written, so a category with no portlets yields an empty list
    // element.
    Element portletListElement=document.createElement(PORTLET_LIST_NODE);
		portletCategoryElement.appendChild(portletListElement);

    // With a page size of Integer.MAX_VALUE, all portlets are requested in one page, but the loop
    // still walks any further pages and tolerates a null iterator.
    PagedIterator pageIterator=portletCategory.getPortlets(Integer.MAX_VALUE);

    while(pageIterator!=null&&pageIterator.hasNextPage())
    {
      List portletList=pageIterator.nextPage();
      Iterator iterator=portletList.iterator();

			while(iterator.hasNext())
			{
					// Each entry is cast to Portlet and becomes one module-uid child, in iteration
					// order.
					Portlet portlet=(Portlet)iterator.next();
    		 	Element uidPortletElement=document.createElement(PORTLET_UID_NODE);
    		    uidPortletElement.appendChild(document.createTextNode(portlet.getUID()));
    		    portletListElement.appendChild(uidPortletElement);
			}
     }


        getLogger().logSuccess("PortletCategory",portletCategory.getUID(),new FormattableString(portletCategory.getTitle(), Locale.US));

    
	}
}
