package net.mimenix.ironmailer.controller.action;

import java.util.Map;

import javax.servlet.ServletRequest;

import net.mimenix.ironmailer.controller.ControllerException;
import net.mimenix.ironmailer.controller.MailWorkerBean;
import net.mimenix.ironmailer.framework.ServletTools;

import org.apache.cocoon.environment.Redirector;
import org.apache.log4j.Logger;

/**
 * ActionStrategy for IronMailer. Does the following: <li>allows to delete
 * files from the attachment list</li>. This ActionStrategy handles delete
 * requests from the user.
 * 
 *  
 */
public class AttachAction implements ActionDispatcher.ActionStrategy  {
	
	private final Logger log = Logger.getLogger(AttachAction.class) ;
	
	/** 
	 * Creates a new AttachAction object.
	 */
	public AttachAction() {
    }

    
    /**
	 * Handles deleting from the attachment list. For deleting entry use
	 * the parameter <code>delete</code>
	 * 
	 * @param request the servlet request
	 * @param bean to get the mail sender from
	 * @param redirector for handling application-level redirects
	 * @param objectModel a map of objects
	 */
	public void process(ServletRequest request,
		MailWorkerBean bean, Redirector redirector, Map objectModel)
		throws ControllerException {
			
		log.debug("process() called") ;
		
		
		// Only the presence of the parameter counts, not its value, so even "delete=false"
		// deletes. This differs from the getBoolean checks in the other actions.
		Object pDelete = request.getParameter("delete") ;
		if ( pDelete != null ) {
			
			log.debug("process() handling deletion of file from attachmment list") ;
			
			int fileId = ServletTools.getInteger(request,"fileId",true) ;
			// Expects a message to be in composition, since getComposeInfo() is used directly.
			bean.getComposeInfo().getAttachmentHolder().delete(fileId) ;	
			
		} else {

			log.debug("process() - doing nothing, no relevant parameter") ;			
		}
		
		log.debug("process completed") ;			
	}	
}
