package net.mimenix.ironmailer.controller;

/**
 * ControllerException subtype that carries only a message, never a cause.
 */
public class NoSelectionException extends ControllerException {
	/**
	 * create a new Exception (uses ControllerException as basic)
	 * @param p_message message that the user can see
	 */
	public NoSelectionException (String p_message) {
		super (p_message);
	}
}
