/*
 * Mutable holder for one outgoing mail's subject, body and recipient user id, all kept as strings
 * with no checks on content or format.
 */
package com.galnevia.business.utils.mail;

public class MailInfo {
	private String title; // 邮件主题
	private String content; // 邮件内容
	private String to; // 收件人用户ID

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
