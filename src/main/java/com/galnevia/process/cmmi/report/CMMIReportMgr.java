/*
 * Runs the weekly or monthly CMMI report batch. start loads projects, activities, fiscal periods
 * and three config flags through CMMIReportDAO. It then builds one CMMIReport per project in
 * dealProjectReport and calls the report's getters in a fixed order. Each failing getter calls
 * logErr, which clears the shared stat flag that start checks when counting successes. The first
 * start opens and closes its own connection and skips ended or not yet started projects; the
 * second uses the caller's DBManager and handles only the projects whose ids are keys in the map.
 */
package com.galnevia.process.cmmi.report;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.datatype.Parameter;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.cmmi.dao.CMMIReportDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CMMIReportMgr {

    private static ILogger log =
        LoggerManager.getInstance().create(CMMIReportMgr.class.getName());

    private DBManager dbm;
    private CMMIReportDAO dao;

    private ArrayList pjlist;
    private ArrayList actlist;
    private ArrayList fiscallist;

    // 是否关联配置管理库
    private boolean conncfglib = false;
    // 是否关联缺陷管理库
    private boolean connbuglib = false;
    // 是否关联仪表盘
    private boolean connpanel = false;
    // 定义处理状态
    private boolean stat = true;

    public CMMIReportMgr() {
        super();
    }

    /**
     * Clearing stat marks the current project as failed; start resets it to true before each
     * project.
     */
    private void logErr(long pjid, String msg){
        stat = false;
        log.error("!!!!" + "项目[" + pjid + "]" + msg + "处理异常");
    }
    
    /**
     * Frequency "w" in any case selects the weekly run and any other value the monthly one; a null
     * frequency throws in getRptType.
     */
    public void start(String frequency) {
        int all = 0;
        int count = 0;
        
        String methodname = getRptType(frequency);

        log.info("----" + "开始批处理" + methodname);
        
        dbm = new DBManager();
        if(!initDBMgr()){
            log.info("----" + "结束批处理" + methodname + "无法初始化数据库");
            return;
        }
        CMMIProjectInfo pjinfo = new CMMIProjectInfo();
        try {
            // 取得配置参数等系统信息
            getSysInfo();

            all = pjlist.size();
            Iterator ite = pjlist.iterator();

            // An exception from any project leaves the loop for the outer catch, so the remaining
            // projects are skipped and only the totals are logged.
            while (ite.hasNext()) {
                stat = true;
                pjinfo = (CMMIProjectInfo) ite.next();
                String projectinfo =
                    pjinfo.projectid + " " + pjinfo.projectcode + " " + pjinfo.projectname;

                // 当前项目已经结束
                if (dao.isEndProject(pjinfo)) {
                    log.info("----" + "项目[" + projectinfo + "]已经结束, 不再处理");
                    // Ended projects count toward the success total even though nothing is
                    // processed for them.
                    count++;
                    continue;
                }
                // 当前项目已经开始
                if (dao.isStartProject(pjinfo)) {
                    log.info("----" + "项目[" + projectinfo + "]开始处理" + methodname);
                    // 处理单个项目
                    dealProjectReport(pjinfo, methodname, pjinfo.projectid);
                    // stat stays true only if no getter in dealProjectReport reported a failure.
                    if(stat){
                        count++;
                    }
                    log.info("----" + "项目[" + projectinfo + "]处理完成" + methodname);
                    // 未开始
                } else {
                    log.info("----" + "项目[" + projectinfo + "]未开始, 不处理");
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
        } finally {
            // 结束处理
            log.info("----" + "批处理完成" + methodname + "共处理了" + all + "个项目");
            log.info("---------" + "其中成功处理了" + count + "个项目");
            
            // Runs in finally, so the connection opened here is closed even after an exception.
            dbm.closeConnection();
        }
    }
    
    /**
     * pjidmap keys must be Long ids, since the lookup uses new Long(projectid), and a project is
     * handled only if it also appears in the DAO's project list. Unlike the first start, this one
     * does not check whether a project has ended or started.
     */
    public void start(String frequency, HashMap pjidmap, DBManager ldbm) {
        int all = 0;
        int count = 0;
        
        String methodname = getRptType(frequency);

        log.info("----" + "开始批处理" + methodname);
        
        dbm = ldbm;

        CMMIProjectInfo pjinfo = new CMMIProjectInfo();
        try {
            // 取得配置参数等系统信息
            getSysInfo();

            // all is the map size, so ids missing from the project list still count toward the
            // total.
            all = pjidmap.size();
            Iterator ite = pjlist.iterator();

            while (ite.hasNext()) {
                stat = true;
                pjinfo = (CMMIProjectInfo) ite.next();
                
                if(!pjidmap.containsKey(new Long(pjinfo.projectid))){
                    continue;
                }
                
                String projectinfo =
                    pjinfo.projectid + " " + pjinfo.projectcode + " " + pjinfo.projectname;

                log.info("----" + "项目[" + projectinfo + "]开始处理" + methodname);
                // 处理单个项目
                dealProjectReport(pjinfo, methodname, pjinfo.projectid);
                if(stat){
                    count++;
                }
                log.info("----" + "项目[" + projectinfo + "]处理完成" + methodname);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
        }
        // 结束处理
        log.info("----" + "批处理完成" + methodname + "共处理了" + all + "个项目");
        log.info("---------" + "其中成功处理了" + count + "个项目");
        
        // The passed-in DBManager's connection is closed here even though this method did not open
        // it.
        dbm.closeConnection();
    }

    /**
     * Returns the label used in log lines, which dealProjectReport also passes to getBaseInfo and
     * logErr.
     */
    private String getRptType(String frequency){
        String methodname = "月报";
        if(frequency.equalsIgnoreCase("w")){
            methodname = "周报";
        }
        return methodname;
    }
    
    private boolean initDBMgr(){
        try {
            dbm.newConnection();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }        
    }
    
    private void getSysInfo() throws Exception {
        // 初始化DAO
        dao = new CMMIReportDAO(dbm);
        // The DAO must be initialised before the project, activity and fiscal lists are read.
        dao.init();
        // 取得所有项目信息
        pjlist = dao.getProjectList();
        // 取得所有活动信息
        actlist = dao.getActInfo();
        // 取得所有财年信息
        fiscallist = dao.getFiscalInfo();
        // 是否关联配置管理库
        conncfglib = getSysCfgValue("conncfglib").equalsIgnoreCase("Y");
        // 是否关联缺陷管理库
        connbuglib = getSysCfgValue("connbuglib").equalsIgnoreCase("Y");
        // 是否关联仪表盘
        connpanel = getSysCfgValue("connpanellib").equalsIgnoreCase("Y");
    }
    
    /**
     * A missing parameter yields "N", so each flag stays off unless its value equals Y ignoring
     * case.
     */
    private String getSysCfgValue(String key) throws Exception {
        String ret = "N";
        Parameter para =
            Environment.getInstance().getParameter(key);
        if (para != null) {
            ret = para.getValue();
        }
        return ret;
    }

    private void dealProjectReport(CMMIProjectInfo pjinfo, String methodname, long pjid) throws Exception {
        // 周报或月报对象
        CMMIReport report = new CMMIReport(dao);
        
        // The activity and fiscal lists are the same instances for every project in the run.
        report.pjinfo = pjinfo;
        report.actlist = actlist;
        report.fiscallist = fiscallist;

        // 基本信息
        if(!report.getBaseInfo(methodname)){
            // Without base info the project is abandoned and report.end is not called.
            logErr(pjid, methodname);
            return;
        }

        // 规模
        if(!report.getScaleInfo()){
            // Later failures are only logged, and the remaining getters still run.
            logErr(pjid, methodname);
        }
        // 工作量
        if (!report.getWorkInfo()) {
            logErr(pjid, methodname);
        }
        // 工期
        if (!report.getSchdInfo()) {
            logErr(pjid, methodname);
        }
        // 阶段达成度
        if (!report.getAchiveInfo()) {
            logErr(pjid, methodname);
        }
        // 开发实绩
        if (!report.getCostInfo()) {
            logErr(pjid, methodname);
        }
        // 项目需求信息
        if (!report.getReqInfo()) {
            logErr(pjid, methodname);
        }
        // 配置管理项信息
        if (conncfglib && !report.getCfgitemInfo()) {
            logErr(pjid, methodname);
        }
        // 其他信息
        if (connpanel && !report.getOtherInfo()) {
            logErr(pjid, methodname);
        }
        // 评估情报
        if(!report.getEvalInfo()){
            logErr(pjid, methodname);
        }
        // 测试项目情报
        if(!report.getTestInfo()){
            logErr(pjid, methodname);
        }
        // With a flag off, its getters are not called at all; the same holds for conncfglib and
        // connpanel above, because && stops at the false flag.
        if (connbuglib) {
            // 缺陷基本信息
            if (!report.getBugBaseInfo()) {
                logErr(pjid, methodname);
            }
            // 问题基本信息
            if (!report.getQuestionInfo()) {
                logErr(pjid, methodname);
            }
            // 缺陷发现阶段信息
            if (!report.getBugPhaseInfo()) {
                logErr(pjid, methodname);
            }
            // 缺陷类型信息
            if (!report.getBugTypeInfo()) {
                logErr(pjid, methodname);
            }
            // 缺陷级别信息
            if (!report.getBugSeverityInfo()) {
                logErr(pjid, methodname);
            }
            // 缺陷综合信息
            if (!report.getBugOtherInfo()) {
                logErr(pjid, methodname);
            }
        }
        
        // Reached whenever base info succeeded, whatever the other getters returned, unless one of
        // them throws.
        report.end();
    }
}
