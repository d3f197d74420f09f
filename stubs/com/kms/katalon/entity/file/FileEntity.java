// Stand-in for the host's file-backed project artifact.
package com.kms.katalon.entity.file;

import com.kms.katalon.entity.IExecutableEntity;
import com.kms.katalon.entity.project.ProjectEntity;
import java.io.File;

public abstract class FileEntity implements IExecutableEntity {
    private final ProjectEntity project;
    private final String idForDisplay;
    private final File file;
    private final String description;

    protected FileEntity(ProjectEntity project, String idForDisplay, File file, String description) {
        this.project = project;
        this.idForDisplay = idForDisplay;
        this.file = file;
        this.description = description;
    }

    public ProjectEntity getProject() { return project; }

    public String getIdForDisplay() { return idForDisplay; }

    public String getName() { return idForDisplay.substring(idForDisplay.lastIndexOf('/') + 1); }

    public String getDescription() { return description; }

    public String getLocation() { return file.getAbsolutePath(); }

    @Override
    public String toString() { return idForDisplay; }
}
