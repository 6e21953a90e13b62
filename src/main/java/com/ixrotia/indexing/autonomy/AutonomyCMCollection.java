/*
 * Indexes and deletes documents in one named database of an Autonomy engine by sending ACI
 * commands built with the client library. parse only wraps a URL in an AutonomyCMDocument, while
 * index copies the linked content into a client temp file, turns the entry's fields and filters
 * into IDX text, and sends an Import to the engine's AutoIndexer naming that file under the server
 * temp path. delete sends a Query with Delete set that matches the result's filter.indexID value.
 * index throws whenever the engine's last error is not exactly "No error.", and delete does so
 * when a result comes back.
 */
package com.ixrotia.indexing.autonomy;

import com.autonomy.client.aciObject;
import com.autonomy.client.client;
import com.ixrotia.common.WebData;
import com.ixrotia.indexing.IndexCollection;
import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchResult;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Random;

public class AutonomyCMCollection implements IndexCollection {

        /**
         * The logger is keyed to the class that loadClass loads by name and caches in the static
         * field at the end of the class; a missing class surfaces as NoClassDefFoundError while
         * this class initializes.
         */
        private static final LogWrapper LOG = new LogWrapper(AutonomyCMCollection.autonomyCMDocumentClass == null ? AutonomyCMCollection.autonomyCMDocumentClass = loadClass("com.ixrotia.indexing.autonomy.AutonomyCMDocument") : AutonomyCMCollection.autonomyCMDocumentClass, "com.ixrotia.indexing.autonomy");
        private AutonomyCMEngine indEngine;
        private String dbID;
        private String dbName;

        /**
         * Limits only the part of the temp name taken from the URL; the "tmp<n>-" prefix comes
         * after it, so a full name reaches at most 240 + 3 + 5 digits + 1 = 249 characters.
         */
        public final int MAX_TEMP_FILENAME_LENGTH = 240;

        /**
        * Creates a collection for the given database of the engine.
        */
        AutonomyCMCollection(String dbID, String dbName, AutonomyCMEngine engine) {
            this.indEngine = engine;
            this.dbID = dbID;
            this.dbName = dbName;
        }

        public String getID() {
            return this.dbID;
        }

        public String getName() {
            return this.dbName;
        }

        public String getDescription() {
            return this.dbName;
        }

        public SearchEngine getEngine() {
            return indEngine;
        }

        public IndexEntry parse(URL docURL) throws IndexingException {
            if(LOG.willLogAtLevel(LogWrapper.DEBUG))
                LOG.debug("AutonomyCMCollection.parse(): Parsing new URL = " + docURL);
            if (docURL == null)
                throw new IndexingException("AutonomyCMCollection.parse(): URL can not be null");

            // Nothing is fetched here; the URL is only wrapped, so a bad link first fails when the
            // entry is indexed.
            return new AutonomyCMDocument(docURL);
        }

        public void index(IndexEntry entry) throws IndexingException {
            if(LOG.willLogAtLevel(LogWrapper.DEBUG))
                LOG.debug("AutonomyCMCollection.index(doc): title = " + (entry == null ? null : entry.getTitle()));

            if (entry == null)
                    throw new IndexingException("AutonomyCMCollection.index(): IndexEntry cannot be null.");

            // getFilename runs before the command is sent, so a document that cannot be fetched
            // throws IndexingException before any request reaches the engine.
            aciObject nativeOb = new client().aciObjectCreate(2);
            nativeOb.paramSetBool("ACIO METHOD", true);
            nativeOb.paramSetString("ACIO COMMAND", "Import");
            String filename = getFilename(entry.getLink());
            // The server temp path and the generated name are joined with no separator, so the
            // configured path must end with one.
            String serverFilename = indEngine.getServerTempFilePath() + filename;
            System.out.println("Server Filename = " + serverFilename);
            nativeOb.paramSetString("FileName", serverFilename);
            String idxfileBody = createIdx(entry);
            nativeOb.paramSetBool("ForseStubIndex",true);
            nativeOb.paramSetString("StubIdxFileData", idxfileBody);

            if (LOG.willLogAtLevel(LogWrapper.DEBUG))
                LOG.debug("THIS Import = " + nativeOb.toString());

                // Imports go through the AutoIndexer connection, while delete uses the search
                // connection.
                aciObject res = indEngine.getAutoIndexerEngine().aciObjectExecute(nativeOb);

                if( res == null) {
            if(LOG.willLogAtLevel(LogWrapper.WARNING))
                LOG.warning(" Indexing result from server is null");
            throw new IndexingException("Autonomy indexing execution result is null.");
            }
            if(LOG.willLogAtLevel(LogWrapper.DEBUG))
                LOG.debug("AutonomyCMCollection.index(): " + res.getLastError());

            // A null last error also fails this comparison and is reported as an indexing error.
            if (!"No error.".equals(res.getLastError()))
            {
            if(LOG.willLogAtLevel(LogWrapper.ERROR))
                LOG.error("Error indexing by the AutoIndexer: " + res.getLastError() );
                throw new IndexingException("Error indexing by the AutoIndexer: " + res.getLastError() );
            }
        }


        /**
         * Joins the permissions with commas and drops the trailing one, so {"a","b"} becomes
         * "a,b"; a null or empty array still stores "" under filter.permissions, and createIdx
         * later writes it like any other filter. entry must be non-null here because setFilter
         * runs before index checks for null.
         */
        public void index(IndexEntry entry, String[] permissions) throws IndexingException {
            StringBuffer permStr = new StringBuffer();
            if (permissions != null)
            {
                for (int i = 0; i < permissions.length; i++)
                {
                    permStr.append(permissions[i]).append(',');
                }
            }
            if (permStr.length() > 0)
                permStr.deleteCharAt(permStr.length() - 1);
            entry.setFilter("filter.permissions", new String(permStr));
            this.index(entry);
        }

        /**
        * Copies the document behind the link into a temporary file on the client side.
        * @return name of the temporary file, relative to the client temp path
        */
        private String getFilename(URL docLink) throws IndexingException {
            if (docLink == null)
                    throw new IndexingException("AutonomyCMCollection.getFilename(): docLink is empty");

            docLink = WebData.morph(docLink);

            String filename = docLink.toExternalForm();

            int idxStart = filename.lastIndexOf("/");
            int idxEnd = filename.lastIndexOf("?");

            if (idxStart < 0)
                idxStart = 0;
            else
                idxStart++;

            if (idxEnd < 0)
                idxEnd = filename.length();

            filename = filename.substring(idxStart, idxEnd);
            if (filename.indexOf('.') == -1)
                filename = filename + ".html";

            Object content = null;
            DataInputStream din = null;
            DataOutputStream dout = null;

            try {
                // The content object is cast to InputStream, so the URL must resolve to a stream;
                // only IOException is wrapped below.
                content = docLink.getContent();
                din = new DataInputStream(new BufferedInputStream((InputStream)content));
                // Long names are cut from the front so the tail, and with it the extension, is
                // kept.
                if (filename.length() > MAX_TEMP_FILENAME_LENGTH)
                    filename = filename.substring( filename.length() - MAX_TEMP_FILENAME_LENGTH, filename.length());
                // The random number lies in 0..99999, giving names such as "tmp4217-page.jsp"; if
                // that file already exists, createNewFile leaves it and the FileOutputStream
                // overwrites it.
                filename = "tmp" + (new Random()).nextInt(100000) + "-" + filename;
                File f = new File(indEngine.getClientTempFilePath() + filename);
                f.createNewFile();
                System.out.println("Client Filename = " + f.toString() );
                dout = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
                int ch = -1;
                while((ch = din.read()) != -1)
                    dout.write(ch);

                // The streams are closed before the name is returned so the copy is flushed to
                // disk; the finally block covers the paths where an exception is thrown.
                din.close();
                dout.close();
                return filename;
            }
            catch (IOException ex) {
                    throw new IndexingException(
                    "AutonomyCMCollection.getFilename(): Unable to retrieve doc from: " +
                    docLink.toExternalForm() + " into tempfile = " +
                    indEngine.getClientTempFilePath() + filename, ex);
            }
            finally {
                try {
                    if (din != null)
                        din.close();
                } catch (IOException ex) {
                    // nothing more can be done here
                }
                try {
                    if (dout != null)
                        dout.close();
                } catch (IOException ex) {
                    // nothing more can be done here
                }
            }
        }

        private String createIdx(IndexEntry entry) {
            StringBuffer fieldString = new StringBuffer();
            String reference = entry.getLink().toExternalForm();
            int qsIndex = reference.lastIndexOf("?");
            // For content delivery servlet links the query string is stripped, so the reference
            // stored in the index is the URL up to the last '?'.
            if (qsIndex > 0 && reference.indexOf("com.ixrotia.contentmanagement.servlet.ContentDeliveryServlet") >= 0)
            {
                reference = reference.substring(0, reference.lastIndexOf("?"));
            }
            // Each field is one line of the form #DREFIELD NAME="value"; idxValue removes line
            // breaks so a value cannot spill onto a new line.
            fieldString.append("#DREFIELD DREREFERENCE=\"").append(idxValue(reference)).append("\"\n");
            fieldString.append("#DREFIELD DREDBNAME=\"").append(idxValue(getName())).append("\"\n");
            if (!StringUtils.isEmpty(entry.getTitle()))
                fieldString.append("#DREFIELD DRETITLE=\"").append(idxValue(entry.getTitle())).append("\"\n");

            // The title is written twice, as DRETITLE and as a plain title field.
            if (!StringUtils.isEmpty(entry.getTitle()))
                fieldString.append("#DREFIELD title=\"").append(idxValue(entry.getTitle())).append("\"\n");

            if (!StringUtils.isEmpty(entry.getAuthor()))
                fieldString.append("#DREFIELD author=\"").append(idxValue(entry.getAuthor())).append("\"\n");

            if (entry.getKeywords() != null)
            {
                    // A keyword collection whose toString looks like "[a, b]" is stored without
                    // the brackets, as "a, b".
                    String keywordString = entry.getKeywords().toString();
                    if (keywordString != null && keywordString.startsWith("["))
                            keywordString = keywordString.substring( 1, ((keywordString.endsWith("]"))?(keywordString.length() - 1):keywordString.length()) );
                    fieldString.append("#DREFIELD keywords=\"").append(idxValue(keywordString)).append("\"\n");
            }
            if(entry.getDateLastModified() != null)
                fieldString.append("#DREFIELD date_modified=\"").append(entry.getDateLastModified().getTime()/1000).append("\"\n");

            fieldString.append("#DREFIELD docsize=\"").append(entry.getDocumentSize()).append("\"\n");

            if (!StringUtils.isEmpty(entry.getSummary()))
                fieldString.append("#DREFIELD description=\"").append(idxValue(entry.getSummary())).append("\"\n");

            String data;
            String[] extraIDs = entry.getExtraFieldIDs();
            // getExtraFieldIDs and getFilterIDs must not return null, because their lengths are
            // read directly.
            for (int _i = 0; _i < extraIDs.length; _i++)
            {
                String id = extraIDs[_i];
                data = null;
                try {
                    // The date value is tried first; SearchException marks a field that is not a
                    // date, and the string value is then used.
                    data = String.valueOf(entry.getExtraFieldDateValue(id).getTime()/1000);
                }
                catch (SearchException ex) {
                    // not a date field; the string value is used instead
                }

                if (data == null)
                    data = entry.getExtraFieldStringValue(id);

                if (data != null)
                    fieldString.append("#DREFIELD ").append(extraIDs[_i]).append("=\"").append(idxValue(data)).append("\"\n");
            }

            String[] filterIDs = entry.getFilterIDs();
            Object filterObj = null;
            for (int _i = 0; _i < filterIDs.length; _i++)
            {
                filterObj = entry.getFilter(filterIDs[_i]);
                data = null;
                if (filterObj != null)
                {
                    // Date filters become epoch seconds like the other dates; any other filter is
                    // written as its trimmed string form, and null filters are skipped.
                    if (filterObj instanceof Date)
                        data = String.valueOf(((Date) filterObj).getTime()/1000);
                    else
                        data = String.valueOf(filterObj).trim();
                }

                if (data != null)
                    fieldString.append("#DREFIELD ").append(filterIDs[_i]).append("=\"").append(idxValue(data)).append("\"\n");
            }

            return fieldString.toString();
        }

        /**
        * Keeps a field value on its own IDX line by replacing line breaks with spaces.
        */
        private static String idxValue(String value) {
            if (value == null)
                return null;
            return value.replace('\r', ' ').replace('\n', ' ');
        }

        /**
        * Delete a document from the collection.
        */
        public void delete(SearchResult result) throws IndexingException {
            if (result == null)
                    throw new IndexingException("AutonomyCMCollection.delete(): SearchResult cannot be null.");

            String docLink = result.getLink().toExternalForm();

            if(LOG.willLogAtLevel(LogWrapper.DEBUG))
                LOG.debug("AutonomyCMCollection.delete(): " + docLink);

            aciObject nativeOb = new client().aciObjectCreate(2);
            nativeOb.paramSetBool("ACIO METHOD", true);
            nativeOb.paramSetString("ACIO COMMAND", "Query");
            // The stored filter.indexID value is used as the match key, so the result must carry
            // that filter; its commas are escaped so it stays a single term inside the braces.
            String docIDs = escapeForBracedString(result.getFilter("filter.indexID").toString());
            nativeOb.paramSetString("FieldText", "MATCH{" + docIDs + "}:*/" + "filter.indexID");
            // With Delete set, the query removes the matching documents instead of returning them,
            // and DatabaseMatch limits it to this collection's database.
            nativeOb.paramSetBool("Delete" , true);
            nativeOb.paramSetString("DatabaseMatch", getName() );
            // AnyLanguage is sent only when the engine is configured to search in any language.
            if( indEngine.getSearchAnyLanguage()){
                nativeOb.paramSetString("AnyLanguage", "true");
            }

            if(LOG.willLogAtLevel(LogWrapper.DEBUG))
                LOG.debug("deleting  = " + nativeOb.toString());

            aciObject res = indEngine.getSearchEngine().aciObjectExecute(nativeOb);

            // Unlike index, a null result here is only logged as a warning and the method returns
            // normally.
            if( res == null ) {
            if(LOG.willLogAtLevel(LogWrapper.WARNING))
                LOG.warning("Deletion may have failed. ACI result is null");
            return;
            }

            if(LOG.willLogAtLevel(LogWrapper.DEBUG))
                LOG.debug("deleted these = " + res.toString());

            if (!"No error.".equals(res.getLastError()))
            {
            if(LOG.willLogAtLevel(LogWrapper.DEBUG))
                LOG.debug("Document delete Error: " + res.getLastError());
                throw new IndexingException("Document delete Error: " + res.getLastError());
            }
        }

   /**
    * Escapes every comma with a backslash so the value can be used inside a braced MATCH term.
    */
   String escapeForBracedString(String query){
      StringBuffer qBuf = new StringBuffer(query);
      int i = 0;
         // After inserting a backslash before a comma, the index jumps two places to step past
         // both; "a,b" becomes "a\,b" with i moving from 1 to 3, and without the jump the same
         // comma would be found again forever.
         while( i < qBuf.length()){
            if( qBuf.charAt(i) == ',' ){
                  qBuf.insert(i, '\\');
                  i+=2;
            }else i++;
         }
      return qBuf.toString();
   }

   /** Used by the static initializer to load a loaded class by the class name.
     * @param className name of the class to load
     * @return java.lang.Class for the loaded class
     */
   static java.lang.Class loadClass(String className) {
           try {
                   return Class.forName(className);
           } catch (ClassNotFoundException cnfe) {
                   throw new NoClassDefFoundError(cnfe.getMessage());
           }
   }
   /**
    * Holds the class used to build the logger once loadClass has loaded it.
    */
   static Class autonomyCMDocumentClass;
}
