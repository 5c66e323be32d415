/*
 * Sends one HTML message with one file attachment through JavaMail. Session properties,
 * credentials, addresses, content and the attachment path all come from the MailSenderInfo passed
 * in. sendTextMail builds a multipart body with the gb2312 HTML part first and the file part
 * second, then hands it to Transport.send. It returns true only when sending completes. Messaging
 * and encoding errors are logged and give false, while other runtime exceptions reach the caller.
 */
package com.galnevia.second.mail;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/* 
 简单邮件（带附件的邮件）发送器
 */
public class SimpleMailSender {
  private static ILogger log = LoggerManager.getInstance().create(
      SimpleMailSender.class.getName());
 /* 
       * 以HTML格式发送带附件的邮件 
       * @param mailInfo 待发送的邮件的信息 
       */
  public boolean sendTextMail(MailSenderInfo mailInfo) {
    // 判断是否需要身份认证 
    MyAuthenticator authenticator = null;
    Properties pro = mailInfo.getProperties();
    if (mailInfo.isValidate()) {
      // 如果需要身份认证，则创建一个密码验证器 
      authenticator = new MyAuthenticator(mailInfo.getUserName(), mailInfo.getPassword());
    }
    // 根据邮件会话属性和密码验证器构造一个发送邮件的session 
    Session sendMailSession = Session.getDefaultInstance(pro, authenticator);
    try {
      // 根据session创建一个邮件消息 
      Message mailMessage = new MimeMessage(sendMailSession);
      Multipart mp = new MimeMultipart();
      // 创建邮件发送者地址 
      Address from = new InternetAddress(mailInfo.getFromAddress());
      // 设置邮件消息的发送者 
      mailMessage.setFrom(from);
      // 创建邮件的接收者地址，并设置到邮件消息中 
      mailMessage.setRecipients(Message.RecipientType.TO,InternetAddress.parse(mailInfo.getToAddress()));
      // The CC string is parsed the same way as TO, as a comma-separated list of addresses.
      mailMessage.setRecipients(Message.RecipientType.CC,InternetAddress.parse(mailInfo.getCcAddress()));
      // 设置邮件消息的主题 
      mailMessage.setSubject(mailInfo.getSubject());
      mailMessage.setSentDate(new Date());
      // 设置邮件消息主体 
      BodyPart mdp = new MimeBodyPart();
      mdp.setContent(mailInfo.getContent(), "text/html;charset=gb2312");
      //添加正文；
      mp.addBodyPart(mdp);
      //设置附件及文件名；
      MimeBodyPart mbp1 = new MimeBodyPart();
      // The attachment name is treated as one file path, so only a single file is attached.
      FileDataSource fds = new FileDataSource(mailInfo.getAttachFileNames());
      mbp1.setDataHandler(new DataHandler(fds));
      // The file name is B-encoded in gb2312 so that non-ASCII names survive in the part header.
      mbp1.setFileName(MimeUtility.encodeText(fds.getName(),"gb2312", "B"));
      mp.addBodyPart(mbp1);
      mailMessage.setContent(mp);
      mailMessage.setSentDate(new Date());
      // saveChanges updates the message headers from the multipart content before sending.
      mailMessage.saveChanges();

      // 发送邮件 
      Transport.send(mailMessage);
      return true;
    } catch (MessagingException ex) {
      log.error("sendTextMail error "+ex);
    } catch (UnsupportedEncodingException e) {
      log.error("sendTextMail error "+e);
    }
    // Reached only after one of the two caught exceptions has been logged.
    return false;
  }
}
