package net.mimenix.ironmailer.controller;

import java.util.Collections;

import net.mimenix.ironmailer.model.Contact;
import net.mimenix.ironmailer.model.ContactComparator;
import net.mimenix.ironmailer.model.ContactDuplicateException;
import net.mimenix.ironmailer.model.ContactList;
import net.mimenix.ironmailer.model.ModelException;

import org.apache.log4j.Logger;

/**
 * Keeps the contact list of a user in a GeneralStore, and writes it back
 * after each change.
 */
public class ContactListController {
	/** log4j Log used for logging */
	private final Logger log = Logger.getLogger(ContactListController.class);

	private GeneralStore store;
	private ContactList contactList;

	/**
	 * @param store the store holding the contact list
	 * @throws ControllerException the stored list cannot be read
	 */
	public ContactListController(GeneralStore store) throws ControllerException {
		this.store = store;
		load();
	}

	/**
	 * reads the contact list from the store; an empty list when none is stored
	 * @throws ControllerException the stored list cannot be read
	 */
	public void load() throws ControllerException {
		contactList = (ContactList) store.getObject(ContactList.KEY, ContactList.class);
		if (contactList == null) {
			contactList = new ContactList();
		}
		if (log.isDebugEnabled()) {
			log.debug("load() read " + contactList.size() + " contacts");
		}
	}

	public ContactList getContactList() {
		return contactList;
	}

	/**
	 * @param contact the contact to add at the end of the list
	 * @throws ContactDuplicateException a contact with the same address is already there
	 * @throws ControllerException the list cannot be stored
	 */
	public void addContact(Contact contact) throws ContactDuplicateException, ControllerException {
		String address = contact.getEmailAddress().getAddress();
		if (contactList.indexOf(address) >= 0) {
			throw new ContactDuplicateException(address);
		}
		contactList.add(contact);
		save();
	}

	/**
	 * @param contactNr number of the contact to replace
	 * @param contact the new contact
	 * @throws ControllerException the list cannot be stored
	 */
	public void setContact(int contactNr, Contact contact) throws ControllerException {
		contactList.set(contactNr, contact);
		save();
	}

	/**
	 * @param contactNr number of the contact to delete
	 * @throws ControllerException the list cannot be stored
	 */
	public void deleteContact(int contactNr) throws ControllerException {
		contactList.remove(contactNr);
		save();
	}

	/**
	 * @param field one of ContactComparator.ALLOWED_FIELDS
	 * @param up true for ascending order
	 * @throws ControllerException the field is unknown or the list cannot be stored
	 */
	public void sort(String field, boolean up) throws ControllerException {
		try {
			Collections.sort(contactList, new ContactComparator(field, up));
		} catch (ModelException e) {
			throw new ControllerException("cannot sort contacts", e);
		}
		save();
	}

	private void save() throws ControllerException {
		store.writeAsXml(ContactList.KEY, contactList, ContactList.TYPES);
	}
}
