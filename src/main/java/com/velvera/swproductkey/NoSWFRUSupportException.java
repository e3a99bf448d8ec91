/*
 * Checked exception; ActivationTool prints its message and exits when it catches one.
 */
package com.velvera.swproductkey;

public class NoSWFRUSupportException
    extends Exception
{
  public NoSWFRUSupportException(String message)
  {
    super(message);
  }
}
