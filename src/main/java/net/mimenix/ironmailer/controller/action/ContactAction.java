package net.mimenix.ironmailer.controller.action;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.ServletRequest;

import net.mimenix.ironmailer.controller.ControllerException;
import net.mimenix.ironmailer.controller.MailWorkerBean;
import net.mimenix.ironmailer.controller.UserInput;
import net.mimenix.ironmailer.framework.ServletTools;
import net.mimenix.ironmailer.model.Contact;
import net.mimenix.ironmailer.model.ContactDuplicateException;

import org.apache.cocoon.ProcessingException;
import org.apache.cocoon.environment.Redirector;
import org.apache.log4j.Logger;

/**
 * Handles creating, adding, editing and updating contacts. Setting the request
 * parameter <code>new</code> will set the request attribute <code>contact.new</code>
 * to true, indicating that a new contact is to be added. Setting the request
 * parameter <code>edit</code> will set the request attribute <code>contact.edit</code>
 * to true and remember the contact number by setting the request attribute
 * <code>contact.nr</code> .
 */
public class ContactAction implements ActionDispatcher.ActionStrategy {
	
	private final Logger log = Logger.getLogger(ContactAction.class) ;
	
	/** to set email address */
	public static final String PARAM_EMAIL = "email" ;
	/** to set name */
	public static final String PARAM_NAME = "name" ;
	/** to set nickname */
	public static final String PARAM_NICKNAME = "nickname" ;

	/**
	 * The fields read from the request for add and update. The same set is kept in UserInput so it
	 * can be handed back to the form.
	 */
	private static final String [] CONTACTS_PARAMS = { PARAM_EMAIL, PARAM_NAME,
		PARAM_NICKNAME } ;


	/** 
	 * Creates a new ContactAction object.
	 */
	public ContactAction() {
	}


	/**
	 * Receives call from the controller and dispatches it to the handler
	 * matching the request parameters.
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
			
		// Only the first flag that is set is handled, in the order new, add, edit, update. With
		// none set, a ControllerException is thrown.
		if ( ServletTools.getBoolean(request,"new") ) {			

			handleNew(request,bean) ;
					
		} else if ( ServletTools.getBoolean(request,"add") ) {

			handleAdd(request,bean,redirector) ;

		} else if ( ServletTools.getBoolean(request,"edit") ) { 

			handleEdit(request, bean) ;			

		} else if ( ServletTools.getBoolean(request,"update") ) { 

			handleUpdate(request,bean,redirector) ;

		} else {
			throw new ControllerException("setup error - what are you trying to do ?") ;
		}	


		log.debug("process completed") ;	
    }


	private void handleEdit(ServletRequest request, MailWorkerBean bean)
		throws ControllerException {
			
		if ( log.isDebugEnabled() ) {
			log.debug("handleEdit() called") ;
		}

		int contactNr = ServletTools.getInteger(request,"contactNr",true) ;			
		
		if ( log.isDebugEnabled() ) {
			log.debug("handleEdit() editing contactNr="+contactNr) ;
		}			

		Contact contact = bean.getContactListController().getContactList()
			.getContact(contactNr) ;
		if ( contact == null ) {
			throw new ControllerException("setup error: trying to edit non-existing contact") ;
		}
		
		// Attribute values are strings: "true", and the contact number in decimal.
		request.setAttribute("contact.edit","true") ;
		request.setAttribute("contact.nr",String.valueOf(contactNr)) ;
		
		// Prefills the form with the stored values. The personal name may be null if the contact
		// has none.
		UserInput input = new UserInput() ;
		input.add(PARAM_EMAIL, contact.getEmailAddress().getAddress()) ;
		input.add(PARAM_NAME, contact.getEmailAddress().getPersonal()) ;
		input.add(PARAM_NICKNAME,contact.getNickname()) ;
		bean.setUserInput(input) ;
	
	}


	private void handleNew(ServletRequest request, MailWorkerBean bean) {
			
		log.debug("handleNew() for new contact") ;
		request.setAttribute("contact.new","true") ;			
		
		// when there was an initially selected address (from addresses
		// view), set address
		
		String addr = ServletTools.getString(request,"address");
		// Without an address parameter, no UserInput is set and the form starts empty.
		if ( addr != null ) {
			
			UserInput input = new UserInput() ;
			
			if ( log.isDebugEnabled() ) 
				log.debug("handleNew() new contact, got initial address "+addr) ;
							
			try {
				// if we receive an address in address(personal) format, we'll 
				// create an InternetAddress
				
				InternetAddress internetAddress = new InternetAddress(addr) ;
				input.add(PARAM_EMAIL, internetAddress.getAddress()) ;
				input.add(PARAM_NAME,internetAddress.getPersonal()) ;
				
			} catch (AddressException ae) {
				// not a parseable address, use it as the name
				
				input.add(PARAM_NAME, addr) ;					
			}	
			
			bean.setUserInput(input) ;
		}
	}
	
	/**
	 * Receives a call to update an existing contact entry. 
	 * @param request the servlet request
	 * @param bean to get the mail sender from
	 * @param redirector for handling application-level redirects
	 */
	private void handleUpdate(ServletRequest request, MailWorkerBean bean,
		Redirector redirector) throws ControllerException {
			
		if ( log.isDebugEnabled() )
			log.debug("handleUpdate called") ;

		int contactNr = ServletTools.getInteger(request,"contactNr",true) ;			
		// Built before the try block so the entered values can be put back on the bean when the
		// address is invalid.
		UserInput input = new UserInput(request, CONTACTS_PARAMS) ;
		
		try {
			Contact c = getContact(input, bean) ;
			
			if ( log.isDebugEnabled() )
				log.debug("handleUpdate setting contact") ;
				
			bean.getContactListController().setContact(contactNr, c) ;
			
			if ( log.isDebugEnabled() )
				log.debug("handleUpdate done setting contact") ;
			
			request.setAttribute("contact.updated", "true") ;
			request.setAttribute("contact.updated.name",c.getEmailAddress().toString()) ;
			// contact.new is set on success and on invalid input alike, so the new-contact view is
			// shown in both cases.
			request.setAttribute("contact.new","true") ;				

			String redirect = ServletTools.getString(request,"redirect"); 			
			// Redirects only to targets that isRelativeTarget accepts. Otherwise processing ends
			// normally without a redirect.
			if ( redirect != null && isRelativeTarget(redirect) ) {
				if ( log.isDebugEnabled() )
				log.debug("handleUpdate() done, calling redirect") ;				
				redirector.redirect(false,redirect) ;
			}

		} catch (AddressException a) {
			log.debug("handleAdd() setting AddressException") ;
			// The entered values and the exception go back to the bean so the form is shown again
			// with them.
			bean.setUserInput(input) ;
			bean.setLastException(a) ;
			request.setAttribute("contact.new","true") ;									
			
		} catch (UnsupportedEncodingException u) {
			throw new ControllerException("cannot create address due to encoding, application "
				+"encoding is set to "+bean.getApplicationConfiguration().getEncoding(), u) ;
		
		} catch (IOException i) {
			throw new ControllerException(
				"got IOException when trying to redirect after a successful update", i) ;		
				
		} catch (ProcessingException p) {
			throw new ControllerException(
				"got IOException when trying to redirect after a successful update", p) ;		
		}
	}

	private void handleAdd(ServletRequest request, MailWorkerBean bean,
		Redirector redirector) throws ControllerException {
			
		UserInput input = new UserInput(request, CONTACTS_PARAMS) ;
		
		try {
			Contact c = getContact(input, bean) ;
			// Can throw ContactDuplicateException, which is handled like an invalid address.
			// Nothing is added then.
			bean.getContactListController().addContact(c) ;
			
			request.setAttribute("contact.added", "true") ;
			request.setAttribute("contact.added.name",c.getEmailAddress().toString()) ;
			request.setAttribute("contact.new","true") ;				

			String redirect = ServletTools.getString(request,"redirect"); 			
			if ( redirect != null && isRelativeTarget(redirect) ) {
				if ( log.isDebugEnabled() )
					log.debug("handleUpdate() done, calling redirect") ;				
				redirector.redirect(false,redirect) ;
			}
			
		} catch (ContactDuplicateException d) {
			log.debug("handleAdd() setting ContactDuplicateException") ;
			bean.setUserInput(input) ;
			bean.setLastException(d) ;
			request.setAttribute("contact.new","true") ;						

		} catch (AddressException a) {
			log.debug("handleAdd() setting AddressException") ;
			bean.setUserInput(input) ;
			bean.setLastException(a) ;
			request.setAttribute("contact.new","true") ;						

		} catch (UnsupportedEncodingException u) {
			throw new ControllerException("cannot create address due to encoding, application "
				+"encoding is set to "+bean.getApplicationConfiguration().getEncoding(), u) ;
		
		} catch (IOException i) {
			throw new ControllerException(
				"got IOException when trying to redirect after a successful add", i) ;		
				
		} catch (ProcessingException p) {
			throw new ControllerException(
				"got IOException when trying to redirect after a successful add", p) ;		
		}
	}
	
	/**
	 * Tells whether a redirect target stays within this application, ie. has
	 * no scheme and no host part.
	 */
	private static boolean isRelativeTarget(String target) {
		// Runs on the untrimmed string, because trim() would strip leading or trailing control
		// characters. Any char below 0x20, such as CR or LF, rejects the target.
		for ( int i = 0 ; i < target.length() ; i++ ) {
			if ( target.charAt(i) < 0x20 ) {
				return false ;
			}
		}
		String t = target.trim() ;
		// A leading pair of slashes or backslashes in any mix names a host. For example "//host/x"
		// and "\/host" are rejected.
		if ( t.length() > 1 && (t.charAt(0) == '/' || t.charAt(0) == '\\')
			&& (t.charAt(1) == '/' || t.charAt(1) == '\\') ) {
			return false ;
		}
		// A colon before the first '/', '?' or '#' marks a scheme. For example "mailto:x" is
		// rejected, while "a/b:c" and "p?x=a:b" pass. An empty target passes.
		for ( int i = 0 ; i < t.length() ; i++ ) {
			char ch = t.charAt(i) ;
			if ( ch == ':' ) {
				return false ;
			}
			if ( ch == '/' || ch == '?' || ch == '#' ) {
				break ;
			}
		}
		return true ;
	}

	private Contact getContact(UserInput input, MailWorkerBean bean)
		throws AddressException, UnsupportedEncodingException {
			
		String email = input.get(PARAM_EMAIL) ;
		String name = input.get(PARAM_NAME) ;			
		
		Contact c = new Contact() ;
			
		// parsing the address throws an AddressException when it is invalid
		new InternetAddress(email) ; 
		// The configured application encoding is used for the personal name. If it is unknown,
		// UnsupportedEncodingException is thrown.
		c.setEmailAddress(new InternetAddress(email,name,
			bean.getApplicationConfiguration().getEncoding())) ;
			 
		c.setNickname(input.get(PARAM_NICKNAME)) ;
		
		return c ;
	}
}
