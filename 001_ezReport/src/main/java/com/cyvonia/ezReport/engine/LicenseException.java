/*
 * Checked exception offering the four usual constructors, each passing its message and/or cause on
 * to Exception.
 */
package com.cyvonia.ezReport.engine;

public class LicenseException extends Exception
{
    public LicenseException()
    {
    }

    public LicenseException(String message)
    {
        super(message);
    }

    public LicenseException(Throwable cause)
    {
        super(cause);
    }

    public LicenseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
