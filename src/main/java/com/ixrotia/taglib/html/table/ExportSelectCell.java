package com.ixrotia.taglib.html.table;

import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 *
 * This cell extends SelectCell and marks system components, which cannot be exported
 *
 */

public class ExportSelectCell extends SelectCell {

	private static final LogWrapper LOG = new LogWrapper((ExportSelectCell.cachedClass == null) ? (cachedClass = classForName("com.ixrotia.taglib.html.table.ExportSelectCell")) : ExportSelectCell.cachedClass, "com.ixrotia.taglib.html.table");

	protected String imagePath = HtmlUtils.getPath("portal.admin.image.path");
	protected UIDRegistry uidRegistry = UIDRegistry.getInstance();

	public ExportSelectCell(String cellPrefix, boolean assignAllGroupsToObject, boolean checked)
	{
		super(cellPrefix, assignAllGroupsToObject, checked);
	}

	/**
	 * This method checks if the uid being iterated is a system component.  If so,
	 * it writes an html table cell informing the admin that they cannot be exported
	 */

	public String getCellHtml(Map args)
	{
		// cellData must be a UniquelyIdentifiable. Only its UID is kept, and the object is fetched
		// again through the registry.
		String uid = ((UniquelyIdentifiable)args.get("cellData")).getUID();
		StringBuffer html = new StringBuffer(150);

		boolean isSystem = false;

		UniquelyIdentifiable ui = null;

		try {
			ui = this.uidRegistry.getObjectFromUID(uid);
		} catch (UIDException e) {
			// A failed lookup is only logged. ui stays null and is still passed to isSystem.
			LOG.error("ExportSelectCell.getCellHTML: Unable to retrieve object for UID " + uid, e);
		}

		isSystem = this.uidRegistry.isSystem(ui);

		// System components get a fixed icon instead of a selection control, so they cannot be
		// picked for export. Everything else renders exactly as in SelectCell.
		if (isSystem)
		{
			html.append("<td align=\"center\"><img src=\"" + imagePath + "/icons/icon_system_component.gif\" border=\"0\" alt=\"System components cannot be exported\" width=\"18\" height=\"18\" />");
			html.append("</td>");
			return html.toString();
		}

		return super.getCellHtml(args);

	}

static Class cachedClass;
static Class classForName(String className) { try { return Class.forName(className); } catch (ClassNotFoundException classnotfoundexception) { throw new NoClassDefFoundError(classnotfoundexception.getMessage()); } }
}
