package com.garderen.portal.portlet.website.internal.uri;

import com.garderen.portal.portlet.website.external.uri.InvocationContextURI;

/**
 * <code>PortletURLBuilderFactory</code> is the factory for creating portlet URL builders.
 * 
 */
public class PortletURLBuilderFactory
{

  /**
   * The singleton instance of this class 
   */
  private static final PortletURLBuilderFactory singletonInstance = new PortletURLBuilderFactory();

  /**
   * Returns an instance of this class
   * 
   * @return The instance of this class
   */
  static public PortletURLBuilderFactory getInstance()
  {
    // Created once when the class loads, so this needs no locking and every caller gets the same
    // instance.
    return singletonInstance;
  }
  
  /**
   * Creates a new <code>PortletURLBuilderFactory</code> object.  This class uses
   * a singleton pattern.
   */
  private PortletURLBuilderFactory()
  {
  }

  /**
   * Returns a URL builder that starts from the provided base URI
   * 
   * @param baseURI The <code>InvocationContextURI</code> to start from when building a URI
   * 
   * @return  A new <code>PortletURLBuilder</code>
   */
  public PortletURLBuilder getPortletURLBuilder(InvocationContextURI baseURI)
  {
    // Each call returns a new builder, so no URL state is shared between callers. The same class
    // also parses request URIs for PortletURIParserImpl.
    return new PortletURIInterpreter(baseURI);
  }

}
