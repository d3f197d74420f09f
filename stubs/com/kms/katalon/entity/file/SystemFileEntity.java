// Stand-in for the host's plain project file (here a Cucumber feature file).
package com.kms.katalon.entity.file;

import com.kms.katalon.entity.project.ProjectEntity;
import java.io.File;

public class SystemFileEntity extends FileEntity {
    public SystemFileEntity(ProjectEntity project, String relativePath) {
        super(project, relativePath, new File(project.getFolderLocation(), relativePath), "");
    }
}
