package com.garderen.portal.portlet.wsrpconsumer.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.external.invocationspi.PortletURLState;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation.WsrpRenderResponseImpl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Rewrites producer markup through the render response a WSRP portlet renders with.
 */
public class URLRewriterImplTest {

    private final List urls = new ArrayList();

    private String rewrite(String markup) {
        PortletRenderResponse response = (PortletRenderResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { PortletRenderResponse.class }, (proxy, method, args) -> {
                if (method.getName().startsWith("create")) {
                    urls.add(args[0]);
                    return "/" + method.getName();
                }
                return "p7";
            });
        PortletRenderRequest request = (PortletRenderRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { PortletRenderRequest.class }, (proxy, method, args) -> null);
        URLRewriterImpl rewriter = new URLRewriterImpl();
        rewriter.setURLGenerator(new WsrpRenderResponseImpl(request, response, PortletMode.VIEW, PortletWindowState.NORMAL, null));
        return rewriter.rewriteURLs(markup);
    }

    @Test
    public void actionURLAndNamespaceAreRewrittenToPortalOnes() {
        String markup = "<form action=\"wsrp_rewrite?wsrp-urlType=blockingAction&amp;wsrp-mode=wsrp:help"
            + "&amp;wsrp-navigationalState=a%3Db/wsrp_rewrite\"><input name=\"wsrp_rewrite_message\"/></form>";

        assertEquals("<form action=\"/createActionURL\"><input name=\"p7_message\"/></form>", rewrite(markup));
        PortletURLState url = (PortletURLState) urls.get(0);
        assertEquals(PortletMode.HELP, url.getPortletMode());
        assertEquals(PortletWindowState.NORMAL, url.getWindowState());
        assertArrayEquals(new String[] { "a=b" }, (String[]) url.getParameterMap().get("wsrp-navigationalState"));
    }

    @Test
    public void anEmptyParameterValueLeavesTheOtherParametersOfTheURL() {
        assertEquals("<a href=\"/createRenderURL\">", rewrite("<a href=\"wsrp_rewrite?wsrp-urlType=render&amp;wsrp-mode=wsrp:edit"
            + "&amp;wsrp-navigationalState=/wsrp_rewrite\">"));
        assertEquals(PortletMode.EDIT, ((PortletURLState) urls.get(0)).getPortletMode());
    }

    @Test
    public void brokenRewriteTokensBecomeHashes() {
        assertEquals("<a href=\"#\">", rewrite("<a href=\"wsrp_rewrite?wsrp-urlType=bogus/wsrp_rewrite\">"));
        assertEquals("<a href=\"#\">", rewrite("<a href=\"wsrp_rewrite?wsrp-mode=wsrp:view/wsrp_rewrite\">"));
        assertEquals("<a href=\"#", rewrite("<a href=\"wsrp_rewrite?wsrp-urlType=render\">"));
    }
}
