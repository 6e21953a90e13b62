/*
 * Renders one HTML table cell that shows a single property of the entity found in args under
 * "cellData". The constructor fixes which property is shown, whether a bold CSS class is added,
 * and an optional link and link target. getCellHtml reads the property, swaps a "domain" realm ID
 * for that realm's title, and escapes the text. It wraps the text in the link, which carries the
 * entity UID as epi_itemUID.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.Realm;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.entity.Entity;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * This cell is used to show a property for an entity
 * 
 */

public class EntityPropertyCell extends NonSelectableTableCellAdapter
{
	
	private static final LogWrapper LOG = new LogWrapper((EntityPropertyCell.cachedClass == null) ? (cachedClass = classForName("com.ixrotia.taglib.html.table.EntityPropertyCell")) : EntityPropertyCell.cachedClass, "com.ixrotia.taglib.html.table");
	
	protected String propertyID;

	boolean applyCss; 
	
	String link;
	
	String linkTarget;
	
	public EntityPropertyCell(String propertyID, boolean applyCss, String link, String linkTarget)
	{
		this.propertyID = propertyID;
		this.applyCss = applyCss;
		this.link = link;
		this.linkTarget = linkTarget;
	}
	
	
	/**
	 * Returns the cell Html
	 * 
	 */
	
	public String getCellHtml(Map args)
	{
		StringBuffer html = new StringBuffer(150);				
		 
		Entity entity = (Entity)args.get("cellData");
		String property = null;
		// Any failure while reading the property counts as no value and gives an empty cell,
		// including a null value whose toString throws.
		try {
			property = entity.getProperty(propertyID).toString();
		} catch (Exception e) {
			property = null;
		}
		
		// For the "domain" property the value is a realm ID; show the realm title instead

		if (("domain").equals(propertyID)) {
			if (property != null) {
				String realmID = property;
				AuthenticationManager realmManager = AuthenticationManager.getDefaultAuthenticationManager();
				Realm realm = realmManager.getRealmByID(realmID);
				// An unknown realm ID also gives an empty cell rather than the raw ID.
				property = (realm == null) ? null : realm.getTitle();
			}
		}
		
		
		if (property != null)
		{
			html.append("<td nowrap ");
			if (applyCss==true)
			{
				html.append("class=\"font-list-item-bold\" ");
			}
			html.append(">");
			if (link != null) {
				// if there is a question mark, just replace epi_itemUID
				if (link.indexOf("?") != -1) {
					// The link field is overwritten here, so later calls on the same cell start
					// from the already rewritten URL.
					link = HtmlUtils.replaceParameterValue(link, "epi_itemUID", entity.getUID());
				} else {
					// append it
					link += HtmlUtils.addParameter("?d=0", "epi_itemUID", entity.getUID());
				}
				html.append("<a href=\"").append(link).append("\"");
				if (linkTarget != null) {
					html.append(" target=\"").append(linkTarget).append("\"");
				}
				html.append(">");
			}
			
			html.append(StringUtils.encodeXMLText(property));
			
			if (link != null) {
				html.append("</a>");
			}
			
			html.append("</td>");
		}
		else
		{
			// The non-breaking space keeps the empty cell visible in table layouts.
			html.append("<td>&nbsp;");			
			html.append("</td>");
		}
		
		return html.toString();
	}

static Class cachedClass;
static Class classForName(String className) { try { return Class.forName(className); } catch (ClassNotFoundException classnotfoundexception) { throw new NoClassDefFoundError(classnotfoundexception.getMessage()); } }
}
