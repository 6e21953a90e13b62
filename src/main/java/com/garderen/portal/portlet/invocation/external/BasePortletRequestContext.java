/*
 * Helpers for request contexts that copy values from the current portal request onto a PortalURI
 * that is being built. Both helpers reach the request through the stored PortalContext and change
 * only the URI they are given. One adds the request's context-parameter map as URI parameters,
 * unless a block attribute is set. The other copies the cached page context parameters for each
 * context key.
 */
package com.garderen.portal.portlet.invocation.external;

import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalRequest;
import com.garderen.portal.website.enduser.PortalURI;
import com.garderen.portal.website.enduser.internal.PortalRequestImpl;

import java.util.Iterator;
import java.util.Map;

/**
 *  Base implementation providing simple methods for all classes extending this class.
 */
public abstract class BasePortletRequestContext
    implements PortletRequestContext
{
    /**
     * Supplies the PortalRequest that both helpers read; kept as passed to the constructor.
     */
    protected PortalContext portalContext;
    private static final String CONTENT_CONTEXT_PARAMETERS_ATTR_NAME = "com.garderen.portal.portlet.contextparameters";

    private static final String CONTENT_CONTEXT_PARAMETER_BLOCK_ATTR_NAME = "com.garderen.portal.portlet.contextparametersblock";

    public BasePortletRequestContext(PortalContext portalContext)
    {
        this.portalContext = portalContext;
    }

    protected void addDynamicPortal2xParameters(PortalURI portalURIToUpdate)
    {
        PortalRequest portalRequest = this.portalContext.getPortalRequest();
        Map contextParameters = (Map)portalRequest.getAttribute("com.garderen.portal.portlet.contextparameters");

        String contextParameterBlock = (String)portalRequest.getAttribute("com.garderen.portal.portlet.contextparametersblock");

        // Nothing is added when the map is missing or empty, or when the block attribute holds any
        // non-null value.
        if ((contextParameters == null) || (contextParameters.isEmpty()) || (contextParameterBlock != null))
        {
            return;
        }

        Iterator contextParametersIterator = contextParameters.entrySet().iterator();

        while (contextParametersIterator.hasNext())
        {
            Map.Entry nextContextParameter = (Map.Entry)contextParametersIterator.next();

            // Each entry needs a String key and a String[] value, or this cast throws
            // ClassCastException; e.g. "lang" -> {"en"} adds the parameter lang=en.
            portalURIToUpdate.addParameter((String)nextContextParameter.getKey(), (String[])nextContextParameter.getValue());
        }
    }

    protected void setPageParametersInURI(PortalURI portalURIToUpdate)
    {
        // This cast assumes the PortalRequestImpl implementation; any other PortalRequest type
        // throws ClassCastException here, before the null check.
        PortalRequestImpl portalRequestImpl = (PortalRequestImpl)this.portalContext.getPortalRequest();

        if (portalRequestImpl == null)
        {
            return;
        }

        // Only this map's keys are used here; the parameters for each context come from
        // getCachedPageContextParameters.
        Map pageParameterMapForAllContexts = portalRequestImpl.getPageParametersForAllContexts();

        if (pageParameterMapForAllContexts == null)
        {
            return;
        }

        Iterator pageParameterContextKeysIterator = pageParameterMapForAllContexts.keySet().iterator();

        while (pageParameterContextKeysIterator.hasNext())
        {
            String pageParameterContextKey = (String)pageParameterContextKeysIterator.next();

            if (pageParameterContextKey != null)
            {
                Map pageParameterMap = portalRequestImpl.getCachedPageContextParameters(pageParameterContextKey);

                if (pageParameterMap != null)
                {
                    Iterator pageParameterMapKeyIterator = pageParameterMap.keySet().iterator();

                    while (pageParameterMapKeyIterator.hasNext())
                    {
                        String pageParameterKey = (String)pageParameterMapKeyIterator.next();

                        String pageParameterValue = (String)pageParameterMap.get(pageParameterKey);

                        // Null keys or values are skipped; non-String values fail in the cast
                        // above.
                        if ((pageParameterKey == null) || (pageParameterValue == null))
                            continue;
                        // E.g. context "ctx1" holding {"a" -> "1"} sets page context parameter a=1
                        // for ctx1 on the URI.
                        portalURIToUpdate.setPageContextParameter(pageParameterContextKey, pageParameterKey, pageParameterValue);
                    }
                }
            }
        }
    }
}
