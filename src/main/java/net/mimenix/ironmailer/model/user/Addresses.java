/*
 * Holds a list of name and address pairs as an array of AddressItem, which starts empty and can be
 * replaced as a whole. A static helper builds a fixed two-entry list, turning an address parse
 * failure into a ModelException.
 */
package net.mimenix.ironmailer.model.user;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import net.mimenix.ironmailer.model.ModelException;

public class Addresses {
    public static final String KEY = "Addresses";
    public static final Class[] TYPES = { Addresses.class, AddressItem.class,
            InternetAddress.class, Address.class };
    private AddressItem[] items;

    public Addresses() {
        // A zero-length array rather than null lets toString read items.length on a new object.
        this.items = new AddressItem[0];
    }

    public void setItems(AddressItem[] items) {
        // The caller's array reference is stored as given, so later changes the caller makes to it
        // show through getItems.
        this.items = items;
    }

    public AddressItem[] getItems() {
        return this.items;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        if (this.items.length == 0) {
            buf.append("(empty list");
        } else {
            for (int i = 0; i < this.items.length; i++) {
                // Entries are numbered from 1 and joined with no separator, so two items give
                // "address 1: {...}address 2: {...}".
                buf.append("address " + (i + 1) + ": " + this.items[i].toString());
            }
        }
        return buf.toString();
    }

    public static Addresses getTestAddresses() throws ModelException {
        Addresses a = new Addresses();
        try {
            AddressItem user1 = new AddressItem("d\u00f6pp", new InternetAddress("user1@mail.example"));
            AddressItem user2 = new AddressItem("\u00e7a va p\u00e9ter", new InternetAddress("user2@mail.example"));
            a.setItems(new AddressItem[] { user1, user2 });
            return a;
        } catch (AddressException e) {
            // InternetAddress throws AddressException when an address cannot be parsed; it is
            // rethrown as ModelException with the cause kept.
            throw new ModelException("setup error", e);
        }
    }
}
