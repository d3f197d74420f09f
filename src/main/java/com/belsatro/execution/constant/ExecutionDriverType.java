/*
 * Coarse categories of driver that a run can execute against.
 */
package com.belsatro.execution.constant;

public enum ExecutionDriverType {
    WEB,
    REMOTE,
    MOBILE,
    DESKTOP,
    EXISTING
}
