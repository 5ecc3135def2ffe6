package net.mimenix.ironmailer.model;

import java.io.File;
import java.util.Vector;

import javax.mail.internet.MimeBodyPart;

import org.apache.log4j.Logger;

/**
	</br><b>responsibility:</b> gathers attachments for storing them in a mail-message draft.
	<br/><b>role:</b> MailMessage ------------------------- AttachmentHolder
	@see MailMessage Javadoc comment
</pre>
**/
public class AttachmentHolder {
   
   private final Logger log = Logger.getLogger(AttachmentHolder.class);

   private Vector attachments = new Vector(3);
   private long totalSize = 0;
   private long maxSize;

   public AttachmentHolder(long maxAttachmentSize) {
      this.maxSize = maxAttachmentSize;
   }

   /**
      Adds a file as attachment.
      @param file - the file to attach.
      @throws ModelException - in case of problems with the provided file.
      @throws AttachmentSizeExceededException - if the attachment has a size which exceeds the maxAttachmentSize specified in the constructor.
   **/
   public void add(File file) throws AttachmentSizeExceededException, ModelException {
      FileAttachment attach = new FileAttachment(file);
      long attachSize = attach.getSize();
      if((totalSize+attachSize)>maxSize)  {
         String name = attach.getName();
         attach.destroy();
         throw new AttachmentSizeExceededException(maxSize, totalSize, attachSize, name);
      }
      attachments.add(attach);
      totalSize += attach.getSize();
   }
   
   /**
      Removes an attachment.
      @param attachNr - the attachment nr, as indicated by the attachments-index on the mail-message.
   **/
   public void delete(int attachNr) {
      FileAttachment attach = (FileAttachment)attachments.remove(attachNr);
      totalSize -= attach.getSize();
      attach.destroy();
   }
   
   public int getNbAttachments() {
      if(attachments != null) return attachments.size();
      else return 0;
   }
   
   public String getAttachmentName(int attachIndex) {
      return  ((FileAttachment)attachments.get(attachIndex)).getName();
   }
   
   public String getAttachmentSize(int attachIndex) {
      return  ((FileAttachment)attachments.get(attachIndex)).getSizeAsString();
   }
   
   public MimeBodyPart getAttachment(int attachIndex) {
      return  ((FileAttachment)attachments.get(attachIndex)).getMimeBodyPart();
   }
   
   public long getTotalSize() {
      return this.totalSize;
   }

   public long getMaxSize() {
      return this.maxSize;
   }

   /** 
   	format the attachment-names into a string that can be used on HTML-page (for example inside a  span-tag), 
   	with the separator between the attachment names. For example: filename1 | filename2 | filename3
   	@param separator - the string inserted between each attachmentname - for example inside an &lt;span&gt; tag. 
   	You can also use escape sequences like &amp;nbsp; .
   **/
   public String getAttachmentNames(String separator) {
      StringBuffer result = new StringBuffer();
      for(int i=0; i<getNbAttachments(); i++) {
         if(i>0) result.append(separator);
         result.append(getAttachmentName(i));
      }
      return result.toString();
   }
   
   public void destroy() {
      log.debug("destroy() called");
      // must go from last to first, otherwise we get a indexoutofboundsexception :-)
      for(int i=getNbAttachments()-1; i>=0; i--) delete(i);
      attachments = null;
   }
}
