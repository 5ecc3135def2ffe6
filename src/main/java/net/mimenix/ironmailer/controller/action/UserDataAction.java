package net.mimenix.ironmailer.controller.action;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.ServletRequest;

import net.mimenix.ironmailer.controller.ControllerException;
import net.mimenix.ironmailer.controller.MailWorkerBean;
import net.mimenix.ironmailer.controller.NoConnectionException;
import net.mimenix.ironmailer.framework.ServletTools;
import net.mimenix.ironmailer.model.user.CustomSeparator;
import net.mimenix.ironmailer.model.user.UserPreferences;

import org.apache.cocoon.environment.Redirector;
import org.apache.log4j.Logger;

/**
 * Handles the submit of the user setup form, which stores some user-specific
 * data like signature and custom separators.
 */
class UserDataAction implements ActionDispatcher.ActionStrategy {
	
	private final Logger log = Logger.getLogger (UserDataAction.class);
	

	/** 
	 * Decides to update if parameter {@code store} is given in request.
	 * For updating it uses the following parameters:
	 * <ul>
	 * <li> {@code fromAddressAddress}: the address part of the default from address. </li>
	 * <li> {@code fromAddressName}: the name part of the default from address. </li>
	 * <li> {@code signature}: the signature string </li>
	 * <li> {@code replyseparator}: the reply separator string </li>
	 * <li> {@code forwardseparator}: the forward separator string </li>
	 * </ul>
	 */
	public void process (ServletRequest request, MailWorkerBean workerBean, Redirector redirector, Map sitemapParameters) throws ControllerException {
		if (log.isDebugEnabled()) 
			log.debug ("process() handling user setup");
		// Only the presence of store matters, not its value.
		final String value = request.getParameter ("store"); 
		if (value == null) {
			// no future processing
			log.debug ("process() not called with a specific action - no further processing");
		} else {
			// read signature and separators
			String signature = request.getParameter ("signature");
			String replySeparator = request.getParameter ("replyseparator");
			String forwardSeparator = request.getParameter ("forwardseparator");
			
			if (log.isDebugEnabled()) 
				log.debug ("process() handling storing, parameters are (signature," + signature + "), (replySeparator," + replySeparator + "), (forwardSeparator," + forwardSeparator + ")");
			UserPreferences userPreferences = workerBean.getUserPreferences();
			if (userPreferences == null) {
				log.info("process() initial user preferences non-existent, creating");
				userPreferences = new UserPreferences();
			}
			
			// The signature is stored as given, including null when the parameter is absent.
			userPreferences.setSignature (signature);
			// Missing and empty separators are treated alike: both clear the custom separator.
			if (replySeparator == null || replySeparator.equals("")) {
				userPreferences.setReplySeparator (null);
			} else {
				userPreferences.setReplySeparator (new CustomSeparator (replySeparator));
			}
			if (forwardSeparator == null || forwardSeparator.equals("")) {
				userPreferences.setForwardSeparator (null);
			} else {
				userPreferences.setForwardSeparator (new CustomSeparator (forwardSeparator));
			}

			try {
				// An empty or missing address clears the default from address, and fromAddressName
				// is then ignored.
				String address = ServletTools.getString (request, "fromAddressAddress");
				if (address == null || address.equals("")) {
					// allowed case
					userPreferences.setFromAddress (null);
				} else {
					// The one-argument InternetAddress constructor parses the address and throws
					// AddressException when it is malformed. That call is what rejects bad input
					// before the address is stored with its name.
					log.debug ("process() got parameter fromAddress " + address);
					// create it so see if no exception shows up
					new InternetAddress (address);
					// was ok, store
					String name = ServletTools.getString (request, "fromAddressName");
					// A failure to encode the personal name surfaces as
					// UnsupportedEncodingException and is rethrown as ControllerException.
					userPreferences.setFromAddress (
						new InternetAddress (address, name)
					);
				}
			} catch (AddressException ax) {
				// was invalid
				throw new ControllerException ("Address could not be created because it is invalid", ax);
			} catch (UnsupportedEncodingException ux) {
				// was invalid
				throw new ControllerException ("Address could not be created because of encoding problem", ux);
			}
			
			// store the preferences
			try {
				// Reached only when the address step succeeded. Any error above throws before
				// setUserPreferences is called.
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
}
