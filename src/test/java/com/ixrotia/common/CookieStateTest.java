package com.ixrotia.common;

import static org.junit.Assert.assertEquals;

import java.net.URL;

import org.junit.Test;

/**
 * The cookies that WebData's fetcher keeps from Set-Cookie headers go back in the Cookie header of
 * the next request, longest path first.
 */
public class CookieStateTest {

    @Test
    public void attributesAfterTheNameValuePairLeaveTheCookieAsSet() throws Exception {
        CookieState state = new CookieState();
        state.setCookie("Set-Cookie: SID=abc123; Path=/app; HttpOnly");
        state.setCookie("lang=en; Path=/; Max-Age=3600; SameSite=Lax");
        assertEquals("SID=abc123; lang=en", state.getCookieRequest(new URL("http://localhost/app/page")));
    }
}
