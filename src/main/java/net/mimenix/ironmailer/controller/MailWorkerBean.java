package net.mimenix.ironmailer.controller;

import java.net.URL;
import java.util.Vector;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.search.SearchTerm;

import net.mimenix.ironmailer.controller.action.ActionDispatcher;
import net.mimenix.ironmailer.model.ApplicationConfiguration;
import net.mimenix.ironmailer.model.ComposeInfo;
import net.mimenix.ironmailer.model.MailFolder;
import net.mimenix.ironmailer.model.MailFolderHeader;
import net.mimenix.ironmailer.model.MailMessage;
import net.mimenix.ironmailer.model.MailPart;
import net.mimenix.ironmailer.model.MailboxOverview;
import net.mimenix.ironmailer.model.ModelException;
import net.mimenix.ironmailer.model.SearchMessagesResults;
import net.mimenix.ironmailer.model.user.UserPreferences;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.log4j.Logger;

/**
 * The worker bean of a mail session, kept in the HttpSession under
 * <code>workerBean</code>. It joins the mailbox, the user's settings and
 * contacts, the mail sender and the state of the screens.
 */
public class MailWorkerBean extends AbstractWorkerBean {

	private final Logger log = Logger.getLogger(MailWorkerBean.class);

	private ActionDispatcher actionDispatcher;
	private ApplicationConfiguration applicationConfiguration;
	private MailboxController mailboxController;
	private GeneralStore configurationStore;
	private GeneralStore contactsStore;
	private MailSender mailSender;
	private ContactListController contactListController;

	/** the last exception to show to the user, set by the strategies */
	private Throwable lastException;
	private UserInput userInput;
	private int testCtr;
	private SearchMessagesResults searchMessagesResults;
	private ComposeInfo composeInfo;

	/**
	 * Initializes the worker bean, and the controllers and stores of the
	 * user's mailbox on the primary server connection.
	 * @param primaryServerConnection a connected MailServerConnection.
	 * @param contextURL The URL of the root context of the worker bean.
	 * @param configuration The application configuration, with an
	 * <code>application</code> block and the <code>smtp</code> server.
	 * @throws IllegalArgumentException One of the parameters was incorrect.
	 * @throws Exception Data backend error.
	 */
	public void initialize(
		ServerConnection primaryServerConnection,
		URL contextURL,
		Configuration configuration)
		throws IllegalArgumentException, Exception {

		super.initialize(primaryServerConnection, contextURL, configuration);
		MailServerConnection connection = (MailServerConnection) primaryServerConnection;

		applicationConfiguration = new ApplicationConfiguration(contextURL, configuration);
		mailboxController = new MailboxController(connection.getStore(), applicationConfiguration);
		configurationStore = new GeneralStore(connection, applicationConfiguration.getUserConfigurationFolder());
		contactsStore = new GeneralStore(connection, applicationConfiguration.getUserContactsFolder());
		Configuration smtp = configuration.getChild("smtp");
		mailSender = new MailSender(applicationConfiguration, getUser(),
			smtp.getAttribute("host"), smtp.getAttributeAsInteger("port"));
		contactListController = new ContactListController(contactsStore);
		actionDispatcher = new ActionDispatcher();
		if (log.isDebugEnabled()) {
			log.debug("initialize() done for user " + getUser());
		}
	} // initialize()

	/**
	 * Releases the stores, the folders and the composed message, then
	 * disconnects all server connections.
	 */
	public void close() throws Exception {
		if (composeInfo != null) {
			composeInfo.getAttachmentHolder().destroy();
			composeInfo = null;
		}
		if (mailboxController != null) {
			mailboxController.closeCache(true);
		}
		if (configurationStore != null) {
			configurationStore.close();
		}
		if (contactsStore != null) {
			contactsStore.close();
		}
		super.close();
	} // close()

	public ActionDispatcher getActionDispatcher() {
		return actionDispatcher;
	}

	public ApplicationConfiguration getApplicationConfiguration() {
		return applicationConfiguration;
	}

	public Throwable getLastException() {
		return lastException;
	}

	public void setLastException(Throwable lastException) {
		this.lastException = lastException;
	}

	public UserInput getUserInput() {
		return userInput;
	}

	public void setUserInput(UserInput userInput) {
		this.userInput = userInput;
	}

	public int getTestCtr() {
		return testCtr;
	}

	public void setTestCtr(int testCtr) {
		this.testCtr = testCtr;
	}

	public MailboxOverview getMailboxOverview() {
		return mailboxController.getMailboxOverview();
	}

	/**
	 * Reads the mailbox overview afresh from the backend, so that new mail
	 * shows; this also drops the cached folders and messages.
	 * @return the new overview
	 * @throws ControllerException the overview cannot be read
	 */
	public MailboxOverview getFreshMailboxOverview() throws ControllerException {
		mailboxController.setMailboxOverview(true);
		return getMailboxOverview();
	}

	/**
	 * Gets the messages of a folder, reading them when the folder is not
	 * loaded yet.
	 * @param folderNr number of the folder in the mailbox overview
	 * @return the folder
	 * @throws ControllerException the folder cannot be read
	 */
	public MailFolder getMailFolder(int folderNr) throws ControllerException {
		mailboxController.setMailFolder(folderNr, false);
		return mailboxController.getMailFolder(folderNr);
	}

	/**
	 * Gets a message, reading its folder and the message when they are not
	 * loaded yet.
	 * @param folderNr number of the folder in the mailbox overview
	 * @param messageNr number of the message in the folder, as in the GUI (starting at 1)
	 * @return the message
	 * @throws ControllerException the message cannot be read
	 */
	public MailMessage getMailMessage(int folderNr, int messageNr) throws ControllerException {
		mailboxController.setMailFolder(folderNr, false);
		mailboxController.setMessage(folderNr, messageNr);
		return mailboxController.getMailMessage(folderNr, messageNr);
	}

	/**
	 * @param attachmentNr index in the attachments of the message
	 * @see #getMailMessage(int, int)
	 */
	public MailPart getMailAttachment(int folderNr, int messageNr, int attachmentNr)
			throws ControllerException, ModelException {
		return getMailMessage(folderNr, messageNr).getMailAttachment(attachmentNr);
	}

	/**
	 * @param partNr index in the parts of an attachment that is itself multipart
	 * @see #getMailAttachment(int, int, int)
	 */
	public MailPart getMailAttachmentPart(int folderNr, int messageNr, int attachmentNr, int partNr)
			throws ControllerException, ModelException {
		return getMailAttachment(folderNr, messageNr, attachmentNr).getMailParts()[partNr];
	}

	/**
	 * @see MailboxController#setMessagesFlag(int, int[], String, boolean)
	 */
	public void setMessagesFlag(int folderNr, int[] messageNrs, String flagName, boolean value)
			throws ControllerException {
		mailboxController.setMailFolder(folderNr, false);
		mailboxController.setMessagesFlag(folderNr, messageNrs, flagName, value);
	}

	/**
	 * @see MailboxController#copyOrMoveMessages(int, int, int[], boolean)
	 */
	public void copyOrMoveMessages(int fromFolderNr, int toFolderNr, int[] messageNrs, boolean isCopy)
			throws ControllerException {
		mailboxController.setMailFolder(fromFolderNr, false);
		mailboxController.copyOrMoveMessages(fromFolderNr, toFolderNr, messageNrs, isCopy);
	}

	/**
	 * Adds a folder and refreshes the mailbox overview.
	 * @see FolderManager#addFolder(String, boolean)
	 */
	public void addFolder(String name, boolean isMessageFolder) throws ControllerException {
		new FolderManager(getStore()).addFolder(name, isMessageFolder);
		mailboxController.setMailboxOverview(true);
	}

	/**
	 * Deletes a folder and refreshes the mailbox overview.
	 * @param folderNr number of the folder in the mailbox overview
	 * @see FolderManager#deleteFolder(Folder)
	 */
	public void deleteFolder(int folderNr) throws ControllerException {
		Folder folder = getMailboxOverview().getMailFolderHeader(folderNr).getFolder();
		new FolderManager(getStore()).deleteFolder(folder);
		mailboxController.setMailboxOverview(true);
	}

	/**
	 * Searches every selectable folder of the mailbox overview and keeps the
	 * folders with hits as the search results.
	 * @param term the criteria
	 * @throws ControllerException a folder cannot be searched
	 */
	public void searchMessages(SearchTerm term) throws ControllerException {
		SearchMessagesResults results = new SearchMessagesResults(term);
		Vector headers = getMailboxOverview().getMailFolderHeaders();
		try {
			for (int i = 0; i < headers.size(); i++) {
				MailFolderHeader header = (MailFolderHeader) headers.get(i);
				if (header.isSelectable()) {
					Folder folder = getMailFolder(i).getMailFolderHeader().getFolder();
					Message[] found = folder.isOpen() ? folder.search(term) : new Message[0];
					if (found.length > 0) {
						int[] messageNrs = new int[found.length];
						for (int j = 0; j < found.length; j++) {
							messageNrs[j] = found[j].getMessageNumber();
						}
						results.add(i, header.getName(), messageNrs);
					}
				}
			}
		} catch (MessagingException e) {
			throw MailboxController.messaging2controller("error searching messages", e);
		}
		if (log.isDebugEnabled()) {
			log.debug("searchMessages() found " + results);
		}
		searchMessagesResults = results;
	}

	public SearchMessagesResults getSearchMessagesResults() {
		return searchMessagesResults;
	}

	public void setSearchMessagesResults(SearchMessagesResults searchMessagesResults) {
		this.searchMessagesResults = searchMessagesResults;
	}

	/**
	 * @return the preferences stored for the user, null when none are stored
	 * @throws ControllerException the stored preferences cannot be read
	 */
	public UserPreferences getUserPreferences() throws ControllerException {
		return (UserPreferences) configurationStore.getObject(UserPreferences.KEY, UserPreferences.class);
	}

	/**
	 * @param preferences the preferences to store for the user
	 * @throws NoConnectionException the store is gone
	 * @throws ControllerException the preferences cannot be stored
	 */
	public void setUserPreferences(UserPreferences preferences) throws ControllerException {
		if (configurationStore == null) {
			throw new NoConnectionException("no configuration store");
		}
		configurationStore.writeAsXml(UserPreferences.KEY, preferences, UserPreferences.TYPES);
	}

	public MailSender getMailSender() {
		return mailSender;
	}

	public ContactListController getContactListController() {
		return contactListController;
	}

	/**
	 * Reloads the contact list from its store.
	 * @throws ControllerException the stored list cannot be read
	 */
	public void setContactList() throws ControllerException {
		contactListController.load();
	}

	public ComposeInfo getComposeInfo() {
		return composeInfo;
	}

	public void setComposeInfo(ComposeInfo composeInfo) {
		this.composeInfo = composeInfo;
	}

	private javax.mail.Store getStore() {
		return ((MailServerConnection) primaryServerConnection).getStore();
	}

} // MailWorkerBean
