package com.galnevia.process.mywork.vo;

/**
 * 互动消息值对象：与InteractMsgVO相同
 */
public class MsgInteractVO extends InteractMsgVO {
}
