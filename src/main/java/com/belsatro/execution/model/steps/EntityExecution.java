/*
 * Builds the execution tree. Each node has a fixed entity id and name, a parent link set when it
 * is added as a child, and a concurrent list of children. A status change stamps a start date on
 * the first move to RUNNING and an end date on the move to a final state, after which the status
 * no longer changes. A node's test result is folded from its children's results, and a node
 * without children has no result unless a subclass overrides getTestResult. The session id is
 * looked up at the root, and onPlanTerminated walks the whole subtree, terminating each node that
 * is still open.
 */
package com.belsatro.execution.model.steps;

import com.belsatro.execution.model.ExecutionJobStatus;
import com.belsatro.execution.model.ExecutionTestResult;
import com.kms.katalon.entity.file.FileEntity;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/** A node of the execution tree: collection, suite, suite attempt, test case, test case attempt. */
public abstract class EntityExecution extends TestExecutionStep {

    private final String entityId;

    private final String name;

    /**
     * CopyOnWriteArrayList lets the result and termination walks iterate over a snapshot while
     * another thread is still adding children.
     */
    private final List<EntityExecution> children = new CopyOnWriteArrayList<>();

    private volatile EntityExecution parent;

    private volatile Date startDate;

    private volatile Date endDate;

    private volatile boolean terminatedByPlan;

    protected EntityExecution(String entityId, String name) {
        this.entityId = entityId;
        this.name = name;
    }

    protected EntityExecution(FileEntity entity) {
        // A null entity yields a null id and name instead of failing.
        this(entity != null ? entity.getIdForDisplay() : null, entity != null ? entity.getName() : null);
    }

    /** The id of the executed entity, e.g. "Test Cases/A". */
    public String getEntityId() {
        return entityId;
    }

    @Override
    public String getName() {
        return name;
    }

    public EntityExecution getParentEntityExecution() {
        return parent;
    }

    public List<EntityExecution> getChildren() {
        // A read-only view over the live list, so children added later still appear in it.
        return Collections.unmodifiableList(children);
    }

    /**
     * The parent is set before the child is added. A thread that finds the child in the concurrent
     * list therefore also sees the volatile parent link.
     */
    protected void addChild(EntityExecution child) {
        child.parent = this;
        children.add(child);
    }

    /**
     * Keeps only the children of the given type, in their original order, and returns them as an
     * unmodifiable list.
     */
    protected <T> List<T> childrenOf(Class<T> type) {
        return children.stream().filter(type::isInstance).map(type::cast).toList();
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    @Override
    public synchronized void updateJobStatus(ExecutionJobStatus status, String failedReason) {
        // Dates are stamped only while this node is not yet final. For example, PENDING to RUNNING
        // at t1 sets startDate to t1, RUNNING to FAILED at t2 sets endDate to t2, and a later
        // TERMINATED changes nothing. A second RUNNING keeps the first start date, and going
        // straight from PENDING to COMPLETED sets endDate while startDate stays null.
        if (!super.getExecutionJobStatus().isFinal()) {
            Date now = new Date();
            if (status == ExecutionJobStatus.RUNNING && startDate == null) {
                startDate = now;
            }
            if (status.isFinal()) {
                endDate = now;
            }
        }
        super.updateJobStatus(status, failedReason);
    }

    /** The session id of the whole run, held by the root of the tree. */
    public String extractSessionId() {
        // Recurses up the parent chain, so only the root's getOwnSessionId counts; once a node has
        // a parent, its own override is ignored.
        EntityExecution p = parent;
        return p != null ? p.extractSessionId() : getOwnSessionId();
    }

    /**
     * Returns null here; for extractSessionId to return a value, the root's class must override
     * this method.
     */
    protected String getOwnSessionId() {
        return null;
    }

    /** Children's results: any FAILED, else any ERROR, else any INCOMPLETE, else all SKIPPED, else PASSED. */
    public Optional<ExecutionTestResult> getTestResult() {
        // Children without a result are dropped, so the node is judged only on the children that
        // do have one.
        List<ExecutionTestResult> results = children.stream()
                .map(EntityExecution::getTestResult)
                .flatMap(Optional::stream)
                .toList();
        // If there are no children, or none of them has a result, the node's result is empty.
        if (results.isEmpty()) {
            return Optional.empty();
        }
        // The worst result found decides the outcome, whatever the counts: [PASSED, ERROR, FAILED]
        // gives FAILED and [PASSED, INCOMPLETE] gives INCOMPLETE.
        for (ExecutionTestResult worst : List.of(ExecutionTestResult.FAILED, ExecutionTestResult.ERROR,
                ExecutionTestResult.INCOMPLETE)) {
            if (results.contains(worst)) {
                return Optional.of(worst);
            }
        }
        // Only PASSED and SKIPPED can remain at this point: [SKIPPED, SKIPPED] gives SKIPPED,
        // while [SKIPPED, PASSED] gives PASSED.
        return Optional.of(results.stream().allMatch(r -> r == ExecutionTestResult.SKIPPED)
                ? ExecutionTestResult.SKIPPED
                : ExecutionTestResult.PASSED);
    }

    /**
     * Does nothing in this class.
     */
    public void onPlanChanged() {
    }

    /** Every node of this subtree that is not final yet becomes TERMINATED. */
    public void onPlanTerminated() {
        // The flag is set only when this call itself terminates the node; a node that had already
        // ended keeps false.
        if (!getExecutionJobStatus().isFinal()) {
            terminatedByPlan = true;
            terminate();
        }
        // Children are visited even when this node was already final, so open descendants of an
        // ended parent are still terminated.
        children.forEach(EntityExecution::onPlanTerminated);
    }

    protected void terminate() {
        // Goes through updateJobStatus, so the end date is stamped and a node that is already
        // final stays as it is.
        updateJobStatus(ExecutionJobStatus.TERMINATED);
    }

    /** Whether {@link #onPlanTerminated()} moved this node to TERMINATED. */
    public boolean wasTerminatedByPlan() {
        return terminatedByPlan;
    }
}
