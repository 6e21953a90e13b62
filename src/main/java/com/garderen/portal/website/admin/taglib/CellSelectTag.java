package com.garderen.portal.website.admin.taglib;

import com.ixrotia.i18n.format.AttributeFormattingContext;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.display.ItemBean;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The <b>CellSelectTag</b> renders checkboxes and radio buttons
 * inside of IterateRowTag and TableContentTag.
 * 
 * The value of the tag corresponds to the value property of
 * a ItemBean containing the same Object.
 *
 */
public class CellSelectTag extends InputElementSupport
{
    public static final String CHECKBOX_SEPARATOR = "::";
    
    private String _checkedproperty;
    private String _checkedbean;
 
    private boolean _radio = false;
    private boolean _uncheckedimage = false;

    private static final String GIF_CHECKED_YES = "images/icons/icon_permission_read_only_yes.gif";
    private static final String GIF_CHECKED_NO = "images/icons/icon_permission_read_only_no.gif";
    private static final String GIF_CHECKED_BLANK = "images/icons/icon_permissions_no.gif";
    
    LogWrapper _log = new LogWrapper(getClass(), "com.garderen.portal.website.admin.taglib");
    
    /**
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException
    {
        //look up the chain to verify the initDisplay tag
        InitDisplayTag init = (InitDisplayTag) TagSupport.findAncestorWithClass(this, InitDisplayTag.class);
        // Both ancestors are optional. When both are present, the IterateRowTag index replaces the
        // TableContentTag value as the entry ID.
        TableContentTag tcTag = (TableContentTag) TagSupport.findAncestorWithClass(this, TableContentTag.class);
		IterateRowTag irTag = (IterateRowTag) TagSupport.findAncestorWithClass(this, IterateRowTag.class);
        
        if (init == null)
	    {
	        _log.debug("CellSelectTag: Must be a child of InitDisplayTag");
	        return SKIP_BODY;
	    }
        
        //determine the unchecked image
        String image_check = GIF_CHECKED_YES;
        // These images are used only for read-only checkboxes. uncheckedimage selects which
        // picture stands for unchecked.
        String image_uncheck = _uncheckedimage ? GIF_CHECKED_NO : GIF_CHECKED_BLANK;
        
		//execute the read-only test
		super.determineReadOnlyProperty();

		
		AttributeFormattingContext formattingContext = init.getAdminRequest().getAttributeFormattingContext();
		
        //initialize some vars
		String prePropText = "";
		// These stay empty unless a title property was resolved, and in that case the input is
		// written without locale-change wrapping.
		String postPropText = "";
		
		//determine the title property stuff
		if(super.determineTitleProperty(formattingContext))
		{
		        //get the strings and assign them
		        prePropText = formattingContext.getPreLocaleChangeText();
		        postPropText = formattingContext.getPostLocaleChangeText();	    
		}

		//initialize the entryID			
		String entryID = null;

		//if the parent is an instanceof TableContentTag 
        if(tcTag != null)
            entryID = super.getValue();  //the value is the ID of the entry

		//if the parent is an instanceof IterateRowTag
		if(irTag != null)
		{
			ItemBean current = irTag.getCurrentItem();
			// The row index, not the item ID, becomes the entry ID. The item ID only fills the
			// value when no value was given.
			entryID = irTag.getCurrentIndex();  //the value is the index
			
			//lookup the value as needed
			if(super.getValue() == null)
				super.setValue(current.getID());  
		}

		//initialize the flag
		boolean isChecked = false;
		
		//initialize our variables
		Object bean = null;		
		
		//if using the new value style
        if(_checkedproperty != null)
        {
            //get the javabean
            bean = TagUtils.getBean(this, pageContext, _checkedbean);
            // checkedproperty takes priority over valueproperty, and the TEI rejects setting both.
            Boolean boolCheck = (Boolean) TagUtils.getPropertyFromBean(bean, _checkedproperty, boolean.class);
            isChecked = boolCheck.booleanValue();
        }
        //using the older style
        else if(super.getValueproperty() != null)
        {
            //get the javabean
            bean = super.getValuePropertyBean();
            
    		// Only the valueproperty style checks for a missing bean; it writes nothing and skips
    		// the body.
    		if(bean == null)
    		{	
    			_log.debug("CellSelectTag: the 'valuebean' does not exist");
    			return SKIP_BODY;				
    		}
  		   	
		   	//initialize a variable
		   	String groupProperty = null;		   		   	
		   		  	
		   	//get the type of property
		   	Class type = TagUtils.getTypeOfProperty(bean, super.getValueproperty());

		   	//access the property value
	       	Object value = TagUtils.getPropertyFromBean(bean, super.getValueproperty(), type);

		   	//if it is a Boolean object	
		   	if(type.equals(boolean.class))	
	       	{
	       		// How isChecked is found depends on the property's type. A boolean is used
	       		// directly, a String must equal the tag value, and a String array checks the box
	       		// if any element equals it. Any other type leaves the box unchecked and
	       		// groupProperty null.
	       		Boolean temp = (Boolean)value;
	       		isChecked = temp.booleanValue();
	       		groupProperty = "VIGN::REGESTERED_ELEMENTS::BOOLEANS";
	       	}   	
		   	//else if a string object
            else if (type.equals(String.class))
            {
                //if a value was specified
                if(super.getValue() != null && value != null)
                {
                    String temp = (String)value;
                    isChecked = temp.equals(super.getValue());
                }
                groupProperty = "VIGN::REGISTERED_ELEMENTS::STRINGS";
            }
            //else if a string array object
            else if (type.equals(String[].class))
            {
                //if a value was specified
                if(super.getValue() != null && value != null)
                {
                    String[] temp = (String[])value;
                    for(int i=0;i<temp.length;i++)
                    {
                        if(temp[i].equals(super.getValue()))
                            isChecked = true;       
                    }
                }
                groupProperty = "VIGN::REGESTERED_ELEMENTS::STRING_ARRAYS";
            }
            
            // Only checkboxes in the valueproperty style register with an enclosing InitFormTag,
            // under the group string chosen by the property type.
            InitFormTag form = (InitFormTag) TagSupport.findAncestorWithClass(this, InitFormTag.class);
            if(form != null && !_radio)
                form.registerInputElement(this, groupProperty);
        }
                   		
		AdminRequest adminRequest = init.getAdminRequest();

		StringBuffer sb = new StringBuffer();
		
		// Read-only checkboxes are rendered as an 18x18 image. Read-only radio buttons stay inputs
		// but are disabled.
		if(super.isReadonly() && !_radio)
		{
			//build the checkmark image
			sb.append("<img src=\"");

			String imageName = isChecked ? image_check : image_uncheck;
			// The relative image path is resolved through the admin request.
			imageName = adminRequest.getPathToSystemFileAsset(imageName);
			sb.append(imageName).append("\" width=\"18\" height=\"18\" alt=\"\" />");
		}
		else
		{
		    sb.append(prePropText);
			sb.append("<input type=\"");
			
			if(_radio == true)
			{
			    sb.append("radio\"");
			    //if the select field is in read-only mode
		        if(super.isReadonly())
		        {
		            sb.append(" disabled=\"disabled\"");
		        }
			}
			else
			{
			    // When both the name and the entry ID are present, the checkbox name gets "::"
			    // plus the entry ID, so name "sel" with entry 3 becomes "sel::3" and each row has
			    // a distinct name. Radio buttons keep the shared name so they form one group.
			    sb.append("checkbox\"");
			    
		        //if the entry of needed stuff is present
				if(super.getName()!=null && entryID != null)
				{
					//give the element a special name
					super.setName(super.getName()+CHECKBOX_SEPARATOR+entryID);
				}
			}

			super.addAttributes(sb);
			super.addEventHandlers(sb);
			
			//if the value is "checked"
			if(isChecked)
			{
				sb.append(" checked=\"checked\"");
			}
	
			sb.append(" />");			
			sb.append(postPropText);			
		}
		
    	JspWriter out = pageContext.getOut();
  
        try 
        {
            out.print(sb.toString());
        } 
        catch (IOException ioe) 
        {
            throw new JspTagException("CellSelectTag: "+ioe.getMessage());
        }

        return SKIP_BODY;
    }
    
    /**
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     */
    public int doEndTag() throws JspException{
        
        //clear all of the attributes and variables before exiting
        _checkedproperty = null;          
        // Cleared so a reused handler starts fresh; _radio and _uncheckedimage return to their
        // field defaults.
        _checkedbean = null;
        _radio = false;
        _uncheckedimage = false;

        //standard processing for any class that extends TagSupport
        return super.doEndTag();
    }
    
    
    public String getCheckedproperty() {
        return _checkedproperty;
    }

    public void setCheckedproperty(String checkedproperty) {
        _checkedproperty = checkedproperty;
    }

    public String getCheckedbean() {
        return _checkedbean;
    }

    /**
     * If not specified, the default page scopeless lookup is 
     * used to obtain a javabean by its id attribute
     */
    public void setCheckedbean(String checkedbean) {
        _checkedbean = checkedbean;
    }

    public boolean isRadio() {
        return _radio;
    }

    /**
     * Determines if the CellSelectTag will display a radio button or checkbox
     */
    public void setRadio(boolean radio) {
        _radio = radio;
    }

    public boolean isUncheckedimage() {
        return _uncheckedimage;
    }
    
    /**
     * If "true" then the unchecked image will be "icon_permission_read_only_no.gif"
     * instead of "icon_permissions_no.gif".
     * The images only apply to read-only mode.
     */

    public void setUncheckedimage(boolean uncheckedimage) {
        _uncheckedimage = uncheckedimage;
    }
    
    ///////////////////////////////////////
    //
    // TagExtraInfo
    //
    ///////////////////////////////////////
    public static class CellSelectTei extends InputElementExtraInfo
    {
        LogWrapper _log = new LogWrapper(getClass(), "com.garderen.portal.website.admin.taglib");
        
        /**
         * @see javax.servlet.jsp.tagext.TagExtraInfo#isValid(TagData)
         */
        public boolean isValid(TagData data)
        {
            boolean valid = true;

            Object checkedproperty = data.getAttribute("checkedproperty");
            Object valueproperty = data.getAttribute("valueproperty");
            
            //make sure they didn't specify the bean by note the property
            if ((data.getAttribute("checkedbean") != null) && (checkedproperty == null))
            {
                _log.error("CellSelectTei: if 'checkedbean' is specifed, 'checkedproperty' must also be specified");
                valid = false;
            }

            // Results are combined with &= so every check still runs and logs its own error.
            valid &= super.isReadOnlyPropertyValid(data);

            // checkedproperty and valueproperty are alternative ways to decide the checked state,
            // so only one may be given.
            if(checkedproperty != null && valueproperty != null)
            {
                _log.error("CellSelectTei: you may not specify a value for both 'checkedproperty' and 'valueproperty'");
                valid = false;
            }

            valid &= super.isValuePropertyValid(data);
            valid &= super.isTitlePropertyValid(data);

            return valid;
        }
    }
    
}
