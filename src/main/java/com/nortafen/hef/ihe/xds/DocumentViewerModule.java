/*
 * Portal module that lists the current patient's registry document entries and sends the browser
 * to a viewer for one of them. A view request carrying a row parameter goes from doView to
 * viewDocument, which takes the entry at that index from getDocuments and records an audit import
 * event before redirecting. getDocuments keeps the list, and the patient id it was fetched for, in
 * the session. Every call therefore sees the same array, and row indexes stay stable until the
 * patient changes. getStylesheetHref is a standalone helper that reads the stylesheet link from a
 * parsed XML document.
 */
package com.nortafen.hef.ihe.xds;

import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.portal.HPPAuditLogger1_3;
import com.nortafen.hef.portal.HPPModule;
import com.nortafen.hef.portal.PortalModuleBean;
import com.nortafen.hef.portal.PortalModuleException;

import java.net.URLEncoder;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

public class DocumentViewerModule extends HPPModule {

	public static final String ROW_ELEMENT_NAME = "row";

	public static final String EDIT_SUBMIT_ELEMENT_NAME = 
			"editSubmitButton";

	public static final String EDIT_CANCEL_ELEMENT_NAME = 
			"editCancelButton";

	protected Logger mLogger = 
			Logger.getLogger(DocumentViewerModule.class.getName());

	/**
	 * session attribute name for the document list.
	 */
	public static final String DOCS_SESSION_NAME = "docs";

	/**
	 * session attribute name for the patient id.
	 */
	public static final String PATIENT_ID_SESSION_NAME = "patientId";

	/**
	 * The document list of the current patient.
	 */
	private XDSDocumentEntryI[] mDocs;

	/**
	 * Constructor
	 * @param bean
	 * @param context
	 * @param jspFilename
	 */
	public DocumentViewerModule(PortalModuleBean bean, PortalPageContext context, String jspFilename) {
		super(bean, context, jspFilename);

	}

	/**
	 * Called by the Portal when a "view" request is made.
	 * @param request
	 * @param response
	 * @throws PortalModuleException
	 */
	public void doView(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException {
		try {
			// Without a row parameter the request does nothing. A non-numeric row makes parseInt
			// throw, and that exception is wrapped in PortalModuleException like any other
			// failure.
			String row = request.getParameter(ROW_ELEMENT_NAME);

			if (row != null) {
				viewDocument(Integer.parseInt(row));
			}
			
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}

	}

	public XDSDocumentEntryI[] getDocuments() throws Exception {
		
		mDocs = (XDSDocumentEntryI[]) getSessionValue(DOCS_SESSION_NAME);
		
		String previousPatientId = 
				(String) getSessionValue(PATIENT_ID_SESSION_NAME);
		
		PatientContextI pc = getHPPContext().getPatientContext();
		
		String patientId = pc.getMRN();
		
		// The list is fetched again when nothing is cached or the patient has changed; for
		// example, a cached list for patient A is replaced when the context now reports patient B.
		// When there is no current patient id, the cached value is returned unchanged, and that
		// value may be null.
		if ((mDocs == null && patientId != null) 
				|| (patientId != null 
						&& !patientId.equals(previousPatientId))) {

			mLogger.fine("retreiving document list for patient : " + patientId);
			
			HPPAuditLogger1_3 atnaLogger = 
					getHPPContext().getATNAAuditLogger();
			
			String query = "select ...";
			
			// The audit query event is recorded before the registry call, so it is logged even if
			// the fetch then fails.
			atnaLogger.logQuery(new Integer(0),	query, pc);
			
			XDSServiceI xdsService = (XDSServiceI) getService(XDSServiceI.class);
	
			Collection docs = xdsService.getDocuments(patientId);

			mDocs = new XDSDocumentEntryI[docs.size()];

			docs.toArray(mDocs);
			
			// Both values are stored together so the next call can tell whether the cached list
			// belongs to the current patient.
			putSessionValue(PATIENT_ID_SESSION_NAME, patientId);
			putSessionValue(DOCS_SESSION_NAME, mDocs);
			
		} 
		
		return mDocs;
	}
	
	

	/**
	 * View the given document.
	 * @param row
	 */
	public void viewDocument(int row) throws PortalModuleException {

		mLogger.fine("row: " + row);
		
		try {

			// Rows index the same session-cached array the list was shown from. An index outside
			// that array throws and reaches the caller as PortalModuleException.
			XDSDocumentEntryI doc = getDocuments()[row];
			// The URI is URL-encoded because it is appended as a query parameter value to the
			// viewer URL.
			String docURI = URLEncoder.encode(doc.getURI());
			
			mLogger.fine("doc URI: " + docURI);

			HPPAuditLogger1_3 atnaLogger = 
					getHPPContext().getATNAAuditLogger();
			
			atnaLogger.logImport(new Integer(0), docURI, 
					getHPPContext().getPatientContext());
			
			String redirectUrl = getBean().getFullViewURL("view_document") 
					+ "&uri=" + docURI;

			PortalPageContext portletContext = getPortalPageContext();

			portletContext.sendRedirect(redirectUrl);
			
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	public void doEdit(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException {
	}

	public static String getStylesheetHref(Document doc) throws Exception {

		String href = null;

		NodeList childNodes = doc.getChildNodes();

		// Only the document's top-level children are scanned, and the scan stops at the first href
		// found.
		nodes: for (int i=0; i < childNodes.getLength() && href == null; i++) {

			Node child = childNodes.item(i);

			if (Node.PROCESSING_INSTRUCTION_NODE == child.getNodeType()) {

				ProcessingInstruction pi = 
					(ProcessingInstruction) child;

				if ("xml-stylesheet".equals(pi.getTarget())) {

					String data = pi.getData();

					StringTokenizer st = new StringTokenizer(data);

					while (st.hasMoreTokens()) {

						String token = st.nextToken();

						if (token.startsWith("href")) {

							StringTokenizer st2 = 
								new StringTokenizer(token, "=");

							st2.nextToken();

							href = st2.nextToken().trim();

							int l = href.length();

							// The processing instruction data is split on whitespace and then on
							// '='. For href="style.xsl" the part after '=' is "style.xsl" with its
							// quotes, length 11, and substring(1, 10) strips the first and last
							// characters to give style.xsl.
							href = href.substring(1, l - 1);

							continue nodes;
						}
					}
				}
			}
		}
		return href;
	}
}
