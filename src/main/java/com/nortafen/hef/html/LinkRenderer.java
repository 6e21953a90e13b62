/*
 * Renders a table cell as an ECS anchor element. The value is first rendered by a delegate cell
 * renderer, and for a non-blank value this anchor takes that output as its text and is returned
 * instead. Cell attributes always come from the delegate. Because the renderer returns itself, one
 * instance is rewritten on every call and holds the latest cell's text and link.
 */
package com.nortafen.hef.html;

import org.apache.ecs.Element;
import org.apache.ecs.html.A;

public class LinkRenderer extends A implements HtmlTableCellRenderer
{

    public LinkRenderer()
    {
        mValueRenderer = new DefaultHtmlTableCellRenderer();
    }

    public LinkRenderer(String href)
    {
        super(href);
        mValueRenderer = new DefaultHtmlTableCellRenderer();
    }

    public LinkRenderer(String href, Element contents)
    {
        super(href, contents);
        mValueRenderer = new DefaultHtmlTableCellRenderer();
    }

    public LinkRenderer(String href, String contents)
    {
        super(href, contents);
        mValueRenderer = new DefaultHtmlTableCellRenderer();
    }

    public LinkRenderer(String href, String name, Element contents)
    {
        super(href, name, contents);
        mValueRenderer = new DefaultHtmlTableCellRenderer();
    }

    public LinkRenderer(String href, String name, String contents)
    {
        super(href, name, contents);
        mValueRenderer = new DefaultHtmlTableCellRenderer();
    }

    public LinkRenderer(String href, String name, String target, Element contents)
    {
        super(href, name, target, contents);
        mValueRenderer = new DefaultHtmlTableCellRenderer();
    }

    public LinkRenderer(String href, String name, String target, String contents)
    {
        super(href, name, target, contents);
        mValueRenderer = new DefaultHtmlTableCellRenderer();
    }

    public LinkRenderer(String href, String name, String target, String lang, Element contents)
    {
        super(href, name, target, lang, contents);
        mValueRenderer = new DefaultHtmlTableCellRenderer();
    }

    public LinkRenderer(String href, String name, String target, String lang, String contents)
    {
        super(href, name, target, lang, contents);
        mValueRenderer = new DefaultHtmlTableCellRenderer();
    }

    /**
     * Called once per linked cell to choose the link; this version ignores its arguments and sets
     * DEFAULT_HREF.
     */
    public void setHref(HtmlTable table, Object value, int row, int column)
    {
        super.setHref(DEFAULT_HREF);
    }

    /**
     * Replaces the DefaultHtmlTableCellRenderer installed by each constructor; both the element
     * and attribute methods go through this delegate.
     */
    public void setValueRenderer(HtmlTableCellRenderer valueRenderer)
    {
        mValueRenderer = valueRenderer;
    }

    public HtmlTableCellRenderer getValueRenderer()
    {
        return mValueRenderer;
    }

    /**
     * A null or whitespace-only value is returned as the delegate rendered it, with no link;
     * otherwise the delegate's output, via toString, becomes this anchor's tag text.
     */
    public Object getTableCellElement(HtmlTable table, Object value, int row, int column)
    {
        Object valueObject = getValueRenderer().getTableCellElement(table, value, row, column);
        if(value != null && value.toString().trim().length() != 0)
        {
            setTagText(valueObject.toString());
            setHref(table, value, row, column);
            return this;
        } else
        {
            return valueObject;
        }
    }

    public TDAttributes getTableCellAttributes(HtmlTable table, Object value, int row, int column)
    {
        return mValueRenderer.getTableCellAttributes(table, value, row, column);
    }

    private static String DEFAULT_HREF;
    private HtmlTableCellRenderer mValueRenderer;

    static 
    {
        DEFAULT_HREF = new String();
    }
}
