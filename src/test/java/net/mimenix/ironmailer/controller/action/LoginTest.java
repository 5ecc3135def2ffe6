/*
 * Tests the login, session check and logout actions against the mailbox configured by the shared
 * test case, driving each action with mock requests. A successful login is expected to put a
 * worker bean in the session under "workerBean", which later requests reach by reusing that
 * session. Refused logins must report the error as a request attribute and create no session. The
 * login target depends on the stored preferences: the overview page by default, or a folder page
 * when an initial folder is set.
 */
package net.mimenix.ironmailer.controller.action;

import static org.junit.Assert.*;

import java.util.Map;

import net.mimenix.ironmailer.MailTestCase;
import net.mimenix.ironmailer.controller.MailWorkerBean;
import net.mimenix.ironmailer.model.user.UserPreferences;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.excalibur.source.Source;
import org.apache.excalibur.source.impl.FileSource;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class LoginTest extends MailTestCase {

	/** resolves the configuration file as the sitemap's source resolver does */
	private final SourceResolver resolver = new SourceResolver() {
		public Source resolveURI(String uri) throws java.io.IOException {
			return new FileSource("file://" + uri);
		}
		public Source resolveURI(String uri, String base, Map parameters) throws java.io.IOException {
			return resolveURI(uri);
		}
		public void release(Source source) {
		}
	};

	/**
	 * Runs a fresh LoginAction with the configuration path as its "config" parameter and returns
	 * the action's result map, which is null when the login is refused.
	 */
	private Map login(MockHttpServletRequest req) throws Exception {
		Parameters parameters = new Parameters();
		parameters.setParameter("config", configurationFile.getAbsolutePath());
		return new LoginAction().act(null, resolver, objectModel(req), null, parameters);
	}

	private MockHttpServletRequest loginRequest(String user, String password) {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("user", user);
		req.addParameter("password", password);
		return req;
	}

	private Map checkSession(MockHttpServletRequest req) throws Exception {
		return new SessionCheckAction().act(null, null, objectModel(req), null, null);
	}

	@Test
	public void userLogsInAndOut() throws Exception {
		MockHttpServletRequest req = loginRequest("demo", "demo");
		assertEquals("overview", login(req).get("target"));
		MailWorkerBean loggedIn = (MailWorkerBean) req.getSession().getAttribute("workerBean");
		assertEquals("INBOX", loggedIn.getMailboxOverview().getMailFolderHeader(0).getName());

		// A second request sharing the first one's session stands in for a later page hit, so the
		// session check must see the bean that the login stored.
		MockHttpServletRequest next = new MockHttpServletRequest();
		next.setSession(req.getSession());
		assertNotNull(checkSession(next));
		new LogoutAction().act(null, null, objectModel(next), null, null);
		assertNull(checkSession(next));
		// A request with no session at all must also fail the check.
		assertNull(checkSession(new MockHttpServletRequest()));
	}

	@Test
	public void wrongPasswordOrEmptyFieldIsRefused() throws Exception {
		MockHttpServletRequest wrong = loginRequest("demo", "wrong");
		assertNull(login(wrong));
		assertEquals("wrong user name or password", wrong.getAttribute("login.error"));
		// getSession(false) returning null shows a refused login never opens a session.
		assertNull(wrong.getSession(false));

		MockHttpServletRequest empty = loginRequest("demo", "");
		assertNull(login(empty));
		assertNotNull(empty.getAttribute("login.error"));
		assertNull(empty.getSession(false));
	}

	@Test
	public void loginGoesToTheInitialFolder() throws Exception {
		UserPreferences prefs = new UserPreferences();
		prefs.setInitialFolder("INBOX");
		bean.setUserPreferences(prefs);
		// The initial folder name INBOX must come out as folder index 0 in the target URL.
		assertEquals("folder?folderNr=0", login(loginRequest("demo", "demo")).get("target"));
	}
}
