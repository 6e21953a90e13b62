package com.ixrotia.entitlement;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * WebServiceData class holds Web Service related subscription information,
 * including information from the ebns:webservice tag received from the
 * entitlement server.
 * 
 * This class also provides methods to construct an instance from a XML element
 * and dump the instance to a readable format.
 * 
 */

public class WebServiceData implements XMLParsable, Serializable
{
	/**
	 * The class lookup is cached in webServiceDataClass, so classForName runs only while that
	 * field is still null.
	 */
	private static final LogWrapper LOG =new LogWrapper(WebServiceData.webServiceDataClass == null?(WebServiceData.webServiceDataClass = classForName("com.ixrotia.entitlement.WebServiceData")):WebServiceData.webServiceDataClass,"com.ixrotia.entitlement");
    private static final long serialVersionUID = 1917130995764845359L;
    private String ID; // ID attribute from ebns:webservice tag
	private String name; // name attribute from ebns:webservice tag

	private String defaultLevel; // defaultlevel attribute from ebns:webservice
								 // tag
	private Date subscriptionDate; // Date this web service first was purchased
	private Date lastUpdateDate; // Date this web service was last updated/reset

	// Subscription levels available to this web service
	private List listLevel = null;

	// The data for each domain name (WebServiceDomainData instances are put
	// into this Map)
	private Map domainMap = new HashMap();

	private static final String WEBSERVICE_TAG = "ebns:webservice";
	private static final String ID_ATTR = "id";
	private static final String VALUE_ATTR = "name";
	private static final String DEFAULTLEVEL_ATTR = "defaultlevel";
	private static final String SUBSCRIPTIONDATE_ATTR = "subscriptiondate";
	private static final String LASTUPDATEDATE_ATTR = "lastupdatedate";

	private static final String SERVICELEVEL_TAG = "ebns:servicelevel";
	private static final String SERVICELEVELVALUE_ATTR = "value";

	private static final String SERVICEDOMAIN_TAG = "ebns:servicedomain";

	// need to use "yyyy" instead of "YYYY"
	private final static SimpleDateFormat formatter =
		new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z", Locale.US);

	/**
	 * Constructor
	 */
	public WebServiceData()
	{
	}

	/**
	 * Get Web Service ID
	 */
	public String getID()
	{
		return ID;
	}

	/**
	 * Get Name of Web Service
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Get Default Subscription Level
	 */
	public String getDefaultLevel()
	{
		return defaultLevel;
	}

	/**
	 * Get first subscription date for this web service
	 */
	public Date getSubscriptionDate()
	{
		return subscriptionDate;
	}

	/**
	 * Get last updated date
	 */
	public Date getLastUpdateDate()
	{
		return lastUpdateDate;
	}

	/**
	 * Get time subscription last reset for a given domain
	 */
	public Date getSubscriptionDate(String domain)
	{
		// if domainMap hasn't been initialized, or if domain
		// doesn't exist in domainMap yet, return null
		if (domainMap != null && domain != null)
		{
			// The key is checked before get, so an unknown domain returns null rather than
			// throwing on data.
			if (!(domainMap.keySet().contains(domain))) { return null;}

			WebServiceDomainData data =
				(WebServiceDomainData) domainMap.get(domain);
			// This is still null when the domain element had no subscription date.
			return data.getSubscriptionDate();
		}
		return null;
	}

    /**
     * Get last updated date for a given domain
     */
    public Date getLastUpdateDate(String domain)
{
		// if domainMap hasn't been initialized or if the domain
		// doesn't exist in domainMap yet, return null
		if (domainMap != null && domain != null)
		{
			if (!(domainMap.keySet().contains(domain))) { return null;}
			WebServiceDomainData data =
				(WebServiceDomainData) domainMap.get(domain);
			return data.getLastUpdateDate();
		}
		return null;
}

	/**
	 * get the first usage time for a specific domain.
	 * 
	 * @param domain
	 *            requesting domain name
	 * @return a String representing the first usage time for the domain. The
	 *         format of the String output is "MM/dd/yyyy HH:mm:ss +ZONE". The
	 *         format looks like "09/14/2001 16:51:42 GMT-06:00"
	 */
	public String getFirstUsageStringDate(String domain)
	{
		Date date = getSubscriptionDate(domain);
		// "--" covers a null domain, an unknown domain and a domain without a parsed date.
		if (date == null) return "--";
		String firstUsaege = formatter.format(date);
		return firstUsaege;
	} // getFirstUsageStringDate()

	/**
	 * get the last modified time for specefic domain
	 */
	public String getLastModifiedStringDate(String domain)
	{
		Date date = getLastUpdateDate(domain);
		if (date == null) return "--";
		String lastUpdate = formatter.format(date);
		return lastUpdate;
	} // getLastModifiedStringDate()

	/**
	 * Get subscription levels available to this web service
	 */
	public List getLevels()
	{
		// This is null until parse gets past the level check. After that the live list is
		// returned, so changes to it affect isValidLevel.
		return listLevel;
	}

	/**
	 * Set name of this web service
	 * 
	 * @param webServiceName -
	 *            Web Service name
	 */
	private void setName(String webServiceName)
	{
		name = webServiceName;
	}

	/**
	 * Check if a subscription level is available to this web service
	 * 
	 * @param level
	 *            - checking for
	 * @return Return true if the level is available, false otherwise
	 */
	private boolean isValidLevel(String level)
	{
		if (level == null) return false;
		// if listLevel = null, return false
		if (listLevel == null) return false;
		// Levels are compared with String.equals, so they are case-sensitive.
		if (listLevel.contains(level))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Set default subscription level of this web service
	 * 
	 * @param defaultLevel -
	 *            Default subscription level
	 */
	private void setDefaultLevel(String defaultLevel)
		throws InvalidDataException
	{
		// parse calls this only after listLevel is filled. Before that, listLevel is null and
		// every level is rejected.
		if (!isValidLevel(defaultLevel))
		{
			LOG.info(defaultLevel + " is not a valid subscription level");

			throw new InvalidDataException(
				defaultLevel + " is not a valid subscription level");
		}
		else
		{
			this.defaultLevel = defaultLevel;
		}

	}

	/**
	 * get all domain names that contains in domainMap
	 * 
	 * @see #domainMap
	 * @return a set contains all the domain names.
	 */
	protected Set getAllDomains()
	{
		if (domainMap == null) return null;
		return domainMap.keySet();
	} // getAllDomains()

	/**
	 * Get subscription level of the web service for a domain. The function will
	 * first look at the doman mapping. If no mapping has been specified for the
	 * domain, default subscription level of the web service will be returned
	 * 
	 * @param domain -
	 *            User domian
	 * @return Subscription level of this web service for the given domain
	 */
	public String getWebServiceLevel(String domain)
	{
		// if domain is not present in domainMap, use defualt
		if (domainMap != null && domain != null)
		{
			// Unknown domains fall back to the default level. A known domain whose element had no
			// level attribute returns "" instead.
			if (!(domainMap.keySet().contains(domain))) { return getDefaultLevel();}
			WebServiceDomainData data =
				(WebServiceDomainData) domainMap.get(domain);
			// return WebService Level by domain
			return data.getLevel();
		}
		return getDefaultLevel();
	}

	/**
	 * This method is called to parse the XML Element supplied as a parameter and
	 * populate a WebServiceData object with the data it holds.
	 * 
	 * 
	 * @param element Element object which the Web Service object is to be populated
	 *        from.
	 * @exception InvalidDataException
	 *                if invalid data is passed in.
	 * @see com.ixrotia.entitlement.XMLParsable
	 */
	public void parse(Element element) throws InvalidDataException
	{

		if (element == null)
		{
			throw new InvalidDataException("Web Service element to parse is null");
		}
		if (!element.getTagName().equals(WEBSERVICE_TAG))
		{
			throw new InvalidDataException("ebns:webservice does not exist in the XML element.");
		}
		// getElementsByTagName searches all descendants, not just direct children. Level tags
		// found anywhere under the element are collected.
		NodeList levels = element.getElementsByTagName(SERVICELEVEL_TAG);
		if (levels == null || levels.getLength() == 0)
		{
			throw new InvalidDataException("Web Service element to parse has no subscription level information");
		}

		// Extract list of levels for this web service
		Element levelElement = null;
		// The level list is replaced on every parse, but domainMap is not. A second parse adds to
		// or overwrites the earlier domain entries.
		listLevel = new ArrayList();
		for (int i = 0; i < levels.getLength(); i++)
		{
			levelElement = (Element) levels.item(i);
			if (levelElement != null)
			{
				// A level element without a value attribute adds "".
				listLevel.add(levelElement.getAttribute(SERVICELEVELVALUE_ATTR));
			} // end of if
		} // end of for

		// Extract name, id and default level for this web servie
		ID = element.getAttribute(ID_ATTR);
		setName(element.getAttribute(VALUE_ATTR));
		// This throws when defaultlevel is absent or not among the parsed levels. ID, name and
		// listLevel are already set by then.
		setDefaultLevel(element.getAttribute(DEFAULTLEVEL_ATTR));

		// Extract subscription dates
		try
		{
			String subDate = element.getAttribute(SUBSCRIPTIONDATE_ATTR);
			// Absent or blank dates are skipped, so the field keeps its previous value, which is
			// null on a fresh object.
			if (!StringUtils.isEmptyIgnoreWhitespace(subDate))
			{
				// Text not matching "MM/dd/yyyy HH:mm:ss z" raises a ParseException. It is
				// rethrown below as InvalidDataException carrying only its message.
				synchronized (formatter) { subscriptionDate = formatter.parse(subDate); }
			}
			String luDate = element.getAttribute(LASTUPDATEDATE_ATTR);
			if (!StringUtils.isEmptyIgnoreWhitespace(luDate))
			{
				synchronized (formatter) { lastUpdateDate = formatter.parse(luDate); }
			}
		}
		catch (Exception e) {throw new InvalidDataException(e.getMessage());}

		// Extract domain-specific data for this web service
		NodeList domains = element.getElementsByTagName(SERVICEDOMAIN_TAG);
		// Missing domain data is allowed. getWebServiceLevel then returns the default level for
		// every domain.
		if (domains == null || domains.getLength() == 0)
		{
			// No domain information, but it is still OK in this method
			return;
		}
		Element domainElement = null;
		WebServiceDomainData data;
		for (int i = 0; i < domains.getLength(); i++)
		{
			domainElement = (Element) domains.item(i);
			if (domainElement != null)
			{
				// Entries are keyed by domain name, so a repeated name replaces the earlier entry.
				// An absent name attribute gives the key "".
				data = new WebServiceDomainData();
				// A bad domain element throws out of parse. Domains put before it stay in
				// domainMap.
				data.parse(domainElement);
				// Create a wrapper and put it into domain mapping
				domainMap.put(data.getDomain(), data);
			}
		}
	}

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

		// Output general info
		sb.append(whiteSpace + "Web Service Data:" + carriageReturn);
		sb
			.append(space + whiteSpace)
			.append("Web Service ID: " + getID() + carriageReturn)
			.append(space + whiteSpace)
			.append("Web Service Name: " + getName() + carriageReturn)
			.append(space + whiteSpace)
			.append("Default Level: " + getDefaultLevel() + carriageReturn);
		// Dates appear only in non-HTML output, matching WebServiceDomainData.
		if (!type.equals("HTML"))
		{
			sb
				.append(space + whiteSpace)
				.append("Subscription date: " + getSubscriptionDate() + carriageReturn)
				.append(space + whiteSpace)
				.append("Last update date: " + getLastUpdateDate() + carriageReturn);
		}
		// Get the list of available levels
		if (listLevel != null)
		{
			sb.append(space + whiteSpace + "Available Levels: ( ");
			Iterator it = listLevel.iterator();
			while (it.hasNext())
			{
				// Every level is followed by ", ". For example, levels a and b print as "( a, b,
				// )".
				sb.append(it.next() + ", ");
			}
			sb.append(" )" + carriageReturn);
		}

		// Output domain mapping
		sb
			.append(space + whiteSpace)
			.append("Domain Service Levels:" + carriageReturn);
		if (domainMap != null)
		{
			WebServiceDomainData data;
			Iterator it = domainMap.keySet().iterator();
			while (it.hasNext())
			{
				String domain = (String) it.next();
				data = (WebServiceDomainData) domainMap.get(domain);
				sb.append(
					data.toString(space + whiteSpace,
							displayType));
			}
		}
		return sb.toString();
	}
    
    static Class webServiceDataClass;

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
		{
            throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
