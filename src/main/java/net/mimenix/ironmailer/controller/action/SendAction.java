package net.mimenix.ironmailer.controller.action;

import java.util.Map;

import javax.servlet.ServletRequest;

import net.mimenix.ironmailer.controller.ControllerException;
import net.mimenix.ironmailer.controller.MailWorkerBean;
import net.mimenix.ironmailer.model.ComposeInfo;
import net.mimenix.ironmailer.model.SendInfo;

import org.apache.cocoon.environment.Redirector;
import org.apache.log4j.Logger;

/**
 * ActionStrategy for IronMailer. Does the following: <li>send the message
 * being composed</li>. The fields of the compose form are taken into the
 * compose info, the mail sender sends it, and the outcome is put into the
 * request attribute <code>sendInfo</code>.
 */
class SendAction implements ActionDispatcher.ActionStrategy {

	private final Logger log = Logger.getLogger(SendAction.class) ;

	/**
	 * Sends the message being composed.
	 *
	 * @param request the servlet request
	 * @param bean to get the mail sender from
	 * @param redirector for handling application-level redirects
	 * @param objectModel a map of objects
	 */
	public void process(ServletRequest request,
		MailWorkerBean bean, Redirector redirector, Map objectModel)
		throws ControllerException {

		ComposeInfo info = bean.getComposeInfo() ;
		if ( info == null ) {
			throw new ControllerException("setup error: want to send, but no "
				+"message is being composed") ;
		}
		info.setTo(request.getParameter("to")) ;
		info.setCc(request.getParameter("cc")) ;
		info.setBcc(request.getParameter("bcc")) ;
		info.setSubject(request.getParameter("subject")) ;
		info.setBody(request.getParameter("body")) ;

		SendInfo sendInfo = bean.getMailSender().send(info) ;
		request.setAttribute("sendInfo", sendInfo) ;
		log.debug("process() sent, ok? "+sendInfo.isOK()) ;

		// the composition is done: release it and its saved files
		if ( sendInfo.isOK() ) {
			info.getAttachmentHolder().destroy() ;
			bean.setComposeInfo(null) ;
		}
	}
}
