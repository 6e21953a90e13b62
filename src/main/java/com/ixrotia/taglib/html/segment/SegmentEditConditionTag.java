/*
 * Renders an HTML table that lets an administrator edit one segment condition, by walking the
 * condition's expression token by token. Tokens 0, 1 and 2 (the user, the property and literal
 * text) are gathered in a buffer that forms the sentence of the condition. Tokens 3 and 4 are
 * written straight to the page as form inputs, prefilled from the condition's configuration map.
 * When the token stream moves from sentence tokens to an input or to the end, the buffer is
 * written as its own row and cleared, so the text shows above the inputs it introduces. The
 * condition, property schema and property definition are supplied through setters before the tag
 * runs, and release clears them.
 */
package com.ixrotia.taglib.html.segment;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.Realm;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.segment.internal.Condition;
import com.ixrotia.segment.internal.PropertySchema;
import com.ixrotia.segment.internal.Segment;
import com.ixrotia.segment.internal.SegmentDictionary;
import com.ixrotia.segment.internal.deployment.expression.ExpressionTokenizer;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.util.WebUtils;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminResponse;
import com.garderen.portal.website.admin.external.control.AdminURL;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class SegmentEditConditionTag extends TagSupport {

    
    /**
     * Kept with its getter and setter; doStartTag reads only the condition, property schema and
     * property definition.
     */
    private Segment                            segment;
    private Condition                         condition;
    /**
     * Starts at -1, and release puts it back to -1.
     */
    private int                                selectedIndex = -1;
    /**
     * Supplies the other properties of the same type offered when a property token is drawn.
     */
    private PropertySchema                     propertySchema;
    /**
     * The property currently chosen for the condition; its ID picks the selected option or fills
     * the hidden field.
     */
    private PropertySchema.PropertyDefinition  propertyDefinition;
    /**
     * Resolved once, when the class loads, and shared by every instance; it prefixes the spacer
     * image path.
     */
    private static String                      imagePath     = HtmlUtils.getPath("portal.admin.image.path");

    public SegmentEditConditionTag() {}
    
    /**
     * Runs the tokenizer loop: each token adds text to the buffer or prints inputs, and after each
     * step the current and next tokens decide whether to print the buffered sentence or a spacer
     * row. Always returns SKIP_BODY, so any body of the tag is ignored.
     */
    public int doStartTag() throws JspException {

        try {
            
            // With no condition nothing is written, not even the table.
            if (condition==null ) return SKIP_BODY; 
            
            JspWriter out = pageContext.getOut();

            out.println("<table  border=\"0\" cellpadding=\"2\" cellspacing=\"1\" width=\"100%\">");

            // Maps each input key from the expression to its current value, so the fields open
            // showing what is already configured.
            Map config = condition.getUnmodifiableConfiguration();
            // iterate over the expression and display it.
            StringBuffer buffer = new StringBuffer();            
            // The tokenizer is given the current request along with the expression.
            ExpressionTokenizer tokenizer = new ExpressionTokenizer(condition.getExpression(), (HttpServletRequest)pageContext.getRequest());

            // The first token is read before the loop so that each pass can look one token ahead
            // after handling the current one.
            int switcher = tokenizer.nextToken();
            int lastSwitcher = -1;
            // token 5 marks the end of the expression
            while ( switcher != 5 ) {
                
                switch ( switcher ) {

                    // the user the condition applies to.
                case 0:
                    buffer.append("user");
                    break;

                    // property.
                case 1:
                    // check for others of the same type.
                    // if there are any, let user pick another one of the same type.
                    String propID = propertyDefinition.getID();
                    
                    // propertySchema and propertyDefinition must both be set when the expression
                    // holds a property token; otherwise the failure reaches the caller as a
                    // JspException.
                    PropertySchema.PropertyDefinition[] propDefs = propertySchema.getSortedPropertyDefinitionsOfType(propertyDefinition.getType());
                    // The drop-down is built only when there is a real choice. With exactly one
                    // definition of this type, the title and a hidden field are used instead.
                    if (propDefs.length>1 ) {
                        String selected = "selected";
                        buffer.append("<select name=\"" + "epi_property_definition_id" + "\" class=\"font-form-item\">");
                        
                            buffer.append("\n");
                            for ( int i = 0; propDefs != null && i < propDefs.length; i++ ) {
                                PropertySchema.PropertyDefinition propDef = propDefs[i];
                            
                                // Only the option whose ID matches the current definition keeps
                                // "selected", because the flag is reset on every pass.
                                if ( propID.equals(propDef.getID())) {                                    
                                    selected = "selected";
                                } else {
                                    selected = "";
                                }
                                buffer.append("<option " + selected +
                                " value=\"" + WebUtils.charsToXMLEntities(propDef.getID()) + "\">" + 
                                 WebUtils.charsToXMLEntities(propDef.getTitle()) + "</option>");
                                buffer.append("\n"); 
                                
                                
                            }
                            buffer.append("</select>");            	 
                        
                        
                    } else {
                        // The hidden field keeps epi_property_definition_id in the submitted form
                        // even when no choice is shown.
                        buffer.append(WebUtils.charsToXMLEntities(propertyDefinition.getTitle()));
                        buffer.append("<input type=\"hidden\" name=\"" + "epi_property_definition_id" + "\" value=\"" + WebUtils.charsToXMLEntities(propertyDefinition.getID()) + "\">");
                    }            	
                    
                    
                    
                    break;

                    // text.
                case 2:
                    // Literal words of the expression are added as they come, between "user" and
                    // the property.
                    buffer.append(tokenizer.getText());
                    break;

                    // data fields
                case 3:

                   out.println("<tr>");
                    out.println("<td width=\"100%\" align=\"left\" nowrap >");  
                    
                    // The pair's key names both the configuration entry and the form field, and
                    // its value is the field's type class, compared by identity below.
                    ExpressionTokenizer.Pair pair = tokenizer.getInput();
                    String key = pair.getKey();
                    Class c = (Class) pair.getValue();

                    // A date is split into three boxes named key_mm, key_dd and key_yy. For
                    // example, March 5 2020 fills 3, 5 and 2020.
                    if (c==SegmentDictionary.DATE) {
                       Calendar cal = Calendar.getInstance();
                       // The configured value of a date field must be a Date. An unset date is
                       // shown as empty boxes.
                       Date date = (Date)config.get(key);
                       if (date != null) cal.setTime(date);
                        
                    // MONTH counts from zero, hence the +1: January yields 0 and is shown as 1.
                    out.println("<input type=\"text\" name=\"" + key + "_mm" + "\" value=\"" + (date == null ? "" : String.valueOf(cal.get(Calendar.MONTH) + 1)) + 
                                                  "\" class=\"font-form-item\" size=\"2\" />/");
                    
                  	out.println("<input type=\"text\" name=\"" + key + "_dd" + "\" value=\"" + (date == null ? "" : String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) + 
                                                  "\" class=\"font-form-item\" size=\"2\" />/");
                    
                    out.println("<input type=\"text\" name=\"" + key + "_yy" + "\" value=\"" + (date == null ? "" : String.valueOf(cal.get(Calendar.YEAR))) + 
                                                  "\" class=\"font-form-item\" size=\"4\" />&nbsp;<span class=\"font-dimmed\" >mm/dd/yyyy</span></td>");
                    out.println("</tr>");
                    
                    } else if (c==SegmentDictionary.STRING) {
                    
                        // A missing string shows as an empty box. A stored value is entity-escaped
                        // so that quotes or angle brackets cannot break the value attribute.
                        String s = (String)config.get(key);
                        if (s==null) {
                            s = "";
                        } else
                        	s = WebUtils.charsToXMLEntities(s);
                            
                        out.println("<input type=\"text\" name=\"" + key + "\" value=\"" + s + "\" class=\"font-form-item\" size=\"20\" />");                	
                    
                    } else if (c==SegmentDictionary.INTEGER) {
                   
                        // A missing number shows an empty box; otherwise the Integer's decimal
                        // form is used.
                        Integer i = (Integer) config.get(key);
                        out.println("<input type=\"text\" name=\"" + key + "\" value=\"" + (i == null ? "" : i.toString()) + "\" class=\"font-form-item\" size=\"6\" />&nbsp;<span class=\"font-dimmed\" >number</span>");
                        
                    } else if (c==SegmentDictionary.BOOLEAN) {

                       // The stored value is read as a String; null or anything but "true", in any
                       // case, leaves the "false" radio checked. Both radios share the key as
                       // their name, so only one value is submitted.
                       boolean checked = Boolean.valueOf((String)config.get(key)).booleanValue();
                        out.println("<input type=\"radio\" " + ((checked)?"checked":"") + " name=\"" +  key + "\" value=\"" + "true" + "\" />");
                        out.println("<input type=\"radio\" " + ((!checked)?"checked":"") + " name=\"" +  key + "\" value=\"" + "false" + "\" />");
                    } else if (c==SegmentDictionary.PRIMARY_SITE) {
                     
                        AdminRequest adminRequest = (AdminRequest) pageContext.getAttribute("adminRequest");
                        AdminResponse adminResponse = (AdminResponse) pageContext.getAttribute("displayResponse");
                       
                        // A site UID in the request, such as one returned by the site picker,
                        // takes precedence over the saved configuration value.
                        String primarySiteUID = adminRequest.getParameter("primary_site_uid");
                        
                        if (StringUtils.isEmpty(primarySiteUID)) {
                            primarySiteUID = (String)config.get(key);
                        }
                    
                       // These parameters carry the current edit state (segment, property,
                       // expression and condition index) to the site-picker action.
                       // return_display_id points it back to this edit display.
                       Map params = new HashMap(7);
                       params.put("return_display_id", "d_usersegment_edit_cond");
                       params.put("segment_uid", adminRequest.getParameter("segment_uid"));
                       params.put("epi_property_definition_id", adminRequest.getParameter("epi_property_definition_id"));
                       params.put("expression_uid", adminRequest.getParameter("expression_uid"));
                       params.put("condition_index", adminRequest.getParameter("condition_index"));
                       params.put("show_popup", "1");
                       if (primarySiteUID!=null) 
                           params.put("primary_site_uid", primarySiteUID);
 
                       // The link targets the site-picker action. The onClick script below opens
                       // it in a popup and cancels normal navigation.
                       AdminURL url = adminResponse.createActionAdminURL("c_user_segments", "a_usersegment_show_site_picker", params);
                       
                       // Builds JavaScript that opens a 440 by 480 window centred on the screen.
                       // For example, on a 1080-pixel-high screen the top is (1080-480)/2 = 300.
                       StringBuffer sb = new StringBuffer();
                       sb.append("top.window");
                       sb.append(".open(this.href,\'");
                       sb.append("choosesite");
                       sb.append("\',\'height=\'+");
                       sb.append(480);
                       sb.append("+\',width=\'+");
                       sb.append(440);
                       sb.append("+\',top=\'+");
                       sb.append("(screen.height-");
                       sb.append(480);
                       sb.append(")/2+\',left=\'+(screen.width-");
                       sb.append(440);
                       sb.append(")/2+\',");
                       
                       sb.append("scrollbars=yes,resizable");
                       
                       sb.append("\')" + "; return false;");
                       
                      // An empty or whitespace-only UID, or "none" in any case, shows a "None"
                      // button and submits the literal "None".
                      if (StringUtils.isEmptyIgnoreWhitespace(primarySiteUID) || primarySiteUID.toLowerCase().equals("none")) {
                           out.println("<a href=\"" + url.toString() + "\" class=\"epi-button\" onClick=\"" + sb.toString() +"\">None</a>");
                           out.println("<input type=\"hidden\" name=\"" + key + "\" value=\"None\" />");
                      
                      } else {

                          String title = null;
                          try {
                              // Looks the site up by UID only to show its title; the hidden field
                              // still carries the raw UID.
                              Site site = (Site) SiteManager.getInstance().getObjectFromUID(primarySiteUID);
                              title = site.getTitle();
                          } catch (UIDException ue) {
                              // An unknown UID does not stop the page; it shows a placeholder
                              // title and keeps the UID in the form.
                              title = "??SITE NOT FOUND??";
                              
                          }
                      
                       out.println("<a href=\"" + url.toString() + "\" class=\"epi-button\" onClick=\"" + sb.toString() +"\">" + WebUtils.charsToXMLEntities(title) + "</a>");
                       out.println("<input type=\"hidden\" name=\"" + key + "\" value=\"" + WebUtils.charsToXMLEntities(primarySiteUID) + "\" />");
                      }
                        
                    } else if (c== SegmentDictionary.REALM) {
                        out.println("<tr>");
                        out.println("<td width=\"100%\" align=\"left\" nowrap >");  
                        
                        List realms = AuthenticationManager.getDefaultAuthenticationManager().getRealms();
                        // A drop-down appears only when several realms exist. Otherwise the sole
                        // realm's title is shown and its ID goes in a hidden field.
                        if (realms.size()>1) {
                            out.println("<select name=\"" + key + "\" id=\"select\" class=\"font-form-item\">");
                        
                            
                            String value = (String)config.get(key);
                      
                             for ( int i=0; i<realms.size(); i++ ) {
                                 Realm realm = (Realm) realms.get(i);
                                 
                                 // Marks the realm whose ID equals the configured value. When
                                 // nothing matches, no option is marked and the browser shows the
                                 // first one.
                                 if ( realm.getID().equals(value)) {
                                     out.println("<option selected value=\"" + WebUtils.charsToXMLEntities(realm.getID()) + "\">" + WebUtils.charsToXMLEntities(realm.getTitle()) + "</option>" );
                                 } else {
                                     out.println("<option value=\"" + WebUtils.charsToXMLEntities(realm.getID()) + "\">" + WebUtils.charsToXMLEntities(realm.getTitle()) + "</option>" );
                                 } 
                            }  
                             out.println("</select>");
                        } else {
                            // This branch reads the first list entry, so it needs at least one
                            // realm.
                            Realm realm = (Realm) realms.get(0);
                            out.println( WebUtils.charsToXMLEntities(realm.getTitle()));
                            out.println("<input type=\"hidden\" name=\"" + key + "\" value=\"" + WebUtils.charsToXMLEntities(realm.getID()) + "\">");
                            
                        }
                        out.println("</td></tr>");
                    }
                    break;
                    
                    // data fields with a list of options
                case 4:
                    out.println("<tr>");
                    out.println("<td width=\"100%\" align=\"left\" nowrap >");  
                    // For this token the pair's value is a list of key/value pairs rather than a
                    // type class.
                    pair = tokenizer.getInput();
                   key = pair.getKey();
                    String value = (String) config.get(key);
                    List inputList = (List)pair.getValue();
                    
                    out.println("<select name=\"" + key + "\" id=\"select\" class=\"font-form-item\">");
                                        
                    for ( int i=0; i<inputList.size(); i++ ) {
                         pair = (ExpressionTokenizer.Pair) inputList.get(i);
                         // An option is selected when its key equals the configured value; a null
                         // value selects none.
                         if ( pair.getKey().equals(value)) {
                             out.println("<option selected value=\"" + pair.getKey() + "\">" + pair.getValue() + "</option>" );
                         } else {
                             out.println("<option value=\"" + pair.getKey() + "\">" + pair.getValue() + "</option>" );
                         } 
                    }  
                                        
                     out.println("</select></td></tr>");
                    break;
                default :
                    break;
                }
                // Look-ahead step: lastSwitcher is the token just handled and switcher is the next
                // one.
                lastSwitcher = switcher;
                switcher = tokenizer.nextToken();
                // Prints the buffered sentence when it ends, meaning a sentence token is followed
                // by an input or the end token 5. For example, tokens 0, 2, 3 print "user" and the
                // text as one row just before the input is drawn.
                if ( (lastSwitcher == 1 ||
                        lastSwitcher == 0 ||
                        lastSwitcher == 2) && 
                    (switcher != 1 &&
                    switcher != 0 &&
                    switcher != 2)
                    ) {

                    // Prints the sentence row, then a one-pixel spacer row, then clears the buffer
                    // for the next sentence.
                    out.println("<tr>");
                    out.println("<td width=\"100%\" align=\"left\" nowrap >" +  buffer.toString() + "</td>");
                    out.println("</tr>");

                    out.println("<tr>");
                    out.println("<td nowrap align=\"left\" class=\"font-list-item-bold\" ><img src=\"" + imagePath + "/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"1\" height=\"1\" /></td>");
                    out.println("</tr>");

                    // now reset the buffer
                    buffer.delete(0, buffer.length());
                } else if ((lastSwitcher != 1 &&
                        lastSwitcher != 0 &&
                        lastSwitcher != 2) && 
                    (switcher != 1 &&
                    switcher != 0 &&
                    switcher != 2)
                    ) {
                        // Two non-sentence tokens in a row, such as an input followed by the end,
                        // get a spacer row between them.
                        out.println("<tr>");
                        out.println("<td nowrap align=\"left\" class=\"font-list-item-bold\" ><img src=\"" + imagePath + "/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"1\" height=\"1\" /></td>");
                        out.println("</tr>");
                }

                // else
                // don't output anything. we'll catch this piece of text if we
                // need it...
              }   // while()...

            
          // Reached only after token 5, so an expression that never yields 5 keeps the loop
          // running.
          out.println("</table>");
            

        } catch (Exception ioe) {
            // Any failure, including cast errors from configuration values of an unexpected type,
            // is turned into a JspException that carries only the message.
            throw new JspException(ioe.getMessage());
        }

        return SKIP_BODY;
    }

    /**
     * Clears all per-use state so that a reused tag instance starts from the same defaults as a
     * new one.
     */
    public void release() {
        super.release();
        segment = null;
        condition = null;
        selectedIndex = -1;
        propertySchema = null;
        propertyDefinition = null;
    }
    
    /**
     * Attribute accessors the JSP container calls before doStartTag. Only condition,
     * propertyDefinition and propertySchema affect the output.
     */
    public void setCondition(Condition condition) { this.condition = condition; }
    public Condition getCondition() { return condition; }
    public void setPropertyDefinition(PropertySchema.PropertyDefinition propertyDefinition) { this.propertyDefinition = propertyDefinition; }
    public PropertySchema.PropertyDefinition getPropertyDefinition() { return propertyDefinition; }
    public void setPropertySchema(PropertySchema propertySchema) { this.propertySchema = propertySchema; }
    public PropertySchema getPropertySchema() { return propertySchema;}
    public void setSegment(Segment segment) { this.segment = segment; }
    public Segment getSegment() { return segment; }
    public void setSelectedIndex(int selectedIndex) { this.selectedIndex = selectedIndex; }
    public int getSelectedIndex() { return selectedIndex; }

}
