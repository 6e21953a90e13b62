/*
 * Collects attributes for an HTML table cell in a map and writes them out through toString as an
 * attribute string. Every setter stores one name and value through addAttribute and returns this
 * for chaining; setting a name again replaces its value. Integer overloads store the decimal text,
 * so setWidth(50) and setWidth("50") are the same.
 */
package com.nortafen.hef.html;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.ecs.HtmlColor;

public class TDAttributes {

	/**
	 * Sentinel value: a name mapped to it is written bare, with no equals sign or quotes.
	 */
	protected static String NO_ATTRIBUTE_VALUE = "NO_ATTRIBUTE_VALUE";

	public TDAttributes() {
		super();
	}

	public TDAttributes setAttributeQuoteChar(char quoteChar) {
		mQuoteChar = quoteChar;
		return this;
	}

	public TDAttributes addAttribute(String key, String value) {
		mAttributes.put(key, value);
		return this;
	}

	public TDAttributes removeAttribute(String key) {
		mAttributes.remove(key);
		return this;
	}
	public void clear() {
		mAttributes.clear();
	}

	/**
	 * Merges the other set into this one; its values win on shared names, names only here stay,
	 * and null is ignored.
	 */
	public TDAttributes copy(TDAttributes aTDAttributes) {
		if (aTDAttributes != null) {
			mAttributes.putAll(aTDAttributes.mAttributes);
		}
		return this;
	}

	/* The common attributes (class, dir, id, lang, style, title) */

	public TDAttributes setClass(String Class) {
		addAttribute("class", Class);
		return this;
	}

	public TDAttributes setDir(String Dir) {
		addAttribute("dir", Dir);
		return this;
	}

	public TDAttributes setID(String ID) {
		addAttribute("id", ID);
		return this;
	}

	public TDAttributes setLang(String Lang) {
		addAttribute("lang", Lang);
		return this;
	}

	public TDAttributes setStyle(String style) {
		addAttribute("style", style);
		return this;
	}

	public TDAttributes setTitle(String title) {
		addAttribute("title", title);
		return this;
	}

	/* TD attributes (abbr, axis, axes, ...) */

	public TDAttributes setAbbr(String Abbr) {
		addAttribute("abbr", Abbr);
		return this;
	}

	public TDAttributes setAxis(String Axis) {
		addAttribute("axis", Axis);
		return this;
	}

	public TDAttributes setAxes(String Axes) {
		addAttribute("axes", Axes);
		return this;
	}

	public TDAttributes setRowSpan(int RowSpan) {
		addAttribute("rowspan", Integer.toString(RowSpan));
		return this;
	}

	public TDAttributes setRowSpan(String RowSpan) {
		addAttribute("rowspan", RowSpan);
		return this;
	}

	public TDAttributes setColSpan(int ColSpan) {
		addAttribute("colspan", Integer.toString(ColSpan));
		return this;
	}

	public TDAttributes setColSpan(String ColSpan) {
		addAttribute("colspan", ColSpan);
		return this;
	}

	public TDAttributes setNoWrap(boolean NoWrap) {
		// nowrap is written as a bare name when on, and removed rather than set to a value when
		// off.
		if (NoWrap) {
			addAttribute("nowrap", NO_ATTRIBUTE_VALUE);
		} else {
			removeAttribute("nowrap");
		}
		return this;
	}

	public TDAttributes setWidth(int Width) {
		addAttribute("width", Integer.toString(Width));
		return this;
	}

	public TDAttributes setWidth(String Width) {
		addAttribute("width", Width);
		return this;
	}

	public TDAttributes setHeight(int Height) {
		addAttribute("height", Integer.toString(Height));
		return this;
	}

	public TDAttributes setHeight(String Height) {
		addAttribute("height", Height);
		return this;
	}

	public TDAttributes setAlign(String Align) {
		addAttribute("align", Align);
		return this;
	}

	public TDAttributes setVAlign(String VAlign) {
		addAttribute("valign", VAlign);
		return this;
	}

	public TDAttributes setChar(String Char) {
		addAttribute("char", Char);
		return this;
	}

	public TDAttributes setCharOff(int CharOff) {
		addAttribute("charoff", Integer.toString(CharOff));
		return this;
	}

	public TDAttributes setCharOff(String CharOff) {
		addAttribute("charoff", CharOff);
		return this;
	}

	public TDAttributes setBgColor(String color) {
		// The colour goes through the ECS HtmlColor.convertColor before it is stored.
		addAttribute("bgcolor", HtmlColor.convertColor(color));
		return this;
	}

	public TDAttributes setBackground(String BackGround) {
		addAttribute("background", BackGround);
		return this;
	}

	/**
	 * Output starts with a space so it can follow a tag name directly; an empty set gives a single
	 * space. Names come in HashMap iteration order, which is not fixed.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();

		buff.append(' ');

		Iterator iter = mAttributes.keySet().iterator();
		while (iter.hasNext()) {
			// Length 1 means only the leading space is present, so the first attribute gets no
			// extra space; e.g. class x plus nowrap gives ' class="x" nowrap' in either order.
			String name = (String) iter.next();
			String value = (String) mAttributes.get(name);
			// separate each attribute from the previous one
			if (buff.length() > 1)
				buff.append(' ');
			buff.append(name);
			if (!NO_ATTRIBUTE_VALUE.equals(value))
				buff.append("=" + mQuoteChar + value + mQuoteChar);
		}
		return buff.toString();
	}

	private HashMap mAttributes = new HashMap();
	/**
	 * Surrounds each written value; set through setAttributeQuoteChar, default double quote.
	 */
	private char mQuoteChar = '"';

}
