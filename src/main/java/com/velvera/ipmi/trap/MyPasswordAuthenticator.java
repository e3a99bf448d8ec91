/*
 * Gives JavaMail one fixed user name and password, set at construction, each time a mail session
 * asks for authentication.
 */
package com.velvera.ipmi.trap;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MyPasswordAuthenticator extends Authenticator {
    String user;
    String pw;

    public MyPasswordAuthenticator (String username, String password)
    {
        super();
        this.user = username;
        this.pw = password;
    }
    
    @Override
    public PasswordAuthentication getPasswordAuthentication()
    {
        return new PasswordAuthentication(user, pw);
    }
}
