// Stand-in for the host's legacy per-driver run configuration.
package com.kms.katalon.configuration.core.interfaces;

public interface IRunConfiguration {
}
