package net.mimenix.ironmailer.controller;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.log4j.Logger;

/**
 * Session-scoped base for worker beans. When the session drops it, valueUnbound() closes every
 * connection registered in serverConnections.
 */
public abstract class AbstractWorkerBean implements HttpSessionBindingListener {

	private final Logger log = Logger.getLogger(AbstractWorkerBean.class);
    
	/**
	 * The primary server connection.
	 */
	protected ServerConnection primaryServerConnection;
    /**
     * Maps connection id to ServerConnection. It stays null until initialize() runs.
     */
    protected Hashtable serverConnections;

	/**
	 * The URL of the context that is set up as the root of
	 * the worker bean.
	 */
	protected URL contextURL;

    /**
     * The configuration that is set up as the root of this worker bean.
     */
    protected Configuration configuration;

	public AbstractWorkerBean() {
	}

    /**
     * Gets the primary server connection.
     * @return The primary server connection. May be null.
     */
	public ServerConnection getPrimaryServerConnection() {
		return this.primaryServerConnection;
	}

    /**
     * Gets a server connection, identified by its id.
     * @param id The id of the desired server connection.
     * @return The server connection.
     */
	public ServerConnection getServerConnection(String id) {
		// Returns null for an unknown id. Throws NullPointerException if initialize() has not been
		// called yet.
		return (ServerConnection) this.serverConnections.get(id);
	}

    /**
     * Initializes the worker bean.
	 * @param primaryServerConnection The primary server connection.
	 * May not be null.
	 * @param contextURL The URL of the root context of the worker bean.
	 * @param configuration The configuration that is set up as the root of this
	 * worker bean.
     * @throws IllegalArgumentException One of the parameters was incorrect.
	 * @throws Exception Data backend error.
	 */
	public void initialize(
		ServerConnection primaryServerConnection,
        URL contextURL,
		Configuration configuration)
		throws IllegalArgumentException, Exception {

		if (primaryServerConnection == null) {
			throw new IllegalArgumentException(
				"parameter primaryServerConnection must have a value");
		}
		this.primaryServerConnection = primaryServerConnection;

        // adds the server connections
        this.serverConnections = new Hashtable();
		// The primary connection is registered under its own id, so close() disconnects it along
		// with the others. Hashtable rejects a null id with NullPointerException.
		this.serverConnections.put(
            this.primaryServerConnection.getId(),
            this.primaryServerConnection);

        this.contextURL = contextURL;
        this.configuration = configuration;

	} // initialize()

    /**
     * Called when this object is bound into the session. No action is taken.
     * @param event The <code>HttpSessionBindingEvent</code>.
     */
    public void valueBound(HttpSessionBindingEvent event) {
    }

    /**
     * Called when this object is unbound from the session. Calls <code>close()</code>
     * to dispose of any resources held by this object.
     * @param event The <code>HttpSessionBindingEvent</code>.
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        if (log.isDebugEnabled()) {
            log.debug("valueUnbound(): calling close()");
        }
        // Errors are logged, not rethrown, because a session unbind has no caller to report them
        // to.
        try {
            this.close();
        } catch (Exception e) {
            log.warn(
                "valueUnbound() error while closing resources: " + e.toString(), 
                e);
        }
    }

	/**
	 * Disconnects all server connections.
	 */
	public void close() throws Exception {
        // Null before initialize(), so closing an uninitialized bean does nothing.
        if (this.serverConnections != null) {
            Enumeration cons = this.serverConnections.elements();
            Exception failure = null;
            while (cons.hasMoreElements()) {
                ServerConnection acon = (ServerConnection) cons.nextElement();
                if (log.isDebugEnabled()) {
                    log.debug("close() closing connection of id " + acon.getId());
                }
                // If one disconnect throws, the remaining connections are still disconnected,
                // and the last failure is thrown afterwards.
                try {
                    acon.disconnect();
                } catch (Exception e) {
                    failure = e;
                }
            }
            if (failure != null) {
                throw failure;
            }
        }
	} // close()

    /**
     * Gets the user set on the primary backend connection.
     * @return The user on the primary backend connection.
     * This may be null.
     */
	public String getUser() {
		if (this.primaryServerConnection != null) {
			return this.primaryServerConnection.getUser();
		} else {
			return null;
		}
	}

} // AbstractWorkerBean
