package com.galnevia.process.share;

/*
 * 短信发送(中国移动号码)。调用方只用cmcc判断号码, 短信本身只进入队列, 不由本类发送。
 */
public class FectionHandler {

	//中国移动手机号码
	public static final String cmcc = "^1(3[4-9]|4[7]|5[0-27-9]|78|8[2-478]|98)\\d{8}$";
}
