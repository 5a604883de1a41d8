/*
 * Unchecked exception that carries only a message string.
 */
package com.velvalix.shared.ui2;

public final class ResourceException extends RuntimeException
{
	public ResourceException( String message )
	{
		super(message);
	}
}
