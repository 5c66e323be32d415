package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.wbs.project.vo.ProjectLevelVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ProjectDAO {

    private static ILogger log = LoggerManager.getInstance().create(ProjectDAO.class.getName());

    public String projectID = "";
    public String isAdd = "";

    List allProject = new ArrayList();

    //得到所有项目的级别
    public List getProjectLevel(DBManager mgr) throws Exception{
        List result = new ArrayList();

        List tmpList = new ArrayList();
        String strSql = "select distinct(parentprojectID) as id,trunc(to_number(length(sequenceKey)/4-1)) as levela from pj_baseinfo  where isopitem=0 order by parentprojectid";
        try {
            List resultTmp = mgr.executeQueryVector3(strSql);

            Iterator iterator = resultTmp.iterator();
            while (iterator.hasNext()){
                ProjectLevelVO ppVo = new ProjectLevelVO();
                Hashtable hs = (Hashtable)iterator.next();
                ppVo.ID=(String)hs.get("ID");
                ppVo.level=(String)hs.get("LEVELA");
                result.add(ppVo);
            }
            return result;
        } catch (SQLException e) {
            log.error("getProjectLevel() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);

            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getProjectLevel() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + strSql);

            throw new Exception(e.getMessage());
        }
    }

    /**
     * 取得项目列表
     * 传过来项目类型和附加的查询条件
     * @return 系统所有项目
     */
    public List getAllProjectList(DBManager mgr,String type,String condition) throws Exception {
        List result = new ArrayList();
        StringBuffer sqlProjectid = new StringBuffer();
        sqlProjectid.append("select projectid,projectname from pj_baseinfo");

        Vector vProjectid = mgr.executeQueryVector3(sqlProjectid.toString());
        if(type==null){
        type = "";
}
        String conditionType = "";
        if(type.equals("0")){
            conditionType = " and pj.isopitem=0 and (pj.type=0 or pj.type=1 or pj.type=3) ";
        }else if(type.equals("1")){
            conditionType = " and pj.isopitem=1 ";
        }
        else if(type.equals("2")){
            conditionType = " and pj.isopitem=2 ";
        }
        else if(type.equals("3")){
            conditionType = " and (pj.isopitem=0 or pj.isopitem=1) ";
        }

        StringBuffer sql = new StringBuffer();
        if(condition==null){
        condition = "";
}
        StringBuffer manager = new StringBuffer();

        manager.append("(select u.userName from pj_projectAccess pa,org_userInfo u");
        manager.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
        manager.append(" and pa.projectID=pj.projectID and u.userID = pa.userID) as managerName");
        sql.append("select pj.projectid,pj.parentprojectid,pj.projectname,pj.type,")
        .append("projectstatusid,(select statname from workprocess_stat cp where pj.currentstatus=cp.statid and pj.type=cp.objectid) as statusname ," +
                "pj.prioritytypeid,pj.score,pj.rank,pj.description,")
        .append("(select statname from workprocess_stat cp where cp.statid=(select pp.currentstatus from pj_baseinfo pp where pp.projectid=pj.parentprojectid" +
        		") and cp.objectid=1) as pstatusname ,")
        .append("(select wp.classname from workprocess wp where wp.objectid = pj.type and wp.classid = pj.projectstatusid) projecttypename, ")
        .append("pj.planstartdate,pj.planenddate,pj.projectcode,pj.sequenceKey,pj.completePercent,")
        .append("(select phasename from pj_phase where currentphase=1 and delflag=0 and projectid=pj.projectid) currentphasename,")
        .append("pi.riskindicator,pi.scheduleindicator,pi.costindicator,pi.benefitindicator,")
        .append(manager.toString() + ",dpt.departmentname")
        .append(",(select projectname from pj_baseinfo where projectid=pj.parentprojectid and delflag=0) parentname")
        .append(" from pj_baseinfo pj ,pj_indicatorinfo pi,dpt_department dpt where "+condition+" pj.departmentid=dpt.departmentid" +
        		" and pj.projectid=pi.projectid  and pj.delflag=0 "+conditionType+" order by pj.sequencekey,pj.projectname ");

        try {
            Iterator iterator = mgr.executeQueryVector3(sql.toString()).iterator();
            DictionaryPara dictionaryPara = (DictionaryPara)ParameterManager.getInstance().getPara(  "DictionaryPara");
            String projectTypeDict = dictionaryPara.getValue("PROJECT_TYPE_DC"); //项目类型
            String pfTypeDict = dictionaryPara.getValue("PF_TYPE_DC"); //备选项目类型
            String opTypeDict = dictionaryPara.getValue("OPTPJ_TYPE_DC"); //机会项目类型
            List standardProjectTypeList = getConfigurableObjectTypeList(mgr,1); //标准项目
            List businessProjectTypeList = getConfigurableObjectTypeList(mgr,0); //商机项目
            List alternateProjectTypeList = getConfigurableObjectTypeList(mgr,4); //备选项目
            while (iterator.hasNext()) {
                ProjectVO ppVo = new ProjectVO();

                Hashtable hs = (Hashtable) iterator.next();
                ppVo.projectid = Integer.parseInt(hs.get("projectid".toUpperCase()).toString());
                ppVo.parentprojectid = Integer.parseInt(hs.get("parentprojectid".toUpperCase()).toString());

                for(int i=0;i<vProjectid.size();i++){
                    Hashtable projectidHstable = (Hashtable)vProjectid.get(i);
                    if(String.valueOf(ppVo.parentprojectid).equals(projectidHstable.get("PROJECTID"))){
                        ppVo.parentprojectname =  (String)projectidHstable.get("PROJECTNAME");
                        break;
                    }
                }
                ppVo.projectname = hs.get("projectname".toUpperCase()).toString();
                ppVo.type = Integer.parseInt(hs.get("type".toUpperCase()).toString());
                //类型3以外的项目才有项目类型
                if (ppVo.type != 3) {
                    ppVo.projectstatusid = Integer.parseInt(hs.get("projectstatusid".toUpperCase()).toString());
                }
                if (ppVo.type == 1) {
                    for (int i = 0; i < standardProjectTypeList.size(); i++) {
                        ParaInfo ppInfo = (ParaInfo) standardProjectTypeList.get(i);
                        if (ppInfo.value.equals(String.valueOf(ppVo.projectstatusid))) {
                            ppVo.projecttypeName = ppInfo.name;
                            break;
                        }
                    }
                }else if (ppVo.type == 0){
                    for (int i = 0; i < businessProjectTypeList.size(); i++) {
                        ParaInfo ppInfo = (ParaInfo) businessProjectTypeList.get(i);
                        if (ppInfo.value.equals(String.valueOf(ppVo.projectstatusid))) {
                            ppVo.projecttypeName = ppInfo.name;
                            break;
                        }
                    }
                }else if (ppVo.type == 4){
                    for (int i = 0; i < alternateProjectTypeList.size(); i++) {
                        ParaInfo ppInfo = (ParaInfo) alternateProjectTypeList.get(i);
                        if (ppInfo.value.equals(String.valueOf(ppVo.projectstatusid))) {
                            ppVo.projecttypeName = ppInfo.name;
                            break;
                        }
                    }
                }
           
                ppVo.projecttypeName = hs.get("projecttypename".toUpperCase()).toString();
                if(ppVo.type != 3){
                    ppVo.statusName = (String) hs.get("STATUSNAME");
                }else{
                    ppVo.statusName = (String) hs.get("PSTATUSNAME");
                }
                ppVo.prioritytypeid = Integer.parseInt(hs.get("prioritytypeid".toUpperCase()).toString());
                ppVo.score = 0;
                ppVo.rank = 0;
                ppVo.description = hs.get("description".toUpperCase()).toString();
                ppVo.projectcode = hs.get("projectcode".toUpperCase()).toString();
 ppVo.projectParent = hs.get("parentname".toUpperCase()).toString();
 ppVo.prioritytypeid = Integer.parseInt(hs.get("prioritytypeid".toUpperCase()).toString());

                if(((String)hs.get("planstartdate".toUpperCase())).equals("")){
                    ppVo.planstartdate = null;
                }else{
                    ppVo.planstartdate = DateUtil.convertStringToDate((String)hs.get("planstartdate".toUpperCase()));
                }

                if(((String)hs.get("planenddate".toUpperCase())).equals("")){
                    ppVo.planenddate = null;
                }else{
                    ppVo.planenddate = DateUtil.convertStringToDate((String)hs.get("planenddate".toUpperCase()));
                }

                ppVo.sequencekey=hs.get("sequencekey".toUpperCase()).toString();
                ppVo.projectname=hs.get("projectname".toUpperCase()).toString();
                ppVo.benefitindicator = Integer.parseInt((String)hs.get("BENEFITINDICATOR"));
                ppVo.costindicator = Integer.parseInt((String)hs.get("COSTINDICATOR"));
                ppVo.scheduleindicator = Integer.parseInt((String)hs.get("SCHEDULEINDICATOR"));
                ppVo.riskindicator = Integer.parseInt((String)hs.get("RISKINDICATOR"));
                if(hs.get("completePercent".toUpperCase()).toString().equals("")){
                    ppVo.completPercent = 0f;
                }else{
                    ppVo.completPercent = Float.parseFloat(hs.get("completePercent".toUpperCase()).toString());
                }
                ppVo.departmentname =  hs.get("DEPARTMENTNAME").toString();
                ppVo.projectManager = hs.get("managerName".toUpperCase()).toString();
                ppVo.currentphaseName =  hs.get("currentphaseName".toUpperCase()).toString();
                result.add(ppVo);
            }

            return result;
        } catch (SQLException e) {
            log.error("getProjectList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql.toString());

            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getProjectList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql.toString());

            throw new Exception(e.getMessage());
        }
    }

}
