/*
 * Immutable pairing of a bean ID with the absolute time its event is due, which TaskQueue orders
 * by that time.
 */
package com.ixrotia.mws.service.version1_0;

//Simple bean style data holder.
    class Task {
        private int beanID;
        private long eventTime;

        public Task(int beanID, long eventTime) {
            this.beanID = beanID;
            this.eventTime = eventTime;
        }

        public int getBeanID() {
            return beanID;
        }

        public long getEventTime() {
            return eventTime;
        }
    }
