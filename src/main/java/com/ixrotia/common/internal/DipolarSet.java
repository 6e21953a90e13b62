/*
 * Passes an internal and an external set unchanged to its superclass constructor.
 */
package com.ixrotia.common.internal;

import java.util.Set;

public class DipolarSet extends com.garderen.portal.util.concurrent.DipolarSet {
  
  public DipolarSet(Set internalSet, Set externalSet) {
    super(internalSet, externalSet);
  }
  
}
