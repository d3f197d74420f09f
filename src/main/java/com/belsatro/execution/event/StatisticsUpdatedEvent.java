/*
 * Record pairing a session id with a statistics snapshot; the of factory just forwards to the
 * canonical constructor.
 */
package com.belsatro.execution.event;

import com.belsatro.execution.dto.result.Statistics;

/** Data of "EXECUTION_V2/ON_TEST_STATISTICS_UPDATED". */
public record StatisticsUpdatedEvent(String sessionId, Statistics statistics) {

    public static StatisticsUpdatedEvent of(String sessionId, Statistics statistics) {
        return new StatisticsUpdatedEvent(sessionId, statistics);
    }
}
