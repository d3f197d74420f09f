// Stand-in for the host's holder of the open project.
package com.kms.katalon.controller;

import com.kms.katalon.entity.project.ProjectEntity;
import java.io.File;

public class ProjectController {
    private static final ProjectController INSTANCE = new ProjectController();

    private volatile ProjectEntity currentProject;

    public static ProjectController getInstance() { return INSTANCE; }

    public ProjectEntity openProject(String folderLocation) {
        File folder = new File(folderLocation);
        if (!folder.isDirectory()) {
            throw new IllegalArgumentException("Not a project folder: " + folderLocation);
        }
        currentProject = new ProjectEntity(folder);
        return currentProject;
    }

    public ProjectEntity getCurrentProject() { return currentProject; }
}
