package com.ixrotia.common.website;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads cookies from the request and writes them, for the whole portal (path "/"), to the response.
 */
public class CookieUtils {

    /** The auto login cookie that InitUtils reads. */
    private static final String LOGIN_COOKIE = "ixrotia";

    private static final int ONE_YEAR = 365 * 24 * 60 * 60;

    /** The first cookie of the name; null where the request has none. */
    public static Cookie getCookie(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        for (int i = 0; cookies != null && i < cookies.length; i++) {
            if (cookies[i].getName().equals(name)) {
                return cookies[i];
            }
        }
        return null;
    }

    public static String getCookieValue(HttpServletRequest request, String name) {
        Cookie cookie = getCookie(request, name);
        return cookie == null ? null : cookie.getValue();
    }

    public static boolean matchesCookieValue(HttpServletRequest request, String name, String value) {
        String current = getCookieValue(request, name);
        return current != null && current.equals(value);
    }

    /** Sets the cookie for the session of the browser. */
    public static void setCookie(HttpServletRequest request, HttpServletResponse response, String name, String value) {
        addCookie(response, name, value, -1);
    }

    /** Sets the value on every cookie of the name that the request carries, or a new one. */
    public static void setAllCookies(HttpServletRequest request, HttpServletResponse response, String name, String value) {
        Cookie[] cookies = request.getCookies();
        boolean found = false;
        for (int i = 0; cookies != null && i < cookies.length; i++) {
            if (cookies[i].getName().equals(name)) {
                cookies[i].setValue(value);
                response.addCookie(cookies[i]);
                found = true;
            }
        }
        if (!found) {
            setCookie(request, response, name, value);
        }
    }

    /** Tells the browser to drop the cookie. */
    public static void expireCookie(HttpServletRequest request, HttpServletResponse response, String name) {
        addCookie(response, name, "", 0);
    }

    /**
     * Keeps the auto login id for a year where the user asked to be remembered, and drops it
     * otherwise.
     */
    public static void addLoginCookies(HttpServletResponse response, boolean remember, String uid) {
        addCookie(response, LOGIN_COOKIE, remember ? uid : "", remember ? ONE_YEAR : 0);
    }

    private static void addCookie(HttpServletResponse response, String name, String value, int maxAge) {
        Cookie cookie = new Cookie(name, value);
        cookie.setPath("/");
        cookie.setMaxAge(maxAge);
        response.addCookie(cookie);
    }
}
