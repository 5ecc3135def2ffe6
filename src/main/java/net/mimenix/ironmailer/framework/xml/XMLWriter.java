/*
 * Serializes one object to XML entirely inside its constructor, so building the object is the
 * whole write. The encoder reports problems to exceptionThrown, which records them in two fields.
 * The constructor checks those fields after closing the encoder and turns any recorded problem
 * into a FrameworkException. An optional array of classes gets custom persistence delegates before
 * writing.
 */
package net.mimenix.ironmailer.framework.xml;

import java.beans.ExceptionListener;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.AbstractCollection;

import net.mimenix.ironmailer.framework.FrameworkException;
import net.mimenix.ironmailer.framework.beans.NonGraphicCollectionPersistenceDelegate;
import net.mimenix.ironmailer.framework.beans.NonGraphicPersistenceDelegate;

import org.apache.log4j.Logger;

/**
	</br><b>responsibility:</b> converts java-objects into an XML representation, which allows it to be written using an OutputStream.
</pre>
**/
public class XMLWriter implements ExceptionListener {
   
   private static final Logger log = Logger.getLogger(XMLWriter.class);
   
   private boolean conversionOK = true;
   private Exception conversionException = null;


   public XMLWriter(OutputStream out, Object o) throws FrameworkException {
      // Passing null skips the custom delegate setup, leaving the encoder's standard delegates in
      // place.
      this(out,o,null);
   }

   public XMLWriter(OutputStream out, Object o, Class[] persistentPeriphers) throws FrameworkException {
      long startTime = 0;
      long duration = 0;
      if(log.isDebugEnabled()) {
         log.debug("XMLWriter() called");
         startTime = System.currentTimeMillis();
      }
      XMLEncoder xmlEncoder = new XMLEncoder(new BufferedOutputStream(out));
      xmlEncoder.setExceptionListener(this);
      if(persistentPeriphers != null) {
         log.debug("XMLWriter() setting custom persistence delegate");
         NonGraphicPersistenceDelegate defaultPdel = new NonGraphicPersistenceDelegate();
         NonGraphicCollectionPersistenceDelegate collectionPdel = new NonGraphicCollectionPersistenceDelegate();
         for(int i=0; i<persistentPeriphers.length; i++) {
            Class cl = persistentPeriphers[i];
            // Subclasses of AbstractCollection get the collection delegate and all other listed
            // classes the plain one. For example, an ArrayList entry gets collectionPdel, while
            // Contact or InternetAddress from Contact.TYPES gets defaultPdel.
            if(AbstractCollection.class.isAssignableFrom(cl)) xmlEncoder.setPersistenceDelegate(cl,collectionPdel);
            else xmlEncoder.setPersistenceDelegate(cl,defaultPdel);
         }
         // also register the default persistence delegate for Object and Number
         xmlEncoder.setPersistenceDelegate(Object.class,defaultPdel);
         xmlEncoder.setPersistenceDelegate(Number.class,defaultPdel);
      }
      xmlEncoder.writeObject(o);
      // close flushes the buffered output into the caller's stream and closes it, so the stream
      // cannot be written to after construction.
      xmlEncoder.close();
      // Checked only after close, so problems the encoder reported during writeObject or close are
      // all caught here.
      if(!conversionOK) throw new FrameworkException("error in XMLWriter",conversionException);
      if(log.isDebugEnabled()) {
         duration = System.currentTimeMillis() - startTime;
         log.debug("XMLWriter() successfully completed in (ms) "+duration);
      }
   }
   
   public void exceptionThrown(Exception exception) {
      conversionOK = false;
      conversionException = exception;
   }

}
