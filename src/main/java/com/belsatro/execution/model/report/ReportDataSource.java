/*
 * The common view of report inputs, where each source only has to supply a name.
 */
package com.belsatro.execution.model.report;

public interface ReportDataSource {

    String getName();
}
