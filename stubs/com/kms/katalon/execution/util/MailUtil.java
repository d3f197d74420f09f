// Stand-in for the host's e-mail settings (settings/email.properties; absent means no e-mail).
package com.kms.katalon.execution.util;

import com.kms.katalon.core.setting.PropertySettingStoreUtil;
import com.kms.katalon.entity.project.ProjectEntity;
import com.kms.katalon.execution.entity.EmailConfig;
import java.io.File;
import java.util.Arrays;
import java.util.Properties;

public class MailUtil {
    public static EmailConfig getDefaultEmailConfig(ProjectEntity project) {
        File file = new File(project.getFolderLocation(), "settings/email.properties");
        if (!file.isFile()) {
            return null;
        }
        Properties p = PropertySettingStoreUtil.load(file);
        return new EmailConfig(p.getProperty("host", "localhost"), Integer.parseInt(p.getProperty("port", "25").trim()),
                p.getProperty("from"), Arrays.stream(p.getProperty("recipients", "").split(","))
                        .map(String::trim).filter(s -> !s.isEmpty()).toList(),
                Boolean.parseBoolean(p.getProperty("sendTestSuiteReport")),
                Boolean.parseBoolean(p.getProperty("sendTestSuiteCollectionReport")), p.getProperty("username"),
                p.getProperty("password"), p.getProperty("security"));
    }
}
