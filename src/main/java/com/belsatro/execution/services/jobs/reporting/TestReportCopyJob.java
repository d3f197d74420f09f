/*
 * Copies a finished report folder to the folder named by the step's ReportLocationSetting. It runs
 * as the body of the shared reporting job flow. With the MATCH_ORIGINAL_FOLDER structure, the copy
 * keeps the folder's path below the project's Reports directory. With any other structure, the
 * folder's contents go straight into the configured path.
 */
package com.belsatro.execution.services.jobs.reporting;

import com.belsatro.execution.model.report.ReportDataSource;
import com.belsatro.execution.model.steps.reporting.TestReportCopy;
import com.belsatro.execution.services.IExecutionManager;
import com.kms.katalon.controller.ProjectController;
import com.kms.katalon.execution.entity.ReportLocationSetting;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * Copies the report folder to the report location given on the command line.
 */
public class TestReportCopyJob extends TestReportingJob {

    private final TestReportCopy step;

    private final ReportDataSource source;

    private final File reportFolder;

    public TestReportCopyJob(IExecutionManager manager, IEventBroker eventBroker, TestReportCopy step,
            ReportDataSource source, File reportFolder) {
        super(manager, eventBroker);
        this.step = step;
        this.source = source;
        this.reportFolder = reportFolder;
    }

    @Override
    protected void runReporting() throws Exception {
        ReportLocationSetting setting = step.getReportLocationSetting();
        Path destination = Paths.get(setting.getReportFolderPath());
        if (setting.getReportFolderStructureType()
                == ReportLocationSetting.ReportFolderStructureType.MATCH_ORIGINAL_FOLDER) {
            Path reportsRoot = Paths.get(ProjectController.getInstance().getCurrentProject().getFolderLocation(),
                    "Reports").toAbsolutePath().normalize();
            Path folder = reportFolder.toPath().toAbsolutePath().normalize();
            // For example, with project /p, report folder /p/Reports/20/s1 and target /out, the
            // copy goes to /out/20/s1. A folder outside Reports, such as /tmp/r1, goes to /out/r1.
            destination = destination.resolve(
                    folder.startsWith(reportsRoot) ? reportsRoot.relativize(folder) : folder.getFileName());
        }
        FileUtils.copyDirectory(reportFolder, destination.toFile());
        logger.info("Reports of {} copied to {}", source.getName(), destination);
    }
}
