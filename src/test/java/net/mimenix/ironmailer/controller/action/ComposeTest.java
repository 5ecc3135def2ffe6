/*
 * Drives message composition through ControllerAction: starting a draft, uploading and removing
 * attachments, replying, forwarding as an attachment, and sending. It then checks what GreenMail
 * received. The compose act must run first, because the later acts work on the draft held in
 * bean.getComposeInfo(). Uploads go through MailTestCase.upload, which wraps a file on disk as the
 * "file" field of a multipart request.
 */
package net.mimenix.ironmailer.controller.action;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.mimenix.ironmailer.MailTestCase;
import net.mimenix.ironmailer.controller.NoSelectionException;
import net.mimenix.ironmailer.model.AttachmentSizeExceededException;
import net.mimenix.ironmailer.model.ComposeInfo;
import net.mimenix.ironmailer.model.SendInfo;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.icegreen.greenmail.util.GreenMailUtil;

public class ComposeTest extends MailTestCase {

	/**
	 * Each file gets a new temporary directory and holds size zero bytes.
	 */
	private File file(String name, int size) throws Exception {
		File dir = Files.createTempDirectory("upload").toFile();
		File file = new File(dir, name);
		Files.write(file.toPath(), new byte[size]);
		return file;
	}

	/** the file that an attachment of the message being composed was saved as */
	private File saved(int attachNr) throws Exception {
		// The cast expects each attachment's data source to be a FileDataSource, and it yields the
		// file the upload was saved as.
		DataSource source = bean.getComposeInfo().getAttachmentHolder().getAttachment(attachNr).getDataHandler().getDataSource();
		return ((FileDataSource) source).getFile();
	}

	/**
	 * Every send uses the same body. The action leaves its outcome in the request attribute
	 * "sendInfo".
	 */
	private SendInfo send(String to, String subject) throws Exception {
		MockHttpServletRequest req = request("act", "send", "to", to, "subject", subject, "body", "the body");
		act(req);
		return (SendInfo) req.getAttribute("sendInfo");
	}

	@Test
	public void messageIsSentWithItsAttachment() throws Exception {
		act(request("act", "compose"));
		// two uploads of the same name, one after the other in the upload directory
		File first = file("same.txt", 10);
		act(upload("fileattach", first));
		// This is the same path as first, so the second upload overwrites the source with 20
		// bytes. Saving both uploads must still give two distinct files.
		File second = new File(first.getParentFile(), "same.txt");
		Files.write(second.toPath(), new byte[20]);
		act(upload("fileattach", second));
		File firstSaved = saved(0);
		File saved = saved(1);
		assertNotEquals(firstSaved, saved);
		// Deleting fileId 0 removes only the first saved file, and the 20-byte copy is kept.
		act(request("act", "attach", "delete", "true", "fileId", "0"));
		assertFalse(firstSaved.exists());
		assertEquals(20, saved.length());

		// A successful send clears the draft and deletes its saved attachment. The received
		// message has the text at part 0 and the file at part 1.
		assertTrue(send("demo@localhost", "with file").isOK());
		assertNull(bean.getComposeInfo());
		assertFalse(saved.exists());
		MimeMessage received = greenMail.getReceivedMessages()[0];
		assertEquals("with file", received.getSubject());
		MimeMultipart parts = (MimeMultipart) received.getContent();
		assertEquals(2, parts.getCount());
		assertEquals("same.txt", parts.getBodyPart(1).getFileName());
		assertEquals(20, parts.getBodyPart(1).getInputStream().readAllBytes().length);
	}

	@Test
	public void replyQuotesTheMessage() throws Exception {
		deliver("lunch", "shall we?\r\nat noon");
		// The sender's display name contains a dollar sign, and the quoted header of a reply to
		// message 2 must show it as written.
		GreenMailUtil.sendTextEmail("demo@localhost", "\"Bill $1\" <bill@example.org>", "costs", "5 each", SMTP);
		act(request("act", "compose", "isreply", "true", "folderNr", "0", "messageNr", "2"));
		assertTrue(bean.getComposeInfo().getBody().contains("Bill $1"));
		// Replying to message 1 prefixes the subject with "Re: ", addresses the sender, writes the
		// default separator line and quotes each body line with "> ".
		act(request("act", "compose", "isreply", "true", "folderNr", "0", "messageNr", "1"));
		ComposeInfo info = bean.getComposeInfo();
		assertEquals("Re: lunch", info.getSubject());
		assertTrue(info.getTo().contains("alice@example.org"));
		assertTrue(info.getBody().contains("alice@example.org wrote on "));
		assertTrue(info.getBody().contains("> at noon"));
		assertEquals("demo@localhost", info.getFrom().getAddress());
	}

	@Test
	public void forwardAsAttachmentAttachesTheMessage() throws Exception {
		deliver("lunch", "shall we?");
		// When forwarding as an attachment, the draft body is expected to be empty. The sent
		// message is received second, after the delivered one, and carries the original message as
		// part 1 with the subject in its file name.
		act(request("act", "compose", "isforward", "true", "folderNr", "0", "messageNr", "1", "forward_as_attachment", "true"));
		assertEquals("", bean.getComposeInfo().getBody());
		assertTrue(send("demo@localhost", "Fwd: lunch").isOK());
		MimeMultipart parts = (MimeMultipart) greenMail.getReceivedMessages()[1].getContent();
		assertTrue(parts.getBodyPart(1).getFileName().contains("lunch"));
		assertEquals("shall we?", ((String) parts.getBodyPart(1).getContent()).trim());
	}

	@Test
	public void oversizedOrMissingFileIsNotAttached() throws Exception {
		act(request("act", "compose"));
		// A file of 1000001 bytes is expected to exceed the configured attachment limit, so the
		// error is recorded on the bean and the holder stays empty.
		act(upload("fileattach", file("big.bin", 1000001)));
		assertTrue(bean.getLastException() instanceof AttachmentSizeExceededException);
		assertEquals(0, bean.getComposeInfo().getAttachmentHolder().getNbAttachments());

		// A multipart request with no "file" field is expected to record a NoSelectionException.
		MockHttpServletRequest none = request("act", "fileattach");
		none.setContentType("multipart/form-data; boundary=x");
		act(none);
		assertTrue(bean.getLastException() instanceof NoSelectionException);
	}

	@Test
	public void badAddressGivesFailedSendInfo() throws Exception {
		act(request("act", "compose"));
		// A malformed address gives a failed SendInfo with a service message, keeps the draft and
		// sends nothing.
		SendInfo info = send("foo@@bar", "bad");
		assertFalse(info.isOK());
		assertNotNull(info.getServiceMessage());
		assertNotNull(bean.getComposeInfo());
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
