// Stand-in for the host's execution profile lookup.
package com.kms.katalon.controller;

import com.kms.katalon.controller.exception.ControllerException;
import com.kms.katalon.entity.global.ExecutionProfileEntity;
import com.kms.katalon.entity.project.ProjectEntity;

public class GlobalVariableController {
    public static GlobalVariableController getInstance() { return new GlobalVariableController(); }

    public ExecutionProfileEntity getExecutionProfile(String name, ProjectEntity project) throws ControllerException {
        return new ExecutionProfileEntity(name);
    }
}
