/*
 * Static helpers that read request parameters, falling back to a Hashtable kept in the session
 * under the attribute named by LocalStorageSessionVariableName. MakeParametersAvailableLocally
 * copies the current request's parameters into a new table in the session, storing a single value
 * as a String and several values as a String[]. Later requests read them back through the
 * Get*Local methods, which accept either shape. GetParameter and GetParameterValues look in the
 * live request first and use the session table only when the request has no value. Search and
 * SearchAndCacheInSession instead check a request parameter and a plain session attribute in a
 * chosen order.
 */
package com.nortafen.hef.util;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This is a collection of static functions which will retrieve values
 * from the LocalStorageSession or the Request database in a consistent fashion.
 */
public class RequestInterface {
    /**
     * Every method looks the table up through this name at call time, so reassigning it points all
     * of them at a different session attribute.
     */
    public static String LocalStorageSessionVariableName = "LocalRequestParameters";
    /**
     * request.getSession() creates a session when none exists, so this overload can create one
     * even when the request already holds the parameter.
     */
    public static String GetParameter(HttpServletRequest request, String name) { return GetParameter(request, request.getSession(), name); }
    public static String GetParameter(HttpServletRequest request, HttpSession session, String name) {
        String parameterValue = request.getParameter(name);
        // Only a missing parameter triggers the fallback; an empty string from the request is
        // returned as is.
        if (null == parameterValue)
            parameterValue = GetParameterLocal(session, name);
        return parameterValue;
    }
    public static String[] GetParameterValues(HttpServletRequest request, String name) { return RequestInterface.GetParameterValues(request, request.getSession(), name); }
    public static String[] GetParameterValues(HttpServletRequest request, HttpSession session, String name) {
        String[] parameterValues = request.getParameterValues(name);
        if (null == parameterValues)
            parameterValues = GetParameterValuesLocal(session, name);
        return parameterValues;
    }
    public static String GetParameterLocal(HttpServletRequest request, String name) { return GetParameterLocal(request.getSession(), name); }
    /**
     * An entry stored as String[] yields its first element, so an entry of ["red","blue"] returns
     * "red". Any exception, such as a null session, a wrong cast or an empty array, is caught and
     * yields null.
     */
    public static String GetParameterLocal(HttpSession session, String name) {
        try {
            // Try to get data from the LocalStorage Object
            Hashtable hashtable = (Hashtable)session.getAttribute(LocalStorageSessionVariableName);
            if (null == hashtable) return null;
            Object temp = hashtable.get(name);
            if (null == temp) return null;
            // Only an exact String is returned directly; anything else is cast to String[], and a
            // failing cast ends in the catch below.
            if (temp.getClass() != classForName("java.lang.String")) {
                return ((String[])temp)[0];
            } else {
                return (String)temp;
            }
        }
        catch (Exception ex) { }
        return null;
    }

    public static String[] GetParameterValuesLocal(HttpServletRequest request, String name) { return GetParameterValuesLocal(request.getSession(), name); }
    /**
     * A single String entry is wrapped in a one-element array, so "red" becomes ["red"]. A missing
     * table or name gives null.
     */
    public static String[] GetParameterValuesLocal(HttpSession session, String name) {
        try {
            // Try to get data from the LocalStorage Object
            Hashtable hashtable = (Hashtable)session.getAttribute(LocalStorageSessionVariableName);
            if (null == hashtable) return null;
            Object temp = hashtable.get(name);
            if (null == temp) return null;
            if (temp.getClass() == classForName("java.lang.String")) {
                String[] returnArray = new String[1];
                returnArray[0] = (String)temp;
                return (returnArray);
            } else {
                return (String[])temp;
            }
        }
        catch (Exception ex) { }
        // Reached only after a caught exception, which yields an empty array, unlike the null
        // returned for a missing table or name.
        return new String[0];
    }
    public static Enumeration GetParameterNamesLocal(HttpServletRequest request) { return GetParameterNamesLocal(request.getSession()); }
    /**
     * Without a table, the keys of a throwaway empty table are returned, and the session is left
     * unchanged.
     */
    public static Enumeration GetParameterNamesLocal(HttpSession session) {
        Hashtable hashtable = (Hashtable)session.getAttribute(LocalStorageSessionVariableName);
        if (null == hashtable) hashtable = new Hashtable();
        return hashtable.keys();
    }
    /**
     * Replaces any existing table, dropping values set earlier. For a=1&b=2&b=3 it stores a as "1"
     * and b as ["2","3"].
     */
    public static void MakeParametersAvailableLocally(HttpServletRequest request, HttpSession session) {
        Hashtable hashtable = new Hashtable();
        Enumeration parameterNames = request.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            String parameterName = (String)parameterNames.nextElement();
            String[] parameterValues = request.getParameterValues(parameterName);
            if (null != parameterValues) {
                if (parameterValues.length == 1) hashtable.put(parameterName, parameterValues[0]);
                else hashtable.put(parameterName, parameterValues);
            }
        }
        session.setAttribute(LocalStorageSessionVariableName, hashtable);
    }
    public static void RemoveParameterLocal(HttpServletRequest request, String name) { RemoveParameterLocal(request.getSession(), name); }
    /**
     * The table is changed in place with no setAttribute call. Without a table, the removal hits a
     * throwaway table and has no effect.
     */
    public static void RemoveParameterLocal(HttpSession session, String name) {
        // Try to get data from the LocalStorage Object
        Hashtable hashtable = (Hashtable)session.getAttribute(LocalStorageSessionVariableName);
        if (null == hashtable) hashtable = new Hashtable();
        hashtable.remove(name);
    }
    public static String Search(HttpServletRequest request, String requestName, String sessionName) { return Search(request, request.getSession(), requestName, sessionName); }
    public static String Search(HttpServletRequest request, HttpSession session, String requestName, String sessionName) { return Search(request, session, requestName, sessionName, true); }
    public static String Search(HttpServletRequest request, String requestName, String sessionName, boolean searchRequestFirst) { return Search(request, request.getSession(), requestName, sessionName, searchRequestFirst); }
    /**
     * With searchRequestFirst true, a missing request parameter and a session attribute "x" give
     * "x". A session attribute that is not a String throws ClassCastException, which is not caught
     * here.
     */
    public static String Search(HttpServletRequest request, HttpSession session, String requestName, String sessionName, boolean searchRequestFirst) {
        String answer;
        if (searchRequestFirst) answer = request.getParameter(requestName);
        else answer = (String)session.getAttribute(sessionName);
        if (null != answer) return answer;
        // The second lookup uses whichever source was not tried first.
        if (!searchRequestFirst) answer = request.getParameter(requestName);
        else answer = (String)session.getAttribute(sessionName);
        return answer;
    }
    public static String SearchAndCacheInSession(HttpServletRequest request, String requestName, String sessionName) { return SearchAndCacheInSession(request, request.getSession(), requestName, sessionName); }
    public static String SearchAndCacheInSession(HttpServletRequest request, HttpSession session, String requestName, String sessionName) { return SearchAndCacheInSession(request, session, requestName, sessionName, true); }
    public static String SearchAndCacheInSession(HttpServletRequest request, String requestName, String sessionName, boolean searchRequestFirst) { return SearchAndCacheInSession(request, request.getSession(), requestName, sessionName, searchRequestFirst); }
    /**
     * Any value that is found is written to the session attribute, so a request value overwrites
     * the earlier session value. A null result leaves the session untouched.
     */
    public static String SearchAndCacheInSession(HttpServletRequest request, HttpSession session, String requestName, String sessionName, boolean searchRequestFirst) {
        String answer = Search(request, session, requestName, sessionName, searchRequestFirst);
        if (null != answer)
            session.setAttribute(sessionName, answer);
        return answer;
    }
    public static void SetParameterLocal(HttpServletRequest request, String name, String value) { SetParameterLocal(request.getSession(), name, value); }
    /**
     * The table is created and registered only on first use. Hashtable rejects a null value with
     * NullPointerException.
     */
    public static void SetParameterLocal(HttpSession session, String name, String value) {
        // Try to get data from the LocalStorage Object
        Hashtable hashtable = (Hashtable)session.getAttribute(LocalStorageSessionVariableName);
        if (null == hashtable) {
            hashtable = new Hashtable();
            session.setAttribute(LocalStorageSessionVariableName, hashtable);
        }
        hashtable.put(name, value);
    }
    public static void SetParametersLocal(HttpServletRequest request, String name, String[] values) { SetParametersLocal(request.getSession(), name, values); }
    /**
     * The array is stored as given, so GetParameterLocal later returns its first element, or null
     * for an empty array.
     */
    public static void SetParametersLocal(HttpSession session, String name, String[] values) {
        // Try to get data from the LocalStorage Object
        Hashtable hashtable = (Hashtable)session.getAttribute(LocalStorageSessionVariableName);
        if (null == hashtable) {
            hashtable = new Hashtable();
            session.setAttribute(LocalStorageSessionVariableName, hashtable);
        }
        hashtable.put(name, values);
    }

    /**
     * Loads a class by name; a missing class is reported as a linkage error.
     */
    static Class classForName(String className) {
        // Used only to obtain String's class for the type checks above.
        try { return Class.forName(className); }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
