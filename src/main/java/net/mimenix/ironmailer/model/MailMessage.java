package net.mimenix.ironmailer.model;

import java.util.Enumeration;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

/**
 * Presentationally neutral model for a MailMessage.
 * <br>
 * Supports both mails with or without attachements, including attachments 
 * of type Multipart.
 * <br>
 * In case of mails with unknown format, that is different e.g. from 
 * String or Multipart, a work-around is used to construct a new, 
 * standard format mail from that unknown format, thus hopefully
 * still allowing you to view something, assuming that the thing 
 * can be parsed at all. 
*/
public class MailMessage
{

    private final Logger log = Logger.getLogger(MailMessage.class);

    private MessageHeader header;
    private InternetAddress[] fromAddresses;
    private InternetAddress[] toAddresses;
    private InternetAddress[] ccAddresses;
    private InternetAddress[] replyToAddresses;
    private String body;
    private MailPart[] attachments;
    private int attachmentOffset;
    private Multipart myMultipart;

    /**
     * Reads addresses, body and attachments eagerly from the header's message. Any failure is
     * logged and rethrown as a MessagingException, including the IllegalArgumentException for a
     * null header, because that is thrown inside the try.
     */
    public MailMessage(MessageHeader messageHeader) throws MessagingException
    {
        try
        {
            if (messageHeader == null)
                throw new IllegalArgumentException("parameter header is empty");


            MimeMessage message = messageHeader.getMessage();
            if (message == null)
                throw new Exception("illegal header parameter: contains empty message");

            header = messageHeader;

            log.debug("MailMessage() reading addresses from message ...");
            // Each address array is never null after construction: it is empty when the message
            // has no such addresses. An address that is not an InternetAddress fails the cast and
            // ends up as a MessagingException.
            Address from[] = message.getFrom();
            if (from != null && from.length > 0)
            {
                fromAddresses = new InternetAddress[from.length];
                for (int i = 0; i < from.length; i++)
                {
                    fromAddresses[i] = (InternetAddress)from[i];
                }
            }
            else
            {
                fromAddresses = new InternetAddress[0];
            }


            Address to[] = message.getRecipients(MimeMessage.RecipientType.TO);
            if (to != null && to.length > 0)
            {
                toAddresses = new InternetAddress[to.length];
                for (int i = 0; i < to.length; i++)
                {
                    toAddresses[i] = (InternetAddress)to[i];
                }
            }
            else
            {
                toAddresses = new InternetAddress[0];
            }

            Address cc[] = messageHeader.getMessage().getRecipients(MimeMessage.RecipientType.CC);
            if (cc != null && cc.length > 0)
            {
                ccAddresses = new InternetAddress[cc.length];
                for (int i = 0; i < cc.length; i++)
                {
                    ccAddresses[i] = (InternetAddress)cc[i];
                }
            }
            else
            {
                ccAddresses = new InternetAddress[0];
            }


            Address replyTo[] = message.getReplyTo();
            if (replyTo != null && replyTo.length > 0)
            {
                replyToAddresses = new InternetAddress[replyTo.length];
                for (int i = 0; i < replyTo.length; i++)
                {
                    replyToAddresses[i] = (InternetAddress)replyTo[i];
                }
            }
            else
            {
                replyToAddresses = new InternetAddress[0];
            }




            // Kept so the work-around branch can reapply the original content type to the
            // constructed part.
            String mimeType = message.getContentType();
            log.debug("MailMessage() preparing to read body; content type of message is: " + mimeType);
            // Only logged; the content object below decides how the body is read.
            if (messageHeader.isTextOnly())
            {
                log.debug("MailMessage() got a message containing text only");
            }

            Object o = message.getContent();

            // case of simple text message
            if (o instanceof String)
            {
                log.debug("MailMessage() handling content of type String");
                body = (String)o;
                attachments = new MailPart[0];
            }
            else
            {
                // case of message with attachment
                if (o instanceof Multipart)
                {
                    log.debug("MailMessage() handling content of type Multipart");
                    Multipart multiPart = (Multipart)o;
                    int attachmentCount = multiPart.getCount();
                    if (attachmentCount < 1)
                    {
                        // a multipart without any contained part
                        body = "";
                        attachments = new MailPart[0];
                    }
                    else
                    {
                        log.debug("MailMessage() determining body parts");
                        BodyPart bPart = multiPart.getBodyPart(0);
                        MailPart firstPart = new MailPart(bPart);

                        // Rule used by getMailAttachment: attachments[k] is multipart body part k
                        // + attachmentOffset. For example, with 3 parts and a plain text first
                        // part, the body comes from part 0, attachments has length 2, and
                        // attachments[0] is part 1.
                        attachmentOffset = 0;
                        if (firstPart.isAnonymousText())
                        {
                            // message is composed of a plain text part
                            // all other parts are attachements
                            log.debug("MailMessage() handling case where first body part is plain text");
                            body = firstPart.getText();
                            // attachmentCount is at least 1 here, so the length is never negative;
                            // a single text part gives no attachments.
                            attachments = new MailPart[attachmentCount - 1];
                            attachmentOffset = 1;
                        }
                        else
                        {
                            // message is NOT composed of a plain text part
                            // all mail parts are handled as attachments
                            log.debug("MailMessage() handling case where first body part is NOT plain text, handling all parts as attachments");
                            body = "";
                            attachments = new MailPart[attachmentCount];
                            attachments[0] = firstPart;
                            // attachmentOffset is irrelevant and remains 0
                        }

                        // now handle the other ones
                        for (int i = 1; i < attachmentCount; i++)
                        {
                            log.debug("MailMessage() now handling attachment nb "+i);
                            bPart = multiPart.getBodyPart(i);
                            MailPart part = new MailPart(bPart);
                            // With offset 1, part i lands at i - 1; with offset 0, part i lands at
                            // i after part 0 stored above.
                            attachments[i - attachmentOffset] = part;
                        }

                    }
                    // Also kept when the multipart is empty, so getMailAttachment can rebuild
                    // parts from it.
                    myMultipart = multiPart;
                }
                else
                {
                    // unknown type: the content is placed into a constructed body part,
                    // which is then offered as the only attachment of a work-around multipart
                    log.warn("MailMessage() got strange message, content type: " + message.getContentType()+", attempting to transform to standard mail");
                    MimeBodyPart workAroundPart = new MimeBodyPart();

                    // copy over all header infos
                    for (Enumeration e = message.getAllHeaders(); e.hasMoreElements();)
                    {
                        Header headerToCopy = (Header)e.nextElement();
                        workAroundPart.setHeader(headerToCopy.getName(), headerToCopy.getValue());
                        if (log.isDebugEnabled())
                            log.debug("MailMessage() workaround: setting header " + headerToCopy.getName() + " to value " + headerToCopy.getValue());
                    }

                    workAroundPart.setDisposition("attachment");
                    log.debug("MailMessage() set all header fields of constructed body part");
                    // The content is the message's own, read through its data handler, so the
                    // part can be read again however its type is; set after the header copy.
                    workAroundPart.setDataHandler(message.getDataHandler());
                    log.debug("MailMessage() done setting content of constructed body part");
                    // Set again after setDataHandler, because setting the content clears the
                    // Content-Type header copied above.
                    workAroundPart.setHeader("Content-Type", mimeType);
                    log.debug("MailMessage() constructed body part now claims it is of type "+workAroundPart.getContentType());
                    myMultipart = new MimeMultipart();
                    myMultipart.addBodyPart(workAroundPart);

                    // The stored entry wraps the message itself, while myMultipart holds the
                    // constructed part. getMailAttachment(0) replaces this entry with one built
                    // from that part. body is not assigned on this path, so hasBody() is false.
                    attachments = new MailPart[1];
                    attachments[0] = new MailPart(message);

                    log.debug("MailMessage(), done constructing work-around multipart");
                }

            }

        }
        catch (Exception e)
        {
            log.error("error initializing MailMessage", e);
            // The original exception is kept as the cause.
            throw new MessagingException("error initializing MailMessage: " + e.toString(), e);
        }

        log.debug("MailMessage() successful");
    }


    // -------------------------
    // from here on general access to properties of our mail


    public MessageHeader getMessageHeader()
    {
        return header;
    }

    public InternetAddress[] getFromAddresses()
    {
        return fromAddresses;
    }

    public InternetAddress[] getToAddresses()
    {
        return toAddresses;
    }

    public InternetAddress[] getCcAddresses()
    {
        return ccAddresses;
    }

    public InternetAddress[] getReplyToAddresses()
    {
        return replyToAddresses;
    }

    public boolean hasReplyToAddresses()
    {
        // After a successful constructor the array is never null, so in practice only the length
        // decides.
        return replyToAddresses != null && replyToAddresses.length > 0;
    }

    public boolean hasBody()
    {
        // False only for the work-around path; an empty body is still a body.
        return body != null;
    }

    public String getBody()
    {
        return body;
    }

    /**
     * An index outside attachments throws before the multipart is touched. The part is built
     * afresh from the multipart, replaces the stored one and is returned, so later calls and
     * getMailAttachments see it too.
     */
    public MailPart getMailAttachment(int attachmentNr) throws ModelException
    {
        MailPart part = attachments[attachmentNr];

        if (myMultipart != null)
        {
            BodyPart bPart;
            try
            {
                // Maps back to the multipart position, skipping the text part used as body when
                // the offset is 1.
                bPart = myMultipart.getBodyPart(attachmentNr + attachmentOffset);
            }
            catch (MessagingException e)
            {
                throw new ModelException("internal error, cannot access body part", e);
            }
            part = new MailPart(bPart);
            attachments[attachmentNr] = part;
        }
        else
        {
            // myMultipart is null only for plain String content, whose attachments array is empty.
            log.warn("getMailAttachment() returning, but cannot refresh body part due to empty multipart structure");
        }
        return part;
    }

    public MailPart[] getMailAttachments()
    {
        // The internal array itself is returned, so entries replaced by getMailAttachment show up
        // here.
        return attachments;
    }
}
