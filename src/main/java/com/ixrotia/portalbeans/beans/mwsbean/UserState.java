/*
 * Per-user state for a module view: the service version descriptor the user's configuration
 * matches, a bit set of disabled reasons, a retry time and a forced-migration flag. getUserState
 * looks in the session, then in an unexpired folder document, and otherwise creates a state from
 * the bean's defaults, caching the result in the session. setUserState writes to both places, or
 * removes both when given null. The object is Serializable and is stored as the document's
 * contents.
 */
package com.ixrotia.portalbeans.beans.mwsbean;

import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.mws.model.ServiceVersionDescriptor;
import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.soap.QName;

import java.io.Serializable;

public class UserState implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String USER_STATE_DOC_NAME = "vignette:reserved:mws:user_state";

	private ServiceVersionDescriptor serviceVersionDescriptor;
	private int disabledReasonCode = MWSBean.REASON_CODE_NONE; // Bitstring used to determine why the bean is currently disabled
	/**
	 * Long.MAX_VALUE means no retry time is set.
	 */
	private long nextUpdateTime = Long.MAX_VALUE;
	private boolean forcedMigrationRequired = false;

	private UserState()
	{
	}

	public ServiceVersionDescriptor getServiceVersionDescriptor()
	{
		return serviceVersionDescriptor;
	}

	/**
	 * With no descriptor yet, the version getters return null or 0.
	 */
	public QName getUniqueQName()
	{
		if (serviceVersionDescriptor == null)
			return null;

		return serviceVersionDescriptor.getUniqueQName();
	}

	public int getMajorVersion()
	{
		if (serviceVersionDescriptor == null)
			return 0;

		return serviceVersionDescriptor.getMajorVersion();
	}

	public int getMinorVersion()
	{
		if (serviceVersionDescriptor == null)
			return 0;

		return serviceVersionDescriptor.getMinorVersion();
	}

	public int getBuildVersion()
	{
		if (serviceVersionDescriptor == null)
			return 0;

		return serviceVersionDescriptor.getBuildVersion();
	}

	public boolean isForcedMigrationRequired()
	{
		return forcedMigrationRequired;
	}
	
	public void setForcedMigrationRequired(boolean forcedMigrationRequired)
	{
		this.forcedMigrationRequired = forcedMigrationRequired;
	}

	protected void setDefaults(MWSBean bean)
	{
		serviceVersionDescriptor = bean.getServiceVersionDescriptor();
	}

	public int getMajorDisabledReasonCode()
	{
		return MWSBean.getMajorDisabledReasonCode(disabledReasonCode);
	}

	public void makeUserDisabled(int reasonCode)
	{
		// The bits are added only when none are already set, so repeats are harmless: with 0,
		// disabling 4 gives 4, and disabling 4 again leaves 4.
		if ((reasonCode & disabledReasonCode) == 0)
			disabledReasonCode += reasonCode;
	}

	public void makeUserEnabled(int reasonCode)
	{
		// Subtraction happens only when every bit is present: with 6, enabling 2 gives 4, and
		// enabling 2 again leaves 4.
		if ((reasonCode & disabledReasonCode) == reasonCode)
			disabledReasonCode -= reasonCode;
	}

	public long getNextUpdateTime()
	{
		return nextUpdateTime;
	}

	public void setNextUpdateTime(long nextUpdateTime)
	{
		this.nextUpdateTime = nextUpdateTime;
	}

	public static UserState getUserState(MWSView view)
	{
		UserState userState = (UserState)view.getSessionValue(USER_STATE_DOC_NAME);
		if (userState == null)
		{
			MetaStoreDocument doc = view.getFolder().getDocument(USER_STATE_DOC_NAME);
			// An expired document is ignored and replaced by fresh defaults.
			if ((doc != null) && (!doc.expired()))
				userState = (UserState)doc.getObject();

			if (userState == null)
			{
				userState = new UserState();
				userState.setDefaults(view.getMyBean());
			}

			// Caching in the session means later calls skip the document lookup.
			view.putSessionValue(USER_STATE_DOC_NAME, userState);
		}
		return userState;
	}

	public static void setUserState(PortalBeanView view, UserState userState)
	{
		if (userState == null)
		{
			view.removeSessionValue(USER_STATE_DOC_NAME);
			MetaStoreDocument doc = view.getFolder().getDocument(USER_STATE_DOC_NAME);
			if (doc != null)
				doc.delete();
		}
		else
		{
			view.putSessionValue(USER_STATE_DOC_NAME, userState);
			MetaStoreDocument doc = view.getFolder().getDocument(USER_STATE_DOC_NAME, true);
			// The contents are replaced on each save, so the document holds the latest state
			// passed in.
			doc.setContents(userState);
		}
	}
}
