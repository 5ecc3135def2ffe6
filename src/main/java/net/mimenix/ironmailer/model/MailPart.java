package net.mimenix.ironmailer.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;

/**
 * Model representation of one part of a mail: a body part or a whole
 * message.
 */
public class MailPart
{
    private final Logger log = Logger.getLogger(MailPart.class);

    private Part part;
    private String contentType;
    private String encoding;
    private String fileName;

    /**
     * Reads the content type, charset and file name of the part.
     */
    public MailPart(Part part) throws ModelException
    {
        if (part == null)
            throw new ModelException("parameter part may not be null");
        this.part = part;
        try
        {
            ContentType type = new ContentType(part.getContentType());
            encoding = type.getParameter("charset");
            contentType = type.getBaseType().toLowerCase() + (encoding == null ? "" : "; charset=" + encoding);
            fileName = part.getFileName();
            if (fileName != null)
                fileName = MimeUtility.decodeText(fileName);
        }
        catch (MessagingException e)
        {
            throw new ModelException("cannot read mail part", e);
        }
        catch (UnsupportedEncodingException e)
        {
            log.info("MailPart() cannot decode file name " + fileName + ", keeping it as it is");
        }
        if (log.isDebugEnabled())
            log.debug("MailPart() of type " + contentType + ", file name " + fileName);
    }

    /** @return true for plain text without a file name, which is shown as body */
    public boolean isAnonymousText()
    {
        return contentType.startsWith("text/plain") && fileName == null;
    }

    /** @return true when the content of the part is text */
    public boolean isString()
    {
        try
        {
            return part.getContent() instanceof String;
        }
        catch (Exception e)
        {
            log.info("isString() cannot read content, taking it as binary: " + e.toString());
            return false;
        }
    }

    public String getText() throws ModelException
    {
        try
        {
            return (String)part.getContent();
        }
        catch (Exception e)
        {
            throw new ModelException("cannot read text of mail part", e);
        }
    }

    /** @return the base type, with its charset when it has one */
    public String getContentType()
    {
        return contentType;
    }

    /** @return the charset, null when none is given */
    public String getEncoding()
    {
        return encoding;
    }

    public String getFileName()
    {
        return fileName;
    }

    /** @return the decoded content */
    public InputStream getInputStream() throws ModelException
    {
        try
        {
            return part.getInputStream();
        }
        catch (IOException e)
        {
            throw new ModelException("cannot read mail part", e);
        }
        catch (MessagingException e)
        {
            throw new ModelException("cannot read mail part", e);
        }
    }

    /** @return the parts of a multipart content; empty for any other content */
    public MailPart[] getMailParts() throws ModelException
    {
        try
        {
            if (!part.isMimeType("multipart/*"))
                return new MailPart[0];
            Multipart multipart = (Multipart)part.getContent();
            MailPart[] parts = new MailPart[multipart.getCount()];
            for (int i = 0; i < parts.length; i++)
            {
                parts[i] = new MailPart(multipart.getBodyPart(i));
            }
            return parts;
        }
        catch (IOException e)
        {
            throw new ModelException("cannot read parts of mail part", e);
        }
        catch (MessagingException e)
        {
            throw new ModelException("cannot read parts of mail part", e);
        }
    }

}
