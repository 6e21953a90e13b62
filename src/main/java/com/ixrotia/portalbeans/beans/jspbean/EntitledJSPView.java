package com.ixrotia.portalbeans.beans.jspbean;

import com.ixrotia.common.DomainUtils;
import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.entitlement.EntitlementManager;
import com.ixrotia.portalbeans.EntitlementUsage;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalPageContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * <p>A JSP Bean's View for portal beans with Web Service entitlement requirements.</p> 
 * 
 * <p>Adds an entitlement requirements instance data member and supporting methods,
 *  allowing the bean designer to declare the Web Service and values that are required
 * for the bean's services.</p> 
 *  
 * <p>This class inherits from JSPView and follows the basic methods, but adds entitlement
 * requirement specification and support during serviceHTML(). It is similar to 
 * GenericBeanView, but follows the JSP paradigm instead.</p>
 * 
 * <p>For more functionality concerning beans, see JSPView and GenericBeanView.</p>
 */
public class EntitledJSPView extends JSPView implements EntitlementUsage
{
   private String webServiceName;
   private Collection requiredValues;
   private String levelIfUnavailable;
   private String obtainedLevel;

   public EntitledJSPView(PortalBean bean, PortalPageContext page_context, String jsp_filename)
   {
      super(bean, page_context, jsp_filename);
   }

   /**
    * Sets the entitlement requirement with the provided parameters.
    * @param webServiceName the name of the required Web Service
    * @param requiredValue the single level that grants access
    * @param levelIfUnavailable the value to use for requirement testing
    *    if the Web Service doesn't exist, or the user isn't entitled 
    *    to it.
    */
   public void setEntitlementRequirement(String webServiceName, String requiredValue, String levelIfUnavailable)
   {
      // Wraps the single level in a set so both overloads share the same membership test.
      Collection requiredValues = new HashSet();
      requiredValues.add(requiredValue);
      setEntitlementRequirement(webServiceName, requiredValues, levelIfUnavailable);
  }

   /**
    * Sets the entitlement requirement with the provided parameters.
    * @param webServiceName the name of the required Web Service
    * @param requiredValues the levels that grant access
    * @param levelIfUnavailable the value to use for requirement testing
    *    if the Web Service doesn't exist, or the user isn't entitled 
    *    to it.
    */
   public void setEntitlementRequirement(String webServiceName, Collection requiredValues, String levelIfUnavailable)
   {
      this.webServiceName = webServiceName;
      // The collection is kept as given, so later changes to it affect the check. A level already
      // cached in obtainedLevel stays cached.
      this.requiredValues = requiredValues;
      this.levelIfUnavailable = levelIfUnavailable;
   }

   /**
    * Attempts to obtain the level of the specified web service. If it's not
    * available, or is null, then the specified levelIfUnavailable is returned
    * 
    * @return the level of the specified web service in the user's domain 
    */
   private synchronized String getWebServiceLevel()
   {
      // Without a web service there is no level to look up.
      if (webServiceName == null)
      {
         return null;
      }
      
      // The level is looked up once and then cached; synchronized so concurrent callers share the
      // result. If both the lookup and levelIfUnavailable give null, the lookup repeats on the
      // next call.
      if (obtainedLevel == null)
      {
         String domain = DomainUtils.getDomain(getPortalPageContext());
         EntitlementManager em = EntitlementManager.getInstance();
         obtainedLevel = em.getWebServiceLevel(domain, webServiceName);
         if (obtainedLevel == null)
         {
            obtainedLevel = levelIfUnavailable;
         }
      }
      return obtainedLevel;
   }
   
   /**
    * Returns true if one of the following conditions are met:
    * <ul>
    *   <li>No entitlement requirement has been specified.</li>
    *   <li>The user is entitled to the specified web service, the 
    *     obtained level has been included in the list of required values.</li>
    * </ul>
    */
   protected boolean isEntitled()
   {
      // No requirement set means access is granted.
      if (webServiceName == null || requiredValues == null)
      {
         return true;
      }
      
      // The obtained level must equal one of the required values. With a HashSet, a null level
      // matches only if null was added.
      return requiredValues.contains(getWebServiceLevel());
   }

   /**
    * When not entitled, a localized two-line notice replaces the JSP output.
    */
   public void serviceHTML()
   {
      if (isEntitled())
      {
         super.serviceHTML();
      } else
      {
         println("<p>");
         println(getPortalPageContext().getPortalPageInfo().getSmallFontTag());
         println("<font color=\"Red\">");
         String comment = I18nUtils.getValue(I18nUtils.getSystemResourcesUID()
               , "portalbean.entitlement_failure_1"
               , "The Web Service associated with this module is no longer available."
               , getPortalPageContext().getRequest());
         println("<b>" + comment + "</b>");
         println("</font><br>");
         comment = I18nUtils.getValue(I18nUtils.getSystemResourcesUID()
               , "portalbean.entitlement_failure_2"
               , "Please contact your System Administrator for more information."
               , getPortalPageContext().getRequest());
         println(comment);
         println("</font></p>");
      }
   }

   /**
    * Returns a new map holding at most one entry, whose level may be null. The map is empty when
    * no web service is set.
    */
   public Map getWebServiceMap()
   {
      Map wsm = new HashMap();
      if (webServiceName != null)
      {
         wsm.put(webServiceName, getWebServiceLevel());         
      }
      return wsm;
   }
}
