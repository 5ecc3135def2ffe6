package net.mimenix.ironmailer.framework;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.avalon.framework.parameters.ParameterException;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.excalibur.source.Source;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Tools used in Cocoon session.
 *
 */
public class CocoonTools  {

    // Private data
    // ------------------------------------------------------------------------

    /**
     * Log4J Logger.
     */
    private final Logger log =
            Logger.getLogger( CocoonTools.class );


    // Public methods
    // ------------------------------------------------------------------------

	/**
	 * Returns source object for the file named, resolved by the source resolver.
	 * <p>
	 * Remember to release the source to release resources back to Cocoon's
	 * source manager. Call SourceResolver.release( Source ) after use!
	 *
	 * @param resolver   Source resolver
	 * @param fileName   Name of file
	 * @return           Source object
	 */
    public Source getFile( SourceResolver resolver, String fileName ) throws FrameworkException {
	    // MalformedURLException is a subclass of IOException, so its catch must stay first. Both
	    // wrap the failure in the same FrameworkException.
	    try {
	        Source file = resolver.resolveURI( fileName );
	        if ( log.isDebugEnabled() ) {
	            // The message is only built when debug is on, which skips the string concatenation
	            // otherwise.
	            log.debug( "getFile() has source for file named "+ fileName +
                    ", the URI is "+ file.getURI() );
	        }
	        return file;
        } catch ( MalformedURLException exception ) {
            throw new FrameworkException( "could not read file "+ fileName, exception );
        } catch ( IOException exception ) {
            throw new FrameworkException( "could not read file "+ fileName, exception );
        }
    }


	/**
	 * Infers a Configuration object from a file.
	 * The file should contain valid XML, according to the Avalon Configuration
	 * DTD.
	 * @param resolver   Source resolver
	 * @param fileName   Name of file
	 * @return           Reference to the configuration object
	 */
	public Configuration getConfiguration( SourceResolver resolver, String fileName )
	        throws FrameworkException, ConfigurationException {

	    if ( log.isDebugEnabled() ) {
	        log.debug( "getConfiguration() called with fileName "+ fileName );
	    }
		// A resolution failure is thrown from here, before the try, so the finally below only ever
		// releases a source that was resolved.
		Source file = getFile( resolver, fileName );
		Configuration configuration = null;
		try {
		    DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();
		    // The builder reads the whole stream before the finally releases the source.
		    configuration = builder.build( file.getInputStream() );
		} catch ( SAXException exception ) {
		    throw new FrameworkException( "error initializing configuration, " +
		        "invalid XML in file "+ fileName, exception );
		} catch ( IOException exception ) {
		    throw new FrameworkException( "error initializing configuration, "+
		        "IO problem with file "+ fileName, exception );
		} finally {
		    // Runs on success and on every failure path, giving the source back to the resolver as
		    // getFile requires.
		    resolver.release( file );
		}
		return configuration;
	}


    /**
     * Utility method to print out all the names and values in the
     * passed <code>Parameters</code>.
     *
     * @param p   parameters to dump out
     * @return    string representation of the data held in the parameters
     */
    public String toString( Parameters p ) {
        StringBuffer r = new StringBuffer();
        // Output looks like "<class org.apache.avalon.framework.parameters.Parameters a=1 b=2 />",
        // because Class.toString adds the "class " prefix.
        r.append( "<" + Parameters.class +" " );
        String[] names = p.getNames();
        for (int i = 0; i < names.length; i++) {
            String value = null;
            try {
                value = p.getParameter( names[i] );
            } catch (ParameterException exception) {
                // A listed name whose value cannot be fetched is shown with the exception text, so
                // the dump still covers every name.
                value = exception.toString();
            }
            r.append( names[i] + "="+ value + " " );
        }
        r.append( "/>" );
        return r.toString();
    }


} // END class CocoonTools
