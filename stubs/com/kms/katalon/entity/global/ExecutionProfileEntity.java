// Stand-in for the host's execution profile (global variables).
package com.kms.katalon.entity.global;

public class ExecutionProfileEntity {
    private final String name;

    public ExecutionProfileEntity(String name) { this.name = name; }

    public String getName() { return name; }
}
