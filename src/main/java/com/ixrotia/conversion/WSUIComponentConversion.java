package com.ixrotia.conversion;

import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogWrapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.BasicConfigurator;
import org.w3c.dom.Document;

/**
 * Fixes the namespaces in the stylesheets of the WSUI components.
 */
public class WSUIComponentConversion implements Upgradable {

    private static final LogWrapper LOG = new LogWrapper(WSUIComponentConversion.class, "com.ixrotia.conversion");

    String wsuiPath			= "";

    /* (non-Javadoc)
     * @see com.ixrotia.sql.schema.conversions.Upgradable#upgrade(java.lang.String, java.lang.String)
     */
    public boolean upgrade(String toVersion, String fromVersion) throws UpgradeException {
    	// Only upgrades from 4.0 or 4.1 are handled. Any other fromVersion returns false and no
    	// files are touched.
    	boolean componentsOK = true;
    	if (fromVersion.startsWith("4.1") || fromVersion.startsWith("4.0")) {
    		try {
    			LOG.info("[Conversion] WSUIComponentConversion.upgradeTo 4.5 Beginning upgrade...");
    			// Components are read from the install-directory system property followed by
    			// /portal/wsui/components.
    			String wsuiPath = System.getProperty("com.garderen.portal.installdir.path");
				wsuiPath += "/portal/wsui/components";
    			WSUIComponentConversion conversion = new WSUIComponentConversion();
    			conversion.setParameter("wsuiPath", wsuiPath); 
    			LOG.info("[Conversion] WSUIComponentConversion upgrading components at: " + wsuiPath);
    			//For each component in path, run xsl's under that directory.
    			File componentsDir = new File(wsuiPath);
    			// listFiles gives null when the path is not a directory or cannot be read. A
    			// missing or empty directory counts as success.
    			File componentDirs[] = componentsDir.listFiles();
    			if (componentDirs == null || componentDirs.length == 0) {
    				return componentsOK;
    			}
    			for (int i=0; i<componentDirs.length; i++) {
    		        File componentDir = componentDirs[i];
    				// A plain file at this level gives null and is skipped.
    				File[] styleSheets = componentDir.listFiles();
    				if (styleSheets == null || styleSheets.length <= 0) {
    					continue;
    				}
    				//For each stylesheet, swap out the original soap information w/ the new namespaced version.
    				for (int j=0; j<styleSheets.length; j++) {
    					File styleSheet = styleSheets[j];
    					String filename = styleSheet.getName();
    					LOG.info("[Conversion] WSUIComponentConversion examining file: " + filename);
    					// results.xsl and start.xsl (matched ignoring case) and .wsui files are
    					// never changed. Only other names ending in .xsl (case-sensitive) are
    					// converted.
    					if (filename.equalsIgnoreCase("results.xsl")
    							|| filename.equalsIgnoreCase("start.xsl")
    							|| filename.endsWith(".wsui")
    						) {
    						continue;
    					} else if (filename.endsWith(".xsl")) {
        					LOG.info("[Conversion] WSUIComponentConversion upgrading stylesheet: " + filename);
    						//Get the absolute file path and read the file copying its contents.
    						String filePath = styleSheets[j].getAbsolutePath();
    						// The file is read one char at a time as ISO-8859-1, one char per
    						// byte, and getBytes below gives the same bytes back, which the parser
    						// decodes by the stylesheet's declared encoding.
    						InputStreamReader fileReader = new InputStreamReader(new FileInputStream(styleSheets[j]), "ISO-8859-1");
    						StringWriter sw = new StringWriter();
    						int read = -1;
    						while((read = fileReader.read()) != -1) {
    							sw.write(read);
    						}
    						fileReader.close();
    						//The normal contents of the file will contain an encoding style attribute 
    						//of the soap:Envelope element right before the xsl:Transform element.
    						String problem = "soap:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"";
    						//If this problem is not found, the file is left unchanged.
    						int start = sw.toString().indexOf(problem);
    						// A file without the attribute is left as it is. Converted files no
    						// longer contain it, so a second run does not change them again.
    						if (start > -1) {
    							String cleanStylesheet = sw.toString().substring(0, start);
    							cleanStylesheet += sw.toString().substring(start + problem.length());
    							//Now find the start of the xsl:Transform tag.  Add in the appropriate XML
    							//namespace stuff that uses a different declaration style-- xmlns alias=""
    							start = cleanStylesheet.indexOf("Transform\"");
    							cleanStylesheet = cleanStylesheet.substring(0, start + "Transform\"".length()) + 
    								" xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/' \n" +
    								" xmlns:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/' \n" + 
    								" xmlns:xsd='http://www.w3.org/2001/XMLSchema' \n" + 
    								" xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' \n" + 
    								cleanStylesheet.substring(start + "Transform\"".length()); 
    							//Before we write this contents into the file, write out a backup.
    							File backup = new File(styleSheets[j].getAbsolutePath() + ".bak");
    							// The original is kept under the same name plus .bak. The new
    							// content is then written to the original path.
    							styleSheets[j].renameTo(backup);
    							//Now write the content to the original file.
    							try {
    					        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    					        builderFactory.setValidating(false);
    					        builderFactory.setNamespaceAware(true);
    					        // do not resolve external entities
    					        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    					        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    					        DocumentBuilder parser = builderFactory.newDocumentBuilder();
    							// The text is parsed into a DOM and serialized again, so the
    							// output file is produced from the parsed tree rather than the raw
    							// string.
    							Document document = parser.parse(new ByteArrayInputStream(cleanStylesheet.getBytes("ISO-8859-1")));
    							File update = new File(filePath);
    					        TransformerFactory tfactory = TransformerFactory.newInstance();
    					        Transformer serializer = tfactory.newTransformer();
    		                    //specify how the serializerr should output the DOM tree... 
    		                    //output 'pretty printed'
    		                    serializer.setOutputProperty(OutputKeys.INDENT, "yes");
    		                    serializer.setOutputProperty(OutputKeys.METHOD, "xml");
    		                    serializer.transform(new DOMSource(document), new StreamResult(update));
    							} catch (Exception e) {
    								// Put the original back so the component keeps its stylesheet.
    								new File(filePath).delete();
    								backup.renameTo(new File(filePath));
    								throw e;
    							}
    		                    LOG.info("[Conversion] WSUIComponentConversion upgraded stylesheet: " + filename);
    						}
    					}
    				}
    			}
    		} catch (Exception e) {
    			// An exception in any file stops the whole pass, so later components are not
    			// processed, and false is returned.
    			LOG.error("[Conversion] WSUIComponentConversion FAILED", e);
    			componentsOK = false;
    		}    		
    	} else {
    		componentsOK = false;
    	}
    	return componentsOK;
    }

    /* (non-Javadoc)
     * @see com.ixrotia.sql.schema.conversions.Upgradable#setParameter(java.lang.String, java.lang.String)
     */
    public void setParameter(String name, String value) {
    }

    public static void main(String args[]) {
    	// This standalone run sets up basic log4j output and its own install path, then upgrades
    	// as if from 4.1 SP3.
    	BasicConfigurator.configure();
    	System.setProperty("com.garderen.portal.installdir.path", "E:/temp");
    	WSUIComponentConversion conversion = new WSUIComponentConversion();
    	try {
			conversion.upgrade("4.5", "4.1 SP3");
		} catch (UpgradeException e) {
			e.printStackTrace();
			System.out.println("Upgrade Failed");
		}
    	System.out.println("Upgrade successful");
    }
}
