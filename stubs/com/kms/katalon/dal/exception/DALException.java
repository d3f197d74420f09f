// Stand-in for the host's data-access failure.
package com.kms.katalon.dal.exception;

public class DALException extends Exception {
    public DALException(String message, Throwable cause) { super(message, cause); }
}
