// Stand-in for the host's test object locator strategies.
package com.kms.katalon.core.testobject;

public enum SelectorMethod {
    BASIC, XPATH, CSS, IMAGE
}
