/*
 * An exception for a failed request that keeps a message, a cause or both, and records an HTTP
 * status code only when the constructor is given one.
 */
package com.jalritec.baby.http;

/**
 * A failed request, with the HTTP status code when one was received (-1 otherwise).
 */
@SuppressWarnings("serial")
public class HttpException extends Exception {

    /**
     * Stays -1 for the three constructors without a status, so callers can tell "no reply" from a
     * real status.
     */
    private int statusCode = -1;

    public HttpException( Exception cause ) {
        super( cause );
    }

    public HttpException( String msg, Exception cause, int statusCode ) {
        super( msg, cause );
        this.statusCode = statusCode;
    }

    public HttpException( String msg, Exception cause ) {
        super( msg, cause );
    }

    public HttpException( String msg, int statusCode ) {
        super( msg );
        this.statusCode = statusCode;
    }

    public HttpException( String msg ) {
        super( msg );
    }

    public int getStatusCode() {
        return statusCode;
    }
}
