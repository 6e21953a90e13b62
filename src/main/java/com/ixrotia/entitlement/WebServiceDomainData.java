package com.ixrotia.entitlement;

import com.garderen.portal.util.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;

/**
 * WebServiceDomainData is a data wrapper which holds data relevant to one
 * domain in an entitlement for a particular web service
 * 
 */

public class WebServiceDomainData implements XMLParsable, Serializable
{
    private static final long serialVersionUID = -2587181943453768620L;
    private String domain; // Domain name
	private String level; // Service level for the domain
	private Date subscriptionDate; // Web Service first subscribed for this
								   // domain
	private Date lastUpdateDate; // Time last subscription last updated

	private static final String SERVICEDOMAIN_TAG = "ebns:servicedomain";
	private static final String SERVICEDOMAINVALUE_ATTR = "name";
	private static final String SERVICEDOMAINLEVEL_ATTR = "level";
	private static final String SERVICEDOMAINSUBSCRIPTIONDATE_ATTR =
		"subscriptiondate";
	private static final String SERVICEDOMAINLASTUPDATEDATE_ATTR =
		"lastupdatedate";
	/**
	 * One static formatter is shared by every instance, for both parsing and the date fields'
	 * format.
	 */
	private final static SimpleDateFormat formatter =
			new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z", Locale.US);

	/**
	 * Constructor
	 */
	public WebServiceDomainData()
	{

	}

	/**
	 * Get the domain name
	 */
	protected String getDomain()
	{
		return domain;
	}

	/**
	 * Get subscription date
	 */
	protected Date getSubscriptionDate()
	{
		return subscriptionDate;
	}

	/**
	 * Get date subscription last updated
	 */
	protected Date getLastUpdateDate()
	{
		return lastUpdateDate;
	}

	/**
	 * Get subscription level for the domain
	 */
	protected String getLevel()
	{
		return level;
	}

	/**
	 * This method is called to parse the XML Element supplied as a parameter
	 * and populate a WebServiceDomainData object with the data it holds.
	 * 
	 * 
	 * @param element Element object which the Web Service Domain object is to be
	 *        populated from.
	 * @exception InvalidDataException
	 *                if invalid data is passed in.
	 * @see com.ixrotia.entitlement.XMLParsable
	 */
	public void parse(Element element) throws InvalidDataException
	{
		if (element == null)
		{
			throw new InvalidDataException(
				"Web Service element to parse is null");
		}
		// The element must itself be the servicedomain tag; a parent of it is rejected.
		// WebServiceData passes each found tag directly.
		if (!element.getTagName().equals(SERVICEDOMAIN_TAG))
		{
			throw new InvalidDataException("ebns:servicedomain does not exist in the XML element.");
		}
		// The domain name becomes the key in WebServiceData's map, so two elements with the same
		// name cannot both be kept there.
		domain = element.getAttribute(SERVICEDOMAINVALUE_ATTR);
		level = element.getAttribute(SERVICEDOMAINLEVEL_ATTR);

		try
		{
			String subDate =
				element.getAttribute(SERVICEDOMAINSUBSCRIPTIONDATE_ATTR);
			// Absent or blank dates are skipped, leaving the field null on a fresh object.
			if (!StringUtils.isEmptyIgnoreWhitespace(subDate))
			{
				// The pattern is "MM/dd/yyyy HH:mm:ss z" with US month and zone names. A mismatch
				// raises a ParseException, rethrown below as InvalidDataException.
				synchronized (formatter) { subscriptionDate = formatter.parse(subDate); }
			} // end if

			String luDate =
				element.getAttribute(SERVICEDOMAINLASTUPDATEDATE_ATTR);
			if (!StringUtils.isEmptyIgnoreWhitespace(luDate))
			{
				synchronized (formatter) { lastUpdateDate = formatter.parse(luDate); }
			} // end if

		}
		catch (Exception e) {throw new InvalidDataException(e.getMessage()); }
	} // end of parse

	/**
	 * This method is used to scan and display the contents of this object in a
	 * human readable format.
	 * 
	 * @see com.ixrotia.entitlement.XMLParsable
	 */
	public String toString(String whiteSpace)
	{
		return this.toString(whiteSpace, "NORMAL");
	}

	/**
	 * This method is used to scan and display the contents of this object in a
	 * human readable format.
	 * 
	 * @see com.ixrotia.entitlement.XMLParsable
	 */
	public String toString(String whiteSpace, String displayType)
	{
		String carriageReturn = null;
		String space = null;

		// set up carriage returns and other spaces
		String type = "" + displayType;
		if (type.equals("HTML"))
		{
			carriageReturn = "\n<BR>";
			space = "&nbsp;";
		}
		else
		{
			carriageReturn = "\n";
			space = " ";
		}

		StringBuffer sb = new StringBuffer();
		sb.append(whiteSpace + "Web Service Domain Data:" + carriageReturn);
		sb.append(space + whiteSpace)
			.append("Domain: " + getDomain() + carriageReturn)
			.append(space + whiteSpace)
			.append("Subscription Level: " + getLevel() + carriageReturn);
		// HTML output stops after domain and level. The dates are printed only in plain text.
		if (type.equals("HTML"))
		{ return sb.toString(); }
		sb.append(space + whiteSpace)
			.append("Subscription Date = " + getSubscriptionDate()
					+ carriageReturn)
			.append(space + whiteSpace)
			.append("Last Update Date = " + getLastUpdateDate() + carriageReturn);
		return sb.toString();
	}
}
