package net.mimenix.ironmailer.controller;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

import org.apache.log4j.Logger;

/**
 * Creates and deletes folders in one Store and moves messages between folders.
 */
public class FolderManager {
	
	private final Logger log = Logger.getLogger(FolderManager.class);
	
	private Store store;
	
	/**
	 * @param store The store to get folders from. This store
	 * may not be null.
	 */
	public FolderManager(Store store) {
		// Not checked here. A null store fails later with NullPointerException in addFolder().
		this.store = store;
	} // constructor
	
	/**
	 * Adds a folder. Creates and subscribes a new folder with name
	 * <code>folderName</code>.
	 * @param folderName The name of the new folder. May not be null.
	 * @param isMessageFolder Whether the new folder holds messages
	 * rather than folders.
	 * @return The newly added folder.
	 * @throws IllegalArgumentException One ore more paramaters was illegal.
	 * @throws FolderSetupException Any folder setup exception occurred.
	 */
	public Folder addFolder(
		String folderName,
		boolean isMessageFolder)
		throws IllegalArgumentException,
		FolderSetupException {

		// An empty name is rejected as well as null.
		if ((folderName == null) || folderName.equals("")) {
			throw new IllegalArgumentException(
				"parameter folderName must contain a value");
		}
		if (log.isDebugEnabled()) {
			log.debug("addFolder() called for name " + folderName + "isMessageFolder=" + isMessageFolder);
		}

		// get folder type
		int mode;
		if (isMessageFolder) {
			mode = Folder.HOLDS_MESSAGES;
		} else {
			mode = Folder.HOLDS_FOLDERS;
		}

		Folder f = null;
		try {
			// get new folder
			f = this.store.getFolder(folderName);
			// An existing folder is an error, not reused, so the caller only ever gets a folder
			// this call created.
			if (f.exists()) {
				throw new FolderSetupException(
					folderName,
					"folder already exists",
					null);
			}
			// create() can report failure by returning false instead of throwing. Both cases end
			// in FolderSetupException.
			if (!f.create(mode)) {
				throw new FolderSetupException(
					folderName,
					"create failed",
					null);
			}
			// all done
			f.setSubscribed(true);
			return f;
		} catch (MessagingException e) {
			throw new FolderSetupException(
				folderName,
				"unexpected error",
				e);
		}
	} // addFolder()

	/**
	 * Deletes a folder. Unsubscribes and closes this folder before deleting.
	 * @param folder The folder to delete. May not be null.
	 * @throws IllegalArgumentException The folder was not valid.
	 * @throws FolderSetupException Any folder setup exception occurred.
	 */
	public void deleteFolder(Folder folder)
		throws IllegalArgumentException, FolderSetupException {

		if (folder == null) {
			throw new IllegalArgumentException(
				"parameter folder may not be null");
		}

		String folderName = folder.getName();
		log.debug("deleteFolder() called for folder named " + folderName);
		try {
			// unsubscribe and close folder
			folder.setSubscribed(false);
			// JavaMail refuses to delete an open folder, so it is closed first. Passing false
			// keeps messages flagged DELETED.
			if (folder.isOpen()) {
				folder.close(false);
			}
			// now delete folder recursively
			if (!folder.delete(true)) {
				throw new FolderSetupException(
					folderName,
					"delete folder failed for an unknown reason",
					null);
			}
		} catch (MessagingException e) {
			throw new FolderSetupException(
				folderName,
				"unexpected error in delete folder",
				e);
		}

	} // deleteFolder()
	
	/**
	 * Moves by copying msgs to toFolder, flagging the originals DELETED and expunging fromFolder.
	 * If the copy fails, nothing is flagged. An empty array copies nothing, but the expunge still
	 * runs.
	 */
	public static void moveMessages(Folder fromFolder,
			Folder toFolder, Message[] msgs) throws IllegalArgumentException, ControllerException {
		
        if (fromFolder == null || toFolder == null) {
            throw new IllegalArgumentException("parameters fromFolder and toFolder may not be null");
        }

        // now process the moving
        try {
            // create a copy and remove source
            fromFolder.copyMessages(msgs, toFolder);
            for (int i=0; i<msgs.length; i++) {
	            Message msg = msgs[i];
	            msg.setFlag(
	                Flags.Flag.DELETED, 
	                true);
            }
            // expunge() needs an open folder. It removes every message flagged DELETED in
            // fromFolder, not only msgs.
            if (!fromFolder.isOpen()) {
            	fromFolder.open(Folder.READ_WRITE);
            }
            fromFolder.expunge();
            // finished!
        } catch (MessagingException e) {
            throw new ControllerException(
                "error in moveMessages", e);
        }
		
	} // moveMessages
	

} // class FolderManager
