package net.mimenix.ironmailer.framework;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A simple class to help take care of HttpSession based information.
 *
 */
public class HttpSessionManager {

	// Constants
	// ------------------------------------------------------------------------

	/**
	 * Our tag for noting we have an acceptable login.
	 */
	private final static String LOGON_MARKER = "HttpSessionManager.userName";


	// Private data
	// ------------------------------------------------------------------------

	/**
	 * Singleton instance.
	 */
	private static HttpSessionManager instance = null;


	// Constructors
	// ------------------------------------------------------------------------

	/**
	 * Singleton -- use getInstance() instead.
	 */
	protected HttpSessionManager() {
		super();
	}


    // Class methods
    // ------------------------------------------------------------------------

    /**
     * Singleton accessor.
     * Creates the instance lazily on first use (not synchronized).
     *
     * @return   HTTP session manager reference
     */
    public static HttpSessionManager getInstance(){
        if ( instance == null ) {
            instance = new HttpSessionManager();
        }
        return instance;
    }


	// Public methods
	// ------------------------------------------------------------------------

	/**
	 * Validates an HttpSession.
	 * @param   request   HTTP servlet request
	 * @return            true if valid session
	 */
	public boolean isInValidSession( HttpServletRequest request ) {
		// The default of false covers both "no session" and "session without login marker".
		boolean valid = false;    // true if session is valid

		// If session available, see if we thought it was valid.
		// Note that getSession( false ) will not create a session if none.
		HttpSession session = request.getSession(false);
		if ( session != null ) {
			try {
				Object logon = null;
				// On an invalidated session getAttribute throws IllegalStateException, which is
				// caught below and treated as not logged in.
				logon = session.getAttribute( LOGON_MARKER );
				// Only presence matters. Any non-null value, even an empty user name, counts as
				// logged in.
				valid =  (logon != null);
			}
			catch( IllegalStateException ex ) {
				// Session was closed
				valid = false;
			}
		}
		return valid;
	}


	/**
	 * Called when login is done for a session.
	 * @param session     HTTP session in which to place login marker
	 * @param userName    name of logged in user
	 * @throws IllegalStateException
	 */
	public void setLoginDone( final HttpSession session, final String userName )
			throws IllegalStateException {

	   // isInValidSession checks for this attribute. Under the servlet API a null userName removes
	   // it, so the session then reads as not logged in.
	   session.setAttribute( LOGON_MARKER, userName );
	}


	/**
	 * Invalidate a session.
	 * @param request  HTTP servlet request
	 */
	public void invalidateSession( HttpServletRequest request ) {
		if ( request != null ) {
			// Passing false means logging out never creates a fresh session only to invalidate it.
			HttpSession session = request.getSession( false );
			if ( session != null ) {
				try {
					session.invalidate();
				}
				catch( IllegalStateException ex ) {
					// Invalid already, hence no problem
				}
			}
		}
	}

} // END class HttpSessionManager
