package net.mimenix.ironmailer.model;

import net.mimenix.ironmailer.framework.ExceptionWithChild;

/**
 * ModelException is generally thrown when things are wrong at the model layer of iron mailer
 * <br>For example: 1) invalid data during constructor call, 
 * 2) unable to read a mailbox/ unknown mailbox properties (should be minor), 
 * 3) unable to modify a mail for any reason
*/
public class ModelException extends ExceptionWithChild
{

    /**
     * Creates a new instance of <code>ModelException</code> with the given detail message.
     */
    public ModelException(String detailMessage)
    {
        super(detailMessage);
    }


    /**
     * Constructs an instance of <code>ModelException</code> with the given detail message
     * and child exception.
     */
    public ModelException(String detailMessage, Throwable root)
    {
        // MailMessage.getMailAttachment uses this to carry the MessagingException from a failed
        // body part lookup.
        super(detailMessage, root);
    }

}
