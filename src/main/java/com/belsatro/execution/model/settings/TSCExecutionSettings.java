/*
 * Settings for a collection run: a session id, a delay between instances, and an optional failure
 * limit that stays empty unless it is set.
 */
package com.belsatro.execution.model.settings;

import java.util.Optional;

public class TSCExecutionSettings {

    private String executionSessionId;

    private int delayBetweenInstances;

    /**
     * Empty means no limit was given, a state that a plain int could not express.
     */
    private Optional<Integer> maxFailedTests = Optional.empty();

    public String getExecutionSessionId() { return executionSessionId; }

    public void setExecutionSessionId(String v) { this.executionSessionId = v; }

    public int getDelayBetweenInstances() { return delayBetweenInstances; }

    public void setDelayBetweenInstances(int v) { this.delayBetweenInstances = v; }

    public Optional<Integer> getMaxFailedTests() { return maxFailedTests; }

    public void setMaxFailedTests(Optional<Integer> v) { this.maxFailedTests = v; }
}
