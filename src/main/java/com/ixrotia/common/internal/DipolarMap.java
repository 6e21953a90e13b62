/*
 * Passes an internal and an external map unchanged to its superclass.
 */
package com.ixrotia.common.internal;

import java.util.Map;

public class DipolarMap extends com.garderen.portal.util.concurrent.DipolarMap {
  public DipolarMap(Map internal, Map external) {
    super(internal, external);
  }
}
