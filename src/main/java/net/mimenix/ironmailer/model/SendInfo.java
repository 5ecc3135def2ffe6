/*
 * Turns the result of sending a MimeMessage into display strings: subject, recipient list, the
 * current date and, after a failure, a service message. A null exception stands for success and
 * leaves the four failure fields null; only a SendFailedException also yields the sent, unsent and
 * invalid address lists.
 */
package net.mimenix.ironmailer.model;

import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;

import net.mimenix.ironmailer.framework.MailTools;
import net.mimenix.ironmailer.framework.StringTools;

import org.apache.log4j.Logger;

/**
 * Model representation of the status information we obtain when sending a mail message.
 */
public class SendInfo
{

    private final Logger log=Logger.getLogger(SendInfo.class);

    private boolean isOK;
    private String subject;
    private String recipients;
    private String date;
    private String validSentAddresses;
    private String validUnsentAddresses;
    private String invalidAddresses;
    private String serviceMessage;

    public SendInfo(MimeMessage message, MessagingException sendingOutcomeException) 
		throws IllegalArgumentException, MessagingException
    {
       // Success is judged solely by the absence of an exception; the message itself is not
       // inspected for it.
       this.isOK=(sendingOutcomeException==null);
       log.debug("SendInfo() called, did sending work ? "+isOK);

       // message must be non-null; it is read before any branch, on success and failure alike.
       this.subject=message.getSubject();
       this.recipients=MailTools.toString(message.getAllRecipients());

       // The time this object is built, not a date taken from the message.
       this.date=StringTools.getCurrentDateAsString();

       if (this.isOK)
       {
          this.validSentAddresses=null;
          this.validUnsentAddresses=null;
          this.invalidAddresses=null;
          serviceMessage=null;
       }
       else // catching error case
       {
          if(log.isDebugEnabled())
	     log.debug("SendInfo() handling case where sending failed, due to exception "+sendingOutcomeException.getMessage());

          // The AddressException branch and the generic branch below do the same thing, setting
          // only serviceMessage, so for them the three address strings stay null.
          if (sendingOutcomeException instanceof SendFailedException)
          {
             // ==> retrieve detailed addresses/errors
             SendFailedException sendFailedException=(SendFailedException)sendingOutcomeException;
             this.validSentAddresses=MailTools.toString(sendFailedException.getValidSentAddresses());
             this.validUnsentAddresses=MailTools.toString(sendFailedException.getValidUnsentAddresses());
             this.invalidAddresses=MailTools.toString(sendFailedException.getInvalidAddresses());
	     this.serviceMessage=MailTools.toDisplayableString(sendFailedException);
          }
          else if(sendingOutcomeException instanceof AddressException)
          {
	      this.serviceMessage=MailTools.toDisplayableString(sendingOutcomeException);
          }
          else
          {
	      this.serviceMessage=MailTools.toDisplayableString(sendingOutcomeException);
          }
       }

   }


    /**
     * Null after a successful send and after any failure other than SendFailedException.
     */
    public String getValidSentAddresses()
    {
        return validSentAddresses;
    }

    public String getValidUnsentAddresses()
    {
        return validUnsentAddresses;
    }

    public String getInvalidAddresses()
    {
        return invalidAddresses;
    }

    public String getServiceMessage()
    {
        return serviceMessage;
    }

    public boolean isOK()
    {
        return this.isOK;
    }

    public String getSubject()
    {
        return this.subject;
    }

    public String getRecipients()
    {
        return this.recipients;
    }

    public String getDate()
    {
        return this.date;
    }
}
