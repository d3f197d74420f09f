// Stand-in for the host's GUI/console running mode.
package com.kms.katalon.core.model;

public enum RunningMode {
    GUI, CONSOLE;

    public boolean isConsole() { return this == CONSOLE; }
}
