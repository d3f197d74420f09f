// Stand-in for the host's project (a folder).
package com.kms.katalon.entity.project;

import java.io.File;

public class ProjectEntity {
    private final File folder;

    public ProjectEntity(File folder) { this.folder = folder.getAbsoluteFile(); }

    public String getFolderLocation() { return folder.getPath(); }

    public String getName() { return folder.getName(); }
}
