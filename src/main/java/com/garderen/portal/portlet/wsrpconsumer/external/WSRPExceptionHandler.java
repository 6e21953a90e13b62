/*
 * Turns WSRP v1 fault exceptions received as RemoteException into WSRPException objects and throws
 * them. handleWSRPFault picks a numeric code from the fault's runtime type. throwX builds the
 * exception through getException, logs it at debug level and throws it. getException sets the
 * exception's range from the thousands band of the code. Every code chosen by handleWSRPFault lies
 * between 1100 and 1113, so the exceptions it produces carry the common range and keep the fault
 * as their cause whenever the fault is non-null.
 */
package com.garderen.portal.portlet.wsrpconsumer.external;

import com.garderen.portal.log.LogWrapper;

import java.rmi.RemoteException;

import oasis.names.tc.wsrp.v1.types.AccessDeniedFault;
import oasis.names.tc.wsrp.v1.types.InconsistentParametersFault;
import oasis.names.tc.wsrp.v1.types.InvalidCookieFault;
import oasis.names.tc.wsrp.v1.types.InvalidHandleFault;
import oasis.names.tc.wsrp.v1.types.InvalidRegistrationFault;
import oasis.names.tc.wsrp.v1.types.InvalidSessionFault;
import oasis.names.tc.wsrp.v1.types.InvalidUserCategoryFault;
import oasis.names.tc.wsrp.v1.types.MissingParametersFault;
import oasis.names.tc.wsrp.v1.types.OperationFailedFault;
import oasis.names.tc.wsrp.v1.types.PortletStateChangeRequiredFault;
import oasis.names.tc.wsrp.v1.types.UnsupportedLocaleFault;
import oasis.names.tc.wsrp.v1.types.UnsupportedMimeTypeFault;
import oasis.names.tc.wsrp.v1.types.UnsupportedModeFault;
import oasis.names.tc.wsrp.v1.types.UnsupportedWindowStateFault;

import org.apache.wsrp4j.exception.WSRPException;

/**
 * This class provides the various helper methods to translate
 * the various WSRPFaults to the appropriate WSRPException.
 *
 */
public final class WSRPExceptionHandler
{
	private static final LogWrapper LOG = new LogWrapper(WSRPExceptionHandler.class, "com.garderen.portal.portlet.wsrpconsumer.external");

	/**
	 * Variant without a cause; unlike the two-argument form, it throws without writing a debug log
	 * entry.
	 */
	private static void throwX(int errorCode) throws WSRPException {
		WSRPException e = getException(errorCode, null);
		throw e;
	}

	/**
	 * Delegates construction to getException so the range follows from the code, logs the finished
	 * exception at debug level, then throws it, so callers never get control back normally.
	 */
	private static void throwX(int errorCode, Throwable t) throws WSRPException {
		WSRPException e = getException(errorCode, t);
		LOG.debug("WSRPExceptionHandler.throwX: Throwing exception ", e);
		throw e;
	}

	/**
	 * Translates the WSRPFault to WSRPException and throws the same.
	 * @param wsrpFault the WSRPFault to be translated
	 */
	public static void handleWSRPFault(RemoteException wsrpFault) throws WSRPException {
		// The first matching instanceof test wins, so reordering the branches changes the result
		// only if one fault type extends another. A null argument fails every test and ends in the
		// final else branch, which throws code 1108 with no cause.
		if (wsrpFault instanceof AccessDeniedFault)
		{
			throwX(1100, wsrpFault);
		}
		else if (wsrpFault instanceof InconsistentParametersFault)
		{
			throwX(1101, wsrpFault);
		}
		else if (wsrpFault instanceof InvalidRegistrationFault)
		{
			throwX(1102, wsrpFault);
		}
		else if (wsrpFault instanceof InvalidCookieFault)
		{
			throwX(1103, wsrpFault);
		}
		else if (wsrpFault instanceof InvalidHandleFault)
		{
			throwX(1104, wsrpFault);
		}
		else if (wsrpFault instanceof InvalidSessionFault)
		{
			throwX(1105, wsrpFault);
		}
		else if (wsrpFault instanceof InvalidUserCategoryFault)
		{
			throwX(1106, wsrpFault);
		}
		else if (wsrpFault instanceof MissingParametersFault)
		{
			throwX(1107, wsrpFault);
		}
		else if (wsrpFault instanceof OperationFailedFault)
		{
			throwX(1108, wsrpFault);
		}
		else if (wsrpFault instanceof PortletStateChangeRequiredFault)
		{
			throwX(1109, wsrpFault);
		}
		else if (wsrpFault instanceof UnsupportedLocaleFault)
		{
			throwX(1110, wsrpFault);
		}
		else if (wsrpFault instanceof UnsupportedMimeTypeFault)
		{
			throwX(1111, wsrpFault);
		}
		else if (wsrpFault instanceof UnsupportedModeFault)
		{
			throwX(1112, wsrpFault);
		}
		else if (wsrpFault instanceof UnsupportedWindowStateFault)
		{
			throwX(1113, wsrpFault);
		}
		else
		{
			// Any RemoteException that is none of the listed fault types is mapped to the same
			// code as OperationFailedFault.
			throwX(1108, wsrpFault);
		}
	}

    /**
     * Returns the exception for a given code
     *
     * @param errorCode the error code
     * @param t the throwable object
     * @return WSRPException the exception for the given error code
     */
    protected static WSRPException getException(int errorCode, Throwable t) {
        // Each branch builds the exception with a cause only when t is non-null, then tags it with
        // the range for the code's band: 2000–2999 producer, 3000–3999 provider, 6000–6999
        // consumer, 1000–1999 common. The bands do not overlap, so the order of the tests does not
        // matter. For example, 1104 gets the common range, while 4500 or 42 fall to the last
        // branch and get no range. Every branch assigns e, so the result is never null.
        WSRPException e = null;
        // CHECKSTYLE:OFF
        if (errorCode >= 2000 &&
            errorCode <= 2999) {
            if (t == null) {
                e = new WSRPException(errorCode);
            } else {
                e = new WSRPException(errorCode, t);
            }
            e.setProducerExceptionRange();
        } else if (errorCode >= 3000 &&
                   errorCode <= 3999) {
            if (t == null) {
                e = new WSRPException(errorCode);
            } else {
                e = new WSRPException(errorCode, t);
            }
            e.setProviderExceptionRange();
        } else if (errorCode >= 6000 &&
                   errorCode <= 6999) {
            if (t == null) {
                e = new WSRPException(errorCode);
            } else {
                e = new WSRPException(errorCode, t);
            }
            e.setConsumerExceptionRange();
        } else if (errorCode >= 1000 &&
                   errorCode <= 1999) {
            if (t == null) {
                e = new WSRPException(errorCode);
            } else {
                e = new WSRPException(errorCode, t);
            }
            e.setCommonExceptionRange();
        } else {
            // Default WSRPException without an exception range
            if (t == null) {
                e = new WSRPException(errorCode);
            } else {
                e = new WSRPException(errorCode, t);
            }
        }
        // CHECKSTYLE:ON
        return e;
    }
}
