/*
 * Implements FormInterface for the table test1. getFormDataFromDB reads one wftype value.
 * saveFormDataToDB builds, but does not run, an insert or update statement for that column, and
 * getFormDataFromPage yields null. Executing the returned statement list is left to the caller.
 */
package com.galnevia.process.system.flow;

import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class FormSample implements FormInterface {

   
    public Object getFormDataFromDB(DBManager db,int processTemplateId,int archiveObjectId,int userId,int wfObjectId) throws Exception{
      try{           
        // A template id of 0 skips the query and returns this default text; any other id returns
        // what executeQueryString gives for the first matching row.
        String type = "初始化数据";
        if(processTemplateId != 0)
            type = db.executeQueryString(" select wftype from test1 where rownum=1 and wfobjectid="+userId+" and pjprocess="+processTemplateId);              
        return type;
      }
      catch(Exception ex)
      {
          // The caught exception's type and stack trace are dropped; only its message is carried
          // on.
          throw new Exception(ex.getMessage());
      }
        
    }
    public Object getFormDataFromPage(HttpServletRequest request) throws Exception{
        
        return null;
    }
    public List saveFormDataToDB(DBManager db,Object oBean,int processTemplateId,int workObjectType,int transactId) throws Exception{
      List sqlArray = new ArrayList();
      StringBuffer sql = new StringBuffer();
      try{
          // A count of zero means there is no row yet for this transactId and template, so an
          // insert is built; otherwise the existing row's wftype is updated. Either way oBean must
          // be a HashMap whose testinput1 entry is an ArrayList with at least one element, or a
          // cast or index exception is rethrown.
          int num = db.executeQueryInt("select count(*) from test1 where wfobjectid="+transactId+" and pjprocess="+processTemplateId);               
          if(num == 0){
              java.util.List lst = (ArrayList)((HashMap)oBean).get("testinput1");
              sql.append("insert into test1 ").append("(wftype,wfobjectid,pjprocess) ")
                 .append("values ('"+escape(lst.get(0).toString())+"',"+transactId+","+processTemplateId+")");
          }
          else{
              java.util.List lst = (ArrayList)((HashMap)oBean).get("testinput1");
              sql.append("update test1 set wftype='"+escape(lst.get(0).toString())+"' where wfobjectid="+transactId+" and pjprocess="+processTemplateId);
       
          }
          // The list holds exactly one statement; nothing is executed here.
          sqlArray.add(sql.toString());
      }catch(Exception e){             
             throw new Exception(e.getMessage());
        }
         return sqlArray;
    }

    // 转义SQL字符串字面量中的单引号
    private static String escape(String value) {
        // Doubling each single quote keeps the value inside one quoted SQL literal, e.g. it's
        // becomes it''s; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }
    
      public static void main(String[] args) throws Exception {
        
        try {
          // The class is loaded by name and created through its no-argument constructor, then used
          // only through FormInterface.
          FormInterface fi=(FormInterface)(Class.forName("com.galnevia.process.system.flow.FormSample")).newInstance();        
          System.out.println(fi.getFormDataFromDB(null,1,1,1,1));
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        
    }
}
