package net.mimenix.ironmailer.model;

import java.util.Comparator;

/**
	</br><b>responsibility:</b> compares two contacts field by field.
   method compare() needs two objects of type Contact as args. 
   the constructor accepts a "field" argument. possible values are
   those in ALLOWED_FIELDS: "email", "name", "nickname".
   
   @see Contact Javadoc comment
</pre>
**/
public class ContactComparator implements Comparator{

   private int fieldIndex = -1;
   private boolean ascending;

   public static final String[] ALLOWED_FIELDS = new String[]{"email","name","nickname"};

   public ContactComparator(String fieldname, boolean ascending) throws ModelException {
      for(int i=0; i<ALLOWED_FIELDS.length; i++) {
         if(ALLOWED_FIELDS[i].equals(fieldname)) {
            fieldIndex = i;
            break;
         }
      }
      if(fieldIndex<0) {
         throw new ModelException("illegal usage of ContactComparator: field named "+fieldname+ " is not allowed for sorting criteria");
      }
      this.ascending = ascending;
   }

   /** should comply with the standard java.util.Comparator javadoc. */
   public int compare(Object one, Object two) {
      
      // if one (or two) is null, this method can throw a NullPointerException. Good.
      Contact contact1 = (Contact)one;
      Contact contact2 = (Contact)two;
      
      String field1 = null;
      String field2 = null;

      switch(fieldIndex) {
         case 0:
            field1 = contact1.getEmailAddress().getAddress();
            field2 = contact2.getEmailAddress().getAddress();
            break;
         case 1:
            field1 = contact1.getEmailAddress().getPersonal();
            field2 = contact2.getEmailAddress().getPersonal();
            break;
         case 2:
            field1 = contact1.getNickname();
            field2 = contact2.getNickname();
            break;
      }

      if(ascending) {
         if(field1 != null) return (field2 == null) ? -1 : field1.compareTo(field2);
         else return (field2 == null) ? 0 : 1;
      } else {
         if(field2 != null) return (field1 == null) ? -1 : field2.compareTo(field1);
         else return (field1 == null) ? 0 : 1;
      }
   }

}
