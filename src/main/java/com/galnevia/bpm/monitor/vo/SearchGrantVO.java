package com.galnevia.bpm.monitor.vo;

/**
 * <p>Description: 授权查询条件</p>
 */
public class SearchGrantVO {
    public SearchGrantVO() {

    }
    public String filterid ;        // 过滤编号
    public  String  flowName ;     // 流程名称
    public String    stepName ;    // 步骤名称
    public String    granteduserid ; // 被授权者编号
    public  String sstartDate ;     //  授权开始时间
    public  String sendDate ;       //  授权结束时间
    public  String estartDate ;     //  授权开始时间
    public  String eendDate ;       //  授权结束时间
    public  String cstartDate ;     //  授权开始时间
    public  String cendDate ;       //  授权结束时间
    public String createuserid ;    // 创建者
    public String fromtype ;    //  别人移交给我
    public String granttype ;   //个人或者岗位
    public boolean  isMe2Other ; // 是我移交给他人
    public String  grantid ; // 授权的ID 选择框关联
    public int canUse = -1; //是否可用 0为暂停状态 1为启用状态

}
