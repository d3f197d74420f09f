// Stand-in for the host's test step failure handling.
package com.kms.katalon.core.model;

public enum FailureHandling {
    STOP_ON_FAILURE, CONTINUE_ON_FAILURE, OPTIONAL
}
