package com.nortafen.hef.portlet.billingnotes;

import com.nortafen.hef.html.HtmlTable;
import com.nortafen.hef.html.HtmlTableCellRenderer;
import com.nortafen.hef.html.TDAttributes;
import com.nortafen.hef.swing.table.SortTableModelInterface;

/** This class decorates call values by computing a link based on the namespace and passed in cell values. */
public class ScreenChangeLinkCellRenderer extends org.apache.ecs.StringElement implements HtmlTableCellRenderer
{
	/** The cell attributes. */
	TDAttributes mTableCellAttributes = new TDAttributes();

	/** The permissions for this users. */
	private UserPermission[] permissions;

	/** The provider of each model row, used to look up edit permission. */
	private String[] providers;

	private String namespace = "";
	private boolean displayCreateTab = true;

	static final String VALUE_HASHCODE = ScreenChangeLinkCellRenderer.class.getName() + "VALUE_HASHCODE";

	public ScreenChangeLinkCellRenderer (String namespace)
	{
		this.namespace = namespace;
	}

	public void setAllowedUsers(UserPermission[] permissions)
	{
		this.permissions = permissions;
	}

	public void setProviders(String[] providers)
	{
		this.providers = providers;
	}
	public void setDispalyCreateTab(boolean isActive)
	{
		this.displayCreateTab = isActive;
	}


	/** This returns the element to render for this row, column, and value. */
	public Object getTableCellElement(
		HtmlTable table,
		Object value,
		int row,
		int column)
	{
		// One instance renders every cell, so the previous cell's element is removed before the
		// new text is added under the same key.
		removeElement(VALUE_HASHCODE);
		String display = escapeHtml(value.toString());
		String text = "";

		String provider = null;
		// Maps the view row to the model row so a sorted table still finds the right provider; the
		// model row is also what the tab change call receives.
		int newRow = ((SortTableModelInterface)table.getModel()).getModelRow(row);
		if (providers != null && providers.length > newRow) {
			provider = providers[newRow];
		}
		// A link appears only when the row's provider may edit and the create tab is shown;
		// otherwise the escaped text is shown plain.
		if(getEditable(provider) && displayCreateTab) {
			text = "<a href=\"javascript:" + this.namespace +
			"_changeTab(" +
			"0, " +
			newRow +
			")\">"+display+"</a>";
		} else {
			text = display;
		}

		addElement(VALUE_HASHCODE, text);
		return this;
	}


	/** Return the TDAttributes to use for each cell. */
	public TDAttributes getTableCellAttributes()
	{
		return mTableCellAttributes;
	}

	/** Set the TDAttributes to use for each cell. */
	public void setTableCellAttributes(TDAttributes tableCellAttributes)
	{
		mTableCellAttributes = tableCellAttributes;
	}

	/** This returns the TDAttributes to use for this row, column, and value. */
	public TDAttributes getTableCellAttributes(
		HtmlTable table,
		Object value,
		int row,
		int column)
	{
		return mTableCellAttributes;
	}

	/**
	 * Escapes the five HTML-special characters, e.g. a<b&c becomes a&lt;b&amp;c, so the value is
	 * shown as text inside the link.
	 */
	private static String escapeHtml(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private boolean getEditable(String userid)
	{
		boolean editable=false;
		if(userid != null && permissions != null && permissions.length >0)
		{
			for (int i = 0; i < permissions.length; i++)
			{
				// Edit is granted only on an exact, case-sensitive "Yes"; the first matching code
				// with "Yes" returns at once.
				if(	permissions[i].getCode().equals(userid)  && permissions[i].getAllowEdit() != null)
				{
					if(permissions[i].getAllowEdit().equals("Yes"))
					{
						editable=true;
						return editable;
					}
				}
			}
		}
		return editable;
	}

}
