/*
 * Runs the pre-render, render and action phases of a portlet, and turns each failure the portlet
 * reports into a render result that shows the error in place of content. preRenderPortlet must run
 * before renderPortlet for the same window in the same HTTP request. It leaves either a finished
 * result or the render request and response as servlet request attributes keyed by window ID, and
 * renderPortlet reads them back. A failed action cannot render directly, so processPortletAction
 * stores its error result in a static map shared by all requests. It then points the action
 * response URI at that result through a one-time parameter, which the next preRenderPortlet of the
 * target portlet consumes.
 */
package com.garderen.portal.portlet.invocation.internal;

import com.ixrotia.common.internal.DoubleHashMap;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.invocation.external.PortletActionRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletRenderResult;
import com.garderen.portal.portlet.invocation.external.PortletRequestData;
import com.garderen.portal.portlet.management.external.InputValidationFailedException;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletSecurityException;
import com.garderen.portal.portlet.management.external.PortletTimedOutException;
import com.garderen.portal.portlet.management.external.PortletUnavailabilityReason;
import com.garderen.portal.portlet.management.external.PortletUnavailableException;
import com.garderen.portal.portlet.management.external.UserNotAuthorizedException;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.website.external.uri.InvocationContextURI;
import com.garderen.portal.portlet.website.internal.uri.PortletURLBuilder;
import com.garderen.portal.portlet.website.internal.uri.PortletURLBuilderFactory;

import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class StandardPortletInvocationAgent implements PortletInvocationAgent
{
  private static final LogWrapper LOG = new LogWrapper(StandardPortletInvocationAgent.class, "com.garderen.portal.portlet.invocation.internal");

  private static final String ACTION_RENDER_RESULT_PARAM_NAME = "javax.portlet.actionRenderResult";
  private static final String ACTION_RENDER_RESULT_CLEANER_ATTR_NAME = "actionRenderResultCleaner";
  private static final String PRE_RENDER_RESULT_ATTR_NAME_PREFIX = "com.garderen.portal.portlet.preRenderResult.";
  private static final String PORTLET_RENDER_REQUEST_ATTR_NAME_PREFIX = "com.garderen.portal.portlet.portletRenderRequest.";
  private static final String PORTLET_RENDER_RESPONSE_ATTR_NAME_PREFIX = "com.garderen.portal.portlet.portletRenderResponse.";
  // Render results produced by failed actions, keyed by user UID and result parameter value
  private static final DoubleHashMap ACTION_SUPPLIED_RENDER_RESULTS = new DoubleHashMap();

  public void preRenderPortlet(Portlet portletToRender, PortletDisplayRequestContext portletRequestContext)
  {
    PortletRenderResult preRenderResult = null;

    String actionRenderResultParam = portletRequestContext.getHttpServletRequest().getParameter("javax.portlet.actionRenderResult");

    String currentUserUID = portletRequestContext.getCurrentUser().getUID();
    // All three conditions must hold: the parameter only names a stored result for the portlet
    // that was the action's target, and the lookup is scoped by user UID, so the parameter value
    // alone does not identify an entry; otherwise the portlet is pre-rendered normally.
    if ((actionRenderResultParam != null) && (portletRequestContext.getPortletRequestData(portletToRender).isTarget()) && (ACTION_SUPPLIED_RENDER_RESULTS.containsKey(currentUserUID, actionRenderResultParam)))
    {
      preRenderResult = (PortletRenderResult)ACTION_SUPPLIED_RENDER_RESULTS.get(currentUserUID, actionRenderResultParam);

      // Removing the entry makes the error result one-shot, so a reload carrying the same
      // parameter falls through to a normal pre-render.
      ACTION_SUPPLIED_RENDER_RESULTS.remove(currentUserUID, actionRenderResultParam);
    }
    else
    {
      PortletRenderRequest portletRenderRequest = new PortletRenderRequestImpl(portletToRender, portletRequestContext);
      PortletRenderResponse portletRenderResponse = new PortletRenderResponseImpl(portletToRender, portletRequestContext);
      try
      {
        portletToRender.doPreRender(portletRenderRequest, portletRenderResponse);

        HttpServletRequest servletRequest = portletRequestContext.getHttpServletRequest();
        String portletWindowID = portletRenderRequest.getPortletWindowID();
        // The request and response objects are stored only when doPreRender returns normally, and
        // renderPortlet reads them back under the same window ID, so getPortletWindowID here must
        // equal PortletRequestData.getWindowID used there.
        servletRequest.setAttribute("com.garderen.portal.portlet.portletRenderRequest." + portletWindowID, portletRenderRequest);

        servletRequest.setAttribute("com.garderen.portal.portlet.portletRenderResponse." + portletWindowID, portletRenderResponse);
      }
      catch (PortletUnavailableException exception)
      {
        // Clauses are tried in order, so the PortletException clause only maps failures no earlier
        // clause matched; any caught failure leaves preRenderResult set and the request and
        // response unstored.
        preRenderResult = resolveRenderResultForUnavailability(portletToRender, exception);
      }
      catch (UserNotAuthorizedException exception)
      {
        preRenderResult = new UserUnauthorizedRenderResult(portletToRender);
      }
      catch (PortletSecurityException exception)
      {
        preRenderResult = new PortletSecurityErrorRenderResult(portletToRender);
      }
      catch (PortletTimedOutException exception)
      {
        preRenderResult = new PortletTimedOutRenderResult(portletToRender);
      }
      catch (PortletException exception)
      {
        preRenderResult = new InvocationFailedRenderResult(portletToRender, exception);
      }

    }

    // A non-null result, whether consumed from the action map or mapped from a failure, is parked
    // under the window ID so renderPortlet returns it without calling doRender.
    if (preRenderResult != null)
    {
      HttpServletRequest servletRequest = portletRequestContext.getHttpServletRequest();
      String portletWindowID = portletRequestContext.getPortletRequestData(portletToRender).getWindowID();

      servletRequest.setAttribute("com.garderen.portal.portlet.preRenderResult." + portletWindowID, preRenderResult);
    }
  }

  public PortletRenderResult renderPortlet(Portlet portletToRender, PortletDisplayRequestContext portletRequestContext)
  {
    PortletRenderResult resultToReturn = null;

    String portletWindowID = portletRequestContext.getPortletRequestData(portletToRender).getWindowID();
    HttpServletRequest servletRequest = portletRequestContext.getHttpServletRequest();

    // A parked pre-render result wins, and doRender is called only when preRenderPortlet finished
    // without one.
    resultToReturn = (PortletRenderResult)servletRequest.getAttribute("com.garderen.portal.portlet.preRenderResult." + portletWindowID);

    if (resultToReturn == null)
    {
      // These attributes exist only if preRenderPortlet succeeded for this window earlier in the
      // same HTTP request.
      PortletRenderRequestImpl portletRenderRequest = (PortletRenderRequestImpl)servletRequest.getAttribute("com.garderen.portal.portlet.portletRenderRequest." + portletWindowID);

      PortletRenderResponseImpl portletRenderResponse = (PortletRenderResponseImpl)servletRequest.getAttribute("com.garderen.portal.portlet.portletRenderResponse." + portletWindowID);
      try
      {
        portletToRender.doRender(portletRenderRequest, portletRenderResponse);
        resultToReturn = portletRenderResponse.getRenderResult();
      }
      catch (PortletUnavailableException exception)
      {
        resultToReturn = resolveRenderResultForUnavailability(portletToRender, exception);
      }
      catch (UserNotAuthorizedException exception)
      {
        resultToReturn = new UserUnauthorizedRenderResult(portletToRender);
      }
      catch (PortletSecurityException exception)
      {
        resultToReturn = new PortletSecurityErrorRenderResult(portletToRender);
      }
      catch (PortletTimedOutException exception)
      {
        resultToReturn = new PortletTimedOutRenderResult(portletToRender);
      }
      catch (PortletException exception)
      {
        resultToReturn = new InvocationFailedRenderResult(portletToRender, exception);
      }

    }

    return resultToReturn;
  }

  public void processPortletAction(Portlet portletToInvoke, PortletActionRequestContext portletRequestContext)
  {
    PortletActionRequestImpl portletActionRequest = new PortletActionRequestImpl(portletToInvoke, portletRequestContext);
    PortletActionResponseImpl portletActionResponse = new PortletActionResponseImpl(portletToInvoke, portletRequestContext);
    try
    {
      portletToInvoke.doAction(portletActionRequest, portletActionResponse);
      // flushResponse runs only after doAction succeeds, and an IOException from either lands in
      // the last clause; every caught failure instead rewrites the action response URI through
      // addActionSuppliedRenderResult.
      portletActionResponse.flushResponse();
    }
    catch (PortletUnavailableException exception)
    {
      PortletRenderResult actionSuppliedRenderResult = resolveRenderResultForUnavailability(portletToInvoke, exception);
      addActionSuppliedRenderResult(portletToInvoke, portletRequestContext, actionSuppliedRenderResult);
    }
    catch (UserNotAuthorizedException exception)
    {
      PortletRenderResult actionSuppliedRenderResult = new UserUnauthorizedRenderResult(portletToInvoke);

      addActionSuppliedRenderResult(portletToInvoke, portletRequestContext, actionSuppliedRenderResult);
    }
    catch (PortletSecurityException exception)
    {
      PortletRenderResult actionSuppliedRenderResult = new PortletSecurityErrorRenderResult(portletToInvoke);

      addActionSuppliedRenderResult(portletToInvoke, portletRequestContext, actionSuppliedRenderResult);
    }
    catch (InputValidationFailedException exception)
    {
      // Unlike the render phases, the action phase gives input validation failures their own
      // result and has no separate timed-out clause.
      PortletRenderResult actionSuppliedRenderResult = new InputValidationFailedRenderResult(portletToInvoke);

      addActionSuppliedRenderResult(portletToInvoke, portletRequestContext, actionSuppliedRenderResult);
    }
    catch (PortletException exception)
    {
      PortletRenderResult actionSuppliedRenderResult = new InvocationFailedRenderResult(portletToInvoke, exception);

      addActionSuppliedRenderResult(portletToInvoke, portletRequestContext, actionSuppliedRenderResult);
    }
    catch (IOException exception)
    {
      PortletRenderResult actionSuppliedRenderResult = new InvocationFailedRenderResult(portletToInvoke, exception);

      addActionSuppliedRenderResult(portletToInvoke, portletRequestContext, actionSuppliedRenderResult);
    }
  }

  private PortletRenderResult resolveRenderResultForUnavailability(Portlet portletToRender, PortletUnavailableException exception)
  {
    PortletRenderResult resultToReturn = null;
    PortletAvailability portletAvailability = exception.getPortletAvailability();
    PortletUnavailabilityReason unvailabilityReason = portletAvailability.getUnavailabilityReason();

    // Example: TEMPORARY with getUnavailabilityTimeInSeconds of 30 yields an unavailable result
    // carrying 30, INSECURE yields the unsecure-transport result, and a null or any other reason
    // yields an unavailable result carrying -1.
    if ((unvailabilityReason != null) && (unvailabilityReason.equals(PortletUnavailabilityReason.TEMPORARY)))
    {
      int timeToAvailibility = portletAvailability.getUnavailabilityTimeInSeconds();

      resultToReturn = new PortletUnavailableRenderResult(portletToRender, timeToAvailibility);
    }
    else if ((unvailabilityReason != null) && (unvailabilityReason.equals(PortletUnavailabilityReason.INSECURE)))
    {
      resultToReturn = new UnsecureTransportRenderResult(portletToRender);
    }
    else
    {
      resultToReturn = new PortletUnavailableRenderResult(portletToRender, -1);
    }

    return resultToReturn;
  }

  private void addActionSuppliedRenderResult(Portlet portlet, PortletActionRequestContext portletRequestContext, PortletRenderResult actionSuppliedRenderResult)
  {
    // The same fresh ID goes into both the response URL and the map key, so the next request
    // carrying that parameter finds exactly this result.
    String actionRenderResultParamValue = generateActionRenderResultParamValue();
    buildErrorResponse(portlet, portletRequestContext, actionRenderResultParamValue);

    String currentUserUID = portletRequestContext.getCurrentUser().getUID();
    // The key pair is the user UID plus an ID generated per failure, so separate failures by the
    // same user are stored as separate entries.
    ACTION_SUPPLIED_RENDER_RESULTS.put(currentUserUID, actionRenderResultParamValue, actionSuppliedRenderResult);

    HttpSession session = portletRequestContext.getHttpServletRequest().getSession(true);

    // Ensures the stored results are dropped when the session ends
    if (session.getAttribute("actionRenderResultCleaner") == null)
    {
      // Only one cleaner is bound per session, and it records the user UID of the first failure
      // stored in that session.
      session.setAttribute("actionRenderResultCleaner", new ActionSuppliedRenderResultCleaner(currentUserUID));
    }
  }

  private String generateActionRenderResultParamValue()
  {
    return UniqueIDFactory.makeUID();
  }

  private void buildErrorResponse(Portlet portlet, PortletActionRequestContext actionRequestContext, String actionRenderResultParamValue)
  {
    PortletRequestData portletRequestData = actionRequestContext.getPortletRequestData(portlet);
    PortletMode responsePortletMode = portletRequestData.getPortletMode();
    PortletWindowState responsePortletWindowState = portletRequestData.getWindowState();
    // The failing portlet is re-added as target with its current mode and window state but none of
    // its request parameters, so the next render shows the error in the same window layout.
    InvocationContextURI responseURIBuffer = actionRequestContext.getActionResponseURIBuffer(responsePortletWindowState);

    responseURIBuffer.setParameter("javax.portlet.actionRenderResult", actionRenderResultParamValue);

    PortletURLBuilder responseURLBuilder = getPortletURIBuilder(responseURIBuffer);
    responseURLBuilder.addTargetPortlet(portlet, responsePortletMode, responsePortletWindowState);

    // Every other portlet in the request is carried over with its mode, window state and
    // parameters so the rest of the page renders as before; the failing portlet is skipped by
    // equals because it was already added as target.
    Iterator portletRequestDataIterator = actionRequestContext.getPortletRequestData();
    while (portletRequestDataIterator.hasNext())
    {
      PortletRequestData nextRequestData = (PortletRequestData)portletRequestDataIterator.next();
      Portlet nextPortlet = nextRequestData.getPortlet();
      if (!nextPortlet.equals(portlet))
      {
        responseURLBuilder.addPortlet(nextPortlet, nextRequestData.getPortletMode(), nextRequestData.getWindowState());

        responseURLBuilder.setPortletParameters(nextPortlet, nextRequestData.getParameterMap());
      }

    }

    responseURLBuilder.toString();
  }

  private PortletURLBuilder getPortletURIBuilder(InvocationContextURI baseURI)
  {
    return PortletURLBuilderFactory.getInstance().getPortletURLBuilder(baseURI);
  }

  /**
   * Session attribute whose unbinding, when the session ends or the attribute is removed, clears
   * stored action results for the recorded user.
   */
  private class ActionSuppliedRenderResultCleaner
    implements HttpSessionBindingListener, Serializable
  {
    private String userUID;

    private ActionSuppliedRenderResultCleaner(String userUID)
    {
      this.userUID = userUID;
    }

    public void valueUnbound(HttpSessionBindingEvent event)
    {
      // Only the user UID is passed, so the removal covers this user's entries rather than one
      // parameter value.
      StandardPortletInvocationAgent.ACTION_SUPPLIED_RENDER_RESULTS.remove(this.userUID);
    }

    /**
     * Binding needs no work; the cleaner only acts on removal.
     */
    public void valueBound(HttpSessionBindingEvent event)
    {
    }
  }
}
