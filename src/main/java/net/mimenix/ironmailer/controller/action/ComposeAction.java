package net.mimenix.ironmailer.controller.action;

import java.util.Map;

import javax.mail.internet.InternetAddress;
import javax.servlet.ServletRequest;

import net.mimenix.ironmailer.controller.ControllerException;
import net.mimenix.ironmailer.controller.MailWorkerBean;
import net.mimenix.ironmailer.framework.ServletTools;
import net.mimenix.ironmailer.model.ComposeInfo;
import net.mimenix.ironmailer.model.ComposeReference;
import net.mimenix.ironmailer.model.user.UserPreferences;

import org.apache.cocoon.environment.Redirector;
import org.apache.log4j.Logger;

/**
 * ActionStrategy for IronMailer. Does the following: <li>start mail
 * composition</li> This ActionStrategyhandles the request of the user to
 * begin composing a mail.
 * 
 */
class ComposeAction implements ActionDispatcher.ActionStrategy {
	
	private final Logger log = Logger.getLogger(ComposeAction.class) ;
	
	/** 
	 * Creates a new ComposeAction object.
	 */
	ComposeAction() {
		// nothing to do
	}

	/**
	 * Handles the requests to begin composing a message.
	 *
	 * @param request the request to process
	 * @param bean to get the worker bean from
	 * @param redirector redirector for handling application-level redirects
	 * @param objectModel an object model for the request
	 * @throws ControllerException
	 */
	public void process(
		ServletRequest request,
		MailWorkerBean bean,
		Redirector redirector,
		Map objectModel)
		throws ControllerException {
		
		// With continue set, the current compose info is kept as is. Otherwise everything below
		// builds a new ComposeInfo and replaces the one on the bean.
		if ( ServletTools.getBoolean(request,"continue") ) {

			log.debug("process() requested to continue - not resetting worker bean") ;
			
		} else {
		
	    	int [] selectedIds = null ;
	    	Object oSelectAddr = request.getParameter("selectaddr") ;
			// selectaddr takes precedence, and toContact is only looked at when selectaddr is
			// absent.
			if ( oSelectAddr != null ) {
				// there was a parameter indicating that 
				// address(es) from the address list have been initially selected
				
				if ( log.isDebugEnabled() ) 
					log.debug("process() handling case where addresses where selected for composition") ;
				
		    	// May yield null, in which case no To addresses are set.
		    	selectedIds = ServletTools.getSelectedIndices(request,"checkeditem") ;
		    	if ( selectedIds != null ) {
		    		if ( log.isDebugEnabled() ) 
		    			log.debug("process() got selectedIndices") ;
		    	}
	    	} else {
				
				if ( log.isDebugEnabled() ) 
					log.debug("process() no group of initial addresses, checking for single initial address") ;
				
				Object oToContact = ServletTools.getString(request,"toContact");
				if ( oToContact != null ) {
					// this indicates that just one pre-selected contact is to be used
					if ( log.isDebugEnabled() ) 
						log.debug("process() got single initial address") ;					
						
					// toContact must be a decimal integer, or this throws NumberFormatException.
					// It holds a contact list index, the same kind as the checked items.
					Integer singleAddress = new Integer(oToContact.toString()) ;
					selectedIds = new int[1] ;
					selectedIds[0] = singleAddress.intValue() ;
				}				
		    }
	
		    // check for references (reply, forward) to existing messages
			int folderNr = -1 ;
			int messageNr = -1 ;
			ComposeReference composeRef = null ;
			boolean isReply = ServletTools.getBoolean(request,"isreply") ;		
			boolean isForward = ServletTools.getBoolean(request,"isforward") ;
			// Reply and forward both require folderNr and messageNr. Both flags go to
			// ComposeReference, so both may be set at once.
			if ( isReply || isForward ) {

				// get folder number and message number from URL
				folderNr = ServletTools.getInteger(request, "folderNr",true) ;
				messageNr = ServletTools.getInteger(request, "messageNr",true) ;
				
				log.debug("process() detected reply/forward, for message "
					+messageNr+" in folder "+folderNr+", isReply? "+isReply) ;
					
				boolean replyToAll = ServletTools
					.getBoolean(request,"to_all") ;					

				boolean forwardAsAttachment = ServletTools
					.getBoolean(request,"forward_as_attachment") ;
					
				composeRef = new ComposeReference(isReply, isForward,
					bean.getMailMessage(folderNr,messageNr), folderNr, messageNr,
					replyToAll, forwardAsAttachment) ;	
				
			} else {
				log.debug("process() will not reference an existing message") ;
			}		
				
			UserPreferences prefs = bean.getUserPreferences() ;
			InternetAddress ownAddr = (prefs == null ? null : prefs.getFromAddress()) ;
			// Falls back to the mail sender's default when there are no preferences or no
			// configured from address.
			if ( ownAddr == null ) {
				ownAddr = bean.getMailSender().getDefaultFromUser() ;
				log.debug("process() using default from address: "+ownAddr.toString()) ;
			} else {
				log.debug("process() using user configured from address: "+ownAddr.toString()) ;
			}
		    
		    
			ComposeInfo info = new 
				ComposeInfo(composeRef, bean.getApplicationConfiguration().getMaxAttachmentSize(),
				ownAddr) ;		
			info.applyUserPreferences(prefs) ;

			// Indices are resolved against the current contact list. Without a selection, To stays
			// unset.
			if ( selectedIds != null ) {
				info.setTo(bean.getContactListController().getContactList()
					.getContactEmails(selectedIds)) ;
			}	
						
			bean.setComposeInfo(info) ;
		}
    }
}
