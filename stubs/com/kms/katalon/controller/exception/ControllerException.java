// Stand-in for the host's controller failure.
package com.kms.katalon.controller.exception;

public class ControllerException extends Exception {
}
