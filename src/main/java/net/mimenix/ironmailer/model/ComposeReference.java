package net.mimenix.ironmailer.model;

import javax.mail.internet.InternetAddress;

import net.mimenix.ironmailer.framework.MailTools;

import org.apache.log4j.Logger;

/**
	</br><b>responsibility:</b> holds references to other messages or folders that can be used
   when viewing a mail-message. Also provides assistance in the realization of rules for reply or forward mailmessages.
   <br/><b>collaborations:</b>
   @see MailTools Javadoc comment
</pre>
**/

public class ComposeReference {
   
   private final Logger log = Logger.getLogger(ComposeReference.class);

   private boolean isReply;
   private boolean isForward;
   private MailMessage reference;
   private int folderNr;
   private int messageNr;

   private boolean isReplyToAll;
   private boolean isForwardAsAttachment;

   /**
   	@param isReply - true when the reference is to the source message on which a user wants to place comments or expand upon (as in a "reply").
   	@param isForward - true when the reference is to the source message which a user wants to forward to others.
   	@param reference - reference to the source message on which a user wants to reply or forward-reply.
   	@param folderNr - index in mailfolders where the source message resides (triplet with messageNr)
   	@param messageNr - index in source messagefolder where the source message resides (triplet with folderNr)
      @param isReplyToAll - true when the user wants to send the reply to all receipients (when reply is specified to 'true')
      @param isForwardAsAttachment - true when the user wants to forward or reply (according to other instance vars), but place the contents of the reference-message as
      an attachment, instead of quoting it in the message body.
      @throws IllegalArgumentException - when both isReply and isForward are true, or when one of them is true while reference is null.
   **/
   public ComposeReference(boolean isReply, boolean isForward, MailMessage reference, int folderNr, int messageNr, boolean isReplyToAll, boolean isForwardAsAttachment) throws IllegalArgumentException {
      if(log.isDebugEnabled()) log.debug("ComposeReference() called with isReply "+isReply+", isForward "+isForward+
         ", folderNr "+folderNr+", messageNr "+messageNr+", isReplyToAll="+isReplyToAll+", isForwardAsAttachment="+isForwardAsAttachment);

      if(isReply && isForward) throw new IllegalArgumentException("only one of isReply or isForward may be specified");
      if((isReply || isForward) && reference == null) throw new IllegalArgumentException("reference may not be null when isReply or isForward is set");
      this.isReply = isReply;
      this.isForward = isForward;
      this.reference = reference;
      this.folderNr = folderNr;
      this.messageNr = messageNr;
      this.isReplyToAll = isReplyToAll;
      this.isForwardAsAttachment = isForwardAsAttachment;
   }
   
   public boolean isReply() {
      return isReply;
   }
   
   public boolean isForward() {
      return isForward;
   }

   /** @return the source message from which this object was constructed. */
   public MailMessage getReference() {
      return reference;
   }

   /** @return the folder- and messageNr of the source message from which this object was constructed.<br/>
   	triplet with getMessageNr().
   **/
   public int getFolderNr() {
      return folderNr;
   }

   /** @return the folder- and messageNr of the source message from which this object was constructed.<br/>
   	triplet with getFolderNr().
   **/
   public int getMessageNr() {
      return messageNr;
   }

   public boolean isReplyToAll() {
      return isReplyToAll;
   }

   public boolean isForwardAsAttachment() {
      return isForwardAsAttachment;
   }

   /** convenient method for returning a delimited list of email-addresses which form the appropriate "To:" field for a reply-message to this reference message. */
   public String getReplyToAddresses() {
      if(!isReply) return "";
      if(getReference().hasReplyToAddresses()) return MailTools.toString(getReference().getReplyToAddresses(),null);
      else return MailTools.toString(getReference().getFromAddresses(),null);
   }

   /** convenient method for returning a delimited list of email-addresses which form the appropriate "Cc:" field for a reply-to-all message to this reference message. */
   public String getReplyCcAddresses(InternetAddress from) {
      if(!isReply || !isReplyToAll) return "";
      return MailTools.toString(getReference().getToAddresses(),getReference().getCcAddresses(),from);
   }
   
}
