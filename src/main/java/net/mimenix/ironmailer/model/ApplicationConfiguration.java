/*
 * Reads the application-wide settings once, in the constructor, from the "application" child block
 * of an Avalon Configuration. The getters then return those values unchanged. Every setting except
 * the host falls back to a class constant when its element or attribute is absent, but the block
 * itself is required. The host protocol and host are derived from the context URL rather than from
 * the configuration.
 */
package net.mimenix.ironmailer.model;

import java.net.URL;

import net.mimenix.ironmailer.framework.NetTools;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.log4j.Logger;

/**
	</br><b>responsibility:</b> keeps all the configuration related application wide.<br/>
</pre>
**/
public class ApplicationConfiguration {

   private final Logger log = Logger.getLogger(ApplicationConfiguration.class);

   /**
    * Evaluates to 10000 and is used when maxAttachmentSize is absent from the block.
    */
   private static final long DEFAULT_MAX_ATTACHMENT_SIZE = 10 * 1000;
   private static final String DEFAULT_ENCODING = "ISO-8859-15";
   private static final String DEFAULT_USER_CONFIGURATION_FOLDER  = "WEBMAILCONF";
   private static final String DEFAULT_USER_CONTACTS_FOLDER = "WEBMAIL_CONTACTS";
   private static final String DEFAULT_DEMO_USER = "maildemo";
   private static final String DEFAULT_ADMIN = "root@localhost";
   
   private URL contextURL;
   private String host;
   private String hostProtocol;
   private long maxAttachmentSize;
   private String encoding;
   private String userConfigurationFolder;
   private String userContactsFolder;
   private String demoUser;
   private String admin;

   /**
    * Element names looked up inside the application block; the block name itself is given first.
    */
   protected static final String APPLICATION_BLOCK = "application";
   protected static final String APPLICATION_ENCODING = "encoding";
   protected static final String APPLICATION_MAXATTACHMENTSIZE = "maxAttachmentSize";
   protected static final String APPLICATION_USERCONFFOLDER  = "confFolder";
   protected static final String APPLICATION_USERCONTACTSFOLDER = "contactsFolder";
   protected static final String APPLICATION_DEMOUSER = "demoUser";
   protected static final String APPLICATION_ADMIN = "admin";
   protected static final String APPLICATION_STRIPPREFIX = "stripPrefixFromHost";
   


   public ApplicationConfiguration(URL contextURL, Configuration config) throws ConfigurationException {

      this.contextURL = contextURL;
      // Taken from the URL alone, so it is not configurable; an https context URL yields "https".
      hostProtocol = contextURL.getProtocol();
      
      // The false argument makes getChild return null instead of an empty child, so a missing
      // block fails fast on the next line.
      Configuration appConfig = config.getChild(APPLICATION_BLOCK,false);

      if(appConfig == null) throw new ConfigurationException("config block missing for "+APPLICATION_BLOCK);
      // The one-argument getChild used from here on returns an empty child for a missing element,
      // so each getValue call falls back to its default rather than failing.
      encoding = appConfig.getChild(APPLICATION_ENCODING).getValue(DEFAULT_ENCODING);
      maxAttachmentSize = appConfig.getChild(APPLICATION_MAXATTACHMENTSIZE).getValueAsLong(DEFAULT_MAX_ATTACHMENT_SIZE);
      userConfigurationFolder = appConfig.getChild(APPLICATION_USERCONFFOLDER).getValue(DEFAULT_USER_CONFIGURATION_FOLDER);
      userContactsFolder = appConfig.getChild(APPLICATION_USERCONTACTSFOLDER).getValue(DEFAULT_USER_CONTACTS_FOLDER);
      demoUser = appConfig.getChild(APPLICATION_DEMOUSER).getValue(DEFAULT_DEMO_USER);
      // admin is read from the "mail" attribute of the admin element, not from its text, so an
      // admin element without that attribute still yields root@localhost.
      admin = appConfig.getChild(APPLICATION_ADMIN).getAttribute("mail",DEFAULT_ADMIN);

      // When stripPrefixFromHost is absent, null is passed on to NetTools.getHost together with
      // the context URL.
      host = NetTools.getHost(contextURL, appConfig.getChild(APPLICATION_STRIPPREFIX).getValue(null));
   }

   public long getMaxAttachmentSize() {
      return maxAttachmentSize;
   }
   
   public String getEncoding() {
      return encoding;
   }
   
   public String getUserConfigurationFolder() {
      return userConfigurationFolder;
   }
   
   public String getUserContactsFolder() {
      return userContactsFolder;
   }
   
   public String getDemoUser() {
      return demoUser;
   }
   
   public String getAdmin() {
      return admin;
   }

   public String getHost() {
      return host;
   }
   
   public String getHostProtocol() {
      return hostProtocol;
   }

}
