package com.ixrotia.portalbeans;

import static org.junit.Assert.assertTrue;

import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.ixrotia.users.PortalInstallFixture;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class PortalBeanServletTest {

    private static Object fake(Class type, final Map answers) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            Object answer = answers.get(method.getName());
            if (answer instanceof java.util.function.Function) return ((java.util.function.Function) answer).apply(args);
            if (answer != null || !method.getReturnType().isPrimitive()) return answer;
            return method.getReturnType() == boolean.class ? (Object) Boolean.FALSE : (Object) Integer.valueOf(0);
        });
    }

    @Test
    public void rendersAModuleView() throws Exception {
        PortalInstallFixture.start();
        Map portal = new HashMap();
        portal.put("getRealPath", (java.util.function.Function<Object[], Object>) args -> new File("src/main/webapp", (String) args[0]).getPath());
        portal.put("getServerInfo", "test");
        ExternalWebAppEnvironment.primeEnvironment((ServletContext) fake(ServletContext.class, portal));
        PortalInstallFixture.installTables();

        PortalBean bean = PortalBeanManager.createFromDescriptorID("hef_patient_demographics");
        try {
            Class c = Class.forName(((com.nortafen.hef.portal.PortalModuleBean) bean).getProperty("MODULE_CLASS"));
            System.out.println("CTOR " + c.getConstructor(new Class[]{com.nortafen.hef.portal.PortalModuleBean.class, PortalPageContext.class, String.class}));
        } catch (Throwable t) { t.printStackTrace(System.out); }
        System.out.println("BEAN " + bean + " " + (bean == null ? null : bean.getUID()));
        final Map attributes = new HashMap();
        Map session = new HashMap();
        session.put("getAttribute", (java.util.function.Function<Object[], Object>) args -> attributes.get(args[0]));
        session.put("setAttribute", (java.util.function.Function<Object[], Object>) args -> attributes.put(args[0], args[1]));
        session.put("getId", "s1");
        HttpSession httpSession = (HttpSession) fake(HttpSession.class, session);
        com.ixrotia.common.website.SessionUtils.setCurrentUser(httpSession, com.ixrotia.user.UserManager.getInstance().getGuestUser());
        Map request = new HashMap();
        request.put("getPathInfo", "/" + bean.getUID() + "/MY_PORTAL_VIEW/");
        request.put("getSession", httpSession);
        request.put("getParameter", (java.util.function.Function<Object[], Object>) args -> "admin_preview".equals(args[0]) ? "true" : null);
        request.put("getAttribute", (java.util.function.Function<Object[], Object>) args -> attributes.get(args[0]));
        request.put("setAttribute", (java.util.function.Function<Object[], Object>) args -> attributes.put(args[0], args[1]));
        request.put("getContextPath", "/portal");
        request.put("getServletPath", "/binary");
        request.put("getMethod", "GET");
        request.put("getLocale", java.util.Locale.ENGLISH);
        request.put("getRequestURL", (java.util.function.Function<Object[], Object>) args -> new StringBuffer("http://localhost/portal/binary/module/" + bean.getUID() + "/MY_PORTAL_VIEW/"));
        request.put("getParameterMap", java.util.Collections.EMPTY_MAP);
        request.put("getParameterNames", (java.util.function.Function<Object[], Object>) args -> java.util.Collections.enumeration(java.util.Collections.EMPTY_LIST));
        request.put("getAttributeNames", (java.util.function.Function<Object[], Object>) args -> java.util.Collections.enumeration(new java.util.ArrayList(attributes.keySet())));
        request.put("getHeaderNames", (java.util.function.Function<Object[], Object>) args -> java.util.Collections.enumeration(java.util.Collections.EMPTY_LIST));
        request.put("getRequestDispatcher", (java.util.function.Function<Object[], Object>) args -> fake(javax.servlet.RequestDispatcher.class, java.util.Collections.singletonMap("include",
            (java.util.function.Function<Object[], Object>) include -> { try { ((javax.servlet.ServletResponse) include[1]).getWriter().print("[" + args[0] + "]"); } catch (java.io.IOException e) { throw new RuntimeException(e); } return null; })));
        StringWriter out = new StringWriter();
        final Map status = new HashMap();
        Map response = new HashMap();
        response.put("getWriter", new PrintWriter(out, true));
        response.put("sendError", (java.util.function.Function<Object[], Object>) args -> status.put("error", args[0]));
        try {
            PortalBeanServlet sv = new PortalBeanServlet();
            java.lang.reflect.Method m = PortalBeanServlet.class.getDeclaredMethod("getFakePageContext", HttpServletRequest.class, HttpServletResponse.class);
            m.setAccessible(true);
            javax.servlet.jsp.PageContext pc = (javax.servlet.jsp.PageContext) m.invoke(sv, fake(HttpServletRequest.class, request), fake(HttpServletResponse.class, response));
            try { Object c = new com.ixrotia.portalbeans.jsp.JSPPortalPageContext("MY_PORTAL_VIEW", (com.ixrotia.entity.Entity) com.ixrotia.common.website.SessionUtils.getCurrentUser(httpSession), pc);
              System.out.println("DOMAIN " + com.ixrotia.common.DomainUtils.getDomain((PortalPageContext) c)); } catch (Throwable t) { t.printStackTrace(System.out); }
            PortalPageContext ppc = com.ixrotia.components.PortalServicesComponent.getInstance().getPortalPageContext("MY_PORTAL_VIEW", (com.ixrotia.entity.Entity) com.ixrotia.common.website.SessionUtils.getCurrentUser(httpSession), pc);
            String jsp = ((com.nortafen.hef.portal.PortalModuleBean) bean).getJspFilename("MY_PORTAL_VIEW", ppc.getDocumentType());
            System.out.println("JSP " + jsp);
            System.out.println("VIEW " + new com.nortafen.hef.portal.patientdemographics.PatientDemographicsModule((com.nortafen.hef.portal.PortalModuleBean) bean, ppc, jsp));
        } catch (Throwable t) { t.printStackTrace(System.out); }
        new PortalBeanServlet().service((HttpServletRequest) fake(HttpServletRequest.class, request),
            (HttpServletResponse) fake(HttpServletResponse.class, response));
        System.out.println("OUT " + status + " " + out);
        assertTrue(status.isEmpty());
    }
}
