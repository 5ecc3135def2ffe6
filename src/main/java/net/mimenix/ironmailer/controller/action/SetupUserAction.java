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
 * action to process user specific settings
 * this action will fetch request parameters and set them on the
 * bean instance which calls the process method.
 */
class SetupUserAction implements ActionDispatcher.ActionStrategy {
    private final Logger log =
            Logger.getLogger(SetupUserAction.class);

    /**
     * will set values for user preferences off the request parameters
     * the following parameters are processed:
     * signature: String
     * initialFolder: Integer
     * replyToAll: Boolean
     * forwardAsAttachment: Boolean
     * replyseparator: String
     * forwardseparator: String
     * fromAddressAddress: String
     * fromAddressName: String
     *
     * @param redirector Redirector
     * @param params     Map
     * @param request    ServletRequest
     * @param bean       MailWorkerBean
     */
    public void process(ServletRequest request,
                        MailWorkerBean bean,
                        Redirector redirector,
                        Map params) throws ControllerException {
        log.debug("process() handling user setup");

        // Only a request carrying a "store" parameter changes the preferences; any other request
        // leaves them untouched.
        String command = request.getParameter("store");
        if (command != null) {
            //get parameters from request
            String signature = request.getParameter("signature");
            String initialfolder =
                    ServletTools.getString(request, "initialFolder");
            // should the reply to button bee set to reply to all by default?
            boolean replytoall =
                    ServletTools.getBoolean(request, "replyToAll");
            boolean forwardasattachment =
                    ServletTools.getBoolean(request, "forwardAsAttachment");
            String replyseparator = request.getParameter("replyseparator");
            String forwardseparator = request.getParameter("forwardseparator");

            // The guard skips building the long message when debug logging is off.
            if (log.isDebugEnabled()) {
                log.debug("process() handling storing, parameters are "
                        + "(signature," + signature + "), "
                        + "(initialFolder," + initialfolder + "), "
                        + "(replyToAll," + replytoall + "), "
                        + "(forwardAsAttachment," + forwardasattachment + "), "
                        + "(replySeparator," + replyseparator + "), "
                        + "(forwardSeparator," + forwardseparator + ")");
            }

            // modify the userpreferences set for the user
            UserPreferences preferences = new UserPreferences();
            // A fresh UserPreferences is built each time, so every setting is replaced as a whole
            // and a field left out of the request is reset rather than kept.
            preferences.setSignature(signature);
            preferences.setInitialFolder(
                    getInitialFolder(bean, initialfolder));
            preferences.setReplyToAll(replytoall);
            preferences.setForwardAsAttachment(forwardasattachment);
            // An empty or absent separator field clears the custom separator to null.
            if ((replyseparator != null)
                    && (!replyseparator.equals(""))) {
                preferences.setReplySeparator(
                        new CustomSeparator(replyseparator));
            } else {
                preferences.setReplySeparator(null);
            }
            if ((forwardseparator != null)
                    && (!forwardseparator.equals(""))) {
                preferences.setForwardSeparator(
                        new CustomSeparator(forwardseparator));
            } else {
                preferences.setForwardSeparator(null);
            }
            try {
                String fromAddress =
                        ServletTools.getString(request, "fromAddressAddress");
                if ((fromAddress != null)
                        && (!fromAddress.equals(""))) {
                    log.debug("process() got parameter fromAddress "
                            + fromAddress);
                    //first, try to create an internetaddress to confirm correct address syntax
                    new InternetAddress(fromAddress);

                    // if address can be created wrong, the internetaddress creation will throw
                    // an exception - otherwise set the fromaddress
                    String fromName =
                            ServletTools.getString(request, "fromAddressName");
                    // The two-argument form can throw UnsupportedEncodingException if the display
                    // name cannot be encoded.
                    preferences.setFromAddress(
                            new InternetAddress(fromAddress,
                            fromName));
                } else {
                    // An empty or missing address clears any stored from address.
                    preferences.setFromAddress(null);
                }
            } catch (AddressException mex) {
                throw new ControllerException("Address could not be created because "
                        + "it is invalid", mex);
            } catch (UnsupportedEncodingException e) {
                throw new ControllerException("Address could not be created because "
                        + "of encoding problem", e);
            }
            try {
                // The update flag is set only after the preferences were accepted, so a
                // NoConnectionException leaves the request unflagged.
                bean.setUserPreferences(preferences);
                //set the update flag
                ServletTools.setUpdate(request);
            } catch(NoConnectionException e) {
            	//throw the exception for outer layer exception handling
            	throw e;
            }
        } else {
            log.debug("process() not called with a specific action "
                    + "- no further processing");
        }
        log.debug("process() completed succesfully");
    }


    /**
     * will determine the folder that has been set to be the initial folder
     * by looking up the index that is sent from the browser
     * in the mailbox overview of the bean. a negative or missing index
     * results in null
     * @param bean MailWorkerBean
     * @param initialfolder String
     * @return String
     */
    private String getInitialFolder(MailWorkerBean bean,
            String initialfolder) {
        String initial = null;
        int index = -1;

        // A missing parameter keeps the index at -1, giving null. A value that is not an integer
        // makes parseInt throw NumberFormatException, which is not wrapped.
        if (initialfolder != null) {
            index = Integer.parseInt(initialfolder);
        }
        // The index is the position in the mailbox overview, for example "2" selects the third
        // folder header. Any negative value means no initial folder.
        if (index >= 0) {
            initial = bean.getMailboxOverview()
                    .
                    getMailFolderHeader(index).getName();
        }
        if (log.isDebugEnabled()) {
            log.debug("process() got parameter initialFolder: "
                    + initial);
        }
        return initial;
    }
}
