package net.mimenix.ironmailer.controller.action;

import java.util.Map;

import javax.servlet.ServletRequest;

import net.mimenix.ironmailer.controller.ControllerException;
import net.mimenix.ironmailer.controller.MailWorkerBean;
import net.mimenix.ironmailer.controller.NoConnectionException;
import net.mimenix.ironmailer.framework.ServletTools;
import net.mimenix.ironmailer.model.user.UserPreferences;

import org.apache.cocoon.environment.Redirector;
import org.apache.log4j.Logger;

/**
 * Handles the submit of the user behavior form, which stores some typical user actions when manipulating an email client.
 */
class UserBehaviorAction implements ActionDispatcher.ActionStrategy {
	
	private final Logger log = Logger.getLogger (UserBehaviorAction.class);
	
	
	/**
	 * Decides to update if parameter {@code store} is given in request.
	 * For updating it uses the following parameters:
	 * <ul>
	 * <li> {@code initialFolder}: the index of the initial folder to show, or the empty string. </li>
	 * <li> {@code replyToAll}: whether or not reply by default to all or only sender </li>
	 * <li> {@code forwardAsAttachment}: whether or not to forward messages as attachment, or embed in mail. </li>
	 * <li> {@code nbMsgsPerScreen}: the number of messages to display per page, or 0 (no pages). </li>
	 * </ul>
	 */
	public void process (ServletRequest request, MailWorkerBean workerBean, Redirector redirector, Map sitemapParameters) throws ControllerException {
		
		if (log.isDebugEnabled()) 
			log.debug ("process() handling user behavior setup");
		// Only the presence of store matters, not its value.
		final String value = request.getParameter("store"); 
		if (value == null) {
			// no future processing
			if (log.isDebugEnabled())
				log.debug ("process() not called with a specific action - no further processing");
			
		} else {
			// read parameters
			String initialFolderIndex = ServletTools.getString (request, "initialFolder");
			boolean replyToAll = ServletTools.getBoolean (request, "replyToAll");
			boolean forwardAsAttachment = ServletTools.getBoolean (request, "forwardAsAttachment");
			int nbMsgsPerScreen = ServletTools.getInteger (request, "nbMsgsPerScreen", true, 0);
			
			if (log.isDebugEnabled()) 
				log.debug ("process() handling storing, parameters are (initialFolder," + initialFolderIndex + "), (replyToAll," + replyToAll + "), (forwardAsAttachment," + forwardAsAttachment + "), (nbMsgsPerScreen," + nbMsgsPerScreen + ")");
			UserPreferences userPreferences = workerBean.getUserPreferences();
			// A user may have no stored preferences yet; a fresh object is then filled and stored.
			if (userPreferences == null) {
				log.info("process() initial user preferences non-existent, creating");
				userPreferences = new UserPreferences();
			}

			// The submitted index is turned into a folder name using the worker bean's current
			// folder list. The name is what gets stored.
			userPreferences.setInitialFolder (getInitialFolder (workerBean, initialFolderIndex));
			userPreferences.setReplyToAll (replyToAll);
			userPreferences.setForwardAsAttachment (forwardAsAttachment);
			userPreferences.setNbMsgsPerScreen (nbMsgsPerScreen);
						
			// store the preferences
			try {
				// setUpdate runs only after the preferences were stored.
				workerBean.setUserPreferences (userPreferences);
				ServletTools.setUpdate(request);
			} catch (NoConnectionException conX) {
				// rethrow
				throw conX;
			}
		}
		if (log.isDebugEnabled()) 
			log.debug ("process() completed succesfully");
	}
	
	/**
	 * Checks the incoming folder index and accordingly returns a folder name. If no index was given or it is negative, it returns {@code null}.
	 * @param workerBean the worker bean which has the current momery list of folders.
	 * @param folderIndex the index input to translate.
	 * @return the name of the initial folder, or null if no folder was chosen
	 */
	private String getInitialFolder (MailWorkerBean workerBean, String folderIndex) {
		String name;
		// check if init folder was specified 
		int index = -1;
		// A null or empty index keeps -1, which means no initial folder.
		if (folderIndex != null && !folderIndex.equals("")) {
			// explicit folder specified
			index = Integer.parseInt (folderIndex);
		}
		// look up folder name
		if (index >= 0) {
			// explicit folder found
			name = workerBean.getMailboxOverview().getMailFolderHeader (index).getName();
		} else {
			// no initial folder chosen
			name = null;
		}
		if (log.isDebugEnabled())
			log.debug ("process() got parameter initialFolder: " + name);
		return name;
	}
}
