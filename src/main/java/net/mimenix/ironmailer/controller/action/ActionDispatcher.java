package net.mimenix.ironmailer.controller.action;

import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import net.mimenix.ironmailer.controller.ControllerException;
import net.mimenix.ironmailer.controller.MailWorkerBean;

import org.apache.cocoon.environment.Redirector;
import org.apache.log4j.Logger;

/**
 * Looks up the ActionStrategy registered under the name of an action and
 * lets it handle the request.
 */
public class ActionDispatcher {

	private final Logger log = Logger.getLogger(ActionDispatcher.class) ;

	/**
	 * Handles one kind of request on behalf of the ControllerAction.
	 */
	public interface ActionStrategy {
		/**
		 * @param request the servlet request
		 * @param bean the worker bean of the session
		 * @param redirector for handling application-level redirects
		 * @param objectModel the object model of the request
		 * @throws ControllerException the request could not be handled
		 */
		void process(ServletRequest request, MailWorkerBean bean,
			Redirector redirector, Map objectModel) throws ControllerException ;
	}

	/** maps action names to ActionStrategy objects */
	private Hashtable strategies = new Hashtable() ;

	/**
	 * Creates a dispatcher with the strategies of this application.
	 */
	public ActionDispatcher() {
		strategies.put("compose", new ComposeAction()) ;
		strategies.put("addresses", new AddressesAction()) ;
		strategies.put("attach", new AttachAction()) ;
		strategies.put("fileattach", new FileAttachAction()) ;
		strategies.put("contact", new ContactAction()) ;
		strategies.put("search", new SearchAction()) ;
		strategies.put("setflag", new SetFlagAction()) ;
		strategies.put("setupfolders", new SetupFoldersAction()) ;
		strategies.put("userdata", new UserDataAction()) ;
		strategies.put("userbehavior", new UserBehaviorAction()) ;
		strategies.put("send", new SendAction()) ;
	}

	/**
	 * Lets the strategy registered under the action's name handle the request.
	 * @param action name of the action
	 * @param request the servlet request
	 * @param bean the worker bean of the session
	 * @param redirector for handling application-level redirects
	 * @param objectModel the object model of the request
	 * @throws ControllerException the action is unknown or failed
	 */
	public void processRequest(String action, HttpServletRequest request,
		MailWorkerBean bean, Redirector redirector, Map objectModel)
		throws ControllerException {

		ActionStrategy strategy = (ActionStrategy) strategies.get(action) ;
		if ( strategy == null ) {
			throw new ControllerException("setup error: unknown action "+action) ;
		}
		if ( log.isDebugEnabled() ) {
			log.debug("processRequest() dispatching action "+action+" to "
				+strategy.getClass().getName()) ;
		}
		strategy.process(request, bean, redirector, objectModel) ;
	}
}
