/*
 * Renders, as an HTML table, the form for entering one segment condition. An ExpressionTokenizer
 * walks the expression set on the tag, and each token becomes either text or a form control named
 * after the token's key. Text tokens (user reference, property title and plain text) collect in a
 * buffer. That buffer is written as one row when a non-text token follows, with a spacer row after
 * it, and a spacer row also sits between two consecutive inputs. The expression, property
 * definition and segment come in through setters before doStartTag runs, and release clears them.
 * A primary-site input reads the adminRequest and displayResponse page attributes, so those must
 * be present when the expression contains one.
 */
package com.ixrotia.taglib.html.segment;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.Realm;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.segment.internal.CannotFindResourceException;
import com.ixrotia.segment.internal.PropertySchema;
import com.ixrotia.segment.internal.Segment;
import com.ixrotia.segment.internal.SegmentDictionary;
import com.ixrotia.segment.internal.deployment.expression.Expression;
import com.ixrotia.segment.internal.deployment.expression.ExpressionTokenizer;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminResponse;
import com.garderen.portal.website.admin.external.control.AdminURL;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class SegmentNewConditionTag extends TagSupport {
	

  private Segment segment;
  private Expression expression;
  private PropertySchema.PropertyDefinition propertyDefinition;
  
  /**
   * Resolved once when the class loads, so every instance shares the same image base path for the
   * spacer images.
   */
  static String imagePath = HtmlUtils.getPath("portal.admin.image.path");

  /**
   * Writes the whole table and returns SKIP_BODY on every path, so the tag's body is never
   * evaluated; with no expression set, nothing at all is written. An IOException or
   * CannotFindResourceException raised while rendering is rethrown as a JspException that carries
   * only its message.
   */
  public int doStartTag() throws JspException
  {
	  try {
          if (expression == null) return SKIP_BODY;
          
          JspWriter out = pageContext.getOut();

              out.println("<table  border=\"0\" cellpadding=\"2\" cellspacing=\"1\" width=\"100%\">");
              // Holds the text of consecutive text tokens until a non-text token arrives, so text
              // split across several tokens appears in one cell.
              StringBuffer buffer = new StringBuffer();
          
          ExpressionTokenizer tokenizer = new ExpressionTokenizer(expression, ((HttpServletRequest)pageContext.getRequest()));
          int switcher = tokenizer.nextToken();

          int lastSwitcher = -1;
          
          // token 5 marks the end of the expression
          while (switcher != 5)
          {
        	  ExpressionTokenizer.Pair pair;
        	  String key;
        	   
              switch (switcher)
              {
                  case 2: // plain text
                  {
                      buffer.append(tokenizer.getText());
                      break;
                  }

                  case 0: // user reference
                  {
                      buffer.append("user");
                      break;
                  }

                  case 1: // property title
                  {
                      // propertyDefinition must be set whenever the expression holds a
                      // property-title token, since it is dereferenced here.
                      buffer.append(propertyDefinition.getTitle());
                      break;
                  }
                  
                  case 3: // single input field
                  {
                      out.println("<tr>");
                      out.println("<td width=\"100%\" align=\"left\" nowrap >");
                      
                      pair = tokenizer.getInput();
                      key = pair.getKey();
                      // The pair's value is the input's type, compared by identity with the
                      // SegmentDictionary constants; a type matching none of them leaves only the
                      // row and cell markup.
                      Class c = (Class)pair.getValue();
                      if(c == SegmentDictionary.DATE){
                    	  // A date becomes three text fields whose names add _mm, _dd and _yy to
                    	  // the key, so key d posts d_mm, d_dd and d_yy.
                    	  out.println("<input type=\"text\" name=\""+key+"_mm"+"\" class=\"font-form-item\" size=\"2\" />/");
                    	  out.println("<input type=\"text\" name=\""+key+"_dd"+"\" class=\"font-form-item\" size=\"2\" />/");
                    	  out.println("<input type=\"text\" name=\""+key+"_yy"+"\" class=\"font-form-item\" size=\"4\" />&nbsp;<span class=\"font-dimmed\" >mm/dd/yyyy</span>");
                      }	else if(c == SegmentDictionary.STRING) {
                    	  out.println("<input type=\"text\" name=\""+key+"\" class=\"font-form-item\" size=\"20\" />");
                      }	else if(c == SegmentDictionary.INTEGER) {
                    	  out.println("<input type=\"text\" name=\""+key+"\" class=\"font-form-item\" size=\"6\" />&nbsp;<span class=\"font-dimmed\" >number</span>");
                      }	else if(c == SegmentDictionary.BOOLEAN) {
                    	  // Both radio buttons share the key and true starts checked, so the field
                    	  // posts a value even if the user never touches it.
                    	  out.println("<input type=\"radio\" checked name=\""+key+"\" value=\""+"true\" />");
                    	  out.println("<input type=\"radio\" name=\""+key+"\" value=\""+"false\" />/");
                      } else if(c == SegmentDictionary.PRIMARY_SITE) {
                    	  
                          AdminRequest adminRequest = (AdminRequest) pageContext.getAttribute("adminRequest");
                          AdminResponse adminResponse = (AdminResponse) pageContext.getAttribute("displayResponse");
                          String primarySiteUID = adminRequest.getParameter("primary_site_uid");

                          // The picker action receives the segment, property definition,
                          // expression and current site from this request, plus the display to
                          // return to, so it can bring the user back to this step once a site is
                          // chosen.
                          Map params = new HashMap(7);
                          params.put("return_display_id", "d_usersegment_add_cond_step2");
                          params.put("segment_uid", adminRequest.getParameter("segment_uid"));
                          params.put("selectedPropertyDefinitionID", adminRequest.getParameter("selectedPropertyDefinitionID"));
                          params.put("expression_uid", adminRequest.getParameter("expression_uid"));
                          params.put("show_popup", "1");
                          if (primarySiteUID != null) params.put("primary_site_uid", primarySiteUID);
                          
                          AdminURL url = adminResponse.createActionAdminURL("c_user_segments", "a_usersegment_show_site_picker",
                                  params);
                          
                  		  // Builds an onClick script that opens the picker URL in a 440 by 480
                  		  // window named choosesite, centred on screen: on a 1080-high screen, top
                  		  // is (1080-480)/2 = 300. Returning false keeps the link from also
                  		  // navigating the current page.
                  		  final int YPOS = 480;
                  		  final int XPOS = 440;
                  		  StringBuffer sb = new StringBuffer();
 
	                  	  sb.append("top.window");
	            		  sb.append(".open(this.href,'").append("choosesite").append("',");
			        	  sb.append("'height='+").append(YPOS).append("+',");
	                  	  sb.append("width='+").append(XPOS).append("+',");
	                  	  sb.append("top='+").append("(screen.height-").append(YPOS).append(")/2+',");
	                  	  sb.append("left='+(screen.width-").append(XPOS).append(")/2+',");
	                  	  sb.append("scrollbars=yes,resizable");
	                  	  sb.append("'); return false;");
                          	     
                          // A missing, blank or "none" (in any case) site UID shows a button
                          // labelled None and posts None as the value.
                          if (StringUtils.isEmptyIgnoreWhitespace(primarySiteUID) || primarySiteUID.toLowerCase().equals("none")) {
                              out.println("<a href=\"" + url.toString() + "\" class=\"epi-button\" onClick=\"" + sb.toString()+"\">None</a>");
                              out.println("<input type=\"hidden\" name=\""+key+"\" value=\"None\" />");
                          } else {
                              String title = null;
                              try {
                                  // A UID that SiteManager cannot resolve throws UIDException, and
                                  // a placeholder title is shown rather than failing the page.
                                  Site site = (Site) SiteManager.getInstance().getObjectFromUID(primarySiteUID);
                                  title = site.getTitle();
                              } catch (UIDException ue) {
                                  title = "??SITE NOT FOUND??";
                              }
                              
                              out.println("<a href=\"" + url.toString() + "\" class=\"epi-button\" onClick=\"" + sb.toString()+ "\">" + title + "</a>");
                              // Only the UID in the hidden value goes through escapeAttribute, so
                              // quotes or angle brackets in it stay inside the attribute.
                              out.println("<input type=\"hidden\" name=\""+key+"\" value=\"" + escapeAttribute(primarySiteUID) + "\" />");
                          }
                      } else if(c == SegmentDictionary.REALM) {
                          
                          AuthenticationManager am = AuthenticationManager.getDefaultAuthenticationManager();
                          java.util.List realms = am.getRealms();
                          
                          
                          // With several realms, a drop-down is shown with the first realm
                          // preselected; with one realm, its title is printed as text and its ID
                          // is posted through a hidden field.
                          if (realms.size() > 1) {
                              out.println("<select name=\""+key+"\" id=\"select\" class=\"font-form-item\">");
                              
                              boolean first = true;
                              for (int i = 0; i < realms.size(); i++) {
                                  Realm realm = (Realm) realms.get(i);
                                  if (first) {
                      	            out.println("<option selected value=\"" + realm.getID() + "\">" + realm.getTitle() + "</option>");
                      	            first = false;
                                  } else {
                      	            out.println("<option value=\"" + realm.getID() + "\">" + realm.getTitle() + "</option>");                               
                                  }
                                }
                              out.println("</select>");
                          } else {
                              // This branch needs at least one realm, since next() on an empty
                              // list's iterator throws NoSuchElementException.
                              Realm realm = (Realm) realms.iterator().next();
                              out.println(realm.getTitle());
                              out.println("<input type=\"hidden\" name=\""+key+"\" value=\"" + realm.getID() + "\">");
                          }
                      }
                      out.println("</td></tr>");
                          
                      break;
                  }

                  case 4: // choice list
                  {
                      out.println("<tr>");
                      out.println("<td width=\"100%\" align=\"left\" nowrap >");
                      pair = tokenizer.getInput();
                      key = pair.getKey();
                      List inputList = (List) pair.getValue();
                      Iterator iter = inputList.iterator();
                      out.println("<select name=\""+key+"\" class=\"font-form-item\">");
                      boolean first = true;
                      while (iter.hasNext())
                      {
                    	  pair = (ExpressionTokenizer.Pair)iter.next();
                    	  // The first entry is always written as selected, and so is any later
                    	  // entry keyed "0"; every other entry is a plain option.
                    	  if(!pair.getKey().equals("0") && !first)out.println("<option value=\""+pair.getKey()+"\">"+pair.getValue()+"</option>");
                    	  else  {
                    		  out.println("<option selected value=\""+pair.getKey()+"\">"+pair.getValue()+"</option>");
                    		  first = false;
                    	  }
                      }
                      // No break follows, but this is the last case, so control leaves the switch
                      // as usual.
                      out.println("</select></td></tr>");
                      
                  }
              }              
              // Remembers the token just handled so the checks below can tell where a run of text
              // tokens ends.
              lastSwitcher = switcher;
              switcher = tokenizer.nextToken();
              // flush the collected text once a run of text tokens (0-2) ends; a spacer row separates consecutive inputs
              if((lastSwitcher == 2 || lastSwitcher == 1 || lastSwitcher == 0) && !(switcher == 2||switcher == 1 ||switcher == 0)){
                  out.println("<tr>");
                  out.println("<td width=\"100%\" align=\"left\" nowrap >"+buffer.toString()+"</td>");
                  
                  out.println("</tr>");
                  out.println("<tr>");
                  out.println("<td nowrap align=\"left\" class=\"font-list-item-bold\" ><img src=\""+imagePath+"/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"1\" height=\"1\" /></td>");
                  out.println("</tr>");
                  // Emptying the buffer keeps one run's text out of the next text row.
                  buffer.delete(0,buffer.length());
              }
              else if(!(lastSwitcher == 2 || lastSwitcher == 1 || lastSwitcher == 0) && !(switcher == 2||switcher == 1||switcher == 0)) 
              {
                  out.println("<tr>");
                  out.println("<td nowrap align=\"left\" class=\"font-list-item-bold\" ><img src=\""+imagePath+"/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"1\" height=\"1\" /></td>");
                  out.println("</tr>");
              }
          }

          out.println("</table>");
	  } catch (IOException ioe) {
            throw new JspException(ioe.getMessage());
      } catch (CannotFindResourceException cfre) {
            throw new JspException(cfre.getMessage());
      }
		
		return SKIP_BODY;
  }
  
  /**
   * Replaces &, <, >, the double quote and the single quote with entity references, so the result
   * can sit inside a quoted HTML attribute; for example a"b becomes a&quot;b. Other characters
   * pass through unchanged, and a null value throws NullPointerException from length().
   */
  private static String escapeAttribute(String value)
  {
    StringBuffer escaped = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      switch (ch) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(ch);
      }
    }
    return escaped.toString();
  }

  /**
   * Drops the references held for one use, so a reused or discarded handler does not keep the
   * segment, expression or definition alive; the setters must run again before the next
   * doStartTag.
   */
  public void release()
  {
    super.release();
    segment = null;
    expression = null;
    propertyDefinition = null;
  }


/**
 * Must be set for any output, because doStartTag writes nothing while the expression is null.
 */
public void setExpression(Expression expression) {
	this.expression = expression;
}

public Expression getExpression() {
	return expression;
}

public void setPropertyDefinition(PropertySchema.PropertyDefinition propertyDefinition) {
	this.propertyDefinition = propertyDefinition;
}

public PropertySchema.PropertyDefinition getDefinitionProperty() {
	return propertyDefinition;
}

public void setSegment(Segment segment) {
	this.segment = segment;
}

public Segment getSegment() {
	return segment;
}

}
