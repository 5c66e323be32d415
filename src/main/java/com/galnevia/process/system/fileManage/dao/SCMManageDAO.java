/*
 * Reads and writes two tables through a DBManager passed in by the caller: pj_scmconfigure, which
 * holds one configuration row per project, and pj_dbInfo, which holds a list of database
 * connection entries. Each method builds its SQL text by concatenation. String values are passed
 * through escapeSql, and result rows come back as Hashtables keyed by upper-case column names.
 * Those rows are copied onto ScmConfigure objects, and the same ScmConfigure type carries the
 * fields of both tables. The DAO never opens or closes connections itself. Failures are logged,
 * then rethrown as checked Exception, except in insertScmConfigureInfo, which rethrows
 * RuntimeException.
 */
package com.galnevia.process.system.fileManage.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.fileManage.vo.ScmConfigure;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class SCMManageDAO {
    /**
     * One logger is shared by every instance; each catch block below writes to it before
     * rethrowing.
     */
    private static ILogger log = LoggerManager.getInstance().create(SCMManageDAO.class.getName()) ;
    private List sqlBatch = new ArrayList();
    private DateUtil dateUtil = new DateUtil();
    public SCMManageDAO() {
    }

    /**
     * Doubles every single quote so the value can sit inside a '...' SQL literal, e.g. O'Brien
     * becomes O''Brien. Null stays null, and StringBuffer.append then writes the text null between
     * the quotes.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replaceAll("'", "''");
    }


    /*
     * 查scmconfigure信息（只取第一条记录）
     * @return ScmConfigure
     */
    public ScmConfigure getScmConfigureInfo(DBManager dbm,String projectid) throws Exception {
        ScmConfigure scmConfigure = new ScmConfigure();
        String sql   = null ;
        Hashtable ht = null ;
        try {
            // Integer.parseInt makes a non-numeric projectid throw NumberFormatException, which
            // the generic catch turns into Exception. Only the first returned row is read.
            Iterator it =  dbm.executeQueryVector3("select * from pj_scmconfigure where projectid="+Integer.parseInt(projectid)).iterator();
            // With no matching row, the method returns a fresh ScmConfigure with default field
            // values, and even projectid is left unset.
            if(it.hasNext()){
                ht = (Hashtable) it.next();
                scmConfigure.projectid = Integer.parseInt(projectid);
                // Keys are upper-cased to match the row maps. A missing or null column makes
                // ht.get return null, and toString then throws NullPointerException, which is
                // rethrown as Exception.
                scmConfigure.dbid = Integer.parseInt(ht.get("dbid".toUpperCase()).toString());
                scmConfigure.folderpath = ht.get("folderpath".toUpperCase()).toString();
                scmConfigure.flag = Integer.parseInt(ht.get("flag".toUpperCase()).toString());
                scmConfigure.scmpath = ht.get("scmpath".toUpperCase()).toString();
            }
        } catch (SQLException sqle) {
            log.error("getScmConfigureInfo()"
                + " [message]:" + sqle.getMessage()
                + " [String]:" + sqle.toString()
                + " [sql]:" + sql);
            // Only the message is carried over, so callers lose the original exception type and
            // stack trace.
            throw new Exception(sqle.getMessage());
        } catch (Exception ex) {
            log.error("getScmConfigureInfo()"
                + " [message]:" + ex.getMessage()
                + " [String]:" + ex.toString()
                + " [sql]:" + sql);
            throw new Exception(ex.getMessage());
        }
        return scmConfigure;
    }

    /*
     * 添加或修改 scmconfigure记录
     */
    public void insertScmConfigureInfo(DBManager dbm,ScmConfigure scmConfigure) {
        String sql = null ;
        StringBuffer stringBuffer = new StringBuffer() ;
        try {
           //判断当前项目是否已经有记录
           sql = "select count(projectid) from pj_scmconfigure where projectid="+scmConfigure.projectid;
           // The row count picks the branch: 0 builds an insert, and anything else builds an
           // update of the existing project row.
           int count = dbm.executeQueryInt(sql);
           // The current time, not scmConfigure.modifyDate, is stamped as modifyDate in both
           // branches, after DateUtil.convertDate turns it into the form appended to the SQL.
           String curTime = DateUtil.getTimeNow(new Date());
           if(count==0){
              // Numeric fields are appended bare and string fields are quoted and escaped, so the
              // column order here must match the values order.
              stringBuffer.append("insert into pj_scmconfigure(projectID,folderpath,flag,modifyPerson,modifyDate,dbid,scmpath) values(")
              .append(scmConfigure.projectid).append(",")
              .append("'").append(escapeSql(scmConfigure.folderpath)).append("'").append(",")
              .append(scmConfigure.flag).append(",")
              .append(scmConfigure.modifyPerson).append(",")
              .append(DateUtil.convertDate(curTime)).append(",")
              .append(scmConfigure.dbid).append(",'")
              .append(escapeSql(scmConfigure.scmpath)).append("'")
              .append(")");

           }else{
             // Every column except projectid is overwritten, and the row is located by projectid.
             stringBuffer.append("update pj_scmconfigure set ")
              .append("folderpath=").append("'").append(escapeSql(scmConfigure.folderpath)).append("'").append(",")
              .append("scmpath=").append("'").append(escapeSql(scmConfigure.scmpath)).append("'")
              .append(",")
              .append("flag=").append(scmConfigure.flag)
              .append(",")
              .append("dbid=").append(scmConfigure.dbid)
              .append(",")
              .append("modifyPerson="+scmConfigure.modifyPerson).append(",")
              .append("modifyDate="+DateUtil.convertDate(curTime))
              .append(" where projectid="+scmConfigure.projectid);
           }
           // Both the insert and the update text are executed through dbm.insert.
           dbm.insert(stringBuffer.toString());

        } catch (SQLException sqle) {
            log.error("insertScmConfigureInfo()"
             + "[message]:" + sqle.getMessage()
             + " [String]:" + sqle.toString()
             + " [sql]:" + stringBuffer);
            // The exception is wrapped unchecked with its cause kept, so callers need not declare
            // it, unlike the other methods here.
            throw new RuntimeException(sqle.getMessage(), sqle);
        } catch (Exception ex) {
            log.error("insertScmConfigureInfo()"
             + " [message]:" + ex.getMessage()
             + " [String]:" + ex.toString()
             + " [sql]:" + stringBuffer);
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /*
     * 查db信息
     * @return ArrayList
     */
    public ArrayList getDbList(DBManager dbm) throws Exception {
        ArrayList list = new ArrayList();
        String sql   = null ;
        Hashtable ht = null ;
        try {
            // Each row of pj_dbInfo becomes one ScmConfigure, in the order the query returns them.
            // Only the connection fields are filled, and an empty table gives an empty list.
            Iterator it =  dbm.executeQueryVector3("select * from pj_dbInfo").iterator();
            while(it.hasNext()){
                ht = (Hashtable) it.next();
                ScmConfigure scmConfigure = new ScmConfigure();
                scmConfigure.dbid = Integer.parseInt(ht.get("dbid".toUpperCase()).toString());
                scmConfigure.host = ht.get("host".toUpperCase()).toString();
                scmConfigure.port = ht.get("port".toUpperCase()).toString();
                scmConfigure.loginname = ht.get("loginname".toUpperCase()).toString();
                scmConfigure.password = ht.get("password".toUpperCase()).toString();
                scmConfigure.dbname = ht.get("dbname".toUpperCase()).toString();
                scmConfigure.description = ht.get("description".toUpperCase()).toString();
                list.add(scmConfigure);
            }
        } catch (SQLException sqle) {
            log.error("getDbList()"
                + " [message]:" + sqle.getMessage()
                + " [String]:" + sqle.toString()
                + " [sql]:" + sql);
            throw new Exception(sqle.getMessage());
        } catch (Exception ex) {
            log.error("getDbList()"
                + " [message]:" + ex.getMessage()
                + " [String]:" + ex.toString()
                + " [sql]:" + sql);
            throw new Exception(ex.getMessage());
        }
        return list;
    }

    /*
     * 查db信息
     * @return ScmConfigure
     */
    public ScmConfigure getDbInfo(DBManager dbm,int dbid) throws Exception {
        // If no row has this dbid, the returned object keeps its defaults, so dbid reads 0.
        ScmConfigure scmConfigure = new ScmConfigure();
        String sql   = null ;
        Hashtable ht = null ;
        try {
            Iterator it =  dbm.executeQueryVector3("select * from pj_dbInfo where dbid="+dbid).iterator();
            // The loop overwrites the same object, so if several rows share the dbid, the last one
            // read wins.
            while(it.hasNext()){
                ht = (Hashtable) it.next();
                scmConfigure.dbid = Integer.parseInt(ht.get("dbid".toUpperCase()).toString());
                scmConfigure.host = ht.get("host".toUpperCase()).toString();
                scmConfigure.port = ht.get("port".toUpperCase()).toString();
                scmConfigure.loginname = ht.get("loginname".toUpperCase()).toString();
                scmConfigure.password = ht.get("password".toUpperCase()).toString();
                scmConfigure.dbname = ht.get("dbname".toUpperCase()).toString();
                scmConfigure.description = ht.get("description".toUpperCase()).toString();
            }
        } catch (SQLException sqle) {
            log.error("getDbInfo()"
                + " [message]:" + sqle.getMessage()
                + " [String]:" + sqle.toString()
                + " [sql]:" + sql);
            throw new Exception(sqle.getMessage());
        } catch (Exception ex) {
            log.error("getDbInfo()"
                + " [message]:" + ex.getMessage()
                + " [String]:" + ex.toString()
                + " [sql]:" + sql);
            throw new Exception(ex.getMessage());
        }
        return scmConfigure;
    }

    /**
     * Makes pj_dbInfo match the given list. Entries with dbid 0 are inserted under a newly
     * generated id, entries with a nonzero dbid are updated, and stored rows whose dbid is absent
     * from the list are deleted. Deletes are queued first, then one insert or update per list
     * entry, and all of them are sent in a single executeBatch call.
     */
    public void updatedb(DBManager dbm,ArrayList list) throws Exception {
        List allsql = new ArrayList();
        List dbidlist = new ArrayList();
        String sql   = null ;
        try {
          // Ids are kept as Strings because they are compared with the toString of the dbid column
          // values read below.
          for(int i=0;i<list.size();i++){
              ScmConfigure scmConfigure = (ScmConfigure)list.get(i);
              if(scmConfigure.dbid!=0){
                 dbidlist.add(String.valueOf(scmConfigure.dbid));
              }
          }
          // An empty list queues one statement that removes every row, and the existing ids are
          // not queried.
          if(list.size()==0){
            allsql.add("delete pj_dbInfo");
          }else{
              sql = "select dbid from pj_dbInfo";
              Iterator it =  dbm.executeQueryVector3(sql).iterator();
              while(it.hasNext()){
                  Hashtable ht = (Hashtable) it.next();
                  String dbid = ht.get("dbid".toUpperCase()).toString();
                 // Example: stored dbids 1, 2 and 3, and a list holding dbid 2 plus one new entry
                 // with dbid 0. Then dbidlist is [2], deletes are queued for 1 and 3, and the loop
                 // below adds an update for 2 and an insert for the new entry.
                 if(!dbidlist.contains(dbid)){
                   allsql.add("delete pj_dbInfo where dbid="+dbid);
                 }
              }
          }
          for(int i=0;i<list.size();i++){
            StringBuffer stringBuffer = new StringBuffer();
            ScmConfigure scmConfigure = (ScmConfigure)list.get(i);
            if(scmConfigure.dbid==0){
              //新增加入的纪录
              int dbid  = (int)new UIDGenerator().getNewID(dbm, "dbid");
              // Here modifyDate is taken from the entry itself, not from the current time as in
              // insertScmConfigureInfo.
              stringBuffer.append("insert into pj_dbInfo(dbid,host,port,loginname,password,dbname,description,modifyPerson,modifyDate) values(")
              .append(dbid).append(",")
              .append("'").append(escapeSql(scmConfigure.host)).append("'").append(",")
              .append("'").append(escapeSql(scmConfigure.port)).append("'").append(",")
              .append("'").append(escapeSql(scmConfigure.loginname)).append("'").append(",")
              .append("'").append(escapeSql(scmConfigure.password)).append("'").append(",")
              .append("'").append(escapeSql(scmConfigure.dbname)).append("'").append(",")
              .append("'").append(escapeSql(scmConfigure.description)).append("'").append(",")
              .append(scmConfigure.modifyPerson).append(",")
              .append("").append(DateUtil.convertDate(scmConfigure.modifyDate)).append(")");


            }else{
              //原有记录
              stringBuffer.append("update pj_dbInfo set")
              .append(" host=")
              .append("'").append(escapeSql(scmConfigure.host)).append("'").append(",")
              .append(" port=")
              .append("'").append(escapeSql(scmConfigure.port)).append("'").append(",")
              .append(" loginname=")
              .append("'").append(escapeSql(scmConfigure.loginname)).append("'").append(",")
              .append(" dbname=")
              .append("'").append(escapeSql(scmConfigure.dbname)).append("'").append(",")
              .append(" description=")
              .append("'").append(escapeSql(scmConfigure.description)).append("'").append(",")
              .append(" password=")
              .append("'").append(escapeSql(scmConfigure.password)).append("'")
              .append(" where dbid=").append(scmConfigure.dbid);
           }
           // The update branch leaves modifyPerson and modifyDate unchanged. Each statement is
           // appended after all the deletes, keeping the order delete, then insert or update.
           allsql.add(stringBuffer.toString());
          }
          // Nothing is executed until this call, so any failure while building the statements
          // leaves the table untouched.
          dbm.executeBatch(allsql);

        } catch (SQLException sqle) {
            // Only the number of queued statements is logged, not their text, so no password
            // values reach the log from here.
            log.error("updatedb()"
                + " [message]:" + sqle.getMessage()
                + " [String]:" + sqle.toString()
                + " [statements]:" + allsql.size());
            throw new Exception(sqle.getMessage());
        } catch (Exception ex) {
            log.error("updatedb()"
                + " [message]:" + ex.getMessage()
                + " [String]:" + ex.toString()
                + " [statements]:" + allsql.size());
            throw new Exception(ex.getMessage());
        }
    }
}
