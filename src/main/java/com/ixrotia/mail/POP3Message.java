package com.ixrotia.mail;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;

/**
 * A message of a POP3 folder. The headers come with it; the body is fetched from the store (RETR)
 * the first time it is read.
 */
public class POP3Message extends MimeMessage {

    private POP3Folder pop3Folder;

    public POP3Message(POP3Folder folder, InternetHeaders headers, int msgnum) throws MessagingException {
        super(folder, headers, null, msgnum);
        this.pop3Folder = folder;
    }

    protected synchronized ByteArrayInputStream getContentStream() throws MessagingException {
        if (content == null) {
            try {
                // RETR sends the whole message: its headers, then the body
                parse(new ByteArrayInputStream(pop3Folder.pop3_store.getMessageContents(getMessageNumber()).getBytes("ISO-8859-1")));
            } catch (UnsupportedEncodingException e) {
                throw new MessagingException(e.toString());
            }
        }
        return new ByteArrayInputStream(content);
    }
}
