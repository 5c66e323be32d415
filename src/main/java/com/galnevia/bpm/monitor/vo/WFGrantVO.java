package com.galnevia.bpm.monitor.vo;

import java.util.Date;
import java.util.List;

/**
 * <p>Description: PC-SSO 流程移交的信息表</p>
 */
public class WFGrantVO {
    public int id ; //  流程移交的ID grant_id_seq

    public int grantuserid ; // 当前授权的用户编号
    public String granteduserid ; // 被授权用戶编号 字符串格式 例如 1,2,3
    public Date startdate ; //授权开始时间
    public  Date enddate ;// 授权结束时间
    public int createuserid ; //授权创建用户人
    public Date createdate ;// 授权创建时间

    public List<WFGrantObjVO> wfGrantObjVO;// 多个授权流程 流程节点的信息 主表id关联明细表的grantid

}
