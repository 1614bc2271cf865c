/*
 * Checked exception carrying the reason a reply could not be parsed.
 */
package com.calterio.travellog.connect.response;

public final class ResponseDataException extends Exception
{
	public ResponseDataException(String message)
	{
		super(message);
	}
}
