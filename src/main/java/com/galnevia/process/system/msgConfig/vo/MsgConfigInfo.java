/*
 * Holds one message-notification configuration row (title, role type, related object, notify day,
 * warp scope, limit date) and loads it from the cfg_msgconfig table. getMsgConfig uses the
 * DBManager given to the constructor to query by title, copies the row's columns into a fresh
 * instance through the setters, and returns that instance, while the remaining getters and setters
 * are plain field accessors.
 */
package com.galnevia.process.system.msgConfig.vo;

import com.galnevia.business.utils.DBManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MsgConfigInfo {

  /** 流程ID */
  private int title = 0;
  /** 角色类别 */
  private String roleType = "";
  /** 流程项目 */
  private int relateObject = 0;
  /** 通知周期 */
  private int notifyDay = 0;
  /** 时间向前，向后范围 */
  private double warpScope = 0.0;
  /** 通知时间 */
  private int limitDate = 0;

  /**
   * Used only by getMsgConfig; it stays null when the no-argument constructor is used, so
   * getMsgConfig needs an instance built with a DBManager.
   */
  private DBManager dbm = null;


/** 无参构造函数
 *
 */
  public MsgConfigInfo() {
 }


 /** 带参构造函数
  *
  * @param dbm
  */
 public MsgConfigInfo(DBManager dbm){

   this.dbm = dbm ;
 }




  public MsgConfigInfo getMsgConfig(int title){
    // The result is a separate object with no DBManager of its own; if no row matches, it keeps
    // the defaults 0, "" and 0.0.
    MsgConfigInfo msgconfig = new MsgConfigInfo();


      try{

          String sql = "select title,roletype,relateobject,notifyday,warpscope,limitdate from cfg_msgconfig where title='"+title+"'";
          Vector v = dbm.executeQueryVector3(sql);

          // Each row overwrites every field, so when several rows share a title, the last one
          // returned wins.
          for(Enumeration e = v.elements(); e.hasMoreElements(); ) {
              Hashtable ht = (Hashtable)e.nextElement();
              // Columns are read by upper-case keys, and each value is converted from its string
              // form to the field's type.
              msgconfig.setTitle(Integer.parseInt(ht.get("TITLE").toString()));
              msgconfig.setRoleType(ht.get("ROLETYPE").toString());
              msgconfig.setRelateObject(Integer.parseInt(ht.get("RELATEOBJECT").toString()));
              msgconfig.setNotifyDay(Integer.parseInt(ht.get("NOTIFYDAY").toString()));
              msgconfig.setWarpScope(Double.parseDouble(ht.get("WARPSCOPE").toString()));
              msgconfig.setLimitDate(Integer.parseInt(ht.get("LIMITDATE").toString()));
          }

      }catch(Exception ex){
        // Any failure, such as a non-numeric column, is only printed; fields already set stay, so
        // after a failure at NOTIFYDAY, title, roleType and relateObject hold row values while the
        // rest stay at defaults.
        ex.printStackTrace();
      }


    return msgconfig;
  }

  /** 设置通知时间
   *
   * @param limitDate
   */
  public void setLimitDate(int limitDate) {
    this.limitDate = limitDate;
  }
/** 设置通知周期
 *
 * @param notifyDay
 */
  public void setNotifyDay(int notifyDay) {
    this.notifyDay = notifyDay;
  }
/** 设置项目
 *
 * @param relateObject
 */
  public void setRelateObject(int relateObject) {
    this.relateObject = relateObject;
  }
/** 设置角色类型
 *
 * @param roleType
 */
  public void setRoleType(String roleType) {
    this.roleType = roleType;
  }
/** 设置流程ID
 *
 * @param title
 */
  public void setTitle(int title) {
    this.title = title;
  }
/** 设置时间向前，向后范围
 *
 * @param warpScope
 */
  public void setWarpScope(double warpScope) {
    this.warpScope = warpScope;
  }


  /** 获得时间向前，向后范围
   *
   * @return
   */

  public double getWarpScope() {
    return warpScope;
  }
/** 获得流程ID
 *
 * @return
 */
  public int getTitle() {
    return title;
  }
/** 获得角色类型
 *
 * @return
 */
  public String getRoleType() {
    return roleType;
  }
/** 获得流程项目
 *
 * @return
 */
  public int getRelateObject() {
    return relateObject;
  }
/** 获得通知周期
 *
 * @return
 */
  public int getNotifyDay() {
    return notifyDay;
  }
/** 获得通知时间
 *
 * @return
 */
  public int getLimitDate() {
    return limitDate;
  }
}
