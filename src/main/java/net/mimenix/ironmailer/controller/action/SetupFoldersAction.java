/*
 * Routes a folder setup form submit to either adding or deleting a mail folder through the worker
 * bean, depending on which of the request parameters "add" and "delete" is present. Neither
 * present means no change, and both present is rejected as a setup error. A FolderSetupException
 * from the worker bean is not rethrown; its folder name, text and cause stack are stored as
 * request attributes for the page to show. Any other ControllerException propagates to the caller.
 */
package net.mimenix.ironmailer.controller.action;

import java.util.Map;

import javax.servlet.ServletRequest;

import net.mimenix.ironmailer.controller.ControllerException;
import net.mimenix.ironmailer.controller.FolderSetupException;
import net.mimenix.ironmailer.controller.MailWorkerBean;
import net.mimenix.ironmailer.framework.ServletTools;
import net.mimenix.ironmailer.framework.StringTools;

import org.apache.cocoon.environment.Redirector;
import org.apache.log4j.Logger;

/**
 * Handles actions of adding or deleting folders.
 */
class SetupFoldersAction implements ActionDispatcher.ActionStrategy {
	
	private final Logger log = Logger.getLogger (SetupFoldersAction.class);
	
	/**
	 * If request parameter {@code add} is set, will add a folder with given name.
	 * If request parameter {@code delete} is set, will delete a folder with given index.
	 */
	public void process (ServletRequest request, MailWorkerBean workerBean, Redirector redirector, Map sitemapParameters) throws ControllerException {
		// check if all needed data is present
		String submitAdd = request.getParameter ("add");
		String submitDelete = request.getParameter ("delete");
		// Only whether each parameter is null matters; their values are never used.
		log.debug ("process() called, add=" + submitAdd + " and delete=" + submitDelete);
		
		// check allowed case to do nothing special
		if (submitAdd == null && submitDelete == null) {
			log.debug ("process() nothing special to do");
			
		} else if (submitAdd != null && submitDelete == null) {
			// allowed and fixed case to do adding of a new folder
			log.debug ("process() called to add folder");
			handleAdd(request, workerBean);
			
		} else if (submitDelete != null && submitAdd == null) {
			log.debug ("process() called to delete folder");
			handleDelete(request, workerBean);
		} else {
			// Both submit names at once cannot be resolved to one operation, so this is reported
			// instead of picking one.
			throw new ControllerException ("setup error: two submit names were given", null);
		}
	}

	private void handleDelete(ServletRequest request, MailWorkerBean workerBean) throws ControllerException {
		// The folder to delete is the currently shown folder, identified by its number in the
		// worker bean's folder list.
		final int currentFolderNumber = ServletTools.getInteger (request, "folderNr", true);
		log.debug ("process() to delete folder nr " + currentFolderNumber);
		try {
			workerBean.deleteFolder (currentFolderNumber);
		} catch (FolderSetupException fsx) {
			request.setAttribute ("error.folder.name", fsx.getFolderName());
			request.setAttribute ("error.content", fsx.toString());
			Throwable cause = fsx.getChild();			
			// Stores the stack of the wrapped cause when there is one, otherwise an empty string,
			// so the attribute is always set.
			request.setAttribute ("error.stack", 
									cause != null ?
										StringTools.getStackTraceAsString (cause) : 
										""
								);				
		} catch (ControllerException cX) {
			// re-throw
			throw cX;
		}
	}

	private void handleAdd(ServletRequest request, MailWorkerBean workerBean) throws ControllerException {
		String name = ServletTools.getString (request, "name");
		if (name == null) {
			// A missing name parameter is a setup error, unlike an empty name, which is handled
			// below.
			throw new ControllerException ("setup error: want to add folder but no folder parameter was given", null);
		}
		boolean isMessageCapable = ServletTools.getBoolean (request, "messagefolder");
		log.debug ("process() to add folder named " + name);
		// An empty name returns quietly without adding a folder or setting any error attribute.
		if (name.equals(""))
			return;
		try {
			workerBean.addFolder (name, isMessageCapable);
		} catch (FolderSetupException fsx) {
			request.setAttribute ("error.folder.name", fsx.getFolderName());
			request.setAttribute ("error.content", fsx.toString());
			Throwable cause = fsx.getChild();			
			request.setAttribute ("error.stack", 
									cause != null ?
										StringTools.getStackTraceAsString (cause) : 
										""
								);				
		} catch (ControllerException cX) {
			// re-throw
			throw cX;
		}
	}
}
