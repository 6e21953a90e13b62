/*
 * Response used while rendering a display. It adds the servlet output stream, a writer, and an
 * include of another path to the AdminResponse builders; include may throw ServletException or
 * IOException.
 */
package com.garderen.portal.website.admin.external.control;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;

public abstract interface DisplayResponse extends AdminResponse
{
  public abstract ServletOutputStream getOutputStream();

  public abstract PrintWriter getWriter();

  public abstract void include(String path)
    throws ServletException, IOException;
}
