package com.ixrotia.mail;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Provider;
import javax.mail.Session;
import javax.mail.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The portal's POP3 store, handed to JavaMail as the provider of "pop3", reads and deletes the
 * messages of a mailbox on a GreenMail POP3 server on localhost.
 */
public class POP3StoreTest {

    private GreenMail server;

    @Before
    public void startServer() {
        server = new GreenMail(ServerSetupTest.POP3.dynamicPort());
        server.start();
        server.setUser("ann@localhost", "ann", "secret").deliver(GreenMailUtil.newMimeMessage(
                "From: lab@localhost\r\nTo: ann@localhost\r\nSubject: Results\r\n\r\nAll clear.\r\nSee you.\r\n"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Store connect(String password) throws MessagingException {
        Session session = Session.getInstance(new Properties());
        Store store = session.getStore(new Provider(Provider.Type.STORE, "pop3", POP3Store.class.getName(), "", ""));
        store.connect("localhost", server.getPop3().getPort(), "ann", password);
        return store;
    }

    @Test
    public void messagesAreReadAndDeleted() throws Exception {
        Store store = connect("secret");
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_WRITE);
        assertEquals(1, inbox.getMessageCount());
        assertEquals("Results", inbox.getMessage(1).getSubject());
        assertEquals("All clear.\r\nSee you.\r\n", inbox.getMessage(1).getContent());

        inbox.getMessage(1).setFlag(Flags.Flag.DELETED, true);
        inbox.close(true);
        store.close();
        assertEquals(0, connect("secret").getFolder("INBOX").getMessageCount());
    }

    @Test
    public void aLineStartingWithADotIsReadAsSent() throws Exception {
        server.getUserManager().getUser("ann").deliver(GreenMailUtil.newMimeMessage(
                "From: lab@localhost\r\nTo: ann@localhost\r\nSubject: Files\r\n\r\n.profile is ready.\r\n"));
        Folder inbox = connect("secret").getFolder("INBOX");
        inbox.open(Folder.READ_ONLY);
        assertEquals(".profile is ready.\r\n", inbox.getMessage(2).getContent());
    }

    @Test(expected = MessagingException.class)
    public void aWrongPasswordIsRefused() throws Exception {
        connect("wrong");
    }
}
