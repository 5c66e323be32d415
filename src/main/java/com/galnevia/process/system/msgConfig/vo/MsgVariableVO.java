/*
 * Describes a message template variable (placeholder name, explanation, process id) and loads all
 * variables for a process from cfg_msgvariable. An instance made with a DBManager acts as the
 * loader: getMsgVariableVO builds a fresh MsgVariableVO per row and returns them in the order the
 * query returns them. When a process with a title above 499 has no rows, it adds two built-in
 * placeholders instead.
 */
package com.galnevia.process.system.msgConfig.vo;

import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MsgVariableVO {

  /** 变量名称 */
  private String variablename;
  /** 变量名称说明 */
  private String description;
  /** 流程ID */
  private int title;
  /**
   * Package-visible and null with the no-arg constructor; only getMsgVariableVO reads it.
   */
  DBManager dbm = null;


/** 无参构造函数
 *
 */
  public MsgVariableVO() {
 }


 /** 带参构造函数
  *
  * @param dbm
  */
 public MsgVariableVO(DBManager dbm){
   this.dbm = dbm ;
 }


  public List getMsgVariableVO(int title){
    List LIST = new ArrayList();

      try{

          String sql = "select variablename,description,title from cfg_msgvariable where title='"+ title +"'";
          Vector v = dbm.executeQueryVector3(sql);

          for(Enumeration e = v.elements(); e.hasMoreElements(); ) {
              Hashtable ht = (Hashtable)e.nextElement();
              MsgVariableVO VariableCfg = new MsgVariableVO();
              VariableCfg.setVariablename(ht.get("VARIABLENAME").toString());
              VariableCfg.setDescription(ht.get("DESCRIPTION").toString());
              VariableCfg.setTitle(Integer.parseInt(ht.get("TITLE").toString()));
              LIST.add(VariableCfg);
          }
          //无配置变量且流程ID大于499时，追加流程关联对象和流程名称两个变量
          if (LIST.isEmpty() && (title > 499)) {
                MsgVariableVO VariableCfg1 = new MsgVariableVO();
                VariableCfg1.setVariablename("{{流程关联对象}}");
                VariableCfg1.setDescription("流程关联的项目、项目群组、阶段、合同的名称");
                LIST.add(VariableCfg1);

                MsgVariableVO VariableCfg2 = new MsgVariableVO();
                VariableCfg2.setVariablename("{{流程}}");
                VariableCfg2.setDescription("流程的名称");
                LIST.add(VariableCfg2);
            }

      }catch(Exception e){
      // Errors are only printed; the list collected so far is returned, and the built-in entries
      // are skipped if the failure came earlier.
      e.printStackTrace();
      }
    return LIST;
  }

  /** 设置变量名称
   *
   * @param variablename
   */
  public void setVariablename(String variablename) {
    this.variablename = variablename;
  }


  /** 获得变量名称
   *
   * @return
   */
  public String getVariablename() {
    return variablename;
  }


  /** 获得流程ID
   *
   * @return
   */
  public int getTitle() {
    return title;
  }


  /** 设置流程ID
   *
   * @param title
   */
  public void setTitle(int title) {
    this.title = title;
  }


  /** 获得变量名称说明
   *
   * @return
   */
  public String getDescription() {
    return description;
  }


    /** 设置变量名称说明
     *
     * @param description
     */
  public void setDescription(String description) {
    this.description = description;
  }
}
