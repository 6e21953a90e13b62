/*
 * Supplies fixed, canned results for one system ID, "default", so result display can be exercised
 * without any real service. Four diagnostics are registered in order of rising severity, and none
 * of them reads the system ID it is given. Their lists grow from two to six entries, and the
 * highest level in each is STATUS, WARNING, ERROR and CRITICAL in turn.
 */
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

/**
 * A sample diaglet to test results.  Mostly used for testing.
 * 
 */
public class samplresultDiaglet extends GenericDiaglet {

	/**
	 * Holds only system ID strings; the constructor adds just "default".
	 */
	Set propsBySystemID = new HashSet();

	/**
	 * Constructor for the samplresultDiaglet object
	 */
	public samplresultDiaglet() {
		super("sample results");

		propsBySystemID.add("default");

		addDiagnostic(new sampleresultDiagnostic());
		addDiagnostic(new samplewarningresultDiagnostic());
		addDiagnostic(new sampleerrorresultDiagnostic());
		addDiagnostic(new samplecriticalresultDiagnostic());
	}
	
	/** @return an iterator of the "datasources" that properties information is available for */
	public Iterator getAvailableSystemIDs() {
		return propsBySystemID.iterator();
	}

	class sampleresultDiagnostic extends GenericDiagnostic {
		sampleresultDiagnostic() {
			super("sample configuration results", 0);
		}

		/**
		 * Returns one CONFIG and one STATUS result whatever ID is passed.
		 */
		protected List runDiag0(String systemID) {
			List resultMessages = new ArrayList();
			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "some setting", "its configuration"));
			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, "some variable", "its current setting"));
			return resultMessages;
		}
	}			
	class samplewarningresultDiagnostic extends GenericDiagnostic {
		samplewarningresultDiagnostic() {
			// This and the error sample pass 1 as the second constructor argument, while the
			// critical sample passes 2 and the first sample 0.
			super("sample configuration results with a warning", 1);
		}

		/**
		 * Two results: a CONFIG setting followed by a WARNING.
		 */
		protected List runDiag0(String systemID) {
			List resultMessages = new ArrayList();
			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "some setting", "its configuration"));
			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "some diagnostic", "its dangerous configuration"));
			return resultMessages;
		}
	}			
	class sampleerrorresultDiagnostic extends GenericDiagnostic {
		sampleerrorresultDiagnostic() {
			super("sample configuration results with an error", 1);
		}

		/**
		 * Four results, with the WARNING repeated on both sides of an ERROR.
		 */
		protected List runDiag0(String systemID) {
			List resultMessages = new ArrayList();
			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "some setting", "its configuration"));
			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "some diagnostic", "its dangerous configuration"));
			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "some diagnostic", "its incorrect result"));
			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "some diagnostic", "its dangerous configuration"));
			return resultMessages;
		}
	}			
	class samplecriticalresultDiagnostic extends GenericDiagnostic {
		samplecriticalresultDiagnostic() {
			super("sample configuration results with a critical error", 2);
		}

		/**
		 * Six results ending in a CRITICAL entry, after two ERROR and two WARNING entries, so
		 * several entries share the label "some diagnostic".
		 */
		protected List runDiag0(String systemID) {
			List resultMessages = new ArrayList();
			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "some setting", "its configuration"));
			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "some diagnostic", "its dangerous configuration"));
			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "some diagnostic", "its incorrect result"));
			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "some diagnostic", "its dangerous configuration"));
			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "some diagnostic", "its incorrect result"));
			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CRITICAL, "some diagnostic", "its critically incorrect result"));
			return resultMessages;
		}
	}			
}
