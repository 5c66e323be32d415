package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.wbs.project.vo.AuditFormVO;
import com.galnevia.process.wbs.project.vo.ChangeFormVO;
import com.galnevia.process.wbs.project.vo.FinanceCloseFormVO;
import com.galnevia.process.wbs.project.vo.ManageCloseFormVO;
import com.galnevia.process.wbs.project.vo.PJProcessInfoVO;
import com.galnevia.process.wbs.project.vo.ProposalFormVO;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Builds and reads the per-stage form records (stage codes 515 to 519) linked to a processid, plus
 * the attached file records. The methods that build SQL return it as text and do not run it.
 */
public class FlowManageDAO {

    private ILogger log = LoggerManager.getInstance().create(FlowManageDAO.class.getName());
    private DBManager dbm = null;

    /**
     * 拼写更新各阶段信息的sql
     *
     * @param dbm       数据库操作管理对象
     * @param hashMap   存放各阶段表单vo对象信息
     * @param processid 传输过来的processid值
     * @return 拼写好的sql
     * @throws Exception
     */
    public StringBuffer getUpdateSql(DBManager dbm, HashMap hashMap, long processid) throws Exception {
        StringBuffer sql = new StringBuffer();
        try {
            String type = (String) hashMap.get("applyType");//从hashmap中获得阶段类型
            // The stage code picks the table. Any other code returns an empty buffer, and a
            // missing applyType throws NullPointerException, which is logged and rethrown.
            if (type.equals("515")) {
                //拼写立项阶段的更新sql语句
                ProposalFormVO proposalFormVO = (ProposalFormVO) hashMap.get("proposalFormVO");
                // Numeric fields are appended with no quotes, text fields are escaped and quoted,
                // and dates go in as DateUtil.convertDate returns them, with no quotes added here.
                // Every statement is limited to the given processid.
                sql.append("update pj_proposalform set ").append("projecttype=").append(proposalFormVO.getProjecttype()).append(",planincome=").append(proposalFormVO.getPlanincome()).append(",plancorp=").append("'").append(escapeLiteral(proposalFormVO.getPlancorp())).append("'").append(",planstartdate=").append(DateUtil.convertDate(proposalFormVO.getPlanstartdate())).append(",remark=").append("'").append(escapeLiteral(proposalFormVO.getRemark())).append("'").append(",modifydate=").append(DateUtil.convertDate(proposalFormVO.getModifydate())).append(",modifyperson=").append(proposalFormVO.getModifyperson()).append(" where processid=").append(processid);
            } else if (type.equals("516")) {
                //拼写合同评审阶段的更新sql语句
                AuditFormVO auditFormVO = (AuditFormVO) hashMap.get("auditFormVO");
                sql.append("update pj_auditform set ").append("remark=").append("'").append(escapeLiteral(auditFormVO.getRemark())).append("'").append(",modifydate=").append(DateUtil.convertDate(auditFormVO.getModifydate())).append(",modifyperson=").append(auditFormVO.getModifyperson()).append(" where processid=").append(processid);
            } else if (type.equals("517")) {
                //拼写变更阶段的更新sql语句
                ChangeFormVO changeFormVO = (ChangeFormVO) hashMap.get("changeFormVO");
                sql.append("update pj_changeform set ").append("changetype=").append("'").append(escapeLiteral(changeFormVO.getChangetype())).append("'").append(",oldcontractincome=").append(changeFormVO.getOldcontractincome()).append(",oldcostprice=").append(changeFormVO.getOldcostprice()).append(",oldprofit=").append(changeFormVO.getOldprofit()).append(",newcontractincome=").append(changeFormVO.getNewcontractincome()).append(",newcostprice=").append(changeFormVO.getNewcostprice()).append(",newprofit=").append(changeFormVO.getNewprofit()).append(",remark=").append("'").append(escapeLiteral(changeFormVO.getRemark())).append("'").append(",modifydate=").append(DateUtil.convertDate(changeFormVO.getModifydate())).append(",modifyperson=").append(changeFormVO.getModifyperson()).append(" where processid=").append(processid);
            } else if (type.equals("518")) {
                //拼写管理结项阶段的更新sql语句
                ManageCloseFormVO manageCloseFormVO = (ManageCloseFormVO) hashMap.get("manageCloseFormVO");
                sql.append("update pj_managecloseform set ").append("closetype=").append("'").append(escapeLiteral(manageCloseFormVO.getClosetype())).append("'").append(",finalreport=").append("'").append(escapeLiteral(manageCloseFormVO.getFinalreport())).append("'").append(",summary=").append("'").append(escapeLiteral(manageCloseFormVO.getSummary())).append("'").append(",materialdetail=").append("'").append(escapeLiteral(manageCloseFormVO.getMaterialdetail())).append("'").append(",closedoc=").append("'").append(escapeLiteral(manageCloseFormVO.getClosedoc())).append("'").append(",sourceprograme=").append("'").append(escapeLiteral(manageCloseFormVO.getSourceprograme())).append("'").append(",productintroduce=").append("'").append(escapeLiteral(manageCloseFormVO.getProductintroduce())).append("'").append(",remark=").append("'").append(escapeLiteral(manageCloseFormVO.getRemark())).append("'").append(",modifydate=").append(DateUtil.convertDate(manageCloseFormVO.getModifydate())).append(",modifyperson=").append(manageCloseFormVO.getModifyperson()).append(" where processid=").append(processid);
            } else if (type.equals("519")) {
                //拼写财务结项阶段的更新sql语句
                FinanceCloseFormVO financeCloseFormVO = (FinanceCloseFormVO) hashMap.get("financeCloseFormVO");
                sql.append("update pj_financecloseform set ").append("sumplanincome=").append(financeCloseFormVO.getSumplanincome()).append(",sumactualincome=").append(financeCloseFormVO.getSumactualincome()).append(",sumsalecost=").append(financeCloseFormVO.getSumsalecost()).append(",remark=").append("'").append(escapeLiteral(financeCloseFormVO.getRemark())).append("'").append(",modifydate=").append(DateUtil.convertDate(financeCloseFormVO.getModifydate())).append(",modifyperson=").append(financeCloseFormVO.getModifyperson()).append(" where processid=").append(processid);
            }
            return sql;
        } catch (Exception e) {
            log.error("getUpdateSql() [message]:" + e.getMessage());
            // Callers get a plain Exception carrying only the message. The original exception type
            // and stack trace are not passed on.
            throw new Exception(e.getMessage());

        }
    }

    /**
     * 获取流程化信息
     *
     * @param manager   数据库操作管理对象
     * @param processID 处理人列表关键字
     * @param projectID 项目id
     * @return 流程化表单Vo对象信息
     * @throws Exception
     */
    public HashMap getProcessInfo(DBManager manager, long processID, long projectID) throws Exception {
        HashMap executeTaskHashMap = new HashMap();//用于存放所有表单信息
        try {
            StringBuffer sql = new StringBuffer();
            String applyType = "";

            //取立项申请表
            sql = new StringBuffer();
            sql.append("select * from pj_proposalform where processid=").append(processID);
            Iterator proposalFormEnum = manager.executeQueryVector3(sql.toString()).iterator();
            // Only the first row of each form query is used; any further rows for the same
            // processid are ignored.
            if (proposalFormEnum.hasNext()) {
                ProposalFormVO infoVO = new ProposalFormVO();
                Hashtable ht = (Hashtable) proposalFormEnum.next();
                // Row values are looked up by upper-case column names, matching how the rows from
                // executeQueryVector3 are keyed in this class.
                infoVO.setProjecttype(Integer.parseInt(ht.get("projecttype".toUpperCase()).toString()));
                infoVO.setPlanincome(Double.parseDouble(ht.get("planincome".toUpperCase()).toString()));
                infoVO.setPlancorp(ht.get("plancorp".toUpperCase()).toString());

                String strSqlStartDate = ht.get("planstartdate".toUpperCase()).toString();
                // Only a non-empty start date is passed through interceptDate; an empty one is
                // stored as it is.
                if (strSqlStartDate != null && !strSqlStartDate.equals("")) {
                    DateUtil du = new DateUtil();
                    strSqlStartDate = du.interceptDate(strSqlStartDate);
                }
                infoVO.setPlanstartdate(strSqlStartDate);
                infoVO.setRemark(ht.get("remark".toUpperCase()).toString());
                // applyType is overwritten by each form found, so the order of these queries
                // decides the result. If a process has several forms, the last one found wins,
                // from 515 up to 519. With none it stays the empty string.
                applyType = "515";
                executeTaskHashMap.put("proposalFormVO", infoVO);
            }

            //取项目合同评审单
            sql = new StringBuffer();
            sql.append("select * from pj_auditform where processid=").append(processID);
            Iterator auditFormEnum = manager.executeQueryVector3(sql.toString()).iterator();
            String strSqlRemark = null;
            String strSqlmodifydate = null;
            if (auditFormEnum.hasNext()) {
                AuditFormVO infoVO = new AuditFormVO();
                Hashtable ht = (Hashtable) auditFormEnum.next();
                infoVO.setRemark(ht.get("remark".toUpperCase()).toString());
                applyType = "516";
                executeTaskHashMap.put("auditFormVO", infoVO);

            }


            //取变更申请表
            sql = new StringBuffer();
            sql.append("select * from pj_changeform where processid=").append(processID);
            Iterator changeFormEnum = manager.executeQueryVector3(sql.toString()).iterator();
            strSqlRemark = null;
            strSqlmodifydate = null;
            if (changeFormEnum.hasNext()) {
                ChangeFormVO infoVO = new ChangeFormVO();
                Hashtable ht = (Hashtable) changeFormEnum.next();
                infoVO.setChangetype(ht.get("changetype".toUpperCase()).toString());
                infoVO.setOldcontractincome(Double.parseDouble(ht.get("oldcontractincome".toUpperCase()).toString()));
                infoVO.setOldcostprice(Double.parseDouble(ht.get("oldcostprice".toUpperCase()).toString()));
                infoVO.setOldprofit(Double.parseDouble(ht.get("oldprofit".toUpperCase()).toString()));
                infoVO.setNewcontractincome(Double.parseDouble(ht.get("newcontractincome".toUpperCase()).toString()));
                infoVO.setNewcostprice(Double.parseDouble(ht.get("newcostprice".toUpperCase()).toString()));
                infoVO.setNewprofit(Double.parseDouble(ht.get("newprofit".toUpperCase()).toString()));
                infoVO.setRemark(ht.get("remark".toUpperCase()).toString());
                applyType = "517";
                executeTaskHashMap.put("changeFormVO", infoVO);
            } else {
                //无变更申请表时，从首版合同和当前合同中取金额
                ChangeFormVO infoVO = new ChangeFormVO();
                StringBuffer sqlTemp = new StringBuffer();
                sqlTemp.append("select pca.feeSum,cfg.accountName,'first' as ver from pj_contract_his pc,pj_contractAccount_his pca," +
                        "(select cfgAccountID,accountName from cfg_contractAccount where" +
                        " accountName in ('1.合同签约总额','8.工程成本','12.项目毛利") ;
                sqlTemp.append("(率)') and type =0) cfg") ;
                // The 'first' rows come from the lowest contractVer in pj_contract_his, and the
                // 'plan' rows from the current pj_contract. Both sides are limited to contracttype
                // 0.
                sqlTemp.append(" where projectID = " + projectID + " and pc.contractVer = (select min(contractVer) from pj_contract_his where projectID=" + projectID + ")");
                sqlTemp.append("  and pc.contracttype=") ;
                sqlTemp.append(0) ;
                sqlTemp.append(" and pc.contractID = pca.contractID and pc.contractVer = pca.contractVer") ;
                sqlTemp.append(" and pca.accountID = cfg.cfgAccountID") ;
                sqlTemp.append(" union ") ;
                sqlTemp.append("select pca.feeSum,cfg.accountName,'plan' as ver from pj_contract pc,pj_contractAccount pca," ) ;
                sqlTemp.append("(select cfgAccountID,accountName from cfg_contractAccount where" ) ;
                sqlTemp.append(" accountName in ('1.合同签约总额','8.工程成本','12.项目毛利");
                sqlTemp.append("(率)') and type =0) cfg") ;
                sqlTemp.append(" where projectID = " + projectID + "");
                sqlTemp.append(" and pc.contracttype=").append(0).append(" and pc.contractID = pca.contractID");
                sqlTemp.append(" and pca.accountID = cfg.cfgAccountID");
                // Ordering by ver puts 'first' rows before 'plan' rows. Each row sets only its own
                // field, so the mapping in the loop depends on the ver and accountName values, not
                // on row order.
                sqlTemp.append(" order by ver,accountName");
                Vector vTemp = dbm.executeQueryVector3(sqlTemp.toString());
                Hashtable hTemp = null;
                for(int i=0;i<vTemp.size();i++){
                    hTemp = (Hashtable)vTemp.get(i) ;
                    String ver = hTemp.get("VER").toString() ;
                    String accountName = hTemp.get("ACCOUNTNAME").toString() ;
                    double feeSum = Double.parseDouble(hTemp.get("FEESUM").toString());

                    if(ver.equals("first")){
                        if(accountName.equals("1.合同签约总额")){
                            infoVO.setOldcontractincome(feeSum) ;
                        }else if(accountName.equals("8.工程成本")){
                            infoVO.setOldcostprice(feeSum) ;
                        }else if(accountName.equals("12.项目毛利(率)")){
                            infoVO.setOldprofit(feeSum);
                        }
                    }else if(ver.equals("plan")){
                        if(accountName.equals("1.合同签约总额")){
                            infoVO.setNewcontractincome(feeSum) ;
                        }else if(accountName.equals("8.工程成本")){
                            infoVO.setNewcostprice(feeSum) ;
                        }else if(accountName.equals("12.项目毛利(率)")){
                            infoVO.setNewprofit(feeSum);
                        }
                    }
                }
                executeTaskHashMap.put("changeFormVO",infoVO) ;
            }

            //取项目管理结项表单
            sql = new StringBuffer();
            // modifyperson1 is the user name looked up in org_userinfo for modifyperson. Both the
            // id and the name are put into the VO.
            sql.append("select materialdetail,summary,closetype,remark,materialdetail,modifydate,modifyperson,(select username from org_userinfo where userid=pj_managecloseform.modifyperson)" +
                    " as modifyperson1 from " +
                    "pj_managecloseform where processid=").append(processID);

            Iterator manageCloseFormEnum = manager.executeQueryVector3(sql.toString()).iterator();
            strSqlRemark = null;
            strSqlmodifydate = null;
            DateUtil du = new DateUtil();
            if (manageCloseFormEnum.hasNext()) {
                ManageCloseFormVO infoVO = new ManageCloseFormVO();
                Hashtable ht = (Hashtable) manageCloseFormEnum.next();
                infoVO.setMaterialdetail(ht.get("materialdetail".toUpperCase()).toString());
                infoVO.setSummary(ht.get("summary".toUpperCase()).toString());
                infoVO.setRemark(ht.get("remark".toUpperCase()).toString());
                // The stored modifydate is cut down to the yyyy-MM-dd form for display.
                infoVO.setModifydate(DateUtil.getDateTime("yyyy-MM-dd", DateUtil.convertStringToDate(ht.get("modifydate".toUpperCase()).toString())));
                infoVO.setClosetype(ht.get("closetype".toUpperCase()).toString()) ;
                infoVO.setModifyperson(Integer.parseInt(ht.get("modifyperson".toUpperCase()).toString()));
                infoVO.setModifyperson1(ht.get("modifyperson1".toUpperCase()).toString());
                applyType = "518";
                executeTaskHashMap.put("manageCloseFormVO", infoVO);
            }

            //取财务结项表单
            sql = new StringBuffer();
            sql.append("select * from pj_financecloseform where processid=").append(processID);
            Iterator financeCloseFormEnum = manager.executeQueryVector3(sql.toString()).iterator();
            strSqlRemark = null;
            strSqlmodifydate = null;
            if (financeCloseFormEnum.hasNext()) {
                FinanceCloseFormVO infoVO = new FinanceCloseFormVO();
                Hashtable ht = (Hashtable) financeCloseFormEnum.next();
                infoVO.setSumactualincome(Double.parseDouble(ht.get("sumactualincome".toUpperCase()).toString()));
                infoVO.setSumplanincome(Double.parseDouble(ht.get("sumplanincome".toUpperCase()).toString()));
                infoVO.setSumsalecost(Double.parseDouble(ht.get("sumsalecost".toUpperCase()).toString()));
                infoVO.setRemark(ht.get("remark".toUpperCase()).toString());
                applyType = "519";
                executeTaskHashMap.put("financeCloseFormVO", infoVO);
            }

            // Written after all five form queries, so it holds the last stage found.
            executeTaskHashMap.put("applyType", applyType);
            //取项目基本信息
            PJProcessInfoVO processVO = new PJProcessInfoVO();
            sql = new StringBuffer();
            sql.append("select type,projectcode,projectname, (select b.departmentname from dpt_department b where b.departmentid=a.departmentid) departmentname").
                    append(",(select c.modifydate from pj_managecloseform c where c.projectid=a.projectid and rownum=1) closedate,").
                    append("(select d.feesum from pj_contractaccount d,pj_contract e where e.contracttype=0 and d.contractid=e.contractid and e.projectid=a.projectid and d.accountid='1' and rownum=1) contractfee,").
                    append("(select d.feesum from pj_contractaccount d,pj_contract e where e.contracttype=0 and d.contractid=e.contractid and e.projectid=a.projectid and d.accountid='43' and rownum=1) salefee").
                    append(",(select sum(planbudget)  from pj_financebudget f where f.projectid=a.projectid) budget,").
                    append("(select sum(actualbudget)  from pj_financebudget f where f.projectid=a.projectid) fact,").
                    append("(select username from org_userinfo where userid=(select userid from pj_projectaccess g where roleid=(select roleid from org_role  where principal = 1  and rownum=1) and g.projectid=a.projectid)) projectManager").
                    append(",(select stringvalue from pj_projectcharac h where characID=(select CHARAID from cfg_charac where name='客户名称' and modulename LIKE '%PJ%') and h.projectid=a.projectid) custName").
                    append(" from pj_baseinfo a where projectid='" + projectID + "'");

            Vector v = dbm.executeQueryVector3(sql.toString());
            Enumeration en = v.elements();
            // If several base-info rows come back, each one overwrites the VO, so the last row
            // wins.
            while (en.hasMoreElements()) {
                Hashtable ht = (Hashtable) en.nextElement();
                processVO.projectCode = (String) ht.get("PROJECTCODE");
                processVO.projectName = (String) ht.get("PROJECTNAME");
                processVO.departmentName = (String) ht.get("DEPARTMENTNAME");
                processVO.manageCloseDate = (String) ht.get("CLOSEDATE");
                processVO.contractsum = (String) ht.get("CONTRACTFEE");
                // costCenter is always set to the empty string here.
                processVO.costCenter = "";
                processVO.saleFee = (String) ht.get("SALEFEE");
                processVO.pjType = (String) ht.get("TYPE");
                // The budget and fact sums come from pj_financebudget. The else branch sets 0.
                if (ht.get("budget".toUpperCase()).toString() != "" && ht.get("budget".toUpperCase()).toString() != null)
                    processVO.budget = Double.parseDouble(ht.get("budget".toUpperCase()).toString());
                else
                    processVO.budget = 0;
                if (ht.get("fact".toUpperCase()).toString() != "" && ht.get("fact".toUpperCase()).toString() != null) {
                    processVO.fact = Double.parseDouble(ht.get("fact".toUpperCase()).toString());
                } else {
                    processVO.fact = 0;
                }
                processVO.projectManager = (String) ht.get("PROJECTMANAGER");
                processVO.custName = (String) ht.get("CUSTNAME");
            }
            executeTaskHashMap.put("pjProcessInfoVO", processVO);
            //获取与该流程相关的附件信息

            List fileInfoList = new ArrayList();
            sql = new StringBuffer();
            // Only attachments with relateobjecttype '7' and busiobjectid equal to processID are
            // listed, sorted by name. systemFileName is just originalFileName under another alias.
            sql.append("select originalFileName,parentpath as url,originalFileName systemFileName from pj_fileinfo where relateobjecttype='").append("7").append("' and  busiobjectid='").append(processID).append("' order by originalFileName");

            Iterator fileInfoEnum = manager.executeQueryVector3(sql.toString()).iterator();
            while (fileInfoEnum.hasNext()) {
                FIleInfoVO fileInfo = new FIleInfoVO();
                Hashtable ht = (Hashtable) fileInfoEnum.next();
                fileInfo.setOriginalFileName(ht.get("originalFileName".toUpperCase()).toString());
                String parentPath = "";
                try {
                    parentPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
                } catch (SystemConfigException e) {
                    e.printStackTrace();
                }
                // The link is built from the configured FileManagerPath, then the stored
                // parentpath, "/" and the file name. If the setting cannot be read, the prefix
                // stays empty and the loop goes on.
                fileInfo.setUrl(parentPath + ht.get("url".toUpperCase()).toString() + "/" + ht.get("originalFileName".toUpperCase()).toString());
                fileInfo.setSystemFileName(ht.get("systemFileName".toUpperCase()).toString());
                fileInfoList.add(fileInfo);
            }
            executeTaskHashMap.put("fileInfoList", fileInfoList);

        } catch (SQLException e) {
            log.error("getProcessInfo() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        catch (Exception e) {
            log.error("getProcessInfo() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        return executeTaskHashMap;
    }

    /**
     * 拼写文件上传时添加记录的sql语句
     *
     * @param fileInfoVO 文件上传时需要存储的传输对象
     * @return StringBuffer sql
     */
    public StringBuffer addFileInfoSql(FIleInfoVO fileInfoVO, long relateObjectId) throws Exception {

        StringBuffer sql = new StringBuffer();
        try {
            // A new fileinfoid is taken from UIDGenerator each time this statement is built.
            long fileInfoID = new UIDGenerator().getNewID(dbm, "fileinfoid");
            // parentpath keeps the URL up to, but not including, the last "/": "docs/pj/a.doc"
            // gives "docs/pj". A URL without "/" makes lastIndexOf return -1, and substring then
            // throws. The url column is written as '' and relateobjecttype as 7, the value
            // getProcessInfo filters on.
            sql.append("insert into pj_fileinfo ").append("(fileinfoid,originalFileName,parentpath,Remark,UploadTime,UploadUser,FileVersion,filetypeid,Stage,url,relateobjecttype,busiobjectid) ").append("values (" + fileInfoID + ",").append("'").append(escapeLiteral(fileInfoVO.getOriginalFileName())).append("','").append(escapeLiteral(fileInfoVO.getUrl().substring(0, fileInfoVO.getUrl().lastIndexOf("/")))).append("',").append("'").append(escapeLiteral(fileInfoVO.getRemark())).append("',").append(DateUtil.convertDate(fileInfoVO.getUploadTime())).append(",").append(fileInfoVO.getUploadUser()).append(",").append("'").append(escapeLiteral(fileInfoVO.getFileVersion())).append("',").append("'").append(escapeLiteral(fileInfoVO.getType())).append("',").append(fileInfoVO.getStage()).append(",'',").append(7).append(",").append("'").append(relateObjectId).append("')");
        } catch (Exception e) {
            log.error("addFileInfoSql() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        return sql;
    }

    /**
     * 拼写文件删除时用的sql语句
     *
     * @param originalFileName 源文件名称
     * @return 拼写好的sql语句
     * @throws Exception
     */
    public StringBuffer deleteFileInfoSql(String[] originalFileName, long relateObjectType) throws Exception {
        StringBuffer sql = new StringBuffer();
        try {
            // A null array deletes every row for this busiobjectid. Otherwise every file whose
            // name is not in the array is deleted. An empty array produces the list "()".
            if (originalFileName == null) {
                sql.append("delete from pj_fileinfo where busiobjectid=").append(relateObjectType);
            } else {
                sql.append("delete from pj_fileinfo where busiobjectid=").append(relateObjectType).append(" and originalFileName not in ").append(getBatchSqlForString(originalFileName));
            }
        } catch (Exception e) {
            log.error("deleteFileInfoSql() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        return sql;
    }

    /**
     * 判断此文件是否在未删除之列
     *
     * @param str 源文件名称
     * @return 拼写好的批量sql语句
     */
    public String getBatchSqlForString(String[] str) {
        // Builds a quoted, escaped IN list: {"a.doc", "o'k.txt"} gives ('a.doc','o''k.txt').
        String batchSql = "(";
        for (int i = 0; i < str.length; i++) {
            if (i == 0) {
                batchSql += "'" + escapeLiteral(str[i]) + "'";
            } else {
                batchSql += ",'" + escapeLiteral(str[i]) + "'";
            }
        }
        batchSql += ")";
        return batchSql;
    }

    private static String escapeLiteral(Object value) {
        // Every text value passes through here before it is put between single quotes. A quote is
        // doubled, so "it's" becomes "it''s". A null value becomes the four letters null, since
        // String.valueOf turns null into "null".
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 获取表的所有列名，以逗号分隔
     *
     * @param dbm       数据库操作管理对象
     * @param tableName 表名
     * @return 大写的列名，以逗号分隔
     */
    public String getColumnName(DBManager dbm, String tableName) {
        String columnName = "";
        String querystr = "select * from " + tableName;
        ResultSetMetaData resultSetMetaData;
        try {
            // Only the result metadata is used, to list the columns in order. tableName goes into
            // the SQL exactly as given.
            resultSetMetaData = dbm.read(querystr).getMetaData();
            int columnCount = resultSetMetaData.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                columnName += resultSetMetaData.getColumnName(i + 1).toUpperCase();
                columnName = columnName + ",";
            }
            if (!columnName.equals("")) {
                // Drops the trailing comma, so columns id and name give "ID,NAME". If the read
                // fails, the trace is printed and "" is returned.
                columnName = columnName.substring(0, columnName.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return columnName;
    }


}
