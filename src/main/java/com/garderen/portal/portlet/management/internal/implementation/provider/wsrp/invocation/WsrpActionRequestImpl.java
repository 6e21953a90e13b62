/*
 * Turns a portal action request into the data a WSRP producer needs for an action.
 * getInteractionParams first collects the form fields as name/value pairs, then builds
 * InteractionParams: the interaction state parameter, the state-change control from the remote
 * portlet definition for the current mode and user, and, for multipart requests, the whole request
 * body as one upload context. Multipart requests carry no separate form parameters, so the upload
 * data is their only copy. Building the upload reads the servlet input stream to its end.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRequest;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletSpiImpl;
import com.garderen.portal.portlet.wsrpconsumer.external.RemotePortlet;
import com.garderen.portal.portlet.wsrpconsumer.external.WsrpActionRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import oasis.names.tc.wsrp.v1.types.InteractionParams;
import oasis.names.tc.wsrp.v1.types.MarkupParams;
import oasis.names.tc.wsrp.v1.types.NamedString;
import oasis.names.tc.wsrp.v1.types.StateChange;
import oasis.names.tc.wsrp.v1.types.UploadContext;

public class WsrpActionRequestImpl extends WsrpRenderRequestImpl implements WsrpActionRequest {

   /**
    * Caches the Class object that the LOG initializer loads by name, so the lookup runs at most
    * once.
    */
   static Class actionRequestImplClass;

   /**
    * If the class name cannot be resolved, loadClass throws NoClassDefFoundError and the class
    * fails to initialize.
    */
   private static final LogWrapper LOG = new LogWrapper(actionRequestImplClass == null ? (actionRequestImplClass = loadClass(
         "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation.WsrpActionRequestImpl")) : actionRequestImplClass,
         "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp");

   private PortletRequest portletRequest;

   private WsrpPortletSpiImpl wsrpPortlet;

   /**
    * The superclass constructor runs before the null checks because Java requires it first. A null
    * portlet throws IllegalArgumentException and a null request throws NullPointerException.
    */
   public WsrpActionRequestImpl(WsrpPortletSpiImpl wsrpPortlet, PortletRequest portletActionRequest) {
      super(wsrpPortlet, portletActionRequest);
      this.wsrpPortlet = wsrpPortlet;
      if (wsrpPortlet == null) {
         throw new IllegalArgumentException("wsrpPortlet cannot be null");
      }
      this.portletRequest = portletActionRequest;
      if (portletActionRequest == null) {
         throw new NullPointerException("WsrpActionRequestImpl::CONSTRUCTOR(WSRPPortletSession, PortletActionRequest)");
      }
   }

   public String getInteractionState() {
      return portletRequest.getParameter("wsrp-interactionState");
   }

   public MarkupParams getMarkupParams() {
      return buildMarkupParams();
   }

   /**
    * Returns null when the request has no parameter names or is multipart. Otherwise it returns
    * one NamedString per value, in enumeration order. For example, a name "color" with values
    * ["red","blue"] gives two entries. No parameters gives an empty array.
    */
   public NamedString[] getFormParameters() {
      Enumeration names = this.portletRequest.getParameterNames();

      if (names == null) {
         return null;
      }

      String contentType = this.portletRequest.getHttpServletRequest().getContentType();

      if (contentType != null && contentType.indexOf("multipart") > -1) {
         // form parameters are contained in the multi-part request that will be
         // handled
         // via the upload content
         return null;
      }

      ArrayList params = new ArrayList();
      while (names.hasMoreElements()) {
         String name = (String) names.nextElement();
         String[] values = this.portletRequest.getParameterValues(name);
         for (int i = 0; i < values.length; i++) {
            // the values may be an array if the form happens to have more
            // than one value
            // with the same name (e.g. multi-select boxes)
            NamedString param = new NamedString();
            param.setName(name);
            param.setValue(values[i]);
            params.add(param);
         }
      }

      // The zero-length typed array makes toArray return NamedString[] instead of Object[].
      return (NamedString[]) params.toArray(new NamedString[0]);
   }

   public InteractionParams getInteractionParams() throws IOException {
      return buildInteractionParams(this.portletRequest, this.getFormParameters());
   }

   /**
    * The remote portlet lookup uses the stored portletRequest, not the request argument. The
    * content type and body come from the argument.
    */
   protected InteractionParams buildInteractionParams(PortletRequest request, NamedString[] formParams) throws IOException {
      InteractionParams interactionParams = new InteractionParams();
      interactionParams.setInteractionState(request.getParameter("wsrp-interactionState"));
      // to determine if the portlet may be modified, we check with the
      // portlet proxy to see who
      // has power to change the state of the remote plug-in
      StateChange stateChange = StateChange.readOnly;

      // readOnly stays in force if the lookup throws PortletPersistenceException, so a lookup
      // failure never grants the producer write access.
      try {
         // get definition to pull state change control
         RemotePortlet remotePortlet = this.wsrpPortlet.getRemotePortletForMode(this.portletRequest.getPortletMode(), this.portletRequest.getUserID());
         // Maps the remote portlet's state-change control value onto the WSRP StateChange type.
         stateChange = StateChange.fromValue(remotePortlet.getStateChangeControl());
      } catch (PortletPersistenceException exception) {
         LOG.warning("Failed to retreive remote portlet", exception);
         stateChange = StateChange.readOnly;
      }

      interactionParams.setPortletStateChange(stateChange);

      String contentType = request.getHttpServletRequest().getContentType();

      // a multipart request is passed to the producer as upload data
      if (contentType != null && contentType.indexOf("multipart") > -1) {
         // The MIME type is the full Content-Type header, so the multipart boundary reaches the
         // producer with the data.
         UploadContext upload = new UploadContext();
         upload.setMimeType(request.getHttpServletRequest().getContentType());
         BufferedInputStream in = new BufferedInputStream(request.getHttpServletRequest().getInputStream());
         ByteArrayOutputStream ostream = new ByteArrayOutputStream();
         int value;
         // Copies the body one byte at a time until read returns -1, keeping the entire upload in
         // memory.
         while ((value = in.read()) != -1) {
            ostream.write(value);
         }

         upload.setUploadData(ostream.toByteArray());
         ostream.flush();
         ostream.close();
         in.close();
         interactionParams.setUploadContexts(new UploadContext[] { upload });
      }

      // formParams is null for multipart or parameterless requests, and then the form parameters
      // are left unset.
      if (formParams != null) {
         interactionParams.setFormParameters(formParams);
      }

      return interactionParams;
   }

	/**
	 * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError so the method can be
	 * called from a static field initializer.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (java.lang.ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
