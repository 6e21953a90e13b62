package com.ixrotia.servlets;

import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utility methods assist in using servlets and JSP pages from either Java code or from within a
 * JSP file.
 */
public class ServletUtils
{
  private final static LogWrapper LOG = new LogWrapper(ServletUtils.class, "com.ixrotia.servlets");

  private ServletUtils()
  {
  }

  /** 
   * Sets the attribute of the given key with the given object as data in the given request. 
   * Falls back to reflection if the request class lacks a linked setAttribute() method.
   */
  public static void setAttribute(ServletRequest request, String key, Object o)
  {
  	// NoSuchMethodError arises when the ServletRequest linked at run time lacks setAttribute().
  	// The fallback looks the method up on the request's runtime class instead.
  	try {
	    request.setAttribute(key, o);
  	} catch (NoSuchMethodError nsme) {
  		// No setAttribute() method linked in ServletRequest: call it reflectively
  		try {
  			Class clazz = request.getClass();
  			// Parameter classes are resolved once and cached in static fields.
  			Method method = clazz.getMethod("setAttribute", new Class[] { stringClass == null ? stringClass = classForName("java.lang.String") : stringClass, objectClass == null ? objectClass = classForName("java.lang.Object") : objectClass });
  			method.invoke(request, new Object[] { key, o });
  		} catch (InvocationTargetException e) {
  			// Errors and runtime exceptions from the target are rethrown unchanged. A checked
  			// exception is only logged, and the attribute may be unset.
  			Throwable thrown = e.getTargetException();
  			if (thrown instanceof Error) {
  				throw (Error)thrown;
  			} else if (thrown instanceof RuntimeException) {
  				throw (RuntimeException)thrown;
  			} else {
  				LOG.error((Exception)thrown);
  				LOG.error("This is an illegal event.  Detect and rectify.", (Exception)thrown);
  			}
  		} catch (NoSuchMethodException e) {
  			// A missing method or access failure is only logged, and the attribute is not set.
  			LOG.error(e);
  		} catch (IllegalAccessException e) {
				LOG.error(e);
  		}
  	}
  }

	/**
	 * Gets the attribute of the given key from the given request object.
	 * 
	 * Falls back to reflection if the request class lacks a linked getAttribute() method.
	 */
	public static Object getAttribute(ServletRequest request, String key) {
  	try {
			return request.getAttribute(key);
		} catch (NoSuchMethodError nsme) {
  		// No getAttribute() method linked in ServletRequest: call it reflectively
  		try {
  			Class clazz = request.getClass();
  			Method method = clazz.getMethod("getAttribute", new Class[] { stringClass == null ? stringClass = classForName("java.lang.String") : stringClass });
  			return method.invoke(request, new Object[] { key });
  		} catch (InvocationTargetException e) {
  			Throwable thrown = e.getTargetException();
  			if (thrown instanceof Error) {
  				throw (Error)thrown;
  			} else if (thrown instanceof RuntimeException) {
  				throw (RuntimeException)thrown;
  			} else {
  				LOG.error((Exception)thrown);
  				LOG.error("This is an illegal event.  Detect and rectify.", (Exception)thrown);
  			}
  		} catch (NoSuchMethodException e) {
  			LOG.error(e);
  		} catch (IllegalAccessException e) {
				LOG.error(e);
  		}
  		// Returns null after any reflective failure or checked exception, the same value as a
  		// missing attribute.
  		return null;
		}
	}


	/**
	 * Returns the request of the given page context, falling back to a reflective call of
	 * getServletRequest() if getRequest() is not available.
	 */
	public static ServletRequest getRequest(javax.servlet.jsp.PageContext pageContext) {
		try {
			return pageContext.getRequest();
		} catch (NoSuchMethodError e) {
			try {
	  		Class clazz = pageContext.getClass();
	  		Method method = clazz.getMethod("getServletRequest", new Class[0]);
	  		return (ServletRequest)method.invoke(pageContext, new Object[0]);
			} catch (Exception e2) {
				// If the reflective call also fails, the original NoSuchMethodError is rethrown
				// and the reflection failure is dropped.
				throw e;
			}
		}
	}

	/**
	 * Returns the response of the given page context, falling back to a reflective call of
	 * getServletResponse() if getResponse() is not available.
	 */
	public static ServletResponse getResponse(javax.servlet.jsp.PageContext pageContext) {
		try {
			return pageContext.getResponse();
		} catch (NoSuchMethodError e) {
			try {
	  		Class clazz = pageContext.getClass();
	  		Method method = clazz.getMethod("getServletResponse", new Class[0]);
	  		return (ServletResponse)method.invoke(pageContext, new Object[0]);
			} catch (Exception e2) {
				throw e;
			}
		}
	}

  /**
   * Includes the given path in the page, falling back to a reflective call of include(String, JspWriter)
   * if include(String) is not available.
   */
  public static void include(javax.servlet.jsp.PageContext pageContext, String path)
      throws ServletException, IOException
  {
    try
    {
      // Sphere, iPlanet and IAS servers get the output flushed before the include
      if (needsExtraFlush == 0)
      {
        // Detected from the first page context's server info and kept in a static field for every
        // later call.
        String serverName = pageContext.getServletContext().getServerInfo().toLowerCase();
        // This is a substring match on the lowercased server info. For example, "Foo Sphere 5"
        // contains "sphere" and so gets the flush.
        if (serverName.indexOf("sphere") != -1 || serverName.indexOf("iplanet") != -1 || serverName.indexOf("ias") != -1)
          needsExtraFlush = 1;
        else
          needsExtraFlush = -1;
      }
      if (needsExtraFlush == 1)
        pageContext.getOut().flush();

      pageContext.include(path);
    }
    catch (NoSuchMethodError e)
    {
      try
      {
        Class clazz = pageContext.getClass();
        Method method = clazz.getMethod("include",
            new Class[] { stringClass == null ? stringClass = classForName("java.lang.String") : stringClass,
                          jspWriterClass == null ? jspWriterClass = classForName("javax.servlet.jsp.JspWriter") : jspWriterClass });
        // The fallback passes the page's current JspWriter as the second argument.
        method.invoke(pageContext, new Object[] { path, pageContext.getOut() });
      }
      catch (InvocationTargetException e2)
      {
        // ServletException and IOException keep their declared types. Any other checked exception
        // is only logged, and nothing is included.
        Throwable thrown = e2.getTargetException();
        if (thrown instanceof Error)
          throw (Error) thrown;
        else if (thrown instanceof RuntimeException)
          throw (RuntimeException) thrown;
        else if (thrown instanceof ServletException)
          throw (ServletException) thrown;
        else if (thrown instanceof IOException)
          throw (IOException) thrown;
        else
          LOG.error("This is an illegal event.  Detect and rectify.", thrown);
      }
      catch (Exception e2)
      {
        // Reflection failures rethrow the original NoSuchMethodError. A NoClassDefFoundError from
        // classForName() is an Error and passes straight through this catch.
        throw e;
      }
    }
  }

  /** Includes the given target using the given request data. */
  public static void include(HttpServletRequest request, HttpServletResponse response, String path)
      throws ServletException, IOException
  {
    // The container may return null for a path it cannot resolve, and rd.include() then throws
    // NullPointerException.
    RequestDispatcher rd = request.getRequestDispatcher(path);
    rd.include(request, response);
  }

  /**
   * Clears the output and forwards to the given path, falling back to a reflective call of
   * forward(String, JspWriter) if forward(String) is not available.
   */
  public static void forward(javax.servlet.jsp.PageContext pageContext, String path)
      throws ServletException, IOException
  {
    try
    {
      // JspWriter.clear() throws IOException if the buffer was already flushed. That includes a
      // page where include() above did the extra flush.
      pageContext.getOut().clear();
      pageContext.forward(path);
    }
    catch (NoSuchMethodError e)
    {
      try
      {
        Class clazz = pageContext.getClass();
        Method method = clazz.getMethod("forward",
            new Class[] { stringClass == null ? stringClass = classForName("java.lang.String") : stringClass,
                          jspWriterClass == null ? jspWriterClass = classForName("javax.servlet.jsp.JspWriter") : jspWriterClass });
        // The buffer was cleared in the try block before forward(String) failed to link, so it is
        // not cleared again here.
        method.invoke(pageContext, new Object[] { path, pageContext.getOut() });
      }
      catch (InvocationTargetException e2)
      {
        Throwable thrown = e2.getTargetException();
        if (thrown instanceof Error)
          throw (Error) thrown;
        else if (thrown instanceof RuntimeException)
          throw (RuntimeException) thrown;
        else if (thrown instanceof ServletException)
          throw (ServletException) thrown;
        else if (thrown instanceof IOException)
          throw (IOException) thrown;
        else
          LOG.error("This is an illegal event.  Detect and rectify.", thrown);
      }
      catch (Exception e2)
      {
        throw e;
      }
    }
  }
  
  /** Forwards to the specified target using the given request data. */
  public static void forward(HttpServletRequest request, HttpServletResponse response, String path)
      throws ServletException, IOException
  {
    RequestDispatcher rd = request.getRequestDispatcher(path);
    rd.forward(request, response);
  }

  // Various cached classes for use with Class.forName()
  static Class stringClass;
  static Class objectClass;
  static Class jspWriterClass;

  // 0: not set
  // 1: yes
  // -1: no
  private static int needsExtraFlush;

  /**
   * ClassNotFoundException becomes NoClassDefFoundError, an unchecked Error, so callers need not
   * declare it and catch (Exception) does not catch it.
   */
  static Class classForName(String className) {
  	try {
  		return Class.forName(className);
  	} catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
