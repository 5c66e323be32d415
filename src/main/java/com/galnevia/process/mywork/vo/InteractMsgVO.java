/*
 * Carries one message record as private fields, each with a plain getter and setter that read or
 * write it unchanged. Nothing is validated, derived or copied, so the object is only as consistent
 * as whatever code fills it. The only non-scalar field is a raw List of replies.
 */
package com.galnevia.process.mywork.vo;

import java.util.List;

public class InteractMsgVO {
    // 消息标识
    private int msgid;
    // 消息类型
    private int msgtype;
    // 消息标题
    private String title;
    // 通知标题
    private String autotext;
    // 消息内容
    private String msgcontent;
    // 发送人
    private int sender;
    // 发送人姓名
    private String sendername;

    // 发送时间
    private String senddate;
    // 父消息标识
    private int parentmsgid;
    // 发送到外边标识
    private int sendoutsideflag;
    // 消息发送方式
    private int senduserflag;
    // 消息来源标识
    private int msgfrom;
    // 标题模板
    private String texttemplate;

    // 消息标记，用于模块判断
    private String msgtag;

    // 实体的标识和类型
    private int objectID;

    /**
     * Held as a long, unlike the int objectID next to it, so the two halves of the object pair
     * have different ranges.
     */
    private long objecttype;

    // 回复消息
    private List replyMsg;
    // 文件数
    private int fileCount;

    /**
     * Leaves every int and the long at 0, and every String and the reply list at null, until the
     * matching setter is called.
     */
    public InteractMsgVO() {
    }

    /**
     * Stored as given; this class never computes it from any file or attachment data.
     */
    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAutotext() {
        return autotext;
    }

    public void setAutotext(String autotext) {
        this.autotext = autotext;
    }

    public String getMsgcontent() {
        return msgcontent;
    }

    public void setMsgcontent(String msgcontent) {
        this.msgcontent = msgcontent;
    }

    public int getSender() {
        return sender;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    /**
     * The send time is kept as text with no parsing, so its format is whatever the caller stored.
     */
    public String getSenddate() {
        return senddate;
    }

    public void setSenddate(String senddate) {
        this.senddate = senddate;
    }

    public int getParentmsgid() {
        return parentmsgid;
    }

    public void setParentmsgid(int parentmsgid) {
        this.parentmsgid = parentmsgid;
    }

    public int getSendoutsideflag() {
        return sendoutsideflag;
    }

    public void setSendoutsideflag(int sendoutsideflag) {
        this.sendoutsideflag = sendoutsideflag;
    }

    public int getSenduserflag() {
        return senduserflag;
    }

    public void setSenduserflag(int senduserflag) {
        this.senduserflag = senduserflag;
    }

    public int getMsgfrom() {
        return msgfrom;
    }

    public void setMsgfrom(int msgfrom) {
        this.msgfrom = msgfrom;
    }

    public String getTexttemplate() {
        return texttemplate;
    }

    public void setTexttemplate(String texttemplate) {
        this.texttemplate = texttemplate;
    }

    /**
     * The tag is plain text that this class never interprets; any module check happens in the
     * caller.
     */
    public String getMsgtag() {
        return msgtag;
    }

    public void setMsgtag(String msgtag) {
        this.msgtag = msgtag;
    }

    public int getObjectID() {
        return objectID;
    }

    public void setObjectID(int objectID) {
        this.objectID = objectID;
    }

    public long getObjecttype() {
        return objecttype;
    }

    public void setObjecttype(long objecttype) {
        this.objecttype = objecttype;
    }

    /**
     * Returns the stored List itself, so changes made by the caller are seen through this object;
     * the raw type places no limit on element types.
     */
    public List getReplyMsg() {
        return replyMsg;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setReplyMsg(List replyMsg) {
        this.replyMsg = replyMsg;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

}
