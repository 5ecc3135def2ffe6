package net.mimenix.ironmailer.controller;

/**
 * ControllerException subtype with no state of its own, so callers can tell a missing connection
 * apart from other errors.
 */
public class NoConnectionException extends ControllerException {
	/**
	 * create a new Exception (uses ControllerException as basic)
	 * @param p_message message that the user can see
	 */
	public NoConnectionException (String p_message) {
		super (p_message);
	}

	/**
	 * create a new Exception (uses ControllerException as basic)
	 * @param p_message message that the user can see
	 * @param p_nestedException exception causing this
	 */
	public NoConnectionException (String p_message
			, Throwable p_nestedException) {
		super (p_message, p_nestedException);
	}
}
