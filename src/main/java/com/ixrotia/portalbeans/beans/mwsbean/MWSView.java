/*
 * Renders one portal module by fetching its content from a remote service on a background thread
 * while the page is being set up. pageStart launches run through executeInThread and then
 * registers placeholder-to-page-style mappings in the correlator. serviceHTML later joins that
 * thread and either redirects, writes the content with placeholders replaced, or prints a message
 * chosen from a disabled reason code. run and attemptToEnable share a per-user UserState, held in
 * the session and mirrored to a folder document. They check both the bean's disabled state and the
 * user's before calling the service. serviceHTML reads whatever content or redirectURL has been
 * set through the setters by then.
 */
package com.ixrotia.portalbeans.beans.mwsbean;

import com.ixrotia.common.website.RedirectUtils;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.mws.model.ServiceVersionDescriptor;
import com.ixrotia.mws.service.MWSCommunicationService;
import com.ixrotia.mws.service.MWSCommunicationServiceManager;
import com.ixrotia.mws.service.TransmissionFailureException;
import com.ixrotia.portalbeans.GenericBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.PortalPageInfo;
import com.ixrotia.portalbeans.beans.mwsbean.stringexchange.IndistinguishablePatternException;
import com.ixrotia.portalbeans.beans.mwsbean.stringexchange.StringCorrelator;
import com.ixrotia.soap.QName;
import com.ixrotia.threadpool.Ticket;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;

public class MWSView extends GenericBeanView implements Runnable
{
	private static final LogWrapper LOG = new LogWrapper(MWSView.class, "com.ixrotia.portalbeans.beans.mwsbean");

	/**
	 * Ticket for the background run started in pageStart; serviceHTML joins it, so pageStart must
	 * be called before serviceHTML.
	 */
	private Ticket thisThread;
	private String content = null;
	private String redirectURL = null;
	private PortalServicesComponent psc;
	/**
	 * Filled with placeholder mappings in pageStart and used only in serviceHTML, after the
	 * background thread has finished.
	 */
	private StringCorrelator correlator;
	private UserState userState;
	/**
	 * Starts true and is only ever cleared, by run, when a disabled check fails; once it is false
	 * the service call is skipped.
	 */
	private boolean carryOnTrying;

	public MWSView(MWSBean bean, PortalPageContext context)
	{
		super(bean, context);
		psc = PortalServicesComponent.getInstance();
		correlator = new StringCorrelator();
		carryOnTrying = true;

		// Comes from the session, else from an unexpired saved document, else a new state seeded
		// from the bean.
		userState = UserState.getUserState(this);
	}

	public MWSBean getMyBean()
	{
		return (MWSBean)getBean();
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setRedirectURL(String redirectURL)
	{
		this.redirectURL = redirectURL;
	}

	public ServiceVersionDescriptor getServiceVersionDescriptor()
	{
		return userState.getServiceVersionDescriptor();
	}

	public QName getUniqueQName()
	{
		return userState.getUniqueQName();
	}

	public int getMajorVersion()
	{
		return userState.getMajorVersion();
	}

	public int getMinorVersion()
	{
		return userState.getMinorVersion();
	}

	public int getBuildVersion()
	{
		return userState.getBuildVersion();
	}

	public boolean isForcedMigrationRequired()
	{
		return userState.isForcedMigrationRequired();
	}
	
	public void setForcedMigrationRequired(boolean forcedMigrationRequired)
	{
		userState.setForcedMigrationRequired(forcedMigrationRequired);
	}

	/**
	 * Copying the bean's descriptor makes the QName and major version checks in isUpgradeRequired
	 * match; the state is then saved to the session and the folder document.
	 */
	public void syncServiceInfoWithBean()
	{
		userState.setDefaults(getMyBean());
		UserState.setUserState(this, userState);
	}

	/**
	 * The given time is stored only when the current retry time has passed or is Long.MAX_VALUE,
	 * so a pending retry is kept: at time 1000 with 5000 stored, a new 9000 leaves 5000.
	 */
	public void makeUserDisabled(int reasonCode, long nextUpdateTime)
	{
		userState.makeUserDisabled(reasonCode);
		if ((userState.getNextUpdateTime() < System.currentTimeMillis()) || (userState.getNextUpdateTime() == Long.MAX_VALUE))
			userState.setNextUpdateTime(nextUpdateTime);
	}

	/**
	 * Once no major reason remains, the retry time goes back to Long.MAX_VALUE, which run treats
	 * as free to try.
	 */
	public void makeUserEnabled(int reasonCode)
	{
		userState.makeUserEnabled(reasonCode);
		if (userState.getMajorDisabledReasonCode() == MWSBean.REASON_CODE_NONE)
			userState.setNextUpdateTime(Long.MAX_VALUE);
	}

	/**
	 * The request timeout bounds the background run; mappings are added after it starts, which is
	 * fine because only serviceHTML reads them, after the join.
	 */
	public void pageStart()
	{
		//Start the remote request in a background thread
		thisThread = executeInThread(this, getMyBean().getRequestTimeout(), true);

		//Set up string correlations
		PortalPageInfo ppi = getPortalPageContext().getPortalPageInfo();
		try
		{
			correlator.addMapping("<epi:font type=\"defaultStart\"/>", ppi.getFontTag());
			correlator.addMapping("<epi:font type=\"defaultEnd\"/>", "</font>");
			correlator.addMapping("<epi:font type=\"smallStart\"/>", ppi.getSmallFontTag());
			correlator.addMapping("<epi:font type=\"smallEnd\"/>", "</font>");
			// The error style nests a red font inside the default font tag, which is why errorEnd
			// closes two tags.
			correlator.addMapping("<epi:font type=\"errorStart\"/>", ppi.getFontTag() + "<font color=\"red\">");
			correlator.addMapping("<epi:font type=\"errorEnd\"/>", "</font></font>");
			correlator.addMapping("<epi:color type=\"background\"/>", ppi.getBackgroundRGB());
			correlator.addMapping("<epi:style type=\"defaultField\"/>", ppi.getFormFieldBaseStyle());
			correlator.addMapping("<epi:style type=\"smallField\"/>", ppi.getSmallFormFieldBaseStyle());
		}
		catch (IndistinguishablePatternException e)
		{
			LOG.error("MWSView generated copies of string patterns.", e);
		}
	}

	/**
	 * Bean-level checks run first, then user-level ones, each only while carryOnTrying holds. A
	 * disabled state with a future retry time that is not Long.MAX_VALUE stops at once. Otherwise
	 * one enable attempt is made, and if the state is still disabled the run stops. For example, a
	 * user disabled with a retry time one minute ahead gets no service call, and serviceHTML
	 * prints the fallback message.
	 */
	public void run()
	{
		MWSCommunicationService service = MWSCommunicationServiceManager.getMWSCommunicationService(getMyBean().getCommsServiceID());

		if (carryOnTrying && getMyBean().isUpgradeRequired())
			getMyBean().attemptToEnable();

		if (carryOnTrying && (getMyBean().getMajorDisabledReasonCode() != MWSBean.REASON_CODE_NONE))
		{
			if ((getMyBean().getNextUpdateTime() > System.currentTimeMillis()) && (getMyBean().getNextUpdateTime() != Long.MAX_VALUE))
				carryOnTrying = false;
			else
			{
				getMyBean().attemptToEnable();
				if (getMyBean().getMajorDisabledReasonCode() != MWSBean.REASON_CODE_NONE)
					carryOnTrying = false;
			}
		}

		// This is the view's own attemptToEnable, which migrates the user's configuration rather
		// than the bean's.
		if (carryOnTrying && isUpgradeRequired())
			attemptToEnable();

		if (carryOnTrying && (userState.getMajorDisabledReasonCode() != MWSBean.REASON_CODE_NONE))
		{
			if ((userState.getNextUpdateTime() > System.currentTimeMillis()) && (userState.getNextUpdateTime() != Long.MAX_VALUE))
				carryOnTrying = false;
			else
			{
				attemptToEnable();
				if (userState.getMajorDisabledReasonCode() != MWSBean.REASON_CODE_NONE)
					carryOnTrying = false;
			}
		}

		if (carryOnTrying)
		{
			try
			{
				// Failures are logged and not rethrown, so run returns normally even when no
				// content was produced.
				service.getView(this);
			}
			catch (TransmissionFailureException transe)
			{
				LOG.error("Transmission failure in MWS module [" + getBean().getID() + "]"
					+ " (" + getMyBean().getMWSAddress().toString() + ")", transe);
			}
			catch (Throwable t)
			{
				LOG.error("Unexpected failure in MWS module [" + getBean().getID() + "]"
					+ " (" + getMyBean().getMWSAddress().toString() + ")", t);
			}
		}
	}

	/**
	 * Output priority is redirect, then personalized content, then a message based on the disabled
	 * reason.
	 */
	public void serviceHTML()
	{
		boolean hasCompleted = false;
		boolean successfulExecution = false;
		try
		{
			// An interrupt is ignored; the status check below decides what is shown.
			thisThread.join();
		}
		catch (InterruptedException ignoreInterrupt)
		{
		}

		// Only a TERMINATED ticket that ended as COMPLETED counts; a THROWABLE end or any other
		// status falls through to the message.
		if (thisThread.getCurrentStatus() == Ticket.TERMINATED)
		{
			switch (thisThread.getTerminationMethod())
			{
				case Ticket.THROWABLE :
					LOG.error("[MWSView].[serviceHTML] Error during request processing.", thisThread.getTerminationThrowable());
					break;
				case Ticket.COMPLETED :
					hasCompleted = true;
					break;
				default :
					break;
			}
		}

		if (hasCompleted)
		{
			if (!StringUtils.isEmpty(redirectURL))
			{
				try
				{
					getPortalPageContext().sendRedirect(redirectURL);
					successfulExecution = true;
				}
				catch (IOException i)
				{
					// When sendRedirect fails, the redirect is written into the page output
					// instead, and hasCompleted stays true so no message follows.
					RedirectUtils.printRedirect(getPortalPageContext().getTruePageContext().getOut(), redirectURL);
				}
			}
			else if (!StringUtils.isEmpty(content))
			{
				// Content passes through the correlator in 128-character chunks with placeholders
				// replaced, and is printed once it is fully read.
				correlator.setReader(new StringReader(content));
				try
				{
					CharArrayWriter writer = new CharArrayWriter();
					char[] cbuf = new char[128];
					int c = correlator.read(cbuf);
					while (c != -1)
					{
						writer.write(cbuf, 0, c);
						c = correlator.read(cbuf);
					}
					println(writer.toCharArray());
					successfulExecution = true;
				}
				catch (IOException e)
				{
					LOG.error("MWSView: Failure during content personalization", e);
					// A read failure discards the partial output and shows the message instead.
					hasCompleted = false;
				}
			}
			else
				hasCompleted = false;
		}

		if (!hasCompleted)
		{
			PortalPageInfo ppi = getPortalPageContext().getPortalPageInfo();
			println(ppi.getFontTag());
			// The bean's reason takes precedence; for example, if the bean has none and the user
			// has REASON_CODE_MIGRATION, the migrating message is shown.
			int disReason = getMyBean().getMajorDisabledReasonCode();
			if (disReason == MWSBean.REASON_CODE_NONE)
				disReason = userState.getMajorDisabledReasonCode();
			switch (disReason)
			{
				case MWSBean.REASON_CODE_TERMINAL :
					println("Remote service is not available.");
					break;
				case MWSBean.REASON_CODE_MIGRATION :
				case MWSBean.REASON_CODE_REDIRECTING :
					println("Module is currently migrating data.");
					println("<br>Please try again later.");
					break;
				case MWSBean.REASON_CODE_SECURITY :
					println("Remote service is not available.");
					break;
				default :
					println("Remote service is not currently available.");
					println("<br>Please try again later.");
					break;
			}
			println("</font>");
		}
	}

	/**
	 * Migrates when an upgrade is needed, otherwise only clears the migration bit; the state is
	 * saved either way.
	 */
	public void attemptToEnable()
	{
		MWSCommunicationService service = MWSCommunicationServiceManager.getMWSCommunicationService(getMyBean().getCommsServiceID());
		if (isUpgradeRequired())
			service.doUserConfigurationMigration(this);
		else
			userState.makeUserEnabled(MWSBean.REASON_CODE_MIGRATION);
		UserState.setUserState(this, userState);
	}

	/**
	 * Null-safe QName check: both null counts as equal. Minor and build version differences never
	 * trigger an upgrade.
	 */
	public boolean isUpgradeRequired()
	{
		if (isForcedMigrationRequired())
			return true;

		if ((getUniqueQName() == null) ? (getMyBean().getUniqueQName() != null) : !getUniqueQName().equals(getMyBean().getUniqueQName()))
			return true;
		if (getMajorVersion() != getMyBean().getMajorVersion())
			return true;
		return false;
	}
}
