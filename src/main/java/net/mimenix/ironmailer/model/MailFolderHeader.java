package net.mimenix.ironmailer.model;

import javax.mail.Folder;
import javax.mail.FolderNotFoundException;
import javax.mail.MessagingException;

import org.apache.log4j.Logger;

/**
 * Mail folder with counter data and container for child folders.
 */

public class MailFolderHeader
{
	private final Logger log = Logger.getLogger( MailFolderHeader.class );

	public static final String PRIMARY_FOLDER_NAME = "INBOX";

	private String name;
	private int nbMessages;
	private int nbNewMessages;
	private Folder folder;
	private int level;
	private boolean isDeleteable;
	private boolean isEmpty;
	private boolean holdsMessages;
	private boolean holdsFolders;
	private boolean isSelectable;
	private boolean isPrimary;
	private boolean isLastLeaf;
	private MailFolderHeader[] subfolders;

	private static final String BACKEND_UNCLEAN_EXCEPTION = "not a selectable mailbox";

	/**
	 * Reads the type flags, and the message and unread counts only for selectable folders.
	 * Non-selectable folders keep both counts at 0 and so count as empty.
	 */
	public MailFolderHeader( Folder f, int level )
		throws FolderNotFoundException, MessagingException, ModelException
    {
		if( log.isDebugEnabled() ) {

			log.debug( "MailFolderHeader() called" );

		}

		this.folder = f;
		this.level = level;
		this.name = f.getName();
		int type = f.getType();

		if( log.isDebugEnabled() ) {

			log.debug(
				"MailFolderHeader() got folder"
					+ " name=" + name
					+ ", type=" + type
					+ ", full name is " + f.getFullName()
					+ ", url name is " + f.getURLName()
				);

		}

		this.holdsMessages = (type & Folder.HOLDS_MESSAGES) != 0;
		this.holdsFolders = (type & Folder.HOLDS_FOLDERS) != 0;
		// Must run before the counts below. It probes with getMessageCount and turns the backend's
		// non-selectable error into false instead of failing construction.
		this.isSelectable = checkSelectable( f );

		if( log.isDebugEnabled() ) {

			log.debug( "MailFolderHeader() isSelectable=" + isSelectable );

		}

		if( isSelectable ) {

			this.nbMessages = f.getMessageCount();

			if( log.isDebugEnabled() ) {

				log.debug( "MailFolderHeader() got message count: " + nbMessages );

			}

			this.nbNewMessages = f.getUnreadMessageCount();

			if( log.isDebugEnabled() ) {

				log.debug( "MailFolderHeader() got new message count: " + nbNewMessages );

			}

		}

		// Matched case-insensitively on the short name, so any folder whose last name component is
		// inbox counts as primary and is marked not deleteable.
		this.isPrimary = (name != null && name.toUpperCase().equals( PRIMARY_FOLDER_NAME ));
		this.isDeleteable = !isPrimary;
		this.isEmpty = nbMessages <= 0;
		// Starts empty rather than null; the tree is attached through setSubfolders.
		this.subfolders = new MailFolderHeader[0];

		if( log.isDebugEnabled() ) {

			log.debug( "MailFolderHeader() done, was folder opened? " + f.isOpen() );

		}

	}

	public boolean holdsFolders()
	{
		return holdsFolders;
	}

	public boolean holdsMessages()
	{
		return holdsMessages;
	}


	public String getName()
	{
		return name;
	}

	public int getNbMessages()
	{
		return nbMessages;
	}

	public int getNbNewMessages()
	{
		return nbNewMessages;
	}

	public Folder getFolder()
	{
		return folder;
	}

	public int getLevel()
	{
		return level;
	}

	public boolean isDeleteable()
	{
		return isDeleteable;
	}

	public boolean isEmpty()
	{
		return isEmpty;
	}

	public boolean isPrimary()
	{
		return isPrimary;
	}

	public boolean isSelectable()
	{
		if( log.isDebugEnabled() ) {

			log.debug( "isSelectable() called for " + name + ", returning " + isSelectable );

		}

		return isSelectable;
	}


	public void setLastLeaf( boolean isLastLeaf )
	{
		this.isLastLeaf = isLastLeaf;
	}


	public boolean isLastLeaf()
	{
		return isLastLeaf;
	}


	public boolean hasSubfolders()
	{
		return subfolders != null && subfolders.length > 0;
	}

	public MailFolderHeader[] getSubfolders()
	{
		return subfolders;
	}

	public void setSubfolders( MailFolderHeader[] subs )
	{
		this.subfolders = subs;
	}

	/**
	 * Only a MessagingException whose text contains the backend marker means not selectable. Every
	 * other one is rethrown to the caller.
	 */
	private boolean checkSelectable( Folder folder )
		throws MessagingException
	{
		try {

			folder.getMessageCount();
			return true;

		} catch( MessagingException e ) {

			if( e.getMessage().indexOf( BACKEND_UNCLEAN_EXCEPTION ) >= 0 ) {

				// the backend signals a non-selectable folder by this exception

				log.info(
					"working around strange backend behaviour, trying to open folder " + name + " raises"
						+ " exception, instead just setting selectable to false"
					);

				return false;

			} else {

				throw e;

			}

		}

	}


	/**
	 * Recurses into subfolders, so the output covers the whole subtree.
	 */
	public String toString()
	{
		StringBuffer ret = new StringBuffer();

		ret.append( this.name+ "\t" + this.nbMessages + "/" + this.nbNewMessages );

		ret.append( " isLastLeaf? " + this.isLastLeaf );

		if( this.subfolders != null && this.subfolders.length > 0 ) {

			ret.append( ", has " + this.subfolders.length + " subfolders:\n" );

			for( int i = 0; i < this.subfolders.length; i++ ) {

				ret.append( "subfolder nb " + (i + 1) + ": ").append( this.subfolders[i].toString() ).append( "\n" );

			}

		}

		return ret.toString();
	}

}
