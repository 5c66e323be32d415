package com.galnevia.bpm.form.vo;

/**
 * 评审人与bug数 数量
 */
public class DefReviewPerVO {
	public int reviewPerid; //主键
	public int objecttype; //对象类型
	public int objectid; //文档ID 或 附加文件的ID
	public int flowid; //流程id
	public int stepid; //步骤id
	public int userid; //评审人
	public int status; //状态
	public int result; //评审结果
	public String reviewname = ""; //评审名称
	public int bugcount; //bug数量
	public String remark=""; //评审意见
	
	public String userName = ""; //评审人
	public String modifydate = ""; //最后修改时间
	public int modifyperson; //最后修改人
	public String modifypersonName = ""; //最后修改显示名
	//-----------------------批注附加属性
	public String annotateUserName = "";//批注人
	public String enddate = "";//已处理时间
	public String startdate="";//待处理时间
	
}
