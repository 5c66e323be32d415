/*
 * Stores, lists and loads internal mail rows in the comm_mailbox table, and resolves user ids to
 * display names from org_userInfo. Each message lives as one row per mailbox owner: sending writes
 * one sender copy plus one row per receiver and copy recipient, while a draft is a single row. SQL
 * text is built by concatenation, with text passed through escapeSql and ids through sqlNumber.
 * addMail, saveMail and deleteMail append statements to the shared sqlBatch list and run it with
 * one executeBatch call. getMailList loads each row through getMailInfo, which calls getName, and
 * it sets pageTotal for the following getPageTotal call.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.mail.MailHandler;
import com.galnevia.business.utils.mail.MailInfo;
import com.galnevia.process.mywork.vo.MailVO;
import com.galnevia.process.org.vo.UserInfoVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class MailDAO {

    private static ILogger log = LoggerManager.getInstance().create(MailDAO.class.getName());
    
    /**
     * Holds the statements that addMail, saveMail and deleteMail append and pass whole to
     * dbManager.executeBatch; it is an instance field, so those calls on the same MailDAO object
     * share one list.
     */
    private List sqlBatch = new ArrayList();

    /**
     * Number of pages from the last getMailList call; it stays 0 until that method has run on this
     * instance.
     */
    private int pageTotal;

    public int getPageTotal() {
        return this.pageTotal;
    }

    /**
     * Ceiling division of a row count by the page size, e.g. 25 rows at 10 per page gives 25/10+1
     * = 3, while 20 rows gives exactly 2; a rowcount of 0 throws ArithmeticException.
     */
    private void setPageTotal(int rows, int rowcount) 
    {
        if ((rows % rowcount) == 0) 
        {
            this.pageTotal = (rows / rowcount);
        } 
        else 
        {
            this.pageTotal = (rows / rowcount + 1);
        }
    }

    // 转义SQL字符串常量中的单引号
    private static String escapeSql(String value) {
        // Doubles every single quote so the value stays inside its quoted SQL literal, e.g. O'Neil
        // becomes O''Neil.
        return value == null ? null : value.replace("'", "''");
    }

    // 将数字id转换为SQL数字常量
    private static String sqlNumber(Object value) {
        if (value == null) {
            return "null";
        }
        // Parsing through Long means only a whole number, after trimming, reaches the SQL text,
        // e.g. " 42 " becomes 42; anything else, including an empty string, throws
        // NumberFormatException.
        return String.valueOf(Long.parseLong(value.toString().trim()));
    }

    /**
     * <ul>
     *   <li>@param: DBManager dbManager</li>
     *   <li>@param: String userID 逗号分开的userid</li>
     *   <li>@return: 按用户id查询到用户名</li>
     * </ul>
     * @throws Exception 
     */
    public String getName(DBManager dbManager, String userID) throws Exception 
    {
        // An empty id list yields an empty name without any query.
        if (userID.equals("")) {
            return "";
        }
        
        String name = "";
        String sql = "";
        try {
            // Runs one query per id, so the cost grows with the number of ids; an id with no
            // matching user row adds nothing to the result.
            String[] userarray = userID.split(",");

            for (int i = 0; i < userarray.length; ++i) {
                sql = "select userName,employeeCode from org_userInfo where userID="
                        + sqlNumber(userarray[i]);

                Iterator it = dbManager.executeQueryVector3(sql.toString()).iterator();
                if (it.hasNext()) {
                    Hashtable acitvity =  (Hashtable) it.next();
                    String user = acitvity.get("userName".toUpperCase()).toString();
                    String employeeCode = acitvity.get("employeeCode".toUpperCase()).toString();                
                    // The separator is dropped only for the first name actually found, so ids 3,7
                    // resolving to Ann with code E01 and Bob with an empty code give
                    // "Ann(E01),Bob".
                    String dubhao = ",";
                    if (name.equals("")) {
                        dubhao = "";
                    }
                    if (!employeeCode.equals("")) {
                        employeeCode = "(" + employeeCode + ")";
                    }
                    name += dubhao+ user + employeeCode;
                }
            }
        }
        catch (SQLException e) {
            log.error("getName() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            // Every failure, including a NumberFormatException from sqlNumber, reaches the caller
            // as a plain Exception carrying only the message, after the failing SQL has been
            // logged.
            throw new Exception(e.getMessage());
        }
        catch (Exception e) {
            log.error("getName() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        return name;
    }

    // 将逗号分开的id字符串拆分为列表
    private List getIDList(String IDListstr) {
        List list = new ArrayList();

        // An empty string gives an empty list rather than a list holding one empty id, which
        // sqlNumber would reject later.
        if (IDListstr.equals(""))
        {
            return list;
        }
        
        // String.split drops trailing empty entries, so "3,7," yields two ids, while an empty
        // entry in the middle is kept.
        String[] ids = IDListstr.split(",");
        for (int i = 0; i < ids.length; i++) {
            list.add(ids[i]);
        }
        return list;
    }

    /**
     * <ul>
     *   <li>@param: status: 发件箱范围：0发件箱，1收件箱，2草稿箱，3回收站</li>
     *   <li>@return: 按条件查询邮件列表</li>
     * </ul>
     * @throws Exception 
     */
    public List getMailList(DBManager dbManager, String userID,
            int status, int currentpage, int rows) throws Exception 
    {
        List mailList = new ArrayList();
        // Parsing the user id once up front means a non-numeric id throws before any query runs.
        String userIDSql = sqlNumber(userID);
        String sql = "select mailID from comm_mailbox where userID="
                + userIDSql + " and status=" + status + " order by editDate desc";

        try {

            // The page query returns only mailIDs, and each one is then loaded in full by
            // getMailInfo, so one page costs one query per row plus four name lookups per row.
            Iterator acitviti = dbManager.executeQueryVector4(sql.toString(),
                    currentpage, rows).iterator();
           
            MailVO mailinfovo = null;

            while (acitviti.hasNext()) 
            {
                mailinfovo = null;
                Hashtable value =  (Hashtable) acitviti.next();
                mailinfovo = this.getMailInfo(dbManager,value.get("mailID".toUpperCase()).toString());
                mailList.add(mailinfovo);
            }

            // Counts all rows for the same user and status so pageTotal covers the whole mailbox,
            // not only the page just read.
            sql = "select count(mailID) as cnt from comm_mailbox where userID=" + userIDSql + " and status=" + status;
            int pagetotal = dbManager.executeQueryInt(sql);
            // rows is also the page size here, so a call with rows 0 fails at this point, after
            // the page has already been loaded.
            this.setPageTotal(pagetotal,rows);
        }
        catch (SQLException e) {
            log.error("getMailList() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        catch (Exception e) {
            log.error("getMailList() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }

        return mailList;
    }

    /**
     * <ul>
     *   <li>@param: mailID</li>
     *   <li>@return: 根据邮件ID返回邮件信息</li>
     * </ul>
     * @throws Exception 
     */
    public MailVO getMailInfo(DBManager dbManager, String mailID)throws Exception 
    {
        List infoList = new ArrayList();
        // When no row matches the id, this MailVO is returned with its default values rather than
        // null.
        MailVO mailvo = new MailVO();
        DateUtil dateutil = new DateUtil();
        String sql = "select mailID,message,title,status,sender,receiver,copy,"
                + "isRead,userID,editDate,opt from comm_mailbox where mailID="
                + sqlNumber(mailID);
        try 
        {
            Iterator acitviti = dbManager.executeQueryVector3(sql.toString()).iterator();

            if (acitviti.hasNext()) 
            {
                Hashtable value =  (Hashtable) acitviti.next();
                
                mailvo.setMailID(Long.parseLong(value.get("mailID".toUpperCase()).toString()));
                mailvo.setMessage(value.get("message".toUpperCase()).toString());
                mailvo.setTitle(value.get("title".toUpperCase()).toString());
                mailvo.setStatus(Integer.parseInt(value.get("status".toUpperCase()).toString()));
                mailvo.setSender(value.get("sender".toUpperCase()).toString());
                mailvo.setReceiver(value.get("receiver".toUpperCase()).toString());
                mailvo.setCopy(value.get("copy".toUpperCase()).toString());
                mailvo.setIsRead(Integer.parseInt(value.get("isRead".toUpperCase()).toString()));
                mailvo.setUserID(Long.parseLong(value.get("userID".toUpperCase()).toString()));
                // The column keys are upper-cased because the row maps returned by DBManager are
                // read with upper-case column names.
                mailvo.setEditDate(DateUtil.convertStringToString(value.get("editDate".toUpperCase()).toString()));

                // 获取将条件id转换用户姓名和emplyeecode
                mailvo.setSenderName(this.getName(dbManager,mailvo.getSender()));
                mailvo.setReceiverName(this.getName(dbManager,mailvo.getReceiver()));
                mailvo.setCopyName(this.getName(dbManager,mailvo.getCopy()));
                mailvo.setUserName(this.getName(dbManager,String.valueOf(mailvo.getUserID())));
                // opt is cast instead of calling toString, unlike the other columns.
                mailvo.setOpt((String) value.get("OPT"));

                infoList.add(mailvo);
            }
        }
        catch (SQLException e) 
        {
            log.error("getMailInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        catch (Exception e) 
        {
            log.error("getMailInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        return mailvo;
    }

    /**
     * <ul>
     *   <li>@param: MailVO mailvo,String senderID</li>
     *   <li>@return: 发送新邮件到发件箱</li>
     * </ul>
     * @throws Exception 
     */
    public void addMail(DBManager dbManager, MailVO mailvo, String senderID) throws Exception {

        StringBuffer sql = new StringBuffer();
        // Receivers and copy recipients are merged into one list, and each entry gets its own
        // inbox row, so a user listed in both gets two rows.
        List receiverlist = this.getIDList((mailvo.getReceiver()));
        receiverlist.addAll(this.getIDList(mailvo.getCopy()));
        UIDGenerator geu = new UIDGenerator();
        DateUtil dateutil = new DateUtil();
        String date = dateutil.convertDateToString(new Date());
        long temp = 0;
        try {

            // 做清除 草稿箱 操作
            if (mailvo.getMailID() != 0) {
                // Putting the draft delete in the same batch as the inserts means sending a draft
                // removes it in the same executeBatch call; only rows with status 2 can match.
                String delsql = "delete from comm_mailbox where status=2 and mailID="
                        + mailvo.getMailID();
                sqlBatch.add(delsql);
            }

            // Reserves one id for the sender copy plus one per recipient.
            int countId = receiverlist.size() + 1;
            // The arithmetic treats the returned value as the highest of countId consecutive ids,
            // e.g. a result of 110 with countId 3 gives 108 for the sender copy, then 109 and 110
            // for the two recipients.
            temp = geu.getNewID(dbManager,"mailid",countId) - countId + 1;

            // 保存邮件到发件箱。
            sql.append("insert into comm_mailbox (mailID,message,title,status,sender,"
                    + "receiver,copy,isRead,userID,editDate,opt)");
            sql.append(" values (");
            sql.append(String.valueOf(temp));
            sql.append(",'" + escapeSql(mailvo.getMessage()) + "'");
            sql.append(",'" + escapeSql(mailvo.getTitle()) + "'");
            // The sender copy gets status 0 (outbox) and isRead 0, and its userID is the sender,
            // so it appears in the sender's outbox.
            sql.append(",0");
            sql.append(",'" + escapeSql(senderID) + "'");
            sql.append(",'" + escapeSql(mailvo.getReceiver()) + "'");
            sql.append(",'" + escapeSql(mailvo.getCopy()) + "'");
            sql.append(",0");
            sql.append("," + sqlNumber(senderID));
            sql.append("," + dateutil.convertDate(date) + "");
            sql.append("," + sqlNumber(mailvo.getOpt()));
            sql.append(")");
            sqlBatch.add(sql.toString());

            for (int i = 0; i < receiverlist.size(); i++) 
            {
                temp = temp + 1;
                sql = new StringBuffer();
                sql.append("insert into comm_mailbox (mailID,message,title,status,sender,"
                        + "receiver,copy,isRead,userID,editDate,opt)");
                sql.append(" values (");
                sql.append(String.valueOf(temp));
                sql.append(",'" + escapeSql(mailvo.getMessage()) + "'");
                sql.append(",'" + escapeSql(mailvo.getTitle()) + "'");
                // Each recipient row gets status 1 (inbox) and isRead 1, which updateIsRead later
                // sets to 0, and its userID is the recipient, so the row lands in that user's
                // inbox.
                sql.append(",1");
                sql.append(",'" + escapeSql(senderID) + "'");
                sql.append(",'" + escapeSql(mailvo.getReceiver()) + "'");
                sql.append(",'" + escapeSql(mailvo.getCopy()) + "'");
                sql.append(",1");
                sql.append("," + sqlNumber(receiverlist.get(i)));
                sql.append("," + dateutil.convertDate(date) + "");
                sql.append("," + sqlNumber(mailvo.getOpt()));
                sql.append(")");
                sqlBatch.add(sql.toString());
            }
            dbManager.executeBatch(sqlBatch);
            // External mail is sent only after the batch has run, so a failure here still raises
            // an Exception even though the mailbox rows are already written.
            sendMail(dbManager, mailvo, receiverlist);

        }
        catch (SQLException e) 
        {
            log.error("addMail() [message]:" + e.getMessage()+ " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        catch (Exception e) 
        {
            log.error("addMail() [message]:" + e.getMessage()+ " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * <ul>
     *   <li>@param: mailvo</li>
     *   <li>@param: receiverlist</li>
     *   <li>@return: 发送邮件到用户email</li>
     * </ul>
     * @throws Exception 
     */
    private void sendMail(DBManager dbManager, MailVO mailvo, List receiverlist) throws Exception 
    {
        List receiver;
        // External delivery happens only when opt is exactly "1"; any other value, including null,
        // leaves the mail internal.
        if ("1".equals(mailvo.getOpt())) 
        {
            MailHandler sendmail = MailHandler.createMailHandler();
            receiver = new ArrayList();
            for (int i = 0; i < receiverlist.size(); i++) 
            {
                MailInfo mailinfo = new MailInfo();
                // Each recipient gets a separate MailInfo with a fixed prefix on the subject.
                mailinfo.setTitle("[VISUALPROJECT]" + mailvo.getTitle());
                mailinfo.setContent(mailvo.getMessage());
                // The recipient entry is passed as the user id string; the MailHandler call
                // receives dbManager along with the list.
                mailinfo.setTo(String.valueOf(receiverlist.get(i)));
                receiver.add(mailinfo);
            }
            sendmail.sendMail(dbManager, receiver);
        }
    }

    /**
     * <ul>
     *   <li>@param: deletelist</li>
     *   <li>@return: 删除邮件，当status不为2或3时，进入垃圾箱，当status=2或3时，删除邮件</li>
     * </ul>
     * @throws Exception 
     */
    public int deleteMail(DBManager dbManager, List deletelist, int status) throws Exception 
    {
        String delSql = "";
        try 
        {
            // Drafts (2) and items already in the recycle bin (3) are deleted for good, while mail
            // in any other status is moved to the recycle bin by setting status 3.
            if (status == 3 || status == 2) 
            {
                delSql = "delete from comm_mailbox where mailID=";
            } 
            else 
            {
                delSql = "update comm_mailbox set status=3 where mailID=";
            }

            for (int i = 0; i < deletelist.size(); i++) {
                // Each id goes through sqlNumber, so one non-numeric entry aborts the call before
                // executeBatch runs.
                sqlBatch.add(delSql + sqlNumber(deletelist.get(i)));
            }

            // The return value is the length of the array executeBatch returns for the whole
            // batch.
            return dbManager.executeBatch(sqlBatch).length;
        } 
        catch (SQLException e) 
        {
            log.error("deleteMail() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + delSql);
            throw new Exception(e.getMessage());
        } 
        catch (Exception e) 
        {
            log.error("deleteMail() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + delSql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * <ul>
     *   <li>@param: mailID</li>
     *   <li>@return: 将邮件标记为已读</li>
     * </ul>
     * @throws Exception 
     */
    public void updateIsRead(DBManager dbManager,String mailID) throws Exception
    {
        String sql = "";
        try {
            // In this table isRead 0 means read; new inbox rows are written with 1.
            sql = "update comm_mailbox set isRead=0 where mailID="
                    + sqlNumber(mailID);
            dbManager.update(sql);
        }
        catch (SQLException e) {
            log.error("updateIsRead() [message]:" + e.getMessage()+ " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }
    
    public void unread(DBManager dbManager,String mailID) throws Exception
    {
        String sql = "";
        try {
            // Setting isRead back to 1 returns the row to the unread state that addMail gives new
            // inbox rows.
            sql = "update comm_mailbox set isRead=1 where mailID="
                    + sqlNumber(mailID);
            dbManager.update(sql);
        }
        catch (SQLException e) {
            // The log line reuses the updateIsRead() label, so errors from both methods appear
            // under that name.
            log.error("updateIsRead() [message]:" + e.getMessage()+ " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * <ul>
     *   <li>@param: userName</li>
     *   <li>@param: loginName</li>
     *   <li>@return: 查询 用户id,用户名，登录名，员工ID</li>
     * </ul>
     * @throws Exception 
     */
    public List getUserList(DBManager dbManager, String userName, String loginName)
            throws Exception {

        List userList = new ArrayList();
        StringBuffer sql = new StringBuffer();

        sql.append("select userID,userName,loginName,employeeCode,description from org_userInfo");
        // Both filters are prefix matches, so empty strings match every user; rows with a nonzero
        // delflag or offlineusr are left out.
        sql.append(" where delflag=0 and offlineusr=0 and userName like '"
                + escapeSql(userName)
                + "%' and loginName like '"
                + escapeSql(loginName)
                + "%' order by userName");

        try {
            Iterator acitviti = dbManager.executeQueryVector3(sql.toString()).iterator();
            UserInfoVO userinfovo = null;

            while (acitviti.hasNext()) 
            {
                Hashtable value =  (Hashtable) acitviti.next();
                userinfovo =  new UserInfoVO();
                // userID is parsed as an int here, whereas the mailbox code treats user ids as
                // long.
                userinfovo.setUserID(Integer.parseInt(value.get("userID".toUpperCase()).toString()));
                userinfovo.setUserName(value.get("userName".toUpperCase()).toString());
                userinfovo.setLoginName(value.get("loginName".toUpperCase()).toString());
                userinfovo.setEmployeeCode(value.get("employeeCode".toUpperCase()).toString());
                userinfovo.setDescription(value.get("description".toUpperCase()).toString());
                userList.add(userinfovo);
            }
        }
        catch (SQLException e) 
        {
            log.error("getUserList() [message]:" + e.getMessage() + " [String]:"
                            + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        return userList;
    }

    /**
     * <ul>
     *   <li>@param: MailVO mailvo,String senderID</li>
     *   <li>@return: 保存新邮件到草稿箱</li>
     * </ul>
     * @throws Exception 
     */
    public void saveMail(DBManager dbManager,MailVO mailvo, String senderID)
            throws Exception {

        // Saves a draft with status 2. As in addMail, the delete is limited to drafts. The new
        // row always gets a fresh id, so a re-saved draft changes its mailID.
        StringBuffer sql = new StringBuffer();
        UIDGenerator geu = new UIDGenerator();
        DateUtil dateutil = new DateUtil();
        String date = dateutil.convertDateToString(new Date());
        
        try {

            // 做清除 草稿箱 操作
            if (mailvo.getMailID() != 0) {
                String delsql = "delete from comm_mailbox where status=2 and mailID="
                        + mailvo.getMailID();
                sqlBatch.add(delsql);
            }

            // A draft needs a single id, so the one-argument getNewID form is used.
            long temp = geu.getNewID(dbManager,"mailid");
          
            sql.append("insert into comm_mailbox (mailID,message,title,status,sender,"
                    + "receiver,copy,isRead,userID,editDate,opt)");
            sql.append(" values (");
            sql.append(String.valueOf(temp));
            sql.append(",'" + escapeSql(mailvo.getMessage()) + "'");
            sql.append(",'" + escapeSql(mailvo.getTitle()) + "'");
            // Status 2 marks the row as a draft; isRead 0 and userID set to the sender keep it in
            // the sender's drafts, and no external mail is sent.
            sql.append(",2");
            sql.append(",'" + escapeSql(senderID) + "'");
            sql.append(",'" + escapeSql(mailvo.getReceiver()) + "'");
            sql.append(",'" + escapeSql(mailvo.getCopy()) + "'");
            sql.append(",0");
            sql.append("," + sqlNumber(senderID));
            sql.append("," + dateutil.convertDate(date) + "");
            sql.append("," + sqlNumber(mailvo.getOpt()));
            sql.append(")");
            sqlBatch.add(sql.toString());
            // The delete of the old draft and the new insert go to executeBatch in one call, so
            // they run together.
            dbManager.executeBatch(sqlBatch);
        }
        catch (SQLException e) 
        {
            log.error("saveMail() [message]:" + e.getMessage()
                            + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        catch (Exception e) 
        {
            log.error("saveMail() [message]:" + e.getMessage()
                            + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }
}
