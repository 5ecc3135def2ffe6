package net.mimenix.ironmailer.model;

import javax.mail.internet.InternetAddress;

import net.mimenix.ironmailer.framework.StringTools;
import net.mimenix.ironmailer.model.user.CustomSeparator;
import net.mimenix.ironmailer.model.user.UserPreferences;

import org.apache.log4j.Logger;

/**
	</br><b>responsibility:</b> keeps the mail-message that is being composed: its addresses, subject, body, the files attached
	to it and the message it replies to or forwards.
	<br/><b>collaborations:</b>
	@see AttachmentHolder Javadoc comment
	@see ComposeReference Javadoc comment
</pre>
**/
public class ComposeInfo {

   private final Logger log = Logger.getLogger(ComposeInfo.class);

   /** the separator line above a referenced message when the user has set none. **/
   private static final CustomSeparator DEFAULT_SEPARATOR = new CustomSeparator("ref.sender wrote on ref.date:");

   private ComposeReference reference;
   private AttachmentHolder attachmentHolder;
   private InternetAddress from;
   private String to;
   private String cc;
   private String bcc;
   private String subject;
   private String body;

   /**
      @param reference - the message replied to or forwarded, null for a new message.
      @param maxAttachmentSize - the maximum size of all attached files together.
      @param from - the address the message is sent from.
   **/
   public ComposeInfo(ComposeReference reference, long maxAttachmentSize, InternetAddress from) {
      this.reference = reference;
      this.from = from;
      this.attachmentHolder = new AttachmentHolder(maxAttachmentSize);
      if(reference != null) {
         to = reference.getReplyToAddresses();
         cc = reference.getReplyCcAddresses(from);
         String refSubject = reference.getReference().getMessageHeader().getSubject();
         subject = (reference.isReply() ? "Re: " : "Fwd: ")+(refSubject == null ? "" : refSubject);
      }
   }

   /**
      builds the body: the quoted text of the referenced message under the separator line, then the signature.
      @param prefs - the user's preferences giving separators and signature, may be null.
   **/
   public void applyUserPreferences(UserPreferences prefs) {
      StringBuffer text = new StringBuffer();
      if(reference != null && !reference.isForwardAsAttachment() && reference.getReference().hasBody()) {
         MailMessage ref = reference.getReference();
         CustomSeparator separator = (prefs == null) ? null : prefs.getReferenceSeparator(reference.isReply());
         if(separator == null) separator = DEFAULT_SEPARATOR;
         text.append(StringTools.LF_TOKEN).append(separator.getBeforeDate(ref.getFromAddresses()));
         if(separator.getDateExpected()) text.append(ref.getMessageHeader().getDateString());
         text.append(separator.getAfterDate(ref.getFromAddresses())).append(StringTools.LF_TOKEN);
         StringTools.writeToDisplayableReferencedString(text, ref.getBody(), reference.isReply() ? "> " : "");
      }
      if(prefs != null && prefs.getSignature() != null) {
         text.append(StringTools.LF_TOKEN).append("-- ").append(StringTools.LF_TOKEN).append(prefs.getSignature());
      }
      body = text.toString();
      if(log.isDebugEnabled()) log.debug("applyUserPreferences() built body of length "+body.length());
   }

   public AttachmentHolder getAttachmentHolder() {
      return attachmentHolder;
   }

   public ComposeReference getReference() {
      return reference;
   }

   public InternetAddress getFrom() {
      return from;
   }

   public String getTo() {
      return to;
   }

   /** @param to - a comma separated list of addresses. **/
   public void setTo(String to) {
      this.to = to;
   }

   public String getCc() {
      return cc;
   }

   public void setCc(String cc) {
      this.cc = cc;
   }

   public String getBcc() {
      return bcc;
   }

   public void setBcc(String bcc) {
      this.bcc = bcc;
   }

   public String getSubject() {
      return subject;
   }

   public void setSubject(String subject) {
      this.subject = subject;
   }

   public String getBody() {
      return body;
   }

   public void setBody(String body) {
      this.body = body;
   }
}
