/*
 * Error type for failures while loading the branding descriptor; its constructors pass a message,
 * a cause, or both straight to WrapperException.
 */
package com.ixrotia.template;

import com.ixrotia.common.internal.WrapperException;

public class BrandingDescriptorException extends WrapperException
{

    public BrandingDescriptorException() {}

    public BrandingDescriptorException(String msg) {
	super(msg);
    }

    public BrandingDescriptorException(Throwable e) {
	super(e);
    }

  public BrandingDescriptorException(String msg, Throwable e) {
    super(msg, e);
  }
}
