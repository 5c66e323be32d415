package com.galnevia.process.wbs.project.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.process.wbs.project.vo.ProjectResourceVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ProjectDAO {
  private static ILogger log = LoggerManager.getInstance().create(ProjectDAO.class.getName());

  /**
   * Doubles every single quote so the value can sit inside a single-quoted SQL literal, e.g. it's
   * becomes it''s. Null returns null, which string concatenation renders as the text null.
   */
  private static String quoteLiteral(String value) {
    if (value == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\'') {
        sb.append('\'');
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Returns the projects of department isOpen that are also in the list from getProjectList, plus
   * their ancestor projects by sequencekey prefix, sorted by sortProject. A failure is logged and
   * rethrown as a plain Exception carrying only the message.
   */
  public List getDeptProjectList(DBManager dbManager, int isOpen,int authMode,String isOpItem) throws Exception {
    List projectList = new ArrayList();
    StringBuffer isOpenFlagSql = new StringBuffer();
    // isOpen is an int and goes in unquoted, while isOpItem is a string and goes through
    // quoteLiteral.
    isOpenFlagSql.append("select projectid,departmentname from ")
        .append("pj_baseinfo a,dpt_department b where a.departmentid="+isOpen+"")
        .append(" and a.departmentid=b.departmentid and a.delflag=0 and a.isopitem='"+quoteLiteral(isOpItem)+"'")
        .append(" order by a.sequencekey");
    try{
      List allProjectList =getProjectList(dbManager,authMode,"allproject",isOpItem);
      Vector vec = dbManager.executeQueryVector3(isOpenFlagSql.toString());
      for(Iterator it = vec.iterator();it.hasNext();){
        Hashtable hs = (Hashtable)it.next();
        for(int i=0;i<allProjectList.size();i++)
        {
          ProjectVO pj = (ProjectVO) allProjectList.get(i);
          // Result rows are keyed by upper-case column names. Only projects also present in
          // allProjectList are kept, so the department query cannot add projects that
          // getProjectList left out.
          if(pj.projectid==Long.parseLong(hs.get(("projectid").toUpperCase()).toString()))
          {
          	pj.departmentname = hs.get(("departmentname").toUpperCase()).toString();
          	projectList.add(pj);
            break;
          }
        }
      }
      // Keeps a project if its sequencekey equals that of a collected project, or else is a prefix
      // of one, i.e. an ancestor. Ancestors get isRead = 1.
      for(int i=0;i<allProjectList.size();i++)
      {
        boolean isFound = false;
        ProjectVO pj = (ProjectVO) allProjectList.get(i);
        for(int j=0;j<projectList.size();j++){
          ProjectVO pj2 = (ProjectVO)projectList.get(j);
          if(pj2.sequencekey.equals(pj.sequencekey)){
            isFound = true;
            break;
          }
        }
        if(!isFound){
          for(int j=0;j<projectList.size();j++){
            ProjectVO pj2 = (ProjectVO)projectList.get(j);
            if(pj2.sequencekey.startsWith(pj.sequencekey)){
              isFound = true;
              pj.isRead = 1;
              break;
            }
          }
        }
        if(!isFound){
          // Steps back after removal so the element shifted into slot i is not skipped.
          allProjectList.remove(i);i--;
        }
      }
      return sortProject(allProjectList);
    }catch(Exception ex){
      log.error(ex.getMessage());
      throw new Exception(ex.getMessage());
    }
  }

  /**
   * Converts the project's resource budget into per-period cost and writes it to pj_financebudget
   * in a single batch, one row per fiscal year, period and finance type. Finance types 11 to 13,
   * and projects with no resource budget year, return true without writing.
   */
  public boolean countLaborFee(DBManager dbManager,int financetype,long projectId) throws Exception {
    SystemPara systemPara = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
    Vector hoursofyearRows = new Vector();
    List list = systemPara.getAllValue();
    SystemInfo systemInfo = null;
    // Only the last SystemInfo in the list is used. An empty list leaves it null, and the next
    // line throws NullPointerException.
    for (int i = 0; i < list.size(); i++) {
      systemInfo = (SystemInfo) list.get(i);
    }
    int hoursofyear = Integer.parseInt(systemInfo.periodyear);
    double dayofmonth = Double.parseDouble(systemInfo.dayofmonth);
    double hoursofday = Double.parseDouble(systemInfo.hoursofday);
    String laborFeetMode = systemInfo.laborFeetMode;
    String actuallaborFeetMode = systemInfo.actuallaborFeetMode;
    double resfeetrate=Double.parseDouble(systemInfo.resfeetrate);
    String feetrackmode = systemInfo.feetrackmode;
    if(financetype==11||financetype==12||financetype==13){
      return true;
    }
    String budgetcolumn="";
    // Types 1 to 10 go to userdefine1..userdefine10 and 15 goes to actualbudget. Type 14 and any
    // other value go to planbudget.
    switch(financetype){
      case 1:
        budgetcolumn="userdefine1";
        break;
      case 2:
        budgetcolumn="userdefine2";
        break;
      case 3:
        budgetcolumn="userdefine3";
        break;
      case 4:
        budgetcolumn="userdefine4";
        break;
      case 5:
        budgetcolumn="userdefine5";
        break;
      case 6:
        budgetcolumn="userdefine6";
        break;
      case 7:
        budgetcolumn="userdefine7";
        break;
      case 8:
        budgetcolumn="userdefine8";
        break;
      case 9:
        budgetcolumn="userdefine9";
        break;
      case 10:
        budgetcolumn="userdefine10";
        break;
      case 14:
        budgetcolumn="planbudget";
        break;
      case 15:
        budgetcolumn="actualbudget";
        break;
      default:
        budgetcolumn="planbudget";
    }
    StringBuffer finbudsql = new StringBuffer();
    StringBuffer getYearSql = new StringBuffer();
    int startYear = 0,endYear = 0;
    getYearSql.append("select max(fiscalyear) maxyear,min(fiscalyear) minyear from pj_resourcebudget where delflag=0 and projectid='"+ projectId +"'");
    Vector yearRows = dbManager.executeQueryVector3(getYearSql.toString());
    String minyear="",maxyear="";
    for (int i = 0; i<yearRows.size();i++){
      Hashtable hts = (Hashtable)yearRows.get(i);
      minyear = (String)hts.get("MINYEAR");
      maxyear = (String)hts.get("MAXYEAR");
    }
    // An empty or "0" year means there are no resource budget rows, so there is nothing to write.
    if(minyear.equals("")||minyear.equals("0")){
      return true;
    }else if(maxyear.equals("")||maxyear.equals("0")){
      return true;
    }else{
      startYear = Integer.parseInt(minyear);
      endYear = Integer.parseInt(maxyear);
      // The range is inclusive: min 5 and max 7 give 3 years. The array has one more slot than the
      // loop fills.
      int numYear = endYear - startYear+1;
      List[] pjResource = new List[numYear+1];
      Vector resourceTypeRows = getAllResourceTypeFee(dbManager,projectId);
      StringBuffer financesql = new StringBuffer();
      financesql.append("select distinct rate.resourcetypeid,rt.financetypeid")
      .append(" from res_rate rate,cfg_resourcetype rt where rate.delflag=0")
      .append(" and rate.resourcetypeid=rt.resourcetypeid");
      Vector rateRows = dbManager.executeQueryVector3(financesql.toString());
      List refList = new ArrayList();
      for (int j = 0; j < numYear; j++) {
        pjResource[j] = getProjectResource(dbManager, startYear + j,financetype, projectId,hoursofyear, "pj_Resourcebudget","projectid");
        for (int k = 0; k < pjResource[j].size(); k++) {
          ProjectResourceVO resourceBdEVO = (ProjectResourceVO) pjResource[j].get(k);
          StringBuffer sbDept = new StringBuffer();
          sbDept.append(" select a.* from dpt_department a , ");
          // Selects the resource's department plus every department whose sequencekey is a prefix
          // of its own, i.e. its ancestors, deepest first. getResourceTypeRate receives this
          // chain.
          sbDept.append(" (select sequencekey from dpt_department where departmentid='"+resourceBdEVO.departmentID+"') b ");
          sbDept.append(" where b.sequencekey like concat(a.sequencekey,'%')");
          sbDept.append(" order by a.sequencekey desc");
          Vector vecDept = dbManager.executeQueryVector3(sbDept.toString());
          // Periods run from 1 to hoursofyear, and index 0 of financeNumberValue is not touched
          // here. Values are rewritten in place, so afterwards the VO holds cost instead of
          // quantity.
          for (int i = 1; i < hoursofyear + 1; i++) {
             // Actual budget (15) takes its rate mode from actuallaborFeetMode, and all other
             // types take it from laborFeetMode. A mode that is not null, empty or "0" uses a
             // per-resource-type rate. Otherwise the flat resfeetrate applies.
             if(financetype==15){
               if(actuallaborFeetMode!=null&&!actuallaborFeetMode.equals("")&&!actuallaborFeetMode.equals("0")){
                 // With 12 periods and 8 hours a day the factor is 12/12*8 = 8, so a value of 20
                 // at rate 3 becomes 480.
                 resourceBdEVO.financeNumberValue[i] = resourceBdEVO.financeNumberValue[i] * getResourceTypeRate(projectId, vecDept,resourceBdEVO.resourceTypeId, resourceBdEVO.fiscalyear, i,resourceTypeRows,feetrackmode)*(12/hoursofyear*hoursofday);
               }else{
                 // A missing finance type falls back to LABORFINANCETYPEID from cfg_system before
                 // aggregation.
                 if(resourceBdEVO.financeTypeId==0){
                   resourceBdEVO.financeTypeId=dbManager.executeQueryInt(" select LABORFINANCETYPEID from cfg_system");
                 }
                 resourceBdEVO.financeNumberValue[i] = resourceBdEVO.financeNumberValue[i] * resfeetrate*(12/hoursofyear*hoursofday);
               }
             }else{
               if(laborFeetMode!=null&&!laborFeetMode.equals("")&&!laborFeetMode.equals("0")){
                 resourceBdEVO.financeNumberValue[i] = resourceBdEVO.financeNumberValue[i] * getResourceTypeRate(projectId, vecDept,resourceBdEVO.resourceTypeId, resourceBdEVO.fiscalyear, i,resourceTypeRows,feetrackmode)*(12/hoursofyear*hoursofday);
               }else{
                 resourceBdEVO.financeNumberValue[i] = resourceBdEVO.financeNumberValue[i] * resfeetrate*(12/hoursofyear*hoursofday);
                 if(resourceBdEVO.financeTypeId==0){
                   resourceBdEVO.financeTypeId=dbManager.executeQueryInt(" select LABORFINANCETYPEID from cfg_system");
                 }
               }
             }
             //===封装返回VO===============
             boolean flag = true;
             // Sums into the entry for the same fiscal year, period, project and finance type. The
             // list holds at most one entry per such key.
             for(int m = 0; m < refList.size();m++){
               ProjectCostVO costpjEVO = (ProjectCostVO)refList.get(m);
               if(costpjEVO.fiscalyear==resourceBdEVO.fiscalyear&&costpjEVO.fiscalnumber==i&&costpjEVO.projectId==resourceBdEVO.projectId&&costpjEVO.financeTypeId==resourceBdEVO.financeTypeId){
                 costpjEVO.totalCurrentFinValue=costpjEVO.totalCurrentFinValue+resourceBdEVO.financeNumberValue[i];
                 flag=false;
               }
             }
             if(flag){
               ProjectCostVO costpjEVO = new ProjectCostVO();
               costpjEVO.financeTypeId=resourceBdEVO.financeTypeId;
               costpjEVO.fiscalyear=resourceBdEVO.fiscalyear;
               costpjEVO.fiscalnumber=i;
               costpjEVO.projectId = resourceBdEVO.projectId;
               costpjEVO.totalCurrentFinValue=resourceBdEVO.financeNumberValue[i];
               refList.add(costpjEVO);
             }

          }
        }
      }
      UIDGenerator generator = new UIDGenerator();
      long benefitId=generator.getNewID(dbManager,"benefitid",refList.size());
      List sqlList = new ArrayList();
      Calendar calendar = Calendar.getInstance();
      Date theDate = calendar.getTime();
      ArrayList financelist = new ArrayList();
      for (int p = 0; p < refList.size(); p++) {
        ProjectCostVO costpjEVO = (ProjectCostVO)refList.get(p);
        // Entries with a zero finance type, year or project are not written, and their
        // counted-back id stays unused.
        if(costpjEVO.financeTypeId==0||costpjEVO.fiscalyear==0||costpjEVO.projectId==0){
          continue;
        }
        // The reference row is checked once per finance type. Types whose flag comes back false
        // are not remembered, so they are checked again on later entries.
        if(!financelist.contains(costpjEVO.financeTypeId+"")){
          boolean financerefflag=addRefAccountFlag(dbManager, costpjEVO.financeTypeId,projectId+"", "pj_financerefence", "PROJECTID");
          if(financerefflag){
            financelist.add(costpjEVO.financeTypeId+"");
            sqlList.add(addRefAccountSql(dbManager, costpjEVO.financeTypeId, projectId+"","pj_financerefence", "PROJECTID","1"));
          }
        }
        StringBuffer sb = new StringBuffer();
        sb.append("select benefitid from pj_financebudget where projectid='").append(costpjEVO.projectId).append("'").append(" and fiscalyear='").append(costpjEVO.fiscalyear)
            .append("' and fiscalnumber='").append(costpjEVO.fiscalnumber).append("'").append(" and financetypeid='").append(costpjEVO.financeTypeId)
            .append("'");

        String financebuid =dbManager.executeQueryString(sb.toString());
        StringBuffer finbudsql2 = new StringBuffer();
        // An existing row (id not null, empty or "0") gets only the budget column and modifydate
        // updated. Other budget columns keep their values.
        if (!(((financebuid==null || financebuid.equals(""))) || financebuid.equals("0"))) {
          finbudsql2.append(("update pj_financebudget set "+budgetcolumn+"='"+costpjEVO.totalCurrentFinValue)).append(("',modifydate=")).append(DateUtil.convertDate(theDate))
              .append((" where benefitid='")).append((financebuid)).append(("'"));
        }
        else {
          // Insert ids are counted back from the generated one: with 3 entries and benefitId 103,
          // entries 0, 1 and 2 get 100, 101 and 102.
          finbudsql2.append(("insert into pj_financebudget(benefitid,fiscalyear,fiscalnumber,projectid")).append((",financetypeid,"))
              .append((budgetcolumn)).append((",modifydate,modifyperson,delflag,draftflag,paraid) values("))
              .append(("'")).append((benefitId - (refList.size() - p))).append(("'")).append((",'"))
              .append((costpjEVO.fiscalyear)).append(("'")).append((",'")).append((costpjEVO.fiscalnumber)).append(("'")).append((",'")).append((costpjEVO.projectId)).append(("'"))
              .append((",'")).append((costpjEVO.financeTypeId)).append(("'")).append((",'")).append((costpjEVO.totalCurrentFinValue))
              .append(("'")).append((",")).append((DateUtil.convertDate(theDate))).append(("")).append((",'")).append((costpjEVO.modifyPerson))
              .append(("'")).append((",'0','0','0')"));
        }
        sqlList.add(finbudsql2.toString());
      }

      // Nothing is written before this call. The existence lookups above read the table as it was
      // before the batch.
      dbManager.executeBatch(sqlList);
    }
    return true;
  }
  
  /**
   * Department variant that writes to dpt_departmentbudget. The projectId fields of the VOs carry
   * the department id here.
   */
  public boolean countDeptLaborFee(DBManager dbManager,int financetype,long departId) throws Exception {
    SystemPara systemPara = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
    Vector hoursofyearRows = new Vector();
    List list = systemPara.getAllValue();
    SystemInfo systemInfo = null;
    for (int i = 0; i < list.size(); i++) {
      systemInfo = (SystemInfo) list.get(i);
    }
    int hoursofyear = Integer.parseInt(systemInfo.periodyear);
    float dayofmonth = Float.parseFloat(systemInfo.dayofmonth);
    float hoursofday = Float.parseFloat(systemInfo.hoursofday);
    String laborFeetMode = systemInfo.laborFeetMode;
    String actuallaborFeetMode = systemInfo.actuallaborFeetMode;
    double resourcefeetarte=Double.parseDouble(systemInfo.resfeetrate);
    if(financetype==11||financetype==12||financetype==13){
      return true;
    }
    String budgetcolumn="";
    switch(financetype){
      case 1:
        budgetcolumn="userdefine1";
        break;
      case 2:
        budgetcolumn="userdefine2";
        break;
      case 3:
        budgetcolumn="userdefine3";
        break;
      case 4:
        budgetcolumn="userdefine4";
        break;
      case 5:
        budgetcolumn="userdefine5";
        break;
      case 6:
        budgetcolumn="userdefine6";
        break;
      case 7:
        budgetcolumn="userdefine7";
        break;
      case 8:
        budgetcolumn="userdefine8";
        break;
      case 9:
        budgetcolumn="userdefine9";
        break;
      case 10:
        budgetcolumn="userdefine10";
        break;
      case 14:
        budgetcolumn="planbudget";
        break;
      case 15:
        budgetcolumn="actualbudget";
        break;
      default:
        budgetcolumn="planbudget";
    }
    // Department and all its parent departments, nearest first
    StringBuffer sbDeptTmp = new StringBuffer();
    sbDeptTmp.append(" select a.* from dpt_department a , ");
    sbDeptTmp.append(" (select sequencekey from dpt_department where departmentid='"+departId+"') b ");
    sbDeptTmp.append(" where b.sequencekey like concat(a.sequencekey,'%')");
    sbDeptTmp.append(" order by a.sequencekey desc");
    Vector vecbudgetDept = dbManager.executeQueryVector3(sbDeptTmp.toString());

    StringBuffer getYearSql = new StringBuffer();
    int startYear = 0,endYear = 0;
    // The year range spans all non-deleted dpt_resourcebudget rows, not only this department's.
    getYearSql.append("select max(fiscalyear) maxyear,min(fiscalyear) minyear from dpt_resourcebudget where delflag=0");
    Vector yearRows = dbManager.executeQueryVector3(getYearSql.toString());
    String minyear="",maxyear="";
    for (int i = 0; i<yearRows.size();i++){
      Hashtable hts = (Hashtable)yearRows.get(i);
      minyear = (String)hts.get("MINYEAR");
      maxyear = (String)hts.get("MAXYEAR");
    }
    if(minyear.equals("")||minyear.equals("0")){
      return true;
    }else if(maxyear.equals("")||maxyear.equals("0")){
      return true;
    }else{
      startYear = Integer.parseInt(minyear);
      endYear = Integer.parseInt(maxyear);
      int numYear = endYear - startYear+1;
      List[] pjResource = new List[numYear+1];
      Vector resourceTypeRows = getAllResourceTypeFee(dbManager,departId);
      StringBuffer financesql = new StringBuffer();
      financesql.append("select distinct rate.resourcetypeid,rt.financetypeid")
      .append(" from res_rate rate,cfg_resourcetype rt where rate.delflag=0")
      .append(" and rate.resourcetypeid=rt.resourcetypeid");
      Vector rateRows = dbManager.executeQueryVector3(financesql.toString());
      List refList = new ArrayList();
      for (int j = 0; j < numYear; j++) {
        pjResource[j]=getProjectResource(dbManager, startYear + j,financetype,departId, hoursofyear, "dpt_resourcebudget","departmentid");
        for (int k = 0; k < pjResource[j].size(); k++) {
          ProjectResourceVO resourceBdEVO = (ProjectResourceVO) pjResource[j].get(k);
          // Rows without a finance type are skipped, with no fallback to cfg_system as in the
          // project variant.
          if(resourceBdEVO.financeTypeId==0){continue;}
          for (int i = 1; i < hoursofyear + 1; i++) {
            // The rate mode comes from actuallaborFeetMode for every finance type. The rate lookup
            // gets -1 as project id and no fee tracking mode.
            if(actuallaborFeetMode!=null&&!actuallaborFeetMode.equals("")&&!actuallaborFeetMode.equals("0")){
              resourceBdEVO.financeNumberValue[i] = resourceBdEVO.financeNumberValue[i] * getResourceTypeRate(-1L, vecbudgetDept,resourceBdEVO.resourceTypeId,resourceBdEVO.fiscalyear, i,resourceTypeRows)*(12/hoursofyear*hoursofday);
            }else{
              resourceBdEVO.financeNumberValue[i] = resourceBdEVO.financeNumberValue[i] * resourcefeetarte*(12/hoursofyear*hoursofday);
            }
            boolean flag = true;
            for(int m = 0; m < refList.size();m++){
              ProjectCostVO costpjEVO = (ProjectCostVO)refList.get(m);
              if(costpjEVO.fiscalyear==resourceBdEVO.fiscalyear&&costpjEVO.fiscalnumber==i&&costpjEVO.projectId==resourceBdEVO.projectId&&costpjEVO.financeTypeId==resourceBdEVO.financeTypeId){
                costpjEVO.totalCurrentFinValue=costpjEVO.totalCurrentFinValue+resourceBdEVO.financeNumberValue[i];
                flag=false;
              }
            }
            if(flag){
              ProjectCostVO costpjEVO = new ProjectCostVO();
              costpjEVO.financeTypeId=resourceBdEVO.financeTypeId;
              costpjEVO.fiscalyear=resourceBdEVO.fiscalyear;
              costpjEVO.fiscalnumber=i;
              costpjEVO.projectId = resourceBdEVO.projectId;
              costpjEVO.totalCurrentFinValue=resourceBdEVO.financeNumberValue[i];
              refList.add(costpjEVO);
            }
          }
        }
      }
      UIDGenerator generator = new UIDGenerator();
      long benefitId=generator.getNewID(dbManager,"benefitid",refList.size());
      List sqlList = new ArrayList();
      Calendar calendar = Calendar.getInstance();
      Date theDate = calendar.getTime();
      for (int p = 0; p < refList.size(); p++) {
        ProjectCostVO costpjEVO = (ProjectCostVO)refList.get(p);
        if(costpjEVO.financeTypeId==0||costpjEVO.fiscalyear==0||costpjEVO.projectId==0){continue;}
        StringBuffer sb = new StringBuffer();
        sb.append("select benefitid from dpt_departmentbudget where departmentid='").append(costpjEVO.projectId).append("'").append(" and fiscalyear='").append(costpjEVO.fiscalyear)
            .append("' and fiscalnumber='").append(costpjEVO.fiscalnumber).append("'").append(" and financetypeid='").append(costpjEVO.financeTypeId)
            .append("'");
        String financebuid =dbManager.executeQueryString(sb.toString());
        StringBuffer finbudsql2 = new StringBuffer();
        if (!(((financebuid==null || financebuid.equals(""))) || financebuid.equals("0"))) {
          finbudsql2.append(("update dpt_departmentbudget set "+budgetcolumn+"='"+costpjEVO.totalCurrentFinValue)).append(("',modifydate=")).append(DateUtil.convertDate(theDate))
              .append((" where benefitid='")).append((financebuid)).append(("'"));
        }
        else {
          finbudsql2.append(("insert into dpt_departmentbudget(benefitid,fiscalyear,fiscalnumber,departmentid")).append((",financetypeid,"))
              .append((budgetcolumn)).append((",modifydate,modifyperson,delflag,draftflag,paraid) values("))
              .append(("'")).append((benefitId - (refList.size() - p))).append(("'")).append((",'"))
              .append((costpjEVO.fiscalyear)).append(("'")).append((",'")).append((costpjEVO.fiscalnumber)).append(("'")).append((",'")).append((costpjEVO.projectId)).append(("'"))
              .append((",'")).append((costpjEVO.financeTypeId)).append(("'")).append((",'")).append((costpjEVO.totalCurrentFinValue))
              .append(("'")).append((",")).append((DateUtil.convertDate(theDate))).append(("")).append((",'")).append((costpjEVO.modifyPerson))
              .append(("'")).append((",'0','0','0')"));
        }
        sqlList.add(finbudsql2.toString());
      }

      dbManager.executeBatch(sqlList);
    }
    return true;
  }

}
