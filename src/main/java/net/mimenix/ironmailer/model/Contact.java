package net.mimenix.ironmailer.model;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;

/**
   this object represents a contact. A contact consists of a nickname and an e-mail address.
**/

public class Contact {
   
   private final Logger log = Logger.getLogger(Contact.class);

   /** the classes involved when (de)serializing a Contact. **/
   public static final Class[] TYPES = new Class[]{Contact.class, InternetAddress.class, Address.class};

   private String nickname;
   private InternetAddress emailAddress;
   
   public String getNickname() {
      return nickname;
   }

   public void setNickname(String nickname) {
      this.nickname = nickname;
   }

   public InternetAddress getEmailAddress() {
      return emailAddress;
   }

   public void setEmailAddress(InternetAddress emailAddress) {
      this.emailAddress = emailAddress;
   }

}
