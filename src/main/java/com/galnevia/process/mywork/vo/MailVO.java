/*
 * Getter/setter holder for one internal mail entry. It carries a title and body, the sending,
 * receiving and copied parties each kept as a raw string plus a separate display name, a status, a
 * read flag, and the owning user and edit time. Nothing here validates or links the fields; they
 * start at zero or null until a caller sets them.
 */
package com.galnevia.process.mywork.vo;

/**
 * 内部邮件（comm_mailbox）
 */
public class MailVO {
	private long mailID;
	private String title;
	private String message;
	private int status;
	/**
	 * The party fields are plain Strings whose content is whatever the caller stores; the matching
	 * *Name fields are set separately and are not derived from them.
	 */
	private String sender;
	private String senderName;
	private String receiver;
	private String receiverName;
	private String copy;
	private String copyName;
	private int isRead;
	private long userID;
	private String userName;
	/**
	 * Kept as text, so its format is whatever the caller supplies; no date parsing happens here.
	 */
	private String editDate;
	private String opt;

	public long getMailID() {
		return mailID;
	}

	public void setMailID(long mailID) {
		this.mailID = mailID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getCopy() {
		return copy;
	}

	public void setCopy(String copy) {
		this.copy = copy;
	}

	public String getCopyName() {
		return copyName;
	}

	public void setCopyName(String copyName) {
		this.copyName = copyName;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEditDate() {
		return editDate;
	}

	public void setEditDate(String editDate) {
		this.editDate = editDate;
	}

	public String getOpt() {
		return opt;
	}

	public void setOpt(String opt) {
		this.opt = opt;
	}
}
