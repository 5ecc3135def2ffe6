package net.mimenix.ironmailer.framework;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.AndTerm;
import javax.mail.search.NotTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.RecipientStringTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.StringTerm;

import org.apache.log4j.Logger;

/**
 * Tools for dealing with mail issues.
 *
 */
public class MailTools {

    // Class data
    // ------------------------------------------------------------------------

    /**
     * Log4J Logger.
     */
    public static final Logger log =
            Logger.getLogger( MailTools.class );

    /**
     * Maps Flag objects to readable text representations.
     * Index is a Flag object, value a String.
     */
    private static final Hashtable flags2String = new Hashtable( 6 );
    static {
        // strings2flag below must hold the exact inverse of this table so names round-trip. Flags
        // not listed here, such as USER, map to null.
        flags2String.put( Flags.Flag.ANSWERED, "answered" );
        flags2String.put( Flags.Flag.DELETED, "deleted" );
        flags2String.put( Flags.Flag.DRAFT, "draft" );
        flags2String.put( Flags.Flag.FLAGGED, "flagged" );
        flags2String.put( Flags.Flag.RECENT, "recent" );
        flags2String.put( Flags.Flag.SEEN, "seen" );
    }

    /**
     * Maps flag names to objects.
     * Index is a String, value a Flag object.
     */
    private static final Hashtable strings2flag = new Hashtable( 6 );
    static {
        // Keys are lower case and Hashtable lookups are case-sensitive, so "Seen" finds nothing.
        strings2flag.put( "answered", Flags.Flag.ANSWERED );
        strings2flag.put( "deleted", Flags.Flag.DELETED );
        strings2flag.put( "draft", Flags.Flag.DRAFT );
        strings2flag.put( "flagged", Flags.Flag.FLAGGED );
        strings2flag.put( "recent", Flags.Flag.RECENT );
        strings2flag.put( "seen", Flags.Flag.SEEN );
    }


    // Public methods
    // ------------------------------------------------------------------------

    /**
     * Extracts the base SearchTerms (StringTerms) from a search term.
     *
     * @param criteria   criteria specification
     * @return           array of SearchTerms
     */
    public static SearchTerm[] getBaseTerms( SearchTerm criteria ) {
        Vector baseTerms = new Vector();
        addBaseTerms( criteria, baseTerms );
        // Elements are copied in the depth-first order in which addBaseTerms found them.
        SearchTerm[] toReturn = new SearchTerm[ baseTerms.size() ];
        for ( int i = 0; i < toReturn.length; i++ ) {
            toReturn[ i ] = (SearchTerm) baseTerms.get( i );
        }
        return toReturn;
    }


    /**
     * Extracts the base SearchTerms (StringTerms) from a search term,
     * adds them to the vector passed.
     *
     * @param criteria    criteria specification
     * @param baseTerms   vector to which to append
     */
    public static void addBaseTerms( SearchTerm criteria, Vector baseTerms ) {
        // Flattens NotTerm, AndTerm and OrTerm recursively. Negation is dropped, so a term under a
        // NotTerm is returned like any other. Any term that is not a StringTerm (flags, dates,
        // sizes) is skipped. Example: And(Subject "a", Not(From "b")) gives [Subject "a", From
        // "b"].
        if ( criteria instanceof NotTerm ) {
            addBaseTerms( ((NotTerm)criteria).getTerm(), baseTerms );
        } else if ( criteria instanceof AndTerm ) {
            SearchTerm[] terms = ((AndTerm)criteria).getTerms();
            for ( int i = 0; i < terms.length; i++ ) {
                addBaseTerms( terms[ i ], baseTerms );
            }
        } else if ( criteria instanceof OrTerm ) {
            SearchTerm[] terms = ((OrTerm)criteria).getTerms();
            for ( int i = 0; i < terms.length; i++ ) {
                addBaseTerms( terms[ i ], baseTerms );
            }
        } else if ( criteria instanceof StringTerm ) {
            baseTerms.add( criteria );
        }

    } // END addBaseTerms()


    /**
     * Picks out the parts in a message that match a search term.
     * Returns an array of MatchParts; if several criteria match,
     * the last matching one is used.
     * If no match is found, returns a single MatchPart that is the specified
     * text (no match).
     *
     * @param criteria      search term(s) to use
     * @param searchClass   class in search term for which to search
     * @param text          text to search for matches
     * @return              array describing the parts of the text
     */
    public static MatchPart[] getMatchParts( SearchTerm[] criteria, Class searchClass,
            String text ) {
        // A null array gives an empty result. An empty array falls through and gives the single
        // no-match part instead.
        if ( criteria == null ) {
            log.warn( "getMatchParts() called on empty criteria, returning nothing" );
            return new MatchPart[ 0 ];
        }
        // getPattern below needs a StringTerm, so any other class is refused before the loop.
        if ( !StringTerm.class.isAssignableFrom( searchClass ) ) {
            log.warn( "getMatchParts() called on class "+
					searchClass.getName() +" which is not a StringTerm, returning nothing" );
            return new MatchPart[ 0 ];
        }

        MatchPart[] matchParts = null;

        for ( int i = 0; i < criteria.length; i++ ) {
            // isInstance also accepts subclasses of searchClass.
            if ( searchClass.isInstance( criteria[ i ] ) ) {
                String lookup = ( (StringTerm) criteria[ i ] ).getPattern();
                // Case-insensitive, and only the first occurrence in the text counts. A later
                // matching criterion overwrites an earlier result, so the last match wins.
                int matchIndex = text.toLowerCase().indexOf( lookup.toLowerCase() );
                if ( matchIndex >= 0 ) {
                    // Example: text "Hello World", pattern "wor" gives index 6 and the parts
                    // "Hello ", "Wor", "ld". The matched part keeps the text's own casing. An
                    // empty pattern matches at 0 and gives "", "", text.
                    matchParts = new MatchPart[]{
						new MatchPart( text.substring( 0, matchIndex ), false ),
						new MatchPart( text.substring( matchIndex, matchIndex + lookup.length() ), true ),
						new MatchPart( text.substring( matchIndex + lookup.length() ), false ), };
                }
            }
        }

        // If no match, return whole string
        if ( matchParts == null ) {
            // A single unmatched part holding the whole text.
            matchParts = new MatchPart[]{ new MatchPart( text, false ) };
        }

        return matchParts;
    }


    /**
     * Constructs a search term for a message's recipient address.
     *
     * @param name  specifies the name (email address) of the recipient
     * @return      or term encapsulating the search criteria
     */
    public static SearchTerm getRecipientAddressSearchTerm( String name ) {
        // Returns null rather than a term, so callers must handle null before combining.
        if ( !StringTools.hasInfo( name ) ) {
            return null;
        }
        RecipientStringTerm to  = new RecipientStringTerm( Message.RecipientType.TO, name );
        RecipientStringTerm cc  = new RecipientStringTerm( Message.RecipientType.CC, name );
        RecipientStringTerm bcc = new RecipientStringTerm( Message.RecipientType.BCC, name );
        SearchTerm[] criteria = new SearchTerm[]{ to, cc, bcc };
        // Matches when the name occurs as a To, Cc or Bcc recipient.
        return new OrTerm( criteria );
    }


    /**
     * Returns a string representation of a message's flags.
     *
     * @param flags   message's flags
     * @return        string representation of the flags
     */
    public static String toString( Flags flags ) {

        StringBuffer r = new StringBuffer();
        r.append("System flags={");

		Flags.Flag[] systemFlags = flags.getSystemFlags();
		for (int i = 0; i < systemFlags.length; i++) {
			// An unmapped system flag is appended as "null". Example output: "System flags={seen
			// answered }, User flags={}".
			r.append( getFlagAsString( systemFlags[ i ] ) ).append( " " );
        }
        r.append("}");

        String[] flagNames = flags.getUserFlags();
        r.append(", User flags={");
        for (int i = 0; i < flagNames.length; i++) {
            r.append( flagNames[ i ] ).append( " " );
        }
        r.append("}");

        return r.toString();
    }


    /**
     * String representation for an array of address objects.
     *
     * @param addresses  array of addresses
     * @return           string representation
     */
    public static String toString( Address[] addresses ) {
        // A null array gives an empty string. The separator only goes between entries.
        if ( addresses == null ) {
            return "";
        }
        StringBuffer t = new StringBuffer();
        for ( int i = 0; i < addresses.length; i++ ) {
            if ( i > 0 ) {
                t.append( ", " );
            }
            t.append( addresses[ i ].toString() );
        }
        return t.toString();
    }


    /**
     * String representation for two arrays of mail addresses, excluding the
     * address of the sender specified.
     *
     * @param addresses1 first array of addresses
     * @param addresses2 second array of addresses
     * @param exclude    address to exclude (e.g. sender)
     * @return           string representation
     */
    public static String toString( InternetAddress[] addresses1,
            InternetAddress[] addresses2, InternetAddress exclude  ) {

        StringBuffer t = new StringBuffer();

        // Null and empty arrays are treated alike. The ", " joiner is only added when both parts
        // still have entries after the exclusion.
        boolean has1 = ( addresses1 != null && addresses1.length > 0 );
        boolean has2 = ( addresses2 != null && addresses2.length > 0 );
        if ( has1 ) {
            t.append( toString( addresses1, exclude ) );
        }
        String second = has2 ? toString( addresses2, exclude ) : "";
        if ( t.length() > 0 && second.length() > 0 ) {
            t.append( ", " );
        }
        t.append( second );

        return t.toString();
    }


    /**
     * String representation for an array of mail addresses, excluding the
     * address of the sender specified
     *
     * @param addresses  array of addresses
     * @param exclude    address to exclude (e.g. sender)
     * @return           string representation
     */
    public static String toString( InternetAddress[] addresses, InternetAddress exclude  ) {
        if ( addresses == null ) {
            return "";
        }

        log.debug( "toString() called for "+ addresses.length +
                " addresses, excluding "+ exclude );
        StringBuffer t = new StringBuffer();
        for ( int i = 0; i < addresses.length; i++ ) {
            // Excludes by comparing the bare address with exact, case-sensitive equals. The
            // personal name plays no part.
            if ( exclude == null ||
                    !exclude.getAddress().equals( addresses[ i ].getAddress() ) ) {

                if ( t.length() > 0 ) {
                    t.append( ", " );
                }

                String personalName = addresses[i].getPersonal();
                if ( personalName != null ) {
                    // A name that already starts with a quote is appended unchanged. Otherwise it
                    // is quoted and followed by a space, e.g. "Ann" then <address>.
                    if ( personalName.startsWith("\"") ) {
                        t.append( personalName );
                    } else {
                        t.append( "\"" ).append( personalName ).append( "\" " );
                    }
                }
                t.append(  "<" ).append( addresses[ i ].getAddress() )
                    .append(  ">" );
            }
        }
        return t.toString();
    }


    /**
     * Returns a text representation of a flag object.
     *
     * @param flag   flag to translate
     * @return       readable string representation
     */
    public static String getFlagAsString( Flags.Flag flag ) {
        // Returns null for a flag not in the table.
        return (String)flags2String.get( flag );
    }


    /**
     * Returns a flag object,
     * given a string representation of it.
     *
     * @param flagName   Name of flag, such as "seen"
     * @return           flag object
     */
    public static Flags.Flag getStringAsFlag( String flagName ) {
        // Returns null for an unknown or differently cased name.
        return (Flags.Flag)strings2flag.get( flagName );
    }


    /**
     * Returns a string representation of a messaging exception, omitting junk.
     *
     * @param mexc  exception to represent
     * @return      readable string representation
     */
    public static String toDisplayableString( MessagingException mexc ) {
        StringBuffer toReturn = new StringBuffer();
        if ( mexc != null && mexc.getMessage() != null ) {
            // Removes the nested-exception marker and newlines so the text fits on one line.
            toReturn.append(
                mexc.getMessage().replaceAll( "nested exception is:", "" )
                    .replaceAll( "\n", "" ) );
        }
        return toReturn.toString();
    }


    /**
     * Replaces every question mark with the underscore character (_).
     *
     * @param url   string to check for question marks
     * @return      correct-for-URL string
     */
    public static String toURLString( String url ) {
        if ( url == null ) {
            return null;
        }
        // Only '?' is replaced. Other characters with meaning in URLs pass through unchanged.
        return url.replace( '?', '_' );
    }


    /**
     * Returns an array of MimeBodyParts, representing a MimeMessage.
     *
     * @param message       MimeMessage to convert
     * @param bodyCharSet   character set for a text body
     * @return              array of MimeBodyPart equivalents
     */
    public static MimeBodyPart[] toMimeBodyParts( MimeMessage message,
        final String bodyCharSet ) throws Exception {

        MimeBodyPart[] toReturn = null;

        //
        // Determine content type, reject unknown ones
        //
        Object content = message.getContent();
        // Only String and MimeMultipart content is accepted. Anything else, such as a stream for
        // an unknown MIME type, raises a plain Exception.
        boolean isString = false;
        if ( content instanceof String ) {
            isString = true;
        } else if ( content instanceof MimeMultipart ) {
            isString = false;
        } else {
            throw new Exception( "cannot read MimeMessage, unknown class type "+
                content.getClass().getName() );
        }

        //
        // Simple text message
        //
        if ( isString ) {
            // Both branches return an array with exactly one element.
            toReturn = new MimeBodyPart[ 1 ];
            MimeBodyPart simpleBodyPart = new MimeBodyPart();
            Enumeration headerLines = message.getAllHeaderLines();
            while ( headerLines.hasMoreElements() ) {
                // The original headers are copied first, so the file name and text set below take
                // precedence over any copied values for the same headers.
                simpleBodyPart.addHeaderLine( ( (String)headerLines.nextElement() ) );
            }
            // Some file name to indicate this is a body part for a message
            simpleBodyPart.setFileName(
                toString( message.getFrom() ) +" - "+ message.getSubject() +
                    " - "+ message.getSentDate() );
            // The name joins sender list, subject and sent date with " - ". A missing subject or
            // date appears as "null".
            simpleBodyPart.setText( (String) content, bodyCharSet );
            toReturn[ 0 ] = simpleBodyPart;

        //
        // Complex message with multiple parts
        //
        } else {
            MimeMultipart mmp = (MimeMultipart)content;
            toReturn = new MimeBodyPart[ 1 ];
            MimeBodyPart complexBodyPart = new MimeBodyPart();
            // Some file name to indicate this is a body part for a message
            complexBodyPart.setFileName( toString( message.getFrom() ) +" - "+
                message.getSubject() +" - "+ message.getSentDate() );
            // Unlike the text branch, no original headers are copied here, only the multipart
            // content.
            complexBodyPart.setContent( mmp );
            toReturn[ 0 ] = complexBodyPart;
        }

        return toReturn;

    } // END toMimeBodyParts()

} // END class MailTools
