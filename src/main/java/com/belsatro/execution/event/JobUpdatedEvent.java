/*
 * Record pairing a session id with a job snapshot; withJob simply calls the canonical constructor.
 */
package com.belsatro.execution.event;

import com.belsatro.execution.dto.result.JobDTO;

/** Data of "EXECUTION_V2/ON_JOB_UPDATED". */
public record JobUpdatedEvent(String sessionId, JobDTO job) {

    public static JobUpdatedEvent withJob(String sessionId, JobDTO job) {
        return new JobUpdatedEvent(sessionId, job);
    }
}
