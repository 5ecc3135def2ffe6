package net.mimenix.ironmailer.controller;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.mail.Flags;
import javax.mail.FolderNotFoundException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

import net.mimenix.ironmailer.framework.MailTools;
import net.mimenix.ironmailer.model.ApplicationConfiguration;
import net.mimenix.ironmailer.model.MailFolder;
import net.mimenix.ironmailer.model.MailFolderHeader;
import net.mimenix.ironmailer.model.MailMessage;
import net.mimenix.ironmailer.model.MailboxOverview;
import net.mimenix.ironmailer.model.MessageHeader;
import net.mimenix.ironmailer.model.ModelException;

import org.apache.log4j.Logger;

/**
 * Per-session controller over one Store. It holds the folder overview plus two caches: MailFolder
 * objects keyed by folder number, and MailMessage objects keyed by folder number and then by
 * 0-based message index. closeCache drops all three together, so any forced overview refresh also
 * discards every cached folder and message.
 */
public class MailboxController {
	/** log4j Log used for logging */
	private static final Logger log = Logger.getLogger(MailboxController.class);

	/** an overview of the mailbox, with all the information needed for folder
	 * listings */
	private MailboxOverview mailboxOverview;

	/** stores MailFolder objects, key is an Integer containing the
	 * number for the array of folders in the MailboxOverview */
	private Hashtable mailFolders;

	/** caches messages per folder so as not to unnecessarily
	 * fetch messagebodies from the backend servers */
	private Hashtable mailMessages;

	/** configuration applying to this controller */
	private ApplicationConfiguration applicationConfiguration;

	/** the store that this object is bound to */
	private Store store;

	/**
	 * create a new instance
	 * @param p_store a Store on which this controller will depend
	 * @param p_applicationConfiguration configuration applying to this controller
	 * @exception ControllerException thrown in case of any error
	 */
	public MailboxController (Store p_store, ApplicationConfiguration p_applicationConfiguration) throws ControllerException {
		// Store and configuration must be assigned before setMailboxOverview runs, because the
		// fetch reads both.
		store = p_store;
		applicationConfiguration = p_applicationConfiguration;

		// make sure we have at least a MailboxOverview object
		setMailboxOverview(true);
	}

	/**
	 * retrieves the overview of folders
	 * @return an object with information on the user's mailboxes
	 */
	public MailboxOverview getMailboxOverview () {
		return mailboxOverview;
	}

	/**
	 * completely redoes the mailbox overview
	 * @param forceRefresh if true, ensures that fresh information is retrieved
	 *      via the backends
	 * @throws ControllerException some fishy behavior in your system
	 */
	public void setMailboxOverview (boolean forceRefresh)
			throws ControllerException {
		if (log.isDebugEnabled()) {
			log.debug("setMailboxOverview() called"
					+ ", refresh=" + forceRefresh);
		}

		try {
			// Without forceRefresh an existing overview is kept and the backend is not contacted.
			// The first call always builds one, because the field starts as null.
			if (mailboxOverview == null || forceRefresh) {
				if (log.isDebugEnabled()) {
					log.debug("setMailboxOverview() creating overview");
				}

				// clear the cache, because fresh information may have been
				// retrieved
				if (forceRefresh) {
					// closeCache also nulls mailboxOverview. If the fetch below then throws, the
					// overview stays null, and getMailboxOverview returns null until a later call
					// succeeds.
					closeCache(true);
				}

				MailboxFetcher fetcher = new MailboxFetcher();
				mailboxOverview
						= fetcher.createMailboxOverview(store
								, applicationConfiguration);

				if (log.isDebugEnabled ()) {
					log.debug("setMailboxOverview() successfully created"
							+ " overview");
				}
			}
		} catch (UserInstallationException e) {
			throw new ControllerException ("user installation is fishy", e);
		} catch (MessagingException e) {
			// A failure whose next exception is an IOException comes back as a BackendException.
			throw messaging2controller("error in setMailboxOverview"
					, e);
		}
	}

	/**
	 * clears the cache through nullifying the References, closing all the
	 * cached folders before releasing them
	 * @param closeFolders currently not evaluated
	 */
	public void closeCache (boolean closeFolders) {
		// Each cached folder is closed with close(true). A failure on one folder is logged and the
		// loop goes on with the rest.
		if (mailFolders != null) {
			Enumeration fetchedFolders = mailFolders.elements();

			while(fetchedFolders.hasMoreElements()) {
				try {
					MailFolder fetchedFolder
							= (MailFolder) fetchedFolders.nextElement();
					fetchedFolder.close(true);
				} catch (FolderNotFoundException ignoreMe) {
					// the folder doesn't exist anymore, nothing to close
				} catch (MessagingException e) {
					// we're not able to close some backend resources
					log.warn(""
							+ "unexpected exception while closing "
							+ "cache (ignoring): " + e, e);
				}
			}

			mailFolders = null;
		}
		// The message cache and the overview are cleared even when no folders were cached.
		mailMessages = null;
		mailboxOverview = null;
	}

	/** reads the messages from a folder
	 * @param p_folderNr nb of the mailfolder to fetch details on
	 * @param p_forceRefresh if true, ensures that fresh messages are retrieved
	 * from the backend: this is probably only of use when a previous action
	 * changed sth to a folder
	 * @exception ControllerException contains information about what happened
	 */
	public void setMailFolder (int p_folderNr, boolean p_forceRefresh) throws ControllerException {
		if (log.isDebugEnabled()) {
			log.debug("setMailFolder() called for nr " + p_folderNr
					+ ", forceRefresh? " + p_forceRefresh);
		}

		// Created lazily, and created again after closeCache has dropped it.
		if (mailFolders == null) {
			mailFolders = new Hashtable();
		}

		// check whether this folder already has been retrieved in this
		// controller instance
		if (!p_forceRefresh
				&& (MailFolder) mailFolders.get(new Integer(p_folderNr))
						!= null) {
			log.debug("setMailFolder() not doing anything, folder is in cache");
			return;
		}

		// A cached entry is replaced, never updated. A new MailFolder is built from the current
		// overview's header, so a refresh after setMailboxOverview(true) picks up the new header
		// objects.
		try {
			if (log.isDebugEnabled()) {
				log.debug("setMailFolder() creating folder information");
			}

			// The folder number indexes the overview's folder list. A null header means there is
			// no such folder, and it is reported as a ControllerException.
			MailFolderHeader mailFolderHeader
					= getMailboxOverview().getMailFolderHeader(p_folderNr);
			if (mailFolderHeader == null) {
				throw new ControllerException("something fishy: could not"
						+ " retrieve mail folder header for number " + p_folderNr);
			}

			if (log.isDebugEnabled()) {
				log.debug("setMailFolder() got mail folder header");
			}
			MailFolder mailFolder = new MailFolder(mailFolderHeader);
			if (mailFolder == null) {
				throw new ControllerException("something fishy: could not"
						+ " instantiate MailFolder object for number " + p_folderNr);
			}
			if (log.isDebugEnabled()) {
				log.debug("setMailFolder() instantiated MailFolder object");
			}

			// Any earlier MailFolder for this number is overwritten.
			mailFolders.put(new Integer(p_folderNr), mailFolder);
			if (log.isDebugEnabled()) {
				log.debug("setMailFolder() successful for folder "
						+ mailFolder.getMailFolderHeader().getName()
						+ ", isOpen? " + mailFolder.getMailFolderHeader().getFolder().isOpen ());
			}
		} catch (MessagingException e) {
			throw messaging2controller("could not retrieve folder"
					+ " information for nr " + p_folderNr , e);
		} catch (ModelException e) {
			throw new ControllerException("error initializing model"
					+ " for nr " + p_folderNr, e);
		}
	}

	/** retrieves a MailFolder object
	 * @param p_folderNr nb of the mailfolder to fetch details on
	 * @return a MailFolder with information on the requested Folder
	 */
	public MailFolder getMailFolder (int p_folderNr) {
		if (log.isDebugEnabled()) {
			log.debug("getMailFolder() called for nr " + p_folderNr);
		}

		MailFolder retrievedValue;
		// Null when setMailFolder has never run or closeCache has cleared the cache, so callers
		// must check for it.
		if (mailFolders == null) {
			log.warn("getMailFolder() returning null for nr " + p_folderNr
					+ ", this is probably a setup error: check the GUI");
			retrievedValue = null;
		} else {
			retrievedValue
					= (MailFolder) mailFolders.get(new Integer(p_folderNr));
		}

		if (log.isDebugEnabled()) {
			log.debug("getMailFolder() returning " + retrievedValue);
		}
		return retrievedValue;
	}

	/**
	 * fetch the message headers of a Message; when caching underlying the
	 * MailFolder, this may not result into fetching fresh Message information
	 * @param p_folderNr nb of the mailfolder to read from
	 * @param p_messageNr 0-based index of the message within the folder
	 * @return header object from the cache or fresh from the backend
	 * @throws ControllerException indicates some programming error occurred
	 */
	public MessageHeader getMessageHeader (int p_folderNr, int p_messageNr)
			throws ControllerException {
		MessageHeader messageHeader; // to return
		// p_messageNr is 0-based here, unlike setMessage and getMailMessage, which take the
		// 1-based GUI number.
		MailFolder mailFolder = getMailFolder(p_folderNr);

		if (mailFolder == null) {
			throw new ControllerException("getMessageHeader()"
					+ " internal error: mail folder for nb " + p_folderNr
					+ " is not there." + p_folderNr, null);
		}

		// A null entry is treated as an error rather than returned to the caller.
		messageHeader = (MessageHeader) mailFolder.getMessageHeaders().get(p_messageNr);
		if (messageHeader == null) {
			throw new ControllerException("unexpected error: no header"
					+ " for message nr " + p_messageNr, null);
		}

		if (log.isDebugEnabled()) {
			log.debug("getMessageHeader() successful reading from folder "
					+ mailFolder.getMailFolderHeader().getName());
		}
		return messageHeader;
	}

	/** tells the MailFolder to cache the headers of a Message
	 * @param folderNr nb of the mailfolder to read from
	 * @param messageNr nb of Message within the folder
	 * @throws ControllerException indicates some programming error occurred
	 */
	public void setMessage (int folderNr, int messageNr)
			throws ControllerException {
		log.debug("setMessage() called with parameters folderNr=" + folderNr
				+ " and p_messageNr=" + messageNr);

		// For example, GUI message 3 becomes index 2. The same index keys the message cache and is
		// passed to getMessageHeader.
		int messageIndex = messageNr - 1; // appearances in the GUI start at nb 1...

		MailFolder mailFolder = getMailFolder(folderNr);
		if (mailFolder == null) {
			throw new ControllerException("setMessage() got illegal folder"
					+ " selected, number " + folderNr, null);
		}

		if (mailMessages == null) {
			mailMessages = new Hashtable();
		}

		Hashtable messagesInFolder
				= (Hashtable) mailMessages.get(new Integer(folderNr));
		MailMessage mailMessage;
		boolean refreshRequired = false;
		// The assignment inside the condition runs only when the folder's table exists.
		if (messagesInFolder == null
				|| (mailMessage
						= (MailMessage) messagesInFolder.get(new Integer(messageIndex))
					) == null
				) {
			refreshRequired = true;
		}

		// Only a cache miss fetches the message and then rebuilds the folder entry. A hit changes
		// nothing and contacts no backend.
		if (refreshRequired) {
			log.debug("setMessage() fetching fresh message...");
			try {
				MessageHeader messageHeader
						= getMessageHeader(folderNr, messageIndex);

				mailMessage = new MailMessage(messageHeader);

				// create a hashtable keyed on messagenr so we
				// can cache stuff for this folder
				if (messagesInFolder == null) {
					messagesInFolder = new Hashtable();
				}
				messagesInFolder.put(new Integer(messageIndex), mailMessage);
				// The per-folder table is put back every time. This is needed when it was just
				// created and harmless otherwise.
				mailMessages.put(new Integer(folderNr), messagesInFolder);
			} catch (MessagingException e) {
				throw messaging2controller("could not retrieve message for" +
						" folderNr " + folderNr + ", messageNr=" + messageIndex
							, e);
			}

			// make sure folder can be fetched fresh from backend when
			// required
			setMailFolder(folderNr, true);

			log.debug("setMessage() successful");
		}
	}

	/** retrieves a MailMessage object
	 * @param folderNr nb of the mailfolder to fetch details on
	 * @param messageNr 1..N as specified in GUI
	 * @return a MailMessage with information on the requested message
	 */
	public MailMessage getMailMessage (int folderNr, int messageNr) {
		log.debug("getMailMessage() called with folderNr=" + folderNr
				+ " and messageNr=" + messageNr);

		// index starts at 0...
		int messageIndex = messageNr - 1;

		// Returns null on any miss. Warnings are logged only when a cache level is absent, and a
		// missing message inside an existing folder table returns null silently.
		MailMessage retrievedValue = null;
		if (mailMessages != null) {
			Hashtable messagesInFolderForGui
					= (Hashtable) mailMessages.get(new Integer(folderNr));
			if (messagesInFolderForGui != null) { // == null => error
				retrievedValue = (MailMessage) messagesInFolderForGui
						.get(new Integer(messageIndex));
			} else {
				log.warn("getMailMessage() internal setup error, messagesInFolder is null");
			}
		} else {
			log.warn("getMailMessage() internal setup error, mailMessages is null");
		}

		log.debug("getMailMessage() returning, is null? "
				+ (retrievedValue == null));
		return retrievedValue;
	}

	/** sets or unsets a flag on a message
	 * @param folderNr nb of the mailfolder containing the message
	 * @param msgIndexForGui the nb of the message in the GUI, starts at 1
	 * @param flag the value of the flag to set
	 * @param value true to set the flag, false to unset
	 * @throws ControllerException reports which fatal exception occurred
	 */
	public void setFlag (int folderNr, int msgIndexForGui, Flags.Flag flag
			, boolean value) throws ControllerException {
		if (log.isDebugEnabled()) {
			log.debug("setFlag() called with parameters folderNr=" + folderNr
					+ ", gui_messageNr=" + msgIndexForGui
					+ ", flag to set=" + flag
					+ ", value=" + value);
		}

		try {
			// convert to (raw java mail) messageNr
			int messageNr = msgIndexForGui - 1;
			// getMessageHeader expects the 0-based index, so GUI message 1 is message 0.
			MessageHeader messageHeader = getMessageHeader(folderNr, messageNr);
			Message message = (Message) messageHeader.getMessage();
			// The flag is set directly on the backend Message. The folder entry is rebuilt
			// afterwards, but any MailMessage already cached in mailMessages is left as it is.
			message.setFlag(flag, value);
		} catch (MessagingException e) {
			throw messaging2controller("error setting flag " + flag, e);
		}

		// accept the change by reacquiring the folder from the backend
		setMailFolder(folderNr, true);

		log.debug("setFlag() done");
	}

	/** sets or unsets a flag on messages
	 * @param folderNr nb of the mailfolder containing the messages
	 * @param msgIndicesForGui nb of messages in the GUI, starts at 1 and not
	 *      in sorted order
	 * @param flagName the name of the flag to set
	 * @param value true to set the flag, false to unset
	 * @throws ControllerException reports which fatal exception occurred
	 */
	public void setMessagesFlag (int folderNr, int[] msgIndicesForGui
			, String flagName, boolean value) throws ControllerException {
		if (log.isDebugEnabled()) {
			log.debug("setMessagesFlag() called with parameters folderNr=" + folderNr
					+ ", flag to set: " + flagName
					+ "nb of messages handled " + msgIndicesForGui.length);
		}

		// With an empty array there is no flag lookup, no backend call and no folder refresh, so
		// an unknown flag name goes unreported.
		if (msgIndicesForGui.length > 0) {
			Flags.Flag f = MailTools.getStringAsFlag(flagName);
			if (f == null) {
				throw new ControllerException("illegal flag setting: no support for flag called "
						+ flagName, null);
			}
			try {
				// A failure on one message ends the loop. Flags already set on earlier messages
				// stay set, and the folder refresh below is skipped.
				for (int i = 0; i < msgIndicesForGui.length; i++) {
					// convert to (raw java mail) messageNr
					int messageNr = msgIndicesForGui[i] - 1;
					MessageHeader messageHeader = getMessageHeader(folderNr
							, messageNr);
					Message message = (Message) messageHeader.getMessage();
					message.setFlag(f, value);
				}
			} catch (MessagingException e) {
				throw messaging2controller("error setting flag " + flagName, e);
			}
			// accept the change by reacquiring the folder from the backend
			setMailFolder(folderNr, true);
		}
		log.debug("setMessageFlag() done");
	}

	/** copies or moves mails from one folder to another
	 * @param fromFolderIndexForGui nb of the source mailfolder
	 * @param toFolderIndexForGui nb of the target mailfolder
	 * @param msgIndicesForGui array with indexes of messages in the GUI
	 * @param isCopy if true, do a copy, if false do a move
	 * @throws ControllerException reports which fatal exception occurred
	 */
	public void copyOrMoveMessages (int fromFolderIndexForGui
			, int toFolderIndexForGui
			, int[] msgIndicesForGui, boolean isCopy) throws ControllerException {
		// Only negative folder numbers are rejected here. Numbers that are too large reach the
		// overview lookup.
		if (fromFolderIndexForGui < 0) {
			throw new ControllerException ("illegal usage:"
					+ " fromFolderNr may not be negative");
		}
		if (toFolderIndexForGui < 0) {
			throw new ControllerException ("illegal usage:"
					+ " toFolderNr may not be negative");
		}
		if (msgIndicesForGui == null) {
			throw new ControllerException ("illegal usage:"
					+ " no msgIndices provided");
		}

		log.debug("copyOrMoveMessages() called from folder "
				+ fromFolderIndexForGui
				+ " to folder nr " + toFolderIndexForGui
				+ " isCopy?"
				+ isCopy
				+ " for "+ msgIndicesForGui.length + " messages");

		// collect the messages that we're to move to/copy from the target folder
		MailFolder sourceFolder = getMailFolder(fromFolderIndexForGui);

		// Messages are gathered in the order of the given GUI numbers, each converted to a 0-based
		// index.
		javax.mail.Message[] messages
				= new javax.mail.Message[msgIndicesForGui.length];

		for (int i = 0; i < msgIndicesForGui.length; i++) {
			int messageIndex = msgIndicesForGui[i] - 1;
			log.debug("copyOrMoveMessages() marking message nr "
					+ messageIndex);

			// we keep each MessageHeader filled with its javax.mail.Message
			MessageHeader messageHeader
					= sourceFolder.getMessageHeader(messageIndex);
			javax.mail.Message message = (javax.mail.Message)
					messageHeader.getMessage();
			messages[i] = message;
		}

		// The target folder is resolved from the overview, so it need not be in the folder cache.
		// The source folder, however, must already have been set with setMailFolder.
		javax.mail.Folder sourceMailFolder = sourceFolder.getMailFolderHeader().getFolder();
        MailboxOverview mailboxOverview = getMailboxOverview();
        MailFolderHeader targetMailFolderHeader = mailboxOverview.getMailFolderHeader(toFolderIndexForGui);
        javax.mail.Folder targetMailFolder = targetMailFolderHeader.getFolder();
		if (isCopy) {
			log.debug("copyOrMoveMessages() performing copy of "
					+ messages.length + " messages");
			try {
				sourceMailFolder.copyMessages(messages, targetMailFolder);
			} catch (MessagingException e) {
				throw messaging2controller ("error copying messages", e);
			}
		} else {
			log.debug("copyOrMoveMessages() performing move of "
					+ messages.length + " messages");
			FolderManager.moveMessages(sourceMailFolder
					, targetMailFolder, messages);
		}

		// The overview is rebuilt first because setMailFolder reads headers from it. The forced
		// refresh empties all caches, and then both affected folders are entered again.
		setMailboxOverview(true);
		setMailFolder(fromFolderIndexForGui, true);
		setMailFolder(toFolderIndexForGui, true);
	}

	/** transforms a MessagingException to a proper ControllerException
	 * @param p_message message to transport further
	 * @param p_e exception to transform
	 * @return a converted ControllerException
	 */
	public static ControllerException messaging2controller (String p_message
			, MessagingException p_e) {
		if (log.isDebugEnabled()) {
			log.debug ("messaging2controller: got MessagingException "
					+ p_e);
		}
		ControllerException returnValue
				= new ControllerException (p_message, p_e);

		// The BackendException wraps the IOException itself, not the MessagingException. Every
		// other failure stays a plain ControllerException around p_e.
		Exception e = p_e.getNextException();
		if (e != null && e instanceof IOException) {
			returnValue = new BackendException (p_message, e);
		}

		return returnValue;
	}
}
