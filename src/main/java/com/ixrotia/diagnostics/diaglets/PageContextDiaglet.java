package com.ixrotia.diagnostics.diaglets;

import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.diagnostics.GenericDiaglet;
import com.ixrotia.diagnostics.GenericDiagnostic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * Diaglet for providing diagnostic information on the servlet context.
 */
public class PageContextDiaglet extends GenericDiaglet {
	ServletContext context;
	/**
	 * Always holds the single ID "default", because there is one servlet context. The diagnostic
	 * ignores systemID.
	 */
	Set systemIDs = new HashSet();

	/**
	 * Constructor for the PageContextDiaglet object
	 *
	 * @param context the servlet context
	 */
	public PageContextDiaglet(ServletContext context) {
		super("Servlet Context");
		this.context = context;

		systemIDs.add("default");

		addDiagnostic(new PageContextDiagnostic());
	}

	/**
	 * Gets the diagletTitle attribute of the PageContextDiaglet object
	 *
	 * @return the diagletTitle value
	 */
	public String getDiagletTitle() {
		// This is the same text passed to super in the constructor, so keep both in step if the
		// title changes.
		return "Servlet Context";
	}

	/**
	 * Gets the availableSystemIDs attribute of the PageContextDiaglet object
	 *
	 * @return the availableSystemIDs value
	 */
	public Iterator getAvailableSystemIDs() {
		return systemIDs.iterator();
	}


	/**
	 * A diagnostic showing information on the servlet context.  Currently only shows the servlet engine
	 */
	class PageContextDiagnostic extends GenericDiagnostic {
		PageContextDiagnostic() {
			super("Servlet Context Properties", 0);
		}

		protected List runDiag0(String systemID) {
			List resultMessages = new ArrayList();

			// show servlet engine and version;
			try {
				// Any exception from getServerInfo becomes an ERROR result instead of ending the
				// diagnostic run.
				String engine = context.getServerInfo();

				resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Current servlet engine", engine));
			} catch (Exception e) {
				resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "Current servlet engine", "Cannot find current servlet engine!"));
			}

			return resultMessages;
		}
	}
}
