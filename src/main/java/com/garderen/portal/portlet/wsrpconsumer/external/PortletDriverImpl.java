/*
 * All four driver operations follow one pattern. Each resolves the portlet's application, builds a
 * WSRP request from its registration context plus portlet or caller data, and brackets the remote
 * call with beginCall and endCall. A RemoteException is passed to
 * WSRPExceptionHandler.handleWSRPFault. Markup and interaction calls go to the stub chosen by
 * getMarkupPort, while clone and destroy use the application's portlet management interface
 * without a cookie listener. beginCall must come before the call, and endCall runs in a finally
 * block so the per-call settings are always cleared.
 */
package com.garderen.portal.portlet.wsrpconsumer.external;

import com.ixrotia.uid.UIDException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletApplicationManagerSpiImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletApplicationSpiImpl;
import com.garderen.portal.portlet.wsrpconsumer.internal.cookie.SessionCookieListener;
import com.garderen.portal.portlet.wsrpconsumer.internal.cookie.SessionCookieSnoopingHandler;
import com.garderen.portal.portlet.wsrpconsumer.internal.security.WSRPSecurityContext;

import java.io.IOException;
import java.rmi.RemoteException;

import oasis.names.tc.wsrp.v1.bind.WSRP_v1_Markup_Binding_SOAPStub;
import oasis.names.tc.wsrp.v1.types.BlockingInteractionResponse;
import oasis.names.tc.wsrp.v1.types.CookieProtocol;
import oasis.names.tc.wsrp.v1.types.DestroyPortletsResponse;
import oasis.names.tc.wsrp.v1.types.MarkupResponse;
import oasis.names.tc.wsrp.v1.types.PortletContext;
import oasis.names.tc.wsrp.v1.types.UserContext;
import oasis.names.tc.wsrp.v1.types._clonePortlet;
import oasis.names.tc.wsrp.v1.types._destroyPortlets;
import oasis.names.tc.wsrp.v1.types._getMarkup;
import oasis.names.tc.wsrp.v1.types._performBlockingInteraction;

import org.apache.wsrp4j.consumer.PortletDriver;
import org.apache.wsrp4j.consumer.PortletInformation;
import org.apache.wsrp4j.exception.WSRPException;

/**
 * Drives one remote portlet: sends its markup, interaction, clone and destroy requests to the
 * producer of the portlet's application. Markup calls go through the consumer's cached markup stub
 * for the user (or the user's group when the producer asks for per-group cookies), under the
 * application's security context; a session cookie the producer sets is recorded on that stub.
 */
public class PortletDriverImpl implements PortletDriver
{
	/** Error code for a failure on the consumer side, before the producer is called. */
	private static final int CONSUMER_FAILURE = 6000;

	/**
	 * Source of the cached markup stubs and where producer session cookies are recorded.
	 */
	private final WsrpConsumer consumer;
	private final RemotePortlet remotePortlet;
	/**
	 * Only the perGroup value changes behaviour here, by switching getMarkupPort to the group
	 * lookup.
	 */
	private final CookieProtocol cookieProtocol;

	public PortletDriverImpl(WsrpConsumer consumer, RemotePortlet remotePortlet, CookieProtocol cookieProtocol)
	{
		this.consumer = consumer;
		this.remotePortlet = remotePortlet;
		this.cookieProtocol = cookieProtocol;
	}

	public MarkupResponse getMarkup(PortletInformation request, String userID) throws WSRPException
	{
		// Callers must pass a WsrpRenderRequest; any other PortletInformation throws
		// ClassCastException here.
		WsrpRenderRequest renderRequest = (WsrpRenderRequest) request;
		WsrpPortletApplicationSpiImpl application = getApplication();
		_getMarkup markupRequest = new _getMarkup();
		markupRequest.setRegistrationContext(application.getRegistrationContext());
		markupRequest.setPortletContext(remotePortlet.getPortletContext());
		markupRequest.setRuntimeContext(renderRequest.getRuntimeContext());
		markupRequest.setUserContext(renderRequest.getUserContext());
		markupRequest.setMarkupParams(renderRequest.getMarkupParams());
		// The stub is chosen before beginCall because beginCall ties the cookie listener to this
		// exact stub.
		final WSRP_v1_Markup_Binding_SOAPStub markupPort = getMarkupPort(application, renderRequest, userID);
		beginCall(application, markupPort);
		try
		{
			return markupPort.getMarkup(markupRequest);
		}
		catch (RemoteException exception)
		{
			WSRPExceptionHandler.handleWSRPFault(exception);
			// Reached only if handleWSRPFault returns instead of throwing; the caller then gets
			// null.
			return null;
		}
		finally
		{
			// Clears the cookie listener and security context even when the call fails, so they do
			// not carry over into later calls.
			endCall();
		}
	}

	public BlockingInteractionResponse performBlockingInteraction(PortletInformation request, String userID) throws WSRPException
	{
		WsrpActionRequest actionRequest = (WsrpActionRequest) request;
		WsrpPortletApplicationSpiImpl application = getApplication();
		_performBlockingInteraction interactionRequest = new _performBlockingInteraction();
		interactionRequest.setRegistrationContext(application.getRegistrationContext());
		interactionRequest.setPortletContext(remotePortlet.getPortletContext());
		interactionRequest.setRuntimeContext(actionRequest.getRuntimeContext());
		interactionRequest.setUserContext(actionRequest.getUserContext());
		interactionRequest.setMarkupParams(actionRequest.getMarkupParams());
		try
		{
			// Reading the interaction parameters can fail before anything is sent, so the failure
			// is reported as consumer-side code 6000.
			interactionRequest.setInteractionParams(actionRequest.getInteractionParams());
		}
		catch (IOException exception)
		{
			throw WSRPExceptionHandler.getException(CONSUMER_FAILURE, exception);
		}
		// Passes the action request where getMarkupPort expects a WsrpRenderRequest, which
		// compiles only because WsrpActionRequest is one; its HTTP session ID selects the stub.
		WSRP_v1_Markup_Binding_SOAPStub markupPort = getMarkupPort(application, actionRequest, userID);
		beginCall(application, markupPort);
		try
		{
			return markupPort.performBlockingInteraction(interactionRequest);
		}
		catch (RemoteException exception)
		{
			WSRPExceptionHandler.handleWSRPFault(exception);
			return null;
		}
		finally
		{
			endCall();
		}
	}

	public PortletContext clonePortlet(UserContext userContext) throws WSRPException
	{
		WsrpPortletApplicationSpiImpl application = getApplication();
		_clonePortlet cloneRequest = new _clonePortlet();
		cloneRequest.setRegistrationContext(application.getRegistrationContext());
		cloneRequest.setPortletContext(remotePortlet.getPortletContext());
		cloneRequest.setUserContext(userContext);
		// Null stub: management calls get the security context but no session-cookie listener.
		beginCall(application, null);
		try
		{
			return application.getPortletManagementInterface().clonePortlet(cloneRequest);
		}
		catch (RemoteException exception)
		{
			WSRPExceptionHandler.handleWSRPFault(exception);
			return null;
		}
		finally
		{
			endCall();
		}
	}

	public DestroyPortletsResponse destroyPortlets(String[] portletHandles, UserContext userContext) throws WSRPException
	{
		WsrpPortletApplicationSpiImpl application = getApplication();
		_destroyPortlets destroyRequest = new _destroyPortlets();
		destroyRequest.setRegistrationContext(application.getRegistrationContext());
		// Only the handles are sent; unlike clonePortlet, no portlet context from this driver's
		// portlet is included.
		destroyRequest.setPortletHandles(portletHandles);
		beginCall(application, null);
		try
		{
			return application.getPortletManagementInterface().destroyPortlets(destroyRequest);
		}
		catch (RemoteException exception)
		{
			WSRPExceptionHandler.handleWSRPFault(exception);
			return null;
		}
		finally
		{
			endCall();
		}
	}

	/**
	 * The application is the one whose UID the portlet key carries as its producer ID.
	 */
	private WsrpPortletApplicationSpiImpl getApplication() throws WSRPException
	{
		try
		{
			// The producer ID in the portlet key is used as the application's UID; a UIDException
			// becomes a consumer-side failure.
			return (WsrpPortletApplicationSpiImpl) WsrpPortletApplicationManagerSpiImpl.getInstance()
					.getObjectFromUID(remotePortlet.getPortletKey().getProducerId());
		}
		catch (UIDException exception)
		{
			throw WSRPExceptionHandler.getException(CONSUMER_FAILURE, exception);
		}
	}

	private WSRP_v1_Markup_Binding_SOAPStub getMarkupPort(WsrpPortletApplicationSpiImpl application, WsrpRenderRequest request, String userID)
			throws WSRPException
	{
		String producerID = application.getUID();
		String markupURL = application.getMarkupInterfaceEndpoint();
		// Example: with perGroup, the stub is looked up by the portlet's group ID as well as the
		// user. Any other value, including null, uses the per-user lookup.
		if (CookieProtocol.perGroup.equals(cookieProtocol))
		{
			try
			{
				// getGroupID declares PortletPersistenceException, and that failure is reported
				// with code 6000 before any remote call.
				return consumer.getGroupMarkupPort(userID, request.getHttpSessionID(), remotePortlet.getGroupID(), producerID, markupURL, false);
			}
			catch (PortletPersistenceException exception)
			{
				throw WSRPExceptionHandler.getException(CONSUMER_FAILURE, exception);
			}
		}
		return consumer.getUserMarkupPort(userID, request.getHttpSessionID(), producerID, markupURL, false);
	}

	/**
	 * Sets this thread's security context for the application and, for a markup call, the listener
	 * that records the producer's session cookie on the markup stub.
	 */
	private void beginCall(WsrpPortletApplicationSpiImpl application, final WSRP_v1_Markup_Binding_SOAPStub markupPort)
	{
		WSRPSecurityContext.createSecurityContext(application);
		if (markupPort != null)
		{
			// The listener captures the final markupPort, so a cookie announced during the call is
			// stored against the stub that made it.
			SessionCookieSnoopingHandler.setSessionCookieListener(new SessionCookieListener()
			{
				public void announceSessionCookie(String cookieValue)
				{
					consumer.setRemoteHttpSessionID(markupPort, cookieValue);
				}
			});
		}
	}

	private void endCall()
	{
		// Undoes both settings made by beginCall, the listener first.
		SessionCookieSnoopingHandler.clearSessionCookieListener();
		WSRPSecurityContext.clearCurrentSecurityContext();
	}
}
