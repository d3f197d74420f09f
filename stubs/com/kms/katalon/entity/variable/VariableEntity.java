// Stand-in for the host's test case variable.
package com.kms.katalon.entity.variable;

public class VariableEntity {
    private final String name;
    private final String defaultValue;
    private final boolean masked;

    public VariableEntity(String name, String defaultValue, boolean masked) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.masked = masked;
    }

    public String getName() { return name; }

    public String getDefaultValue() { return defaultValue; }

    public boolean isMasked() { return masked; }
}
