/*
 * Stand-in for an IHE XDS document registry, which cannot be had: a small SOAP server on this
 * machine that answers the registry's SQL query (AdhocQueryRequest) for the documents of a patient,
 * from the "document" records of the clinical-services data file (install/config/services/
 * clinical-data.txt). Only the patient id of the query's "ei.value = '...'" clause selects; the
 * approved documents of that patient are returned as ExtrinsicObjects with their slots.
 * Start: java com.nortafen.hef.stub.XDSRegistry PORT DATA_FILE  (answers http://localhost:PORT/registry)
 */
package com.nortafen.hef.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XDSRegistry implements HttpHandler {

	private static final Pattern PATIENT = Pattern.compile("ei\\.value\\s*=\\s*'((?:[^']|'')*)'");
	private static final String[] ATTRIBUTES = { "id", "mimeType", "status", "name", "patientId" };

	private ClinicalData mData;
	private HttpServer mServer;

	public XDSRegistry(int port, String dataFile) throws Exception {
		mData = ClinicalData.get(dataFile);
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
		mServer.createContext("/registry", this);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws Exception {
		XDSRegistry registry = new XDSRegistry(Integer.parseInt(args[0]), args[1]);
		System.out.println("XDS registry stand-in on http://localhost:" + registry.getPort() + "/registry");
	}

	public void handle(HttpExchange exchange) {
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				request.write(buf, 0, n);
			}
			byte[] reply = answer(request.toString("UTF-8")).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		} catch (Exception e) {
			exchange.close();
		}
	}

	/**
	 * The SOAP reply to a query: the approved documents of the queried patient.
	 */
	String answer(String request) {
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
			+ "<rs:RegistryResponse status=\"Success\" xmlns:rs=\"urn:oasis:names:tc:ebxml-regrep:registry:xsd:2.1\""
			+ " xmlns:query=\"urn:oasis:names:tc:ebxml-regrep:query:xsd:2.1\""
			+ " xmlns:rim=\"urn:oasis:names:tc:ebxml-regrep:rim:xsd:2.1\">"
			+ "<query:AdhocQueryResponse><query:SQLQueryResult>");
		Matcher m = PATIENT.matcher(sqlQuery(request));
		// Only the first ei.value clause counts, and its doubled quotes are undone ('O''Brien'
		// gives O'Brien). With no such clause the id is null, so no document is returned, whatever
		// else the query asks.
		String patientId = m.find() ? m.group(1).replaceAll("''", "'") : null;
		List documents = mData.getRecords("document");
		for (int i = 0; i < documents.size(); i++) {
			Map doc = (Map) documents.get(i);
			if (doc.get("patientId").equals(patientId) && "Approved".equals(doc.get("status"))) {
				xml.append("<rim:ExtrinsicObject id=\"").append(escape(doc.get("id")))
					.append("\" mimeType=\"").append(escape(doc.get("mimeType")))
					.append("\" status=\"Approved\"><rim:Name><rim:LocalizedString value=\"")
					.append(escape(doc.get("name"))).append("\"/></rim:Name>");
				for (Iterator slots = doc.entrySet().iterator(); slots.hasNext();) {
					Map.Entry slot = (Map.Entry) slots.next();
					if (!java.util.Arrays.asList(ATTRIBUTES).contains(slot.getKey())) {
						xml.append("<rim:Slot name=\"").append(escape(slot.getKey()))
							.append("\"><rim:ValueList><rim:Value>").append(escape(slot.getValue()))
							.append("</rim:Value></rim:ValueList></rim:Slot>");
					}
				}
				xml.append("<rim:Slot name=\"sourcePatientId\"><rim:ValueList><rim:Value>")
					.append(escape(patientId)).append("</rim:Value></rim:ValueList></rim:Slot></rim:ExtrinsicObject>");
			}
		}
		return xml.append("</query:SQLQueryResult></query:AdhocQueryResponse></rs:RegistryResponse>"
			+ "</soapenv:Body></soapenv:Envelope>").toString();
	}

	/**
	 * The text of the request's SQLQuery element.
	 */
	private static String sqlQuery(String request) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(request)));
			return doc.getElementsByTagNameNS("*", "SQLQuery").item(0).getTextContent();
		} catch (Exception e) {
			// A request that does not parse, or that has no SQLQuery element, gives an empty query
			// here. The reply is then Success with no documents, not an error as from a registry.
			return "";
		}
	}

	private static String escape(Object value) {
		return String.valueOf(value).replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;");
	}
}
