package net.mimenix.ironmailer.controller;

/**
 * Thrown to indicate that using the backend failed.
 */
public class BackendException extends ControllerException {

    /**
     * Constructs a BackendException with the specified detail message.
     *
     * @param    message   the detail message.
     */
	public BackendException(String message) {
		// Use for backend failures that have no underlying exception.
		super(message);
	} // constructor

    /**
     * Constructs a BackendException with the specified detail message and
     * cause.
     *
     * @param  message the detail message.
     * @param  cause the cause.
     */
    public BackendException(String message, Throwable cause) {
        // Keeps the triggering exception as the cause.
        super(message, cause);
    } // constructor

} // class BackendException
