package net.mimenix.ironmailer.controller;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

/**
 * Connection to a mail server through a JavaMail Store.
 */
public class MailServerConnection implements ServerConnection {
	/** log4j Log used for logging */
	private final Logger log = Logger.getLogger(MailServerConnection.class);

	/** port of the mail server, -1 for the protocol's default port */
	private int port;

	private Store store;
	private String host;
	private String user;
	private String id;

	/**
	 * create a new connection, not yet connected
	 * @param port port of the mail server, as set in the configuration;
	 * -1 for the default port of the protocol
	 */
	public MailServerConnection(int port) {
		this.port = port;
	}

	/**
	 * @see ServerConnection#connect(String, String, boolean, boolean, String, char[])
	 */
	public void connect(String host
			, String user
			, boolean useSsl
			, boolean useTls
			, String protocol
			, final char[] password) throws IllegalArgumentException
			, FailedLoginException, LoginException {
		if (host == null || user == null || protocol == null || password == null) {
			throw new IllegalArgumentException("parameters host, user, protocol and password must have a value");
		}
		if (log.isDebugEnabled()) {
			log.debug("connect() called for user " + user + " on host " + host + ":" + port
					+ ", protocol " + protocol + ", ssl? " + useSsl + ", tls? " + useTls);
		}
		Properties props = new Properties();
		props.setProperty("mail." + protocol + ".ssl.enable", String.valueOf(useSsl));
		props.setProperty("mail." + protocol + ".starttls.enable", String.valueOf(useTls));
		try {
			store = Session.getInstance(props).getStore(protocol);
			store.connect(host, port, user, new String(password));
		} catch (AuthenticationFailedException e) {
			throw new FailedLoginException("login failed for user " + user + ": " + e.getMessage());
		} catch (MessagingException e) {
			LoginException le = new LoginException("cannot connect to " + host + ": " + e.toString());
			le.initCause(e);
			throw le;
		}
		this.host = host;
		this.user = user;
		this.id = protocol + "://" + user + "@" + host + ":" + port;
		log.debug("connect() successful");
	}

	/**
	 * @see ServerConnection#disconnect()
	 */
	public void disconnect() {
		if (store != null && store.isConnected()) {
			try {
				store.close();
			} catch (MessagingException e) {
				log.warn("disconnect() error closing store of " + id, e);
			}
		}
	}

	public String getUser() {
		return user;
	}

	public String getHost() {
		return host;
	}

	public String getId() {
		return id;
	}

	/**
	 * @return the connected store, null before connect()
	 */
	public Store getStore() {
		return store;
	}
}
