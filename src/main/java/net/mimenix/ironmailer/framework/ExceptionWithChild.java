package net.mimenix.ironmailer.framework;

/**
 * Base exception that keeps the exception which caused it as its child.
 *
 */
public class ExceptionWithChild extends Exception {

    /**
     * Constructs an exception with the specified detail message.
     *
     * @param message   the detail message.
     */
    public ExceptionWithChild( String message ) {
        super( message );
    }

    /**
     * Constructs an exception with the specified detail message and child.
     *
     * @param message   the detail message.
     * @param child     the exception that caused this one, may be null.
     */
    public ExceptionWithChild( String message, Throwable child ) {
        super( message, child );
    }

    /**
     * Gets the exception that caused this one.
     *
     * @return   the child exception, or null if there is none.
     */
    public Throwable getChild() {
        return getCause();
    }

} // END class ExceptionWithChild
