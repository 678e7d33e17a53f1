/*
 * Stand-in for the caller's ucloud workflow API, which no registry serves.
 */
package com.unicom.ucloud.workflow.exceptions;

public class WFException extends Exception {

	private static final long serialVersionUID = 1L;

	public WFException(String message) {
		super(message);
	}

	public WFException(String message, Throwable cause) {
		super(message, cause);
	}
}
