// Stand-in for the host's report folders and test suite collection report records (under <project>/Reports).
package com.kms.katalon.controller;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kms.katalon.dal.exception.DALException;
import com.kms.katalon.dal.fileservice.FileServiceConstant;
import com.kms.katalon.entity.file.FileEntity;
import com.kms.katalon.entity.project.ProjectEntity;
import com.kms.katalon.entity.report.ReportCollectionEntity;
import com.kms.katalon.entity.report.ReportItemDescription;
import com.kms.katalon.entity.testsuite.TestSuiteCollectionEntity;
import com.kms.katalon.entity.testsuite.TestSuiteEntity;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportController {
    public static final String EXECUTION_SETTING_FILE_NAME = "execution.properties";

    public static ReportController getInstance() { return new ReportController(); }

    public String generateTemporaryExecutionFolder(FileEntity entity) throws DALException, InterruptedException {
        return newFolder(reports(entity.getProject(), timestamp()).resolve(entity.getName()));
    }

    public String generateReportFolder(TestSuiteEntity testSuite, String executionSessionId)
            throws DALException, InterruptedException {
        String session = executionSessionId != null ? executionSessionId : timestamp();
        return newFolder(reports(testSuite.getProject(), session).resolve(testSuite.getName()));
    }

    public ReportCollectionEntity newReportCollection(ProjectEntity project, TestSuiteCollectionEntity collection,
            String executionSessionId, String reportName) throws DALException {
        ReportCollectionEntity entity = new ReportCollectionEntity(project, collection.getIdForDisplay() + "/"
                + reportName, reports(project, executionSessionId).resolve(collection.getName()), new ArrayList<>());
        updateReportCollection(entity);
        return entity;
    }

    public void updateReportCollection(ReportCollectionEntity collection) throws DALException {
        try {
            Files.createDirectories(collection.getParentFolder());
            Files.writeString(collection.getParentFolder().resolve("report_collection.json"),
                    new Gson().toJson(collection.getReportItemDescriptions()));
        } catch (IOException e) {
            throw new DALException("Cannot save report collection " + collection.getId(), e);
        }
    }

    public ReportCollectionEntity getReportCollection(ProjectEntity project, TestSuiteCollectionEntity collection,
            String executionSessionId, String reportName) throws DALException {
        Path folder = reports(project, executionSessionId).resolve(collection.getName());
        try {
            List<ReportItemDescription> items = new Gson().fromJson(Files.readString(folder.resolve(
                    "report_collection.json")), new TypeToken<List<ReportItemDescription>>() { }.getType());
            return new ReportCollectionEntity(project, collection.getIdForDisplay() + "/" + reportName, folder,
                    new ArrayList<>(items));
        } catch (IOException | RuntimeException e) {
            throw new DALException("Cannot read report collection in " + folder, e);
        }
    }

    private static Path reports(ProjectEntity project, String session) {
        return Path.of(FileServiceConstant.getReportRootFolderLocation(project.getFolderLocation()), session);
    }

    private static String timestamp() { return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()); }

    // A new folder named by the current epoch milliseconds, waiting while that name is taken.
    private static String newFolder(Path parent) throws DALException, InterruptedException {
        try {
            Files.createDirectories(parent);
            while (true) {
                try {
                    return Files.createDirectory(parent.resolve(Long.toString(System.currentTimeMillis()))).toString();
                } catch (FileAlreadyExistsException e) {
                    Thread.sleep(1);
                }
            }
        } catch (IOException e) {
            throw new DALException("Cannot create a folder in " + parent, e);
        }
    }
}
