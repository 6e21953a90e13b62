/*
 * Callback giving a replacement URL; null means keep the original.
 */
package com.ixrotia.dom.html;

public abstract class LinkProcessorAction {

  public String process(String attribute, String url) {
    return null;
  }
  
}
