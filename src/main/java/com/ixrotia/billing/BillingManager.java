package com.ixrotia.billing;

import com.ixrotia.common.internal.FileRequestUtils;
import com.ixrotia.common.internal.SignedObjectUtils;
import com.ixrotia.messaging.client.MessageClient;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import javax.swing.Timer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * This class is responsible for receiving events and determining when event
 * quotas have been exceeded and the appropriate information has been
 * accumulated for sending an event to the server.
 */

public final class BillingManager implements BillingEventListener {

	/**
	 * Logger for this class.
	 */

	private static final LogWrapper LOG = new LogWrapper(
			BillingManager.class, "com.ixrotia.billing");

	/** The declaration of count of the events which has occurred.*/
	private Map eventDomains = new HashMap();
	/** The declaration of for Billing Event Listeners.*/
	private ArrayList billingEventListeners = new ArrayList();

	/** The definition of thresholds and Event Definitions.*/
	private Map thresholds, eventDefinitions;

	/** The declaration for Autosave Timer.*/
	private Timer autosaveTimer = null;

	/** The hashset of the Events on which autosave is done.*/
	private Set autosaveEvents = new HashSet();

	/** The hashset of the Events whose count is not to be kept.*/
	private Set omittedEvents = new HashSet();

	/** The default threshold value.*/
	private static final Integer DEFAULT_THRESHOLD = new Integer(1000);

	/** The declration for the object of class DailySweeper.*/
	private DailySweeper sweeper;

	/** The declaration for DEFAULT_DELAY_RANGE.*/
	private static final int DEFAULT_DELAY_RANGE = 5 * 60;
	/** The declaration for delayRange variable.*/
	private static int delayRange = DEFAULT_DELAY_RANGE; // Range of time in
	// minutes

	/** The declartion for The BillingManager instance.*/
	private static BillingManager singleton = null;

	/** The singleton mutex.*/
	private static Object singletonMutex = new Object();

	/** The definition of Metastore folder for billing.*/
	private static final String BILLING_METASTORE_FOLDER = "/system/local/"
			+ com.ixrotia.common.Installation.getSerialNumber()
			+ "/billing/";

	/** The declaration for EventDefnUpdater object.*/
	private EventDefnUpdater eventDefnUpdater;

	/** The declartion for the PartialCountSaver object.*/
	private PartialCountSaver partialCountSaver = new PartialCountSaver();

	/** The definition for the DEFAULT_AUTOSAVE_DELAY.*/
	private static int DEFAULT_AUTOSAVE_DELAY = 240;
	/**
	 * Implements a singleton pattern which returns the BillingManager instance.
	 *
	 */

	private static BillingManager getInstance() {
		if (singleton == null) {

			synchronized (singletonMutex) {

				if (singleton == null) {

					com.ixrotia.common.Props.load();

					// The singleton is assigned before init() because init() calls
					// addBillingEventListener(singleton), which calls getInstance() again. With
					// the field already set, that nested call on the same thread returns this
					// instance instead of building a second one.
					singleton = new BillingManager();

					singleton.init();

				}

			}

		}

		return singleton;

	}

	/**
	 * Empty Constructor.
	 */

	private BillingManager() {

	}

	/**
	 * This is to Initialize the Billing Manager.
	 *
	 */

	private void init() {

		LOG.debug("BillingManager initializing...");

		eventDefnUpdater = new EventDefnUpdater();

		sweeper = new DailySweeper();

		eventDefnUpdater.start();

		sweeper.start();

		if (System.getProperty("billing.validation", "false").toLowerCase().equals(
				"true")) {

			// Registering the manager itself makes every fired event pass through
			// billingEventDispatched, which only logs validation results.
			addBillingEventListener(singleton);

		}

		// Listeners run in list order, so when validation is on, its log lines come before the
		// event is sent.
		addBillingEventListener(new BillingMessageConduit());

		LOG.debug("BillingManager initialized.");

	}

	/**
	 * Utility to get the full event type name which is eventTypeName and
	 * eventVersion joined by ':'.
	 *
	 * @param eventTypeName -
	 *            The name of the event type.
	 * @param eventVersion -
	 *            The version of the Event.
	 *
	 * @return String - Fully qualified event type name.
	 */

	private static String getFullEventTypeName(String eventTypeName,
			String eventVersion) {

		StringBuffer fullEventTypeNameBuf = new StringBuffer();

		fullEventTypeNameBuf.append(eventTypeName);

		fullEventTypeNameBuf.append(':');

		fullEventTypeNameBuf.append(eventVersion);

		return fullEventTypeNameBuf.toString();

	}

	/**
	 * Creates a BillingKey which is the Combination of the Event Type with the
	 * Event Version.
	 *
	 * @param eventTypeName -
	 *            The name of the event type.
	 * @param eventVersion -
	 *            The version of the Event.
	 * @param hasCustomFields -
	 *            Indicates whether the event has custom fields.
	 *
	 * @return Returns the BillingKey which is the Combination of the Event Type
	 *         and Event Version.
	 */

	public static BillingKey getBillingKey(String eventTypeName,
			String eventVersion, boolean hasCustomFields) {

		return new BillingKey(eventTypeName, eventVersion);

	}

	/**
	 * Consume an normal, non-custom event.
	 *
	 * @param eventTypeName -
	 *            The event to consume.
	 * @param eventVersion -
	 *            The version of the event to consume.
	 * @param domain -
	 *            The domain of the event or the current user of the event.
	 */

	public static void recordEvent(String eventTypeName, String eventVersion,

			String domain) {

		recordEvent(eventTypeName, eventVersion, domain,

				(Map) null);

	}

	/**
	 * Consume an event with custom parameters.
	 *
	 * @param eventTypeName -
	 *            The event to consume.
	 * @param eventVersion -
	 *            The version of the event to consume.
	 * @param domain -
	 *            The domain of the event or the current user of the event.
	 * @param customFields -
	 *            A map of key-strings of the custom params and what values are
	 *            associated with them.
	 */

	public static void recordEvent(String eventTypeName, String eventVersion,

			String domain, Map customFields) {

		// The first call to record an event builds the manager and starts its background threads.
		BillingManager manager = BillingManager.getInstance();

		String fullEventTypeName = getFullEventTypeName(eventTypeName,

				eventVersion);

		// The key is built before the null version is replaced. A null version gives the key
		// "name:null", while the event sent below carries "N/A".
		if (manager.omittedEvents.contains(fullEventTypeName)) {

			return;

		}

		if (eventVersion == null) {

			eventVersion = "N/A";

		}

		// The first lookup takes no lock. On a miss, the lookup is repeated under the domains
		// map's lock, so concurrent first events for one domain share a single counts map. The
		// sweep holds the same lock.
		Map eventCounts = (Map) manager.eventDomains.get(domain);

		if (eventCounts == null) {

			synchronized (manager.eventDomains) {

				eventCounts = (Map) manager.eventDomains.get(domain);

				if (eventCounts == null) {

					LOG.debug(new StringBuffer().append(

							"BillingManager: New domain. Adding ").append(

									domain).toString());

					eventCounts = new HashMap();

					manager.eventDomains.put(domain, eventCounts);

				}

			}

		}

		EventCounter counter = (EventCounter) eventCounts

		.get(fullEventTypeName);

		if (counter == null) {

			// Same double check per event type, locking that domain's counts map.
			synchronized (eventCounts) {

				counter = (EventCounter) eventCounts.get(fullEventTypeName);

				if (counter == null) {

					LOG.debug(new StringBuffer().append(

							"BillingManager: New event type (").append(

									fullEventTypeName).append(

											") on domain ").append(domain).append(

													".  Adding.").toString());

					counter = new EventCounter();

					eventCounts.put(fullEventTypeName, counter);

				}

			}

		}

		// The counter is incremented before the threshold check. At the threshold an event
		// carrying the threshold value is fired, and the threshold is then subtracted. For
		// example, with threshold 1000 and a count of 1000, an event of 1000 is sent and the
		// counter returns to 0. Any remainder is reported by the daily sweep.
		int count = counter.increment();

		Integer threshold = (Integer) manager.thresholds.get(fullEventTypeName);

		if (threshold == null) {
			LOG
			.debug(new StringBuffer()

			.append(

					"BillingManager: Threshold not defined.  Setting threshold to ").append(
							DEFAULT_THRESHOLD).append(
									" for event type - ").append(eventTypeName)
									.toString());

			threshold = DEFAULT_THRESHOLD;

			if (threshold.intValue() < 1) {

				LOG
				.debug(new StringBuffer()

				.append(

						"BillingManager: Threshold invalid.  Setting threshold to ").append(
								DEFAULT_THRESHOLD).append(
										" for event type - ").append(eventTypeName)
										.toString());

				threshold = DEFAULT_THRESHOLD;

			}

			// The default is cached so later events find it. The cache lasts only until the next
			// definition load replaces the thresholds map.
			manager.thresholds.put(fullEventTypeName, threshold);

		}

		if (count >= threshold.intValue()) {

			BillingEvent event;

			if (customFields == null) {

				event = new BillingEvent(eventTypeName, eventVersion, domain,
						threshold.intValue());

			} else {

				event = new BillingEvent(eventTypeName, eventVersion, domain,
						threshold.intValue(), customFields);

			}

			manager.fireBillingEvent(event);

			counter.subtract(threshold);

		}

	}

	/**
	 * Add a BillingEventListener object which will receive BillingEvents
	 * generated by BillingManager.
	 *
	 * @param l -
	 *            A BillingEventListener object.
	 */

	public static synchronized void addBillingEventListener(
			BillingEventListener l) {

		// The list is copied, changed and reassigned, never changed in place. fireBillingEvent
		// keeps iterating the list it read even if listeners are added or removed during dispatch.
		ArrayList listeners = (ArrayList) BillingManager.getInstance().billingEventListeners.clone();

		listeners.add(l);

		BillingManager.getInstance().billingEventListeners = listeners;

	}

	/**
	 * Remove a BillingEventListener object.
	 *
	 * @param l -
	 *            The listener to remove.
	 */

	public static synchronized void removeBillingEventListener(
			BillingEventListener l) {

		// Same copy-and-replace as addBillingEventListener.
		ArrayList listeners = (ArrayList) BillingManager.getInstance().billingEventListeners.clone();

		listeners.remove(l);

		BillingManager.getInstance().billingEventListeners = listeners;

	}

	/**
	 * Notify the BillingManager that an event has been dispatched.
	 *
	 * @param e -
	 *            the event that occured.
	 */

	public void billingEventDispatched(BillingEvent e) {

		// Validation only logs. An unknown type, or missing or extra fields, never stops the event
		// from reaching the other listeners.
		boolean valid = true;

		String eventTypeName = e.getEventTypeName();

		String eventVersion = e.getAttribute("version");

		String fullEventTypeName = getFullEventTypeName(eventTypeName,

				eventVersion);

		LOG
		.info(
				new StringBuffer()

				.append(

						"BillingManager: validating event - ").append(
								fullEventTypeName).toString());

		// Definitions are keyed by "name:version", with the version taken from the event's
		// "version" attribute.
		Set validFields = (Set) eventDefinitions.get(fullEventTypeName);

		if (validFields != null) {

			Map eventCustomFields = e.getCustomFields();

			// Check that the reported event contains all the fields
			// in the definition of that event type

			Iterator validFieldIterator = validFields.iterator();

			while (validFieldIterator.hasNext()) {

				String validField = (String) validFieldIterator.next();

				if (!eventCustomFields.containsKey(validField)) {

					LOG
					.info(new StringBuffer()

					.append(

							"BillingManager: event missing a field - ").append(
									fullEventTypeName).append(" :")
									.append(validField).toString());

					valid = false;

				}

			}

			// Check that there are no additional fields contained by this
			// event. Iterate over the custom fields of the event and verify
			// that they all exist within the definition for this event type.

			Iterator customFieldIterator = eventCustomFields.keySet()
			.iterator();

			while (customFieldIterator.hasNext()) {

				String customField = (String) customFieldIterator.next();

				if (!validFields.contains(customField)) {

					LOG.info(new StringBuffer().append(

							"BillingManager: event contains an undefined field ")
							.append(fullEventTypeName).append(" :").append(
									customField).toString());

					valid = false;

				}

			}

		} else {

			LOG.info(new StringBuffer().append(

					"BillingManager: generating event of unknown event type - ")
					.append(fullEventTypeName).toString());

			valid = false;

		}

		if (valid) {

			LOG.info(new StringBuffer().append("BillingManager: Event valid - ")
					.append(fullEventTypeName).toString());

		}

	}

	/**
	 * Forces a reload of the event definitions.
	 */

	public static void updateDefinitions() {

		getInstance().eventDefnUpdater.update();

	}

	/**
	 * Determines if an event type is defined.
	 * @param eventTypeName -
	 *            The type name  of the event.
	 */

	static boolean isDefined(String eventTypeName) {

		// Keys are full "name:version" strings, so callers must pass the full name.
		return getInstance().eventDefinitions.containsKey(eventTypeName);

	}

	/**
	 * Gets the threshold for the event definition.
	 * @param eventTypeName -
	 *            The type name  of the event.
	 * @return The value of the threshold.
	 */

	static int getThreshold(String eventTypeName) {

		// Returns 0 when no threshold is stored for the name or the lookup throws.
		int threashold = 0;

		try {

			Integer threshold = (Integer) getInstance().thresholds

			.get(eventTypeName);

			return threshold.intValue();

		} catch (Exception ex) {

		} // if it's undefined and was previously defined, we could get an NPE

		return threashold;

	}

	/**
	 * Performs a manual sweep of events.
	 */

	static void performManualSweep() {

		getInstance().sweeper.sweepAll();

	}

	/**
	 * This is to Initialize the Billing Manager.
	 *
	 */

	static void initialize() {

		getInstance();

	}

	/**
	 * Sets the delay between autosaves.
	 *
	 * NOTE: this value is provided by the event definition file.
	 *
	 * @param delay - the delay in milliseconds between successive autosaves.
	 */

	private void setAutosaveDelay(int delay) {

		// delay is in milliseconds and is logged in seconds.
		LOG.debug(new StringBuffer().append(

				"BillingManager: auto-save every (seconds): ").append(

						delay / 1000).toString());

		// The timer is created once, under singletonMutex. Later calls change the period and
		// restart it. Swing's setDelay changes only the gap between firings; the first firing
		// after start or restart still waits the initial delay given at construction.
		if (autosaveTimer == null) {

			synchronized (singletonMutex) {

				if (autosaveTimer == null) {

					autosaveTimer = new Timer(delay, partialCountSaver);

					autosaveTimer.setRepeats(true);

					autosaveTimer.start();

					LOG.debug("BillingManager: autosaveTimer started.");

				}

			}

		} else {

			autosaveTimer.setDelay(delay);

			if (!autosaveTimer.isRunning()) {

				autosaveTimer.start();

				LOG.debug("BillingManager: autosaveTimer started.");

			} else {

				autosaveTimer.restart();

				LOG.debug("BillingManager: autosaveTimer restarted.");

			}

		}

	}

	/**
	 * The Utility function to notify all registered listeners when events are
	 * triggered.
	 *
	 * @param e -
	 *            The template event for the event which has just fired.
	 */

	protected void fireBillingEvent(BillingEvent e) {

		// Notify everybody that may be interested.

		ArrayList listeners = billingEventListeners;

		// Iterates the list reference read once above, in registration order.
		for (int i = 0; i < listeners.size(); i++) {

			BillingEventListener l = (BillingEventListener) listeners

			.get(i);

			l.billingEventDispatched(e);

		}

	}

	/**
	 * Background thread that waits for midnight then sweeps the
	 * BillingManager's event store and sends DelayedBillingEvents to the server
	 * which contain the number of events BillingManager has tracked for each
	 * domain.
	 */

	class DailySweeper implements Runnable {

		/** Interface to the message client for  sending events to the Server proxy.*/
		private MessageClient messageClient;

		/** The time of the next sweep.*/
		private Calendar nextSweep;

		/** The random number generator for generating delay times.*/
		private Random randomGenerator = new Random();

		/** Switches whether or not sweeping will actually happen.*/
		private boolean doSweep = true;

		/** Flag set when sweeper is running.*/
		private boolean isRunning = false;

		/** The thread for running the sweep operation.*/
		private Thread billingEventsSweeper;

		/**
		 * Create the sweeper, but do not start it.
		 */

		DailySweeper() {

			LOG.debug("BillingManager: sweeper initializing...");

			messageClient = MessageClient.getInstance();

			LOG.debug("BillingManager: sweeper got handle to message client.");

			// The first sweep is the coming midnight, not an immediate one.
			nextSweep = midnightToday();

			LOG.debug(new StringBuffer().append(

					"BillingManager: first sweep will be at ").append(

							nextSweep.getTime().toString()).toString());

			billingEventsSweeper = new Thread(this, "BillingEventsSweeper");

			LOG.debug("BillingManager: sweeper thread constructed.");

			billingEventsSweeper.setDaemon(true);

			LOG.debug("BillingManager: sweeper initialized.");

		}

		/**
		 * Starts sweeper if it has not yet been started.
		 */

		void start() {

			if (!isRunning) {

				billingEventsSweeper.start();

				isRunning = true;

				LOG.debug("BillingManager: sweeper started.");

			}

		}

		// EOF start()

		/**
		 * turn sweeping on or off.
		 */

		public void setSweep(boolean sweep) {

			doSweep = sweep;

		}

		/**
		 * Return instance of the coming midnight according to the server's time zone.
		 */

		private Calendar midnightToday() {

			Calendar cal = Calendar.getInstance();

			cal.set(Calendar.HOUR_OF_DAY, 0);

			cal.set(Calendar.MINUTE, 0);

			cal.set(Calendar.SECOND, 0);

			// One millisecond after midnight in the default time zone. For example, at 15:20 the
			// first sweep is 00:00:00.001 the next day.
			cal.set(Calendar.MILLISECOND, 1);

			// set right after midnight.

			cal.add(Calendar.DATE, 1);

			return cal;

		}

		// EOF midnightToday()

		/**
		 * Return the number of milliseconds to sleep before sweeping.
		 */

		public long getSleepTime() {

			long now = System.currentTimeMillis();

			long next = nextSweep.getTime().getTime();

			// Clamped to zero because Thread.sleep throws IllegalArgumentException for a negative
			// time, which happens when the target has already passed.
			return Math.max(next - now, 0);

		}

		/**
		 * This is what gets executed when the thread is run. It loops
		 * indefinitely, sleeping until the next sweep time.
		 */

		public void run() {

			while (true) {

				try {

					// If the sleep is interrupted, nextSweep is not advanced, and the next pass
					// sleeps toward the same target again.
					Thread.sleep(getSleepTime());
					if (doSweep) {
						sweepAll();
					}
					// The next sweep is advanced by exactly one day from the scheduled time, not
					// from when the sweep finished, so it stays just after midnight.
					nextSweep.add(Calendar.DAY_OF_MONTH, 1);

				} catch (InterruptedException ex) {

				}

			}

		}

		/**
		 * Sweep all events from BillingManager's counters and send
		 * DelayedBillingEvents to the server containing these counts.
		 */

		public void sweepAll() {

			LOG.debug("Sweeping all billing event counts...");

			// One random delay is shared by every count in this sweep. delayRange is in minutes
			// and must be positive, or nextInt throws. For example, 300 minutes allows delays from
			// 0 to 17,999,999 ms. Above 35791 minutes the int product overflows.
			long delayMillis = randomGenerator.nextInt(delayRange * 60 * 1000);

			// sweep entire eventDomains hashmap. This will be a synchronous op

			synchronized (eventDomains) {

				// This lock only blocks recordEvent when it adds a new domain. Increments on
				// existing counters continue during the sweep.
				Iterator domains = eventDomains.keySet().iterator();

				// each domain

				while (domains.hasNext()) {

					String domain = (String) domains.next();

					LOG
					.debug(new StringBuffer().append(

							"Sweeping events for domain: ").append(domain)
							.toString());

					// each domains map of counters.

					Map eventCounts = (Map) eventDomains.get(domain);

					// wrap it up and send the event out.

					Iterator eventtypes = eventCounts.keySet().iterator();

					while (eventtypes.hasNext()) {

						String fulleventtype = (String) eventtypes.next();

						// The last colon is used, so a type name that contains ':' stays whole.
						// For example, "a:b:1.0" gives type "a:b" and version "1.0".
						int versionSeperator = fulleventtype.lastIndexOf(':');

						String eventtype = fulleventtype.substring(0,
								versionSeperator);

						String eventVersion = fulleventtype

						.substring(versionSeperator + 1);

						EventCounter counter = (EventCounter) eventCounts

						.get(fulleventtype);

						// The value returned by clear() is the count reported for the day.
						int count = counter.clear();

						// Only positive counts are sent; a zero counter produces no event.
						if (count > 0) {

							DelayedBillingEvent event = new DelayedBillingEvent(
									eventtype, eventVersion, domain, count,
									delayMillis);

							messageClient.sendDelayed(event);

						}

					}

				}

			}

			// One millisecond past the delay given to every count, so the sweep marker is
			// scheduled after all of this sweep's counts.
			BillingSweepEvent sweepEvent = new BillingSweepEvent(delayMillis + 1);

			messageClient.sendDelayed(sweepEvent);

		} // EOF sweepAll()

	} // EOF class DailySweeper

	/**
	 * Class for delivering billing event counts to the Server. (It sends them
	 * across the message conduit.
	 */

	class BillingMessageConduit implements BillingEventListener {

		/** The client which facilitates sending of messages.*/
		MessageClient messageClient = MessageClient.getInstance();

		/**
		 * A Billing event has been dispatched; send it to the Server.
		 *
		 * @param be   - The event.
		 */

		public void billingEventDispatched(BillingEvent be) {

			messageClient.send(be, true);

		}

	}

	/**
	 * Class for handling event definition updates. This allows the definitions
	 * to be updated nightly, and thus new events told about. If the events have
	 * not changed, then no update changes are made.
	 */

	class EventDefnUpdater implements Runnable {

		/**	 The url to perform the updates from.*/
		private String eventDefnURLString = null;

		/**	 Event update time.*/
		private long eventDefnUpdateTime = 23 * 60 * 60 * 1000; // Default this
		// to 23 hours

		/**	 Background thread to perform the updates.*/
		private Thread updaterThread;

		/**	 Flag set when the thread is running.*/
		private boolean isRunning = false;

		/**
		 * Constructor.  the updater thread is not started until start is called.
		 */
		EventDefnUpdater() {

			LOG
			.debug("BillingManager: event definition updater initializing...");

			try {

				eventDefnURLString = SignedObjectUtils

				.getDefaultSignedProperties().getProperty(
						"billing.eventdefn.url");

				// If the signed properties give no URL, or only whitespace, the file URL for
				// "billing" is used instead.
				if (StringUtils.isEmptyIgnoreWhitespace(eventDefnURLString)) {

					eventDefnURLString = FileRequestUtils

					.getFileURL("billing");

				}

				// Set up our thread
				updaterThread = new Thread(this, "EventDefnUpdater");

				// A daemon thread, so it does not keep the JVM alive.
				updaterThread.setDaemon(true);

			} catch (SecurityException ex) {
				// If we can't pull up the string, we can't do much. We will
				// stay here with a null URL and do nothing.
				LOG
				.fatal(

						"Could not determine url for billing event definition.  You may need a new properties.sss file.");

				// After this failure, eventDefnURLString stays null.
				LOG.error(ex);
			}
			LOG.debug("BillingManager: event definition updater initialized.");

		}

		/**
		 * Start the updater thread if it is not already started.  The events
		 * will be loaded first.  Without Internet access the definitions are
		 * loaded once and no thread is started.
		 */
		void start() {

			Properties signedProperties = SignedObjectUtils.getDefaultSignedProperties();

			// A missing property defaults to "True", so an installation is treated as online
			// unless the property explicitly says otherwise.
			boolean canSeeInternet = Boolean.valueOf(signedProperties.getProperty("installation.canSeeInternet", "True")).booleanValue();

			if (!canSeeInternet) {

				// When offline, definitions are loaded once from the local file and no updater
				// thread runs.
				loadBillingEventDefn(false);

			} else {
				if (!isRunning) {
					loadBillingEventDefn(true);
					updaterThread.start();
					isRunning = true;
					LOG
					.debug("BillingManager: event definition updater started.");
				}
			}

		}

		/**
		 * This is the main thread loop.  It sleeps for updateTime.  Every
		 * update time the definitions are loaded.
		 */

		public void run() {

			while (true) {
				try {
					LOG

					.debug(new StringBuffer().append(

							"EventDefnUpdater: next update in: ").append(

									eventDefnUpdateTime).toString());
					LOG
					.debug(new StringBuffer().append(

							"EventDefnUpdater: next update from: ").append(

									eventDefnURLString).toString());
					Thread.sleep(eventDefnUpdateTime);
				} catch (InterruptedException ex) {
				}
				// Catching InterruptedException clears the thread's interrupt flag, so this check
				// is false after an interrupt. An update() call therefore leads to a load here as
				// well as in the caller.
				if (!updaterThread.isInterrupted()) {
					loadBillingEventDefn(true);
				}

			}

		}

		/**
		 * This updates the definitions.  You can call this at any time.  It is
		 * possible that this could be in the middle of an update anyway, so very
		 * likely the previous attempt would be ignored with the most recent
		 * taking effect.
		 */

		public void update() {

			// Waking the sleeping thread also restarts its wait, so the next scheduled load is a
			// full eventDefnUpdateTime after this call.
			updaterThread.interrupt();

			loadBillingEventDefn(true);

		}

		/**
		 * This method loads in the billing event definition from the web. Much
		 * of this has to deal with XML DOM navigation.  Throws out errors if
		 * the config file is malformed.
		 */

		private void loadBillingEventDefn(boolean canSeeInternet) {

			LOG
			.debug(new StringBuffer().append(

					"EventDefnUpdater: Loading event definitions from: ")
					.append(eventDefnURLString).toString());
			Document eventDefn = null;
			String url = null;
			try {

				if (eventDefnURLString.indexOf('?') > -1) {

					url = new StringBuffer().append(eventDefnURLString)
					.append("&origination=").append(
							com.ixrotia.common.Installation

							.getSerialNumber()).toString();

				} else {

					url = new StringBuffer().append(eventDefnURLString)
					.append("?origination=").append(
							com.ixrotia.common.Installation

							.getSerialNumber()).toString();

				}
				// Billing shouldn't run on one thread and get stuck if there is
				// a problem with the definition server or the Internet

				String xmlString = null;
				if (canSeeInternet) {

					xmlString = com.ixrotia.common.WebData

					.getString(eventDefnURLString, 60000);

				}

				// The local file is used only when no definitions have been loaded yet, for
				// example at startup with no network. Once definitions exist, a failed fetch keeps
				// them.
				if (eventDefinitions == null

						&& (xmlString == null || xmlString.length() == 0)) {

					// if there is a problem retrieving web data and we
					// don't have any definitions yet, load it from file
					//
					// this would be true if eps was just starting up and
					// there was no Internet connection available
					LOG

					.debug(

					"BillingManager: Attempting to load default billing event definitions from local filesystem...");

					eventDefn = loadDefinitionsFromFile();

				}

				if (xmlString != null && xmlString.length() > 0) {

					eventDefn

					= com.ixrotia.dom.DOMUtils

					.getXMLDocumentFromText(xmlString);

				} else {

					// This is thrown even when the document was just loaded from file. eventDefn
					// keeps that document, and the second try block below still parses it, so the
					// throw only produces an error log.
					throw new Exception(
					"BillingManager: WebData returned a null or empty string for event definition file!");

				}

			} catch (Exception ex) {

				LOG
				.error(new StringBuffer()

				.append(

						"BillingManager: Could not load billing event definitions from ").append(

								url).append(" -- ")

								.append(ex.getMessage()).toString());

				LOG.error(ex);

			}

			try {

				// A failed fetch after definitions already exist leaves eventDefn null. The throw
				// sends control to the outer catch, which keeps the current maps and shortens the
				// next retry to five minutes.
				if (eventDefn == null) {

					throw new NullPointerException(
					"Event definition could not be retrieved.");

				}

				Element root = com.ixrotia.dom.DOMUtils

				.getRoot(eventDefn);

				Map newEventDefinitions = new HashMap();

				Map newThresholds = new HashMap();

				Set newOmittedEvents = new HashSet();

				// setup final navigation for the file

				NodeList eventTypeElements = root

				.getElementsByTagName("EPSEvents:BillingEventDefinition");

				// Loop through the event definitions assigning values until done

				for (int i = 0; i < eventTypeElements.getLength(); i++) {

					Element eventTypeElement = (Element) eventTypeElements

					.item(i);

					String eventTypeName = eventTypeElement

					.getAttribute("EPSEvents:name");

					String eventVersion = eventTypeElement

					.getAttribute("EPSEvents:version");

					String fullEventTypeName = getFullEventTypeName(

							eventTypeName, eventVersion);

					LOG

					.debug(new StringBuffer()

					.append(

							"EventDefnUpdater: Loading event definition for: ").append(

									fullEventTypeName).toString());

					String ommitString = eventTypeElement

					.getAttribute("EPSEvents:omit");

					// Only a value of "true", ignoring case, omits the event type.
					if (ommitString != null

							&& Boolean.valueOf(ommitString).booleanValue()) {

						// this event is explicitly to be omitted from the
						// collection set

						newOmittedEvents.add(fullEventTypeName);

						LOG.debug(new StringBuffer()

						.append(

								"EventDefnUpdater: Omitting event type ").append(

										fullEventTypeName).toString());

					}

					String eventTypeThreshold = eventTypeElement

					.getAttribute("EPSEvents:threshold");

					// An absent attribute comes back from DOM as "", which makes the Integer
					// constructor throw NumberFormatException. The outer catch then discards the
					// whole file, and no definitions are swapped in.
					newThresholds.put(fullEventTypeName, new Integer(

					eventTypeThreshold));

					// Should this event be autosaved?
					if (new Boolean(eventTypeElement

					.getAttribute("EPSEvents:autosave")).booleanValue()) {

						// This set is added to on every load and never rebuilt, unlike the three
						// collections swapped in below.
						autosaveEvents.add(fullEventTypeName);

					}

					// Load up the custom field data

					Set customFields = new HashSet();

					NodeList customFieldElements = eventTypeElement

					.getElementsByTagName("EPSEvents:CustomField");

					for (int j = 0; j < customFieldElements.getLength(); j++) {

						Element customFieldElement = (Element) customFieldElements

						.item(j);

						// The custom field name is the element's text content.
						String customFieldName = com.ixrotia.dom.DOMUtils

						.getContents(customFieldElement);

						customFields.add(customFieldName);

					}

					newEventDefinitions.put(fullEventTypeName,

							customFields);

				}

				// Swap in the new definitions

				synchronized (BillingManager.this) {
					eventDefinitions = newEventDefinitions;
					thresholds = newThresholds;
					omittedEvents = newOmittedEvents;
				}

				// set the autosave delay
				try {
					// The attribute is in seconds. For example, 240 becomes 240000 ms. An absent
					// attribute reads as "", which fails to parse, so the default of 240 seconds
					// is used.
					int autosaveDelay = Integer.parseInt(root

					.getAttribute("EPSEvents:autosave-delay"));
					setAutosaveDelay(autosaveDelay * 1000);
				} catch (NumberFormatException nfex) {
					LOG.error("No valid autosave-delay specified.  Using default.");
					setAutosaveDelay(DEFAULT_AUTOSAVE_DELAY * 1000);
				}

				// Get and clean up the URL we will use to get the next updates

				String newEventDefnURLString = root

				.getAttribute("EPSEvents:update-url");

				if (newEventDefnURLString != null

						&& newEventDefnURLString.length() > 0) {

					eventDefnURLString = newEventDefnURLString;

				}

				// Same thing, clean up the update interval

				try {
					// The attribute is in minutes. For example, 1380 gives 82,800,000 ms, the same
					// as the 23-hour starting value. If it is absent or unparsable, the previous
					// value is kept, including a five-minute retry set by an earlier failure.
					eventDefnUpdateTime = Long.parseLong(root

					.getAttribute("EPSEvents:update-delay"))

					* 1000 * 60; // mins->MilliSecs
				} catch (NumberFormatException nfex) {
				} // Do nothing - assume no change

				// Clean up the sweep delay range
				// default if not properly defined

				try {
					// An absent or unparsable value resets the range to the default of 300
					// minutes.
					delayRange = Integer.parseInt(root

					.getAttribute("EPSEvents:sweep-delay-range")); // minutes
				} catch (NumberFormatException nfex) {
					delayRange = DEFAULT_DELAY_RANGE;
				}
				// Read whether the daily sweep is suppressed

				try {
					// An absent attribute reads as "", which is false, so sweeping stays on.
					boolean suppressSweep = Boolean.valueOf(root
							.getAttribute("EPSEvents:suppress-sweep"))
					.booleanValue();

					sweeper.setSweep(!suppressSweep);

				} catch (Exception ex) {
					LOG
					.debug(

					"BillingManager: Exception while reading value suppress-sweep from event definition file.  Sweep will be turned on.");
					sweeper.setSweep(true);
				}
			} catch (Exception ex) {
				// If something goes wrong, we default to 5mins and log
				// issues

				eventDefnUpdateTime = 5 * 60 * 1000;

				LOG

				.error(new StringBuffer()

				.append(

						"BillingManager: Exception while processing the billing event definition file.  Will retrieve again in: ").append(

								eventDefnUpdateTime).toString());

				LOG.error(ex);

				LOG.error(new StringBuffer().append(

						"Exception Message: ").append(ex.getMessage())

						.toString());

			}

		}

		// EOF loadBillingEventDefn()

		/**
		 * This method loads in the billing event definition from a default
		 * file stored in the system folder.
		 *
		 * @return the loaded document.
		 */

		public Document loadDefinitionsFromFile() {

			// get the file

			java.io.File defaultDefinitionsFile = new java.io.File(

			com.ixrotia.common.Installation.system_dir,

			"default_event_definitions.sss");

			try {

				// load the string

				java.io.FileInputStream fis

				= new java.io.FileInputStream(defaultDefinitionsFile);

				// The file content is read through the signed-object reader. A null string yields
				// no document, and any exception is logged and also returns null.
				String xmlString = com.ixrotia.common.internal.SignedObjectUtils

				.getSignedString(fis);

				fis.close();

				if (xmlString == null) {

					return null;

				} // make the doc

				return com.ixrotia.dom.DOMUtils

				.getXMLDocumentFromText(xmlString);

			} catch (Exception ex) {

				LOG
				.error("BillingManager:  Error loading default event definitions from file.");

				LOG.error(ex);

			}

			return null;

		}

		// EOF loadDefinitionsFromFile()

	}

	// EOF class EventDefnUpdater

	/**
	 * an inner class that will fire off an event every period x of time to
	 * perform a "partial save" of all the events that need to be autosaved out
	 * to the metastore. This way, we don't lose the event count in case the
	 * server crashes.
	 *
	 */

	class PartialCountSaver implements ActionListener {

		/** metastore document to be used.*/
		String PARTIAL_COUNT_DOCUMENT_NAME = "partial";

		/**
		 * Default constructor creates a PartialCountSaver
		 */

		public PartialCountSaver() {

			LOG.debug("BillingManager: partial count saver initializing...");

			com.ixrotia.metastore.MetaStore

			.getDefaultMetaStore().createPath(

					BILLING_METASTORE_FOLDER);

			com.ixrotia.metastore.MetaStoreDocument partialCountDocument =

				com.ixrotia.metastore.MetaStore

				.getDefaultMetaStore()

				.getDocument(BILLING_METASTORE_FOLDER,

						PARTIAL_COUNT_DOCUMENT_NAME, true);

			// Retrieve the autosaved events from metastore, if they exist

			try {

				LOG.debug("BillingManager: Loading Autosaved events...");

				// This runs from a field initializer, during construction and before init(). It
				// relies on eventDomains being declared, and so initialized, earlier in the class.
				// If the stored object is missing, the empty map replaces the null; if reading or
				// the HashMap cast throws, the empty map from the field initializer stays.
				eventDomains = (HashMap) partialCountDocument.getObject();

				if (eventDomains == null) {

					LOG

					.debug("BillingManager: No Autosaved events to be loaded.");

					eventDomains = new HashMap();

				}

			} catch (Exception ex) {

				LOG.error(ex);

			}

			LOG.debug("BillingManager: partial count saver initialized.");

		}

		/**
		 * Called by the Timer when the delay period elapses.
		 */

		public void actionPerformed(ActionEvent ae) {

			LOG.debug("BillingManager - Autosave all");

			savePartialCounts();

		}

		/**
		 * Saves the autosaved events out to a metastore document.
		 */

		public void savePartialCounts() {

			// Save those events that need to be partially saved, i.e. those not
			// omitted from collection.
			// Events must also be autosaved.

			HashMap saveMap = new HashMap();

			// This is invoked by a Swing Timer, so it runs on the Swing event-dispatch thread and
			// does not take the eventDomains lock.
			Iterator domains = eventDomains.keySet().iterator();

			while (domains.hasNext()) {

				String domain = (String) domains.next();

				Map events = (Map) eventDomains.get(domain);

				HashMap saveEvents = new HashMap();

				Iterator counts = events.keySet().iterator();

				while (counts.hasNext()) {

					String eventTypeName = (String) counts.next();

					// autosaveEvents holds full "name:version" keys, the same keys the counters
					// are stored under.
					if (autosaveEvents.contains(eventTypeName)) {

						EventCounter counter = (EventCounter) events

						.get(eventTypeName);

						saveEvents.put(eventTypeName, counter

						.clone());

					}

				}

				// Domains with no autosaved events are left out. Each save replaces the whole
				// stored document, so it reflects only this pass.
				if (saveEvents.size() > 0) {
					saveMap.put(domain, saveEvents);
				}
			}

			// Save the counts to the metastore
			com.ixrotia.metastore.MetaStore.getDefaultMetaStore()

			.storeDocument(BILLING_METASTORE_FOLDER,

					PARTIAL_COUNT_DOCUMENT_NAME, saveMap);

		}

	}

	// EOF class PartialCountSaver

}

// EOF BillingManager
