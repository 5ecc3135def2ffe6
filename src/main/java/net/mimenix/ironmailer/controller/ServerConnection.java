package net.mimenix.ironmailer.controller;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * abstraction of a server connection
 */
public interface ServerConnection {
	/** connects to a mail server
	 * @param host mail server to connect to
	 * @param user login name to use on the mail server
	 * @param useSsl indicates whether to use SSL on connection
	 * @param useTls indicates whether to use TLS on connection
	 * @param protocol one of the Java Mail protocols
	 * @param password password on the mail server
	 * @throws javax.security.auth.login.FailedLoginException if the password
	 * was plain wrong
	 * @throws javax.security.auth.login.LoginException there was a problem with logging in
	 * to the backend server
	 */
	void connect(String host
			, String user
			, boolean useSsl
			, boolean useTls
			, String protocol
			, final char[] password) throws IllegalArgumentException
			, FailedLoginException, LoginException;

	/**
	 * disconnect from the mail server; this method should be called before
	 * the user closes her session
	 */
	void disconnect();

	/**
	 * get the login name of the user
	 * @return user login name
	 */
	String getUser();

	/**
	 * host that the user connects to
	 * @return hostname
	 */
	String getHost();

	/**
	 * identifies this connection among the connections of a worker bean
	 * @return connection id
	 */
	String getId();
}
