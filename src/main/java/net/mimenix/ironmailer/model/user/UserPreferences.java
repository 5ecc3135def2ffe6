/*
 * Holds one user's mail settings: signature, initial folder, reply-to-all and
 * forward-as-attachment flags, from address, messages per screen, and two CustomSeparator
 * templates, one for replies and one for forwards. Each instance gets a key from the current time
 * at construction, and the debug messages print that key. getReferenceSeparator returns the reply
 * or the forward template depending on a flag. Most fields are plain get/set pairs; setSignature
 * is the only setter that changes its input. getTestObject builds an instance with only a
 * signature set.
 */
package net.mimenix.ironmailer.model.user;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;

public class UserPreferences {

    public static final String KEY = "UserPreferences";
    public static final Class[] TYPES = { UserPreferences.class,
            InternetAddress.class, Address.class,
            CustomSeparator.class };
    private static final Logger log = Logger.getLogger(UserPreferences.class);
    /**
     * Milliseconds since the epoch at construction unless setKey overwrites it. Two objects
     * created in the same millisecond get the same key.
     */
    private long key;
    private String signature;
    private String initialFolder;
    private boolean isReplyToAll;
    private boolean isForwardAsAttachment;
    private InternetAddress fromAddress;
    private CustomSeparator replySeparator;
    private CustomSeparator forwardSeparator;
    /**
     * Stays 0 until set; the setter accepts any int.
     */
    private int nbMsgsPerScreen;

    public UserPreferences() {
        this.key = System.currentTimeMillis();
        if (log.isDebugEnabled()) {
            // toString runs before any setter, so this log shows every field at its default: null
            // strings, address and separators, false flags and zero messages per screen.
            log.debug("UserPreferences() created" + toString());
        }
    }

    public void setKey(long key) {
        this.key = key;
    }

    public long getKey() {
        return this.key;
    }

    public void setSignature(String signature) {
        if (log.isDebugEnabled()) {
            log.debug("setSignature() called on key " + this.key + " with signature=" + signature);
        }
        // An empty string is stored as null, so getSignature returns either null or non-empty
        // text, never "".
        if (signature == null || signature.equals("")) {
            this.signature = null;
        } else {
            this.signature = signature;
        }
    }

    public String getSignature() {
        if (log.isDebugEnabled()) {
            log.debug("getSignature() called on key " + this.key + ", returning signature " + this.signature);
        }
        return this.signature;
    }

    public void setInitialFolder(String initialFolder) {
        this.initialFolder = initialFolder;
    }

    public String getInitialFolder() {
        return this.initialFolder;
    }

    public void setReplyToAll(boolean isReplyToAll) {
        this.isReplyToAll = isReplyToAll;
    }

    public boolean getReplyToAll() {
        return this.isReplyToAll;
    }

    public void setForwardAsAttachment(boolean isForwardAsAttachment) {
        this.isForwardAsAttachment = isForwardAsAttachment;
    }

    public boolean getForwardAsAttachment() {
        return this.isForwardAsAttachment;
    }

    public void setFromAddress(InternetAddress fromAddress) {
        this.fromAddress = fromAddress;
    }

    public InternetAddress getFromAddress() {
        return this.fromAddress;
    }

    public void setReplySeparator(CustomSeparator replySeparator) {
        this.replySeparator = replySeparator;
    }

    public CustomSeparator getReplySeparator() {
        return this.replySeparator;
    }

    public void setForwardSeparator(CustomSeparator forwardSeparator) {
        this.forwardSeparator = forwardSeparator;
    }

    public CustomSeparator getForwardSeparator() {
        return this.forwardSeparator;
    }

    public CustomSeparator getReferenceSeparator(boolean isReplyToMsg) {
        if (isReplyToMsg) {
            // true selects the reply separator and false the forward one. Either may be null if
            // its setter was never called.
            return this.replySeparator;
        }
        return this.forwardSeparator;
    }

    public int getNbMsgsPerScreen() {
        return this.nbMsgsPerScreen;
    }

    public void setNbMsgsPerScreen(int nbMsgsPerScreen) {
        this.nbMsgsPerScreen = nbMsgsPerScreen;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("UserPreferences are {");
        buf.append("key: " + this.key).append(", signature: " + this.signature).append(", initialFolder: ").append(
                this.initialFolder);
        buf.append(", isReplyToAll: ").append(this.isReplyToAll).append(", fromAddress: ").append(this.fromAddress);
        // The separators are appended through CustomSeparator.toString, so they appear as their
        // rebuilt templates.
        buf.append(", replySeparator: ").append(this.replySeparator).append(", forwardSeparator: ").append(
                this.forwardSeparator);
        buf.append(", nbMsgsPerScreen: ").append(this.nbMsgsPerScreen).append("}");
        return buf.toString();
    }

    public static UserPreferences getTestObject() {
        UserPreferences prefTestObject = new UserPreferences();
        // Only the signature is set; the other fields keep their defaults, and the key is the
        // creation time.
        prefTestObject.setSignature("Prof.Dr. Evil\nKann\u00fctdaf\u00fcr Unternehmungen\n10, Doofe Strasse\nPlsqlamisch Republic Oraklistan");
        return prefTestObject;
    }
}
