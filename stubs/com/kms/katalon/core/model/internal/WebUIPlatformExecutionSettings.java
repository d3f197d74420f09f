// Stand-in for the host's web UI platform execution settings.
package com.kms.katalon.core.model.internal;

import java.io.Serializable;

public class WebUIPlatformExecutionSettings implements Serializable {
    private boolean aiSelfHealingEnabled;
    private boolean enableSelfHealing;

    public boolean isAiSelfHealingEnabled() { return aiSelfHealingEnabled; }

    public void setAiSelfHealingEnabled(boolean aiSelfHealingEnabled) {
        this.aiSelfHealingEnabled = aiSelfHealingEnabled;
    }

    public boolean isEnableSelfHealing() { return enableSelfHealing; }

    public void setEnableSelfHealing(boolean enableSelfHealing) { this.enableSelfHealing = enableSelfHealing; }
}
