package com.ixrotia.mws.service.version1_0;

import com.ixrotia.mws.model.version1_0.ConfigurationDescriptorResponse;
import com.ixrotia.mws.service.MWSCommunicationService;
import com.ixrotia.mws.service.MWSCommunicationServiceManager;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.portalbeans.PortalBeanPersistificationException;
import com.ixrotia.portalbeans.beans.mwsbean.MWSBean;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;

class TaskThread extends Thread {
    /**
     * The class is resolved once through classForName and cached in taskThreadClass, which is
     * still null at this point.
     */
    private static final LogWrapper LOG=new LogWrapper(
                                                  (TaskThread.taskThreadClass == null ? (TaskThread.taskThreadClass = classForName("com.ixrotia.mws.service.version1_0.TaskThread")) : TaskThread.taskThreadClass), 
                                                  "com.ixrotia.mws.service.version1_0");
    
    
   public static final long PULSE_PERIOD = 60000; //how often we 'wake up' just to collect all events within time = PULSE period of the next event
   private TaskQueue queue;
   static Class taskThreadClass;

    public TaskThread(TaskQueue queue) {
        this.queue = queue;
    }

    public void run() {
        // The loop never exits. Each pass merges new entries, then either runs every due task or
        // sleeps.
        while (true) {
            queue.rescheduleFromEntryQueue();
            // If the head's time equals the pulse, nextDueTask returns null here. The next pass,
            // with a newer pulse, runs that task.
            if (queue.getNextTaskTime() <= queue.getCurrentPulse()) {
                Task task;
                while ((task = queue.nextDueTask()) != null) {
                    // A RuntimeException from one task is logged and the remaining due tasks still
                    // run. Errors are not caught.
                    try {
                        doOperation(task.getBeanID());
                    } catch (RuntimeException re) {
                        //keep the task thread alive if an operation throws
                        LOG.error("MWS System caused error during operation execution", re);
                    }
                }
            } else {
                //wait out another pulse period or the next running period, whichever is earliest
                long sleepTime = queue.getNextTaskTime() - queue.getCurrentPulse();
                // A task 5000 ms after the pulse gives a 5000 ms sleep. With no tasks
                // (Long.MAX_VALUE) the sleep is capped at 60000.
                sleepTime = sleepTime > PULSE_PERIOD ? PULSE_PERIOD : sleepTime;
                try {
                    // addTask interrupts this sleep so the loop runs again and merges the new
                    // entry at once.
                    Thread.sleep(sleepTime);
                } catch (InterruptedException inter) {
                    LOG.debug("MWS TaskThread Pre-emptively interupted at " + new Date());
                }
            }
        }
    }

    private void doOperation(int beanID) {
        MWSBean bean = (MWSBean) PortalBeanManager.getBean(beanID);
        if (bean != null) {
            ConfigurationDescriptorResponse config = (ConfigurationDescriptorResponse) bean.getConfigurationDescriptorResponse();
            long nextConfigUpdateTime = bean.getConfigLastUpdateTime() + config.getDataRefreshPeriod();
            // The configuration is refreshed when the bean asks for redirection or its refresh
            // period has run out. Last update 1000, period 500, pulse 2000: refresh.
            if (bean.requiresRedirection() || nextConfigUpdateTime < queue.getCurrentPulse()) {
                MWSCommunicationService service = MWSCommunicationServiceManager.getMWSCommunicationService(bean.getCommsServiceID());
                if (service.updateConfigurationDescriptor(bean) == false) {
                    //so if the configuration descriptor was not updated, then we will bail from this operation
                    //if they DID connect, the description changes wont matter to a disabled instance anyway.
                    return;
                }
                //to ensure that factoring in possible service id change, due to redirection, need to make sure the instance is not saved as enabled
                bean.makeMWSEnabled(MWSBean.REASON_CODE_REDIRECTING);
                try {
                    // A failed save is logged at info, and the enable step below still runs.
                    bean.save();
                } catch (PortalBeanPersistificationException pbpe) {
                    LOG.info("MWS bean " + bean.getID() + " did not save when attempting" + " to " + "store new configuration descriptor: " + pbpe.toString());
                }
                
            }
            // if an upgrade is required or it is disabled, now ask to reenable
            if (bean.isUpgradeRequired() || bean.getMajorDisabledReasonCode() != MWSBean.REASON_CODE_NONE) {
                // does its own save
                bean.attemptToEnable();
            }

        }
    }

    //resolves a class by name for the logger
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an Error, so class initialisation fails instead of creating
            // a logger with no class.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
