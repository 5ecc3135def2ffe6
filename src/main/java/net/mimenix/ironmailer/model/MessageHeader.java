/*
 * Reads a MimeMessage's subject, received date, size, first sender, content-type checks and flags
 * once at construction into fields and display strings, and keeps the message itself for later
 * access, as MailMessage does through getMessage and isTextOnly. A null input, or any Message that
 * is not a MimeMessage, raises IllegalArgumentException; a first sender that is not an
 * InternetAddress raises MessagingException.
 */
package net.mimenix.ironmailer.model;

import java.util.Date;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import net.mimenix.ironmailer.framework.MailTools;
import net.mimenix.ironmailer.framework.StringTools;

import org.apache.log4j.Logger;

/**
 * Model representation of a mail header
*/
public class MessageHeader
{

	public static final Logger log=Logger.getLogger(MessageHeader.class);

	private String subject;
	private Date date;
	private String dateString;
	private String size;
        /**
         * Stays null when the message has no From address; getFromName and getFromEmail
         * dereference it without a check.
         */
        private InternetAddress fromAddress;
	private MimeMessage message;
	private String[] flags; // eases getting info later on, but dangerous if flags change elsewhere
	private boolean isLastInFolder;
	private boolean hasAttachment;
	private boolean isTextOnly;


	/**
	 * Treats the message as not the last one in its folder.
	 */
	public MessageHeader(Message message) throws IllegalArgumentException, MessagingException
	{
		this(message, false);
	}

	/** Retrieves everything needed for further usage from the given
	message and stores it in this value object. */
	public MessageHeader(Message message, boolean isLastMessageInFolder) throws IllegalArgumentException, MessagingException
	{

		if (message == null)
			throw new IllegalArgumentException("parameter message may not be null");
		else if (message instanceof MimeMessage)
		{

			this.message = (MimeMessage)message;
			subject = this.message.getSubject();
			date = this.message.getReceivedDate();
			dateString = StringTools.toStandardString(date);
			int msgSize = this.message.getSize();
			size = StringTools.sizeToString(msgSize);

			Address addresses[] = this.message.getFrom();
			// Only the first sender is kept; any further From addresses are ignored.
			if (addresses != null && addresses.length >= 1)
			{
				if (!(addresses[0] instanceof InternetAddress))
				{
					throw new MessagingException("unsupported address type " + addresses[0].getClass().getName());
				}
				else
				{
                                        fromAddress = (InternetAddress) addresses[0];
                                }
			}

			// Both come from the message's content type: only text/plain sets isTextOnly, while
			// any multipart subtype, alternative included, sets hasAttachment.
			this.isTextOnly = this.message.isMimeType("text/plain");
			this.hasAttachment = this.message.isMimeType("multipart/*");

			Flags flags = this.message.getFlags();
			if(log.isDebugEnabled()) {
			  log.debug("MessageHeader() got flags: " +MailTools.toString(flags));
			}
			Flags.Flag systemFlags[] = flags.getSystemFlags();
			String userFlags[] = flags.getUserFlags();

			// One slot per system flag plus a final slot for the made-up "attach" flag; user flags
			// get no slot and are only logged below. Example: two system flags on a multipart
			// message give three entries, the last being "attach".
			int flagCount = systemFlags.length;
			if (hasAttachment) flagCount++;
			this.flags = new String[flagCount];
			for (int i = 0; i < systemFlags.length; i++)
			{
				String flagAsString = MailTools.getFlagAsString(systemFlags[i]);
				if (flagAsString != null)
				{
					this.flags[i] = flagAsString;
				}
				else
				{
					// Unmapped system flags become "unknown", so no slot in the system-flag range
					// stays null.
					this.flags[i] = "unknown";
				}

			}

			for (int i = 0; i < userFlags.length; i++)
			{
				log.info("Note: message has user flag " + userFlags[i] + ", ignoring");
			}

			// now, some fake flags we also want to provide
			if (hasAttachment)
			{
				this.flags[flagCount - 1] = "attach";
			}

			// Taken as given; nothing here checks it against the folder.
			this.isLastInFolder = isLastMessageInFolder;
		}
		else
		{
			throw new IllegalArgumentException("parameter message of unsupported type " + message.getClass().getName());
		}

	}

	public String getSubject()
	{
		return this.subject;
	}

	public Date getDate()
	{
	   return this.date;
	}

	public String getDateString()
	{
		return this.dateString;
	}

	public String getFromName()
	{
		String personal=fromAddress.getPersonal();
		return personal;
	}

	public String getFromEmail()
	{
		String address=fromAddress.getAddress();
		return address;
	}

        public InternetAddress getFromAddress() {
          return this.fromAddress;
        }

	public String getSize()
	{
		return this.size;
	}

	public String[] getFlags()
	{
		return this.flags;
	}

	public MimeMessage getMessage()
	{
		return this.message;
	}

        public boolean isLastInFolder()
        {
          return this.isLastInFolder;
        }

	public boolean isTextOnly()
	{
		return this.isTextOnly;
	}

	public boolean hasAttachment()
	{
	  return this.hasAttachment;
	}

}
