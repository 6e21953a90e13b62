/*
 * Writes each visited Category as a "category" element appended to the fragment inherited from the
 * deployment DOMGenerator. The element holds the UID, the UID type, the URL, an optional
 * description and a list of item references, each given as a UID and a UID type. The category is
 * then logged as deployed. The constants name the element tags.
 */
package com.ixrotia.category;

import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.i18n.format.FormattableString;

import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes categories and their items as DOM elements for deployment.
 */
public class DOMGenerator extends com.ixrotia.deployment.DOMGenerator {

    public static final String CATEGORY_LIST_NODE = "category-list";
    
    public static final String CATEGORY_NODE = "category";
    
    public static final String UID_NODE = "uid";
    
    public static final String UID_TYPE_NODE = "uid-type";
    
    public static final String URL_NODE = "url";
    
    public static final String DESCRIPTION_NODE = "description";
    
    public static final String CATEGORY_ITEM_LIST_NODE = "category-item-list";

    public static final String CATEGORY_ITEM_NODE = "category-item";

    public DOMGenerator(Document document, DeploymentLogger logger) {
        super(document, logger);
    }

    public void visitCategory(Category category) {
        Element node = document.createElement(CATEGORY_NODE);
        // The element is attached to the fragment first and filled afterwards; children appended
        // later still end up under it.
        fragment.appendChild(node);
        
        Element item = document.createElement(UID_NODE);
        item.appendChild(document.createTextNode(category.getUID()));
        node.appendChild(item);
        
        item = document.createElement(UID_TYPE_NODE);
        item.appendChild(document.createTextNode(category.getUIDType()));
        node.appendChild(item);

        item = document.createElement(URL_NODE);
        item.appendChild(document.createTextNode(category.getUrl()));
        node.appendChild(item);
        
        // The description element is written only when the value is non-null. The first call may
        // load the description through CategoryManager and cache it, so the second call returns
        // the same value.
        if (category.getDescription() != null) {
	        item = document.createElement(DESCRIPTION_NODE);
	        item.appendChild(document.createTextNode(category.getDescription()));
	        node.appendChild(item);
        }
        
		// The category's iterator walks a snapshot of its UID-to-type map and yields one
		// CategoryItem per entry. An empty category still gets an empty item-list element.
		Element content = document.createElement(CATEGORY_ITEM_LIST_NODE);
		CategoryItem categoryItem;
		Element categoryElement;
        for (Iterator i = category.iterator(); i.hasNext(); ) {
        	categoryItem = (CategoryItem)i.next();
        	
            categoryElement = document.createElement(CATEGORY_ITEM_NODE);

            item = document.createElement(UID_NODE);
            item.appendChild(document.createTextNode(categoryItem.getUID()));
            categoryElement.appendChild(item);

            item = document.createElement(UID_TYPE_NODE);
            item.appendChild(document.createTextNode(categoryItem.getUIDType()));
            categoryElement.appendChild(item);
            
            content.appendChild(categoryElement);
        }
        node.appendChild(content);

        // Reports success under the "Categories" label with the category UID and its title,
        // formatted for the US locale.
        getLogger().logSuccess("Categories", category.getUID(), new FormattableString(category.getTitle(), Locale.US));
    }
}
