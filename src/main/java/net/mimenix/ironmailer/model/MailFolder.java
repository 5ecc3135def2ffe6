package net.mimenix.ironmailer.model;

import java.util.Vector;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

import org.apache.log4j.Logger;

/**
 * Model representation of the messages in a mail folder: one MessageHeader
 * per message, in folder order, so that index = GUI number - 1.
 */
public class MailFolder
{
	private final Logger log = Logger.getLogger( MailFolder.class );

	private MailFolderHeader mailFolderHeader;
	private Vector messageHeaders;

	/**
	 * Opens the folder when it holds messages and is not open yet, and reads
	 * the headers of its messages.
	 */
	public MailFolder( MailFolderHeader mailFolderHeader )
		throws MessagingException, ModelException
	{
		if( mailFolderHeader == null ) {
			throw new ModelException( "parameter mailFolderHeader may not be null" );
		}
		this.mailFolderHeader = mailFolderHeader;
		this.messageHeaders = new Vector();

		Folder folder = mailFolderHeader.getFolder();
		if( mailFolderHeader.holdsMessages() && mailFolderHeader.isSelectable() ) {
			if( !folder.isOpen() ) {
				folder.open( Folder.READ_WRITE );
			}
			Message[] messages = folder.getMessages();
			for( int i = 0; i < messages.length; i++ ) {
				messageHeaders.add( new MessageHeader( messages[i], i == messages.length - 1 ) );
			}
		}

		if( log.isDebugEnabled() ) {
			log.debug( "MailFolder() read " + messageHeaders.size() + " headers of folder "
				+ mailFolderHeader.getName() );
		}
	}

	public MailFolderHeader getMailFolderHeader()
	{
		return mailFolderHeader;
	}

	public Vector getMessageHeaders()
	{
		return messageHeaders;
	}

	/**
	 * @param index 0-based index of the message in the folder
	 */
	public MessageHeader getMessageHeader( int index )
	{
		return (MessageHeader) messageHeaders.get( index );
	}

	/**
	 * Closes the folder if it is open.
	 * @param expunge whether to remove the messages flagged deleted
	 */
	public void close( boolean expunge ) throws MessagingException
	{
		Folder folder = mailFolderHeader.getFolder();
		if( folder.isOpen() ) {
			folder.close( expunge );
		}
	}

}
