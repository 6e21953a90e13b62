package com.ixrotia.mail;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class SMTPHostTest {

    /** A one-message SMTP listener on localhost that keeps what it is sent. */
    private static Thread listen(final ServerSocket ss, final StringBuffer received) {
        Thread t = new Thread() {
            public void run() {
                try {
                    Socket s = ss.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                    out.print("220 localhost\r\n");
                    out.flush();
                    boolean data = false;
                    for (String line; (line = in.readLine()) != null;) {
                        received.append(line).append('\n');
                        if (data) {
                            if (line.equals(".")) {
                                data = false;
                                out.print("250 queued\r\n");
                            }
                        } else if (line.startsWith("DATA")) {
                            data = true;
                            out.print("354 go on\r\n");
                        } else if (line.startsWith("EHLO")) {
                            out.print("250-localhost\r\n250 AUTH PLAIN\r\n");
                        } else if (line.startsWith("AUTH")) {
                            out.print("235 ok\r\n");
                        } else if (line.startsWith("QUIT")) {
                            out.print("221 bye\r\n");
                            out.flush();
                            break;
                        } else {
                            out.print("250 ok\r\n");
                        }
                        out.flush();
                    }
                    s.close();
                } catch (Exception e) {
                    received.append(e);
                }
            }
        };
        t.start();
        return t;
    }

    @Test
    public void messageReachesTheServer() throws Exception {
        ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
        StringBuffer received = new StringBuffer();
        Thread listener = listen(ss, received);
        // deliver hands the message to JavaMail, which reads the port from the system properties
        System.setProperty("mail.smtp.port", String.valueOf(ss.getLocalPort()));
        try {
            new SMTPHost("localhost").deliver(new EmailMessage("Ann <ann@example.com>", "portal@example.com", "Welcome", "Hello Ann"));
        } finally {
            System.getProperties().remove("mail.smtp.port");
        }
        listener.join(10000);
        ss.close();
        String s = received.toString();
        assertTrue(s, s.contains("RCPT TO:<ann@example.com>"));
        assertTrue(s, s.contains("Subject: Welcome"));
        assertTrue(s, s.contains("Hello Ann"));
    }

    @Test
    public void theLoginIsHandedToTheServer() throws Exception {
        ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
        StringBuffer received = new StringBuffer();
        Thread listener = listen(ss, received);
        System.setProperty("mail.smtp.port", String.valueOf(ss.getLocalPort()));
        try {
            new SMTPHost("localhost").deliver(new EmailMessage("ann@example.com", "portal@example.com", "Welcome", "Hello Ann"), "portal", "secret");
        } finally {
            System.getProperties().remove("mail.smtp.port");
        }
        listener.join(10000);
        ss.close();
        assertTrue(received.toString(), received.toString().contains("AUTH PLAIN"));
    }
}
