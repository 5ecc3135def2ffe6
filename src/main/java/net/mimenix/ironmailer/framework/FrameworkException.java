/*
 * Carries a message and an optional cause up to ExceptionWithChild, for errors raised by the
 * framework tools.
 */
package net.mimenix.ironmailer.framework;

/**
 * Framework base exception.
 *
 */
public class FrameworkException extends ExceptionWithChild {


    public FrameworkException( String message ) {
        // Delegates with a null cause, so both constructors reach the superclass through one path.
        this( message, null );
    }


    public FrameworkException( String message, Throwable cause ) {
        super( message, cause );
    }
} // END FrameworkException
