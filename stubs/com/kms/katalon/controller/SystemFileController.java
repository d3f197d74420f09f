// Stand-in for the host's project file lookup.
package com.kms.katalon.controller;

import com.kms.katalon.entity.file.SystemFileEntity;
import com.kms.katalon.entity.project.ProjectEntity;
import java.io.File;

public class SystemFileController {
    public static SystemFileController getInstance() { return new SystemFileController(); }

    public SystemFileEntity getSystemFile(String relativePath, ProjectEntity project) {
        return new File(project.getFolderLocation(), relativePath).isFile()
                ? new SystemFileEntity(project, relativePath) : null;
    }
}
