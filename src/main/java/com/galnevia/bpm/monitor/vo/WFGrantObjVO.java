package com.galnevia.bpm.monitor.vo;

/**
 * <p>Description: PC-SSO 流程移交的信息关联表
 * 关联的是WFGrantVO 多个 此行是具体的关联的模板，节点信息</p>
 */
public class WFGrantObjVO {
    public WFGrantObjVO() {

    }

    public int id ;             //  grant_id_seq
    public int grantid ;        //  授权信息编号id 和授权表中id一一对应
    public int flowid ;         //  哪个流程
    public int stepid ;         //  哪个节点  当是开始节点的时候 stepid=-1
    public int granttype ;      //  1 个人授权  2 岗位授权
}
