// Stand-in for the host's project folder layout.
package com.kms.katalon.dal.fileservice;

import java.io.File;

public class FileServiceConstant {
    public static String getReportRootFolderLocation(String projectFolderLocation) {
        return projectFolderLocation + File.separator + "Reports";
    }
}
