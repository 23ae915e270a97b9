/*
 * Checked exception for library failures, built empty, from a message, or wrapping another
 * exception as its cause.
 */
package com.elnerio.android.lib.core;

import java.io.Serializable;

public final class LibraryException extends Exception implements Serializable
{

    public LibraryException()
    {
        super();
    }

    public LibraryException(Exception ex)
    {
        super(ex);
    }

    public LibraryException(String message)
    {
        super(message);
    }
}
