package net.mimenix.ironmailer.model;

/**
 * Thrown when a contact is added whose e-mail address is already in the
 * contact list.
 */
public class ContactDuplicateException extends ModelException
{

    /**
     * @param address the e-mail address that is already in the contact list
     */
    public ContactDuplicateException(String address)
    {
        super("a contact with e-mail address " + address + " already exists");
    }

}
