package com.ixrotia.topic.internal;

import com.ixrotia.topic.Subscriber;
import com.ixrotia.topic.TopicMessage;
import com.garderen.portal.log.LogWrapper;

/**
 * <code>PerformanceSubscriber<code> is used for simple performance testing.
 * <p>
 * Instructions for using <code>PerformanceSubscriber<code> and testing the performance:
 * <br> publish the following message:
 * <p>
 * <code>
 * TopicMessage tm = new TopicMessage("test.performance.TopicMessage")<br>
 * tm.setProperty(PerformanceSubscriber.SEND_TIME, new Long(System.currentTimeMillis());<br>
 * TopicManager.getInstance().publish(tm);<br>
 * </code>
 * <p>
 * the following will be logged:<br>
 * 
 * ==============================PerformanceSubscriber========================<br>
 * elapsed time to publish and deliver message= 10(ms)<br>
 * 
 * <p>
 * if you send a bunch of messages:<br>
 * <EM> NOTE: you have to know how many you will send </code><br>
 * publish the following messages:<br>
 * 
 * first milestone:<br>
 * <code>
 * TopicMessage tm = new TopicMessage("test.performance.StartTopicMessage")<br>
 * tm.setProperty(PerformanceSubscriber.START_TIME, new Long(System.currentTimeMillis());<br>
 * tm.setProperty(PerformanceSubscriber.NUMBER_OF_MESSAGES, new Integer(howManyYouWillSend));<br>
 * TopicManager.getInstance().publish(tm);<br>
 * </code>
 *  
 */
public class PerformanceSubscriber implements Subscriber {
    
	/**
	 * The category string places this logger with the rest of topic.internal.
	 */
	private static final LogWrapper LOG =
		new LogWrapper(PerformanceSubscriber.performanceSubscriberClass == null ? (PerformanceSubscriber.performanceSubscriberClass =
	    PerformanceSubscriber.classForName("com.ixrotia.topic.internal.PerformanceSubscriber"))
	    : PerformanceSubscriber.performanceSubscriberClass,
	    "com.ixrotia.topic.internal");

    /**
     * this assumes the sent time will be the key for a Long time
     */
    public static final String SEND_TIME = "perfromance_test_send_time";
    /**
     * there must be a LAST_MESSAGE key
     */
    public static final String LAST_MESSAGE = "last_message";
    /**
     * there must be a START_TIME key
     */
    public static final String START_TIME = "start_time_for_first_sent_message";
    /**
     * this assumes you know how many you are sending
     */
    public static final String NUMBER_OF_MESSAGES = "number_of_messages";
    /**
     * The value must be an Integer. It is only logged, never computed.
     */
    public static final String NUMBER_OF_SUBSCRIBERS = "number_of_subscribers";

    /*
     *  (non-Javadoc)
     * 
     * @see com.ixrotia.topic.Subscriber#onMessage(com.ixrotia.topic.TopicMessage)
     */
    public void onMessage(TopicMessage message) {
        // The SEND_TIME and LAST_MESSAGE blocks are independent, so one message may trigger both.
        if (message.getMap().get(SEND_TIME) != null) {
            // The value must be a Long in milliseconds. Any other type throws ClassCastException,
            // which Consumer logs.
            long sendTime = ((Long) message.getMap().get(SEND_TIME)).longValue();

            // The elapsed time covers queue waiting and delivery to subscribers earlier in the
            // list. It is based on wall-clock time, so a clock change can make it negative.
            long deliveryTime = System.currentTimeMillis() - sendTime;
            LOG
                    .info("==============================PerformanceSubscriber========================");
            LOG.info("elapsed time to publish and deliver message= "
                    + deliveryTime + "(ms)");
        }

        // Totals are logged only by the message carrying LAST_MESSAGE, and only when it also
        // carries START_TIME. Only the presence of LAST_MESSAGE is checked, not its value.
        if (message.getMap().get(LAST_MESSAGE) != null
                && message.getMap().get(START_TIME) != null) {
            long startTime = ((Long) message.getMap().get(START_TIME)).longValue();
            long totDeliveryTime = System.currentTimeMillis() - startTime;
            LOG.info("elapsed time to publish and deliver all messages = "
                    + totDeliveryTime + "(ms)");

            // NUMBER_OF_MESSAGES must be an Integer.
            if (message.getMap().get(NUMBER_OF_MESSAGES) != null) {
                int numberOfMessages = ((Integer) message.getMap().get(
                        NUMBER_OF_MESSAGES)).intValue();
                // For example, a start of 1000 ms, a current time of 3000 ms and 100 messages give
                // 20 ms. Integer division truncates, and zero messages throws ArithmeticException.
                long averageDeliveryTime = (System.currentTimeMillis() - startTime)
                        / numberOfMessages;
                LOG.info("average time to publish and deliver message = "
                        + averageDeliveryTime + "(ms)");
                LOG.info("Total number of messages: " + numberOfMessages);
            }

            if (message.getMap().get(NUMBER_OF_SUBSCRIBERS) != null) {
                int numberOfSubscribers = ((Integer) message.getMap().get(
                        NUMBER_OF_SUBSCRIBERS)).intValue();

                LOG.info("number of subscribers to topic = "
                        + numberOfSubscribers);

            }
        }
    }
    
    /**
     * Loads the class by name for the LOG field. A missing class becomes NoClassDefFoundError.
     */
    static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
	
	static Class performanceSubscriberClass;
    
}
