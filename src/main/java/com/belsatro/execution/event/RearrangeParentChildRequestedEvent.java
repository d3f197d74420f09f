package com.belsatro.execution.event;

import com.belsatro.execution.dto.result.TestEntityExecutionResult;

/** Data of "EXECUTION_V2/ON_REARRANGE_PARENT_CHILDREN_REQUESTED": move a row next to its anchor child. */
public record RearrangeParentChildRequestedEvent(TestEntityExecutionResult result, String anchorChildId) {
}
