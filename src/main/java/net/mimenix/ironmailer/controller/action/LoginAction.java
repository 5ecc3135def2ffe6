package net.mimenix.ironmailer.controller.action;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.mimenix.ironmailer.controller.MailServerConnection;
import net.mimenix.ironmailer.controller.MailWorkerBean;
import net.mimenix.ironmailer.framework.CocoonTools;
import net.mimenix.ironmailer.framework.HttpSessionManager;
import net.mimenix.ironmailer.framework.ServletTools;
import net.mimenix.ironmailer.framework.StringTools;
import net.mimenix.ironmailer.model.user.UserPreferences;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.acting.AbstractAction;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;

/**
 * Logs a user in: connects to the mail server named in the configuration
 * file (sitemap parameter <code>config</code>) with the request parameters
 * <code>user</code> and <code>password</code>, and puts a new worker bean
 * into the session. Returns a map whose <code>target</code> is the user's
 * initial folder or the folder overview; returns null when the login
 * failed, with the reason in the request attribute <code>login.error</code>.
 */
public class LoginAction extends AbstractAction {

	private final Logger log = Logger.getLogger (LoginAction.class);

	public Map act(Redirector redirector, SourceResolver resolver, Map objectModel, String source, Parameters parameters) throws Exception {
		HttpServletRequest req = (HttpServletRequest) objectModel.get("httprequest");
		String user = ServletTools.getString (req, "user");
		String password = req.getParameter ("password");
		// a first visit of the login page submits nothing
		if (user == null && password == null) {
			return null;
		}
		if (!StringTools.hasInfo (user) || !StringTools.hasInfo (password)) {
			req.setAttribute ("login.error", "please enter your user name and password");
			return null;
		}
		try {
			Configuration configuration = new CocoonTools().getConfiguration (resolver, parameters.getParameter ("config"));
			Configuration imap = configuration.getChild ("imap");
			MailServerConnection connection = new MailServerConnection (imap.getAttributeAsInteger ("port", -1));
			connection.connect (imap.getAttribute ("host"), user, imap.getAttributeAsBoolean ("ssl", false),
				imap.getAttributeAsBoolean ("tls", false), imap.getAttribute ("protocol", "imap"), password.toCharArray());

			MailWorkerBean bean = new MailWorkerBean();
			try {
				bean.initialize (connection,
					new URL (req.getScheme(), req.getServerName(), req.getServerPort(), req.getContextPath() + "/"),
					configuration);
			} catch (Exception e) {
				bean.close();
				throw e;
			}
			HttpSession session = req.getSession (true);
			session.setAttribute ("workerBean", bean);
			HttpSessionManager.getInstance().setLoginDone (session, user);
			log.info ("act() user " + user + " logged in");

			UserPreferences preferences = bean.getUserPreferences();
			int folderNr = (preferences == null) ? -1 : bean.getMailboxOverview().getFolderIndex (preferences.getInitialFolder());
			return Collections.singletonMap ("target", folderNr >= 0 ? "folder?folderNr=" + folderNr : "overview");
		} catch (FailedLoginException e) {
			log.info ("act() login refused for user " + user);
			req.setAttribute ("login.error", "wrong user name or password");
		} catch (LoginException e) {
			log.warn ("act() cannot log in user " + user, e);
			req.setAttribute ("login.error", "the mail server cannot be reached: " + e.getMessage());
		}
		return null;
	}
}
