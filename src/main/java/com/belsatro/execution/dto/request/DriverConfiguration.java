/*
 * Serializable base type for driver-specific settings attached to a request.
 */
package com.belsatro.execution.dto.request;

import java.io.Serializable;

public abstract class DriverConfiguration implements Serializable {
}
