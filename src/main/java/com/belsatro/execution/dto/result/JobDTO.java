/*
 * Copies the id, name, status and failure reason of an execution step into public final fields,
 * with its children kept to one level, and renders them as text for logs and events.
 */
package com.belsatro.execution.dto.result;

import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.model.steps.EntityExecution;
import com.belsatro.execution.model.steps.TestExecutionStep;
import com.belsatro.execution.model.steps.TestReportingPhase;

import java.util.List;

/** Snapshot of a job for the UI: the step and its direct children. */
public class JobDTO {

    public final String id;

    public final String name;

    public final ExecutionJobStatus status;

    public final String failedReason;

    public final List<JobDTO> children;

    private JobDTO(TestExecutionStep step, List<? extends TestExecutionStep> children) {
        this.id = step.getId();
        this.name = step.getName();
        this.status = step.getExecutionJobStatus();
        this.failedReason = step.getJobFailedReason().orElse(null);
        // Each child is built with an empty child list, so grandchildren are dropped;
        // Stream.toList gives an unmodifiable list.
        this.children = children.stream().map(child -> new JobDTO(child, List.of())).toList();
    }

    public static JobDTO fromEntityExecution(EntityExecution execution) {
        return new JobDTO(execution, execution.getChildren());
    }

    public static JobDTO fromReportingPhase(TestReportingPhase reportingPhase) {
        return new JobDTO(reportingPhase, reportingPhase.getChildren());
    }

    @Override
    public String toString() {
        // For example, a failed job with one finished child prints as "name: FAILED (reason)
        // [child: COMPLETED]"; the reason and the child list are left out when absent.
        return name + ": " + status + (failedReason != null ? " (" + failedReason + ")" : "")
                + (children.isEmpty() ? "" : " " + children);
    }
}
