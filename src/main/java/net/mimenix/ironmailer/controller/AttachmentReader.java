/*
 * Streams one mail attachment, or one part of an attachment, from the worker bean in the caller's
 * HTTP session to the reader's output. The framework must call setup first: it checks the session,
 * fetches the "workerBean" attribute, parses the numeric request parameters and resolves the
 * MailPart into the field ma. getMimeType and generate then work only from that field, so both
 * depend on setup having succeeded. Text parts are re-encoded through a charset writer, and other
 * parts are copied byte for byte from their input stream. logParameters is a separate static
 * debugging helper.
 */
package net.mimenix.ironmailer.controller;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.mimenix.ironmailer.framework.HttpSessionManager;
import net.mimenix.ironmailer.model.MailPart;

import org.apache.avalon.framework.parameters.ParameterException;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.ProcessingException;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.cocoon.reading.AbstractReader;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class AttachmentReader extends AbstractReader {

	private final Logger log = Logger.getLogger(AttachmentReader.class);

	/**
	 * Set by setup and read again in generate to get the application encoding when the part has
	 * none.
	 */
	private MailWorkerBean wb;
	/**
	 * The part resolved by setup; it stays null until setup succeeds.
	 */
	private MailPart ma;

	public AttachmentReader() {
	}

	public void setup(SourceResolver resolver, Map objectModel, String src, Parameters par)
		throws ProcessingException, SAXException, IOException {
		super.setup(resolver, objectModel, src, par);
		if (log.isDebugEnabled()) {
			log.debug("setup() called");
		}
		// The servlet request is taken from the object model under the key "httprequest".
		HttpServletRequest req = (HttpServletRequest) objectModel.get("httprequest");
		if (log.isDebugEnabled()) {
			log.debug("setup() req.getContextPath()=" + req.getContextPath());
			log.debug("setup() req.getPathInfo()=" + req.getPathInfo());
			log.debug("setup() req.getPathTranslated()=" + req.getPathTranslated());
			log.debug("setup() req.getQueryString()=" + req.getQueryString());
			log.debug("setup() req.getRequestURI()=" + req.getRequestURI());
			log.debug("setup() req.getServletPath()=" + req.getServletPath());
		}
		String folderNr = null;
		String messageNr = null;
		String attachmentNr = null;
		String partNr = null;

		//get worker bean and parameters
		try {
			// The session check comes before getSession(false), which returns null when there is
			// no session; after it, the session is assumed to exist.
			if (!HttpSessionManager.getInstance().isInValidSession(req)) {
				throw new Exception("setup error: not living in session");
			}
			HttpSession session = req.getSession(false);
			wb = (MailWorkerBean) session.getAttribute("workerBean");
			if (wb == null) {
				throw new Exception("setup error: in a valid session but no worker bean found");
			}
			folderNr = req.getParameter("folderNr");
			if (folderNr == null) {
				throw new Exception("missing parameter folderNr");
			}
			// The values are trimmed because Integer.parseInt rejects surrounding whitespace, so "
			// 3" would otherwise throw NumberFormatException.
			folderNr = folderNr.trim();
			messageNr = req.getParameter("messageNr");
			if (messageNr == null) {
				throw new Exception("missing parameter messageNr");
			}
			messageNr = messageNr.trim();
			attachmentNr = req.getParameter("attachmentNr");
			if (attachmentNr == null) {
				throw new Exception("missing parameter attachmentNr");
			}
			attachmentNr = attachmentNr.trim();
			// partNr is optional; when given, a part of the attachment is read
			partNr = req.getParameter("partNr");
			if (partNr == null) {
				ma = wb.getMailAttachment(Integer.parseInt(folderNr), Integer.parseInt(messageNr), Integer.parseInt(attachmentNr));
			} else {
				partNr = partNr.trim();
				ma = wb.getMailAttachmentPart(Integer.parseInt(folderNr), Integer.parseInt(messageNr), Integer.parseInt(attachmentNr), Integer.parseInt(partNr));
			} // if partNr==null
		} catch (Throwable t) {
			log.error("setup() got some unexpected error, probably due to a setup error", t);
			// Any failure here becomes a ProcessingException, including a non-numeric parameter
			// such as folderNr=abc or a missing worker bean; the original throwable is only
			// logged, and its text goes into the message.
			throw new ProcessingException("setup() got some unexpected error, probably due to a setup error: " + t.toString());
		}
		if (log.isDebugEnabled()) {
			log.debug("setup() read parameters folderNr=" + folderNr + ", messageNr=" + messageNr + ", attachmentNr=" + attachmentNr);
		}
	} // setup()

	public String getMimeType() {
		if (log.isDebugEnabled()) {
			log.debug("getMimeType() called");
		}
		// Returns null when setup did not resolve a part.
		String ret = ma != null ? ma.getContentType() : null;
		if (log.isDebugEnabled()) {
			log.debug("getMimeType() returning value " + ret);
		}
		return ret;
	} // getMimeType()

	public long getLastModified() {
		return 0;
	} // getLastModified()

	public void generate() throws IOException, SAXException, ProcessingException {
		if (log.isDebugEnabled()) {
			log.debug("generate() called");
		}
		try {
			if (ma == null) {
				throw new Exception("internal error: ma (pointer to mail attachment) is null");
			}
			// Text parts are decoded to a String and written in a chosen charset; any other part
			// is copied unchanged as raw bytes.
			if (ma.isString()) {
				if (log.isDebugEnabled()) {
					log.debug("generate(): writing text string into output stream");
				}

				String encoding = ma.getEncoding();
				// A part without its own encoding falls back to the encoding from the application
				// configuration.
				if (encoding == null) {
					encoding = wb.getApplicationConfiguration().getEncoding();
					if (log.isDebugEnabled()) {
						log.debug("generate(): mail part encoding unknown, using application encoding " + encoding);
					}
				} else {
					if (log.isDebugEnabled()) {
						log.debug("generate(): using mail part encoding " + encoding);
					}
				}
				// Charset.forName throws for an unknown name, and the catch below turns that into
				// a ProcessingException.
				Charset charset = Charset.forName(encoding);
				if (log.isDebugEnabled()) {
					log.debug("generate(): using charset called " + charset.name());
				}
				// The writer wraps this.out and is only flushed, never closed, so the underlying
				// stream stays open for the framework; the flush pushes the buffered text out.
				Writer outwriter = new BufferedWriter(
					new OutputStreamWriter(
						this.out,
						charset));

				if (log.isDebugEnabled()) {
					log.debug("generate(): got writer, now getting text");
				}
				String text = ma.getText();
				if (log.isDebugEnabled()) {
					log.debug("generate(): got text, now writing to out writer");
				}
				outwriter.write(text);
				if (log.isDebugEnabled()) {
					log.debug("generate(): done writing, now flushing");
				}
				outwriter.flush();
			} else {
				if (log.isDebugEnabled()) {
					log.debug("generate(): reading attachment as stream and writing into output");
				}
				InputStream inputStream = ma.getInputStream();
				if (inputStream == null) {
					throw new Exception("internal error: input stream from mail attachment is null");
				}
				// Copies in 8192-byte chunks until read returns -1; a zero-length read just loops
				// again.
				byte[] buffer = new byte[8192];
				int length = -1;
				try {
					while ((length = inputStream.read(buffer)) > -1) {
						this.out.write(buffer, 0, length);
					}
				} finally {
					// Also closed when the client severs the connection mid-stream.
					inputStream.close();
				}
				inputStream = null;
				this.out.flush();
			}
		} catch (IOException ioe) {
			// An IOException, including a failed write to the client, ends generation with only a
			// debug message and is not rethrown.
			if (log.isDebugEnabled()) {
				log.debug("generate() received an IOException, assuming client severed connection on purpose");
			}
		} catch (Exception e) {
			log.error("generate() unexpected error", e);
			throw new ProcessingException("generate() got some unexpected error: " + e.toString());
		}
		if (log.isDebugEnabled()) {
			log.debug("generate successful.");
		}
	} // generate()

	/**
	 * Logs every parameter name and value at debug level; a ParameterException stops the loop at
	 * the failing name, and null parameters are reported as such.
	 */
	public static void logParameters(Logger log, Parameters parameters) {
		if (parameters != null) {
			String parNames[] = parameters.getNames();
			log.debug("parameters has " + parNames.length + " items");
			String thisPar;
			try {
				for (int i = 0; i < parNames.length; i++) {
					thisPar = parNames[i];
					log.debug("parameter " + thisPar + "=" + parameters.getParameter(thisPar));
				}
			} catch (ParameterException e) {
				log.error("unable to read parameters", e);
			}
		} else {
			log.debug("null parameters");
		}
	} // logParameters()

} // AttachmentReader
