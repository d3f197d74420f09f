// Stand-in for the host's report generation settings.
package com.kms.katalon.core.setting;

public class ReportSettings {
}
