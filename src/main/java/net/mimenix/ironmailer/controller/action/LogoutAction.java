package net.mimenix.ironmailer.controller.action;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.mimenix.ironmailer.framework.HttpSessionManager;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.acting.AbstractAction;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;

/**
 * Logs a user out by ending the session; unbinding the worker bean from the
 * session closes it and its connections.
 */
public class LogoutAction extends AbstractAction {

	private final Logger log = Logger.getLogger (LogoutAction.class);

	public Map act(Redirector redirector, SourceResolver resolver, Map objectModel, String source, Parameters parameters) throws Exception {
		log.debug ("act() called");
		HttpSessionManager.getInstance().invalidateSession ((HttpServletRequest) objectModel.get("httprequest"));
		return Collections.EMPTY_MAP;
	}
}
