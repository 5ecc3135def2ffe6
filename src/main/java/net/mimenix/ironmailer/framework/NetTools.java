package net.mimenix.ironmailer.framework;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * Tools for working with host names in the network.
 *
 */
public class NetTools {

    // Private data
    // ------------------------------------------------------------------------

    /**
     * Log4J Logger.
     */
    public static final Logger log =
            Logger.getLogger( NetTools.class );

	private final static String DEFAULT_HOST = "localhost";


    // Public methods
    // ------------------------------------------------------------------------

    /**
     * Returns a name of this host, for use in self-identification of this
     * application to others.
     * <p>
     * If the host is localhost, tries to resolve the canonical name of the
     * local host. Otherwise strips the given prefix from the host name,
     * if the host name starts with it.
     * <p>
     * If nothing better can be assumed, just returns the supplied host name.
     *
     * @param    url              url of host
     * @param    prefixToStrip    prefix to remove
     * @return                    real host
     */
    public static String getHost( URL url, String prefixToStrip ) {
        String host = url.getHost();
        if ( host.equals( DEFAULT_HOST ) ) {
            // Try to determine it
            try {
                // If reverse lookup gives no name, getCanonicalHostName returns the textual IP
                // address.
                host = InetAddress.getLocalHost().getCanonicalHostName();
                log.debug( "getHost() determined real host to be "+ host );
            }
            catch( UnknownHostException exception ) {
                log.warn(
					"getHost() got an unexpected error resolving host, reverting to default",
					exception );
                // Falls back to the same value the URL carried.
                host = DEFAULT_HOST;
            }
        } else {
            if ( ( prefixToStrip != null ) && ( !prefixToStrip.equals( "" ) ) ) {
                if ( log.isDebugEnabled() ) {
                    log.debug( "getHost() trying to strip from host name "+ host +
                        " this prefix: "+ prefixToStrip );
                }
                String localPart = prefixToStrip;
                // Stripped once and only at the start. Example: host "mail.domain" with prefix
                // "mail." gives "domain". A host equal to the prefix becomes "".
                if ( host.startsWith( localPart ) ) {
                    host = host.substring( localPart.length() );
                }
            }
        }

        if ( log.isDebugEnabled() ) {
            log.debug( "getRealHost() returning host name "+ host );
        }
        return host;

    } // END getHost()

} // END class NetTools
