package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import java.util.StringTokenizer;

/**
 * Parses a parameter name to determine the contextual parameter name.
 * 
 */
class PageParameterName {
  // -- Members --------------------------------------------------------------------------------------------
  private static final String PAGE_PARAMETER_PREFIX         = "vgn-context";            //$NON-NLS-1$
  private static final String PAGE_PARAMETER_SEPERATOR      = ".";                      //$NON-NLS-1$
  private static final int    NUM_PAGE_PARAMETER_TOKENS     = 2;
  /**
   * Stays null until initialize succeeds. A rejected name leaves any earlier value in place.
   */
  private String              parameterName                 = null;

  // -- Constructors ---------------------------------------------------------------------------------------
  
  /** 
   * Constructs an empty PageParameterName. 
   * 
   */
  public PageParameterName() {
  }

  // -- Methods --------------------------------------------------------------------------------------------
  
  /**
   * Given a String, parses the input to see if the string represents a contextual parameter; if so, parsing
   * the parameter name out of it.
   * 
   * @param parameterName
   *          A potential contextual parameter name.
   */
  public void initialize(String parameterName) {
    // The prefix check passes only if "vgn-context" leads the name.
    if (!isPageParameter(parameterName)) {
      throw new IllegalArgumentException("Invalid format for page parameter. Parameter Name= " + parameterName); //$NON-NLS-1$
    }
    
    // StringTokenizer skips empty tokens. "vgn-context..foo" therefore counts as two tokens, while
    // "vgn-context.a.b" has three and is rejected.
    StringTokenizer tok = new StringTokenizer(parameterName, PAGE_PARAMETER_SEPERATOR);
    if (tok.countTokens() != NUM_PAGE_PARAMETER_TOKENS) {
      throw new IllegalArgumentException("Invalid format for contextual parameter. Parameter Name= " + parameterName); //$NON-NLS-1$
    }
    // Discards whatever precedes the first dot. For "vgn-context.foo" the stored name is "foo".
    tok.nextToken();
    this.parameterName = tok.nextToken();
  }

  /**
   * Determines if the passed String represents a contextual parameter.
   * 
   * @param parameterName
   * @return true if the parameterName represents a valid contextual parameter.
   */
  public boolean isPageParameter(String parameterName) {
    boolean isPageParameter = false;
    
    if (parameterName == null) {
      isPageParameter = false;
    } else {
      // A null name is never a page parameter, so initialize(null) throws
      // IllegalArgumentException.
      isPageParameter = parameterName.startsWith(PAGE_PARAMETER_PREFIX);
    }
    return isPageParameter;
  }

  /**
   * Accessor method for the current parameterName.
   * 
   * @return the current parameter name.
   */
  public String getParameterName() {
    return parameterName;
  }
}
