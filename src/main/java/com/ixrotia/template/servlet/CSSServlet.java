package com.ixrotia.template.servlet;

import com.ixrotia.servlets.ServletUtils;
import com.ixrotia.template.TemplateUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is used to serve dynamic CSS to clientside browsers.
 */
public class CSSServlet extends HttpServlet {
    
    private static final int CSS_CONTENT_SIZE = 20*1024;

    private static final String templateCSSFile = "/epi-css.variables.jsp";
    
    /**
     * The EXPIRES header is how we tell the client's browsers that
     * it is safe for them to cache the output of this servlet.
     */
    private static final String EXPIRES = "Expires";
    private static String FUTURE_DATE = "Tue, 04 Dec 2010 21:29:02 GMT";

    private static final String LAST_MODIFIED = "Last-Modified";
    private static String LAST_MODIFIED_DATE = "Mon, 01 Jan 2001 00:00:02 GMT";

    private static final String CSS_CONTENT_TYPE="text/css; charset=UTF-8";

    /** The logger. */
    private static final LogWrapper LOG = new LogWrapper(CSSServlet.class, "com.ixrotia.template.servlet");

    /**
     * Initializes the servlet.
     *
     * @exception ServletException a servlet exception
     */
    public void init() throws ServletException {
        
        // Set the expires header far in the future
        final long regressTime = 146465468864L;
        
        final Date date = new Date(System.currentTimeMillis() + regressTime);
        
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        sdf.setCalendar(gmtCalendar);
        FUTURE_DATE = sdf.format(date);
        LOG.info("CSSServlet assiging CSS expiration date of " + FUTURE_DATE);
    }
    
    /**
     * Handles a GET request.
     *
     * @param request a servlet request
     * @param response a servlet response
     *
     * @exception ServletException a servlet exception
     * @exception IOException an IO exception
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        // set the Expires and Last Modified headers
        response.setHeader(EXPIRES, FUTURE_DATE);
        response.setHeader(LAST_MODIFIED, LAST_MODIFIED_DATE);
        
        // CSS stuff
        response.setContentType(CSS_CONTENT_TYPE);
        
        // retrieve the path to the CSS JSP page
        String cssFile = null;
        String cssPath = request.getPathInfo();

        if (cssPath != null) {
            final int lastSlash = cssPath.lastIndexOf('/');
            // only a path inside the templates folder, where the styles keep their CSS, is usable
            if (lastSlash > 1 && cssPath.startsWith("/" + TemplateUtils.getTemplatesDefaultRelativePath() + "/")
                    && cssPath.indexOf("/../") == -1)  {
                cssFile = cssPath.substring(0, lastSlash);
            }
        }

        // no usable CSS path was given, so serve the
        // default template CSS file
        if (cssFile == null) {
            response.setBufferSize(CSS_CONTENT_SIZE);
            cssFile = templateCSSFile;
        }
        
        try {
            // include the dynamic JSP to serve the CSS
            ServletUtils.include(request, response, cssFile);
        } catch (SocketException e) {
            LOG.error(e);
        } catch (Exception e) {
            LOG.error(e);
            throw new ServletException(e.getMessage());
        }
    }
}
