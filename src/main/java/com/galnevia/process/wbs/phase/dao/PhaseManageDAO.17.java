package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class PhaseManageDAO
{
  private ILogger log = LoggerManager.getInstance().create(
    getClass().getName());
  
  private Map phaseidMnum = new HashMap();
  private Hashtable phaseidMpretid = new Hashtable();

  private Set phaseidSet = new HashSet();
  public ArrayList getPhaseViewListDataForRelationExp(String projectid,WorkitemView wv, String orderField, String directoryLevel, Hashtable colTables, String extraCondition, String extrajoin, DBManager dmiEntity, Hashtable searchCondition) throws Exception
  {
    ArrayList listData = new ArrayList();
    int entityid = wv.getEntityid();
    List fieldList = wv.getFieldList();

    StringBuffer sql = new StringBuffer();
    StringBuffer filterTimesql = new StringBuffer();

    List dateTypeField = new ArrayList(0);
    dateTypeField.add("planstartdate");
    dateTypeField.add("planenddate");
    dateTypeField.add("forecastdate");
    dateTypeField.add("forecastenddate");
    dateTypeField.add("actualstartdate");
    dateTypeField.add("acutalenddate");
    dateTypeField.add("modifydate");

    String currentDate = DateUtil.convertDateToString(new Date());

    StringBuffer belong_sql = new StringBuffer();
    belong_sql.append("select phaseid,parentphaseid,phasename,contactid,phasetype,(select classname from workprocess where objectid="+wv.getEntityid()+" and classid=pj_phase.phasetype)phasetypename,").append(
      "sequencekey,completepercent,approvalstatus,description,").append(

      "remark,remark2,modifydate,(select username from org_userinfo where userid = pj_phase.modifyperson) modifypersonname,modifyperson,planstartdate,planenddate,0 planworkday,").append(
      "forecastdate,forecastenddate,0 forecastworkday,actualstartdate,acutalenddate,0 actualworkday,").append(
      "firststartdate,firstenddate,previousstartdate,previousenddate,").append(

      "basestartdate,baseenddate,(select pjbi.type from pj_baseinfo pjbi where pjbi.projectid = pj_phase.projectid)projecttype,projectid,(select pjb.projectname from pj_baseinfo pjb where pjb.projectid = pj_phase.projectid)projectname,phaseorstep,delflag,'' as flag,").append(

      "draftflag,fixworkflow,methodtemplateid,planworkload,planworkloadrate,actualWorkload,planincomepercent,currentphase,percent,").append(
      "(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID").append(
      " and projectVer=(select min(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as firstPlanWorkload,").append(

      "(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID").append(
      " and projectVer=(select MAX(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as basePlanWorkload,").append(

      "(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID").append(
      " and projectVer=(select max(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID").append(
      " and his_1.projectVer<(select max(projectVer) from pj_phase_his his_2 where his_2.phaseID=pj_phase.phaseID))) as previosPlanWorkload,").append(
      "NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as scheduleIndicator, ").append(
      "NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as schedulevariable ").append(
      ",phasestatus,(select statname from workprocess_stat where statid=phasestatus and objectid="+wv.getEntityid()+")phasestatusname,(select count(*) from pj_fileinfo m where (m.relateobjecttype='1' or m.relateobjecttype='4' or m.relateobjecttype='5' or m.relateobjecttype='6') and m.busiobjectid=pj_phase.projectid and detailobjectid=phaseID) attachflag, ").append("(select count(*) from tk_taskrelation where (pretaskid=phaseID and preprojectid=pj_phase.projectid and (relatetype='1' or relatetype='3')) or (posttaskid=phaseID and postprojectid=pj_phase.projectid and (relatetype='2' or relatetype='3' or relatetype='4')))  relateflag,").append("case ismantory when 1 then '不可裁剪' else '' end ismantory,case initphase when 1 then '初始阶段' else '' end initphase," + " (select count(*)  from obj_workflow where (objecttype=21 or objecttype=22 or objecttype=23 or objecttype=24) and status=1 and delflag=0 and projectid=pj_phase.projectid and objectid=phaseID) processflag, ").append(
      getUsers() + " ownername,").append(getUserids() + " owner ")
      .append(" from pj_phase ").append("where delflag=0 ");

    sql.append("select *");
    sql.append(" from (" + belong_sql.toString() + ") wi ");
    EntityFileSupporter supporter = new EntityFileSupporter(entityid);
    sql.append(" left join (" + supporter.entityExtraView() + ") pjf on wi.phaseid = pjf.itemid"); 
    sql.append(" where 1=1 ").append(extraCondition);

    sql.append(extrajoin);
    filterTimesql.append(sql);
    makeSearchCondition(searchCondition, sql);
 
    if (!orderField.equals("")) {
      sql.append(" order by " + orderField + " " + directoryLevel);
    }
    else
    {
      sql.append(" order by sequencekey");
    }
    try {
      log.info("高层计划关系列表[sql]：" + sql.toString());
      Vector<Hashtable> list = (Vector<Hashtable>) dmiEntity.executeQueryVector3(sql.toString());

      for (Hashtable hashtable : list)
      {
        Enumeration rkEnum = hashtable.keys();
        List data = new ArrayList();
        for (int i = 0; i < fieldList.size(); i++) {
          WorkitemFormField wff = (WorkitemFormField)fieldList.get(i);
          String wffName = wff.getName().toUpperCase();
          if ((!wff.getName().toUpperCase().equals("phaseid".toUpperCase())) && 
            (wffName.equals(wff.getName().toUpperCase())))
          {
            WorkitemFormField wwf = new WorkitemFormField();
            wwf.setDisplayName(wff.getDisplayName());
            wwf.setName(wff.getName());
            WorkitemField workitemField = (WorkitemField)colTables.get(wff.getName());
            WorkitemFieldType wft = workitemField.getType();
            if ((wft.getDatatype() == 8) || (dateTypeField.contains(wff.getName())))
            {
              if (!hashtable.get(wffName).toString().equals(""))
                wwf.setValue(DateUtil.convertStringToString2(hashtable.get(wffName).toString()));
            } else if ("phasestatus".equalsIgnoreCase(wffName)) {
              wwf.setValue(hashtable.get("phasestatusname".toUpperCase()).toString());
            } else if ("phasetype".equalsIgnoreCase(wffName)) {
              wwf.setValue(hashtable.get("phasetypename".toUpperCase()).toString());
            } else if ("owner".equalsIgnoreCase(wffName)) {
              wwf.setValue(hashtable.get("ownername".toUpperCase()).toString());
            } else if ("modifyperson".equalsIgnoreCase(wffName)) {
              wwf.setValue(hashtable.get("modifypersonname".toUpperCase()).toString());
            } else if ("projectid".equalsIgnoreCase(wffName)) {
              wwf.setValue(hashtable.get("projectname".toUpperCase()).toString());
            } else if ("planworkload".equalsIgnoreCase(wffName)) {
              wwf.setValue(CommonUtilFunction.parseDouble(hashtable.get("planworkload".toUpperCase()).toString()) + "");
            } else if ("completepercent".equalsIgnoreCase(wffName)) {
              wwf.setValue(CommonUtilFunction.parseDouble(hashtable.get("completepercent".toUpperCase()).toString()) * 100.0D + "%");
            } else if ("planworkday".equalsIgnoreCase(wffName)) {
              wwf.setValue(String.valueOf(getWorkDays(dmiEntity, hashtable.get("PLANSTARTDATE").toString(), hashtable.get("PLANENDDATE").toString(), hashtable.get("PROJECTID").toString())));
            } else if ("forecastworkday".equalsIgnoreCase(wffName)) {
              wwf.setValue(String.valueOf(getWorkDays(dmiEntity, hashtable.get("FORECASTDATE").toString(), hashtable.get("FORECASTENDDATE").toString(), hashtable.get("PROJECTID").toString())));
            } else if ("actualworkday".equalsIgnoreCase(wffName)) {
              wwf.setValue(String.valueOf(getWorkDays(dmiEntity, hashtable.get("ACTUALSTARTDATE").toString(), hashtable.get("ACUTALENDDATE").toString(), hashtable.get("PROJECTID").toString())));
            } else if ("flag".equalsIgnoreCase(wffName)) {
              String flag = "";
              String scheduleIndicator = hashtable.get("scheduleIndicator".toUpperCase()).toString();
              String currentphaseFlag = hashtable.get("currentphase".toUpperCase()).toString();
              String acutalenddate = hashtable.get("acutalenddate".toUpperCase()).toString();
              String attachflag = hashtable.get("attachflag".toUpperCase()).toString();
              String processFlag = hashtable.get("processFlag".toUpperCase()).toString();

              if ("0".equals(scheduleIndicator))
                flag = flag + "绿灯";
              else if ("1".equals(scheduleIndicator))
                flag = flag + "黄灯";
              else if ("2".equals(scheduleIndicator)) {
                flag = flag + "红灯";
              }
              else {
                flag = flag + "绿灯";
              }

              if ("1".equals(currentphaseFlag))
                flag = flag + "-当前阶段";
              else {
                flag = flag + "-非当前阶段";
              }

              if (!"".equals(acutalenddate))
                flag = flag + "-完成";
              else {
                flag = flag + "-未完成";
              }
              if ("1".equals(processFlag))
                flag = flag + "-流程中";
              else {
                flag = flag + "-未在流程中";
              }

              wwf.setValue(flag);
            } else if ("currentphase".equalsIgnoreCase(wffName)) {
              String currentphaseFlag = "";
              if ("1".equals(hashtable.get("currentphase".toUpperCase()).toString()))
                currentphaseFlag = "当前阶段";
              else {
                currentphaseFlag = "";
              }
              wwf.setValue(currentphaseFlag);
            } else if ("phaseorstep".equalsIgnoreCase(wffName)) {
              String phaseorstepFlag = "";
              String phaseorstep = hashtable.get("phaseorstep".toUpperCase()).toString();
              if ("1".equals(phaseorstep))
                phaseorstepFlag = "活动";
              else if ("2".equals(phaseorstep))
                phaseorstepFlag = "交付物";
              else if ("3".equals(phaseorstep))
                phaseorstepFlag = "里程碑";
              else {
                phaseorstepFlag = "阶段";
              }

              wwf.setValue(phaseorstepFlag);
            } else {
              wwf.setValue(hashtable.get(wffName).toString());
            }
            wwf.setWidth(wff.getWidth());
            if (workitemField.getSystype() == 0) {
              EntityUtils.setEntityListFieldValue(wft, wwf, dmiEntity, hashtable, wffName, entityid, wwf);
            }

            data.add(wwf);
          }
        }
        listData.add(data);
      }
    } catch (SQLException e) {
      e.printStackTrace();
      log.fatal(e.getMessage());
      throw e;
    }
    catch (Exception e) {
      e.printStackTrace();
      log.fatal(e.getMessage());
      throw e;
    }

    return listData;
  }
  
  public List getPhaseStatusList(DBManager dbm, int objectid) throws Exception
  {
    List phaseStatusList = new ArrayList();
    String sql = "select statid,statname from workprocess_stat where objectid=" + 
      objectid + " and delflag=0";
    try {
      phaseStatusList = dbm.executeQueryVector3(sql);
      if (phaseStatusList == null)
        phaseStatusList = new ArrayList();
    }
    catch (SQLException e) {
      e.printStackTrace();
      log.fatal(e.getMessage());
      throw e;
    }
    catch (Exception e) {
      e.printStackTrace();
      log.fatal(e.getMessage());
      throw e;
    }

    return phaseStatusList;
  }

  public List getPhaseSortidList(DBManager dbm, int objectid) throws Exception {
    List phaseSortidList = new ArrayList();
    String sql = "select classid,classname,defaultstatid from workprocess where objectid=" + objectid + " and delflag=0";
    try
    {
      phaseSortidList = dbm.executeQueryVector3(sql);
      if (phaseSortidList == null) {
        phaseSortidList = new ArrayList();
      }

    }
    catch (SQLException e)
    {
      e.printStackTrace();
      log.fatal(e.getMessage());
      throw e;
    }
    catch (Exception e) {
      e.printStackTrace();
      log.fatal(e.getMessage());
      throw e;
    }

    return phaseSortidList;
  }

  public boolean getPlanReadOnly(DBManager dbm, int projectid, int phaseid) throws Exception
  {
    if (dbm.executeQueryInt("select gcjhsg from cfg_system") == 0) {
      return true;
    }
    if (dbm.executeQueryInt("select jhys from cfg_system") == 0) {
      return false;
    }

    int count = dbm.executeQueryInt("select count(prewbsid) from wbs_map where preprojectid=" + projectid + " and prewbsid=" + phaseid);
    if (count >= 1)
      return true;
    return false;
  }

  public boolean getGcjhYcsjLd(DBManager dbm) throws Exception
  {
    if (dbm.executeQueryInt("select jhsjld from cfg_system") == 0) {
      return false;
    }
    return true;
  }

  private void makeSearchCondition(Hashtable searchHash, StringBuffer retBuffer)
    throws Exception
  {
    try
    {
      for (Enumeration enu = searchHash.keys(); enu.hasMoreElements(); ) {
        String element = enu.nextElement().toString();
        retBuffer.append(" and " + element + searchHash.get(element).toString());
      }
    }
    catch (Exception e) {
      throw e;
    }
  }
  private String addphaseaccessdata(long phaseid, String userid, String operator)
    throws Exception
  {
    Calendar cal_date = Calendar.getInstance();
    Date datetime = cal_date.getTime();
    StringBuffer sql = new StringBuffer();

    sql.append("insert into pj_phase_access")
    	.append("(roleid,accesstype,modifyperson,modifydate,id,userid) values")
    	.append(" (1, 2,").append(operator).append(",").append(DateUtil.convertDate(DateUtil2.toString(datetime, true))).append(",").append(phaseid).append(",").append(userid).append(")");

    return sql.toString();
  }
  private ArrayList<String> getOwnerInsertSQL(String owner, long phaseid, String mfyerson)
    throws Exception
  {
    ArrayList sql = new ArrayList();

    sql.add("delete from  pj_phase_access where  id=" + phaseid);
    if (owner.length() > 0) {
      String[] users = owner.split(",");
      for (int i = 0; i < users.length; i++) {
        sql.add(addphaseaccessdata(phaseid, users[i], mfyerson));
      }
    }

    return sql;
  }
  
  private String queryPhasePre(DBManager dmiLink, String phaseid)throws SQLException, Exception{
    String sql = "SELECT pretaskid as iid FROM tk_taskrelation WHERE relatetype=3 AND posttaskid="+phaseid;
    Set set = new HashSet();
    Vector v = (Vector)dmiLink.executeQueryVector3(sql);
    for (int i = 0; i < v.size(); i++) {
      Hashtable table = (Hashtable)v.get(i);
      set.add(table.get("IID").toString());
    } 
    
    Iterator iterator = set.iterator();
    StringBuffer array = new StringBuffer();
    while(iterator.hasNext()){
      array.append(iterator.next()).append(",");
    }
    if(array.length()>0 && array.length() > 0){
       array.delete(array.length()-1, array.length());
    }
    
    return array.toString();
  }
  
 
  private String queryPreOrPost(DBManager dmiLink)throws Exception{
    StringBuffer relations = new StringBuffer("");
    Iterator idIterator = this.phaseidSet.iterator();
   while(idIterator.hasNext()) {
	   String preid = idIterator.next().toString();
	   String sql ="SELECT pretaskid as iid FROM tk_taskrelation WHERE relatetype=3 AND posttaskid="+preid;
		    Set set = new HashSet();
		    Vector v = (Vector)dmiLink.executeQueryVector3(sql);
		    for (int i = 0; i < v.size(); i++) {
		      Hashtable table = (Hashtable)v.get(i);
		      set.add(table.get("IID").toString());
		    } 
		    
		    Iterator iterator = set.iterator();
		    StringBuffer array = new StringBuffer("");
		    while(iterator.hasNext()){
		    	String str = iterator.next().toString();
		    	try{
		    		array.append(this.phaseidMnum.get(str).toString()).append(",");
		    		relations.append("{\"From\":\""+this.phaseidMnum.get(str).toString()+"\",\"To\":\""+this.phaseidMnum.get(preid).toString()+"\",\"Type\":\"2\"}").append(",");
		    	}catch(Exception e){
		    		// ids without a known number are skipped
		    	}
		    } 
		    if(array.length()>0){
		    	array.delete(array.length()-1, array.length());
		    }
		    this.phaseidMpretid.put("PH_"+preid, array.toString());
    }
    if(relations.length()>0){
      relations.delete(relations.length()-1, relations.length());
    }
    
		    
    return relations.toString();
	}
  private Map getOtherProjectIDs(DBManager dmiLink,String projectid) throws SQLException,Exception{
    Map  otherProjectIDMnum= new HashMap();
    List otherIdList=new ArrayList();
    StringBuffer prePostId =new StringBuffer("");

    String sequenceKey =dmiLink.executeQueryString("SELECT sequencekey FROM pj_baseinfo WHERE projectid="+projectid); 
    StringBuilder sql =new StringBuilder();
    sql.append("select * from (SELECT a.preprojectid as iid FROM tk_taskrelation a WHERE a.relatetype=3 AND  EXISTS (SELECT 1 FROM pj_baseinfo b WHERE b.delflag=0 AND b.sequencekey LIKE '")
        .append(sequenceKey).append("%' AND a.postprojectid=b.projectid)")
        .append(" AND NOT EXISTS (SELECT 1 FROM pj_baseinfo c WHERE c.delflag=0 AND c.projectid=a.preprojectid AND c.sequencekey LIKE '")
        .append(sequenceKey).append("%' )")
    .append(" union ")
        .append(" SELECT a.postprojectid as iid FROM tk_taskrelation a WHERE a.relatetype=3 AND ")
        .append(" EXISTS (SELECT 1 FROM pj_baseinfo b WHERE b.delflag=0 AND b.sequencekey LIKE '")
        .append(sequenceKey).append("%' AND a.preprojectid=b.projectid)")
        .append(" AND NOT EXISTS (SELECT 1 FROM pj_baseinfo c WHERE c.delflag=0 AND c.projectid=a.postprojectid AND c.sequencekey LIKE '")
        .append(sequenceKey).append("%' )")
    .append(" ) order by iid");

    Vector v =dmiLink.executeQueryVector3(sql.toString());
    for(int i=0;i<v.size();i++){
      Hashtable table = (Hashtable)v.get(i);
      otherIdList.add(table.get("IID").toString());
      prePostId.append(table.get("IID").toString()).append(",");
    }
    if(prePostId.length()>0)
    prePostId.delete(prePostId.length()-1, prePostId.length());
    
    otherProjectIDMnum.put("otherStr", prePostId.toString());
    otherProjectIDMnum.put("otherList", otherIdList);
    
    return otherProjectIDMnum;
  }
}
