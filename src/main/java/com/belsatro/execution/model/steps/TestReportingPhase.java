/*
 * A reporting phase step that keeps its reporting steps in the order they were added; the
 * copy-on-write list lets one thread add a child while others iterate the view from getChildren,
 * which is read-only and shows later additions.
 */
package com.belsatro.execution.model.steps;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TestReportingPhase extends TestExecutionStep {

    private final List<TestExecutionStep> children = new CopyOnWriteArrayList<>();

    @Override
    public String getName() {
        return "Reporting";
    }

    public List<TestExecutionStep> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void addChild(TestExecutionStep step) {
        children.add(step);
    }
}
