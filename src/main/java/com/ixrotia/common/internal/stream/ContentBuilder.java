/*
 * Turns one non-parameter multipart part into a Content object.
 */
package com.ixrotia.common.internal.stream;

import com.oreilly.servlet.multipart.Part;

import java.io.IOException;

public interface ContentBuilder
{
    public Content buildContent(Part part)
      throws IOException;
}
