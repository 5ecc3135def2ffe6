/*
 * Turns XML produced by XMLEncoder back into one object. getObject decodes with this instance as
 * the decoder's exception listener, so decoding problems set the two fields instead of being
 * thrown, and are checked only once the decoder is closed.
 */
package net.mimenix.ironmailer.framework.xml;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.InputStream;

import net.mimenix.ironmailer.framework.FrameworkException;

/**
	</br><b>responsibility:</b> reads XML-data into beans.
</pre>
**/
public class XMLReader implements ExceptionListener {
   
   private boolean conversionOK = true;
   private Exception conversionException = null;
   

   /** reads one object from the stream. <b>Note:</b> the provided InputStream is closed afterwards.*/
   public Object getObject(InputStream fileIn) throws FrameworkException {
      // Resets the flag so an error from an earlier call does not fail this one.
      conversionOK = true;
      XMLDecoder in = new XMLDecoder(new BufferedInputStream(fileIn), null, this);
      Object o;
      try {
         o = in.readObject();
      } finally {
         // Closing in finally releases the caller's stream even when readObject throws.
         in.close();
      }
      // Errors reported to exceptionThrown are rethrown here, wrapped with the last recorded
      // cause.
      if(!conversionOK) throw new FrameworkException("error in getObject",conversionException);
      return o;
   }

   public void exceptionThrown(Exception exception) {
      conversionOK = false;
      conversionException = exception;
   }

}
