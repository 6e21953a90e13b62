package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp;

import java.io.Serializable;

/**
 * The ProducerData class holds several pieces of data that are commonly sent
 * all together.
 * 
 */
public class ProducerData  implements Serializable {

  /**
   * This value is fixed, so serialized instances stay readable after compatible changes such as
   * added fields. Change it only when older stored forms must be rejected.
   */
  static final long serialVersionUID = 1L;

  /**
   * The original URL supplied by the factory for this Producer before mutation
   */
  protected String originalServiceURL;
  
  /**
   * The base URL for out going retrieve markup requests.
   */
  protected String markupURL;

  /**
   * The base URL for out going getServiceDescription requests.
   */
  protected String serviceDescriptionURL;
  
  /**
   * The base URL for out going WSRP management requests
   */
  protected String portletManagementURL;  
  
  /**
   * The base URL for out going WSRP registration requests
   */
  protected String registrationURL;

  /**
   * The registration state of this producer.
   */
  protected byte[] registrationState;
}
