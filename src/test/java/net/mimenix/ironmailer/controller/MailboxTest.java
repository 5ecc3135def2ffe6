/*
 * Runs the mailbox features end to end against the GreenMail server that MailTestCase starts fresh
 * for each test: a refused login, adding and deleting folders, reading a message and downloading
 * its attachments through AttachmentReader, setting flags, copying and moving, and searching. Most
 * tests build requests with request() and pass them through act() as the sitemap would, then check
 * the worker bean's state or attributes the action set on the request. Folder numbers index the
 * mailbox overview, with INBOX at 0. Message numbers in requests start at 1, while
 * getMessageHeader takes a 0-based index.
 */
package net.mimenix.ironmailer.controller;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Iterator;

import javax.mail.Transport;
import javax.mail.internet.MimeMessage;
import javax.mail.search.SubjectTerm;
import javax.security.auth.login.FailedLoginException;

import net.mimenix.ironmailer.MailTestCase;
import net.mimenix.ironmailer.model.MailMessage;
import net.mimenix.ironmailer.model.MailboxOverview;
import net.mimenix.ironmailer.model.SearchMessagesResult;

import org.apache.cocoon.ProcessingException;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.icegreen.greenmail.util.GreenMailUtil;

public class MailboxTest extends MailTestCase {

	/**
	 * The demo user's password is "demo", so connecting with any other password must throw
	 * FailedLoginException.
	 */
	@Test(expected = FailedLoginException.class)
	public void wrongPasswordIsRefused() throws Exception {
		new MailServerConnection(IMAP.getPort())
				.connect("127.0.0.1", "demo", false, false, "imap", "wrong".toCharArray());
	}

	@Test
	public void foldersAreAddedAndDeleted() throws Exception {
		deliver("one", "text");
		// Passing messagefolder as true adds a folder that can hold messages, and act must still
		// return a result map.
		assertNotNull(act(request("act", "setupfolders", "add", "Add", "name", "Archive", "messagefolder", "true")));
		// The overview is read again from the server so that it includes the folder just added.
		MailboxOverview overview = bean.getFreshMailboxOverview();
		// the hidden settings and contacts folders are not listed
		assertEquals(2, overview.getMailFolderHeaders().size());
		assertEquals("INBOX", overview.getMailFolderHeader(0).getName());
		assertEquals(1, overview.getMailFolderHeader(0).getNbMessages());
		assertEquals("Archive", overview.getMailFolderHeader(1).getName());

		// Adding a name that already exists creates nothing, and the action instead puts the name
		// in the request attribute "error.folder.name".
		MockHttpServletRequest again = request("act", "setupfolders", "add", "Add", "name", "Archive");
		act(again);
		assertEquals("Archive", again.getAttribute("error.folder.name"));

		// Folder number 1 is Archive, as the assertions above show, so only INBOX remains after
		// the delete.
		act(request("act", "setupfolders", "delete", "true", "folderNr", "1"));
		assertEquals(1, bean.getMailboxOverview().getMailFolderHeaders().size());
	}

	/** the first attachment of a message in INBOX, as the reader sends it */
	private String download(AttachmentReader reader, String messageNr) throws Exception {
		// Only the first attachment of a message in folder 0 is fetched, and the bytes written to
		// the output stream are read back as UTF-8 text.
		reader.setup(null, objectModel(request("folderNr", "0", "messageNr", messageNr, "attachmentNr", "0")), null, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		reader.setOutputStream(out);
		reader.generate();
		return out.toString("UTF-8");
	}

	@Test
	public void messageShowsBodyAndAttachment() throws Exception {
		// The first message is multipart, with a text body and a text attachment named notes.txt.
		// The second is a raw message with a single base64 application/pdf body and no text part.
		GreenMailUtil.sendAttachmentEmail("demo@localhost", "bob@example.org", "report", "see the file",
				"file content".getBytes(), "text/plain", "notes.txt", "notes", SMTP);
		Transport.send(new MimeMessage(GreenMailUtil.getSession(SMTP), new ByteArrayInputStream(("From: bob@example.org\r\n"
				+ "To: demo@localhost\r\nSubject: scan\r\nContent-Type: application/pdf\r\n"
				+ "Content-Transfer-Encoding: base64\r\n\r\nUERGIGRhdGE=\r\n").getBytes())));
		// Message number 1 is the multipart message, so its body and first attachment come from
		// that message.
		assertEquals(2, bean.getMailFolder(0).getMessageHeaders().size());
		MailMessage message = bean.getMailMessage(0, 1);
		assertEquals("see the file", message.getBody().trim());
		assertEquals("notes.txt", message.getMailAttachments()[0].getFileName());

		AttachmentReader reader = new AttachmentReader();
		assertEquals("file content", download(reader, "1"));
		// The reader reports the attachment's own content type.
		assertTrue(reader.getMimeType().startsWith("text/plain"));

		// a message that is neither text nor multipart is its own attachment, and can be read again
		for (int i = 0; i < 2; i++) {
			// A new reader is used on each pass, so the second download checks that the message
			// content is not used up by the first.
			assertEquals("PDF data", download(new AttachmentReader(), "2"));
		}

		// Without an attachmentNr parameter, setup must throw a ProcessingException that names the
		// missing parameter. fail is reached only if no exception is thrown.
		try {
			new AttachmentReader().setup(null, objectModel(request("folderNr", "0", "messageNr", "1")), null, null);
			fail("a missing attachmentNr must be an error");
		} catch (ProcessingException e) {
			assertTrue(e.getMessage().contains("attachmentNr"));
		}
	}

	@Test
	public void flagIsSetAndCleared() throws Exception {
		deliver("one", "text");
		// checkedmessage selects message 1, flagmsgs1 chooses the flag operation, and flag1 and
		// value1 give the flag name and its value. The message appears as header index 0.
		act(request("act", "setflag", "folderNr", "0", "checkedmessage", "1", "flagmsgs1", "x", "flag1", "flagged", "value1", "true"));
		assertTrue(Arrays.asList(bean.getMailFolder(0).getMessageHeader(0).getFlags()).contains("flagged"));
		act(request("act", "setflag", "folderNr", "0", "checkedmessage", "1", "flagmsgs1", "x", "flag1", "flagged", "value1", "false"));
		assertFalse(Arrays.asList(bean.getMailFolder(0).getMessageHeader(0).getFlags()).contains("flagged"));

		// With no checkedmessage, act still returns a map, and the request attribute
		// "warning.content" explains that nothing was selected.
		MockHttpServletRequest none = request("act", "setflag", "folderNr", "0", "flagmsgs1", "x", "flag1", "seen", "value1", "true");
		assertNotNull(act(none));
		assertTrue(((String) none.getAttribute("warning.content")).contains("nothing selected"));
	}

	@Test
	public void messagesAreCopiedAndMoved() throws Exception {
		deliver("one", "text");
		deliver("two", "text");
		bean.addFolder("Archive", true);
		// Copying message 1 to folder 1 leaves both messages in INBOX and puts one in Archive.
		act(request("act", "setflag", "folderNr", "0", "checkedmessage", "1", "copymovemsgs1", "x", "destination1", "1", "iscopy1", "true"));
		assertEquals(2, bean.getMailFolder(0).getMessageHeaders().size());
		assertEquals(1, bean.getMailFolder(1).getMessageHeaders().size());
		// Moving message 2 removes it from INBOX, so "one" is left at index 0 and Archive holds
		// two messages.
		act(request("act", "setflag", "folderNr", "0", "checkedmessage", "2", "copymovemsgs1", "x", "destination1", "1", "iscopy1", "false"));
		assertEquals(1, bean.getMailFolder(0).getMessageHeaders().size());
		assertEquals("one", bean.getMailFolder(0).getMessageHeader(0).getSubject());
		assertEquals(2, bean.getMailFolder(1).getMessageHeaders().size());
		// The count in the freshly read overview comes from the server, so it must match the two
		// moved or copied messages.
		assertEquals(2, bean.getFreshMailboxOverview().getMailFolderHeader(1).getNbMessages());
	}

	@Test
	public void searchFindsMatchingMessages() throws Exception {
		deliver("lunch", "text");
		deliver("quarterly report", "text");
		// Only the second delivered message has "report" in its subject, so a single result for
		// folder 0 lists message number 2. The entered subject is also kept as user input.
		act(request("act", "search", "dosearch", "true", "subject", "report"));
		Iterator results = bean.getSearchMessagesResults().getResults().iterator();
		SearchMessagesResult result = (SearchMessagesResult) results.next();
		assertEquals(0, result.getFolderNr());
		assertArrayEquals(new int[] { 2 }, result.getMessageNrs());
		assertFalse(results.hasNext());
		assertEquals("report", bean.getUserInput().get("subject"));

		// A search that matches nothing leaves an empty result set, not null.
		bean.searchMessages(new SubjectTerm("holiday"));
		assertTrue(bean.getSearchMessagesResults().isEmpty());

		// An empty subject sets a warning and clears the results to null, even though the previous
		// search left a result set.
		MockHttpServletRequest empty = request("act", "search", "dosearch", "true", "subject", "");
		act(empty);
		assertNotNull(empty.getAttribute("warning.content"));
		assertNull(bean.getSearchMessagesResults());
	}
}
