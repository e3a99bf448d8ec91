/*
 * Checked exception; readProductKey throws it for slot indexes outside 1..254.
 */
package com.velvera.swproductkey;

public class InvalidSWFRUIndexException
    extends Exception
{
  public InvalidSWFRUIndexException(String message)
  {
    super(message);
  }
}
