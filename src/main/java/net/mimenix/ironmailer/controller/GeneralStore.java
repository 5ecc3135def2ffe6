/*
 * Keeps keyed text entries as messages in one mail folder, using each message's subject as the
 * key. The constructor creates the folder unsubscribed if it is missing, opens it read-write and
 * builds an in-memory map from subject to message. write and writeAsXml turn the content into a
 * new message, and storeMessage replaces any older message with the same key. getObject parses an
 * entry back through XMLReader and checks its type. close expunges and closes the folder.
 */
package net.mimenix.ironmailer.controller;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

import net.mimenix.ironmailer.framework.FrameworkException;
import net.mimenix.ironmailer.framework.xml.XMLReader;
import net.mimenix.ironmailer.framework.xml.XMLWriter;

import org.apache.log4j.Logger;

/**
 * Provides storage and access to data besides mail.
 * May be used to write settings, etc.
 */
public class GeneralStore {

	private final Logger log = Logger.getLogger(GeneralStore.class);
	private static final String UTF = "UTF-8";
	/**
	 * Opened read-write in the constructor and kept open until close.
	 */
	private Folder myFolder;
	/**
	 * Maps each subject to its message; when two messages share a subject, the later one in folder
	 * order wins.
	 */
	private Hashtable entries;

	public GeneralStore(MailServerConnection backend, String generalStoreName) throws ControllerException {
		super();
		log.debug("GeneralStore() called for name " + generalStoreName);
		try {
			Store store = backend.getStore();
			myFolder = store.getFolder(generalStoreName);
			if (!myFolder.exists()) {
				log.debug("GeneralStore() folder " + generalStoreName + " does not yet exist in this backend, creating");
				myFolder.create(Folder.HOLDS_MESSAGES);
				myFolder.setSubscribed(false); //so it doesn't show in folder list
			} else {
				log.debug("GeneralStore() existing folder was found");
			}
			myFolder.open(Folder.READ_WRITE);
			//read all entries of store
			Message[] m_entries = myFolder.getMessages();
			MimeMessage mm;
			String entryId;
			entries = new Hashtable(m_entries.length);
			for (int i = 0; i < m_entries.length; i++) {
				mm = (MimeMessage) m_entries[i];
				// Messages already flagged deleted but not yet expunged are left out of the map.
				if (!mm.isSet(Flags.Flag.DELETED)) {
					entryId = mm.getSubject();
					entries.put(entryId, mm);
				}
			}
		} catch (Throwable t) {
			throw new ControllerException("error initializing GeneralStore for name " + generalStoreName, t);
		}
		log.debug("GeneralStore() successful");
	} // constructor

	public void close() throws ControllerException {
		log.debug("close() called");
		try {
			if (myFolder.isOpen()) {
				// close(true) expunges any messages flagged deleted.
				myFolder.close(true);
			}
		} catch (Throwable t) {
			throw new ControllerException("error closing GeneralStore", t);
		}
	}
	/**
	 * Checks only the in-memory map and does not query the folder.
	 */
	public boolean hasEntry(String entryId) {
		return entries.containsKey(entryId);
	}

	private InputStream read(String entryId) throws ControllerException {
		log.debug("read() called for id " + entryId);
		try {
			// An unknown key yields a null stream, which getObject treats as no data.
			MimeMessage mm = (MimeMessage) entries.get(entryId);
			InputStream ret;
			if (mm != null) {
				ret = mm.getInputStream();
			} else {
				ret = null;
			}
			return ret;
		} catch (Throwable t) {
			throw new ControllerException("error writing retrieving input stream", t);
		}
	}
	/**
	 * Returns null when there is no entry and throws when parsing yields null or the wrong type;
	 * for example, asking for String.class when an Integer was stored raises an exception naming
	 * both classes.
	 */
	public Object getObject(String entryId, Class expectedType) throws ControllerException {
		log.debug("getObject() called for entryId " + entryId);
		Object ret = null;
		InputStream datastream = read(entryId);
		if (datastream != null) {
			log.debug("getObject() got data stream");
			try {
				ret = (new XMLReader()).getObject(datastream);
			} catch (FrameworkException e) {
				throw new ControllerException("error retrieving data", e);
			}
			if (ret == null) {
				throw new ControllerException("internal error: there is a datastream but I cannot read it");
			} else if (!expectedType.isInstance(ret)) {
				throw new ControllerException("bad type read from store: expected " + expectedType.getName() + " but got " + ret.getClass().getName());
			}
		} else {
			ret = null;
			log.debug("getObject() found no data for entryId " + entryId);
		}
		return ret;
	}
	public void write(String entryId, String input, String encoding) throws ControllerException {
		log.debug("write() called for id " + entryId);
		MimeMessage m;
		try {
			// A default Session with empty properties is used only to build the message, which is
			// then appended to the folder.
			m = new MimeMessage(Session.getDefaultInstance(new Properties()));
			m.setSubject(entryId);
			m.setText(input.toString(), encoding);
		} catch (Throwable t) {
			throw new ControllerException("error writing to GeneralStore", t);
		}
		log.debug("write() successfully created message, now calling store");
		storeMessage(m);
		log.debug("write() completed");
	} // write()
	public void writeAsXml(String entryId, Object o, Class[] types) throws ControllerException {
		if (log.isDebugEnabled()) {
			log.debug("writeAsXml() called for entryId " + entryId);
		}
		// The XMLWriter constructor serializes o into the byte buffer.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			new XMLWriter(os, o, types);
		} catch (FrameworkException e) {
			throw new ControllerException("error writing data", e);
		}
		log.debug("writeAsXml() got data, now calling store");
		try {
			// The bytes are decoded as UTF-8 and stored as UTF-8 text, so the same charset is used
			// on both sides.
			write(entryId, os.toString(UTF), UTF);
		} catch (UnsupportedEncodingException e) {
			throw new ControllerException("error converting string", e);
		}
	} // writeAsXml()

	private void storeMessage(MimeMessage m) throws ControllerException {
		try {
			String entryId = m.getSubject();
			MimeMessage oldMessage = (MimeMessage) entries.get(entryId);
			log.debug("storeMessage() check 1");
			if (oldMessage != null) {
				log.debug("storeMessage() detected old message, removing");
				// The old message is flagged, dropped from the map and expunged before the append,
				// so the folder keeps at most one live message per key.
				oldMessage.setFlag(Flags.Flag.DELETED, true);
				entries.remove(entryId);
				myFolder.expunge();
				log.debug("storeMessage() expunged old message");
			}
			Message[] msgs = new Message[1];
			msgs[0] = m;
			log.debug("storeMessage() check 2");
			myFolder.appendMessages(msgs);
			log.debug("storeMessage() check 3");
			entries.put(entryId, m);
			log.debug("storeMessage() check 4");
		} catch (FolderClosedException e) {
			// A closed folder is reported as NoConnectionException; every other failure becomes a
			// plain ControllerException.
			throw new NoConnectionException("no connection", e);
		} catch (Exception e) {
			throw new ControllerException("error writing to GeneralStore", e);
		}
		log.debug("storeMessage() completed");
	} // storeMessage()

}
