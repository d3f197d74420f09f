/*
 * Checked exception raised when a display name matches no driver type.
 */
package com.belsatro.capability.exception;

public class UnsupportedDriverTypeException extends Exception {

    public UnsupportedDriverTypeException(String message) {
        super(message);
    }
}
