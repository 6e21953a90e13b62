package com.garderen.portal.website.admin.taglib;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.admin.external.display.DisplayState;
import com.garderen.portal.website.admin.external.display.ItemBean;

import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * This is an extension of the TableContentTag class that allows for the
 * creating of multiple tables (all of which can be independently customized)
 * on the same form.
 */

public class MultiTableContentTag 
        extends TableContentTag
{
    // instance variables ---------------------------------------------------------
    
    /** This is the property of the displaystateclass bean that has the
     *  List of ItemBeans that describe each table. */
    private String _tablelistproperty;
    
    /** The fully qualified name of the class of bean that is specific to each
     *  table.  This class *must* be a subclass of ItemBean. */
    private String _tablebeanclass;
    
    /** This is the iterator over the tablelist. */
    private ListIterator _tableIter;

    /** This is the iterator over the itemlist. */
    private ListIterator _itemListIter;

    /** This is the current table's ItemBean. */
    private ItemBean _currentTable;

    /** This is a reference to the current itemlist. */
    private List _currentItemList;

    /** This is the logger for this class.*/
    private LogWrapper _log = new LogWrapper(this.getClass(),
					"com.garderen.portal.website.admin.taglib");

    // constructor ----------------------------------------------------------------
     
    public MultiTableContentTag()
    {
    }
    
    // public methods (overriding from superclass) --------------------------------

    public int doStartTag()
	throws JspException
	{
	// let super handle all processing of outer tag
	if (super.doStartTag() == SKIP_BODY)
	    return SKIP_BODY;
	    
	// access initdisplay object
	InitDisplayTag initdisplay = (InitDisplayTag)TagSupport.findAncestorWithClass(this,
	    initDisplayTagClass==null?(initDisplayTagClass=classForName("com.garderen.portal.website.admin.taglib.InitDisplayTag")):initDisplayTagClass);
	// super.doStartTag() has already run by this point, so the outer tag's processing is done
	// before the table list is read.
	DisplayState displaystate = initdisplay.getDisplayState();
	
	// get the tablelist and convert it to a list iterator
	List tablelist = (List)TagUtils.getPropertyFromBean(
	    displaystate, _tablelistproperty,
	    listClass==null?(listClass=classForName("java.util.List")):listClass);
	// A missing tablelist property counts as an empty list, so it passes the size check below only
	// when the item list is empty too.
	if (tablelist == null)
	    tablelist = (List)new LinkedList();
	
	// we depend on the element counts of these arrays to be equal
	int numtables = super.getItemList().size();
	// super.getItemList() is needed here because this class's own getItemList() returns the
	// current table's list. Each element of the outer list is one table's item list, and it pairs
	// with tablelist by index because setupNextTable advances both iterators together. For
	// example, 3 item lists with 2 table beans logs an error and skips the body.
	if (tablelist.size() != numtables)
	    {
	    // log the error and skip the body
	    _log.error(
		"MultiTableContentTag: itemlist and tablelist must be the same size");
	    return SKIP_BODY;
	    }

	// get itemlist and tablelist iterators
	_itemListIter = super.getItemList().listIterator();
	_tableIter = tablelist.listIterator();
	
	// The first table is set up here and each later one in doAfterBody, so the body is evaluated
	// once per table.
	if (_tableIter.hasNext())
	    return setupNextTable(EVAL_BODY_AGAIN);
	else
	    {
	    // no tables: still let the parent process an (empty) body once
        pageContext.pushBody();
        super.doAfterBody();
        pageContext.popBody();
	    // The parent's return value is ignored, so the body is always skipped when there are no
	    // tables.
	    return SKIP_BODY;
	    }
	} // doStartTag()

    /**
     * This runs after each table's body. tableBean is removed first so a bean never carries over
     * into the next table; setupNextTable sets it again if another table remains. Only _tableIter
     * is checked for more tables, which relies on the equal-size check in doStartTag.
     */
    public int doAfterBody()
	throws JspException
	{
	// clear out tableBean attribute
	if (!StringUtils.isEmptyIgnoreWhitespace(_tablebeanclass))
	    pageContext.removeAttribute("tableBean", 
                PageContext.PAGE_SCOPE);
	
        // if there are more tables, get them ready now
	if (_tableIter.hasNext())
	    return setupNextTable(EVAL_BODY_AGAIN);
	else
            // let our parent tag act as if we're done.
	    return super.doAfterBody();
	}  // doAfterBody()

    public int doEndTag()
	throws JspException
	{
	// release references to content (helps garbage collector)
	_tableIter = null;
	_itemListIter = null;
	_currentTable = null;
    if(_currentItemList!=null)
        {
        // clear() empties the last table's list object in place, so anything else holding that
        // element of the outer item list sees it empty as well.
        _currentItemList.clear();
	    _currentItemList = null;
        }
	return super.doEndTag();
	}
	
    public void release()
	{
	// attribute values are kept while the container reuses this tag
	_tablelistproperty = null;
	_tablebeanclass = null;
	super.release();
	}
	
    // private methods ------------------------------------------------------------
    
    private int setupNextTable(int successValue)
	{
	// get the next lists (or Lists)
	Object tempnextlistOb = _itemListIter.next();
        // item list must be List
	if (tempnextlistOb instanceof List)
	    {
	    // Item list elements that are not Lists stop the iteration rather than being skipped.
	    _currentItemList = (List)tempnextlistOb;
	    }
	else
	    {
	    _log.error("MultiTableTag: all elements of itemlist must be lists");
	    // Returning SKIP_BODY stops the iteration, and from doAfterBody it does so without calling
	    // the parent's doAfterBody.
	    return SKIP_BODY;
	    }
	
	// advance the table iterator along with the item list iterator
	Object tempnextfield = _tableIter.next();

	// we don't need to evaluate the table elements if there is no
	// class assigned to tablebeans (and thus no reference to the current table)
	if (!StringUtils.isEmptyIgnoreWhitespace(_tablebeanclass))
	    {
	    // table element must be ItemBean
	    if (tempnextfield instanceof ItemBean)
	        _currentTable = (ItemBean)tempnextfield;
	    else
	        {
	        _log.error("MultiTableTag: all elements of tablelist must be String");
    	    // On this path the item list has already advanced and _currentItemList holds this
    	    // table's list.
    	    return SKIP_BODY;
	        }
	    
	    // set the current table bean in the page context
	    pageContext.setAttribute("tableBean", _currentTable, PageContext.PAGE_SCOPE);
	    }
	
	// The caller chooses the continuation code; both callers pass EVAL_BODY_AGAIN.
	return successValue;
        } // setupNextTable()

    /**
     * previousIndex() is 0 only after the first next() call, that is, while the first table is
     * being rendered. Later tables get no header.
     */
    protected void renderHeader(
            StringBuffer buffer,
            HeaderRowTag headerRowTag)
        throws JspException
        {
        // only the first table renders the header
        if (_tableIter.previousIndex() == 0)
            {
            super.renderHeader(buffer, headerRowTag);
            }
    }
	
    // accessors ------------------------------------------------------------------
	
    public ItemBean getCurrentTable() 
        {
        // This stays null until a table bean has been set, and it is always null when no
        // tablebeanclass is given.
        return _currentTable;
    } // end getTable

    public String getCurrentTableIndex ()
        {
        // nextIndex() minus one is the zero-based index of the table now set up. After the second
        // next() call nextIndex() is 2, which gives "1".
        return "" + (_tableIter.nextIndex() - 1);
    } // end getTableIndex
    
    /**
     * @return List of all items of the current table
     */
    public List getItemList() 
        {
		// Because this overrides the parent's method, every getItemList() call on this tag,
		// including calls from inherited code, sees only the current table's items.
		return _currentItemList;
	} // end getItemList
	
    /**
     * Returns the name of the property containing the list of table beans that
     * describe all the tables on this screen, relative to the display state for this
     * screen.
     */
    public String getTablelistproperty() 
        {
        return _tablelistproperty;
    } // end getTablelistproperty

    // attribute setters --------------------------------------------------
    
    public void setTablelistproperty(String newTableListProperty) 
        {
        _tablelistproperty = newTableListProperty;
    }

	/**
	 * Returns the fully-qualified class name of the tablebean for this table.
	 */
    public String getTablebeanclass() 
        {
        return _tablebeanclass;
    } // end getTablebeanclass
	
    public void setTablebeanclass(String newTableBeanClass) 
        {
        _tablebeanclass = newTableBeanClass;
    } // end setTablebeanclass

    /*------------
     * static helper
     */
    static Class classForName(String className) {
        try {
            // ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError, so callers
            // need no try block. The static fields cache the result lazily.
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        } // end try/catch
    } // end classForName
    /*------------*/


    // inner class ----------------------------------------------------------------
    
    public static class MultiTableContentTei extends TableContentTag.TableContentTei
        {
        LogWrapper _log = new LogWrapper(this.getClass(),
					 "com.garderen.portal.website.admin.taglib");
       
        public MultiTableContentTei()
            {
        } // end constructor
        
        public VariableInfo[] getVariableInfo(TagData tagInfo)
            {
            VariableInfo[] varInfo;
            
            // tell the jsp page the currentTable variable name and type,
            // as applicable, for variables to generate with the generated page.
            Object temp = tagInfo.getAttribute("tablebeanclass");
            // A missing attribute, or a request-time value (which TagData does not give as a
            // String), declares no scripting variable.
            if (temp == null || !(temp instanceof String))
                {
                varInfo = new VariableInfo[0];
            } else { // got the attribute - create current table object
                String attrib = (String)temp;
                // This turns a nested class's binary name such as a.B$C into the source form
                // a.B.C, which can be used as a declared type.
                attrib=attrib.replace('$','.');
                varInfo = new VariableInfo[1];
                // This matches the "tableBean" page attribute set in setupNextTable. NESTED makes
                // it visible only inside the tag body.
                varInfo[0] = new VariableInfo("tableBean", attrib, 
                    true, VariableInfo.NESTED);
            } // end if
            return varInfo;
        } // end getVariableInfo
        
        public boolean isValid(TagData data)
            {
            boolean valid = super.isValid(data);
                
            // verify type is class, not interface
            String className = (String)data.getAttribute("tablebeanclass");
            Class tbc = null;
            // An empty class name passes. A class that cannot be loaded fails at once, and
            // anything else must be a concrete ItemBean subtype.
            if (!StringUtils.isEmpty(className))
                {
                try {
                    tbc = Class.forName(className);
                } catch (Exception e) {
                    _log.error("MultiTableContentTei: could not find class with classname [" + className + "]", e);
                    // This returns false no matter what super.isValid reported.
                    return false;
                } // end try/catch
                if ((itemBeanClass==null?(itemBeanClass=classForName("com.garderen.portal.website.admin.external.display.ItemBean")):itemBeanClass).isAssignableFrom(tbc))
                    {
                    int mods = tbc.getModifiers();
                    if (Modifier.isInterface(mods) || Modifier.isAbstract(mods))
                        {
                        _log.error("MultiTableContentTei: tablebeanclass must be a " + "nonabstract class");
                        valid = false;
                        } // end if
                    } else {
                    _log.error("MultiTableContentTei: tablebeanclass must be an " + 
                               "implementation of ItemBean");
                    valid = false;
                    } // end if
                } // end if
            return valid;
        } // end isValid
        
    } // end class MultiTableContentTei

    static Class initDisplayTagClass;
    static Class listClass;
    static Class itemBeanClass;
} // end class MultiTableContentTag
