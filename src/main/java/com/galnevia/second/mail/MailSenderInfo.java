/*
 * Collects the settings and message parts for sending one mail: server host and port, sender,
 * recipients, login credentials, an authentication switch, subject, text and attachment names.
 * getProperties turns only the host, the port and the switch into JavaMail session properties.
 * Every other value is left for the sending code to read through the getters.
 */
package com.galnevia.second.mail;

import java.util.Properties;

/* 
 发送邮件需要使用的基本信息
 */
public class MailSenderInfo {
  // 发送邮件的服务器的IP和端口
  private String mailServerHost;
  /**
   * Kept as a string with a default of 25, the standard SMTP port, so only callers using another
   * port need to set it.
   */
  private String mailServerPort = "25";
  // 邮件发送者的地址
  private String fromAddress;
  // 邮件接收者的地址
  private String toAddress;
  // 邮件抄送者的地址
  private String ccAddress;
  // 登陆邮件发送服务器的用户名和密码
  private String userName;
  private String password;
  // 是否需要身份验证
  private boolean validate = false;
  // 邮件主题
  private String subject;
  // 邮件的文本内容
  private String content;
  // 邮件附件的文件名
  private String attachFileNames;

  /* 
   获得邮件会话属性
   */
  public Properties getProperties() {
    // A new Properties object is built on each call, so setter calls made afterwards change only
    // what the next call returns.
    Properties p = new Properties();
    // Properties rejects null values, so mailServerHost must be set before this call or put throws
    // a NullPointerException.
    p.put("mail.smtp.host", this.mailServerHost);
    p.put("mail.smtp.port", this.mailServerPort);
    // The boolean is written as the text "true" or "false", because session properties are read as
    // strings; an unset validate gives "false".
    p.put("mail.smtp.auth", validate ? "true" : "false");
    return p;
  }

  public String getMailServerHost() {
    return mailServerHost;
  }

  public void setMailServerHost(String mailServerHost) {
    this.mailServerHost = mailServerHost;
  }

  public String getMailServerPort() {
    return mailServerPort;
  }

  public void setMailServerPort(String mailServerPort) {
    this.mailServerPort = mailServerPort;
  }

  public boolean isValidate() {
    return validate;
  }

  public void setValidate(boolean validate) {
    this.validate = validate;
  }

  public String getAttachFileNames() {
    return attachFileNames;
  }

  /**
   * Stored as one String; no splitting into separate file names happens here.
   */
  public void setAttachFileNames(String fileNames) {
    this.attachFileNames = fileNames;
  }

  public String getFromAddress() {
    return fromAddress;
  }

  public void setFromAddress(String fromAddress) {
    this.fromAddress = fromAddress;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getToAddress() {
    return toAddress;
  }

  public void setToAddress(String toAddress) {
    this.toAddress = toAddress;
  }

  public String getCcAddress() {
    return ccAddress;
  }

  public void setCcAddress(String ccAddress) {
    this.ccAddress = ccAddress;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String textContent) {
    this.content = textContent;
  }
}
