/*
 * Reads and updates one user's workflow messages, which are kept in wf_msg with one wf_msg_user
 * row per subscriber. getFlowMessageList fetches one page of the user's messages, filtered and
 * sorted, and turns each row into a WFmessageVO. It resolves each flow name with an extra query,
 * then counts all matching rows and stores the row and page totals in instance fields that the two
 * getters read. The update and delete methods build lists of SQL strings and run them in one
 * DBManager.executeBatch call. getmespending loads a single wf_msg row into a WFinformVO, using
 * getusername for names and getDelaytime for the overdue text.
 */
package com.galnevia.bpm.config.dao;

import com.galnevia.bpm.config.vo.WFinformVO;
import com.galnevia.bpm.config.vo.WFmessageVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.process.mywork.dao.MainPageDAO;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 我的流程日程
 */
public class FlowMesDao {
    /**
     * The logger is created under MainPageDAO's class name, so entries from this class are filed
     * under that name.
     */
    private static ILogger log = LoggerManager.getInstance().create(MainPageDAO.class.getName());
    
    /**
     * Set only by setPageTotal, so both values describe the last getFlowMessageList call made on
     * this instance.
     */
    private int pageTotal;
    private int rowTotal;
    /**
      * get all page number.
      */ 
    public int getPageTotal(){
        return this.pageTotal;
    }

    /**
      * get all rows number.
      */ 
    public int getRowTotal(){
        return this.rowTotal;
    }

    /**
      * set all page and row number.
      * @param _rowTotal all row number 
      * @param _pageSize the page size 
      */ 
    private void setPageTotal(int _rowTotal, int _pageSize){
        this.rowTotal = _rowTotal;
        // Rounds the page count up: 25 rows with a page size of 10 gives 2 + 1 = 3 pages, and 20
        // rows gives exactly 2. A page size of zero throws ArithmeticException here.
        if (_rowTotal % _pageSize == 0){
            this.pageTotal = _rowTotal / _pageSize;
        } else{
            this.pageTotal = _rowTotal / _pageSize + 1;
        }
    }
    
    /**
     * get Message list.
     * @param objDBM a DBManager.
     * @param strUserID user's SQL format ID.
     * @param msgStatus message status
     * @param startRank start rank
     * @param pageSize page size
     * @param sortfldname 需要排序的字段,默认为空
     * @param sortorder 是否为降序,asc:升序desc:降序
     * @return List message list.
     */
    public List getFlowMessageList(DBManager objDBM, String strUserID, String msgStatus,
                           int startRank, int pageSize,String sortfldname,String sortorder,String mestype) throws Exception {
        StringBuffer strSQL = new StringBuffer();
        List vecRetVal = new ArrayList();
        DateUtil du = new DateUtil();
        // Today's date as yyyy-MM-dd, used only by the expired-message filter.
        String dataStr = du.getDateTime("yyyy-MM-dd",new Date());
        String conds = "";
        // A status of "0" or "1" filters on b.readflag; "2" adds DateUtil's date condition on
        // a.publishdate; any other value adds no status filter. A null status throws
        // NullPointerException.
        if (!(msgStatus.equals("0")||msgStatus.equals("1"))){
            if(new String("2").equals(msgStatus)) {//过期的消息
			    conds += " and "+DateUtil.convertDateSQL("a.publishdate", dataStr);
		    }
        }else{
        conds += " and b.readflag="+msgStatus;
        }
        // A mestype of "0" means all types. Any other value is parsed as a long, so non-numeric
        // text throws NumberFormatException here, outside the try block, without being logged.
        if(!"0".equals(mestype)) conds += " and a.mestype="+Long.parseLong(mestype.trim());
        StringBuffer retSQL1 = new StringBuffer("");//查询总数用的sql
        strSQL.append(" select a.msgid, a.title, a.mestype,a.content,a.publishdate, a.objflowid ,a.objstepid,");
        strSQL.append(" b.readflag from wf_msg a,wf_msg_user b where a.msgid=b.msgid and ");
        strSQL.append(" subscribeid=");
        strSQL.append(strUserID);
        //使用SQL语句控制公文是否延迟
        strSQL.append(conds);
	    // The SQL is copied before ORDER BY is appended, so the later count query is built from
	    // this unordered copy.
	    retSQL1.append(strSQL);
        try {
            // Known display field names map to their columns. Other names are used as-is only if
            // they look like a plain or dotted identifier, and anything else sorts by
            // a.publishdate. A null sortfldname throws NullPointerException.
            if(!sortfldname.equals("")){
                String order = "";
                if("title".equals(sortfldname))
                     order = "a.title";
                else if("mestypename".equals(sortfldname))
                    order = "a.mestype";
                else if("publishdate".equals(sortfldname))
                    order = "a.publishdate";
                else if("flowname".equals(sortfldname))
                    order = "a.objflowid";
                else if("readflagStr".equals(sortfldname))
                    order = "b.readflag";
                else if(sortfldname.matches("[A-Za-z_][A-Za-z0-9_.]*"))
                    order = sortfldname;
                else
                    order = "a.publishdate";

              // Only asc or desc, in any case, is passed through; any other value leaves the
              // direction empty, so the database's default ascending order applies.
              String direction = "";
              if("desc".equalsIgnoreCase(sortorder))
                  direction = "desc";
              else if("asc".equalsIgnoreCase(sortorder))
                  direction = "asc";
              strSQL.append(" order by "+order+" "+direction);
            }else{
              strSQL.append(" order by a.publishdate desc");
            }

            // Fetches only the requested page, starting at startRank. The code reads each row's
            // values through upper-case column names.
            Vector vTemp = objDBM.executeQueryVector4(strSQL.toString(), startRank, pageSize);
            for (Iterator y = vTemp.iterator(); y.hasNext(); ) {
                WFmessageVO info = new WFmessageVO();
                Hashtable htTemp = (Hashtable)y.next();
                info.setMsgID(htTemp.get("msgId".toUpperCase()).toString());
                info.setMsgType(htTemp.get("mestype".toUpperCase()).toString());
                // The message type name comes from WFmessageVO's constants; a type that matches
                // none of them gets an empty name.
                if(info.WFMSG_DCL.equals(htTemp.get("mestype".toUpperCase()).toString())){
                    info.setMsgTypeName(info.WFMSG_DCL_STR);
                }else if(info.WFMSG_WC.equals(htTemp.get("mestype".toUpperCase()).toString())){
                    info.setMsgTypeName(info.WFMSG_WC_STR);
                }else if(info.WFMSG_CS.equals(htTemp.get("mestype".toUpperCase()).toString())){
                    info.setMsgTypeName(info.WFMSG_CS_STR);
                }else if(info.WFMSG_CB.equals(htTemp.get("mestype".toUpperCase()).toString())){
                    info.setMsgTypeName(info.WFMSG_CB_STR);
                }else{
                    info.setMsgTypeName("");
                }
                info.setFlowid(htTemp.get("objflowid".toUpperCase()).toString());
                // Runs one extra query for each row to turn the flow instance id into a flow name.
                info.setFlowName(this.getNameByflowID(objDBM,htTemp.get("objflowid".toUpperCase()).toString()));
                info.setStepid(htTemp.get("objstepid".toUpperCase()).toString());
                info.setcontent(htTemp.get("content".toUpperCase()).toString());
                info.setPublishDate(DateUtil.convertStringToString(htTemp.get("publishdate".toUpperCase()).toString()));
                info.setReadFlag(htTemp.get("readflag".toUpperCase()).toString());
                // Read flags other than the two known values get an empty display string.
                if(info.WFMSG_READFLAG_0.equals(htTemp.get("readflag".toUpperCase()).toString())){
                    info.setReadFlagStr(info.WFMSG_READFLAG_0_STR);
                }else if(info.WFMSG_READFLAG_1.equals(htTemp.get("readFlag".toUpperCase()).toString())){
                    info.setReadFlagStr(info.WFMSG_READFLAG_1_STR);
                }else{
                    info.setReadFlagStr("");
                }
                info.setTitle(htTemp.get("title".toUpperCase()).toString());
                vecRetVal.add(info);
            }
            String sql = retSQL1.toString().replace("order by publishdate desc","");
            // Counts every matching row, not just this page, so that setPageTotal can work out the
            // number of pages.
            int recordCount = objDBM.executeQueryInt("select count(msgid) from (" + sql + ")");
            this.setPageTotal(recordCount,pageSize);            
        } catch (SQLException e) {
            log.error("getMsgList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + strSQL);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getMsgList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + strSQL);
            throw new Exception(e.getMessage());
        }
        return vecRetVal;
    }
     /**
      * Resolves the name in two steps: WFID in obj_wf_info gives the flowid, which then selects
      * flowname from cfg_wf_info.
      */
     private String getNameByflowID(DBManager p_DBM,String flowId)throws SQLException,Exception{
         return p_DBM.executeQueryString("select flowname from cfg_wf_info where flowid=(select flowid from obj_wf_info where WFID="+flowId+")");
     }
     /**
      * Marks each listed message as read for this user only. All ids are parsed before
      * executeBatch is called, so one bad id throws before any update runs.
      */
     public void updateflowmestype(DBManager p_DBM,List msgIds,String PUserID)throws Exception{
        List vecUpdateMsgUserSQL = new ArrayList();
        try{
            String MsgID = "";
            for (int i=0;i<msgIds.size();i++){
                // Each id is parsed and written back as a number, so " 042 " becomes "42", and
                // non-numeric text throws NumberFormatException.
                MsgID = String.valueOf(Long.parseLong(msgIds.get(i).toString().trim()));
                StringBuffer updateMsgUser = new StringBuffer("");
                updateMsgUser.append("update wf_msg_user set readflag=1 where msgid= "+MsgID+"");
                updateMsgUser.append(" and subscribeid = "+PUserID);
                vecUpdateMsgUserSQL.add(updateMsgUser.toString());
            }
            p_DBM.executeBatch(vecUpdateMsgUserSQL);
        }catch (SQLException e) {
            e.printStackTrace();
            log.error("updateMyMsgReadFlag() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("updateMyMsgReadFlag() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }
     }
     /**
      * Closes a message by setting usermode to 0 and deleting every other subscriber's row, so
      * only PUserID's row is left. Both statements go into the same batch.
      */
     public void updateflowmesPending(DBManager p_DBM,String MsgID,String PUserID)throws Exception{
        List vecUpdateMsgSQL = new ArrayList();
        try{
            //执行更新内部消息的更新消息表的usermode为0,代表结束
            MsgID = String.valueOf(Long.parseLong(MsgID.trim()));
            StringBuffer updateMsg = new StringBuffer("");
            updateMsg.append("update wf_msg set usermode=0 where msgid= "+MsgID);
            //执行更新内部消息用户表中的删除非本用户信息
            StringBuffer updateMsgUser = new StringBuffer("");
            updateMsgUser.append("delete from wf_msg_user where msgid= "+MsgID+"");
            updateMsgUser.append(" and subscribeid <> "+PUserID); 
            vecUpdateMsgSQL.add(updateMsg.toString());
            vecUpdateMsgSQL.add(updateMsgUser.toString());
            p_DBM.executeBatch(vecUpdateMsgSQL);
        }catch (SQLException e) {
            e.printStackTrace();
            log.error("updateflowmesPending() [message]:" + e.getMessage() +
                    " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("updateflowmesPending() [message]:" + e.getMessage() +
                    " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
     }
     /**
      * For each message, the user's subscription is deleted first, and then the message itself,
      * but only if no subscriber rows remain. If these two statements were added in the reverse
      * order, the NOT EXISTS check would still see this user's row.
      */
     public void deleteflowMes(DBManager p_DBM,List msgIds,String PUserID)throws Exception{
        List vecUpdateMsgUserSQL = new ArrayList();
        try{
            String MsgID = "";
            for (int i=0;i<msgIds.size();i++){
                 MsgID = String.valueOf(Long.parseLong(msgIds.get(i).toString().trim()));
                 StringBuffer updateMsgUser = new StringBuffer("");
                 updateMsgUser.append("delete  wf_msg_user  where msgid= "+MsgID+"");
                 updateMsgUser.append(" and subscribeid = "+PUserID);
                 StringBuffer updateMsg = new StringBuffer("");
                 updateMsg.append("delete  wf_msg where  msgid= "+MsgID);
                 updateMsg.append(" and not exists (select 1 from wf_msg_user where wf_msg_user.msgid= "+MsgID+")");
                 
                 vecUpdateMsgUserSQL.add(updateMsgUser.toString());
                 vecUpdateMsgUserSQL.add(updateMsg.toString());
            }
            p_DBM.executeBatch(vecUpdateMsgUserSQL);
        }catch (SQLException e) {
            e.printStackTrace();
            // The log text in both handlers names updateMyMsgReadFlag.
            log.error("updateMyMsgReadFlag() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("updateMyMsgReadFlag() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }
     }

     /**
      * 根据消息id取得流程消息信息
      * @param p_DBM  DBManager
      * @param actualFlowID  消息id
      * @param actualStepID 未使用
      * @param umid  未使用
      * @param modeltype  工作方式，为2时不计算步骤延迟时间
      * @return WFinformVO 消息信息VO,查不到时为null
      * @throws Exception 其它异常.
      */

     public WFinformVO getmespending(DBManager p_DBM,int actualFlowID,int actualStepID,int umid,int modeltype) throws Exception{
         Vector p_Vec  = new Vector();
         DateUtil dg = new DateUtil();
         SimpleDateFormat simpleDate = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
         p_Vec = p_DBM.executeQueryVector3("select * from wf_msg where msgid="+actualFlowID);
         if(p_Vec != null){
             if(p_Vec.size() != 0){
                 Hashtable h =(Hashtable) p_Vec.get(0);
                 WFinformVO info = new WFinformVO();
                 // The (String) casts assume the row values are strings. Integer.parseInt throws
                 // NumberFormatException on a null or non-numeric column.
                 info.setDealperson((String)h.get("DEALPERSON"));
                 info.setDealpersonname(this.getusername(p_DBM,(String)h.get("DEALPERSON")));
                 info.setFlowenddate(DateUtil.convertStringToString((String)h.get("FLOWENDDATE")));
                 info.setFlowid(Integer.parseInt((String)h.get("FLOWID")));
                 info.setFlowname((String)h.get("FLOWNAME"));
                 info.setFlowstartdate(DateUtil.convertStringToString((String)h.get("FLOWSTARTDATE")));
                 info.setLimittime(Integer.parseInt((String)h.get("LIMITTIME")));
                 info.setLimittype(Integer.parseInt((String)h.get("LIMITTYPE")));
                 // When modeltype is 2, the overdue text and the step start date are left unset in
                 // the returned VO.
                 if(modeltype != 2){
                         // STEPSTARTDATE must match yyyy-MM-dd HH:mm:ss, or simpleDate.parse
                         // throws ParseException.
                         info.setLimittimeover(this.getDelaytime(Integer.parseInt((String)h.get("LIMITTYPE")),simpleDate.parse((String)h.get("STEPSTARTDATE")),Integer.parseInt((String)h.get("LIMITTIME"))));
                         info.setStepstartdate(DateUtil.convertStringToString((String)h.get("STEPSTARTDATE")));
                 }
                 info.setMsgid(Integer.parseInt((String)h.get("MSGID")));
                 info.setObjectid(Integer.parseInt((String)h.get("OBJECTID")));
                 info.setObjecttype(Integer.parseInt((String)h.get("OBJECTTYPE")));
                 info.setStepid(Integer.parseInt((String)h.get("STEPID")));
                 info.setStepname((String)h.get("STEPNAME"));
                 info.setObjflowid(Integer.parseInt((String)h.get("OBJFLOWID")));
                 info.setObjstepid(Integer.parseInt((String)h.get("OBJSTEPID")));
                 info.setModeltype(Integer.parseInt((String)h.get("USERMODE")));
                 return info;
             }else{
                 return null;
             }
         }else{
             return null;
         }
     }


     /**
      * userID is placed inside an IN list, so it may hold several comma-separated ids. The names
      * found are joined with commas, so three rows A, B and C give "A,B,C". A null or empty userID
      * returns "" without a query.
      */
     private String getusername(DBManager p_DBM,String userID) throws Exception{
         String username = "";
         Vector vec = new Vector();
         if(userID!=null && userID.length()>0){
            if(userID.length() > 0){
              vec = p_DBM.executeQueryVector1("select username from org_userinfo where userid in ("+userID+")");
              for(int i = 0;i < vec.size();i++){
                  username += vec.get(i);
                  if((i != vec.size()-1) && (vec.size() != 1)){
                        username += ",";
                 }
              }
         }
         }
         return username;
     }
     /**
      * Builds the text for how far the step has run past its limit. With limittype 0 the limit is
      * in days; with any other value it is in hours. The current time is taken from new Date().
      */
     public String getDelaytime(int limittype,Date begindate,int limittime){
         int minute1 = 0;
         int minute2 = 0;
         int minute = 0;
         String delaytime = "";
         Date date = new Date();                 //当前时间
         // Example with limittime 2, where DateUtil1.getDays returns 3 for "D", 77 for "H" and
         // 4630 for "M": minute = 1, minute1 = 77 - 48 - 24 = 5, and minute2 = 4630 - 2880 - 1440
         // - 300 = 10, giving "1天5小时10分钟".
         if(limittype == 0){
             //天
             minute = DateUtil1.getDays(begindate,date,"D")-limittime;
             //小时
             minute1 = DateUtil1.getDays(begindate,date,"H")-limittime * 24-minute * 24;
             //分钟
             minute2 =DateUtil1.getDays(begindate,date,"M")-limittime * 24 * 60 - minute * 24 * 60 - minute1 * 60;
             // If the days and hours are both zero or less, only minutes are returned. If only the
             // days are zero or less, only hours are returned. Otherwise the text has all three
             // units.
             if(minute <= 0 && minute1 <= 0){
                 return minute2+"分钟";
             }else if(minute <= 0 && minute1 > 0){
                 return minute1+"小时";
              }else{
                  return minute+"天"+minute1+"小时"+minute2+"分钟";
             }
         }else{
             //小时
             minute = DateUtil1.getDays(begindate,date,"H")-limittime;
             //分钟
             minute1 =DateUtil1.getDays(begindate,date,"M")- limittime*60 - minute * 60;//当前分钟数-限期步骤分钟数-多出的分钟数
             if(minute <= 0){                    //不大于1个小时
                 return minute1 + "分钟";
             }else{//大于1个小时
                 return minute + "小时" + minute1 + "分钟";
             }
         }
     }


}
