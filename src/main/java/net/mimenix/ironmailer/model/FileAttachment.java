package net.mimenix.ironmailer.model;

import java.io.File;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import net.mimenix.ironmailer.framework.StringTools;

import org.apache.log4j.Logger;

/**
	</br><b>responsibility:</b> a file on disk attached to a mail-message draft.
	<br/><b>role:</b> AttachmentHolder ------------------------- FileAttachment
	@see AttachmentHolder Javadoc comment
</pre>
**/
public class FileAttachment {

   private final Logger log = Logger.getLogger(FileAttachment.class);

   private File file;
   private MimeBodyPart mimeBodyPart;

   /**
      @param file - the file to attach.
      @throws ModelException - when the file is missing or unreadable.
   **/
   public FileAttachment(File file) throws ModelException {
      if(file == null || !file.isFile() || !file.canRead()) throw new ModelException("cannot attach file "+file+": it is missing or unreadable");
      this.file = file;
      try {
         mimeBodyPart = new MimeBodyPart();
         mimeBodyPart.setDataHandler(new DataHandler(new FileDataSource(file)));
         mimeBodyPart.setFileName(file.getName());
      } catch(MessagingException e) {
         throw new ModelException("cannot attach file "+file, e);
      }
   }

   public long getSize() {
      return file.length();
   }

   public String getName() {
      return file.getName();
   }

   public String getSizeAsString() {
      return StringTools.sizeToString(getSize());
   }

   /** @return the file as a named attachment part. **/
   public MimeBodyPart getMimeBodyPart() {
      return mimeBodyPart;
   }

   /** deletes the file and the directory of its own that it was saved in. **/
   public void destroy() {
      if(!file.delete()) log.warn("destroy() could not delete "+file);
      file.getParentFile().delete();
   }
}
