package com.garderen.portal.website.admin.taglib;

import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.i18n.format.AttributeFormattingContext;
import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.control.DisplayResponse;
import com.garderen.portal.website.admin.external.control.WindowState;
import com.garderen.portal.website.admin.external.utils.I18nHelper;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p><b>Requires:</b>&nbsp;{@linkplain InitDisplayTag}</p>
 * <p>This tag simply renders a table with any optional links out to the left side. This can be used to provide
 * any type of button-like functionality.</p>
 * <p>The value of 'titleproperty' maps to a string array that is returned. These are the title attributes
 * placed on the link.</p>
 * <p>The value of 'linkproperty' maps to array of AdminURL objects from VAK.</p><p>The user can then add a LegendItemTag 
 * to this TableLegendTag to display a color swatch and a key for each item.</p>
 */
public class TableLegendTag extends EventHandlerSupport {
	/**
	 * Name of the per-user metastore document that remembers the last show/hide choice.
	 */
	private final static String METASTORE_DOCUMENT_SHOW = "table_legend_document";

	/**
	 * Localized link text. It is only displayed and never compared.
	 */
	private final static com.ixrotia.i18n.format.Formattable SHOW_TEXT = I18nHelper.getComponentFormattable("vgn_system_component", "table_legend_tag.link_show_legend", "Show Key", null);
	private final static com.ixrotia.i18n.format.Formattable HIDE_TEXT = I18nHelper.getComponentFormattable("vgn_system_component", "table_legend_tag.link_hide_legend", "Hide Key", null);
	/**
	 * Fixed values used in the request parameter and the stored document. They are compared
	 * case-insensitively, so they do not depend on the locale.
	 */
	private final static String SHOW_LEGEND = "Show Key";
	private final static String HIDE_LEGEND = "Hide Key";

	protected static final String PARAMETER_SHOW_LEGEND = "show_legend";

	private LogWrapper _log = new LogWrapper(this.getClass(), "com.garderen.portal.website.admin.taglib");
	private String _titleproperty;
	private String _linkproperty;
	private StringBuffer _itemBuffer;
	private StringBuffer _spaceBuffer;

	// css class names
	static final String CSS_LEGEND_KEY = "epi-key";
	static final String CSS_BUTTON_LINK = "epi-buttonLink";

	/**
	 * Fresh buffers on each use. LegendItemTag and LegendSpaceTag children fill them while the
	 * body is evaluated.
	 */
	public int doStartTag() throws JspException {
		// creat our container
		_itemBuffer = new StringBuffer();
		_spaceBuffer = new StringBuffer();

		return EVAL_BODY_BUFFERED;
	}

	/**
	 * All output is built after the body, so every child item and space has already been
	 * collected.
	 */
	public int doAfterBody() throws JspException {
		// get the init tag
		InitDisplayTag init = (InitDisplayTag) TagSupport.findAncestorWithClass(this, InitDisplayTag.class);

		if (init == null) {
			_log.debug("TableLegendTag: Must be child of InitDisplayTag");
			// skip the body (no exception is thrown)
			return SKIP_BODY;
		}

		// put our links in an array
		AdminURL[] creationURL = new AdminURL[0];
		// Stays null only while creationURL is empty, so the loop never indexes it.
		String[] title = null;

		// formatting context
		AttributeFormattingContext context = init.getAdminRequest().getAttributeFormattingContext();

		// if there are properties specified
		if (!StringUtils.isEmpty(_linkproperty) && !StringUtils.isEmpty(_titleproperty)) {
			// get the display state
			Object bean = init.getDisplayState();

			// Without a display state no links are rendered, but the show/hide bar still is.
			if (bean != null) {
				// get the link array
				creationURL = (AdminURL[]) TagUtils.getPropertyFromBean(bean, _linkproperty, AdminURL[].class);
				// get the title array
				title = TagUtils.getTextPropertiesFromBean(bean, _titleproperty, context);

				// A missing title array becomes empty. Together with a non-null link array this
				// fails the length check below.
				if (title == null) {
					title = new String[0];
				}

				// When the lengths differ the whole tag renders nothing, including the key and the
				// toggle bar. Equal lengths guarantee title[i] for every link.
				if (creationURL == null) {
					creationURL = new AdminURL[0];
				} else if (title.length != creationURL.length) {
					// title and link must have same length
					_log.debug("TableLegendTag: must be and equal number of titles and adminURLs from 'titleproperty' and 'linkproperty'");
					return SKIP_BODY;
				}
			}
		}

		AdminRequest request = init.getAdminRequest();
		DisplayResponse response = init.getDisplayResponse();

		// A request parameter wins and is saved for the user. Without one, the saved preference
		// decides. Any value other than "Hide Key", ignoring case, means the legend is shown.
		String show = request.getParameter(PARAMETER_SHOW_LEGEND);
		boolean hideLegend = false;

		if (StringUtils.isEmpty(show)) {
			hideLegend = isLegendHiddenForUser(init.getAdminContext().getUser());
		} else {
			hideLegend = HIDE_LEGEND.equalsIgnoreCase(show);
			setHiddenStateOfLegendForUser(init.getAdminContext().getUser(), hideLegend);
		}

		// The link offers the opposite state. For example, when hidden it reads "Show Key" and
		// sends show_legend=Show Key.
		String linkShow = hideLegend ? SHOW_LEGEND : HIDE_LEGEND;
		Formattable linkText = hideLegend ? SHOW_TEXT : HIDE_TEXT;

		HashMap params = new HashMap();
		// Copies the current parameters into a new map so that the toggle link returns to the same
		// display without modifying the request's own map.
		params.putAll(request.getParameterMap());

		TagUtils.clearListNavigationParams(params);
		params.put(PARAMETER_SHOW_LEGEND, linkShow);

		AdminURL displayURL = response.createDisplayAdminURL(request.getComponentID(), request.getDisplayID(), params);

		// this buffer takes care of the links at the top of the page
		StringBuffer buffer = new StringBuffer();
		buffer.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\">\n");
		buffer.append("\t<tr style=\"height:20px;\">\n");
		buffer.append("\t\t<td nowrap=\"nowrap\">\n");

		// go through the links, build the item when one is enabled
		for (int i = 0; i < creationURL.length; i++) {
			// Null entries are skipped, but the index still pairs each remaining link with
			// title[i].
			if (creationURL[i] != null) {
				AdminRequest adminRequest = init.getAdminRequest();
				String src = adminRequest.getPathToSystemFileAsset("images/icons/icon_add.gif");

				// create the link
				buffer.append("\t\t\t<a");

				// add additional tag attributes
				TagUtils.appendAttributes(buffer, new String[] { "href", "target", "class" }, new String[] { creationURL[i].toString(), "_parent", CSS_BUTTON_LINK });

				// get windowState
				WindowState windowState = creationURL[i].getWindowState();

				// buildPopupLink sets the inherited onclick. It is cleared again after use so it
				// does not leak into the next link.
				if (windowState != null && windowState.isDetached()) {
					// if it is popup state, set onclick
					super.buildPopupLink(windowState, false);

					TagUtils.appendAttributes(buffer, new String[] { "onclick" }, new String[] { super.getOnclick() });

					super.setOnclick(null);
				}

				buffer.append(">\n");

				// add the icon
				buffer.append("\t\t\t\t").append(context.getPreLocaleChangeText());
				buffer.append("<img");

				// add additional img attributes
				TagUtils.appendAttributes(buffer, new String[] { "src", "title", "alt" }, new String[] { src, title[i], title[i] });

				buffer.append(" width=\"18\" height=\"18\" border=\"0\" align=\"absmiddle\" />");

				// finish the link
				buffer.append(title[i]).append(context.getPostLocaleChangeText()).append("</a>&nbsp;\n");
			}
		}

		// finish the links column
		buffer.append("\t\t</td>\n");
		// start the 'Show Key' / 'Hide Key' column
		buffer.append("\t\t<td width=\"100%\" nowrap=\"nowrap\" align=\"right\" style=\"padding-right:.5em;\">\n");
		buffer.append("\t\t\t<a href=\"").append(displayURL.toString()).append("\" id=\"linkShowKey\"");
		buffer.append(" target=\"_parent\" class=\"").append(CSS_BUTTON_LINK).append("\">");
		buffer.append(linkText.format(request.getFormattingContext())).append("</a>\n");
		buffer.append("\t\t</td>\n");

		// finish the row
		buffer.append("\t</tr>\n");
		buffer.append("</table>\n");

		// Hiding suppresses the key items and spaces only. The toggle bar above is always written.
		if (!hideLegend) {
			// if there are items
			if (_itemBuffer.length() > 0) {
				// start
				buffer.append("<table");

				// add additional tag attributes
				TagUtils.appendAttributes(buffer, new String[] { "border", "cellpadding", "cellspacing", "id", "class" }, new String[] { "0", "1", "0", "key", CSS_LEGEND_KEY });

				buffer.append(">\n");

				// add some flexible spacing to place the actual key items on the far right side
				buffer.append("\t<tr>\n");
				// This full-width spacer cell pushes the key items to the right edge.
				buffer.append("\t\t<td nowrap=\"nowrap\" width=\"100%\">&nbsp;</td>");

				// add the items now
				buffer.append(_itemBuffer);

				// close
				buffer.append("\t</tr>\n");
				buffer.append("</table>\n");
			}

			// add spaces to the end
			buffer.append(_spaceBuffer);
		}

		// get the body
		JspWriter out = pageContext.popBody();

		try {
			// start
			out.print(buffer.toString());
		} catch (IOException ioe) {
			throw new JspTagException("TableLegendTag.doAfterBody: " + ioe.getMessage());
		}

		// Restores the body stack depth after popBody, as the container expects to pop once after
		// the body.
		pageContext.pushBody();

		return SKIP_BODY;
	}

	public int doEndTag() {
		_titleproperty = _linkproperty = null;
		_itemBuffer = null;
		_spaceBuffer = null;

		return EVAL_PAGE;
	}

	/**
	 * Anything stored other than "Hide Key", ignoring case, counts as shown.
	 */
	public static boolean isLegendHiddenForUser(User user) {
		MetaStoreFolder userFolder = EntityUtils.getUserSystemFolder(user, true);
		MetaStoreDocument userDoc = userFolder.getDocument(METASTORE_DOCUMENT_SHOW, true);
		String show = (String) userDoc.getObject();
		return HIDE_LEGEND.equalsIgnoreCase(show);
	}

	/**
	 * Called on every request that carries show_legend, overwriting the stored choice.
	 */
	public static void setHiddenStateOfLegendForUser(User user, boolean isHidden) {
		MetaStoreFolder userFolder = EntityUtils.getUserSystemFolder(user, true);
		MetaStoreDocument userDoc = userFolder.getDocument(METASTORE_DOCUMENT_SHOW, true);
		String show = (isHidden ? HIDE_LEGEND : SHOW_LEGEND);
		userDoc.setContents(show);
	}

	/**
	 * Used by {@linkplain LegendItemTag} tags to notify this one that its creation was finished.
	 *
	 * @param buffer the StringBuffer which contains the rendered item
	 * @param child the child requesting to be rendered
	 */
	protected void renderItem(StringBuffer buffer, LegendItemTag child) throws JspException {
		// The item must have this tag as its nearest TableLegendTag ancestor.
		if (this != TagSupport.findAncestorWithClass(child, TableLegendTag.class)) {
			throw new JspTagException("TableLegendTag.renderItem: child parameter must be a child of this tag");
		}

		// add items
		_itemBuffer.append(buffer.toString());
	}

	/**
	 * Used by {@linkplain LegendSpaceTag} tags to notify this one that its creation was finished.
	 *
	 * @param space the String which contains the rendered space
	 * @param child the child requesting to be rendered
	 */
	protected void renderSpace(String space, LegendSpaceTag child) throws JspException {
		// Same nearest-ancestor rule as renderItem.
		if (this != TagSupport.findAncestorWithClass(child, TableLegendTag.class)) {
			throw new JspTagException("TableLegendTag.renderSpace: child parameter must be a child of this tag");
		}

		// add spaces
		_spaceBuffer.append(space);
	}

	/**
	 * Returns the name of the property which gets an array of Strings which will become
	 * the title attributes of the legend's buttons.
	 * @return the property name
	 */
	public String getTitleproperty() {
		return _titleproperty;
	}

	/**
	 * Sets the name of the property which gets an array of Strings which will become
	 * the title attributes of the legend's buttons.
	 * @param titleproperty the property name
	 */
	public void setTitleproperty(String titleproperty) {
		_titleproperty = titleproperty;
	}

	/**
	 * Returns the name of the property which gets an array of AdminURL objects which will become
	 * the links of the legend's buttons.
	 * @return the property name
	 */
	public String getLinkproperty() {
		return _linkproperty;
	}

	/**
	 * Sets the name of the property which gets an array of AdminURL objects which will become
	 * the links of the legend's buttons.
	 * @param linkproperty the property name
	 */
	public void setLinkproperty(String linkproperty) {
		_linkproperty = linkproperty;
	}
}
