/*
 * Answers bug-data queries for one project from the QC databases through the CMMIIFBug methods.
 * Each public method does the same steps in order. It opens a CMMIIFDBManager on "QC" and asks the
 * DAO for the database name recorded for the project, then closes that connection. Only when the
 * name is not empty does it open a CMMIIFQCDBManager on that database, run one DAO query, and
 * close it in a finally block. getParam turns the DAO's seven lists of list items into a
 * Conditions XML document, and the other methods hand back the DAO's result lists. Failures are
 * printed, not thrown, and the method returns what it has so far.
 */
package com.galnevia.process.cmmi.inf.qc;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.cmmi.inf.CMMIIFBug;
import com.galnevia.process.cmmi.inf.CMMIIFDBManager;
import com.galnevia.process.cmmi.inf.qc.dao.CMMIIFQCDBManager;
import com.galnevia.process.cmmi.inf.qc.dao.CMMIQCDAO;

import java.util.ArrayList;
import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;

public class CMMIQC implements CMMIIFBug {	
  /* 信息源数据库管理接口 */
  CMMIIFDBManager dbm = null;
  
  /* QC 信息源数据库管理接口  */
  CMMIIFQCDBManager dbmqc = null;
  
  /* QC 数据访问对象 */
  CMMIQCDAO qcdao = new CMMIQCDAO();
  
  /**
   * 设置信息源数据库管理接口(未使用)
   * @param dbm 信息源数据库管理接口
   */
  public void setVPDBManager(DBManager dbm) {
  }
  
  /**
   * 取得QC的参数结构
   * @return 参数结构(XML 形式)
   */
  private String getParamStructrue() {
    // Builds the empty skeleton that getParam fills. Condition1 to Condition7 get the Names Key1
    // to Key7, which match in order the DAO columns Key1Name to Key7Name read into cond1 to cond7.
    StringBuffer xmlstr = new StringBuffer();
    xmlstr.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
    xmlstr.append("<Conditions xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
   
    xmlstr.append("<Condition1>");
    xmlstr.append("<Name>Key1</Name>");
    xmlstr.append("</Condition1>");
    
    xmlstr.append("<Condition2>");
    xmlstr.append("<Name>Key2</Name>");
    xmlstr.append("</Condition2>");
    
    xmlstr.append("<Condition3>");
    xmlstr.append("<Name>Key3</Name>");
    xmlstr.append("</Condition3>");
    
    xmlstr.append("<Condition4>");
    xmlstr.append("<Name>Key4</Name>");
    xmlstr.append("</Condition4>");
    
    xmlstr.append("<Condition5>");
    xmlstr.append("<Name>Key5</Name>");
    xmlstr.append("</Condition5>");
    
    xmlstr.append("<Condition6>");
    xmlstr.append("<Name>Key6</Name>");
    xmlstr.append("</Condition6>");
    
    xmlstr.append("<Condition7>");
    xmlstr.append("<Name>Key7</Name>");
    xmlstr.append("</Condition7>");
    
    xmlstr.append("</Conditions>");
    
    return xmlstr.toString();
  }
  
  /**
   * 取得QC的参数值
   * @param project 工程名
   * @return 参数值(XML 形式)
   */
  public String getParam(String project) {
    XMLUtils xu = new XMLUtils();
    Document doc = null;
    String xmlstr = "";
    Element rootEle, cond1, cond2, cond3, cond4, cond5, cond6, cond7;
    Element condEle;
    
    try {
      // Parses the skeleton so that each ConditionN element can be found and then given one
      // Keyword child per list item of the Nth column.
      doc = xu.createDocument(getParamStructrue());
      rootEle = xu.getRootElement(doc);
      
      cond1 = xu.getChild(rootEle, "Condition1");
      cond2 = xu.getChild(rootEle, "Condition2");
      cond3 = xu.getChild(rootEle, "Condition3");
      cond4 = xu.getChild(rootEle, "Condition4");
      cond5 = xu.getChild(rootEle, "Condition5");
      cond6 = xu.getChild(rootEle, "Condition6");
      cond7 = xu.getChild(rootEle, "Condition7");
      
      dbm = new CMMIIFDBManager("QC");
      dbm.newConnection();
      
      String strDbName = "";
      // An empty name means the projects table had no row for the project, or the lookup failed.
      // It skips the QC database, so all seven conditions keep only their Name.
      strDbName = qcdao.getProjectDBName(dbm, project);
      
      dbm.closeConnection();
      
      // getAllCond appends to the lists of qcdao, so a fresh one is used for every call and
      // entries from an earlier call on the same object are not kept.
      qcdao = new CMMIQCDAO();
      
      if (strDbName.length() > 0) {
        dbmqc = new CMMIIFQCDBManager(strDbName);
        dbmqc.newConnection();
        
        try {
          // getAllCond runs seven queries in a row. If one throws, the finally still closes the
          // connection, and the outer catch skips all the Keyword loops, so the document goes back
          // with Names only.
          qcdao.getAllCond(dbmqc);
        } finally {
          dbmqc.closeConnection();
        }
      }
      
      for (int i = 0; i < qcdao.cond1.size(); i ++) {
        condEle = xu.createElement("Keyword");
        
        String [] strArry = null;
        // Each entry is "description,id" as built by getCond. The lookahead splits only at the
        // last comma, so a description containing commas stays whole: "Low, minor,7" gives the
        // text "Low, minor" and the id "7".
        strArry = qcdao.cond1.get(i).toString().split(",(?=[^,]*$)");
        xu.setText(condEle, strArry[0]);
        xu.setAttribute(condEle, "id", strArry[1]);
        xu.addContent(cond1, condEle); 
      }
      
      for (int i = 0; i < qcdao.cond2.size(); i ++) {
        condEle = xu.createElement("Keyword");
        
        String [] strArry = null;
        strArry = qcdao.cond2.get(i).toString().split(",(?=[^,]*$)");
        xu.setText(condEle, strArry[0]);
        xu.setAttribute(condEle, "id", strArry[1]);
        xu.addContent(cond2, condEle); 
      }
      
      for (int i = 0; i < qcdao.cond3.size(); i ++) {
        condEle = xu.createElement("Keyword");
        
        String [] strArry = null;
        strArry = qcdao.cond3.get(i).toString().split(",(?=[^,]*$)");
        xu.setText(condEle, strArry[0]);
        xu.setAttribute(condEle, "id", strArry[1]);
        xu.addContent(cond3, condEle); 
      }
      
      for (int i = 0; i < qcdao.cond4.size(); i ++) {
        condEle = xu.createElement("Keyword");
        
        String [] strArry = null;
        strArry = qcdao.cond4.get(i).toString().split(",(?=[^,]*$)");
        xu.setText(condEle, strArry[0]);
        xu.setAttribute(condEle, "id", strArry[1]);
        xu.addContent(cond4, condEle); 
      }
      
      for (int i = 0; i < qcdao.cond5.size(); i ++) {
        condEle = xu.createElement("Keyword");
        
        String [] strArry = null;
        strArry = qcdao.cond5.get(i).toString().split(",(?=[^,]*$)");
        xu.setText(condEle, strArry[0]);
        xu.setAttribute(condEle, "id", strArry[1]);
        xu.addContent(cond5, condEle); 
      }
      
      for (int i = 0; i < qcdao.cond6.size(); i ++) {
        condEle = xu.createElement("Keyword");
        
        String [] strArry = null;
        strArry = qcdao.cond6.get(i).toString().split(",(?=[^,]*$)");
        xu.setText(condEle, strArry[0]);
        xu.setAttribute(condEle, "id", strArry[1]);
        xu.addContent(cond6, condEle); 
      }
      
      for (int i = 0; i < qcdao.cond7.size(); i ++) {
        condEle = xu.createElement("Keyword");
 
        String [] strArry = null;
        strArry = qcdao.cond7.get(i).toString().split(",(?=[^,]*$)");
        xu.setText(condEle, strArry[0]);
        xu.setAttribute(condEle, "id", strArry[1]); 
        xu.addContent(cond7, condEle); 
      }
       
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    // Reached after the catch as well, so a failure part-way still returns the document as it was
    // built up to that point.
    return xu.getString(doc, true);
  }
  
  /**
   * 取得测试数据
   * @param params 查询条件
   * @return 测试数据
   */
  public ArrayList getTestData(HashMap params) {
    ArrayList al = new ArrayList();
    
    try {
      // Only productName is read here. The whole map, with its Key1 to Key7, Date1, Date2 and
      // GroupBy entries, goes on unchanged to getQCData.
      String productName = (String)params.get("productName");
      String strDbName = "";
      
      dbm = new CMMIIFDBManager("QC");
      dbm.newConnection();
      
      strDbName = qcdao.getProjectDBName(dbm, productName);
      
      dbm.closeConnection();
      
      if (strDbName.length() > 0) {
        dbmqc = new CMMIIFQCDBManager(strDbName);
        dbmqc.newConnection();
        
        try {
          // An exception from getQCData, including the RuntimeException that getGroupList wraps,
          // is caught below after the finally closes the connection, so the caller gets an empty
          // list instead.
          al = qcdao.getQCData(dbmqc, params);
        } finally {
          dbmqc.closeConnection();
        }
      }
      
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return al;
  }
 
  /**
   * 取得滞留数据
   * @param params 查询条件
   * @return 滞留数据
   */
  public ArrayList getStayTestData(HashMap params) {
    ArrayList al = new ArrayList();
    
    try {
      // Same lookup as getTestData. The result holds the counts from getStayData, or is empty when
      // the project has no QC database or a query fails.
      String productName = (String)params.get("productName");
      String strDbName = "";
      
      dbm = new CMMIIFDBManager("QC");
      dbm.newConnection();
      
      strDbName = qcdao.getProjectDBName(dbm, productName);
      
      dbm.closeConnection();
      if (strDbName.length() > 0) {
        dbmqc = new CMMIIFQCDBManager(strDbName);
        dbmqc.newConnection();
        
        try {
          al = qcdao.getStayData(dbmqc, params);
        } finally {
          dbmqc.closeConnection();
        }
      }
      
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return al;
  }
   
  /**
   * 取得开单关单数据
   * @param params 查询条件
   * @return 开单数和关单数
   */
  public ArrayList getOpenClose(HashMap params) {
    ArrayList al = new ArrayList();
    
    try {
      String productName = (String)params.get("productName");
      String strDbName = "";
      
      dbm = new CMMIIFDBManager("QC");
      dbm.newConnection();
      
      strDbName = qcdao.getProjectDBName(dbm, productName);
      
      dbm.closeConnection();
      
      if (strDbName.length() > 0) {
        dbmqc = new CMMIIFQCDBManager(strDbName);
        dbmqc.newConnection();
        
        try {
          // The DAO's getOpenClose catches its own errors, so an empty or partly filled list can
          // come back here without any exception reaching this catch.
          al = qcdao.getOpenClose(dbmqc, params);
        } finally {
          dbmqc.closeConnection();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return al;
  }
  
}
