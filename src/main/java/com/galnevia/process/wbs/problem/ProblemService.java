/*
 * Dispatches problem-tracking commands by action name: listing problems with paging, saved filters
 * and permission flags; loading one problem with its workflow status domain; saving, deleting,
 * adding process records, importing, exporting to an Excel file; and saving user filters. service
 * casts the command to a CommandRequest, reads the action name and data map, runs the matching
 * branch against the inherited dbm with a fresh ProblemDAO and helpers, and fills a
 * CommandResponse with a result map and a message. An unmatched action name and any exception both
 * set the fail flag. makeExcel is reached only from the export branch and returns the generated
 * file's name.
 */
package com.galnevia.process.wbs.problem;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.system.AuditManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.demand.DemandAccessCtl;
import com.galnevia.process.demand.DemandDealer;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.share.UserSort;
import com.galnevia.process.share.dao.ObjFileDAO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.VariVO;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.process.wbs.problem.dao.ProblemDAO;
import com.galnevia.process.wbs.problem.vo.ProblemProcessVO;
import com.galnevia.process.wbs.problem.vo.ProblemVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.utils.ExcelUtil;
import com.galnevia.web.utils.WebUtil;
import com.galnevia.workflow.dao.VPWorkflowDAO;
import com.galnevia.workflow.system.taskform.appendflow.AppendWorkFlowFunction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.read.biff.BiffException;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Holds no per-request state besides the shared static logger; every call to service builds its
 * own DAO, filter and workflow helpers, so nothing carries over from one request to the next.
 */
public class ProblemService extends AbstractService
{
	private static ILogger log = LoggerManager.getInstance().create(ProblemService.class.getName());
	
	  /**
	   * Every matched branch ends in its own return, so reaching the code after the if-chain means
	   * the action name matched none of them. The user ID is parsed before the try block, so a
	   * non-numeric ID throws NumberFormatException out of this method instead of producing a
	   * failed response.
	   */
	  public CommandResponse service(Command command)
	    throws CommandException
	  {
	    CommandRequest request = (CommandRequest)command;
	    CommandResponse response = new CommandResponse();
	    UserInfo ui = request.getUserInfo();
	    String actionName = request.getActionName();
	    HashMap data = request.getData();
	    int userid = Integer.parseInt(request.getUserInfo().getUserID());
	    try
	    {
	      // One ProblemDAO per call; the list branch reads getPageTotal and getRowTotal from this
	      // same instance, with no arguments, after getProblemList, so the list query has to run
	      // before those reads.
	      ProblemDAO dao = new ProblemDAO();
	      UserFilter df = new UserFilter();
	      // Both action names take exactly the same path; nothing below checks which of the two
	      // was sent.
	      if ((actionName.equals("getProblemList")) || 
	        (actionName.equals("getreqProblemList")))
	      {
	        int userID = Integer.parseInt(ui.getUserID());
	        String jDisplayFlag = "-1";
	        String accessLevelMax = "-1";
	        String accessLevelMin = "-1";
	        String accessLevelMed = "-1";
	        AccessChecker ac = AccessChecker.getInstance();
	        ac.setDBM(dbm);
	        String beanID = "";
	        ArrayList functionCodeList = new ArrayList();
	        functionCodeList.add("120501");//新建问题
	        functionCodeList.add("120502");//删除问题
	        functionCodeList.add("120503");//查看问题
	        HashMap funcMap = ac.getUserFuncList(userID);
	        // The returned map is keyed by function code; all three codes must be present, because
	        // calling toString on a missing entry throws and sends the whole request into the
	        // catch block as a failure.
	        HashMap hm = ac.getAccessLevel(userID, functionCodeList, beanID, "80106");
	        accessLevelMax = hm.get("120501").toString();
	        accessLevelMin = hm.get("120502").toString();
	        accessLevelMed = hm.get("120503").toString();
	        // jDisplayFlag keeps its "-1" default when the user's function list has no entry for
	        // code 80106; otherwise it carries that entry's access level as a string.
	        if (funcMap.get("80106") != null) {
	          jDisplayFlag = Integer.toString(((FunctionListItem)funcMap.get("80106")).getAccessLevel());
	        }
	        int projectID = Integer.parseInt(data.get("projectID").toString());
	        int pageSize = Integer.parseInt((String)data.get("pageSize"));
	        int currentPage = Integer.parseInt((String)data.get("currentPage"));
	        String fromType = (String)data.get("fromType");
	        
	        HashMap retMap = new HashMap();
	        List userFilters = null;
	        String viewType = (String)data.get("viewType");
	        // In updateFilter mode the filter is only saved and no query runs, so the response
	        // carries userFilters and flowlist but no problemList, pageTotal or display flags.
	        if ((viewType != null) && (viewType.equals("updateFilter"))) {
	          String filterXML = df.getFiltercondXML(data);
	          String filterid = (String)data.get("filterid");
	          // A missing, empty or "0" filterid creates a new filter under code 91; any other
	          // value updates the existing filter with that ID.
	          if ((filterid == null) || (filterid.equals("")) || (filterid.equals("0"))) {
	            df.addUserFilter(dbm, userid, 91, (String)data.get("filtername"), 
	              (String)data.get("filterdescription"), filterXML);
	          } else {
	            df.updateUserFilter(dbm, filterid, (String)data.get("filtername"), 
	              (String)data.get("filterdescription"), filterXML);
	          }
	        } else {
	          UserSort us = new UserSort();
	          String sort = (String)data.get("sort");
	          // The user's saved grid panel for code 91 is always loaded; its stored sort is used
	          // only when the request gives no sort or only whitespace.
	          Userpanel userpanel = us.getUserpanelByObjtype(dbm, "91", 
	            userID, sort, "grid");
	          if ((sort == null) || (sort.trim().equals(""))) {
	            sort = userpanel.getSort();
	          }
	          // Defaults used when no filter is chosen: the filter counts as the user's own and
	          // filtertype is 6.
	          boolean blnOwnFilter = true;
	          int filtertype = 6;
	          String filterid = (String)data.get("searchByFilterid");
	          if ((viewType != null) && (viewType.equals("searchByFilterid"))) {
	            // A filterid of "0" means reuse the filter this user accessed last for code 91;
	            // that lookup may return null when there is none.
	            if (filterid.equals("0")) {
	              filterid = df.getLastaccessedUserFilter(dbm, userid, 
	                91);
	            }
	            if (filterid != null) {
	              // The stored filter conditions are merged into the request data, replacing any
	              // keys with the same name, and the filter is recorded as the last one accessed.
	              data.putAll(df.getFiltercondMapList(dbm, Integer.parseInt(filterid)));
	              df.lastaccessedUserFilter(dbm, userid, 91, filterid);
	            }
	            // For a system filter blnOwnFilter becomes false, which blanks viewType below
	            // before the data map reaches getProblemList.
	            blnOwnFilter = !df.isSystemFilter(dbm, filterid);
	            if (filterid == null) {
	              filtertype = 0;
	            }
	          }
	          data.put("viewType", blnOwnFilter ? viewType : "");
	          // A filterid from 241 up to but not including 600 maps to filtertype by subtracting
	          // 241: filterid "245" gives 4, while "600" or "12" keep the earlier value of 6 or 0.
	          // A non-numeric filterid throws here.
	          if ((filterid != null) && (241 <= Integer.parseInt(filterid)) && 
	            (Integer.parseInt(filterid) < 600)) {
	            filtertype = Integer.parseInt(filterid) - 241;
	          }
	          List problemList = dao.getProblemList(dbm, 
	            currentPage, 
	            pageSize, 
	            projectID, 
	            Integer.parseInt(ui.getUserID()), 
	            data, 
	            fromType, 
	            filtertype, 
	            sort);
	          int pageTotal = dao.getPageTotal();
	          retMap.put("problemList", problemList);
	          retMap.put("pageTotal", String.valueOf(pageTotal));
	          retMap.put("userpanel", userpanel);
	          
	          // Status and type lists for code 91 are returned so the page can show names for the
	          // numeric values in each row.
	          WorkFlowDAO workflowDao = new WorkFlowDAO();  	          
	          ArrayList statlist = workflowDao.getStatuslist(dbm, "91"); 
	          ArrayList typelist = workflowDao.getTypelist(dbm, "91");
	          retMap.put("statlist", statlist);
	          retMap.put("typelist", typelist);
	     
    			// The three access levels read above map to the new, delete and view button flags,
    			// matching the create, delete and view function codes.
    			retMap.put("newDisplayFlag", accessLevelMax);
	          retMap.put("delDisplayFlag", accessLevelMin);
	          retMap.put("jDisplayFlag", jDisplayFlag);
	          retMap.put("seeDisplayFlag", accessLevelMed);
	          retMap.put("demandAccess", DemandAccessCtl.getProblemList(dbm, userID, projectID));
	          
	          // The success message includes the total row count, not just the rows on the current
	          // page.
	          response.setRetMsg("成功查询" + dao.getRowTotal() + "条记录");
	        }
	        // Reached in both the update-filter and the query modes, so the filter list and start
	        // flows are always returned.
	        userFilters = df.getUserFiltersAll(dbm, userid, 91);
	        retMap.put("userFilters", userFilters);
	        List flowlist = new AppendWorkFlowFunction().getStartFlows(dbm, "91");
	        retMap.put("flowlist", flowlist);
	        response.setData(retMap);
	        return response;
	      }
	      if ((actionName.equals("getProblemInfo")) || 
	        (actionName.equals("getProblemInforequest")))
	      {
	        // problemID 0 stands for a new problem: a fresh ID is drawn from UIDGenerator under
	        // "problemID" and returned as addnewid for the later save. For an existing problem the
	        // stored project ID replaces the one sent in the request.
	        int problemID = Integer.parseInt(data.get("problemID").toString());
	        String projectID = data.get("projectID").toString();
	        String variType = (String)data.get("variType");
	        String flowid = (String)data.get("flowid");
	        String stepid = (String)data.get("stepid");
	        String fromType = (String)data.get("fromType");
	        ProblemVO vo = dao.getProblemInfo(dbm, problemID, variType);
	        // The read state is updated before the project ID is checked, including when problemID
	        // is 0.
	        dao.updateReadState(dbm, problemID, 
	          request.getUserInfo().getUserID());
	        String addnewid = "0";
	        if (problemID != 0) {
	          projectID = String.valueOf(vo.getProjectid());
	        } else {
	          addnewid = String.valueOf((int)new UIDGenerator().getNewID(
	            dbm, "problemID"));
	        }
	        HashMap domainHM;
	        HashMap retMap = new HashMap();
	        // projectID is parsed to int here, so a non-numeric value fails before the project
	        // name query below concatenates the same string into SQL.
	        int projectType = dbm.executeQueryInt("select type from pj_baseinfo where projectid=" + 
	          Integer.parseInt(projectID));
	        if ((projectID != null) || (!projectID.equals("")))
	        {
	          vo.setProjectid(Integer.parseInt(projectID));
	          vo.setProjectName(dbm.executeQueryString("select projectname from pj_baseinfo where projectid=" + 
	            projectID));
	        }
	        retMap.put("problemInfo", vo);
	        retMap.put("type", String.valueOf(projectType));
	        retMap.put("traitList", 
	          ObjectCharac.getObjCharac("QUETION", problemID, dbm));
			
	        WorkFlowDAO workflowDao = new WorkFlowDAO();  	          
	        ArrayList statlist = workflowDao.getStatuslist(dbm, "91"); 
	        ArrayList typelist = workflowDao.getTypelist(dbm, "91");
	        List varilist = workflowDao.getVarilist(dbm, "91");
	        retMap.put("statlist", statlist);
	        retMap.put("typelist", typelist);
	        retMap.put("varilist", varilist);
	        
	        retMap.put("addnewid", addnewid);
	        // domainHM holds the status domain for the form. A new problem gets the list for
	        // status 1 and defaults its owner to the current user; an existing problem picks one
	        // of three sources depending on variType, flowid and stepid.
	        domainHM = null;
	        ChangeDAO changeDao = new ChangeDAO(dbm);
	        if (problemID == 0) {
	          domainHM = changeDao.getStatList("91", 1, 0);
	          vo.setOwner(Integer.parseInt(ui.getUserID()));
	          vo.setOwnerName(dbm.executeQueryString("select username from org_userinfo where userid=" + 
	            ui.getUserID()));
	        } else {
	          // When both flowid and stepid are non-"0", variType is forced to "1" so the first
	          // two cases are skipped and the flow-step list is used. Example: flowid "5", stepid
	          // "2", variType "0" takes the last case; flowid "5", stepid "0", variType "3" also
	          // takes the last case. The original value is restored afterwards.
	          String variType1 = variType;
	          if ((!flowid.equals("0")) && (!stepid.equals("0"))) {
	            variType = "1";
	          }
	          if (variType.equals("0")) {
	            HashMap statMap = changeDao.getStatList("91", 
	              vo.getStatus(), 
	              1);
	            domainHM = new VPWorkflowDAO(dbm)
	              .getObjectFlowStatList("91", 
	              String.valueOf(problemID), statMap);
	          } else if ((flowid.equals("0")) && (stepid.equals("0"))) {
	            HashMap statMap = changeDao.getStatList("91", 
	              Integer.parseInt(variType), 1);
	            domainHM = new VPWorkflowDAO(dbm)
	              .getObjectFlowStatList("91", 
	              String.valueOf(problemID), statMap);
	            // Under a variant with no principal yet, the current user becomes principal.
	            if (vo.getPrincipalID() == 0) {
	              vo.setPrincipalID(Integer.parseInt(ui.getUserID()));
	              vo.setPrincipalName(dbm.executeQueryString("select username from org_userinfo where userid=" + 
	                ui.getUserID()));
	            }
	            // Variant IDs above 4 take their arrival status from workprocess_vari; that value
	            // is used below to look up the demand dealer.
	            if (Integer.parseInt(variType) > 4) {
	              vo.setArriveStart(dbm.executeQueryInt("select arrivestatid from workprocess_vari where objectid=91 and variid=" + 
	                variType));
	            }
	            // Scans the variant list for a matching ID; if several match, the last one's name
	            // is used.
	            for (int i = 0; i < varilist.size(); i++) {
	              VariVO variVO = (VariVO)varilist.get(i);
	              if (variType.equals(variVO.getVariid() + "")) {
	                vo.setVariTypeName(variVO.getVariname());
	              }
	            }
	          } else {
	            domainHM = new VPWorkflowDAO(dbm).getFlowStatList(
	              flowid, Integer.parseInt(stepid), 1);
	          }
	          // Restores the variant as requested, so the check below that uses it is not affected
	          // by the temporary "1".
	          variType = variType1;
	          // The characteristic list set earlier is replaced here: the plain overload is used
	          // when the domain's "3" entry exists and is not "1", otherwise the overload with
	          // null and "0" is used.
	          if ((domainHM.get("3") != null) && (!domainHM.get("3").equals("1"))) {
	            retMap.put("traitList", ObjectCharac.getObjCharac("QUETION", 
	              Integer.parseInt(String.valueOf(problemID)), dbm));
	          } else {
	            retMap.put("traitList", ObjectCharac.getObjCharac("QUETION", 
	              Integer.parseInt(String.valueOf(problemID)), dbm, null, "0"));
	          }
	        }
	        retMap.put("domainHM", domainHM);
	        retMap.put("fileInfoList", ObjFileDAO.getObjfilenew(dbm, 
	  	          String.valueOf(problemID), "91"));
	        // fromType must be present: equalsIgnoreCase is called on it directly, and only
	        // "mywork" passes the extra true flag.
	        if (fromType.equalsIgnoreCase("mywork"))
	        {
	          retMap.put("demandAccess", DemandAccessCtl.getProblemInfo(dbm, Integer.parseInt(ui.getUserID()), vo.getProblemID(), true));
	        }else{
	          retMap.put("demandAccess", DemandAccessCtl.getProblemInfo(dbm, Integer.parseInt(ui.getUserID()), vo.getProblemID()));
	        }
	       
	        // Variants above 4 fetch the demand dealer for the problem's arrival status. When the
	        // dealer's principalid is 0 or -1, the problem's own principal becomes the new
	        // principal; otherwise the dealer's is used. Example: principalid -1 keeps the current
	        // principal.
	        if (Integer.parseInt(variType) > 4) {
	          DemandDealer dealer = changeDao.getDemandDealer(String.valueOf(vo.getProblemID()), String.valueOf(vo.getArriveStart()), "91");
	          retMap.put("demandDealer", dealer);
	          if ((dealer.principalid == 0) || (dealer.principalid == -1)) {
	            vo.setNewprincipalId(vo.getPrincipalID());
	            vo.setNewprincipalIdName(vo.getPrincipalName());
	          } else {
	            vo.setNewprincipalId(dealer.principalid);
	            vo.setNewprincipalIdName(dealer.principal);
	          }
	        }
	        response.setData(retMap);
	        response.setRetMsg("成功查询");
	        return response;
	      }
	      if (actionName.equals("addProblemInfo"))
	      {
	        // Saves a new or existing problem; addnewid is the ID drawn earlier by getProblemInfo,
	        // and it is passed both as the code for new problems and as the ID argument to
	        // addProblem.
	        ProblemVO problemVO = (ProblemVO)data.get("problemInfo");
	        ArrayList characList = (ArrayList)data.get("characList");
	        String variType = (String)data.get("variType");
	        String problemID = (String)data.get("addnewid");
	        String[] fileinfoID = (String[])data.get("fileinfoid");
	        List fileInfoList = (List) data.get("fileInfoList");
	        AuditManager hManager = new AuditManager(dbm);
	        // For an existing problem the snapshot is taken before addProblem runs, and audit runs
	        // after it, so the two bracket the save.
	        if (problemVO.getProblemID() != 0) {
	          hManager.snap(3, problemVO.getProblemID());
	        }
	        DictionaryPara para = (DictionaryPara)ParameterManager.
	          getInstance().getPara("DictionaryPara");
	        String flag = "false";
	        // Scans the autocode dictionary entries for the one with this name; if several match,
	        // the last wins, and flag stays "false" when none match.
	        List list = para.getValue("autocode");
	        for (int i = 0; i < list.size(); i++)
	        {
	          ParaInfo autocode = (ParaInfo)list.get(i);
	          if (autocode.name.equals("问题编号是否可输"))
	          {
	            flag = autocode.value;
	          }
	        }
	        // When the flag is "false", a new problem's code is set to the pre-drawn addnewid
	        // instead of any value typed in.
	        if ((problemVO.getProblemID() == 0) && (flag.equals("false"))) {
	          problemVO.setProblemCode(problemID);
	        }
	        problemVO.setModifyPerson(request.getUserInfo().getUserID());
	        int problemid = dao.addProblem(dbm, problemVO, fileinfoID, fileInfoList, 
	          variType, problemID);
	        ObjectCharac.addCharac("QUETION", problemVO.getProblemID(), 
	          characList, dbm);
	        // The audit entry uses the modify date held in the VO, parsed by DateUtil, and the
	        // modify person set just above.
	        hManager.audit(3, 
	          Long.parseLong(problemVO.getProblemID()+""), 
	          DateUtil.convertStringToDate(problemVO.getModifyDate()), Integer.parseInt(problemVO.getModifyPerson()));
	        HashMap retMap = new HashMap();
	        // Returns the ID from addProblem so the caller can reload the saved record.
	        retMap.put("retproblemid", Integer.toString(problemid));
	        response.setData(retMap);
	        response.setRetMsg("成功保存");
	        return response;
	      }
	      if (actionName.equals("deleteProblemInfo"))
	      {
	        // The request carries a list of IDs; the success message counts the list entries, not
	        // rows confirmed deleted.
	        List deleteID = (List)data.get("problemID");
	        dao.deleteProblem(dbm, deleteID, ui.getUserID());
	        
	        response.setData(new HashMap());
	        response.setRetMsg("成功删除" + deleteID.size() + "条记录");
	        return response;
	      }
	      if (actionName.equals("addProblemProcess"))
	      {
	        ProblemProcessVO processVO = (ProblemProcessVO)data.get("problemProcessInfo");
	        // The process person is always set to the current user, replacing anything sent in the
	        // VO.
	        processVO.setProcessPersonID(Integer.parseInt(
	          request.getUserInfo().getUserID()));
	        dao.addProblemProcess(dbm, processVO);
	        response.setData(new HashMap());
	        return response;
	      }
	      if (actionName.equals("exportProbleminfo"))
	      {
	        // Page size and current page of -1, with a filter map holding only viewType "export",
	        // are passed to getProblemList's five-argument overload.
	        int pageSize = -1;
	        int currentPage = -1;
	        String projectID = (String)data.get("projectID");
	        String filePath = (String)data.get("filePath");
	        HashMap map = new HashMap();
	        map.put("viewType", "export");
	        List problemList = dao.getProblemList(dbm, currentPage, pageSize, 
	          Integer.parseInt(projectID), map);
	        List uncodedProblems = new ArrayList();
	        HashMap retMap = new HashMap();
	        // Only the file name is returned; the file is written inside filePath, and the caller
	        // has to join the two to reach it.
	        String excelNewName = makeExcel(problemList, uncodedProblems, filePath);
	        retMap.put("fileName", excelNewName);
	        response.setData(retMap);
	        return response;
	      }
	      if (actionName.equals("importProblemInfo"))
	      {
	        // All rows are passed to addProblemlist in one call with the project, date and modify
	        // person from the request.
	        List problemInfoList = (List)data.get("problemInfoList");
	        String projectid = (String)data.get("projectID");
	        String today = (String)data.get("today");
	        String modifyPerson = (String)data.get("modifyPerson");
	        dao.addProblemlist(dbm, problemInfoList, projectid, today, 
	          modifyPerson);
	        response.setData(new HashMap());
	        return response;
	      }
	      if (actionName.equals("searchProblem"))
	      {
	        HashMap retMap = new HashMap();
	        Map userFilter = (Map)data.get("userFilter");
	        // Characteristics are loaded with problem ID 0 and the user's filter map, together
	        // with status and type lists for the search form.
	        retMap.put("traitList", ObjectCharac.getObjCharac("QUETION", 0, dbm, userFilter));
	        WorkFlowDAO workflowDao = new WorkFlowDAO();  	          
	        ArrayList statlist = workflowDao.getStatuslist(dbm, "91"); 
	        ArrayList typelist = workflowDao.getTypelist(dbm, "91");
	        retMap.put("statlist", statlist);
	        retMap.put("typelist", typelist);
	        response.setData(retMap);
	        return response;
	      }
	      if (actionName.equals("searchHistory"))
	      {
	        String objectID = (String)data.get("objectid");
	        String objectTypeID = (String)data.get("objecttypeid");
	        AuditManager hManager = new AuditManager(dbm);
	        // Object type and ID come from the request as strings; either being non-numeric throws
	        // and the request fails.
	        List objList = hManager.getAuditRecList(Integer.parseInt(objectTypeID), 
	          Long.parseLong(objectID));
	        List fieldList = hManager.getFieldList(Integer.parseInt(objectTypeID));
	        HashMap retMap = new HashMap();
	        retMap.put("historyList", objList);
	        retMap.put("fieldList", fieldList);
	        response.setData(retMap);
	        return response;
	      }
	      // Same add-or-update rule as the updateFilter mode of the list branch, but the object
	      // type comes from the request instead of being fixed at 91.
	      if (actionName.equals("userFilters")) {
	        HashMap retMap = new HashMap();
	        int objectType = Integer.parseInt((String)data.get("objectType"));
	        String filterXML = df.getFiltercondXML(data);
	        String filterid = (String)data.get("filterid");
	        if ((filterid == null) || (filterid.equals("")) || (filterid.equals("0"))) {
	          df.addUserFilter(dbm, userid, objectType, (String)data.get("filtername"), 
	            (String)data.get("filterdescription"), filterXML);
	        } else {
	          df.updateUserFilter(dbm, filterid, (String)data.get("filtername"), 
	            (String)data.get("filterdescription"), filterXML);
	        }
	        List userFilters = df.getUserFiltersAll(dbm, userid, objectType);
	        retMap.put("userFilters", userFilters);
	        response.setData(retMap);
	        return response;
	      }
	      log.error("无效的动作名称[" + actionName + "]");
	      response.setRetMsg("无效的动作名称[" + actionName + "]");
	      response.setFailFlag(true);
	    }
	    catch (Exception e)
	    {
	      // Any exception from any branch ends here; its message becomes the response message and
	      // the fail flag is set, so service itself does not throw it.
	      log.error("ContractRecordService [message]" + e.getMessage() + " [String]" + 
	        e.toString());
	      response.setRetMsg(e.getMessage());
	      response.setFailFlag(true);
	    }
	    return response;
	  }
	  
	  /**
	   * Writes one sheet with 13 columns and a header row. Each problem uses one row per process
	   * record, or a single row when it has none; its first ten columns are merged down across
	   * those rows and columns 10-12 hold one process record per row. Example: a problem with
	   * three records starting at row 1 merges rows 1-3 in columns 0-9, fills records in rows 1, 2
	   * and 3, and leaves the next problem starting at row 4.
	   */
	  private String makeExcel(List codedproblemList, List uncodedproblemList,String filePath) throws Exception{

			String desFilePath = "";
			new DateUtil();
			WritableWorkbook book = null;
			try
			{			
				
				WebUtil WU = new WebUtil();
				Date nameTime = new Date();
				long randomNum = WU.getRandom(10000);
				// The name number is taken before nameTime is moved back below, so it uses the
				// current time plus the random value.
				long NameNum = nameTime.getTime() + randomNum; // 让当前时间与随机数相加得到文件名的一部分,避免文件重名
				File fileDir = new File(filePath); // 先判断文件夹是否存在
				// A missing folder is created, and cleanup only happens when the folder already
				// existed.
				if (!fileDir.exists())
					fileDir.mkdirs(); // 建立文件夹

				 else
				{	//否则删除其中较早的文件
					File[] tempList = fileDir.listFiles();
					// Date is lenient, so minutes below zero roll back into earlier hours: at
					// 10:30, minutes become 30 - 100 = -70, giving 8:50, and files last modified
					// before that are deleted.
					nameTime.setMinutes(nameTime.getMinutes()-100);
					for (int i = 0; i < tempList.length; i++) {
						if(nameTime.getTime()>tempList[i].lastModified()){
							tempList[i].delete();//删除修改时间在100分钟之前的文件
						}
						
					}
				}
				// 构建写入的文件名
				desFilePath = "ProbleminfoList" + NameNum + ".xls";
			   // 使用jxl创建工作簿
				 book = Workbook.createWorkbook(new File(filePath + "/" + desFilePath));
				 
	
				 WritableSheet sheet = book.createSheet("问题信息", 0);
				 ExcelUtil excelUtil = new ExcelUtil();
				// Header cells get a thin border and grey fill; body cells use the same font and
				// border with a light yellow fill.
				WritableCellFormat headerFormat = excelUtil.getFontStyle("宋体",10);
				headerFormat.setBorder(Border.ALL,BorderLineStyle.THIN); //细线边框
 				headerFormat.getBackgroundColour();   		 		
				headerFormat.setBackground(Colour.GREY_25_PERCENT);  //淡灰色
				WritableCellFormat bodyFormat = excelUtil.getFontStyle("宋体",10);
				bodyFormat.setBorder(Border.ALL,BorderLineStyle.THIN); //细线边框
				bodyFormat.getBackgroundColour();   		 		
				bodyFormat.setBackground(Colour.VERY_LIGHT_YELLOW);  //淡黄色		
				// line is the next body row and starts at 1 because row 0 holds the headers; k is
				// the header column, with write taking column first and row second.
				int line = 1;
				int k = 0;
				excelUtil.write(k++, 0, "问题编号",sheet,headerFormat);
				excelUtil.write(k++, 0, "问题类别",sheet,headerFormat);
				excelUtil.write(k++, 0, "问题描述",sheet,headerFormat);
				excelUtil.write(k++, 0, "状态",sheet,headerFormat);
				excelUtil.write(k++, 0, "应对措施",sheet,headerFormat);
				excelUtil.write(k++, 0, "影响分析",sheet,headerFormat);
				excelUtil.write(k++, 0, "分配人",sheet,headerFormat);
				excelUtil.write(k++, 0, "要求解决时间",sheet,headerFormat);
				excelUtil.write(k++, 0, "严重等级",sheet,headerFormat);
				excelUtil.write(k++, 0, "备注",sheet,headerFormat);
				excelUtil.write(k++, 0, "处理意见",sheet,headerFormat);
				excelUtil.write(k++, 0, "处理人",sheet,headerFormat);
				excelUtil.write(k++, 0, "处理时间",sheet,headerFormat);
				
					for (int i = 0; i < codedproblemList.size(); i++)
					{
						ProblemVO problemvo = (ProblemVO)codedproblemList.get(i);
						// Columns are merged from the current row down to row line + size - 1, so
						// with one record the merge covers one cell; with no records nothing is
						// merged.
						if(problemvo.getProblemProcess().size()>0){
							sheet.mergeCells(0, line,0,line+problemvo.getProblemProcess().size()-1);
						}
						excelUtil.write(0,line,problemvo.getProblemCode(),sheet,bodyFormat);
						
						// The type name is found by matching each entry's value, parsed as int, to
						// the problem's type; a non-numeric value throws, and with several matches
						// the last wins.
						List problemtypeList = problemvo.getProblemTypeList();
						String problemTypeName = "";
						for (int j = 0; j < problemtypeList.size(); j++)
						{
							ParaInfo paraInfo = (ParaInfo)problemtypeList.get(j);
							if(Integer.parseInt(paraInfo.value)==problemvo.getProblemType()){
								problemTypeName = paraInfo.name;
							}
						}
						if(problemvo.getProblemProcess().size()>0){
							sheet.mergeCells(1, line,1,line+problemvo.getProblemProcess().size()-1);
						}
						excelUtil.write(1,line,problemTypeName,sheet,bodyFormat);
						if(problemvo.getProblemProcess().size()>0){
							sheet.mergeCells(2, line,2,line+problemvo.getProblemProcess().size()-1);
						}
						excelUtil.write(2,line,problemvo.getDescription(),sheet,bodyFormat);
						String problemStatus = "";
						 // The dictionary is fetched again for each problem, and the status and
						 // severity names are resolved the same way as the type name.
						 DictionaryPara para= (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
						List paraList = para.getValue("PJ_PROBLEM_STATUS");
						for (int j = 0; j < paraList.size(); j++)
						{
							ParaInfo paraInfo = (ParaInfo)paraList.get(j);
							if(Integer.parseInt(paraInfo.value)==problemvo.getStatus()){
								problemStatus = paraInfo.name;
							}
						}
						if(problemvo.getProblemProcess().size()>0){
							sheet.mergeCells(3, line,3,line+problemvo.getProblemProcess().size()-1);
						}
						excelUtil.write(3,line,problemStatus,sheet,bodyFormat);
						if(problemvo.getProblemProcess().size()>0){
							sheet.mergeCells(4, line,4,line+problemvo.getProblemProcess().size()-1);
						}
						excelUtil.write(4,line,problemvo.getSuggestSolution(),sheet,bodyFormat);
						if(problemvo.getProblemProcess().size()>0){
							sheet.mergeCells(5, line,5,line+problemvo.getProblemProcess().size()-1);
						}
						excelUtil.write(5,line,problemvo.getEffectanalyse(),sheet,bodyFormat);
						if(problemvo.getProblemProcess().size()>0){
							sheet.mergeCells(6, line,6,line+problemvo.getProblemProcess().size()-1);
						}
						excelUtil.write(6,line,problemvo.getPrincipalName(),sheet,bodyFormat);
						if(problemvo.getProblemProcess().size()>0){
							sheet.mergeCells(7, line,7,line+problemvo.getProblemProcess().size()-1);
						}
						excelUtil.write(7,line,problemvo.getPrincipalDate(),sheet,bodyFormat);
						
						paraList = para.getValue("PJ_PROBLEM_SERIOUSRANK");
						String seriousrankString = "";
						for (int j = 0; j < paraList.size(); j++)
						{
							ParaInfo paraInfo = (ParaInfo)paraList.get(j);
							if(problemvo.getSeriousrank()==Integer.parseInt(paraInfo.value)){
								seriousrankString = paraInfo.name;
							}
						}
						if(problemvo.getProblemProcess().size()>0){
							sheet.mergeCells(8, line,8,line+problemvo.getProblemProcess().size()-1);
						}
						excelUtil.write(8,line,seriousrankString,sheet,bodyFormat);
						if(problemvo.getProblemProcess().size()>0){
							sheet.mergeCells(9, line,9,line+problemvo.getProblemProcess().size()-1);
						}
						excelUtil.write(9,line,problemvo.getRemark(),sheet,bodyFormat);
						//写问题处理记录信息
						
						for (int j = 0; j < problemvo.getProblemProcess().size(); j++)
						{
							ProblemProcessVO processVO = (ProblemProcessVO)problemvo.getProblemProcess().get(j);
							excelUtil.write(10,line,processVO.getRemark(),sheet,bodyFormat);
							excelUtil.write(11,line,processVO.getProcessPersonName(),sheet,bodyFormat);
							excelUtil.write(12,line,DateUtil.convertStringToString2(processVO.getProcessDate()),sheet,bodyFormat);
							line++;
						}
						// A problem without process records still uses one row, with blank process
						// cells, so the next problem does not overwrite it.
						if(problemvo.getProblemProcess().size()<1 ){
							excelUtil.write(10,line,"",sheet,bodyFormat);
							excelUtil.write(11,line,"",sheet,bodyFormat);
							excelUtil.write(12,line,"",sheet,bodyFormat);
							line++;
						}
					}
				// Uses the same row layout as the loop above, except that column 0 receives the
				// description rather than the problem code.
				for (int i = 0; i < uncodedproblemList.size(); i++)
				{
					ProblemVO problemvo = (ProblemVO)uncodedproblemList.get(i);
					if(problemvo.getProblemProcess().size()>0){
						sheet.mergeCells(0, line,0,line+problemvo.getProblemProcess().size()-1);
					}
					excelUtil.write(0,line,problemvo.getDescription(),sheet,bodyFormat);
					List problemtypeList = problemvo.getProblemTypeList();
					String problemTypeName = "";
					for (int j = 0; j < problemtypeList.size(); j++)
					{
						ParaInfo paraInfo = (ParaInfo)problemtypeList.get(j);
						if(Integer.parseInt(paraInfo.value)==problemvo.getProblemType()){
							problemTypeName = paraInfo.name;
						}
					}
					if(problemvo.getProblemProcess().size()>0){
						sheet.mergeCells(1, line,1,line+problemvo.getProblemProcess().size()-1);
					}
					excelUtil.write(1,line,problemTypeName,sheet,bodyFormat);
					if(problemvo.getProblemProcess().size()>0){
						sheet.mergeCells(2, line,2,line+problemvo.getProblemProcess().size()-1);
					}
					excelUtil.write(2,line,problemvo.getDescription(),sheet,bodyFormat);
					String problemStatus = "";
					 DictionaryPara para= (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
					List paraList = para.getValue("PJ_PROBLEM_STATUS");
					for (int j = 0; j < paraList.size(); j++)
					{
						ParaInfo paraInfo = (ParaInfo)paraList.get(j);
						if(Integer.parseInt(paraInfo.value)==problemvo.getStatus()){
							problemStatus = paraInfo.name;
						}
					}
					if(problemvo.getProblemProcess().size()>0){
						sheet.mergeCells(3, line,3,line+problemvo.getProblemProcess().size()-1);
					}
					excelUtil.write(3,line,problemStatus,sheet,bodyFormat);
					if(problemvo.getProblemProcess().size()>0){
						sheet.mergeCells(4, line,4,line+problemvo.getProblemProcess().size()-1);
					}
					excelUtil.write(4,line,problemvo.getSuggestSolution(),sheet,bodyFormat);
					if(problemvo.getProblemProcess().size()>0){
						sheet.mergeCells(5, line,5,line+problemvo.getProblemProcess().size()-1);
					}
					excelUtil.write(5,line,problemvo.getEffectanalyse(),sheet,bodyFormat);
					if(problemvo.getProblemProcess().size()>0){
						sheet.mergeCells(6, line,6,line+problemvo.getProblemProcess().size()-1);
					}
					excelUtil.write(6,line,problemvo.getPrincipalName(),sheet,bodyFormat);
					if(problemvo.getProblemProcess().size()>0){
						sheet.mergeCells(7, line,7,line+problemvo.getProblemProcess().size()-1);
					}
					excelUtil.write(7,line,problemvo.getPrincipalDate(),sheet,bodyFormat);
					
					paraList = para.getValue("PJ_PROBLEM_SERIOUSRANK");
					String seriousrankString = "";
					for (int j = 0; j < paraList.size(); j++)
					{
						ParaInfo paraInfo = (ParaInfo)paraList.get(j);
						if(problemvo.getSeriousrank()==Integer.parseInt(paraInfo.value)){
							seriousrankString = paraInfo.name;
						}
					}
					if(problemvo.getProblemProcess().size()>0){
						sheet.mergeCells(8, line,8,line+problemvo.getProblemProcess().size()-1);
					}
					excelUtil.write(8,line,seriousrankString,sheet,bodyFormat);
					if(problemvo.getProblemProcess().size()>0){
						sheet.mergeCells(9, line,9,line+problemvo.getProblemProcess().size()-1);
					}
					excelUtil.write(9,line,problemvo.getRemark(),sheet,bodyFormat);
					//写问题处理记录信息
					
					for (int j = 0; j < problemvo.getProblemProcess().size(); j++)
					{
						ProblemProcessVO processVO = (ProblemProcessVO)problemvo.getProblemProcess().get(j);
						excelUtil.write(10,line,processVO.getRemark(),sheet,bodyFormat);
						excelUtil.write(11,line,processVO.getProcessPersonName(),sheet,bodyFormat);
						excelUtil.write(12,line,DateUtil.convertStringToString2(processVO.getProcessDate()),sheet,bodyFormat);
						line++;
					}
					if(problemvo.getProblemProcess().size()<1){
						excelUtil.write(10,line,"",sheet,bodyFormat);
						excelUtil.write(11,line,"",sheet,bodyFormat);
						excelUtil.write(12,line,"",sheet,bodyFormat);
						line++;
					}
				}

				// After write and close, book is set to null so the finally block does not close
				// it a second time.
				book.write();
				book.close();
				book = null;
			}catch(IOException ioe){
				ioe.printStackTrace();
				throw new Exception(ioe.getMessage());
			}
			catch(BiffException be){
				be.printStackTrace();
				throw new Exception(be.getMessage());
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw new Exception(e.getMessage());
			}finally{
				// Reached only when writing did not finish; the workbook is closed and any error
				// during that close is printed and ignored.
				if (book != null) {
					try {
						book.close();
					} catch (Exception ce) {
						ce.printStackTrace();
					}
				}
				
			}
			// Returns the bare file name; every failure is rethrown above, so a normal return
			// always has the generated name.
			return desFilePath;
		}

}
