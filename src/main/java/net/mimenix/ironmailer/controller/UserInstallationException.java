package net.mimenix.ironmailer.controller;

/**
 * Thrown to indicate that the folder setup of a user on the mail server is
 * not usable. Its message tells the user which login is affected and whom
 * to contact.
 */
public class UserInstallationException extends ControllerException {

	/**
	 * Constructs a UserInstallationException.
	 * @param message what is wrong with the installation
	 * @param loginName the login name of the affected user
	 * @param admin the mail address of the administrator to contact
	 */
	public UserInstallationException(String message, String loginName, String admin) {
		super("the mailbox of login " + loginName + " is not set up correctly ("
				+ message + "), please contact your administrator at " + admin);
	} // constructor

} // class UserInstallationException
