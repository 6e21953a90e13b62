/*
 * Serializable handle on uploaded data: a stream over its bytes, its size and its content type.
 */
package com.ixrotia.common.internal.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public interface Content
   extends Serializable
{
    public InputStream getInputStream()
      throws IOException;

    public long getSize();

    public String getContentType();
}
