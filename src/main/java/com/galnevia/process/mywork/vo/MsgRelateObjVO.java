/*
 * Links one message id to an object id and a long object type through plain getters and setters;
 * all three stay zero after the no-argument constructor.
 */
package com.galnevia.process.mywork.vo;

public class MsgRelateObjVO {

    private int msgid;

    private int objectID;

    private long objecttype;

    public MsgRelateObjVO() {
    }

    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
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
}
