package net.mimenix.ironmailer.model;

import net.mimenix.ironmailer.framework.StringTools;

/**
	</br><b>responsibility:</b> is thrown when an attachment is added using the AttachmentHolder.add() method, and it cannot be present completely because the maxAttachmentSize-boundary has been exceeded.
	<br/><b>role:</b> MailMessage ------------------------- AttachmentHolder
	@see MailMessage Javadoc comment
	@see AttachmentHolder Javadoc comment
	<br/><b>collaborations:</b>
	@see StringTools Javadoc Comment
</pre>
**/
public class AttachmentSizeExceededException extends ModelException {

   private String allowedSize;
   private String currentSize;
   private String attachmentSize;
   private String attachmentName;

   /** 
      @param maxAttachmentSize - the maximum size of all attachments for one message together.
      @param currentSize - the size of all attachments in the currently composed message.
      @param attachmentSize - the size of the attachment that is to be attached.
      @param attachmentName - the name of the attached file.
   **/
   public AttachmentSizeExceededException(long maxAttachmentSize, long currentSize, long attachmentSize, String attachmentName) { 
      super("adding attachment "+attachmentName+" of size "+attachmentSize+" to already attached stuff of size "+
            currentSize+" would exceed the maximum allowed size "+maxAttachmentSize);
      this.allowedSize = StringTools.sizeToString(maxAttachmentSize);
      this.currentSize = StringTools.sizeToString(currentSize);
      this.attachmentSize = StringTools.sizeToString(attachmentSize);
      this.attachmentName = attachmentName;
   }

   public String getAllowedSize() {
      return allowedSize;
   }

   public String getCurrentSize() {
      return currentSize;
   }

   public String getAttachmentSize() {
      return attachmentSize;
   }

   public String getAttachmentName() {
      return attachmentName;
   }

}
