package net.mimenix.ironmailer.framework;

import org.apache.log4j.Logger;

/**
 * A part of a line of text found to be a match (or non-match)
 * to a criteria specification.
 *
 */
public class MatchPart {

    // Private data
    // ------------------------------------------------------------------------

	/**
	 * Log4J Logger.
	 */
	public static final Logger log =
			Logger.getLogger( MatchPart.class );

    /**
     * Text of this part of the string matching criteria.
     */
    private String text;

    /**
     * True if this part is a match.
     */
    private boolean isMatch;


    // Constructors
    // ------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param text      text of this part
     * @param isMatch   true if this part is a match
     */
    public MatchPart( String text, boolean isMatch ) {
        // The text may be empty, e.g. the leading part when a match starts at index 0.
        this.text = text;
        // In getMatchParts only the middle part of a three-part split is a match.
        this.isMatch = isMatch;
    }


    // Queries
    // ------------------------------------------------------------------------

    public String getText() {
        return this.text;
    }


    public boolean isMatch() {
        return this.isMatch;
    }

} // END class MatchPart
