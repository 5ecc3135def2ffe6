package net.mimenix.ironmailer.controller.action;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.mimenix.ironmailer.controller.MailWorkerBean;
import net.mimenix.ironmailer.controller.NoSelectionException;
import net.mimenix.ironmailer.framework.HttpSessionManager;
import net.mimenix.ironmailer.framework.StringTools;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.acting.AbstractAction;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;

/**
 * Main controller action which receives calls from the sitemap and refers
 * to the correct ActionStrategy which handles these calls.
 * <br><br>
 * Returns an empty map when the request was handled, null when there is no
 * valid session or an unexpected error occurred.
 */
public class ControllerAction extends AbstractAction {


	private final Logger log = Logger.getLogger(ControllerAction.class) ;

	private static final String NO_SELECTION_USER_TAG
			= "general_noselection";

	
	/** 
	 * Creates a new ControllerAction object.
	 */
	public ControllerAction() {
	}


	/**
	 * Receives call from the sitemap and refers to the correct
	 * ActionStrategy which handles these calls, ie. calls
	 * {@link net.mimenix.ironmailer.controller.action.ActionDispatcher#processRequest}.
	 * @param redirector
	 * @param resolver
	 * @param objectModel
	 * @param source
	 * @param par
	 * @return an empty map when handled, null on missing session or error
	 */
	public Map act(
		Redirector redirector,
		SourceResolver resolver,
		Map objectModel,
		String source,
		Parameters par)
		throws Exception {
			
		// The object model's "httprequest" entry is expected to hold the HttpServletRequest.
		HttpServletRequest req = 
			(HttpServletRequest) objectModel.get("httprequest") ;
		
		// all exceptions are caught so don't just let an error propagate
		// to other parts of the system which may interpret that error as
		// something else

		try {
			log.debug("act() called") ;

			// Returns null before the session or worker bean is touched.
			if (!HttpSessionManager.getInstance().isInValidSession(req)) {
				// cannot take any presumptions as to the action that the 
				// CocoonServlet is proposing at this point
				return null ;
			}

			MailWorkerBean bean =
				(MailWorkerBean) req.getSession(false).getAttribute("workerBean");

			if (bean == null) {
				throw new Exception("setup error: in a valid session but no worker bean found") ;
			}

			// reset the per-request state of the worker bean
			bean.setLastException(null) ;
			// Must happen before dispatch, since strategies set these again. Otherwise an error or
			// form input from the previous request would show again.
			bean.setUserInput(null) ;


			if ( log.isDebugEnabled() ) {
				log.debug("act() req.getContextPath()="+req.getContextPath()) ;
				log.debug("act() req.getPathInfo()="+req.getPathInfo()) ;
				log.debug("act() req.getPathTranslated()="+req.getPathTranslated()) ;
				log.debug("act() req.getQueryString()="+req.getQueryString()) ;
				log.debug("act() req.getRequestURI()="+req.getRequestURI()) ;
				log.debug("act() req.getServletPath()="+req.getServletPath()) ;
			}

			String action = req.getParameter("act") ;
			log.debug("act() action="+action) ;
			// Without an act parameter no strategy runs, but the empty map is still returned and
			// the counter still incremented.
			if (action != null) {

				action = action.trim() ;
				ActionDispatcher dp = bean.getActionDispatcher() ;
				dp.processRequest(action, req, bean, redirector, objectModel) ;
			}
			log.debug("act() done handling action " + action) ;
			// Counts requests handled without an exception, including those without an action.
			bean.setTestCtr(bean.getTestCtr() + 1) ;

			return Collections.EMPTY_MAP ;

		} catch (NoSelectionException e) {
			
			if ( log.isDebugEnabled() )
				log.debug("act() handling NoSelectionAction") ;

			// A missing selection counts as handled. Warning attributes are set and the empty map
			// is returned, unlike any other failure.
			req.setAttribute("warning.content", e.toString()) ;
			req.setAttribute("warning.usertag", NO_SELECTION_USER_TAG);
			return Collections.EMPTY_MAP ;

		} catch (Throwable e) {

			// Catches Errors too, so nothing reaches the sitemap as an exception. Failure is
			// reported only through the null result and the error attributes.
			log.error("act() got some unexpected error, probably due " +
				"to a setup error", e) ;
			
			if ( log.isDebugEnabled() ) {
				log.debug("act() error fiels: "+e.toString()+", message "
					+e.getMessage()+", cause "+e.getCause()) ;
			}	

			req.setAttribute("error.content", e.toString()) ;
			req.setAttribute("error.stack", 
				StringTools.getStackTraceAsString(e)) ;

			return null ;
		}

	}
}
