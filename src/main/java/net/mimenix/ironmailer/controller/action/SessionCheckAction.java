package net.mimenix.ironmailer.controller.action;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.mimenix.ironmailer.controller.AbstractWorkerBean;
import net.mimenix.ironmailer.framework.HttpSessionManager;
import net.mimenix.ironmailer.framework.StringTools;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.acting.AbstractAction;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;

/**
 * Checks whether or not there's a valid session for the request. In that case,
 * returns an empty map, otherwise returns null. In that way the 
 * sitemap can guide flow of control, without having to abort the sitemap.
 * 
 * Any exception is logged and its description is stored as request attributes.
 */

public class SessionCheckAction extends AbstractAction {

	private final Logger log = Logger.getLogger (SessionCheckAction.class);
	
	
	/**
	 * @see org.apache.cocoon.acting.AbstractAction#act(org.apache.cocoon.environment.Redirector, org.apache.cocoon.environment.SourceResolver, java.util.Map, java.lang.String, org.apache.avalon.framework.parameters.Parameters)
	 */
	public Map act(Redirector redirector, SourceResolver resolver, Map objectModel, String source, Parameters parameters) throws Exception {
		// Fetched outside the try block so the catch block can still put error attributes on it.
		HttpServletRequest servletRequest = (HttpServletRequest) objectModel.get("httprequest");
		try {
			log.debug ("act() called");
			// check current session:
			if (!HttpSessionManager.getInstance().isInValidSession (servletRequest)) {
				log.debug ("act() : no session, failing");
				return null;
			}
			// getSession(false) does not create a session, so this relies on the validity check
			// above.
			AbstractWorkerBean worker = (AbstractWorkerBean) servletRequest.getSession (false).getAttribute ("workerBean");
			if (worker == null) {
				// can be a session left from an old server which was restarted
				log.warn ("in a valid session but no worker bean found - probably unclean restart from servlet container");
				return null;
			}
			log.debug ("act() : session OK, returning");
			// Any non-null map tells the sitemap the check passed; null makes it take the
			// no-session path.
			return Collections.EMPTY_MAP;
		} catch (Throwable rteCatched) {
			// log error
			log.error ("act() got some unexpected error, probably due to a setup error", rteCatched);
			log.debug ("act() error fiels: " + rteCatched.toString() + ", message " + rteCatched.getMessage() + ", cause " + rteCatched.getCause());
			// set this in request
			servletRequest.setAttribute ("error.content", rteCatched.toString());
			servletRequest.setAttribute ("error.stack", StringTools.getStackTraceAsString (rteCatched));
		}
		// Reached only after a caught Throwable, which is reported as "no session" instead of
		// aborting the sitemap.
		return null; // means no session
	}
}
