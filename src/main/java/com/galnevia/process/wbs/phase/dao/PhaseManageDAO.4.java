package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.finance.bean.ContractTrack;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.wbs.phase.vo.PhaseVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 业务层，里程碑,阶段,工作包
 */

public class PhaseManageDAO {

    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

    HashMap<String, HashMap<String, String>> updateMsg = new HashMap<String, HashMap<String, String>>();

    public void pjStageUp(DBManager dbManager, PhaseVO xml) {
        StringBuffer phasekeySql = new StringBuffer();
        phasekeySql.append("select sequencekey from pj_phase where phaseid=").append(xml.phaseid);
        int intKey;
        try {
            dbManager.setAutoCommit(false);
            if (xml.phaseid != 0) {
                // 做检验:此时判断xml里的phaseid是否是存在的.
                int isExists = dbManager.executeQueryInt("select phaseid from pj_phase where delflag=0 and projectid=" + xml.projectid + " and phaseid=" + xml.phaseid);
                if (isExists == 0) {
                    return;
                }
            }
            // 读取当前派发xml在表中的sequenceKey
            String key = dbManager.executeQueryString(phasekeySql.toString());

            String nextKey;
            intKey = Integer.parseInt(key.substring(key.length() - 4, key.length())) - 1;// 得到--后的key
            String sKey = "";
            if (intKey < 10) {
                sKey = key.substring(0, key.length() - 4) + "000" + intKey;
            } else if ((intKey >= 10) && (intKey < 100)) {
                sKey = key.substring(0, key.length() - 4) + "00" + intKey;
            } else if ((intKey >= 100) && (intKey < 1000)) {
                sKey = key.substring(0, key.length() - 4) + "0" + intKey;
            } else {
                sKey = key.substring(0, key.length() - 4) + intKey;
            }
            nextKey = sKey;
            StringBuffer selectTargetPhasePk = new StringBuffer();
            selectTargetPhasePk.append("select phaseid from pj_phase where delflag=0 and projectid =" + xml.projectid + " and sequencekey=").append("'").append(nextKey).append("'");
            String targetPhaseId = dbManager.executeQueryString(selectTargetPhasePk.toString());
            if (targetPhaseId == null) {
                return;
            }

            StringBuffer targetPhaseSQL = new StringBuffer();
            StringBuffer updatePhaseSQL = new StringBuffer();
            StringBuffer updateUpPhaseSQL = new StringBuffer();
            StringBuffer updateDownPhaseSQL = new StringBuffer();
            StringBuffer selectUpPhasePKSQL = new StringBuffer();
            StringBuffer selectDownPhasePKSQL = new StringBuffer();
            selectUpPhasePKSQL.append("select phaseid from pj_phase where delflag=0 and projectid  =" + xml.projectid + "  and  sequencekey like '").append(nextKey).append("%'").append("and length(sequencekey)>").append(
                    key.length());
            selectDownPhasePKSQL.append("select phaseid from pj_phase where delflag=0 and projectid  =" + xml.projectid + "  and sequencekey like '").append(key).append("%'").append("and length(sequencekey)>").append(
                    nextKey.length());
            // 目标目录标记删除,并把sequenceKey置成当前phase key
            targetPhaseSQL.append("update pj_phase set delflag=1,sequencekey=").append("'").append(key).append("'").append(",modifyperson=").append(xml.modifyperson).append(",modifydate=").append("").append(
                    DateUtil.convertDate(xml.modifydate)).append("").append(" where phaseid=").append(Integer.parseInt(targetPhaseId));
            // 目标目录还原删除
            StringBuffer restoreTargetPhaseSQL = new StringBuffer();
            restoreTargetPhaseSQL.append("update pj_phase set delflag=0 where phaseid=").append(Integer.parseInt(targetPhaseId));
            // 重新组装当前目录的子目录的sequenceKey
            updateDownPhaseSQL.append("update pj_phase set delflag=1,sequencekey=").append("'").append(key).append("'").append(" || ").append("substr(sequencekey,length(").append("'").append(nextKey).append("')+1,length(sequencekey)) ").append(
                    ",modifyperson=").append(xml.modifyperson).append(",modifydate=").append("").append(DateUtil.convertDate(xml.modifydate)).append("").append(" where phaseid in (");
            // 目标目录间接级层子目录还原删除
            StringBuffer restoreChildPhaseSQL = new StringBuffer();
            restoreChildPhaseSQL.append("update pj_phase set delflag=0 where phaseid in (");
            // 读取目标目录的子目录
            Vector phaseidList = new Vector();
            phaseidList = dbManager.executeQueryVector3(selectUpPhasePKSQL.toString());
            int phaseidLength = phaseidList.size();
            Hashtable tmpHashtable;
            String tmpPhaseId = "";
            int iUp = 0;
            for (Iterator it1 = phaseidList.iterator(); it1.hasNext();) {
                tmpHashtable = (Hashtable) it1.next();
                tmpPhaseId = tmpHashtable.get("phaseid".toUpperCase()).toString();
                if (iUp++ == 0) {
                    updateDownPhaseSQL.append(tmpPhaseId);
                    restoreChildPhaseSQL.append(tmpPhaseId);
                } else {
                    updateDownPhaseSQL.append(",").append(tmpPhaseId);
                    restoreChildPhaseSQL.append(",").append(tmpPhaseId);
                }
            }
            updateDownPhaseSQL.append(")");
            restoreChildPhaseSQL.append(")");

            // 更新当前需要上升的阶段
            updatePhaseSQL.append("update pj_phase set sequencekey=").append("'").append(nextKey).append("'").append(",modifyperson=").append(xml.modifyperson).append(",modifydate=").append("").append(DateUtil
                    .convertDate(xml.modifydate)).append("").append(" where phaseid=").append(xml.phaseid);
            // 重新组装需要上升阶段的子目录
            updateUpPhaseSQL.append("update pj_phase set sequencekey=").append("'").append(nextKey).append("'").append(" || ").append("substr(sequencekey,length(").append("'").append(key).append("')+1,length(sequencekey)) ").append(
                    ",modifyperson=").append(xml.modifyperson).append(",modifydate=").append("").append(DateUtil.convertDate(xml.modifydate)).append("").append("where phaseid in (");

            // 获得此派发目录的所有子目录
            Vector orgidList = new Vector();
            orgidList = dbManager.executeQueryVector3(selectDownPhasePKSQL.toString());
            int orgLength = orgidList.size();
            Hashtable tmpOrg;
            String tmpOrgID = "";
            iUp = 0;
            for (Iterator it1 = orgidList.iterator(); it1.hasNext();) {
                tmpOrg = (Hashtable) it1.next();
                tmpOrgID = tmpOrg.get("phaseid".toUpperCase()).toString();
                if (iUp++ == 0) {
                    updateUpPhaseSQL.append(tmpOrgID);
                } else {
                    updateUpPhaseSQL.append(",").append(tmpOrgID);
                }
            }
            updateUpPhaseSQL.append(")");

            dbManager.update(targetPhaseSQL.toString());// 更新目标节点
            dbManager.update(updatePhaseSQL.toString());// 更新当前节点
            dbManager.update(restoreTargetPhaseSQL.toString());// 还原目标节点

            if (phaseidLength > 0) {
                dbManager.update(updateDownPhaseSQL.toString());// 更新子节点
            }
            if (orgLength > 0) {
                dbManager.update(updateUpPhaseSQL.toString());// 更新子节点
            }
            if (phaseidLength > 0) {
                dbManager.update(restoreChildPhaseSQL.toString());// 还原子节点
            }

            dbManager.commit();
            dbManager.setAutoCommit(true);
        } catch (Exception ex) {
            try {
                dbManager.rollback();
                dbManager.setAutoCommit(true);
            } catch (Exception er) {
            }
            log.error("pjStageUp() [message]:" + ex.getMessage() + " [String]:" + ex.toString());
        }

    }
        
    /**
     * 阶段下移
     */
    public void pjStageDown(DBManager dbManager, PhaseVO xml) {

        StringBuffer phasekeySql = new StringBuffer();
        phasekeySql.append("select sequencekey from pj_phase where phaseid=").append(xml.phaseid);
        int intKey;
        try {
            dbManager.setAutoCommit(false);
            if (xml.phaseid != 0) {
                // 做检验:此时判断xml里的phaseid是否是存在的.
                int isExists = dbManager.executeQueryInt("select phaseid from pj_phase where delflag=0 and projectid=" + xml.projectid + " and phaseid=" + xml.phaseid);
                if (isExists == 0) {
                    return;
                }
            }
            // 读取当前派发xml在表中的sequenceKey
            String key = dbManager.executeQueryString(phasekeySql.toString());

            String nextKey = "";
            intKey = Integer.parseInt(key.substring(key.length() - 4, key.length())) + 1;// 得到++后的key
            String sKey = "";
            if (intKey < 10) {
                sKey = key.substring(0, key.length() - 4) + "000" + intKey;
            } else if ((intKey >= 10) && (intKey < 100)) {
                sKey = key.substring(0, key.length() - 4) + "00" + intKey;
            } else if ((intKey >= 100) && (intKey < 1000)) {
                sKey = key.substring(0, key.length() - 4) + "0" + intKey;
            } else {
                sKey = key.substring(0, key.length() - 4) + intKey;
            }
            nextKey = sKey;
            StringBuffer selectTargetPhasePk = new StringBuffer();
            selectTargetPhasePk.append("select phaseid from pj_phase where delflag=0 and projectid=").append(xml.projectid).append(" and sequencekey=").append("'").append(nextKey).append("'");
            String targetPhaseId = dbManager.executeQueryString(selectTargetPhasePk.toString());
            if (targetPhaseId == null) {
                return;
            }

            StringBuffer targetPhaseSQL = new StringBuffer();
            StringBuffer updatePhaseSQL = new StringBuffer();
            StringBuffer updateUpPhaseSQL = new StringBuffer();
            StringBuffer updateDownPhaseSQL = new StringBuffer();
            StringBuffer selectUpPhasePKSQL = new StringBuffer();
            StringBuffer selectDownPhasePKSQL = new StringBuffer();

            selectUpPhasePKSQL.append("select phaseid from pj_phase where delflag=0 and projectid =" + xml.projectid + " and  sequencekey like '").append(nextKey).append("%'").append("and length(sequencekey)>").append(
                    key.length());
            selectDownPhasePKSQL.append("select phaseid from pj_phase where delflag=0 and projectid =" + xml.projectid + " and sequencekey like '").append(key).append("%'").append("and length(sequencekey)>").append(
                    nextKey.length());
            // 目标目录标记删除,并把sequenceKey置成当前phase key
            targetPhaseSQL.append("update pj_phase set delflag=1,sequencekey=").append("'").append(key).append("'").append(",modifyperson=").append(xml.modifyperson).append(",modifydate=").append("").append(
                    DateUtil.convertDate(xml.modifydate)).append("").append(" where phaseid=").append(Integer.parseInt(targetPhaseId));
            // 目标目录还原删除
            StringBuffer restoreTargetPhaseSQL = new StringBuffer();
            restoreTargetPhaseSQL.append("update pj_phase set delflag=0 where phaseid=").append(Integer.parseInt(targetPhaseId));
            // 更新当前需要下移的阶段
            updatePhaseSQL.append("update pj_phase set sequencekey=").append("'").append(nextKey).append("'").append(",modifyperson=").append(xml.modifyperson).append(",modifydate=").append("").append(DateUtil
                    .convertDate(xml.modifydate)).append("").append(" where phaseid=").append(xml.phaseid);
            // 重新组装需要下移阶段的子目录
            updateDownPhaseSQL.append("update pj_phase set sequencekey=").append("'").append(nextKey).append("'").append(" || ").append("substr(sequencekey,length(").append("'").append(nextKey).append("')+1,length(sequencekey)) ").append(
                    ",modifyperson=").append(xml.modifyperson).append(",modifydate=").append("").append(DateUtil.convertDate(xml.modifydate)).append("").append(" where phaseid in (");
            // 重新组装目标目录的子目录的sequenceKey
            updateUpPhaseSQL.append("update pj_phase set delflag=1,sequencekey=").append("'").append(key).append("'").append(" || ").append("substr(sequencekey,length(").append("'").append(key).append("')+1,length(sequencekey)) ").append(
                    ",modifyperson=").append(xml.modifyperson).append(",modifydate=").append("").append(DateUtil.convertDate(xml.modifydate)).append("").append(" where phaseid in (");
            // 目标目录间接级层子目录还原删除
            StringBuffer restoreChildPhaseSQL = new StringBuffer();
            restoreChildPhaseSQL.append("update pj_phase set delflag=0 where phaseid in (");
            // 读取目标目录的子目录
            Vector phaseidList = new Vector();
            phaseidList = dbManager.executeQueryVector3(selectUpPhasePKSQL.toString());
            int phaseidLength = phaseidList.size();
            Hashtable tmpHashtable;
            String tmpPhaseId = "";
            int iUp = 0;
            for (Iterator it1 = phaseidList.iterator(); it1.hasNext();) {
                tmpHashtable = (Hashtable) it1.next();
                tmpPhaseId = tmpHashtable.get("phaseid".toUpperCase()).toString();
                if (iUp == 0) {
                    updateUpPhaseSQL.append(tmpPhaseId);
                    restoreChildPhaseSQL.append(tmpPhaseId);
                    iUp = 1;
                } else {
                    updateUpPhaseSQL.append(",").append(tmpPhaseId);
                    restoreChildPhaseSQL.append(",").append(tmpPhaseId);
                }
            }
            updateUpPhaseSQL.append(")");
            restoreChildPhaseSQL.append(")");

            // 获得此派发目录的所有子目录
            Vector orgidList = new Vector();
            orgidList = dbManager.executeQueryVector3(selectDownPhasePKSQL.toString());
            int orgLength = orgidList.size();
            Hashtable tmpOrg;
            String tmpOrgID = "";
            iUp = 0;
            for (Iterator it1 = orgidList.iterator(); it1.hasNext();) {
                tmpOrg = (Hashtable) it1.next();
                tmpOrgID = tmpOrg.get("phaseid".toUpperCase()).toString();
                if (iUp == 0) {
                    updateDownPhaseSQL.append(tmpOrgID);
                    iUp = 1;
                } else {
                    updateDownPhaseSQL.append(",").append(tmpOrgID);
                }
            }
            updateDownPhaseSQL.append(")");

            dbManager.update(targetPhaseSQL.toString());// 更新目标节点
            dbManager.update(updatePhaseSQL.toString());// 更新当前节点
            dbManager.update(restoreTargetPhaseSQL.toString());// 还原目标节点

            if (phaseidLength > 0) {
                dbManager.update(updateUpPhaseSQL.toString());// 更新子节点
            }
            if (orgLength > 0) {
                dbManager.update(updateDownPhaseSQL.toString());// 更新子节点
            }
            if (phaseidLength > 0) {
                dbManager.update(restoreChildPhaseSQL.toString());// 还原子节点
            }

            dbManager.commit();
            dbManager.setAutoCommit(true);
        } catch (Exception ex) {
            try {
                dbManager.rollback();
                dbManager.setAutoCommit(true);
            } catch (Exception er) {
            }
            log.error("pjStageDown() [message]:" + ex.getMessage() + " [String]:" + ex.toString());
        }

    }

    public int updatePhaseInfo(DBManager dbManager, long phaseid, PhaseVO phaseVO, long projectid) throws Exception {
        return this.updatePhaseInfo(dbManager, phaseid, phaseVO, projectid, new WorkItemFormVO());
    }

    // phaseWbsVO 保存自定义字段的相关数据
    public int updatePhaseInfo(DBManager dbManager, long phaseid, PhaseVO phaseVO, long projectid, WorkItemFormVO phaseWbsVO) throws Exception {
        return this.updatePhaseInfo(dbManager, phaseid, phaseVO, projectid, phaseWbsVO, "");
    }

    // owner 用于负责人和合同的处理
    public int updatePhaseInfo(DBManager dbManager, long phaseid, PhaseVO phaseVO, long projectid, WorkItemFormVO phaseWbsVO, String owner) throws Exception {
        StringBuffer sqlMiddle = new StringBuffer();
        List execSqls = new ArrayList();
        int phaseType = dbManager.executeQueryInt("select phaseorstep from pj_phase where phaseid=" + phaseid);
        sqlMiddle.append("update pj_phase set ");
        
        if(phaseVO.planstartdate != null && !phaseVO.planstartdate.equals("")){   // 计划开始时间
        	sqlMiddle.append("planstartdate=").append(DateUtil.convertDate(phaseVO.planstartdate)+"");
        }else{
        	sqlMiddle.append("planstartdate=null");
        }
        
        if(phaseVO.planenddate != null && !phaseVO.planenddate.equals("")){  //计划完成时间
    		sqlMiddle.append(",planenddate=").append(DateUtil.convertDate(phaseVO.planenddate) + "");
    	}else{
    		sqlMiddle.append(",planenddate=null");
    	}
        
        if (phaseVO.forecastdate != null && !phaseVO.forecastdate.equals("")) {  //预计开始时间
            sqlMiddle.append(",forecastdate=").append(DateUtil.convertDate(phaseVO.forecastdate) + "");
        } else {
            sqlMiddle.append(",forecastdate=null");
        }
        if (phaseVO.forecastenddate != null && !phaseVO.forecastenddate.equals("")) { //预计完成时间
            sqlMiddle.append(",forecastenddate=").append(DateUtil.convertDate(phaseVO.forecastenddate) + "");
        } else {
            sqlMiddle.append(",forecastenddate=null");
        }
        if(phaseType == 3 && "0".equals(getFlag(dbManager, "3"))){
            if (phaseVO.acutalenddate != null && !phaseVO.acutalenddate.equals("")) {  //实际完成时间
                sqlMiddle.append(",acutalenddate=").append(DateUtil.convertDate(phaseVO.acutalenddate) + "");
            } else {
                sqlMiddle.append(",acutalenddate=null");
            }
            if (phaseVO.actualstartdate != null && !phaseVO.actualstartdate.equals("")) {  //实际开始时间
                sqlMiddle.append(",actualstartdate=").append(DateUtil.convertDate(phaseVO.actualstartdate) + "");
            } else {
                sqlMiddle.append(",actualstartdate=null");
            }
        }
        if (phaseType != 3) {
            if (phaseVO.actualstartdate != null && !phaseVO.actualstartdate.equals("")) {  //实际开始时间
                sqlMiddle.append(",actualstartdate=").append(DateUtil.convertDate(phaseVO.actualstartdate) + "");
            } else {
                sqlMiddle.append(",actualstartdate=null");
            }
            if (phaseVO.acutalenddate != null && !phaseVO.acutalenddate.equals("")) {  //实际完成时间
                sqlMiddle.append(",acutalenddate=").append(DateUtil.convertDate(phaseVO.acutalenddate) + "");
            } else {
                sqlMiddle.append(",acutalenddate=null");
            }
        }
        // 文本字段中的单引号转义,防止SQL注入
        sqlMiddle.append(",completepercent=").append(phaseVO.completepercent)  //完成度
                .append(",planworkload=").append(phaseVO.planworkload)       //计划工作量
                .append(",actualWorkload=").append(phaseVO.actualWorkload)   //实际工作量
                .append(",planincomepercent=").append(phaseVO.planpercent)   //计划权重
                .append(",actualincomepercent=").append(phaseVO.actualpercent)  //实际权重
                .append(",delayreason='").append(String.valueOf(phaseVO.delayreason).replace("'", "''")).append("'")   //延误原因
                .append(",strategy='").append(String.valueOf(phaseVO.strategy).replace("'", "''")).append("'")         //措施
                .append(",remark2='").append(String.valueOf(phaseVO.remark2).replace("'", "''")).append("'")           //里程碑备注
                .append(",phasetype='").append(String.valueOf(phaseVO.phasetypenew).replace("'", "''")).append("'");    //阶段类型

        sqlMiddle.append(",phasename=").append("'").append(String.valueOf(phaseVO.phasename).replace("'", "''")).append("'")  //阶段名
                .append(",phasestatus=").append("'").append(String.valueOf(phaseVO.phasestatus).replace("'", "''")).append("'")   //阶段状态
                .append(",remark=").append("'").append(String.valueOf(phaseVO.remark).replace("'", "''")).append("'")   //备注
                .append(",description=").append("'").append(String.valueOf(phaseVO.description).replace("'", "''")).append("'")  //描述
                .append(",ismantory=").append(phaseVO.ismantory)  //是否强制
                .append(",fixworkflow=").append(phaseVO.fixworkflow)  //流程
                .append(",initphase=").append(phaseVO.initphase);   //是否是初始阶段
        
        sqlMiddle.append(",modifydate=").append(DateUtil.convertDate(Calendar.getInstance().getTime()));  //修改日期
        sqlMiddle.append(",percent=").append(phaseVO.percent);   //权重
        sqlMiddle.append(" where phaseid=").append(phaseid);
        
        int intKey = -1;

        try {
            phaseVO.projectid = projectid;
            phaseVO.phaseid = phaseid;
            if (phaseType == 3) {
                relationMsg(dbManager, phaseVO);
            }
            if (phaseVO.initphase == 1) {
                dbManager.update("update pj_phase set initPhase=0 where projectid=" + projectid);
            }

            //更新阶段SQL
            execSqls.add(sqlMiddle.toString());
            //更新自定义字段
            String execSQL = this.uptPhaseCustomField(phaseWbsVO, phaseid + "", dbManager);
            if (execSQL != null && execSQL.trim().length() != 0) {
                execSqls.add(execSQL);
            }
            
            //更新负责人
            execSqls.addAll(this.getOwnerInsertSQL(phaseVO.userIDList, phaseid, owner));
            
            dbManager.executeBatch(execSqls);

            this.updatePhasepercent(dbManager, projectid);
            dbManager.updateClob4Oracle(updateMsg);
            
            int flag = 1;
            if(phaseVO.forecastenddate !=null &&  !phaseVO.forecastenddate.equals("")){
            	ContractTrack.changeContractForecastDateAndSendIncomeMsg(dbManager, String.valueOf(phaseid), owner, DateUtil.convertStringToDate(phaseVO.forecastenddate.length()<=10?phaseVO.forecastenddate+" 00:00:00":phaseVO.forecastenddate));
            }
            return flag;
        } catch (SQLException ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }
    }
    
}
