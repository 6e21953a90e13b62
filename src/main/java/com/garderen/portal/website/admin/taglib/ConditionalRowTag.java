package com.garderen.portal.website.admin.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The <b>ConditionalRowTag</b> is used to render an arbitrary set of
 * data into a TableRowTag for display in the Table (if the conditionalproperty
 * property equals true).
 * 
 * If the 'conditionalproperty' attribute is not present, then the table row
 * is always included in the table, regardless of valued provided in any property.
 *
 */
public class ConditionalRowTag extends TableRowSupport
{
    static final String CSS_TABLE_FOOTER_ROW = "epi-footerRow";

    private String _conditionalproperty;

    /**
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException{
        
        //do the standard startTag stuff
        //if we didn't want the body to be rendered
        if(super.doStartTag() == SKIP_BODY)
        {
            //don't render the body
            return SKIP_BODY;
        }
        
    	// Reached only when the row is not skipped. A row without its own class is styled as a
    	// footer row. The body is then buffered, and output reaches the page only through
    	// _table.renderRow in doAfterBody.
    	if (super.getCss() == null)
    	    super.setCss(CSS_TABLE_FOOTER_ROW);
        
        //output the body
        return EVAL_BODY_BUFFERED;
    }
    
    /**
     * @see javax.servlet.jsp.tagext.BodyTag#doAfterBody()
     */
    public int doAfterBody() throws JspException {
        //look up the chain
        InitDisplayTag init = (InitDisplayTag) TagSupport.findAncestorWithClass(this, InitDisplayTag.class);

        //get the display state bean
        Object bean = init.getDisplayState();
        
		//build the row with all of the event and data
		StringBuffer rowbuffer = super.buildRow();

        // With no conditionalproperty the row is always rendered. The two branches pass false and
        // true respectively as the last argument of renderRow.
        if (_conditionalproperty == null)
        {
            //render the row as is
            _table.renderRow(rowbuffer, this, false);
        }
        else
        {
            // The property is read from the display state of the enclosing InitDisplayTag. A false
            // value drops the row from the table.
            boolean shouldRender = 
            	((Boolean) TagUtils.getPropertyFromBean(bean, _conditionalproperty, boolean.class)).booleanValue();
                
             //if row is conditional on a property value of true                              	
            if (shouldRender)                         	
            {
                //render the row
                _table.renderRow(rowbuffer, this, true);
	        }
        }

        //don't loop the body
        return SKIP_BODY;             
    }

    /**
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     */
    public int doEndTag() throws JspException{
        
        //clear all of the attributes and variables before exiting
        _conditionalproperty = null;
                
        //standard processing for any class that extends TagSupport
        return super.doEndTag();
    }
    

    public String getConditionalproperty()
    {
        return _conditionalproperty;
    }


    /**
     * conditionalproperty:  The property that holds the value that determines
     * if the row will be rendered into the content of the table.
     * 
     * If not specified, then all rows will be included into the table.
     */
    public void setConditionalproperty(String conditionalproperty)
    {
        _conditionalproperty = conditionalproperty;
    }
}
