/*
 * Describes general run behaviour: report output, execution profile, driver teardown, proxy,
 * default failure handling, locator priorities, delays and timeouts, and several feature switches.
 * Like the other settings beans, it is filled through setters and exposed to Jackson through field
 * visibility, so setter-only fields still appear in the serialized form. Two nested types hold the
 * report options and the priority entries; each is Serializable and field-visible, so the whole
 * tree serializes together.
 */
package com.belsatro.execution.model.settings;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.kms.katalon.core.model.FailureHandling;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class GeneralProperties implements Serializable {

    /**
     * Null until setReport is called; there is no default Report.
     */
    private Report report;

    private String executionProfile;

    private boolean terminateDriverAfterTestCase;

    private boolean terminateDriverAfterTestSuite;

    private String proxy;

    private FailureHandling defaultFailureHandling;

    private boolean autoApplyNeighborXpaths;

    private SerializableMap testDataInfo;

    /**
     * Jackson writes lists in order, so the order given to the setter is the order that is
     * serialized.
     */
    private List<PriorityItem> xpathsPriority;

    private List<PriorityItem> methodsPriorityOrder;

    /**
     * Primitive int fields such as this one, timeout and defaultPageLoadTimeout read 0 when their
     * setters are never called, and that 0 is serialized like any other value.
     */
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

    /**
     * This boolean getter uses the get prefix instead of is. Jackson still derives the property
     * name terminateDriverAfterTestCase, which matches the field, so getter and field do not split
     * into two properties.
     */
    public boolean getTerminateDriverAfterTestCase() { return terminateDriverAfterTestCase; }

    public void setTerminateDriverAfterTestCase(boolean v) { this.terminateDriverAfterTestCase = v; }

    public void setTerminateDriverAfterTestSuite(boolean v) { this.terminateDriverAfterTestSuite = v; }

    public void setProxy(String v) { this.proxy = v; }

    public void setDefaultFailureHandling(FailureHandling v) { this.defaultFailureHandling = v; }

    public void setAutoApplyNeighborXpaths(boolean v) { this.autoApplyNeighborXpaths = v; }

    public void setTestDataInfo(SerializableMap v) { this.testDataInfo = v; }

    public void setXpathsPriority(List<PriorityItem> v) { this.xpathsPriority = v; }

    public void setMethodsPriorityOrder(List<PriorityItem> v) { this.methodsPriorityOrder = v; }

    public void setActionDelay(int v) { this.actionDelay = v; }

    public void setUseActionDelayInSecond(String v) { this.useActionDelayInSecond = v; }

    public void setTimeCapsuleEnabled(boolean v) { this.timeCapsuleEnabled = v; }

    public void setEnablePageLoadTimeout(boolean v) { this.enablePageLoadTimeout = v; }

    public void setTimeout(int v) { this.timeout = v; }

    public void setIgnorePageLoadTimeoutException(boolean v) { this.ignorePageLoadTimeoutException = v; }

    public void setSelfHealingEnabled(boolean v) { this.selfHealingEnabled = v; }

    public void setCanvasTextExtractionEnabled(boolean v) { this.canvasTextExtractionEnabled = v; }

    public void setClosedShadowDOMEnabled(boolean v) { this.closedShadowDOMEnabled = v; }

    public void setFlutterAppTestingEnabled(boolean v) { this.flutterAppTestingEnabled = v; }

    public void setDefaultPageLoadTimeout(int v) { this.defaultPageLoadTimeout = v; }

    /**
     * Needs its own annotation because the one on the outer class does not apply to nested
     * classes.
     */
    @JsonAutoDetect(fieldVisibility = Visibility.ANY)
    public static class Report implements Serializable {
        private String reportFolder;

        /**
         * A free-form map whose values are serialized as whatever types they hold; the same is
         * true of videoRecorderSettings.
         */
        private Map<String, Object> takeScreenshotSettings;

        private Map<String, Object> videoRecorderSettings;

        private boolean screenCaptureOption;

        public void setReportFolder(String v) { this.reportFolder = v; }

        public void setTakeScreenshotSettings(Map<String, Object> v) { this.takeScreenshotSettings = v; }

        public void setVideoRecorderSettings(Map<String, Object> v) { this.videoRecorderSettings = v; }

        public void setScreenCaptureOption(boolean v) { this.screenCaptureOption = v; }
    }

    /**
     * A string paired with a boxed Boolean, which unlike the primitive flags elsewhere can be
     * null; the enclosing lists give these items their order.
     */
    @JsonAutoDetect(fieldVisibility = Visibility.ANY)
    public static class PriorityItem implements Serializable {
        private String left;

        private Boolean right;

        public void setLeft(String v) { this.left = v; }

        public void setRight(Boolean v) { this.right = v; }
    }
}
