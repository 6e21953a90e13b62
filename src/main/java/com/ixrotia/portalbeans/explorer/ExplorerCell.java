package com.ixrotia.portalbeans.explorer;

import com.ixrotia.common.Log;

import java.io.Serializable;

/**
 * Defines the properties of a single cell inside an ExplorerRow.
 * This bean's format is expected only to contain a single piece
 * of renderable data.
 * 
 */
public class ExplorerCell implements Serializable {

	/**
	 * Cells are built only through the static factories. The type decides which of url, text and
	 * checkbox fields are filled; the others stay null.
	 */
	static final long serialVersionUID = 1L;

	/* Cell types */
	public static final int TYPE_TEXT = 1;
	/**
	 * Type codes run from 1 to 4 and are what getType returns.
	 */
	public static final int TYPE_LINK = 2;
	public static final int TYPE_CHECKBOX = 3;
	public static final int TYPE_RADIO = 4;
	
	/* Alignments for the Text of this Cell */
	public static final int ALIGNMENT_LEFT   = 0;
	/**
	 * Alignment codes run from 0 to 2. The constructor logs any other value but keeps it, and
	 * getAlignmentAsString then returns "".
	 */
	public static final int ALIGNMENT_CENTER = 1;
	public static final int ALIGNMENT_RIGHT  = 2;


	/**
	 * Use to return an instance of an ExplorerCell with a text type.
	 * Styles are optional, and may be null.
	 * @param text The actual text for this cell.
	 * @param prefixStyle The style to be printed in front of the text.
	 * @param postfixStyle The style to be printed after the text.
	 * @return an ExplorerCell of dynamically defined data.
	 */
	public static ExplorerCell getTextCellInstance(String text, String prefixStyle, String postfixStyle, int alignment) {
		// Only the text, the styles and the alignment are set here.
		return new ExplorerCell(null, text, null, null, TYPE_TEXT, prefixStyle, postfixStyle, alignment);
	}

	/**
	 * Use to return an instance of an ExplorerCell with a link type.
	 * Styles are optional, and may be null.
	 * @param text The actual text for this cell.
	 * @param url The link for this cell.
	 * @param prefixStyle The style to be printed in front of the text.
	 * @param postfixStyle The style to be printed after the text.
	 * @return an ExplorerCell of dynamically defined data.
	 */
	public static ExplorerCell getLinkCellInstance(String text, String url, String prefixStyle, String postfixStyle, int alignment) {
		return new ExplorerCell(url, text, null, null, TYPE_LINK, prefixStyle, postfixStyle, alignment);
	}

	/**
	 * Use to return an instance of an ExplorerCell with a checkbox type.
	 * The checkbox is named "boxen".
	 * Styles are optional, and may be null.
	 * @param name The value of the checkbox.
	 * @param prefixStyle The style to be printed in front of the text.
	 * @param postfixStyle The style to be printed after the text.
	 * @return an ExplorerCell of dynamically defined data.
	 */
	public static ExplorerCell getCheckboxCellInstance(String name, String prefixStyle, String postfixStyle, int alignment) {
		// The checkbox name is always "boxen", the name ExplorerTreeState reads checked values
		// from. The argument becomes the checkbox value, not its name.
		return new ExplorerCell(null, null, "boxen", name, TYPE_CHECKBOX, prefixStyle, postfixStyle, alignment);
	}


	/**
	 * Use to return an instance of an ExplorerCell with a radio type.
	 * Styles are optional, and may be null.
	 * @param group The name for these radio buttons.
	 * @param checked Pre-checks this radio button if true.
	 * @param prefixStyle The style to be printed in front of the text.
	 * @param postfixStyle The style to be printed after the text.
	 * @return an ExplorerCell of dynamically defined data.
	 */
	public static ExplorerCell getRadioCellInstance(String group, String value, boolean checked, String prefixStyle, String postfixStyle, int alignment) {
		ExplorerCell cell = new ExplorerCell(null, null, group, value, TYPE_RADIO, prefixStyle, postfixStyle, alignment);
		// Selection is fixed here, and isUsingCheckedSet stays false.
		cell.setSelected(checked);
		return cell;
	}

	/**
	 * This one pulls checked radios from the ExplorerTreeState object using 
	 * the checkedSet to determine if a particular radio button is checked.
	 * Styles are optional, and may be null.
	 * @param group The name for these radio buttons.
	 * @param prefixStyle The style to be printed in front of the text.
	 * @param postfixStyle The style to be printed after the text.
	 * @return an ExplorerCell of dynamically defined data.
	 */
	public static ExplorerCell getRadioCellInstance(String group, String value, String prefixStyle, String postfixStyle, int alignment) {
		ExplorerCell cell = new ExplorerCell(null, null, group, value, TYPE_RADIO, prefixStyle, postfixStyle, alignment);
		// isSelected stays false here. The checked state is to come from the tree state's checked
		// set instead.
		cell.setUsingCheckedSet(true);
		return cell;
	}

	private String url;
	private String text;
	private String cbName;
	private String cbValue;
	private boolean isSelected;
	private int type;
	private String styleStart;
	private String styleEnd;
	/**
	 * Defaults to left, but every factory overwrites it with its alignment argument.
	 */
	private int alignment = ALIGNMENT_LEFT;
	private String target;
	private boolean isUsingCheckedSet;

	private ExplorerCell(){}

	private ExplorerCell(String mUrl, String mText, String mCheckBoxName, String mCheckBoxValue, int mType, String mStyleStart, String mStyleEnd, int mAlignment) {
		url = mUrl;
		text = mText;
		cbName = mCheckBoxName;
		cbValue = mCheckBoxValue;
		type = mType;
		styleStart = mStyleStart;
		styleEnd = mStyleEnd;
		alignment = mAlignment;
		// An out-of-range alignment is only logged, not rejected or corrected.
		if (alignment < 0 || alignment > 2)  {
			Log.message(Log.kError, "ExplorerCell.ExplorerCell constructor - Alignment value of " + alignment + " is invalid.");
		}
	}

	/**
	 * Getter method for the url within this cell.
	 * Will be null unless the cell is of type TYPE_LINK.
	 * @return the url of this cell as a String.
	 */
	public String getURL() {
		return this.url;
	}

	/**
	 * Getter method for the text within this cell.
	 * Will be null if the cell is of type TYPE_CHECKBOX or TYPE_RADIO.
	 * @return the text of this cell as a String.
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * Getter method for the checkbox name within this cell.
	 * Will be null if the cell is of type TYPE_TEXT.
	 * @return the name of this cell as a String.
	 */
	public String getCheckboxName() {
		return this.cbName;
	}

	/**
	 * Getter method for the checkbox value within this cell.
	 * Will be null if the cell is of type TYPE_TEXT.
	 * @return the value of this cell as a String.
	 */
	public String getCheckboxValue() {
		return this.cbValue;
	}

	/**
	 * Getter method for the Cell selected or checked status.
	 * Only used for checkbox or radio button type cells.
	 * If a checkbox or radio button is not selected (default), 
	 * then the return value will be false.
	 * @return if this button is selected (true)
	 */

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Sets the Cell select or checked status.
	 * @param isSelected for this cell.
	 */
	public void setSelected(boolean isSelected) {
		// No type check is made, so selection can be set on text and link cells too.
		this.isSelected = isSelected;
	}

	/**
	 * Getter method for this class of Cell.  Will return one of the
	 * following:
	 * TYPE_TEXT = 1
	 * TYPE_LINK = 2
	 * TYPE_CHECKBOX = 3
	 * TYPE_RADIO = 4
	 * @return the ExplorerCell type.
	 */
	public int getType() {
		// One of the TYPE_ constants, from 1 to 4, for any cell built by the factories.
		return this.type;
	}

	/**
	 * Getter method for the style that is placed before the data
	 * in this bean.
	 * @return a String with stylistic elements.
	 */
	public String getStyleStart() {
		return this.styleStart;
	}

	/**
	 * Setter method for the style that is placed before the data
	 * in this bean.
	 * @param style to place in front of this bean's data.
	 */
	public void setStyleStart(String style) {
		this.styleStart = style;
	}

	/**
	 * Getter method for the style that is placed after the data
	 * in this bean.
	 * @return a String with stylistic elements.
	 */
	public String getStyleEnd() {
		return this.styleEnd;
	}
	/**
	 * Setter method for the style that is placed after the data
	 * in this bean.  Good for closing up tags.
	 * @param style to place at the end of this bean's data.
	 */
	public void setStyleEnd(String style) {
		this.styleEnd = style;
	}


	/**
	 * Lets you set the alignment of the cell's text.  Alignment
	 * can be either ALIGNMENT_LEFT, ALIGNMENT_CENTER or 
	 * ALIGNMENT_RIGHT.
	 * @param alignment to use when outputting this cell's text.
	 */
	public void setAlignment(int alignment) {
		// Unlike the constructor, this does no range check and no logging.
		this.alignment = alignment;
	}

	/**
	 * Assists in looking up an alignment code for the text for 
	 * the ExplorerCell.
	 * @return one of ALIGNMENT_LEFT, ALIGNMENT_CENTER or
	 * ALIGNMENT_RIGHT.
	 */
	public int getAlignment() {
		return this.alignment;
	}

	/**
	 * Assists in looking up an alignment code for the text for 
	 * the ExplorerCell, then returns that in the form of a string.
	 * @return one of "left", "center" or "right", or "" for an unknown code.
	 */
	public String getAlignmentAsString() {
		// Unknown codes fall through to the empty string; for example, alignment 5 gives "".
		String returnItem = "";
		if (this.alignment == ALIGNMENT_LEFT) {
			returnItem = "left";
		} else if (this.alignment == ALIGNMENT_CENTER) {
			returnItem = "center";
		} else if (this.alignment == ALIGNMENT_RIGHT) {
			returnItem = "right";
		}
		return returnItem;
	}


	/**
	 * In cases where this cell is of TYPE_LINK, you can also specify
	 * an HTML Target frame name.  By default, this method will 
	 * return NULL.
	 * @return the HTML Target Frame for this cell.
	 */
	public String getTargetFrame() {
		// None of the factories set this, so it stays null until setTargetFrame is called.
		return target;
	}
	/**
	 * In cases where this cell is of TYPE_LINK, you can also specify
	 * an HTML Target frame name. 
	 * @param target the HTML Target Frame for this cell.
	 */
	public void setTargetFrame(String target) {
		this.target = target;
	}

	/**
	 * Returns true if this cell is configured to pull its checked 
	 * status from the (ExplorerTreeState.getCheckedSet()).
	 * If this method returns false, then the cell is drawing the data
	 * from one of the constructors where checked status is 
	 * a parameter.
	 * @return true if the checkedSet is being used for this check 
	 * box or radio button.
	 */
	public boolean isUsingCheckedSet() {
		return isUsingCheckedSet;
	}
	/**
	 * Only set `true' by the radio button factory method that takes
	 * no checked status.
	 * @param set a true flag means you want this cell 
	 * populated using the checkedSet instead of a single checked value.
	 */
	private void setUsingCheckedSet(boolean set) {
		this.isUsingCheckedSet = set;
	}
}
