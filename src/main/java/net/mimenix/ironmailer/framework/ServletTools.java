package net.mimenix.ironmailer.framework;

import javax.servlet.ServletRequest;

import org.apache.cocoon.environment.Request;
import org.apache.log4j.Logger;

/**
 * Common tools and helpers for working with various servlet stuff (e.g.
 * request parameter parsing).
 *
 */
public class ServletTools {

    // Constants
    // ------------------------------------------------------------------------

	/**
     * A request attribute marker to convey that an update was done.
	 */
	private final static String UPDATE_MARKER = "update.ok";


    // Class data
    // ------------------------------------------------------------------------

    /**
     * Log4J Logger.
     */
    public static final Logger log =
            Logger.getLogger( ServletTools.class );


    // Class methods
    // ------------------------------------------------------------------------

     /**
     * For this request and parameter, for which there are potentially values for
     * multiple checkboxes in a list (as in <i>check all</i>) returns the array
     * of indices of selected (checked) boxes for this parameter,
     * or null if none selected.
     *
     * @param pRequest        request in which to check
     * @param pParameterKey   parameter of interest
     * @return                the array of indices, or null if none selected
     */
	public static int[] getSelectedIndices( ServletRequest pRequest, String pParameterKey ) {
		// Null when the parameter is absent from the request.
		String[] parameterValues = pRequest.getParameterValues( pParameterKey );
		if ( ( parameterValues == null ) || ( parameterValues.length == 0 ) ) {
		    if ( log.isDebugEnabled() ) {			
		        log.debug( "getSelectedIndices() no selection" );
			}
			// Returns null, not an empty array, so callers must check for null.
			return null;
		} else {
			int[] selectedIndices = StringTools.toIntArray( parameterValues );
			if ( log.isDebugEnabled() ) {	
			    for ( int i = 0; i < selectedIndices.length; i++ ) {
				    log.debug( "getSelectedIndices() selected index "+
						selectedIndices[ i ] );
				}
			}
			return selectedIndices;
		}
	}

     /**
      * Sets a marker in the request to convey that an update was done.
      *
      * @param   request     servlet request
      */
     public static void setUpdate( ServletRequest request ) {
         // A request attribute, so the marker lasts only for this request. isUpdate compares
         // against this exact string.
         request.setAttribute( UPDATE_MARKER, "true" );
     }


     /**
      * Gets a marker from the request that conveys whether an update was done.
      *
      * @param   request     servlet request
      * @return  true if the update marker is set
      */
     public static boolean isUpdate( Request request ) {
		String doUpdate =
			 (String)request.getAttribute( UPDATE_MARKER );

         // A missing attribute gives false, with no null check needed. A non-String value would
         // fail the cast above.
         boolean update = "true".equals( doUpdate );

         return update;
     }

     /**
      * Returns a parameter's value as a Boolean.
      * No requirement for the parameter to be present.
      *
      * @param   request     servlet request
      * @param   parameter   parameter for which to get the value
      * @return  parameter   value as <code>Boolean</code>
      */
     public static boolean getBoolean( ServletRequest request, String parameter ) {

         // Not required, so a missing parameter yields false.
         return getBoolean( request, parameter, false );
     }


     /**
      * Returns a parameter's value, as a Boolean.
      *
      * @param   request     servlet request
      * @param   parameter   parameter for which to get the value
      * @param   required    true if the parameter has to be present
      * @return  parameter   value as <code>Boolean</code>
      */
     public static boolean getBoolean( ServletRequest request, String parameter,
         boolean required ) throws IllegalArgumentException {

         String value = request.getParameter( parameter );

         // Trim any spaces
         if ( value != null ) {
             // Trimming before the required check means a value of only spaces counts as missing.
             value = value.trim();
         }

         // Required but the parameter was not in this request
         if ( required &&
              ( ( value == null ) || ( value.equals( "" ) ) )
            ) {
             throw new IllegalArgumentException( "parameter "+ parameter +
                 " does not have a value in request, but it is required" );
         }

         // Null in returns false
         // Invalid input in returns false
         Boolean b = Boolean.valueOf( value );
         // Boolean.valueOf only accepts "true" in any case. "yes", "1", null and anything else
         // give false. The result is unboxed to boolean.
         return b;

     } // END getBoolean()


     /**
      * Returns a parameter's value as an integer.
	  * If it does not exist or it is not a numeric value, throws an exception.
      *
      * @param   request     servlet request
      * @param   parameter   parameter for which to get the value
      * @param   required    true if the parameter has to be present (no default)
      * @return  parameter   value as int
      */
     public static int getInteger( ServletRequest request, String parameter, boolean required )
		throws IllegalArgumentException,
		       NumberFormatException {

         String value = request.getParameter( parameter );

         // Trim any spaces
         // Prevents NumberFormatException when someone enters a space
         if ( value != null ) {
             value = value.trim();
         }

         // Required but the parameter was not in this request
         if ( required &&
              ( ( value == null ) || ( value.equals( "" ) ) )
            ) {
             // Thrown before parsing. When not required, a missing value reaches parseInt(null),
             // and decimals such as "1.5" or out-of-range numbers also raise
             // NumberFormatException.
             throw new IllegalArgumentException( "parameter "+ parameter +
                 " does not have a value in request, but it is required" );
         }

         // Not present or no integer number present --> NumberFormatException

		 return Integer.parseInt( value );

     } // END getInteger()


     /**
      * Returns a parameter's value as an integer.
	  * If it does not exist or it is not a numeric value, returns
	  * default value passed.
      *
      * @param   request      servlet request
      * @param   parameter    parameter for which to get the value
      * @param   required     true if parameter has to be present (no default)
	  * @param   defaultInt   value to return (by default)
      * @return  parameter    value as int
      */
     public static int getInteger( ServletRequest request, String parameter,
	 	boolean required, int defaultInt ) throws IllegalArgumentException {

		// Used for missing or non-numeric values. The IllegalArgumentException for a required
		// parameter is not a NumberFormatException, so it still propagates.
		int i = defaultInt;

		try {
			i = getInteger( request, parameter, required );
		} catch( NumberFormatException ex ) {
			// Return the default value
		}
		return i;
	}


     /**
      * Returns a parameter's (string) value.
      * Assumes no value should be returned if the parameter does not exist.
      * Assumes parameter is not required to be present.
      *
      * @param   request      servlet request
      * @param   parameter    parameter for which to get the value
      * @return  parameter    value as string
      */
	 public static String getString( ServletRequest request, String parameter )
         throws IllegalArgumentException {
		return getString( request, parameter, false );
	}


     /**
      * Returns a parameter's (string) value.
      * Assumes no value should be returned if the parameter does not exist.
      *
      * @param   request      servlet request
      * @param   parameter    parameter for which to get the value
      * @param   required     true if the parameter has to be present
      * @return  parameter    value as string
      */
	 public static String getString( ServletRequest request, String parameter,
	 	boolean required ) throws IllegalArgumentException {

         String value = request.getParameter( parameter );

         // Trim and return
         if ( value != null ) {
             // When not required, a value of only spaces comes back as "", while an absent
             // parameter comes back as null.
             value = value.trim();
         }

         // Required but the parameter was not in this request
         if ( required &&
              ( ( value == null ) || ( value.equals( "" ) ) )
            ) {
             throw new IllegalArgumentException( "parameter "+ parameter +
                 " does not have a value in request, but it is required" );
         }

         return value;
     }

} // END class ServletTools
