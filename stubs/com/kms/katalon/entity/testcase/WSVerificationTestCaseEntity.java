// Stand-in for the host's web-service verification test case.
package com.kms.katalon.entity.testcase;

import com.kms.katalon.entity.project.ProjectEntity;
import java.util.Properties;

public class WSVerificationTestCaseEntity extends TestCaseEntity {
    public WSVerificationTestCaseEntity(ProjectEntity project, String id, Properties tc) { super(project, id, tc); }
}
