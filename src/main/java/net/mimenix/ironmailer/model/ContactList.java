package net.mimenix.ironmailer.model;

import java.util.Vector;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

/**
   the contacts of a user, in the order in which they are shown. A contact is numbered by its index in this list.
   @see Contact Javadoc comment
**/
public class ContactList extends Vector {

   public static final String KEY = "ContactList";
   /** the classes involved when (de)serializing a ContactList. **/
   public static final Class[] TYPES = new Class[]{ContactList.class, Contact.class, InternetAddress.class, Address.class};

   /** @return the contact with the given number, null if there is none. **/
   public Contact getContact(int contactNr) {
      if(contactNr < 0 || contactNr >= size()) return null;
      return (Contact)get(contactNr);
   }

   /** @return the index of the contact with the given e-mail address, -1 if there is none. **/
   public int indexOf(String emailAddress) {
      for(int i=0; i<size(); i++) {
         if(getContact(i).getEmailAddress().getAddress().equalsIgnoreCase(emailAddress)) return i;
      }
      return -1;
   }

   /** @return the addresses of the contacts with the given numbers, as a comma separated list; unknown numbers are skipped. **/
   public String getContactEmails(int[] contactNrs) {
      StringBuffer result = new StringBuffer();
      for(int i=0; i<contactNrs.length; i++) {
         Contact contact = getContact(contactNrs[i]);
         if(contact != null) {
            if(result.length() > 0) result.append(", ");
            result.append(contact.getEmailAddress().toString());
         }
      }
      return result.toString();
   }
}
