package net.mimenix.ironmailer.controller;

import net.mimenix.ironmailer.framework.ExceptionWithChild;

/**
 * Thrown to indicate that a controller operation failed.
 */
public class ControllerException extends ExceptionWithChild {

    /**
     * Constructs an ControllerException with the specified detail message.
     *
     * @param    message   the detail message.
     */
	public ControllerException(String message) {
		// Base of BackendException and FolderSetupException. A catch of ControllerException covers
		// both.
		super(message);
	} // constructor

    /**
     * Constructs an ControllerException with the specified detail message and
     * cause.
     *
     * @param  message the detail message.
     * @param  cause the cause.
     */
    public ControllerException(String message, Throwable cause) {
        // Use when wrapping a lower-level exception so it is kept as the cause.
        super(message, cause);
    } // constructor

} // class ControllerException
