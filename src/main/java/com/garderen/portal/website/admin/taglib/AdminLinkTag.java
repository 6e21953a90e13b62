package com.garderen.portal.website.admin.taglib;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.control.WindowState;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The <b>AdminLinkTag</b> is used to render an href with the 
 * the admin control framework.  It should be nested inside the 
 * proper Table elements. 
 *
 */
public class AdminLinkTag extends EventHandlerSupport
{
    private String _linkproperty;
    private String _linkbean;
    private String _readonlyproperty;
    private String _readonlybean;
    private String _target;
    private AdminURL _adminURL;
    /**
     * Recomputed at the start of every doStartTag. doAfterBody reads it to decide whether to close
     * the anchor, so the open and close tags always match within one use.
     */
    private boolean _isReadOnly;    

    private static final LogWrapper _log = new LogWrapper(AdminLinkTag.class, "com.garderen.portal.website.admin.tablib");

    /**
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException{
        
		//look up the chain
		InitDisplayTag init = (InitDisplayTag) TagSupport.findAncestorWithClass(this, InitDisplayTag.class);
		// Without an enclosing InitDisplayTag nothing is written and the body is skipped, so the
		// link text does not appear either.
		if(init == null)
		{
			_log.debug("AdminLinkTag: Must be a child of InitDisplayTag");
			return SKIP_BODY;				
		}

        //initialize a variable
        Object bean = null;
        
        //initialize a flag
        _isReadOnly = false;
                
        //if the readonly flag property was provided
        if(!com.garderen.portal.util.StringUtils.isEmpty(_readonlyproperty))
        {
            //get the javabean from the page context
            bean = TagUtils.getBean(this,pageContext,_readonlybean);
            
            //if the bean was found
            if(bean != null)
            {
                //get the readonly property
                Boolean readonlyBool = (Boolean) TagUtils.getPropertyFromBean(bean,_readonlyproperty,boolean.class);
                
                //if the readonly property came back successfully
                if(readonlyBool != null)
                    _isReadOnly = readonlyBool.booleanValue();
            }
        }
        
        //if we aren't in read only mode
        if(!_isReadOnly)
        {
            //get the javabean from the page context
            bean = TagUtils.getBean(this,pageContext,_linkbean);
            
            // Only reached when not read-only. A missing link bean or a null AdminURL skips the
            // body entirely, whereas read-only mode still shows the body as plain text.
            if(bean == null)
    		{
    			_log.debug("AdminLinkTag: could not find an appropriate javabean for the linkproperty");
    			return SKIP_BODY;				
    		}
                        
    		//get the admin url from the natural property
    		_adminURL = (AdminURL) TagUtils.getPropertyFromBean(bean, _linkproperty, AdminURL.class);
    
    		//if the url came back null
    		if(_adminURL == null)
    		{	
    			_log.debug("AdminLinkTag: link property returned an AdminURL that was null");
    			return SKIP_BODY;				
    		}
    		
    		//assign a default target if one was not provided
    		if(_target == null)
    			_target = "_parent";
    		
    		//construct the start elements
    		JspWriter out = pageContext.getOut();
    		StringBuffer sb = new StringBuffer(256);

       		//if there is a window state
       		WindowState ws = _adminURL.getWindowState();
       		// A frame name from the window state overrides both an explicit target and the
       		// "_parent" default. A detached state keeps the current target and builds a popup link
       		// instead.
       		if(ws != null)
       		{
       			if(ws.isDetached())
       		    {
       		        //popup dialog box
       		      super.buildPopupLink(ws,false);
       		    }
       		    else if(ws.getFrameName() != null)
       		    {
       		        //attach to the target frame
       		        _target = ws.getFrameName();
       		    }
       		} 
       		
    		// The href and target come first, then the inherited attributes and event handlers.
    		// The tag is left open so the body becomes the link text.
    		sb.append("<a");
    		
    		//author the standard attributes
    		TagUtils.appendAttributes(sb, new String[]
    			{"href", "target"},
    			new String[]
    			{_adminURL.toString(), _target});

    		super.addAttributes(sb);
    		super.addEventHandlers(sb);
    		sb.append(">");
    		
    		try
    		{
    			//write out the starting info
    			out.print(sb.toString());
    		}
    		catch (IOException ioe)
    		{
    			throw new JspTagException("AdminLinkTag.doStartTag: "+ioe.getMessage());
    		}
        }
        // The body is included in both modes: inside the anchor when editable, and without a link
        // when read-only.
        return EVAL_BODY_INCLUDE;
    }

    /**
     * @see javax.servlet.jsp.tagext.BodyTag#doAfterBody()
     */
    public int doAfterBody() throws JspException {
        
        // Writes "</a>" only when doStartTag opened an anchor, because read-only output has none
        // to close.
        if(!_isReadOnly)
        {
            //setup a string buffer
            StringBuffer sb = new StringBuffer();
    
            //close off the anchor
            sb.append("</a>");
            
            //write out the content directly to the page
            JspWriter out = pageContext.getOut();
    
            try 
            {
                out.print(sb.toString());
            } 
            catch (IOException ioe) 
            {
                throw new JspTagException("AdminLinkTag.doAfterBody: "+ioe.getMessage());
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
        _adminURL = null;
        // Cleared because a JSP container may reuse this handler. _target must go back to null so
        // the "_parent" default and the frame override are applied again on the next use.
        _linkproperty = null;
        _linkbean = null;
        _readonlyproperty = null;
        _readonlybean = null;
        _target = null;
        
        //standard processing for any class that extends TagSupport
        return super.doEndTag();
    }
    
    public String getLinkproperty() {
        return _linkproperty;
    }

    public void setLinkproperty(String linkproperty) {
        _linkproperty = linkproperty;
    }

    public String getLinkbean() {
        return _linkbean;
    }

    public void setLinkbean(String linkbean) {
        _linkbean = linkbean;
    }

    public String getReadonlyproperty() {
        return _readonlyproperty;
    }
    
    public void setReadonlyproperty(String readonlyproperty) {
        _readonlyproperty = readonlyproperty;
    }
   
    public String getReadonlybean() {
        return _readonlybean;
    }
   
    public void setReadonlybean(String readonlybean) {
        _readonlybean = readonlybean;
    }
    
    public String getTarget()
    {
        return _target;
    }

    public void setTarget(String target)
    {
        _target = target;
    }

    ///////////////////////////////////////
    //
    // TagExtraInfo
    //
    ///////////////////////////////////////
    public static class AdminLinkTei extends TagExtraInfo
    {
        /**
         * @see javax.servlet.jsp.tagext.TagExtraInfo#isValid(TagData)
         */
        public boolean isValid(TagData data)
        {            
            //if the javabean was specified
            if(data.getAttribute("linkbean")!= null)
            {
                //javabean specified without property
                if (data.getAttribute("linkproperty")== null)
                {
                    // Checked when the page is translated. linkproperty alone is allowed, in which
                    // case TagUtils.getBean receives a null linkbean.
                    _log.error("AdminLinkTei: if you specify 'linkbean', you must also specify 'linkproperty'");
                    return false;                    
                }
            }
            return true;
        } 
    }      
}
