package net.mimenix.ironmailer.controller.action;

import java.util.Map;

import javax.servlet.ServletRequest;

import net.mimenix.ironmailer.controller.ControllerException;
import net.mimenix.ironmailer.controller.MailWorkerBean;
import net.mimenix.ironmailer.framework.ServletTools;

import org.apache.cocoon.environment.Redirector;
import org.apache.log4j.Logger;

/**
 * This Action handles deleting entries and sorting the contact list.
 * 
 */
class AddressesAction implements ActionDispatcher.ActionStrategy {
	
	private final Logger log = Logger.getLogger(AddressesAction.class) ;

	/** 
	 * Creates a new AddressesAction object.
	 */
	AddressesAction() {
	}

	
	/**
	 * Deletes contact entries from the contact list and sorts it when asked to. 
	 * For deleting contacts use parameter <code>delete</code>, for sorting use
	 * the parameter <code>sort</code> .
	 * 
	 * @param request the servlet request
	 * @param bean to get the mail sender from
	 * @param redirector for handling application-level redirects
	 * @param objectModel a map of objects
	 */
	public void process(ServletRequest request,
		MailWorkerBean bean, Redirector redirector, Map objectModel)
		throws ControllerException {
			
		// Runs on every request, before any delete or sort, and also when neither parameter is
		// set.
		bean.setContactList() ;
		
		// Delete is checked first, so if both delete and sort are set only the deletion runs.
		if ( ServletTools.getBoolean(request, "delete") ) {
			// deleting a contact
			int contactNr = ServletTools.getInteger(request,"contactNr",true) ;
			bean.getContactListController().deleteContact(contactNr) ;
			
		} else if ( ServletTools.getBoolean(request, "sort") ) {
			// sorting contact list
			
			boolean up = ServletTools.getBoolean(request,"up",true) ;				
			String field = ServletTools.getString(request,"field",true) ;
			
			// The sort field is passed on as given, and up picks the direction.
			bean.getContactListController().sort(field, up) ;	
		}
	}
	
}
