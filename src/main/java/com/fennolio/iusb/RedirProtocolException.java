/*
 * Redirection exception for protocol-level failures, carrying only a message.
 */
package com.fennolio.iusb;

public class RedirProtocolException extends RedirectionException
{

public RedirProtocolException(String s)
{
    super(s);
}
}
