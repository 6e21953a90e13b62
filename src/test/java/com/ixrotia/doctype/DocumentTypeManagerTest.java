package com.ixrotia.doctype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

import org.junit.Test;

/**
 * The document types of the started system: the defaults seeded at first use and their encoding,
 * a new type stored in the metastore for the other nodes, and its removal.
 */
public class DocumentTypeManagerTest {

    @Test
    public void documentTypesAreStoredInTheMetaStore() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        DocumentTypeManager manager = DocumentTypeManager.getInstance();

        DocumentType html = manager.getDocumentType(DocumentTypeManager.getHTMLDocumentTypeID());
        assertEquals("&lt;b&gt;", html.getMarkupSource().applyEncoding("<b>"));
        StringWriter page = new StringWriter();
        Writer encoding = html.getMarkupSource().applyEncoding(page);
        encoding.write("a & \"b\"");
        encoding.flush();
        assertEquals("a &amp; &quot;b&quot;", page.toString());
        DocumentType wml = manager.setDocumentType(" WML ", "Wireless", "text/vnd.wap.wml");
        assertEquals(wml, manager.getDocumentType("wml"));
        assertTrue(wml.getMarkupSource() instanceof BasicMarkupSource);
        assertEquals(3, manager.getDocumentTypes().size());

        MetaStoreDocument stored = MetaStore.getDefaultMetaStore().getSystemFolder().getFolder("documentType")
                .getDocument("documentTypes");
        stored.reload();
        assertEquals("Wireless", ((DocumentType) ((Map) stored.getObject()).get("wml")).getTitle());
        try {
            manager.setDocumentType("two words", "Two words", "text/plain");
            fail("an ID outside [0-9a-zA-Z_] was taken");
        } catch (InvalidDocumentTypeException expected) {
        }
        try {
            manager.removeDocumentType("MOBILE");
            fail("a default document type was removed");
        } catch (DocumentTypePersistificationException expected) {
        }
        try {
            manager.removeDocumentType("html");
            fail("a default document type was removed by its lowercase ID");
        } catch (DocumentTypePersistificationException expected) {
        }
        assertEquals(wml, manager.removeDocumentType("wml"));
        assertNull(manager.getDocumentType("WML"));
    }
}
