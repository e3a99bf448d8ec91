/*
 * Base checked exception for redirection errors, carrying only a message.
 */
package com.fennolio.iusb;

public class RedirectionException extends Exception
{


public RedirectionException(String s)
{
    super(s);
}


}
