package com.belsatro.execution.dto.request;

public enum LaunchMode {
    RUN,
    DEBUG;

    /**
     * True only for DEBUG, false for RUN.
     */
    public boolean isDebugLauchMode() {
        return this == DEBUG;
    }
}
