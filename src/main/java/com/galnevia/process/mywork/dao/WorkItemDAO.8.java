package com.galnevia.process.mywork.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ViewFilterUtil;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.workflow.vo.VariVO;
import com.galnevia.web.action.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.struts.upload.FormFile;

/**
 * Data access for work item remarks, status changes, attached files and lookups.
 */
public class WorkItemDAO {
    private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());

    private DBManager dbm;

    private static final String[] FILE_SORT_FIELDS = {"fileinfoid", "originalfilename",
            "remark", "uploadtime", "uploaduser", "filesize", "parentpath"};

    private static String escapeLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    private static String toQuotedList(Iterable<?> values) {
        StringBuilder sb = new StringBuilder();
        for (Object o : values) {
            String v = String.valueOf(o).trim();
            if (v.length() > 1 && v.startsWith("'") && v.endsWith("'")) {
                v = v.substring(1, v.length() - 1);
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("'").append(escapeLiteral(v)).append("'");
        }
        return sb.toString();
    }

    private static boolean isFileSortField(String field) {
        for (String f : FILE_SORT_FIELDS) {
            if (f.equalsIgnoreCase(field)) {
                return true;
            }
        }
        return false;
    }

    public void uptWorkItemRemark(WorkItemFormVO vo,int userID)
            throws Exception {

        List<String> list = new ArrayList<String>();
        try {
            WorkItemRemarkVO remarkVO = vo.getRemark();
            list.addAll(addRemarkSql(remarkVO,vo.getEntityID()));
            if(!remarkVO.getUserFieldName().equals("")){
                Date opDate = new Date();
                StringBuilder sql = new StringBuilder();
                sql.append("update ");
                sql.append(EntityUtils.getTableName(vo.getEntityID()));
                sql.append(" set ");
                sql.append("modifyperson = [modifyperson],");
                sql.append("modifydate = [modifydate],");
                sql.append("assigndate = [assigndate],");
                sql.append("[fieldName] = '[fieldValue]'");
                sql.append(" where id = [id]");

                String sqlStr = sql.toString().replace("[id]", String
                        .valueOf(vo.getWorkItemID()))
                        .replace("[fieldName]",
                                String.valueOf(remarkVO.getUserFieldName()))
                        .replace("[fieldValue]",
                                escapeLiteral(remarkVO.getUserID()))
                        .replace("[modifyperson]", String.valueOf(userID))
                        .replace("[modifydate]", DateUtil.convertDate(opDate));
                // an unassigned item ("0") gets an empty assign date
                if (remarkVO.getUserFieldName().equals("assignto")) {
                    if(remarkVO.getUserID().equals("0")){
                        sqlStr = sqlStr.replace("[assigndate]","''");
                    }else{
                        sqlStr = sqlStr.replace("[assigndate]", DateUtil
                            .convertDate(opDate));
                    }
                } else {
                    sqlStr = sqlStr.replace("[assigndate]", "assigndate");
                }
                list.add(sqlStr);
            }

            dbm.executeBatch(list);

        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }

    public String getWorkItemRemark(int entityID,int workItemID)
            throws Exception {
        String resultStr = "";
        List result = getRemark(dbm,entityID,workItemID);
        resultStr = concatArr(result,"\n");
        return resultStr;
    }
    /**
     * 根据workItemID，获取当前工作项的状态
     * @param workItemID
     * @return
     * @throws Exception
     */
    public String getWorkItemStat(int entityID, int workItemID)
            throws Exception {
        String statCode = "";
        StringBuffer sql = new StringBuffer();
        try {
            statCode = dbm.executeQueryString("select objstat from "
                    + EntityUtils.getTableName(entityID) + " where id=" + workItemID);

        } catch (Exception e) {
            log.info("Erroe occur while getchangeID:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }

        return statCode;
    }

    /**
     * 获取能使用的变更
     * @param workItemID
     * @return
     * @throws Exception
     */
    public List getChangeStat(int entityID,int workItemID)
            throws Exception {
        List resList = new ArrayList(0);
        Hashtable result;
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT variid, variname, startstatid,arrivestatid");
        sql.append(" FROM workprocess_vari w WHERE objectid = '" + entityID + "'");
        sql.append(" AND delflag = 0 AND startstatid = (SELECT objstat FROM "+EntityUtils.getTableName(entityID)+" WHERE ID = '");
        sql.append(workItemID).append("')");
        sql.append(" AND variid IN (SELECT variid FROM workprocess_type_vari wt WHERE objectid = '" + entityID + "'");
        sql.append(" AND classid = (SELECT objtype FROM "+EntityUtils.getTableName(entityID)+" WHERE ID = '").append(
            workItemID).append("'))");

        try {
            Vector resVec = dbm.executeQueryVector3(sql.toString());
            for (Iterator iter = resVec.iterator(); iter.hasNext();) {
                result = (Hashtable) iter.next();
                VariVO vo = new VariVO();
                vo.setVariid(Integer.parseInt(result.get("VARIID").toString()));
                vo.setVariname(result.get("VARINAME").toString());
                vo.setArrivestatid(Integer.parseInt(result.get("ARRIVESTATID").toString()));
                resList.add(vo);
            }

        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        return resList;
    }
    /**
     * 根据工作项类型，取得所有的该类型所对应的状态STATID
     * @return
     * @throws Exception
     */
    public List getStatListByType(int entityID,int objectType)
            throws Exception {
        List resultList = new ArrayList(0);
        Hashtable result = null;
        String startstatid = "";
        String arrivestatid = "";

        StringBuffer sql = new StringBuffer();

        sql
                .append(
                        "select variname,startstatid,arrivestatid from WORKPROCESS_TYPE_VARI wtv, WORKPROCESS_VARI wv")
                .append(" where wtv.objectid = ").append(entityID).append(
                        " and wtv.classid = ").append(objectType).append(" and wv.objectid = wtv.objectid and wv.variid = wtv.variid");

        try {
            Vector resVector = dbm.executeQueryVector3(sql.toString());
            for (Iterator iterator = resVector.iterator(); iterator.hasNext();) {
                result = (Hashtable) iterator.next();
                startstatid = result.get("startstatid".toUpperCase()).toString();
                arrivestatid = result.get("arrivestatid".toUpperCase()).toString();
                if(!resultList.contains(startstatid)) {
                    resultList.add(startstatid);
                }
                if(!resultList.contains(arrivestatid)) {
                    resultList.add(arrivestatid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        return resultList;
    }

    /*
     * 更新工作项状态。需要在状态运行表中加入一条数据，并要更新开始日期和结束日期
     */
    public void uptWorkItemStat(int entityID,int workItemID, int newStatID, int userID,
            String opResult, int assignTo,String opCont,String opName)
            throws Exception {
        try {

            List<String> list = new ArrayList<String>();
            StringBuffer sql = null;
            Date opDate = new Date();

            sql = new StringBuffer();
            sql
                    .append(
                            "insert into workitem_stat_user(objectid,workitemid,statid,userid)")
                    .append(" select ").append(entityID).append(",").append(
                            workItemID).append(",").append("objstat").append(
                            ",").append(userID).append(" from ").append(
                            EntityUtils.getTableName(entityID)).append(" where id=").append(
                            workItemID);
            list.add(sql.toString());

            // 修改状态数据到状态运行表中。
            sql = new StringBuffer();
            sql.append("select max(startDate) from workitem_").append(entityID)
                    .append("_stat where itemid=").append(workItemID);
            Date sDate = DateUtil.convertStringToDate(dbm.executeQueryString(sql
                    .toString()));
            if (sDate.after(opDate)) {
                opDate = sDate;
            }
            
            sql = new StringBuffer();
            sql.append("update ");
            sql.append(EntityUtils.getTableNameHeader(entityID)).append("_[xxx]");
            sql.append(" set ");
            sql.append("modifydate").append(" = ").append(DateUtil.convertDate(new Date()));
            sql.append(",modifyperson = '").append(userID).append("',");
            sql.append("assignto = '[assignto]',");
            sql.append("assigndate = [assigndate],");
            sql.append("[fieldName] = '[fieldValue]'");
            sql.append(" where id = [id]");
            
            String sqlStr = sql.toString().replace("[xxx]", String.valueOf(entityID))
            		.replace("[id]", String.valueOf(workItemID))
                    .replace("[fieldName]", "objstat")
                    .replace("[fieldValue]", String.valueOf(newStatID))
                    .replace("[assignto]", String.valueOf(assignTo));
            
            if (assignTo == 0) {
                sqlStr = sqlStr.replace("[assigndate]", "''");
            } else {
                sqlStr = sqlStr.replace("[assigndate]", DateUtil.convertDate(opDate));
            }

            list.add(sqlStr);
            log.info("变更工作项状态[sql]："+sqlStr);
            int statFlag = dbm.executeQueryInt("select flag from workprocess_stat where objectid="+entityID+" and statid="+newStatID);
            if(statFlag == 2){
                //结束流程，结束流程时，需要将当前流程的finishdate结束
                sql = new StringBuffer();
                sql.append("update workitem_").append(entityID).append("_stat");
                sql.append(" set finishdate=").append(
                        DateUtil.convertDate(opDate));
                sql.append(" where finishdate is null and itemid=").append(workItemID);
                list.add(sql.toString());
                
                Calendar cal = Calendar.getInstance();
                cal.setTime(opDate);
                cal.add(Calendar.SECOND, 1);
                opDate = cal.getTime();
                sql = new StringBuffer();
                sql.append("insert into workitem_").append(entityID)
                        .append("_stat(itemid, objstat, startdate, finishdate) values(");
                sql.append(workItemID).append(",").append(newStatID);
                sql.append(",").append(DateUtil.convertDate(opDate)).append(",")
                        .append(DateUtil.convertDate(opDate)).append(")");
                list.add(sql.toString());
            }else{

                sql = new StringBuffer();
                sql.append("update workitem_").append(entityID).append("_stat");
                sql.append(" set finishdate=").append(
                        DateUtil.convertDate(opDate));
                sql.append(" where finishdate is null and itemid=").append(workItemID);
                list.add(sql.toString());
    
                Calendar cal = Calendar.getInstance();
                cal.setTime(opDate);
                cal.add(Calendar.SECOND, 1);
                opDate = cal.getTime();
                sql = new StringBuffer();
                sql.append("insert into workitem_").append(entityID)
                        .append("_stat(itemid, objstat, startdate, finishdate) values(");
                sql.append(workItemID).append(",").append(newStatID);
                sql.append(",").append(DateUtil.convertDate(opDate)).append(",null)");
                list.add(sql.toString());
            }

            WorkItemRemarkVO remark = new WorkItemRemarkVO();
            remark.setItemID(workItemID);
            remark.setRemark(opCont);
            remark.setOpUser(userID + "");
            remark.setOpName(opName);
            remark.setOpResult("");
            list.addAll(addRemarkSql(remark,entityID));

            dbm.executeBatch(list);
            
        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }

    /**
     * 取得所有的文件列表。
     * 
     * @throws Exception
     */
    public List getWorkItemFile(int entityID,int workItemID, int pageIndex, int pageSize,
            String sortField, String sortOrder) throws Exception {

        List resList = new ArrayList(0);
        Hashtable result;
        FIleInfoVO _FIleInfoVO;
        StringBuffer sql = new StringBuffer();
        sql
                .append(
                        "SELECT fileinfoid, originalfilename,remark, uploadtime,")
                .append(
                        " (select userName from org_userInfo where userid = uploaduser) as uploaduser, filesize, parentpath")
                .append(" FROM ").append(EntityUtils.getTableName(entityID)).append("_fileinfo where itemid = '")
                .append(workItemID).append("'");

        // copy without ordering, used for the row count
        StringBuffer sql2 = new StringBuffer();
        sql2.append(sql);

        if (!sortField.equals("") && isFileSortField(sortField)) {
            sql.append(" order by ").append(sortField).append(" ").append(
                    sortOrder != null && "desc".equalsIgnoreCase(sortOrder.trim()) ? "desc" : "asc");
        } else {
            sql.append(" order by fileinfoid");
        }

        try {
            String filePath = "";
            try {
                filePath = Environment.getInstance().getParameter(
                        "FileManagerPath").getValue();
            } catch (SystemConfigException e1) {
                e1.printStackTrace();
            }

            Vector resVec = dbm.executeQueryVector4(sql.toString(), pageIndex,
                    pageSize);

            for (Iterator iter = resVec.iterator(); iter.hasNext();) {
                result = (Hashtable) iter.next();
                _FIleInfoVO = new FIleInfoVO();
                _FIleInfoVO.setFileinfoid(Integer.parseInt(result.get("FILEINFOID").toString()));
                _FIleInfoVO.setOriginalFileName(result.get("ORIGINALFILENAME").toString());
                _FIleInfoVO.setRemark(result.get("REMARK").toString());
                _FIleInfoVO.setUploadTime(result.get("UPLOADTIME").toString());
                _FIleInfoVO.setUploadUserName(result.get("UPLOADUSER").toString());
                _FIleInfoVO.setFilesize(result.get("FILESIZE").toString());
                _FIleInfoVO.setParentpath(filePath
                        + result.get("PARENTPATH").toString());
                resList.add(_FIleInfoVO);
            }

            StringBuffer rowTotalSql = new StringBuffer();
            rowTotalSql.append("select count(*) as rowTotal from (").append(
                    sql2.toString()).append(")");
            setPageTotal(dbm.executeQueryInt(rowTotalSql.toString()), pageSize);
        } catch (Exception e) {
            throw e;
        }
        return resList;
    }

    /**
     * 取得所有的文件数量。
     * 
     * @throws Exception
     */
    public int getWorkItemFileCount(int entityID,int workItemID) throws Exception {

        int resCount = 0;
        StringBuffer sql = new StringBuffer();
        sql
            .append(
                    "SELECT count(FILEINFOID) as fileCount FROM "+EntityUtils.getTableName(entityID)+"_fileinfo where itemid = '")
            .append(workItemID).append("'");
        try {

            resCount = dbm.executeQueryInt(sql.toString());

        } catch (Exception e) {
            throw e;
        }
        return resCount;
    }
    
    
    public void addWorkItemFile(int entityID, int workItemID, FIleInfoVO vo, FormFile file, String filePath) throws Exception {

        try {
            StringBuffer sql = new StringBuffer();
            int checkResult = dbm.executeQueryInt("select count(*) from "+EntityUtils.getTableName(entityID)+"_fileinfo where itemid = "+workItemID+" and originalfilename='"+escapeLiteral(vo.getOriginalFileName())+"'");
            if(checkResult > 0){
                throw new Exception("文件名称重复");
            }

            File _file = new File(filePath + vo.getParentpath());
            if (!_file.exists()) {
                _file.mkdirs();
            }
            _file = new File(filePath + vo.getParentpath() + "/" + vo.getOriginalFileName());

            FileOutputStream fo = null;
            fo = new FileOutputStream(_file);
            InputStream in = file.getInputStream();
            int d = -1;

            while ((d = in.read()) != -1) {
                fo.write(d);
            }

            in.close();
            fo.close();

            sql = new StringBuffer();
            int fileinfoID = (int)new UIDGenerator().getNewID(dbm,"fileinfoid");
            vo.setFileinfoid(fileinfoID);

            sql.append("insert into "+EntityUtils.getTableName(entityID)+"_fileinfo(itemid,originalFileName,Remark,UploadTime,UploadUser,fileinfoid,");
            sql.append("parentpath,filesize) values (");
            sql.append("'").append(workItemID).append("',");
            sql.append("'").append(escapeLiteral(vo.getOriginalFileName())).append("',");
            sql.append("'").append(escapeLiteral(vo.getRemark())).append("',");
            sql.append(DateUtil.convertDate(new Date())).append(",");
            sql.append("'").append(escapeLiteral(vo.getUploadUser())).append("',");
            sql.append("'").append(vo.getFileinfoid()).append("',");
            sql.append("'").append(escapeLiteral(vo.getParentpath())).append("',");
            sql.append("'").append(escapeLiteral(vo.getFilesize())).append("'");
            sql.append(")");

            dbm.insert(sql.toString());

        } catch (Exception e) {
            throw e;
        }
    }

    public void delWorkItemFile(int entityID,int workItemID, List fileInfoIDs)
            throws Exception {
        StringBuffer sql = null;
        try {

            String filePath = Environment.getInstance().getParameter(
                    "FileManagerPath").getValue();
            for (int i = 0; i < fileInfoIDs.size(); i++) {
                String docInfoID = fileInfoIDs.get(i).toString();
                String pathStr = "";
                Vector dbVec = dbm.executeQueryVector3("select parentPath , originalfilename from "+EntityUtils.getTableName(entityID)+"_fileinfo where itemid = '"
                        + workItemID + "' and fileinfoid='" + escapeLiteral(docInfoID) + "'");
                for (Iterator iter = dbVec.iterator(); iter.hasNext();) {
                    Hashtable result = (Hashtable) iter.next();
                    pathStr = result.get("PARENTPATH").toString() + "/"
                        + result.get("ORIGINALFILENAME").toString();
                }
                File _file = new File(filePath + pathStr);
                if (_file.exists()) {
                    _file.delete();
                }
            }

            sql = new StringBuffer();
            sql.append("delete ");
            sql.append(EntityUtils.getTableName(entityID)).append("_fileinfo");
            sql.append(" where ");
            sql.append(
                    "itemid = " + workItemID + " and").append(
                    " fileinfoid in (" + toQuotedList(fileInfoIDs) + ")");

            dbm.delete(sql.toString());

        } catch (Exception e) {
            throw e;
        }
    }

    private void delItemFile(int entityID,int workItemID) throws Exception {

        StringBuffer sql = new StringBuffer();

        try {

            String filePath = Environment.getInstance().getParameter(
                    "FileManagerPath").getValue();
            sql
                    .append(
                            "select fileinfoid,parentPath , originalfilename from ").append(
                            EntityUtils.getTableName(entityID)).append("_fileinfo where itemid = '").append(
                            workItemID).append("'");
            Vector dbVec = dbm.executeQueryVector3(sql.toString());

            for (Iterator iter = dbVec.iterator(); iter.hasNext();) {
                Hashtable result = (Hashtable) iter.next();
                String pathStr = result.get("PARENTPATH").toString() + "/"
                        + result.get("ORIGINALFILENAME").toString();
                File _file = new File(filePath + pathStr);
                if (_file.exists()) {
                    _file.delete();
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 根据状态编号，取得状态名称
     * 
     * @param entityID
     * @param objStat
     * @return
     * @throws Exception
     */
    public String getStatName(int entityID, int objStat)
            throws Exception {
        String statName = "";
        StringBuffer sql = new StringBuffer();
        try {
            // 取得statName
            statName = dbm.executeQueryString("select statname from WORKPROCESS_STAT where objectid='" + entityID
                    + "' and statid = '" + objStat + "' and delflag = 0");

        } catch (Exception e) {
            log.info("Erroe occur while getchangeID:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }

        return statName;
    }

    public String getStatByType(int entityID,String objType)
            throws Exception {

        String statID = "";
        StringBuffer sql = new StringBuffer();
        try {
            // 取得默认状态
            statID = dbm.executeQueryString("select defaultstatid from workprocess where objectid = " + entityID
                    + " and classid='" + escapeLiteral(objType) + "'");

        } catch (Exception e) {
            log.info("Erroe occur while getStatByType:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }

        return statID;
    }

    public boolean getFormType(int entityID,String formName,long hisVersion) throws Exception {

        int statID = 0;
        StringBuffer sql = new StringBuffer();
        try {
            statID = dbm.executeQueryInt("select count(entityid) cnt from FORM_FIELD_HIS where entityid = " + entityID
                    + " and name ='newform' and fldname = '" + escapeLiteral(formName) + "' and hisver = '" + hisVersion + "'");

        } catch (Exception e) {
            log.info("Erroe occur while getchangeID:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }

        return statID != 0 ? true : false;
    }

    public UserInfo getAssingInfo(int entityID,int workItemID,String formName,long hisVersion)
            throws Exception {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserID("");
        userInfo.setUserName("");
        userInfo.setChannel("1");
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("select assignto,(select username from org_userinfo where userid = a.assignto) as assigntoUser");
            sql.append(" from " + EntityUtils.getTableName(entityID) + " a where id = ").append(workItemID);
            Vector resVector = dbm.executeQueryVector3(sql.toString());
            for (Iterator iterator = resVector.iterator(); iterator.hasNext();) {
                Hashtable result = (Hashtable) iterator.next();
                userInfo.setUserID(result.get("ASSIGNTO").toString());
                userInfo.setUserName(result.get("ASSIGNTOUSER").toString());

            }
            
            String channel = dbm.executeQueryString("select inputType cnt from FORM_FIELD_HIS where entityid = " + entityID +
                                                    " and name ='"+escapeLiteral(formName)+"' and fldname = 'assignto' and hisver = '" + hisVersion + "'");
            if(channel == null){
                channel = "1";
            }
            
            userInfo.setChannel(channel);

        } catch (Exception e) {
            log.info("Erroe occur while getchangeID:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }

        return userInfo;
    }

    public UserInfo getStatUserInfo(int entityID,int workItemID,int objStat)
            throws Exception {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserID("");
        userInfo.setUserName("");
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("select b.*,(select username from org_userinfo a where a.userid = b.userid) as username from workitem_stat_user b");
            sql.append(" where objectid = ").append(entityID);
            sql.append(" and workitemid = ").append(workItemID);
            sql.append(" and statID = ").append(objStat);

            Vector resVector = dbm.executeQueryVector3(sql.toString());
            for (Iterator iterator = resVector.iterator(); iterator.hasNext();) {
                Hashtable result = (Hashtable) iterator.next();
                userInfo.setUserID(result.get("USERID").toString());
                userInfo.setUserName(result.get("USERNAME").toString());

            }

        } catch (Exception e) {
            log.info("Erroe occur while getStatUserInfo:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }

        return userInfo;
    }

    public String getNameByID(String type,String id,String propName,int entityID) throws Exception {

        if (id == null || id.equals("")) {
            return "";
        }
        String tStr = "";
        StringBuffer sql = new StringBuffer();
        try {
            if (type.equals("users")) {
                
                //查询所有用户名
                sql.append("select username from org_userInfo where userid in ("+toQuotedList(Arrays.asList(id.split(",")))+")");
                Vector resVec = dbm.executeQueryVector3(sql.toString());
                Iterator iter = resVec.iterator();
                List dataList = new ArrayList(0);
                while(iter.hasNext()){
                    Hashtable result = (Hashtable)iter.next();
                    dataList.add(result.get("USERNAME"));
                }
                
                return dataList.toString().replace("[","").replace("]", "").replace(" ", "");
            } else if (type.equals("user")) {
                sql.append("select username from org_userInfo where userid = '")
                        .append(escapeLiteral(id)).append("'");
            } else if (type.equals("project")) {
                sql
                        .append(
                                "select projectname from pj_baseinfo where projectid = '")
                        .append(escapeLiteral(id)).append("'");
            } else if (type.equals("department")) {
                sql
                        .append(
                                "select departmentname from dpt_department where departmentid = '")
                        .append(escapeLiteral(id)).append("'");
            } else if(type.equals("simpleobject")) {
                String rEntityIDSql = "select mentityid from entity_rel_entityrelation where rentityid="+entityID+" and rpropname='"+escapeLiteral(propName)+"'";
                String rEntityID = dbm.executeQueryString(rEntityIDSql);
                
                if(rEntityID != null){
                    sql.append("select name from ").append(EntityUtils.getTableName(Integer.parseInt(rEntityID))).append(" where id='").append(escapeLiteral(id)).append("'");
                }
            }
            tStr = dbm.executeQueryString(sql.toString());
            if(tStr == null){
                tStr = "";
            }
        } catch (Exception e) {
            log.info("Erroe occur while getNameByID:sql String is:"
                    + sql.toString() + " and Exception info is:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }
        return tStr;
    }

    public List getViewFilter(int entityID) throws Exception {
        return ViewFilterUtil.getViewFilterList(entityID,dbm);
    }

}
