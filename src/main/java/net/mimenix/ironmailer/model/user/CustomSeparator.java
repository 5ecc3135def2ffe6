/*
 * Splits a separator template around its first "ref.date" placeholder into the text before and
 * after it, and records whether a "ref.sender" placeholder appears and on which side. The
 * two-argument getters replace the sender placeholder with the formatted addresses, but only in
 * the part where it was found. No date is substituted here; the two parts are returned separately.
 * toString rebuilds the template by putting the date placeholder back between the parts. The
 * no-argument constructor and setters let the same state be filled field by field.
 */
package net.mimenix.ironmailer.model.user;

import java.util.regex.Matcher;

import javax.mail.internet.InternetAddress;

import net.mimenix.ironmailer.framework.MailTools;

import org.apache.log4j.Logger;

public class CustomSeparator {
    public static final String KEY = "CustomSeparator";
    public static final Class[] TYPES = { CustomSeparator.class };
    public static final String DATE_VARIABLE = "ref.date";
    public static final String SENDER_VARIABLE = "ref.sender";
    private static final Logger log = Logger.getLogger(CustomSeparator.class);
    private String beforeDate;
    private String afterDate;
    private boolean dateExpected;
    private boolean senderExpected;
    private boolean senderInBefore;

    public CustomSeparator() {
    }

    /**
     * For "On ref.date, ref.sender wrote:" the date is found at index 3, so beforeDate is "On "
     * and afterDate is ", ref.sender wrote:". The sender is found at index 13, which is after 3,
     * so senderInBefore is false.
     */
    public CustomSeparator(String initValue) {
        // A null or empty template leaves every field at its default: null strings and false
        // flags.
        if (initValue != null && !initValue.equals("")) {
            int firstDateOcc = initValue.indexOf(DATE_VARIABLE);
            this.dateExpected = firstDateOcc >= 0;
            if (this.dateExpected) {
                this.beforeDate = initValue.substring(0, firstDateOcc);
                this.afterDate = initValue.substring(firstDateOcc + DATE_VARIABLE.length());
            } else {
                this.beforeDate = initValue;
                // With no date the whole template goes into beforeDate and afterDate is empty, so
                // toString still returns the template.
                this.afterDate = "";
            }
            int firstSenderOcc = initValue.indexOf(SENDER_VARIABLE);
            // Only the first occurrence of each placeholder is considered, and the sender is
            // searched for in the whole template, not in one part.
            this.senderExpected = firstSenderOcc >= 0;
            // With no date the whole template sits in beforeDate, so the sender counts as before
            // it.
            if (this.senderExpected) {
                // check if it comes before the date
                this.senderInBefore = !this.dateExpected || firstSenderOcc < firstDateOcc;
            }
        }
    }

    public void setDateExpected(boolean dateExpected) {
        this.dateExpected = dateExpected;
    }

    public boolean getDateExpected() {
        return this.dateExpected;
    }

    public void setSenderExpected(boolean senderExpected) {
        this.senderExpected = senderExpected;
    }

    public boolean getSenderExpected() {
        return this.senderExpected;
    }

    public void setSenderInBefore(boolean senderInBefore) {
        this.senderInBefore = senderInBefore;
    }

    public boolean getSenderInBefore() {
        return this.senderInBefore;
    }

    public void setBeforeDate(String beforeDate) {
        this.beforeDate = beforeDate;
    }

    public String getBeforeDate() {
        return this.beforeDate;
    }

    /**
     * Substitutes only the first match, and only when the sender was found before the date.
     * replaceFirst reads the pattern as a regex; the sender is quoted, so '$' and '\' in it stay
     * literal.
     */
    public String getBeforeDate(InternetAddress[] replacement) {
        // The text is returned unchanged when no sender is expected or when the sender lies in
        // afterDate.
        if (!this.senderExpected || !this.senderInBefore) {
            return this.beforeDate;
        }
        if (log.isDebugEnabled()) {
            log.debug("getBeforeDate() looking for ref.sender in text " + this.beforeDate + " and replaceing with "
                    + MailTools.toString(replacement) + ", thus returning "
                    + this.beforeDate.replaceFirst(SENDER_VARIABLE, Matcher.quoteReplacement(MailTools.toString(replacement))));
        }
        return this.beforeDate.replaceFirst(SENDER_VARIABLE, Matcher.quoteReplacement(MailTools.toString(replacement)));
    }

    public void setAfterDate(String afterDate) {
        this.afterDate = afterDate;
    }

    public String getAfterDate() {
        return this.afterDate;
    }

    public String getAfterDate(InternetAddress[] replacement) {
        // This mirrors getBeforeDate. When a sender is expected, senderInBefore decides which of
        // the two getters substitutes it, so exactly one of them does.
        if (!this.senderExpected || this.senderInBefore) {
            return this.afterDate;
        }
        // As in getBeforeDate, only the first placeholder is replaced and the address text is
        // quoted.
        return this.afterDate.replaceFirst(SENDER_VARIABLE, Matcher.quoteReplacement(MailTools.toString(replacement)));
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(this.beforeDate);
        // The placeholder is restored only if one was found, so the example template comes back
        // unchanged. Any second "ref.date" simply stays inside afterDate.
        if (this.dateExpected) {
            result.append(DATE_VARIABLE);
        }
        result.append(this.afterDate);
        return result.toString();
    }
}
