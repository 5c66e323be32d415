/*
 * Builds and sends HTML mail over SMTP through JavaMail, taking server settings from bean
 * properties filled through the setters, with the configured instance fetched from the application
 * context by createMailHandler. The string form splits a semicolon-separated address list, keeps
 * unique entries that match a simple pattern, and hands them to the list form, which builds a
 * MimeMessage with TO and pending CC recipients and sends it. The batch form resolves each
 * MailInfo's semicolon-separated user ids to addresses through a database lookup, then calls the
 * string form for each item. A mailflag of null, empty or "false" stops each send before a message
 * is built. ccList is shared state: setList must run before the send it is meant for, because the
 * list form empties it on exit.
 */
package com.galnevia.business.utils.mail;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.ServiceManagerHelper;
import com.galnevia.business.utils.DBManager;
import com.galnevia.command.CommandException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailHandler {

	private ILogger log = LoggerManager.getInstance().create(
			MailHandler.class.getName());

	private Properties props;

	/**
	 * Extra CC addresses for the next send. The list form of sendMail clears them at the end of
	 * every call, whether or not the mail was sent.
	 */
	List ccList = new ArrayList();

	private String mail_smtp_host = "";

	private String mail_smtp_port = "";

	private String mail_smtp_auth = "";

	private String username = "";

	private String pswd = "";

	private String fromaddr = "";

	private String toaddr = "";

	private String mailflag = "";

	/**
	 * Replaces any pending CC addresses rather than adding to them; a null list clears the pending
	 * CC addresses and then throws from addAll.
	 */
	public void setList(List list) {
		this.ccList.clear();
		this.ccList.addAll(list);
	}

	/**
	 * Returns the container-managed bean named "mailHandler", so its SMTP settings come from
	 * configuration; any lookup failure is rethrown as a plain Exception that carries only the
	 * cause's message.
	 */
	public static MailHandler createMailHandler() throws Exception {
		MailHandler mailHandler = null;
		try {

			mailHandler = (MailHandler) ServiceManagerHelper.getInstance()
					.getApplicationContext().getBean("mailHandler");
		} catch (Exception e) {
			throw new Exception("无法获取ApplicationContext:" + e.getMessage());
		}
		return mailHandler;
	}

	/**
	 * 
	 * @param userName
	 *            连接邮件服务器的用户
	 * @param password
	 *            对应改用户的密码
	 * @param fromAddress
	 *            邮件作者
	 * @param sendToList
	 *            邮件接收者
	 * @param subject
	 *            邮件主题
	 * @param content
	 *            邮件内容
	 */
	public void sendMail(String userName, String password, String fromAddress,
			List sendToList, String subject, String content)
			throws CommandException {
		if (sendToList == null || sendToList.size() == 0) {
			this.ccList.clear();
			return;
		}
		try {
			Properties props = new Properties();
			props.setProperty("mail.smtp.host", this.mail_smtp_host);// 设置SMTP服务器地址
			props.setProperty("mail.smtp.port", this.mail_smtp_port);// 设置SMTP服务器端口
			props.setProperty("mail.smtp.auth", this.mail_smtp_auth); // 设置需要进行身份验证的机制
			props.setProperty("username", this.username);// 连接邮件服务器的用户名
			props.setProperty("pswd", password); // 连接邮件服务器的口令
			props.setProperty("from", this.fromaddr); // 邮件作者
			props.setProperty("to", this.toaddr); // 邮件接收者
			props.setProperty("flag", this.mailflag); // 是否发送邮件
			// Returning here still runs the finally block, so pending CC addresses are dropped
			// even when sending is switched off.
			if (mailflag == null || mailflag.equals("") || mailflag.equals("false")) {
				return;
			}

			// Get session
			Session session = Session.getInstance(props,
					new SMTPAuthenticator(userName, password));

			// Instantiatee a message
			MimeMessage message = new MimeMessage(session);

			// Set message attributes
			InternetAddress from = new InternetAddress(fromAddress);
			message.setFrom(from);

			// Each entry must be a String; a malformed address makes the InternetAddress
			// constructor throw, which surfaces below as a CommandException.
			InternetAddress[] to = new InternetAddress[sendToList.size()];
			for (int i = 0; i < to.length; i++) {
				to[i] = new InternetAddress((String) sendToList.get(i));
			}
			InternetAddress[] cc = new InternetAddress[this.ccList.size()];
			for (int i = 0; i < cc.length; i++) {
				cc[i] = new InternetAddress((String) this.ccList.get(i));
			}
			message.addRecipients(Message.RecipientType.TO, to);
			// The CC header is added only when setList supplied addresses, so a plain send carries
			// TO recipients alone.
			if(!this.ccList.isEmpty()){
				message.addRecipients(Message.RecipientType.CC, cc);
			}
			
			// The subject is encoded as GBK while the HTML body is declared as gb2312.
			message.setSubject(subject, "GBK");
			// Insert content
			message.setContent(content, "text/html; charset=gb2312");

			Transport.send(message);
			this.ccList.clear();
		} catch (Exception e) {
			e.printStackTrace();
			// Only the message text is kept in the CommandException; the finally block below still
			// empties ccList.
			throw new CommandException(e.getMessage());
		} finally {
			this.ccList.clear();
		}
	}

	/**
	 * 
	 * @param subject
	 *            邮件主题
	 * @param content
	 *            邮件内容
	 * @param toAddresses
	 *            邮件接收者
	 */
	public void sendMail(String subject, String content, String toAddresses)
			throws CommandException {
		// Any exception in this method, including a CommandException from the list form, is
		// printed and not rethrown, so callers see no failure.
		try{
			Properties props = new Properties();
			props.setProperty("mail.smtp.host", this.mail_smtp_host);// 设置SMTP服务器地址
			props.setProperty("mail.smtp.port", this.mail_smtp_port);// 设置SMTP服务器端口
			props.setProperty("mail.smtp.auth", this.mail_smtp_auth); // 设置需要进行身份验证的机制
			props.setProperty("username", this.username);// 连接邮件服务器的用户名
			props.setProperty("pswd", this.pswd); // 连接邮件服务器的口令
			props.setProperty("from", this.fromaddr); // 邮件作者
			props.setProperty("to", this.toaddr); // 邮件接收者
			props.setProperty("flag", this.mailflag); // 是否发送邮件
			log.info("mail.flag:[" + this.mailflag + "]");
			if (this.mailflag == null || this.mailflag.equals("") || mailflag.equals("false"))
				return;
			
			log.info("mail.from:[" + this.fromaddr + "]");
			log.info("mail.to:[" + toAddresses + "]");
			
			// These values are read back from the properties, so the login, password and sender
			// come from the bean fields, not from arguments.
			String userName = props.getProperty("username");
			String password = props.getProperty("pswd");
			String from = props.getProperty("from");
			List sendToList = new ArrayList();
			// The literal string "null" is treated like an empty address list.
			if (toAddresses != null && !toAddresses.trim().equals("")
					&& !toAddresses.equals("null")) {
				int j = 0;
				int i = toAddresses.indexOf(';');
				while (i != -1) {
					if (toAddresses.substring(j, i).matches(
							"\\S+@([\\w-]+\\.)+[a-zA-Z]{2,}")
							&& !sendToList.contains(toAddresses
									.substring(j, i)))
						sendToList.add(toAddresses.substring(j, i));
					j = i + 1;
					i = toAddresses.indexOf(';', j);
				}
				// A trailing semicolon leaves j equal to the length, so no empty tail is tested.
				if (j < toAddresses.length()) {
					if (toAddresses.substring(j)
							.matches("\\S+@([\\w-]+\\.)+[a-zA-Z]{2,}")
							&& !sendToList.contains(toAddresses.substring(j)))
						sendToList.add(toAddresses.substring(j));
				}
			}
			
			if (sendToList == null || sendToList.isEmpty())
				return;
			sendMail(userName, password, from, sendToList, subject, content);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Items with no To value are skipped; mailTo is rebuilt for each item. An id that resolves to
	 * no address adds an empty piece, e.g. "12;x" becomes "addr;", and the string form drops that
	 * piece because it fails the pattern.
	 */
	public void sendMail(DBManager dbmanager, List sendList){
		String mailTo = null;
		
		for(int i=0; i<sendList.size(); i++){
			MailInfo mailInfo = (MailInfo)sendList.get(i);
			
			/** 收件人 **/
			if(mailInfo.getTo() != null && !mailInfo.getTo().equals("")){
				String tos[] = mailInfo.getTo().split(";");
				
				mailTo = "";
				for(int j=0; j<tos.length; j++){
					if(j == 0){
						mailTo += getUserMail(dbmanager, tos[j]);
					}else{
						mailTo += (";"+getUserMail(dbmanager, tos[j]));
					}
				}
			}else{
				continue;
			}
			
			/** 发送邮件 **/
			try {
				sendMail(mailInfo.getTitle(), mailInfo.getContent(), mailTo);
				
			} catch (CommandException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Looks up the Email column for one user id and appends the "mail.host" environment parameter
	 * to it; if that parameter cannot be read, the suffix stays empty.
	 */
	private String getUserMail(DBManager dbmanager, String userId){
		
		StringBuffer sql = new StringBuffer();
		String email = "";
		ResultSet rs = null;
		String system_url = "";
		
		try{
			system_url = Environment.getInstance().getParameter("mail.host").getValue();
		}catch (Exception e){
			log.error("获取system.url错误:"+e.getMessage());
		}
		
		// the id goes into the SQL unquoted, so only plain numbers are accepted
		if (userId == null || !userId.trim().matches("-?\\d+")) {
			return "";
		}
		sql.append("select Email from org_UserInfo where UserID = " + userId.trim());
		try {
			rs = dbmanager.read(sql.toString());
			// If several rows match, the last one wins; a null Email becomes "" below, as does a
			// lookup with no rows.
			while (rs.next()){
				String stored = rs.getString("Email");
				email = (stored == null) ? null : stored + system_url;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return "";
		}
		
		if(email == null){
			email = "";
		}
		
		return email;
	}

	public void setFromaddr(String fromaddr) {
		this.fromaddr = fromaddr;
	}

	public String getFromaddr() {
		return this.fromaddr;
	}

	public void setMail_smtp_auth(String mail_smtp_auth) {
		this.mail_smtp_auth = mail_smtp_auth;
	}

	public String getMail_smtp_auth() {
		return this.mail_smtp_auth;
	}

	public String getMail_smtp_host() {
		return mail_smtp_host;
	}

	public void setMail_smtp_host(String mail_smtp_host) {
		this.mail_smtp_host = mail_smtp_host;
	}

	public String getMail_smtp_port() {
		return mail_smtp_port;
	}

	public void setMail_smtp_port(String mail_smtp_port) {
		this.mail_smtp_port = mail_smtp_port;
	}

	public String getMailflag() {
		return mailflag;
	}

	/**
	 * Any value other than null, "" or "false" turns sending on, including "FALSE", since the
	 * checks compare case-sensitively.
	 */
	public void setMailflag(String mailflag) {
		this.mailflag = mailflag;
	}

	public String getPswd() {
		return pswd;
	}

	/**
	 * The string form reads this as the SMTP password; the list form uses its password argument
	 * instead.
	 */
	public void setPswd(String pswd) {
		this.pswd = pswd;
	}

	public String getToaddr() {
		return toaddr;
	}

	public void setToaddr(String toaddr) {
		this.toaddr = toaddr;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
