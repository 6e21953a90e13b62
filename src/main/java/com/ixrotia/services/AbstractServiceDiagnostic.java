package com.ixrotia.services;

import com.ixrotia.diagnostics.GenericDiagnostic;

import java.util.List;

/**
 * This class is a generic base class that contains logic for managing the list of known services.
 * Subclasses are used for doing specific diagnostics on various services.
 * 
 */
public abstract class AbstractServiceDiagnostic extends GenericDiagnostic {
	private AbstractServiceDiaglet diaglet;

	/**
	 * Default Constructor.
	 * 
	 * @param diaglet
	 *            The diaglet containing this diagnostic.
	 * @param name
	 *            The name of the diagnostic.
	 * @param flags
	 *            One ore more ids that identify the diagnostic.
	 * @see GenericDiagnostic.GenericDiagnostic(String, int)
	 */
	protected AbstractServiceDiagnostic(AbstractServiceDiaglet diaglet, String name, int flags) {
		super(name, flags);
		this.diaglet = diaglet;
	}

	/**
	 * Run the diagnostic against the given service instance.
	 * 
	 * @param systemID
	 *            The id of the service instance to run against.
	 */
	protected List runDiag0(String systemID) {
		// systemID must be the composite "code.id" key built by addSystemToDiagnose. An unknown
		// key passes null to the hook, so implementations must handle a null service.
		return runDiag0(diaglet.systems.get(systemID));
	}

	/**
	 * Hook for running the diagnostic against a services.
	 * 
	 * @param service
	 *            The service.
	 * @return The list of errors.
	 */
	protected abstract List runDiag0(Object service);
}
