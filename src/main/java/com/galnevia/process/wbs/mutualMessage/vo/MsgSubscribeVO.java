/*
 * Serializable value object pairing a message ID with a recipient ID and that recipient's read or
 * unsubscribe flag. All three are ints that start at 0 and are only handled through plain getters
 * and setters.
 */
package com.galnevia.process.wbs.mutualMessage.vo;

import java.io.Serializable;

/**
 * 信息退订管理VO
 */
public class MsgSubscribeVO implements Serializable {

    /**信息ID*/
	private int msgID;
	
	
    /**接收人ID*/
    private int subscribePerson;
    
    /**是否阅读退订标识*/
    private int readFlag;
    
    public MsgSubscribeVO(){
    	super();
    }

	public int getMsgID() {
		return msgID;
	}

	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}

	public int getSubscribePerson() {
		return subscribePerson;
	}

	public void setSubscribePerson(int subscribePerson) {
		this.subscribePerson = subscribePerson;
	}

	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}
}
