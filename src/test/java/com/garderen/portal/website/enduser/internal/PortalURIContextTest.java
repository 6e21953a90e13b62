/*
 * Checks that a portal URI built by URIConstructor from a PortalURIContext reads back through
 * URIParser with the same path-info, query-string and page-context values. The test writes a
 * context and constructs its string. It then decodes the path once, as a container would, and
 * parses it into a fresh context. Last, it checks that PageContextURIParser.set keeps a single
 * value for a key that is set again.
 */
package com.garderen.portal.website.enduser.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garderen.portal.website.internal.uri.URIConstructor;
import com.garderen.portal.website.internal.uri.URIParser;
import com.garderen.portal.website.linking.internal.PageContextURIParser;

import java.net.URI;
import java.util.Map;

import org.junit.Test;

/**
 * A portal URI written by URIConstructor reads back the same through URIParser, as the container
 * hands its path info over (decoded once).
 */
public class PortalURIContextTest {

    @Test
    public void pathInfoAndPageContextParametersSurviveTheRoundTrip() throws Exception {
        PortalURIContext written = new PortalURIContext();
        written.setContextPath("/portal");
        written.setServletPath("/site/demo");
        written.setPathInfoParameter("template", "PAGE");
        written.setPathInfoParameter("menuitem", "a b");
        // The id contains ':', '=', '+' and '%', so the match at the end shows these characters
        // come back unchanged.
        written.getPathInfoMap().put("ctx", PageContextURIParser.set(null, "patient", "id", "12:3=4+5%"));
        written.addQueryStringParameter("q", "x&y");
        String uri = URIConstructor.construct(written);
        // Only the prefix up to "ctx." is compared; the space in "a b" is written as %20.
        assertEquals("/portal/site/demo/template.PAGE/menuitem.a%20b/ctx.", uri.substring(0, uri.indexOf("ctx.") + 4));

        URI parsed = new URI("http://localhost" + uri);
        // getPath decodes the path once, as the container does for path info, while getRawQuery
        // leaves the query encoded for URIParser.
        String pathInfo = parsed.getPath().substring("/portal/site".length());
        PortalURIContext read = (PortalURIContext) URIParser.parse(pathInfo + "?" + parsed.getRawQuery(), new PortalURIContext(), null);
        assertEquals("PAGE", read.getPathInfoParameter("template"));
        assertEquals("a b", read.getPathInfoParameter("menuitem"));
        // A parameter that was never set reads back as null.
        assertNull(read.getPathInfoParameter("page"));
        assertEquals("x&y", read.getQueryStringParameter("q"));
        Map patient = PageContextURIParser.parse(read.getPathInfoParameterValues("ctx"), "patient");
        assertEquals("12:3=4+5%", patient.get("id"));

        // a second value for the same page-context parameter replaces the first
        String[] ctx = PageContextURIParser.set(read.getPathInfoParameterValues("ctx"), "patient", "id", "7");
        assertArrayEquals(new String[] {"patient:id=7"}, ctx);
    }
}
