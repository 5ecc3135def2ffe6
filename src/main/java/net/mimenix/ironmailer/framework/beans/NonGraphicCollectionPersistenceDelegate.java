/*
 * Encodes a collection by replaying the old collection's contents into the encoder. It first emits
 * clear when the freshly built instance is already non-empty, then one add statement per element
 * in the old collection's iteration order.
 */
package net.mimenix.ironmailer.framework.beans;

import java.beans.Encoder;
import java.util.Collection;
import java.util.Iterator;

/** PersistenceDelegate to map collections.
 */
public class NonGraphicCollectionPersistenceDelegate extends NonGraphicPersistenceDelegate {

    protected void initialize(Class type, Object oldInstance, Object newInstance, Encoder out) {
        Collection oldCollection = (Collection) oldInstance;
        Collection newCollection = (Collection) newInstance;

        // An empty new instance needs no clear, so that statement is left out.
        if (newCollection.size() != 0) {
            invokeStatement(oldInstance, "clear", new Object[]{}, out);
        }

        for (Iterator iter = oldCollection.iterator(); iter.hasNext();) {
            invokeStatement(oldInstance, "add", new Object[]{iter.next()}, out);
        }
    }
}
