/*
 * Gives JavaMail a fixed user name and password. A session built with this authenticator calls
 * getPasswordAuthentication, which returns the pair passed to the constructor.
 */
package com.galnevia.second.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/* 
 邮件发送服务器的身份验证器
 */
public class MyAuthenticator extends Authenticator {
  String userName = null;
  String password = null;

  public MyAuthenticator(String username, String password) {
    this.userName = username;
    this.password = password;
  }

  protected PasswordAuthentication getPasswordAuthentication() {
    return new PasswordAuthentication(userName, password);
  }
}
