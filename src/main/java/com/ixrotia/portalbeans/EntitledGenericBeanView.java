/*
 * Base for bean views whose rendering depends on a web-service entitlement level. A requirement is
 * a service name, a set of accepted levels and a fallback level; the level for the page's domain
 * is fetched from EntitlementManager on first need and cached. isEntitled compares that level with
 * the accepted values, and getWebServiceMap reports the service and its level.
 */
package com.ixrotia.portalbeans;

import com.ixrotia.common.DomainUtils;
import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.entitlement.EntitlementManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class EntitledGenericBeanView
    extends GenericBeanView
    implements EntitlementUsage
{

    private String webServiceName;
    private Collection requiredValues;
    private String levelIfUnavailable;
    private String obtainedLevel;

    public EntitledGenericBeanView(PortalBean bean, PortalPageContext pageContext)
    {
        super(bean, pageContext);
    }

    public EntitledGenericBeanView(PortalBean bean, PortalPageContext pageContext, ViewInfo viewInfo)
    {
        super(bean, pageContext, viewInfo);
    }

    /**
     * Wraps the single accepted level in a set and delegates.
     */
    public void setEntitlementRequirement(String webServiceName, String requiredValue, String levelIfUnavailable)
    {
        Collection requiredValues = new HashSet();
        requiredValues.add(requiredValue);
        setEntitlementRequirement(webServiceName, requiredValues, levelIfUnavailable);
    }

    /**
     * Replacing the requirement does not clear a level already cached by getWebServiceLevel.
     */
    public void setEntitlementRequirement(String webServiceName, Collection requiredValues, String levelIfUnavailable)
    {
        this.webServiceName = webServiceName;
        this.requiredValues = requiredValues;
        this.levelIfUnavailable = levelIfUnavailable;
    }

    /**
     * Synchronized so concurrent callers share one fetch. A null from the manager is replaced by
     * levelIfUnavailable; if that is also null, the next call fetches again.
     */
    private synchronized String getWebServiceLevel()
    {
        if(webServiceName == null)
            return null;
        if(obtainedLevel == null)
        {
            String domain = DomainUtils.getDomain(getPortalPageContext());
            EntitlementManager entitlementManager = EntitlementManager.getInstance();
            obtainedLevel = entitlementManager.getWebServiceLevel(domain, webServiceName);
            if(obtainedLevel == null)
                obtainedLevel = levelIfUnavailable;
        }
        return obtainedLevel;
    }

    /**
     * With no service name or no accepted values the view counts as entitled. Otherwise, for
     * example, accepted {"gold"} with a fetched level of null and fallback "none" gives false.
     */
    protected boolean isEntitled()
    {
        if(webServiceName == null || requiredValues == null)
            return true;
        else
            return requiredValues.contains(getWebServiceLevel());
    }

    /**
     * Each message is looked up for the request, falling back to the built-in English text given
     * here.
     */
    protected void renderEntitlementErrorMessage()
    {
        println("<p>");
        println(getPortalPageContext().getPortalPageInfo().getSmallFontTag());
        println("<font color=\"Red\">");
        String comment = I18nUtils.getValue(I18nUtils.getSystemResourcesUID(), "portalbean.entitlement_failure_1", "The Web Service associated with this module is no longer available.", getPortalPageContext().getRequest());
        println((new StringBuffer()).append("<b>").append(comment).append("</b>").toString());
        println("</font><br>");
        comment = I18nUtils.getValue(I18nUtils.getSystemResourcesUID(), "portalbean.entitlement_failure_2", "Please contact your System Administrator for more information.", getPortalPageContext().getRequest());
        println(comment);
        println("</font></p>");
    }

    /**
     * Empty when no service is set; otherwise one entry, whose level value may be null.
     */
    public Map getWebServiceMap()
    {
        Map map = new HashMap();
        if(webServiceName != null)
            map.put(webServiceName, getWebServiceLevel());
        return map;
    }
}
