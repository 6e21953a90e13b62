package com.garderen.portal.website.internal;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tests only (src/test/resources/behind-licence-check-web.xml): `/portal/test-call/<class>/<method>`
 * runs the test class's `public static String method(HttpServletRequest)` in the container's JVM,
 * where the portal runs, and answers its result as text (500 and the stack trace if it throws).
 * The tests make their input (sites, pages, portlets, users) this way, through the portal's API.
 */
public class InContainerCallServlet extends HttpServlet {

    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String[] call = request.getPathInfo().substring(1).split("/");
        response.setContentType("text/plain; charset=UTF-8");
        PrintWriter out = response.getWriter();
        try {
            out.print(Class.forName(call[0]).getMethod(call[1], HttpServletRequest.class).invoke(null, request));
        } catch (Exception e) {
            response.setStatus(500);
            (e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace(out);
        }
    }
}
