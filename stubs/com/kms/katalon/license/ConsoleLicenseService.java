// Stand-in for the host's runtime-engine licence check: no run configuration is licensed.
package com.kms.katalon.license;

public class ConsoleLicenseService {
    public static ConsoleLicenseService getInstance() { return new ConsoleLicenseService(); }

    public boolean isValidRunConfig(String runConfigId) { return false; }
}
