package com.belsatro.execution.model.settings;

import com.kms.katalon.core.model.FailureHandling;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GeneralProperties implements Serializable {

    private Report report;

    private String executionProfile;

    private boolean terminateDriverAfterTestCase;

    private boolean terminateDriverAfterTestSuite;

    private String proxy;

    private FailureHandling defaultFailureHandling;

    private boolean autoApplyNeighborXpaths;

    private SerializableMap testDataInfo;

    private List<PriorityItem> xpathsPriority;

    private List<PriorityItem> methodsPriorityOrder;

    private int actionDelay;

    private String useActionDelayInSecond;

    private boolean timeCapsuleEnabled;

    private boolean enablePageLoadTimeout;

    private int timeout;

    private boolean ignorePageLoadTimeoutException;

    private boolean selfHealingEnabled;

    private boolean canvasTextExtractionEnabled;

    private boolean closedShadowDOMEnabled;

    private boolean flutterAppTestingEnabled;

    private int defaultPageLoadTimeout;

    public Report getReport() { return report; }

    public void setReport(Report v) { this.report = v; }

    public String getExecutionProfile() { return executionProfile; }

    public void setExecutionProfile(String v) { this.executionProfile = v; }

    public boolean getTerminateDriverAfterTestCase() { return terminateDriverAfterTestCase; }

    public void setTerminateDriverAfterTestCase(boolean v) { this.terminateDriverAfterTestCase = v; }

    public boolean getTerminateDriverAfterTestSuite() { return terminateDriverAfterTestSuite; }

    public void setTerminateDriverAfterTestSuite(boolean v) { this.terminateDriverAfterTestSuite = v; }

    public String getProxy() { return proxy; }

    public void setProxy(String v) { this.proxy = v; }

    public FailureHandling getDefaultFailureHandling() { return defaultFailureHandling; }

    public void setDefaultFailureHandling(FailureHandling v) { this.defaultFailureHandling = v; }

    public boolean isAutoApplyNeighborXpaths() { return autoApplyNeighborXpaths; }

    public void setAutoApplyNeighborXpaths(boolean v) { this.autoApplyNeighborXpaths = v; }

    public SerializableMap getTestDataInfo() { return testDataInfo; }

    public void setTestDataInfo(SerializableMap v) { this.testDataInfo = v; }

    public List<PriorityItem> getXpathsPriority() { return xpathsPriority; }

    public void setXpathsPriority(List<PriorityItem> v) { this.xpathsPriority = v; }

    public List<PriorityItem> getMethodsPriorityOrder() { return methodsPriorityOrder; }

    public void setMethodsPriorityOrder(List<PriorityItem> v) { this.methodsPriorityOrder = v; }

    public int getActionDelay() { return actionDelay; }

    public void setActionDelay(int v) { this.actionDelay = v; }

    public String getUseActionDelayInSecond() { return useActionDelayInSecond; }

    public void setUseActionDelayInSecond(String v) { this.useActionDelayInSecond = v; }

    public boolean isTimeCapsuleEnabled() { return timeCapsuleEnabled; }

    public void setTimeCapsuleEnabled(boolean v) { this.timeCapsuleEnabled = v; }

    public boolean isEnablePageLoadTimeout() { return enablePageLoadTimeout; }

    public void setEnablePageLoadTimeout(boolean v) { this.enablePageLoadTimeout = v; }

    public int getTimeout() { return timeout; }

    public void setTimeout(int v) { this.timeout = v; }

    public boolean isIgnorePageLoadTimeoutException() { return ignorePageLoadTimeoutException; }

    public void setIgnorePageLoadTimeoutException(boolean v) { this.ignorePageLoadTimeoutException = v; }

    public boolean isSelfHealingEnabled() { return selfHealingEnabled; }

    public void setSelfHealingEnabled(boolean v) { this.selfHealingEnabled = v; }

    public boolean isCanvasTextExtractionEnabled() { return canvasTextExtractionEnabled; }

    public void setCanvasTextExtractionEnabled(boolean v) { this.canvasTextExtractionEnabled = v; }

    public boolean isClosedShadowDOMEnabled() { return closedShadowDOMEnabled; }

    public void setClosedShadowDOMEnabled(boolean v) { this.closedShadowDOMEnabled = v; }

    public boolean isFlutterAppTestingEnabled() { return flutterAppTestingEnabled; }

    public void setFlutterAppTestingEnabled(boolean v) { this.flutterAppTestingEnabled = v; }

    public int getDefaultPageLoadTimeout() { return defaultPageLoadTimeout; }

    public void setDefaultPageLoadTimeout(int v) { this.defaultPageLoadTimeout = v; }

    public static class Report implements Serializable {
        private String reportFolder;

        private Map<String, Object> takeScreenshotSettings;

        private Map<String, Object> videoRecorderSettings;

        private boolean screenCaptureOption;

        public String getReportFolder() { return reportFolder; }

        public void setReportFolder(String v) { this.reportFolder = v; }

        public Map<String, Object> getTakeScreenshotSettings() { return takeScreenshotSettings; }

        public void setTakeScreenshotSettings(Map<String, Object> v) { this.takeScreenshotSettings = v; }

        public Map<String, Object> getVideoRecorderSettings() { return videoRecorderSettings; }

        public void setVideoRecorderSettings(Map<String, Object> v) { this.videoRecorderSettings = v; }

        public boolean isScreenCaptureOption() { return screenCaptureOption; }

        public void setScreenCaptureOption(boolean v) { this.screenCaptureOption = v; }
    }

    public static class PriorityItem implements Serializable {
        private String left;

        private Boolean right;

        public String getLeft() { return left; }

        public void setLeft(String v) { this.left = v; }

        public Boolean getRight() { return right; }

        public void setRight(Boolean v) { this.right = v; }
    }
}
