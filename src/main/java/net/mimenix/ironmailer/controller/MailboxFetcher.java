package net.mimenix.ironmailer.controller;

import java.util.Vector;

import javax.mail.Folder;
import javax.mail.FolderNotFoundException;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.URLName;

import net.mimenix.ironmailer.model.ApplicationConfiguration;
import net.mimenix.ironmailer.model.MailFolderHeader;
import net.mimenix.ironmailer.model.MailboxOverview;
import net.mimenix.ironmailer.model.ModelException;

import org.apache.log4j.Logger;

/**
 * <p>This class retrieves from the backend information on a mailbox: the
 * subscribed folders below the default folder, with the primary folder
 * first.</p>
 *
 * <p>This class uses a few specific Exceptions to communicate errors back to
 * the user, in an appropriate manner for web users.</p>
 */
public class MailboxFetcher {
	/** log4j Log used for logging */
	private final Logger log = Logger.getLogger(MailboxFetcher.class);

	/**
	 * create the user mailbox model
	 * @param p_store JavaMail Store object
	 * @param appConf application configuration, provides the administrator
	 * address for error reports
	 * @return completely initialized object for viewing the user's mailboxes
	 * @throws IllegalArgumentException if store is null
	 * @throws MessagingException indicates an error in the Java Mail backend
	 * @throws UserInstallationException indicates a problem with the user's
	 * folder setup
	 * @throws ControllerException indicates an error in initializing the mailbox
	 * model objects
	 */
	public MailboxOverview createMailboxOverview (Store p_store
			, ApplicationConfiguration appConf)
			throws IllegalArgumentException, MessagingException
			, UserInstallationException, ControllerException {
		// Result order: INBOX first when it exists, then the other existing, subscribed top-level
		// folders in list() order, each with its subscribed subfolders nested inside.
		if (log.isDebugEnabled()) {
			log.debug("createMailboxOverview() called");
		}

		URLName urlName;
		Vector mailFolders;
		String loginName = "unknown";

		if (p_store == null) {
			throw new IllegalArgumentException ("parameter store must be given");
		} else {
			try {
				if (log.isDebugEnabled()) {
					// The namespace listing runs only when debug logging is on, because it costs
					// extra backend calls.
					Folder[] personalFolders
							= p_store.getPersonalNamespaces();
					log.debug("createMailboxOverview: got " + personalFolders.length
							+ " folders in personal namespace");
					for (int i = 0; i < personalFolders.length; i++) {
						Folder folder = personalFolders[i];
						log.debug("createMailboxOverview: folder nb " + i + " in personal"
								+ " namespace has "
								+ "name=" + folder.getName() +
								", fullName=" + folder.getFullName()
								+ ",exists?" + folder.exists()
								+ ((folder.exists()) ?
									(", separator=" + folder.getSeparator())
									: ""));
					}
				}

				Folder folder = p_store.getDefaultFolder();

				if (log.isDebugEnabled()) {
					log.debug("createMailboxOverview() got default folder");
				}

				urlName = folder.getURLName();
				// loginName appears in the installation error reports. It stays "unknown" if a
				// failure happens before this line.
				loginName = urlName.getUsername();

				if (log.isDebugEnabled()) {
					log.debug("createMailboxOverview() going to get mail folders");
				}

				// the default folder must be able to hold subfolders
				if ((folder.getType() & Folder.HOLDS_FOLDERS) != 0) {

					// list() returns only the direct children of the default folder. Existence and
					// subscription are checked further down.
					Folder[] userMailFolders = folder.list();

					if (userMailFolders == null) {
						throw new UserInstallationException ("user has no folders"
								, loginName, appConf.getAdmin());
					}
					if (log.isDebugEnabled()) {
						log.debug("createMailboxOverview() got "
								+ userMailFolders.length
								+ " potential mail folders");
					}

					mailFolders = new Vector(userMailFolders.length);

					// always treat the primary mail folder as the first one
					if (log.isDebugEnabled()) {
						log.debug("retrieve primary folder");
					}

					// The primary folder is fetched by name from the store rather than taken from
					// the list, so it comes first whatever order list() returns. A model error on
					// it is only logged, while the same error on any other folder aborts the whole
					// overview.
					final String PRIMARY_FOLDER_NAME = "INBOX";

					Folder primaryFolder
							= p_store.getFolder(PRIMARY_FOLDER_NAME);

					if (primaryFolder.exists()) {
						try {
							mailFolders.insertElementAt(getMailFolderHeader(primaryFolder, 0), 0);
						} catch (ModelException ignoreMe) {
							log.warn("unexpected error on primary folder"
									, ignoreMe);
						}
					} else {
						log.info("primary folder not found for "
								+ loginName);
					}

					// add the remaining existing, subscribed folders
					for(int i = 0; i < userMailFolders.length; i++) {
						// Each check is a backend call. Folders that do not exist or are not
						// subscribed are skipped without any error.
						if (userMailFolders[i].exists()
								&& userMailFolders[i].isSubscribed()
								// already read the primary mailbox
								&& !PRIMARY_FOLDER_NAME.equals(userMailFolders[i].getName())
								) {
							if (log.isDebugEnabled()) {
								log.debug("createMailboxOverview()"
										+ " fetching header for folder nr " + i);
							}
							try {
								MailFolderHeader mailFolderHeader =
										getMailFolderHeader(userMailFolders[i], 0);
								mailFolders.add(mailFolderHeader);

								if (log.isDebugEnabled()) {
									log.debug("createMailboxOverview()"
											+ " got header for folder nr " + i);
								}
							} catch (MessagingException p_me) {
								log.warn("createMailboxOverview()"
										+ " got an exception with content: "
										+ p_me.toString()
										+ ", propagating");
								// Backend errors abort the overview; no partial result is
								// returned.
								throw p_me;
							} catch (ModelException p_me) {
								log.warn("createMailboxOverview()"
										+ " got an exception trying to create"
										+ " the model: " + p_me.toString()
										+ ", creating a controller exception");
								throw new ControllerException("createMailboxOverview()"
										+ " got an exception trying to create the model: "
										+ p_me.toString(), p_me);
							}
						}
					}
				} else {
					throw new UserInstallationException
							(
							"root folder has no subfolders"
							, loginName, appConf.getAdmin());
				}
			} catch (FolderNotFoundException p_exception) {
				// A folder vanishing during the fetch is reported to the user as an installation
				// problem.
				throw new UserInstallationException(
						"shouldn't happen here: "
						+ p_exception.toString()
						, loginName, appConf.getAdmin()
						);
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("createMailboxOverview() completed, now"
					+ " returning the object");
		}

		return new MailboxOverview(urlName, mailFolders);
	}

	/**
	 * retrieve the header information on a JavaMail Folder and its subscribed
	 * subfolders
	 * @param p_folder the Folder for which to retrieve header information
	 * @param p_depth indicator for nestling
	 * @return the resulting mailfolder header tree
	 * @throws FolderNotFoundException if the folder doesn't physically exist
	 * @throws MessagingException when a backend error occurs
	 * @throws ModelException when the model layer errors out
	 */
	private MailFolderHeader getMailFolderHeader (Folder p_folder, int p_depth)
			throws FolderNotFoundException, MessagingException, ModelException {
		if (log.isDebugEnabled()) {
			log.debug("getMailFolderHeader() called on folder "
					+ p_folder.getName());
		}

		// Depth is 0 for top-level folders and grows by one per nesting level. The recursion
		// follows only listSubscribed(), so unsubscribed subfolders never appear.
		MailFolderHeader folderHeader = new MailFolderHeader(p_folder, p_depth);

		// examine subfolders
		if (folderHeader.holdsFolders()) {
			Folder[] subfolders = p_folder.listSubscribed();

			if (log.isDebugEnabled()) {
				log.debug("getMailFolderHeader() in case where subfolders exist");
			}

			MailFolderHeader[] subfolderHeaders
					= new MailFolderHeader[subfolders.length];
			for (int i = 0; i < subfolders.length; i++) {
				subfolderHeaders[i]
						= getMailFolderHeader(subfolders[i], p_depth + 1);
			}

			folderHeader.setSubfolders(subfolderHeaders);
		}

		return folderHeader;
	}
}
