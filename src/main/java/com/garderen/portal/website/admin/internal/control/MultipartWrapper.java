/*
 * Replaces the parameter methods of a multipart request with those of a com.oreilly.servlet
 * MultipartRequest parsed in the constructor, while every other request method still goes to the
 * wrapped request. Controller wraps a request this way before it forwards it, with the container's
 * temp directory and its MAX_POST_SIZE limit.
 */
package com.garderen.portal.website.admin.internal.control;

import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Wraps a multipart/form-data request: its fields become the request parameters, its files are
 * saved in a folder and served by getFileNames and getFile.
 */
public class MultipartWrapper extends HttpServletRequestWrapper
{
    private final MultipartRequest multipartRequest;

    public MultipartWrapper(HttpServletRequest request, File saveDirectory, int maxPostSize) throws IOException
    {
        super(request);
        // The whole body is read and each uploaded file is written to saveDirectory here, so a
        // parse failure surfaces as an IOException from the constructor.
        multipartRequest = new MultipartRequest(request, saveDirectory.getAbsolutePath(), maxPostSize);
    }

    public static boolean isMultipart(HttpServletRequest request)
    {
        String contentType = request.getContentType();
        // A null content type gives false; the prefix test ignores case and any "; boundary=..."
        // suffix.
        return contentType != null && contentType.toLowerCase().startsWith("multipart/form-data");
    }

    public String getParameter(String name)
    {
        return multipartRequest.getParameter(name);
    }

    public String[] getParameterValues(String name)
    {
        return multipartRequest.getParameterValues(name);
    }

    public Enumeration getParameterNames()
    {
        return multipartRequest.getParameterNames();
    }

    public Map getParameterMap()
    {
        // A new map on each call, from name to the String[] of all its values, so changes to it do
        // not reach the parsed request.
        Map parameters = new HashMap();
        Enumeration names = multipartRequest.getParameterNames();
        while (names.hasMoreElements())
        {
            String name = (String) names.nextElement();
            parameters.put(name, multipartRequest.getParameterValues(name));
        }
        return parameters;
    }

    /** The names of the form fields that carried a file. */
    public Enumeration getFileNames()
    {
        return multipartRequest.getFileNames();
    }

    public File getFile(String name)
    {
        return multipartRequest.getFile(name);
    }
}
