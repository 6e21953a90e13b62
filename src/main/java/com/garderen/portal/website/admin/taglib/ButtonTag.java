package com.garderen.portal.website.admin.taglib;

import com.ixrotia.i18n.format.AttributeFormattingContext;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The <b>ButtonTag</b> is used to create a button.
 *
 */
public class ButtonTag extends InputElementSupport
{
    static final String CSS_BUTTON = "epi-button";
   
    private String _type;
    private String _titleproperty;
    private String _titlebean;
    /**
     * Number of "&nbsp;" entities added on each side of the title. Zero or a negative value adds
     * none.
     */
    private int _textpadding = 0;
    
    private LogWrapper _log = new LogWrapper(getClass(), "com.garderen.portal.website.admin.taglib");

    /**
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException
    {
    	//look up the chain
    	InitDisplayTag init = (InitDisplayTag) TagSupport.findAncestorWithClass(this, InitDisplayTag.class);
    	if(init == null)
    	{
    		_log.debug("ButtonTag: must be a child of InitDisplayTag");
		    return SKIP_BODY;
    	}
		    	
    	//if there was no button type specified                
    	if (_type == null)
    	    _type = "button";

       	// The type defaults to "button" on every use because doEndTag clears _type. The CSS class
       	// falls back to epi-button only when none was set.
       	if (super.getCss() == null)
    	    super.setCss(CSS_BUTTON);
    	
    	//get an attribute formatting context
    	AttributeFormattingContext formattingContext = init.getAdminRequest().getAttributeFormattingContext();

    	
		//get the javabean
		Object bean = TagUtils.getBean(this, pageContext, _titlebean);
		
		if(bean == null)
		{
			_log.debug("ButtonTag: could not find an appropriate javabean for the titleproperty");
			return SKIP_BODY;				
		}
		
		//access the title property
		String title = TagUtils.getTextPropertyFromBean(bean, _titleproperty, formattingContext);
		
		// A null title stops rendering entirely, so neither a button nor a placeholder is written.
		if(title == null)
		{
			_log.debug("ButtonTag: must return a non-null value for titleproperty");
			return SKIP_BODY;				
		}

		//execute the read-only test
		super.determineReadOnlyProperty();

		StringBuffer sb = new StringBuffer();

		// Read-only mode replaces the whole button with a single non-breaking space.
		if(!super.isReadonly())
		{
		    String indent = "";
		    // Example: a textpadding of 2 and the title "OK" give "&nbsp;&nbsp;OK&nbsp;&nbsp;" as
		    // the value.
		    for(int i=0;i<_textpadding;i++) indent += "&nbsp;";
			super.setValue(indent+title+indent);
			
			// The button markup is wrapped in the formatting context's pre and post locale-change
			// text.
			sb.append(formattingContext.getPreLocaleChangeText());
			sb.append("<input type=\"").append(_type).append("\"");

			super.addAttributes(sb);
			super.addEventHandlers(sb);

			sb.append(" />");
			
			sb.append(formattingContext.getPostLocaleChangeText());
		}
		else
		{
			//print an nbsp if button disabled
			sb.append("&nbsp;");
		}
		
    	JspWriter out = pageContext.getOut();
  
        try 
        {
            out.print(sb);
        } 
        catch (IOException ioe) 
        {
            throw new JspTagException("TextFieldTag: "+ioe.getMessage());
        }

        // Buttons take no body, so all output is produced here.
        return SKIP_BODY;
    }
    
    /**
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     */
    public int doEndTag() throws JspException{
        
        //clear all of the attributes and variables before exiting
        _type = null;     
        _titleproperty = null;
        _titlebean = null;
        _textpadding = 0;
        
        //standard processing for any class that extends TagSupport
        return super.doEndTag();
    }

    public String getType() {
        return _type;
    }

    /**
     * type - the type of button,
     * one of [ button | reset | submit ]
     */
    public void setType(String type) {
        _type = type;
    }

    public String getTitleproperty() {
        return _titleproperty;
    }

    public void setTitleproperty(String titleproperty) {
        _titleproperty = titleproperty;
    }

    public String getTitlebean() {
        return _titlebean;
    }

    /**
     * If not specified, the default page scopeless lookup is 
     * used to obtain a javabean by its id attribute
     */
    public void setTitlebean(String titlebean) {
        _titlebean = titlebean;
    }
    

    public int getTextpadding() 
    {
        return _textpadding;
    }

    /**
     * The amount of blank space placed on each side of the contents
     * of the button
     */
    public void setTextpadding(int textpadding) {
        
        _textpadding = textpadding;
    }
    
    
    ///////////////////////////////////////
    //
    // TagExtraInfo
    //
    ///////////////////////////////////////
    public static class ButtonTei extends InputElementExtraInfo
    {
        private LogWrapper _log = new LogWrapper(getClass(), "com.garderen.portal.website.admin.taglib");
        
        /**
         * @see javax.servlet.jsp.tagext.TagExtraInfo#isValid(TagData)
         */
        public boolean isValid(TagData data)
        {
            // Every check runs even after one fails, so each problem is logged during translation.
            boolean valid = super.isReadOnlyPropertyValid(data);
            
            // The type is compared case-insensitively, so "Submit" passes validation and is
            // written exactly as given.
            String type = (String) data.getAttribute("type");
            
            //if a type attribute was provided
            if(type != null)
            {
                //make sure the type wasn't something other than those that are valid
                if( (type.equalsIgnoreCase("submit")   == false) &&
                    (type.equalsIgnoreCase("reset")    == false) &&
                    (type.equalsIgnoreCase("button")   == false) )
                {
                    _log.error("ButtonTei: the value of the 'type' attribute must be one of [ button | reset | submit ]");
                    valid = false;
                }
            }

            //if the javabean was specified
            if(data.getAttribute("titlebean")!= null)
            {
                //javabean specified without property
                if (data.getAttribute("titleproperty")== null)
                {
                    _log.error("ButtonTei: if you specify 'titlebean', you must also specify 'titleproperty'");
                    valid = false;                    
                }
            }
            return valid;
        } 
    }   
    
}
