/*
 * Holds one domain entry read from an ebns:domain DOM element: parse fills the name and two
 * optional dates from attributes, the getters expose them, and toString renders them as plain or
 * HTML text.
 */
package com.ixrotia.entitlement;

import com.garderen.portal.util.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;

/**
 * 
 * Domain DataContainer
 * 
 */
public class DomainData implements XMLParsable, Serializable {
  private static final long serialVersionUID = -8318439729187741055L;

  private String domain;

  private Date subscriptionDate;

  private Date lastUpdateDate;

  private static final String DOMAIN_TAG = "ebns:domain";
  private static final String VALUE_ATTR = "name";
  private static final String SUBSCRIPTIONDATE_ATTR = "subscriptiondate";
  private static final String LASTUPDATEDATE_ATTR = "lastupdatedate";
  /**
   * One formatter is shared by all instances, and SimpleDateFormat is not thread-safe, so each
   * parse locks on it; input must be month/day/year, 24-hour time and a zone.
   */
  private static final SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z", Locale.US);
  
  public DomainData() {

  }

  public String getDomain() {
    return domain;
  }

  public Date getSubscriptionDate() {
    return subscriptionDate;
  }

  public Date getLastUpdateDate() {
    return lastUpdateDate;
  }

  public void parse(Element element) throws InvalidDataException {
    if (element == null) {
      throw new InvalidDataException("Domain Element to parse is null");
    }
  
    String name = element.getTagName();
    // The tag is compared with its prefix, so the element must be named exactly ebns:domain.
    if (!name.equals(DOMAIN_TAG)) {
      throw new InvalidDataException(DOMAIN_TAG + " does not exist in the XML element.");
    }
    
    // DOM getAttribute returns an empty string, not null, when the attribute is absent.
    domain = ((Element) element).getAttribute(VALUE_ATTR);
    try {
      String subDate = ((Element) element).getAttribute(SUBSCRIPTIONDATE_ATTR);
      // A blank or absent date leaves the field unchanged, null on a new object.
      if (!StringUtils.isEmptyIgnoreWhitespace(subDate)) {
        synchronized (formatter) {
          subscriptionDate = formatter.parse(subDate);
        }
      }
      String luDate = ((Element) element).getAttribute(LASTUPDATEDATE_ATTR);
      if (!StringUtils.isEmptyIgnoreWhitespace(luDate)) {
        synchronized (formatter) {
          lastUpdateDate = formatter.parse(luDate);
        }
      }
    } catch (Exception e) {
      // Any parse error is rethrown as InvalidDataException carrying only its message; domain has
      // already been set by then.
      throw new InvalidDataException(e.getMessage());
    }
  }

  public String toString(String whiteSpace) {
    return toString(whiteSpace, "NORMAL");
  }

  public String toString(String whiteSpace, String displayType) {

    String br = null; // break <br>

    String nbsp = null; // space &nbsp;

    // Concatenating with "" turns a null displayType into "null", so equals never throws and null
    // falls to plain text.
    String type = "" + displayType;

    if (type.equals("HTML")) {
      br = "\n<BR>";
      nbsp = "&nbsp;";
    } else {
      br = "\n";
      nbsp = " ";
    }

    StringBuffer sb = new StringBuffer();
    sb.append(whiteSpace + "Domain Data:" + br);
    // Each detail line starts with one nbsp and then whiteSpace; with whiteSpace of two spaces in
    // plain mode, that is three spaces.
    sb.append(nbsp + whiteSpace).append("Domain Name = ").append(getDomain()).append(br);

    // HTML output stops after the name and leaves out both dates.
    if (type.equals("HTML")) {

      return sb.toString();

    }

    // Dates print through Date.toString, or as null when unset.
    sb.append(nbsp + whiteSpace).append("Subscription Date = ").append(getSubscriptionDate()).append(br);
    sb.append(nbsp + whiteSpace).append("Last Update Date = ").append(getLastUpdateDate()).append(br);

    return sb.toString();

  }

}
