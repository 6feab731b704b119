/*
 * Process-wide singleton that records when the rate interval began. start() stamps the current
 * time and may be called again to restart the interval.
 */
package com.synelix.commonlib;

import java.util.Date;

/**
 * Remembers when the rate timer was started, so the rate dialog waits an interval of use.
 */
class RateTimer {
    private static RateTimer instance;
    private Date startTime;

    static synchronized RateTimer getInstance() {
        if (instance == null) {
            instance = new RateTimer();
        }
        return instance;
    }

    void start() {
        startTime = new Date();
    }

    /**
     * False until start() has been called.
     */
    boolean isIntervalPassed(Date now, int intervalMillis) {
        // The bound is inclusive. A start at 10 000 ms, now at 70 000 and an interval of 60 000
        // give 60 000 >= 60 000, so the result is true.
        return startTime != null && now.getTime() - startTime.getTime() >= intervalMillis;
    }
}
