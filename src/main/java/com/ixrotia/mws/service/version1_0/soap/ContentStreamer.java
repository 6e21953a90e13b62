package com.ixrotia.mws.service.version1_0.soap;

import com.ixrotia.common.WebDataStreamable;
import com.ixrotia.soap.SOAPException;
import com.ixrotia.soap.model.Envelope;
import com.ixrotia.soap.translation.EnvelopeTranslator;
import com.ixrotia.soap.translation.TranslatorRegistry;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

//Replaces the internal class in the WebData related getConnection method.
//This is used to get a hold of any exceptions thrown, because the WebData connection stuff only passes back an IOException  / SecurityException
//If we are to return this information gracefully, we needed to be able to extract and maintain the actual exception.
class ContentStreamer implements WebDataStreamable {
    private EnvelopeTranslator envTranslator;
    private Envelope requestEnv;
    private TranslatorRegistry translatorRegistry;
    private SOAPException soapException;
    
    public ContentStreamer(Envelope requestEnv, EnvelopeTranslator envTranslator, TranslatorRegistry translatorRegistry) {
        this.envTranslator = envTranslator;
        this.requestEnv = requestEnv;
        this.translatorRegistry = translatorRegistry;
    }
    
    public String getContentType() {
        return "text/xml; charset=UTF-8";
    }

    public void writeContents(OutputStream out) throws IOException {
        Writer writer = null;
        try {
            // Encodes as UTF-8 to match the charset declared by getContentType.
            writer = new OutputStreamWriter(out, "UTF8");
            //write out the data
            if (Thread.currentThread().isInterrupted()) {
                // An interrupted thread writes no body. The finally block still flushes.
                return;
            }
            envTranslator.render(writer, requestEnv, translatorRegistry);
        } catch (SOAPException soapse) {
            // Only IOException may leave this method, so the SOAPException is stored. The caller
            // reads it through getSoapException after the connection returns.
            this.soapException = soapse;       
        } finally {
            // Flushed but not closed, so the underlying stream stays open for the connection that
            // owns it.
            if (writer != null) writer.flush();
        }
    }
    
    public SOAPException getSoapException() {
        return soapException;
    }
}
