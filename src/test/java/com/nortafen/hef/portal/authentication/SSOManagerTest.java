package com.nortafen.hef.portal.authentication;

import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.answers;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.Answer;
import com.ixrotia.common.website.InitUtils;
import com.ixrotia.common.website.SessionInfo;
import com.ixrotia.users.PortalInstallFixture;
import com.ixrotia.users.UserManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * The portal's sign-in of a request through an SSO realm of config/authentication.xml whose
 * sso-username-class is SSOManager, which finds the user with its RequestHeader provider in the
 * header that a trusted front end sets.
 */
public class SSOManagerTest {

    @Test
    public void requestHeaderSignsInTheUserOfTheSsoRealm() throws Exception {
        File authentication = new File(PortalInstallFixture.start(), "config/authentication.xml");
        Files.write(authentication.toPath(), new String(Files.readAllBytes(authentication.toPath()), "UTF-8").replace("</authentication>",
                "<realm id=\"sso\"><sso-username-class>" + SSOManager.class.getName() + "</sso-username-class></realm></authentication>").getBytes("UTF-8"));
        PortalInstallFixture.installTables();
        System.setProperty("com.nortafen.hef.sso.enable", "1");
        System.setProperty("com.nortafen.hef.sso.provider", "RequestHeader");
        System.setProperty("com.nortafen.hef.sso.RequestHeader.name", "X-Remote-User");
        System.setProperty("com.nortafen.hef.sso.RequestHeader.type", "HEADER");
        System.setProperty("com.nortafen.hef.sso.RequestHeader.ip", "localhost");
        UserManager.getDefaultUserManager().createUser("nina", "secret", "sso").save();

        final Map attributes = new HashMap();
        HttpSession session = (HttpSession) fake(HttpSession.class, answers(new Object[] {
            "getAttribute", (Answer) args -> attributes.get(args[0]),
            "setAttribute", (Answer) args -> attributes.put(args[0], args[1]),
            "getId", "sso1"}));
        HttpServletRequest request = (HttpServletRequest) fake(HttpServletRequest.class, answers(new Object[] {
            "getSession", session,
            "getRemoteAddr", "127.0.0.1",
            "getHeader", (Answer) args -> "X-Remote-User".equals(args[0]) ? "nina" : null}));
        InitUtils.initSession(request, (HttpServletResponse) fake(HttpServletResponse.class, new HashMap()));

        assertEquals("nina", ((SessionInfo) attributes.get("ixrotia_session_info")).getUser().getProperty("logon"));
        assertEquals("true", attributes.get(SSOManager.SSO_AUTHENTICATED_SESSION_KEY));
    }

    /**
     * A header, parameter or cookie can come from any client, so the RequestHeader provider is not
     * taken without the addresses of the front ends that set it.
     */
    @Test
    public void aHeaderIsNotTrustedWithoutTheFrontEndsAddresses() {
        Properties properties = new Properties();
        properties.setProperty("com.nortafen.hef.sso.RequestHeader.name", "X-Remote-User");
        properties.setProperty("com.nortafen.hef.sso.RequestHeader.type", "HEADER");
        assertFalse(new RequestHeader().setProperties(properties));
    }
}
