package net.mimenix.ironmailer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.mimenix.ironmailer.controller.MailServerConnection;
import net.mimenix.ironmailer.controller.MailWorkerBean;
import net.mimenix.ironmailer.controller.action.ControllerAction;
import net.mimenix.ironmailer.framework.HttpSessionManager;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.cocoon.environment.http.HttpContext;
import org.apache.cocoon.environment.http.HttpEnvironment;
import org.apache.cocoon.servlet.multipart.MultipartHttpServletRequest;
import org.junit.After;
import org.junit.Before;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Runs the program's own parts against an in-process GreenMail on the test
 * ports, to which a copy of the shipped configuration is pointed, with the demo
 * user demo/demo (demo@localhost).
 */
public abstract class MailTestCase {

	/** the mail servers of the tests, on other ports than those of the shipped configuration */
	protected static final ServerSetup SMTP = new ServerSetup(13025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
	protected static final ServerSetup IMAP = new ServerSetup(13143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP);

	/** the shipped configuration, pointed at the ports of the tests */
	protected File configurationFile;

	protected GreenMail greenMail;
	protected Configuration configuration;
	protected MailWorkerBean bean;

	@Before
	public void startMailServer() throws Exception {
		greenMail = new GreenMail(new ServerSetup[] { SMTP, IMAP });
		greenMail.setUser("demo@localhost", "demo", "demo");
		greenMail.start();
		String shipped = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/ironmailer.xml")), "UTF-8");
		configurationFile = File.createTempFile("ironmailer", ".xml");
		configurationFile.deleteOnExit();
		Files.write(configurationFile.toPath(), shipped.replace("\"3143\"", "\"13143\"")
				.replace("\"3025\"", "\"13025\"").getBytes("UTF-8"));
		configuration = new DefaultConfigurationBuilder().buildFromFile(configurationFile);
		bean = newBean();
	}

	@After
	public void stopMailServer() throws Exception {
		bean.close();
		greenMail.stop();
	}

	/** a worker bean logged in as the demo user, as the login action makes it */
	protected MailWorkerBean newBean() throws Exception {
		MailServerConnection connection = new MailServerConnection(IMAP.getPort());
		connection.connect("127.0.0.1", "demo", false, false, "imap", "demo".toCharArray());
		MailWorkerBean newBean = new MailWorkerBean();
		newBean.initialize(connection, new URL("http://localhost/"), configuration);
		return newBean;
	}

	protected void deliver(String subject, String body) {
		GreenMailUtil.sendTextEmail("demo@localhost", "alice@example.org", subject, body, SMTP);
	}

	/** a request in a logged in session holding the bean, with name/value pairs as parameters */
	protected MockHttpServletRequest request(String... params) {
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("workerBean", bean);
		HttpSessionManager.getInstance().setLoginDone(session, "demo");
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.setSession(session);
		for (int i = 0; i < params.length; i += 2) {
			req.addParameter(params[i], params[i + 1]);
		}
		return req;
	}

	/** the object model that Cocoon builds for a request */
	protected Map objectModel(HttpServletRequest req) throws Exception {
		MockServletContext context = new MockServletContext();
		return new HttpEnvironment("", req, new MockHttpServletResponse(), context,
				new HttpContext(context), "UTF-8", "UTF-8").getObjectModel();
	}

	/** runs the ControllerAction as the sitemap does; returns its result */
	protected Map act(HttpServletRequest req) throws Exception {
		return new ControllerAction().act(null, null, objectModel(req), null, null);
	}

	/** a multipart request carrying a file in the field "file" */
	protected MultipartHttpServletRequest upload(String act, File file) {
		MockHttpServletRequest req = request();
		req.setContentType("multipart/form-data; boundary=x");
		Hashtable values = new Hashtable();
		values.put("act", act);
		Hashtable headers = new Hashtable();
		headers.put("filename", file.getName());
		values.put("file", new org.apache.cocoon.servlet.multipart.PartOnDisk(headers, file));
		return new MultipartHttpServletRequest(req, values);
	}
}
