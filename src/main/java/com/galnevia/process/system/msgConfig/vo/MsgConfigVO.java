/*
 * Carries one message schedule entry: its id, the process it belongs to, message text, on/off
 * state, trigger kind and times, recipient lists, mail flag, notify cycle, time range and related
 * object. It is a plain bean with only getters and setters, and nothing here loads, saves or
 * validates it. Defaults make a new instance enabled (isUse 1) and time-triggered (timeTriger 1),
 * and give every recipient list an empty ArrayList.
 */
package com.galnevia.process.system.msgConfig.vo;

import java.util.ArrayList;
import java.util.List;

public class MsgConfigVO {
    /** 消息ID */
    private int msgScheduleID;
    /** 流程ID */
    private int title;
    /** 消息内容 */
    private String content = "";
    /** 通知主体 */
    private int notifyRole;
    /** 状态（0:关闭 1:启用）*/
    private int isUse = 1;
    /** 触发条件（1:时间 2:动作）*/
    private int timeTriger = 1;
    /** 触发时间 */
    private int time1;
    /**
     * time2 to time4 carry no description; like time1 they default to 0 and are stored exactly as
     * set.
     */
    private int time2;
    private int time3;
    private int time4;
    /** 部门：可列表 */
    private List notifyRole0 = new ArrayList();
    /** 项目负责人或副经理 */
    private List notifyRole1 = new ArrayList();
    /** 项目部经理 */
    private List notifyRole2 = new ArrayList();
    /** 客户 */
    private List notifyRole3 = new ArrayList();
    /** 主送人员：可列表 */
    private List notifyRole4 = new ArrayList();
    /** 是否邮件标志 */
    private int mailFlag = 0;
    /** 通知周期 */
    private int notifyday = 0;
    /** 时间向前，向后范围 */
    private double warpScope = 0.0;
    /** 项目 */
    private int relateobject = 0;
    /**
     * groupName and remark default to an empty string and are not read anywhere else in this
     * class.
     */
    private String groupName = "";
    private String remark = "";

    /** 流程 */
    private String titleName = "";


   /**
    * 消息ID
    *
    */
    public int getMsgScheduleID() {
        return msgScheduleID;
    }

    public void setMsgScheduleID(int msgScheduleID) {
        this.msgScheduleID = msgScheduleID;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNotifyRole() {
        return notifyRole;
    }

    /**
     * This single int is independent of the five notifyRole lists; setting one does not change the
     * others.
     */
    public void setNotifyRole(int notifyRole) {
        this.notifyRole = notifyRole;
    }
    public int getIsUse() {
        return isUse;
    }

    /**
     * No range check is made: any int is accepted, while the field note names only 0 and 1.
     */
    public void setIsUse(int isUse) {
        this.isUse = isUse;
    }

    public int getTimeTriger() {
        return timeTriger;
    }

    /**
     * Likewise accepts any int; the field note names 1 for time and 2 for action.
     */
    public void setTimeTriger(int timeTriger) {
        this.timeTriger = timeTriger;
    }

    public int getTime1() {
        return time1;
    }

    public void setTime1(int time1) {
        this.time1 = time1;
    }


    /** 返回部门
     *
     * @return
     */
    public List getNotifyRole0() {
        // Returns the stored list itself, so a caller adding to it changes this object.
        return notifyRole0;
    }

    /**
     * Stores the given reference rather than a copy, so later changes to the caller's list show
     * here.
     */
    public void setNotifyRole0(List notifyRole0) {
        this.notifyRole0 = notifyRole0;
    }

    /** 返回项目负责人或副经理
     *
     * @return
     */
    public List getNotifyRole1() {
        return notifyRole1;
    }

    public void setNotifyRole1(List notifyRole1) {
        this.notifyRole1 = notifyRole1;
    }

    /** 返回项目部经理
     *
     * @return
     */
    public List getNotifyRole2() {
        return notifyRole2;
    }

    public void setNotifyRole2(List notifyRole2) {
        this.notifyRole2 = notifyRole2;
    }


    /** 返回客户
     *
     * @return
     */
    public List getNotifyRole3() {
        return notifyRole3;
    }

    public void setNotifyRole3(List notifyRole3) {
        this.notifyRole3 = notifyRole3;
    }


    /** 返回主送人员
     *
     * @return
     */
    public List getNotifyRole4() {
        return notifyRole4;
    }

    public void setNotifyRole4(List notifyRole4) {
        this.notifyRole4 = notifyRole4;
    }

    public int getTime2() {
        return time2;
    }

    public void setTime2(int time2) {
        this.time2 = time2;
    }

    public int getTime3() {
        return time3;
    }

    public void setTime3(int time3) {
        this.time3 = time3;
    }

    public int getTime4() {
        return time4;
    }

    public void setTime4(int time4) {
        this.time4 = time4;
    }

    /** 设置邮件标志
     *
     * @param mailFlag
     */
    public void setMailFlag(int mailFlag) {
         this.mailFlag = mailFlag;
    }


    /** 获得邮件标志
     *
     * @return
     */
    public int getMailFlag() {
        return mailFlag;
    }

    /** 获得项目
     *
     * @return
     */
    public int getRelateobject() {
        return relateobject;
    }

    /** 设置项目
     *
     * @param relateobject
     */
    public void setRelateobject(int relateobject) {
        this.relateobject = relateobject;
    }

    /** 获得通知周期
     *
     * @return
     */
    public int getNotifyday() {
        return notifyday;
    }

    /** 设置通知周期
     *
     * @param notifyday
     */
    public void setNotifyday(int notifyday) {
        this.notifyday = notifyday;
    }


    /** 获得时间向前，向后范围
     *
     * @return
     */
    public double getWarpScope() {
        return warpScope;
    }

     /** 设置时间向前，向后范围
      *
      * @param warpScope
      */
    public void setWarpScope(double warpScope) {
        // Held as a double, while notifyday and relateobject are ints.
        this.warpScope = warpScope;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getTitleName() {
        return titleName;
    }
}
