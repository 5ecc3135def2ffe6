package net.mimenix.ironmailer.controller;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.mimenix.ironmailer.framework.MailTools;
import net.mimenix.ironmailer.model.AttachmentHolder;
import net.mimenix.ironmailer.model.ApplicationConfiguration;
import net.mimenix.ironmailer.model.ComposeInfo;
import net.mimenix.ironmailer.model.ComposeReference;
import net.mimenix.ironmailer.model.SendInfo;

import org.apache.log4j.Logger;

/**
 * Sends the messages that a user composes over SMTP.
 */
public class MailSender {
	/** log4j Log used for logging */
	private final Logger log = Logger.getLogger(MailSender.class);

	private ApplicationConfiguration applicationConfiguration;
	private String user;
	private Session session;

	/**
	 * @param applicationConfiguration configuration giving host and encoding
	 * @param user login name of the user
	 * @param smtpHost host of the SMTP server
	 * @param smtpPort port of the SMTP server
	 */
	public MailSender(ApplicationConfiguration applicationConfiguration, String user
			, String smtpHost, int smtpPort) {
		this.applicationConfiguration = applicationConfiguration;
		this.user = user;
		Properties props = new Properties();
		props.setProperty("mail.smtp.host", smtpHost);
		props.setProperty("mail.smtp.port", String.valueOf(smtpPort));
		session = Session.getInstance(props);
	}

	/**
	 * @return the user's address at the application's host
	 */
	public InternetAddress getDefaultFromUser() {
		InternetAddress address = new InternetAddress();
		address.setAddress(user + "@" + applicationConfiguration.getHost());
		return address;
	}

	/**
	 * sends a composed message with its attached files and forwarded message
	 * @param info the message being composed
	 * @return the outcome of sending, also when it failed
	 * @throws ControllerException the message could not be built
	 */
	public SendInfo send(ComposeInfo info) throws ControllerException {
		String encoding = applicationConfiguration.getEncoding();
		MimeMessage message = new MimeMessage(session);
		MessagingException outcome = null;
		try {
			message.setSubject(info.getSubject(), encoding);
			message.setFrom(info.getFrom());
			try {
				message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(notNull(info.getTo())));
				message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(notNull(info.getCc())));
				message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(notNull(info.getBcc())));

				MimeMultipart multipart = new MimeMultipart();
				MimeBodyPart textPart = new MimeBodyPart();
				textPart.setText(notNull(info.getBody()), encoding);
				multipart.addBodyPart(textPart);
				AttachmentHolder holder = info.getAttachmentHolder();
				for (int i = 0; i < holder.getNbAttachments(); i++) {
					multipart.addBodyPart(holder.getAttachment(i));
				}
				ComposeReference ref = info.getReference();
				if (ref != null && ref.isForwardAsAttachment()) {
					MimeBodyPart[] parts = MailTools.toMimeBodyParts(
							ref.getReference().getMessageHeader().getMessage(), encoding);
					for (int i = 0; i < parts.length; i++) {
						multipart.addBodyPart(parts[i]);
					}
				}
				if (multipart.getCount() == 1) {
					message.setText(notNull(info.getBody()), encoding);
				} else {
					message.setContent(multipart);
				}
				message.setSentDate(new java.util.Date());
				Transport.send(message);
				log.debug("send() message sent");
			} catch (MessagingException e) {
				log.info("send() failed: " + e.toString());
				outcome = e;
			}
			return new SendInfo(message, outcome);
		} catch (Exception e) {
			throw new ControllerException("cannot build message", e);
		}
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}
}
