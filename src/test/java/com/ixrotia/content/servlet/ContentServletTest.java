package com.ixrotia.content.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotia.content.ContentManager;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.permission.serializable.SerializablePermissionContext;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;
import com.ixrotia.users.UserManager;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ContentServlet takes a multipart upload, as a form posts it, and stores the file in the content
 * store's folder that the form's "folder" field names.
 */
public class ContentServletTest {

    @BeforeClass
    public static void startSystem() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
    }

    @Test
    public void uploadIsStoredInTheNamedFolder() throws Exception {
        String page = upload("/");

        assertTrue(page, page.contains("note.txt"));
        assertEquals("The zebra migrates north.",
            new String(ContentManager.getDefaultContentManager().getFolder("/").getDocument("note.txt").getData(), "UTF-8"));
    }

    /**
     * A folder that the upload names and that does not exist yet is made in its parent with the
     * parent's permissions, where the user (the guest here) may create sub-folders; elsewhere the
     * upload is refused.
     */
    @Test
    public void aNewSubFolderTakesItsParentsPermissions() throws Exception {
        assertTrue(upload("/ward/notes").contains("note.txt"));
        ContentManager content = ContentManager.getDefaultContentManager();
        MetaStoreDocument note = content.getFolder("/ward/notes").getDocument("note.txt");
        assertTrue(content.canRead(note, UserManager.getDefaultUserManager().getGuestUser()));

        MetaStoreFolder ward = content.getFolder("/ward");
        SerializablePermissionContext permissions = content.getFolderPermissionContext(ward);
        permissions.getPermission(ContentManager.FOLDER_CREATE_FOLDERS).setEveryonePermitted(false);
        content.setFolderPermissionContext(ward, permissions, false);
        String page = upload("/ward/drafts");
        assertTrue(page, page.contains("You have insufficient permissions"));
        assertFalse(content.folderExists("/ward/drafts/"));
    }

    /** A path that is only the servlet's own class name, which the servlet strips, is the content root. */
    @Test
    public void theServletsNameAloneIsTheRoot() throws Exception {
        final StringWriter page = new StringWriter();
        final Object session = proxy(HttpSession.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return null;
            }
        });
        HttpServletRequest request = (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                return name.equals("getPathInfo") ? "/" + ContentServlet.class.getName() : name.equals("getSession") ? session : null;
            }
        });
        HttpServletResponse response = (HttpServletResponse) proxy(HttpServletResponse.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return method.getName().equals("getWriter") ? new PrintWriter(page) : null;
            }
        });
        new ContentServlet().doGet(request, response);
        assertTrue(page.toString(), page.toString().contains("Unable to retrieve document."));
    }

    /** POSTs note.txt into the folder as a form does, and returns the servlet's page. */
    private static String upload(String folder) throws Exception {
        final byte[] body = ("--XYZ\r\nContent-Disposition: form-data; name=\"folder\"\r\n\r\n" + folder + "\r\n"
            + "--XYZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"note.txt\"\r\nContent-Type: text/plain\r\n\r\n"
            + "The zebra migrates north.\r\n--XYZ--\r\n").getBytes("UTF-8");
        final ByteArrayInputStream in = new ByteArrayInputStream(body);
        final HttpSession session = (HttpSession) proxy(HttpSession.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return null;
            }
        });
        HttpServletRequest request = (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (method.getReturnType() == int.class)
                    return Integer.valueOf(name.equals("getContentLength") ? body.length : 80);
                return name.equals("getContentType") ? "multipart/form-data; boundary=XYZ" : name.equals("getSession") ? session
                    : name.equals("getInputStream") ? new ServletInputStream() {
                        public int read() {
                            return in.read();
                        }
                    } : null;
            }
        });
        final StringWriter page = new StringWriter();
        HttpServletResponse response = (HttpServletResponse) proxy(HttpServletResponse.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return method.getName().equals("getWriter") ? new PrintWriter(page) : null;
            }
        });
        new ContentServlet().doPost(request, response);
        return page.toString();
    }

    private static Object proxy(Class type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, handler);
    }
}
