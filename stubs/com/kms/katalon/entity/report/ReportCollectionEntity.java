// Stand-in for the host's report collection of a test suite collection run.
package com.kms.katalon.entity.report;

import com.kms.katalon.entity.project.ProjectEntity;
import java.nio.file.Path;
import java.util.List;

public class ReportCollectionEntity {
    private final ProjectEntity project;
    private final String id;
    private final Path parentFolder;
    private final List<ReportItemDescription> reportItemDescriptions;

    public ReportCollectionEntity(ProjectEntity project, String id, Path parentFolder,
            List<ReportItemDescription> reportItemDescriptions) {
        this.project = project;
        this.id = id;
        this.parentFolder = parentFolder;
        this.reportItemDescriptions = reportItemDescriptions;
    }

    public ProjectEntity getProject() { return project; }

    public String getId() { return id; }

    public Path getParentFolder() { return parentFolder; }

    public List<ReportItemDescription> getReportItemDescriptions() { return reportItemDescriptions; }
}
