/*
 * Two flags fixed per run: whether UI events are published and whether the IDE console is
 * suppressed.
 */
package com.belsatro.execution.dto.request;

import com.kms.katalon.core.model.RunningMode;

public class ExecutionEventConfiguration {

    private final boolean publishUIEvents;

    private final boolean suppressIDEConsole;

    public ExecutionEventConfiguration(boolean publishUIEvents, boolean suppressIDEConsole) {
        this.publishUIEvents = publishUIEvents;
        this.suppressIDEConsole = suppressIDEConsole;
    }

    /** UI events only when there is a UI, i.e. not in console mode. */
    public static ExecutionEventConfiguration executionConfig(RunningMode runningMode) {
        // A null running mode counts as having a UI, so UI events are published; console
        // suppression is always off from this factory.
        return new ExecutionEventConfiguration(runningMode == null || !runningMode.isConsole(), false);
    }

    public boolean isPublishUIEvents() {
        return publishUIEvents;
    }

    public boolean isSuppressIDEConsole() {
        return suppressIDEConsole;
    }
}
