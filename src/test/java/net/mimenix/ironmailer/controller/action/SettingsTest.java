/*
 * Tests the settings actions for contacts, user data and user behavior, driving them through the
 * shared test case's act and request helpers against its bean. Persistence is checked by closing
 * the bean and opening a new one with newBean, then reading back what the earlier actions stored.
 * Failures are checked through the bean's last exception, the request attributes and the retained
 * user input.
 */
package net.mimenix.ironmailer.controller.action;

import static org.junit.Assert.*;

import javax.mail.internet.AddressException;

import net.mimenix.ironmailer.MailTestCase;
import net.mimenix.ironmailer.controller.MailWorkerBean;
import net.mimenix.ironmailer.model.ComposeInfo;
import net.mimenix.ironmailer.model.ContactDuplicateException;
import net.mimenix.ironmailer.model.ContactList;
import net.mimenix.ironmailer.model.user.UserPreferences;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class SettingsTest extends MailTestCase {

	private void addContact(String email, String name, String nickname) throws Exception {
		act(request("act", "contact", "add", "true", "email", email, "name", name, "nickname", nickname));
	}

	/**
	 * Formats the contacts at indices 0 to 2 as "Name <email>"; after the deletion below only two
	 * contacts remain, and the expected string shows the third index then adds nothing.
	 */
	private String emails(ContactList list) {
		return list.getContactEmails(new int[] { 0, 1, 2 });
	}

	@Test
	public void contactsAreKeptInTheirStore() throws Exception {
		addContact("carol@example.org", "Carol", "c");
		addContact("alice@example.org", "Alice", "a");
		addContact("bob@example.org", "Bob", "b");
		addContact("ALICE@example.org", "Alice Again", "x");
		assertTrue(bean.getLastException() instanceof ContactDuplicateException);
		addContact("not an address@", "Bad", "y");
		assertTrue(bean.getLastException() instanceof AddressException);
		// The rejected form input is kept so the name "Bad" can be shown again, while the list
		// still holds only the three valid contacts.
		assertEquals("Bad", bean.getUserInput().get("name"));
		assertEquals(3, bean.getContactListController().getContactList().size());

		// Sorting by email with up=false gives descending order: carol, bob, alice.
		act(request("act", "addresses", "sort", "true", "field", "email", "up", "false"));
		assertEquals("Carol <carol@example.org>, Bob <bob@example.org>, Alice <alice@example.org>",
				emails(bean.getContactListController().getContactList()));

		MockHttpServletRequest edit = request("act", "contact", "edit", "true", "contactNr", "1");
		act(edit);
		assertEquals("1", edit.getAttribute("contact.nr"));
		assertEquals("bob@example.org", bean.getUserInput().get("email"));
		act(request("act", "contact", "update", "true", "contactNr", "1", "email", "bob@example.org", "name", "Robert", "nickname", "b"));
		// Deletes index 0, which is Carol after the sort, leaving Robert and Alice.
		act(request("act", "addresses", "delete", "true", "contactNr", "0"));

		// A separate bean reading the store must see the rename, the deletion and the sorted
		// order.
		MailWorkerBean other = newBean();
		assertEquals("Robert <bob@example.org>, Alice <alice@example.org>",
				emails(other.getContactListController().getContactList()));
		other.close();

		// Selecting checked items 0 and 1 copies those contacts into the To field of the message
		// being composed.
		act(request("act", "compose", "selectaddr", "x", "checkeditem", "0", "checkeditem", "1"));
		assertEquals("Robert <bob@example.org>, Alice <alice@example.org>", bean.getComposeInfo().getTo());
	}

	@Test
	public void userDataIsStoredAndUsedInReplies() throws Exception {
		assertNull(bean.getUserPreferences());
		MockHttpServletRequest store = request("act", "userdata", "store", "Store", "fromAddressAddress", "me@example.org",
				"fromAddressName", "Me", "signature", "Regards", "replyseparator", "ref.sender said on ref.date:");
		act(store);
		assertEquals("true", store.getAttribute("update.ok"));

		bean.close();
		bean = newBean();
		UserPreferences prefs = bean.getUserPreferences();
		assertEquals("me@example.org", prefs.getFromAddress().getAddress());
		assertEquals("Regards", prefs.getSignature());

		deliver("lunch", "at noon");
		// Replies to message 1 of folder 0; the stored separator must have ref.sender replaced by
		// the sender's address, and the signature must close the body.
		act(request("act", "compose", "isreply", "true", "folderNr", "0", "messageNr", "1"));
		ComposeInfo info = bean.getComposeInfo();
		assertEquals("me@example.org", info.getFrom().getAddress());
		assertTrue(info.getBody().contains("alice@example.org said on "));
		assertTrue(info.getBody().endsWith("Regards"));

		MockHttpServletRequest bad = request("act", "userdata", "store", "Store", "fromAddressAddress", "bad address@");
		// An invalid from address makes the action return null and report an error mentioning
		// "invalid".
		assertNull(act(bad));
		assertTrue(((String) bad.getAttribute("error.content")).contains("invalid"));
	}

	@Test
	public void signatureCanBeCleared() throws Exception {
		act(request("act", "userdata", "store", "Store", "signature", "Regards"));
		act(request("act", "userdata", "store", "Store", "signature", ""));
		bean.close();
		bean = newBean();
		// Storing an empty signature must clear it, so it reads back as null rather than as an
		// empty string.
		assertNull(bean.getUserPreferences().getSignature());
	}

	@Test
	public void userBehaviorIsStored() throws Exception {
		// initialFolder is sent as index 0 but read back below as the name INBOX;
		// forwardAsAttachment is not sent and must read back false.
		act(request("act", "userbehavior", "store", "Store", "initialFolder", "0", "replyToAll", "true", "nbMsgsPerScreen", "5"));
		bean.close();
		bean = newBean();
		UserPreferences prefs = bean.getUserPreferences();
		assertEquals("INBOX", prefs.getInitialFolder());
		assertTrue(prefs.getReplyToAll());
		assertFalse(prefs.getForwardAsAttachment());
		assertEquals(5, prefs.getNbMsgsPerScreen());

		// An empty initialFolder clears it, checked on the current bean without reloading.
		act(request("act", "userbehavior", "store", "Store", "initialFolder", "", "nbMsgsPerScreen", "5"));
		assertNull(bean.getUserPreferences().getInitialFolder());
	}
}
