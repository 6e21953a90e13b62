package com.garderen.portal.website.admin.taglib;

import com.ixrotia.i18n.format.AttributeFormattingContext;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.display.DisplayState;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p><b>Requires:</b>&nbsp;{@linkplain com.garderen.portal.website.admin.taglib.InitDisplayTag}</p>
 * <p>This is a general purpose table tag. Its main responsibilities are to begin rendering a table
 * and to collect the rows rendered by its children. In addition, it also keeps
 * track of whether any row was rendered. If there are none, it will create a message indicating
 * that the table is empty. In order to create this message, you must specify the 'emptyproperty' and
 * 'columns' atributes.</p>
 * <p>An additional feature of this tag is its ability to specify a 'summary' for the table. This means creating
 * a property on the bean for summary.</p>
 * <p>Finally, it provides a property which can be used to identify the property which refers to the list
 * of objects which need to be displayed.
 */
public class TableContentTag extends StyleAttributeSupport {
	// container for text which is used for this table
	protected StringBuffer _tableBuffer;

	// stores the list read from the display state
	private List _itemList;

	// if the tag's list has no entries, this will control the text that is displayed inside a table cell
	private String _emptyText;

	// keeps track if any of the registered rows were supposed to render output
	private boolean _isEmpty;

	// stores the number of columns this table will have
	private int _columns;

	// specifies the property which contains the text which will be rendered if the list is empty
	private String _emptyproperty;

	// specifies the property which contains the summary text for the table
	private String _summaryproperty;

	// specifies the property which the table will look to for its list
	private String _itemlistproperty;

	// specifies the class which can be applied to make the text of the empty message stylized
	private String _emptycss;

	private int _cellspacing = 0;
	private int _cellpadding = 0;
	private int _border = 0;
	private String _bgcolor;
	private String _bordercolor;
	private String _background;
	private String _height;
	private String _width;
	private String _align;

	private static final LogWrapper _log = new LogWrapper(TableContentTag.class, "com.garderen.portal.website.admin.taglib");

	// css class names
	static final String CSS_TABLE_EMPTY = "epi-rowEven";
	static final String CSS_TABLE_DATA = "epi-dataTable";

	/**
	 * Resolves the display state and item list, fills in defaults and opens the table markup. It
	 * returns EVAL_BODY_BUFFERED so that child rows are collected in bodyContent through renderRow
	 * and emitted in doAfterBody.
	 */
	public int doStartTag() throws JspException {
		// get the init tag
		InitDisplayTag init = (InitDisplayTag) TagSupport.findAncestorWithClass(this, InitDisplayTag.class);

		// Without an InitDisplayTag ancestor nothing is rendered at all. The body is skipped, so
		// doAfterBody never runs and _tableBuffer stays unset.
		if (init == null) {
			_log.debug("TableContentTag: Must be child of InitDisplayTag");
			// skip the body (no exception is thrown)
			return SKIP_BODY;
		}

		// get the display state
		DisplayState state = init.getDisplayState();

		if (state == null) {
			_log.debug("TableContentTag: Parent InitDisplayTag must have a value for displaystateclass");
			// skip the body (no exception is thrown)
			return SKIP_BODY;
		}

		// the formatting context
		AttributeFormattingContext formattingContext = init.getAdminRequest().getAttributeFormattingContext();    

		// get the summary property from the display state
		String summary = TagUtils.getTextPropertyFromBean(state, _summaryproperty, formattingContext);

		// if no property specified for list, assume it is 'list'
		if (_itemlistproperty == null) {
			// The default is stored in the field, so it stays in place until doEndTag clears it.
			_itemlistproperty = "list";
		}

		// get the list
		_itemList = (List) TagUtils.getPropertyFromBean(state, _itemlistproperty, List.class);

		// make sure list isn't null
		if (_itemList == null) {
			// Children calling getItemList get an empty list rather than null for a missing
			// property.
			_itemList = new LinkedList();
		}

		// ensure width (if it has never been set)
		// we'll keep it so we may reuse the tag
		if (_width == null) {
			// Stored in the field like the other defaults, and cleared again in doEndTag.
			_width = "100%";
		}

		// ensure emptycss
		if (_emptycss == null) {
			_emptycss = CSS_TABLE_EMPTY;
		}

		// ensure css
		if (super.getCss() == null) {
			super.setCss(CSS_TABLE_DATA);
		}

		// asume the list is empty until proven otherwise
		_isEmpty = true;

		// get empty text from property
		if (_emptyproperty != null) {
			// The empty text is read with the request's formatting context, while the summary uses
			// the attribute formatting context.
			_emptyText = TagUtils.getTextPropertyFromBean(state, _emptyproperty, init.getAdminRequest().getFormattingContext());
		}

		// creat our container for the contents of the table's output
		_tableBuffer = new StringBuffer(2048);

		// Header rows from renderHeader are appended to this buffer after the opening tag is
		// complete. That places them between <table> and the body rows.
		_tableBuffer.append("<table");

		// add additional tag attributes
		TagUtils.appendAttributes(_tableBuffer, new String[] { "border", "cellspacing", "cellpadding" }, new int[] { _border, _cellspacing, _cellpadding });
		TagUtils.appendAttributes(_tableBuffer, new String[] { "summary", "bgcolor", "background", "bordercolor", "width", "height", "align" }, new String[] { summary, _bgcolor, _background, _bordercolor, _width, _height, _align });

		// append
		super.addAttributes(_tableBuffer);

		// closing bracket, and jump to the next line, plus a tab
		_tableBuffer.append(">\n\t");

		// evaluate body to find children - so we can determine if the contents of the list are empty or not
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * Writes the table around the buffered body. If no row was forced to render and there is no
	 * empty text, nothing is written: no table, no headers and no rows.
	 */
	public int doAfterBody() throws JspException {
		// don't do anything when the body empty or it doesn't have anywhere to go
		if ((_isEmpty && _emptyText == null)) {
			return SKIP_BODY;
		}

		// get the body
		JspWriter out = pageContext.popBody();

		// Output order is opening tag plus headers, then either the empty row or the body rows,
		// then </table>. When the table counts as empty, rows that reported forceRender false are
		// dropped in favour of the empty row.
		try {
			// start
			out.print(_tableBuffer.toString());

			// check to see if this table is empty
			if (_isEmpty) {
				// add an 'empty' row
				out.print("\n\t<tr class=\"");
				// Defaults to CSS_TABLE_EMPTY, set in doStartTag.
				out.print(_emptycss);
				out.print("\">\n");
				out.print("\t\t<td scope=\"row\"");

				// add a colspan attribute if the number of columns is
				// greater than 1, determined by the 'columns' attribute
				if (_columns > 1) {
					// A colspan is added only when columns is above 1. For example, columns=4
					// gives colspan="4", while 0 or 1 gives none.
					out.print(" colspan=\"");
					out.print(_columns);
					out.print("\"");
				}

				// set to not wrap, and take up the whole width
				out.print(" nowrap=\"nowrap\" width=\"100%\"");

				// padd the text, and center it horizontally
				out.print(" style=\"padding:1.5em; text-align:center;\">");

				// now print the empty text
				out.print(_emptyText);

				// finish
				out.print("</td>\n");
				out.print("\t</tr>\n");
			} else {
				// print the body content
				bodyContent.writeOut(out);
			}

			// closing tags
			out.print("</table>");
		} catch (IOException ioe) {
			// Only the IOException's message is kept in the tag exception.
			throw new JspTagException("TableContentTag.doAfterBody: " + ioe.getMessage());
		}

		// popBody above returned the enclosing writer. Pushing a new body restores the stack depth
		// that the container pops after the body. The early SKIP_BODY return never pops, so it
		// needs no push.
		pageContext.pushBody();

		return SKIP_BODY;
	}

	/**
	 * Resets the attributes so that a reused tag instance starts from the defaults. _columns,
	 * _emptyText and _isEmpty keep their values.
	 */
	public int doEndTag() throws JspException {
		// clean up
		_emptyproperty = _emptycss = _summaryproperty 
				= _itemlistproperty = _bgcolor = _bordercolor 
				= _background = _height = _width = _align = null;

		_cellspacing = _border = _cellpadding = 0;
		_tableBuffer = null;
		_itemList = null;

		// finish
		return super.doEndTag();
	}

	/**
	 * Used by {@linkplain com.garderen.portal.website.admin.taglib.TableRowSupport} tags to notify
	 * this one that its creation was finished. This method may be over-ridden by sub-classes.
	 *
	 * @param buffer the StringBuffer which contains the rendered row
	 * @param child the child requesting to be rendered
	 * @param forceRender a boolean param sent by the caller which sets whether this row was rendered because it was allowed or was forced
	 */
	protected void renderRow(StringBuffer buffer, TableRowSupport child, boolean forceRender) throws JspException {
		// The row must have this tag as its nearest TableContentTag ancestor, so rows of a nested
		// table are never written into the outer one.
		if (this != TagSupport.findAncestorWithClass(child, TableContentTag.class)) {
			throw new JspTagException("TableContentTag.renderRow: child parameter must be a child of this tag");
		}

		// isEmptyList is anded with whether or not the row was allowed to make itself visible.
		// if the row was allowed to make itself visible, then forceRender is true, so !forceRender is false
		// if the row was not allowed to render because of some other mechanism, then forceRender is false,
		// in which case !forceRender is true. then the ampersand affects it
		_isEmpty &= !forceRender;

		// Every row is written to bodyContent whatever forceRender is. These rows reach the page
		// only if at least one row reported forceRender true.
		try {
			// the row was allowed to create its own output buffer, so we'll buffer it
			bodyContent.write(buffer.toString());
		} catch (IOException ioe) {
			throw new JspTagException("TableContentTag.renderRow: " + ioe.getMessage());
		}
	}

	/**
	 * Used by {@linkplain com.garderen.portal.website.admin.taglib.HeaderRowTag} tags to notify
	 * this one that its creation was finished. This method may be over-ridden by sub-classes.
	 *
	 * @param buffer the StringBuffer which contains the rendered header
	 * @param child the child requesting to be rendered
	 */
	protected void renderHeader(StringBuffer buffer, HeaderRowTag child) throws JspException {
		// Same nearest-ancestor rule as renderRow. Headers must arrive after doStartTag and before
		// doEndTag, because _tableBuffer is null outside that span.
		if (this != TagSupport.findAncestorWithClass(child, TableContentTag.class)) {
			throw new JspTagException("TableContentTag.renderHeader: child parameter must be a child of this tag");
		}

		// for the header - simply append it so that it appears immediately after the <table> tag
		_tableBuffer.append(buffer.toString());
	}

	/**
	 * Returns the list that this tag deals with.
	 * @return the item list read from the display state
	 */
	public List getItemList() {
		// Null before doStartTag, after doEndTag, or when doStartTag returned early.
		return _itemList;
	}

	/**
	 * Returns whether or not this Table is empty.
	 * @return true if no row has been rendered, false if at least one has
	 */
	public boolean isEmpty() {
		// Stays true until some row calls renderRow with forceRender true.
		return _isEmpty;
	}

	/**
	 * Returns the name of the property which will get the text that will be shown when
	 * the table has no entries.
	 * @return the property name
	 */
	public String getEmptyproperty() {
		return _emptyproperty;
	}

	/**
	 * Sets the name of the property which will get the text that will be shown when
	 * the table has no entries.
	 * @param emptyproperty the property name
	 */
	public void setEmptyproperty(String emptyproperty) {
		_emptyproperty = emptyproperty;
	}

	/**
	 * Returns the name of the property which will get the summary text to be used on the table.
	 * @return the property name
	 */
	public String getSummaryproperty() {
		return _summaryproperty;
	}

	/**
	 * Sets the name of the property which will get the summary text to be used on the table.
	 * @param summaryproperty the property name
	 */
	public void setSummaryproperty(String summaryproperty) {
		_summaryproperty = summaryproperty;
	}

	/**
	 * Returns the name of the property which is used to get the list this tag looks at.
	 * @return the property name
	 */
	public String getItemlistproperty() {
		return _itemlistproperty;
	}

	/**
	 * Sets the name of the property which is used to get the list this tag looks at.
	 * @param itemlistproperty the property name
	 */
	public void setItemlistproperty(String itemlistproperty) {
		_itemlistproperty = itemlistproperty;
	}

	/**
	 * Returns the name of the class used to style the text that this tag will display when
	 * its list is empty.
	 * @return the class name
	 */
	public String getEmptycss() {
		return _emptycss;
	}

	/**
	 * Sets the name of the class used to style the text that this tag will display when
	 * its list is empty.
	 * @param emptycss the class name
	 */
	public void setEmptycss(String emptycss) {
		_emptycss = emptycss;
	}

	/**
	 * Returns the number of columns this table will have.
	 * @return the number of columns
	 */
	public int getColumns() {
		return _columns;
	}

	/**
	 * Sets the number of columns this table will have.
	 * @param columns the number of columns
	 */
	public void setColumns(int columns) {
		// Used only for the colspan of the empty-message row.
		_columns = columns;
	}

	public int getCellspacing() {
		return _cellspacing;
	}

	public void setCellspacing(int cellspacing) {
		_cellspacing = cellspacing;
	}

	public int getCellpadding() {
		return _cellpadding;
	}

	public void setCellpadding(int cellpadding) {
		_cellpadding = cellpadding;
	}

	public int getBorder() {
		return _border;
	}

	public void setBorder(int border) {
		_border = border;
	}

	public String getBgcolor() {
		return _bgcolor;
	}

	public void setBgcolor(String bgcolor) {
		_bgcolor = bgcolor;
	}

	public String getBordercolor() {
		return _bordercolor;
	}

	public void setBordercolor(String bordercolor) {
		_bordercolor = bordercolor;
	}

	public String getBackground() {
		return _background;
	}

	public void setBackground(String background) {
		_background = background;
	}

	public String getHeight() {
		return _height;
	}

	public void setHeight(String height) {
		_height = height;
	}

	public String getWidth() {
		return _width;
	}

	public void setWidth(String width) {
		_width = width;
	}

	public String getAlign() {
		return _align;
	}

	public void setAlign(String align) {
		_align = align;
	}

	public static class TableContentTei extends TagExtraInfo {
		/**
		 * Translation-time check. Returning false rejects the page.
		 */
		public boolean isValid(TagData data) {
			boolean isValid = true;

			// if you specify emptyproperty, you must also specify columns
			if ((data.getAttribute("emptyproperty") != null) && (data.getAttribute("columns") == null)) {
				_log.error("TableContentTei.isValid: if you specify 'emptyproperty', you must also specify 'columns'");
				isValid = false;
			}

			return isValid;
		}
	}
}
