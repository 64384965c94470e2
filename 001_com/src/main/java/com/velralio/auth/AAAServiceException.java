/*
 * Checked exception with an optional message and a fixed serialization version.
 */
package com.velralio.auth;

public class AAAServiceException extends Exception
{
  private static final long serialVersionUID = 1L;

  public AAAServiceException()
  {
  }

  public AAAServiceException(String message)
  {
    super(message);
  }
}
