/*
 * Reports the patches recorded by PatchTracker, offered under each system ID derived from JVM
 * system properties filtered to the "default" namespace. The constructor builds propsBySystemID
 * once, and getAvailableSystemIDs exposes only its keys. The patch diagnostic itself ignores both
 * the ID and the stored properties, and reads the tracker afresh on every run.
 */
package com.ixrotia.diagnostics.diaglets;

import com.ixrotia.common.Props;
import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.diagnostics.GenericDiaglet;
import com.ixrotia.diagnostics.GenericDiagnostic;
import com.ixrotia.patches.PatchTracker;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PatchDiaglet extends GenericDiaglet {

	/**
	 * patchDiagletClass has no initializer, so the value stored here during static initialization
	 * is kept afterwards.
	 */
	private static final LogWrapper LOG = new LogWrapper(
					PatchDiaglet.patchDiagletClass == null ?
					(PatchDiaglet.patchDiagletClass = classForName("com.ixrotia.diagnostics.diaglets.PatchDiaglet")) : PatchDiaglet.patchDiagletClass,
					"com.ixrotia.diagnostics.diaglets");

	/** patchprops are stored by datastore ID */
	Map propsBySystemID = new HashMap();

	/**
	 * Constructor for the PatchDiaglet object
	 */
	public PatchDiaglet() {
		super("Patch");
		// If loading or filtering throws, the exception is swallowed and propsBySystemID stays
		// empty, so no system IDs are offered.
		try {
			Props.load();
			Properties allProps = System.getProperties();
			Properties patchprops = Props.filter(allProps, "default");
			propsBySystemID = Props.enrichDataStructure(patchprops);
		} catch (Exception ex) {}

		addDiagnostic(new PatchPropertiesDiagnostic());
	}


	/** @return an iterator of the "datasources" that properties information is available for */
	public Iterator getAvailableSystemIDs() {
		return propsBySystemID.keySet().iterator();
	}

	class PatchPropertiesDiagnostic extends GenericDiagnostic {
		PatchPropertiesDiagnostic() {
			super("Patch properties", 0);
		}

		protected List runDiag0(String systemID) {
			List resultMessages = new ArrayList();

			boolean foundPatch = false;
			Hashtable properties = PatchTracker.getInstance().getPatches();
			if (!properties.isEmpty()) {
				Enumeration keys = properties.keys();
				Enumeration values = properties.elements();
				// Adds one CONFIG result per patch key; only the keys are reported.
				while (keys.hasMoreElements() && values.hasMoreElements()) {
					foundPatch = true;
					resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Patch", (String) keys.nextElement()));
				}
			}
			// foundPatch stays false for an empty tracker table, giving a single "No patches
			// present" result instead of an empty list.
			if (!foundPatch)
				resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Patch", "No patches present on this installation."));

			return resultMessages;
		}
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			// only used to look up this class itself, so this should never throw
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/** Class object for this class */
	static Class patchDiagletClass;
}
