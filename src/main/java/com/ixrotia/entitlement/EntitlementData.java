/*
 * Collects the web services and domains of one ebns:entitlement element and indexes which service
 * levels apply to each domain. parse must run first. It fills webServiceMap by service ID and
 * domainDataMap by domain name, then derives domainServiceMap, which maps a domain to a map of
 * service name to level. The query methods read these maps. Some queries map a service name back
 * to its ID by scanning every WebServiceData, so they assume service names are unique.
 */
package com.ixrotia.entitlement;

import com.garderen.portal.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * Entitlement DataContainer
 * 
 */

public class EntitlementData implements XMLParsable, Serializable {

  private static final long serialVersionUID = 1181156979584269388L;

  private static final String ENTITLEMENT_TAG = "ebns:entitlement";

  private static final String WEBSERVICE_TAG = "ebns:webservice";

  private static final String DOMAIN_TAG = "ebns:domain";

  // Holds all the web services
  // Map<String, WebServiceData> of WebServiceData
  private Map webServiceMap;

  // Holds all the domains
  // Map<String, DomainData> of DomainData
  private Map domainDataMap;

  // Holds the web services list for the domain
  // Map<String, Map<String, String>> of String webService name, String subscription level
  private Map domainServiceMap;
  
  
  public EntitlementData() {
    webServiceMap = new HashMap();
    domainDataMap = new HashMap();
    domainServiceMap = new HashMap();
  }

  public List getAllWebServiceData() {
    return new ArrayList(webServiceMap.values());
  }

  /**
   * Returns the live key set of the map, not a copy, so it changes if the map is replaced or
   * filled.
   */
  public Set getAllWebServices() {
    return webServiceMap.keySet();
  }

  public WebServiceData getWebServiceData(String webServiceID) {
    return (WebServiceData) webServiceMap.get(webServiceID);
  }

  public List getAllDomainData() {
    return new ArrayList(domainDataMap.values());
  }

  public Set getAllDomains() {
    return domainDataMap.keySet();
  }

  /**
   * Unknown IDs give an immutable empty set instead of null.
   */
  protected Set getAllDomainsByWebService(String webServiceID) {
    WebServiceData webServiceData = getWebServiceData(webServiceID);
    if (webServiceData == null) {
      return Collections.EMPTY_SET;
    } else {
      return webServiceData.getAllDomains();
    }
  }

  /**
   * Returns null when the domain is null or the ID is unknown. Otherwise the level comes from the
   * service itself.
   */
  public String getWebServiceLevel(String webServiceID, String domain) {
    if (domain == null) {
      return null;
    }
    WebServiceData webServiceData = getWebServiceData(webServiceID);
    if (webServiceData == null) {
      return null;
    }
    return webServiceData.getWebServiceLevel(domain);
  }

  public Date getWebServiceFirstUsageDate(String webServiceID, String domain) {
    if (domain == null) {
      return null;
    }
    WebServiceData webServiceData = getWebServiceData(webServiceID);
    if (webServiceData == null) {
      return null;
    }
    return webServiceData.getSubscriptionDate(domain);

  }

  public Date getWebServiceLastModifiedDate(String webServiceID, String domain) {
    if (domain == null) {
      return null;
    }
    WebServiceData webServiceData = getWebServiceData(webServiceID);
    if (webServiceData == null) {
      return null;
    }
    return webServiceData.getLastUpdateDate(domain);

  }

  /**
   * Example: for domains {a, b} and one service named Mail that covers only a at level Gold, the
   * result is {a: {Mail: Gold}}. Domain b is left out because it has no services.
   */
  protected void createDomainServiceMap() {
    domainServiceMap = new HashMap();
    if (webServiceMap == null) {
      return;
    }
    String domain = null;
    WebServiceData webServiceData = null;
    Iterator it = getAllDomains().iterator();
    while (it.hasNext()) {
      domain = (String) it.next();
      Map mapService = new HashMap();
      Iterator it_in = webServiceMap.values().iterator();
      while (it_in.hasNext()) {
        webServiceData = (WebServiceData) it_in.next();
        if (webServiceData.getAllDomains().contains(domain)) {
          mapService.put(webServiceData.getName(), webServiceData.getWebServiceLevel(domain));
        }
      }
      if (mapService.size() != 0) {
        domainServiceMap.put(domain, mapService);
      }
    }
  }

  /**
   * Counts the domain's services whose level differs from that service's default. Example: Mail at
   * Gold with default Basic counts, while Fax at Basic with default Basic does not, giving 1.
   */
  public int getNumberOfActivatedServicesForDomain(String domain) {
    if (domainServiceMap == null) {
      return 0;
    }
    if (!domainServiceMap.keySet().contains(domain)) {
      return 0;
    }
    Map map = (Map) domainServiceMap.get(domain);
    if (map == null) {
      return 0;
    }
    if (map.size() == 0) {
      return 0;
    }
    Set keys = map.keySet();
    int count = 0;
    Iterator it = keys.iterator();
    while (it.hasNext()) {
      String webServiceName = (String) it.next();
      // Names are resolved back to IDs. A name with no matching service is skipped and not
      // counted.
      String webServiceID = getWebServiceID(webServiceName);
      if (StringUtils.isEmptyIgnoreWhitespace(webServiceID)) {
        continue;
      }
      WebServiceData service = getWebServiceData(webServiceID);
      if (service == null) {
        continue;
      }
      String level = (String) map.get(webServiceName);
      String defaultLevel = service.getDefaultLevel();
      if (defaultLevel.equals(level)) {
        continue;
      }
      count++;
    }
    return count;
  }

  // returns "Default" or "User"
  public String getWebServiceSetting(String webServiceID, String domain) {
    if (StringUtils.isEmptyIgnoreWhitespace(domain) || StringUtils.isEmptyIgnoreWhitespace(webServiceID)) {
      return "Default";
    }
    WebServiceData webService = getWebServiceData(webServiceID);
    if (webService == null) {
      return "Default";
    }
    String defaultLevel = webService.getDefaultLevel();
    String level = webService.getWebServiceLevel(domain);
    // A null level for this domain also gives "User" whenever the default is not null, because
    // equals(null) is false.
    if (defaultLevel.equals(level)) {
      return "Default";
    } else {
      return "User";
    }
  }

  // return <String , String> pair - service, level pair
  protected Map getServiceLevelMap(String domain, Set services) {
    if (domain == null || services == null || domainServiceMap == null) {
      return new HashMap();
    }
    Map allServiceMap = (Map) domainServiceMap.get(domain);
    Map serviceMap = new HashMap();
    Iterator it = services.iterator();
    String webServiceID = null;
    String level = null;
    String serviceName = null;
    while (it.hasNext()) {
      serviceName = (String) it.next();
      // Uses the precomputed domain entry when it lists the service. Otherwise it looks the level
      // up through the service ID. Names with no ID or no level are left out of the result.
      if (allServiceMap != null && allServiceMap.keySet().contains(serviceName)) {
        serviceMap.put(serviceName, (String) allServiceMap.get(serviceName));
      } else {
        webServiceID = getWebServiceID(serviceName);
        if (webServiceID == null) {
          continue;
        }
        level = getWebServiceLevel(webServiceID, domain);
        if (level != null) {
          serviceMap.put(serviceName, level);
        }
      }
    }
    return serviceMap;
  }

  protected String getWebServiceID(String webServiceName) {
    List list = getAllWebServiceData();
    if (list == null || webServiceName == null) {
      return null;
    }
    WebServiceData webServiceData = null;
    Iterator it = list.iterator();
    while (it.hasNext()) {
      webServiceData = (WebServiceData) it.next();
      // When two services share a name, the first found in HashMap order wins.
      if (webServiceName.equals(webServiceData.getName())) {
        return webServiceData.getID();
      }
    }
    return null;

  }

  public void parse(Element element) throws InvalidDataException {
    if (element == null) {
      throw new InvalidDataException("Entitlement Element to parse is null");
    }
    String name = element.getTagName();
    if (!name.equals(ENTITLEMENT_TAG)) {
      throw new InvalidDataException(ENTITLEMENT_TAG + " does not exist in the XML element.");
    }

    // getElementsByTagName matches descendants at any depth, not only direct children.
    NodeList webServices = element.getElementsByTagName(WEBSERVICE_TAG);
    // With no web services, parse stops here and leaves the domain maps untouched.
    if (webServices == null || webServices.getLength() == 0) {
      return;
    }
    webServiceMap = new HashMap();
    Element webServiceElement = null;
    for (int i = 0; i < webServices.getLength(); i++) {
      webServiceElement = (Element) webServices.item(i);
      if (webServiceElement != null) {
        WebServiceData webServiceData = new WebServiceData();
        webServiceData.parse(webServiceElement);
        // A later service with the same ID replaces an earlier one.
        webServiceMap.put(webServiceData.getID(), webServiceData);
      }
    }
    NodeList domains = element.getElementsByTagName(DOMAIN_TAG);
    // With no domain elements, domainServiceMap is not rebuilt and keeps its previous contents.
    if (domains == null || domains.getLength() == 0) {
      return;
    }
    domainDataMap = new HashMap();
    Element domainElement = null;
    for (int i = 0; i < domains.getLength(); i++) {
      domainElement = (Element) domains.item(i);
      if (domainElement != null) {
        DomainData domainData = new DomainData();
        domainData.parse(domainElement);
        domainDataMap.put(domainData.getDomain(), domainData);
      }
    }
    // Must run after both maps are filled, because it pairs every parsed domain with every parsed
    // service.
    createDomainServiceMap();
  }

  public String toString(String whiteSpace) {
    return toString(whiteSpace, "NORMAL");
  }

  public String toString(String whiteSpace, String displayType) {

    String br = null; // break <br>

    String nbsp = null; // space &nbsp;

    String type = "" + displayType;

    if (type.equals("HTML")) {
      br = "\n<BR>";
      nbsp = "&nbsp;";
    } else {
      br = "\n";
      nbsp = " ";
    }

    StringBuffer sb = new StringBuffer();
    sb.append(whiteSpace + "Entitlement Data:" + br);
    if (webServiceMap != null) {
      Iterator it = webServiceMap.values().iterator();
      WebServiceData webServiceData;
      while (it.hasNext()) {
        webServiceData = (WebServiceData) it.next();
        sb.append(webServiceData.toString(nbsp + whiteSpace, displayType));
      }
    }
    if (domainDataMap != null) {
      Iterator it = domainDataMap.values().iterator();
      DomainData domainData;
      while (it.hasNext()) {
        domainData = (DomainData) it.next();
        sb.append(domainData.toString(nbsp + whiteSpace, displayType));
      }
    }
    if (domainServiceMap != null) {
      sb.append(whiteSpace + "Web Service by Domain:" + br);
      // Walks the key and value iterators of the same unmodified HashMap side by side, relying on
      // them visiting entries in the same order. The service and level iterators below do the
      // same.
      Iterator it = domainServiceMap.keySet().iterator();
      Iterator itmap = domainServiceMap.values().iterator();
      Iterator itservice, itlevel;
      Map serviceMap;
      while (it.hasNext()) {
        sb.append(nbsp + whiteSpace + "Domain: " + it.next() + br);
        serviceMap = (Map) itmap.next();
        itservice = serviceMap.keySet().iterator();
        itlevel = serviceMap.values().iterator();
        while (itservice.hasNext()) {
          sb.append(nbsp + nbsp + whiteSpace + "Web Service: " + itservice.next() + br);
          sb.append(nbsp + nbsp + whiteSpace + "Subscription Level: " + itlevel.next() + br);
        }
      }
    }
    return sb.toString();
  }

}
