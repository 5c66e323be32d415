/*
 * Serves the project, task and department cost screens. service reads the action name and the
 * request map, matches the cost type against the PJ_COSTTYPE dictionary, then runs one action
 * branch. Each branch calls ProjectCostDAO, ComputeCostDAO, FileManageDAO or the access checker
 * and puts the results into the response map. Write actions end by running the DAO's getSqlBatch
 * result through the inherited dbm. The wbstype value picks the tables and key column: "true" uses
 * projectid, "false" uses taskid and "dept" uses the department tables. Chart actions pass DAO
 * lists to the four XML builders, which emit GridReport documents, and any exception in a branch
 * becomes a failed response carrying its message.
 */
package com.galnevia.process.wbs.project;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.AccessObjStatFlag;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.system.fileManage.dao.FileManageDAO;
import com.galnevia.process.wbs.project.bean.FinanceXML;
import com.galnevia.process.wbs.project.dao.ProjectCostDAO;
import com.galnevia.process.wbs.project.dao.ProjectDAO;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.process.wbs.project.vo.ProjectIndicatorVO;
import com.galnevia.process.wbs.resourcePlan.dao.ComputeCostDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

/**
 * Has a single entry point, service, which dispatches on the action name. dbm, flowflag and
 * getDisplayFlag are used here but not declared here, so they come from AbstractService.
 */
public class ProjectCostService extends AbstractService {
	/**
	 * Only the catch in service writes to this logger, and it logs both the message and the stack
	 * trace of any failure.
	 */
	private static ILogger log = LoggerManager.getInstance().create(ProjectCostService.class.getName());
	
	@Override
	public CommandResponse service(Command command) throws CommandException {

		// The command is cast without a check, so a Command that is not a CommandRequest throws
		// ClassCastException here, before the try block, and reaches the caller instead of
		// becoming a failed response.
		CommandRequest req = (CommandRequest) command;
		CommandResponse resp = new CommandResponse();
		String actionName = req.getActionName();
		// Request parameters arrive in this raw map, mostly as strings. Each branch parses its own
		// keys, so a missing key makes a cast, parse or equals call throw inside the try below.
		HashMap inData = req.getData();
		
		// Defaulting null to an empty string lets the equals calls below run without null checks.
		String sCostType=(String) inData.get("costtype");
        if(sCostType==null)
        {
        	sCostType="";
        }
		ParameterManager pm = ParameterManager.getInstance();
		DictionaryPara dictionaryPara = (DictionaryPara) pm.getPara("DictionaryPara");
		// Each ParaInfo in PJ_COSTTYPE pairs a name, which is compared with the requested cost
		// type, and a value, which is used as the type reference passed to the DAO.
		List aryDictionary=dictionaryPara.getValue("PJ_COSTTYPE");
		String sWbsType=(String)inData.get("wbstype");
		// Stays empty if no dictionary name matches the cost type, and the DAO calls then receive
		// an empty reference.
		String sCostTypeRef = "";
		// Starts at "0" and changes only in the second loop. getAccount passes it to
		// getTotalCostList, while the detail query uses sCostTypeRef.
		String sTotalCostTypeRef = "0";
		
		// The first entry whose name equals the cost type wins, and the break ignores any later
		// entry with the same name.
		for (int i = 0; i < aryDictionary.size(); i++) {
			ParaInfo info = (ParaInfo) aryDictionary.get(i);
			if(sCostType.equals(info.name))
	        {
				sCostTypeRef = info.value;
				break;
	        }
		}
		
		for (int i = 0; i < aryDictionary.size(); i++) {
			ParaInfo info = (ParaInfo) aryDictionary.get(i);
			// Only the cost type "成本" can change sTotalCostTypeRef. For "成本" with a dictionary
			// entry of that name, it takes that entry's value and so equals sCostTypeRef. For any
			// other cost type, such as "收益", the condition fails on every entry and it stays "0".
			if(sCostType.equals("成本") && sCostType.equals(info.name))
	        {
				sTotalCostTypeRef = info.value;
				break;
	        }
		}
		
		// From here on every exception is caught below and returned as a failed response with its
		// message. This includes NumberFormatException from the parses and NullPointerException
		// from missing keys or a null action name.
		try {

		// One DAO is built per request on the inherited connection, and the write branches later
		// hand its getSqlBatch result to dbm.executeBatch.
		ProjectCostDAO projectCostDAO = new ProjectCostDAO(dbm);

		if (actionName.equals("initPara")) {
			// initPara prepares the screen: the fiscal year list, account categories, the current
			// fiscal year, an optional control status, plan and actual permission flags, and an
			// attachment count.
			FiscalYearPara fiscalYearPara = (FiscalYearPara) pm.getPara("FiscalYearPara");
			List allValue = fiscalYearPara.getAllValue();
			FiscalYearParaInfo fiscalYearParaInfo = null;
			List fiscalYearList =new ArrayList();
			String sFiscalYear;
			// Several FiscalYearParaInfo entries may share a year, and contains keeps only the
			// first. Years A, A, B give [A, B] in first-seen order, as strings.
			for (int i = 0; i < allValue.size(); i++) {
				fiscalYearParaInfo = (FiscalYearParaInfo) allValue.get(i);
				sFiscalYear=String.valueOf(fiscalYearParaInfo.fiscalyear);
				if(!fiscalYearList.contains(sFiscalYear))
				{
					fiscalYearList.add(sFiscalYear);
				}
				
			}

			List allCategoryList = projectCostDAO.getAccountCategory();
			// The DAO maps today's date to a fiscal year, which is returned as a string under
			// currentyear.
			int curfiscalyear = projectCostDAO.getCurrentFiscalYear(new Date());

			HashMap outData = new HashMap();
			outData.put("currentyear",String.valueOf(curfiscalyear));
			outData.put("fyList", fiscalYearList);
			outData.put("allCategoryList", allCategoryList);
			// Only task-level requests (wbstype "false") read the control status. A missing
			// wbstype skips this step.
			if (sWbsType != null && sWbsType.equals("false"))
			{
				//只接受数字ID拼入SQL
				Object prjIdValue = inData.get("projectID");
				// Long.valueOf rejects a non-numeric projectID with NumberFormatException before
				// any SQL is built, so only a number or the literal null reaches the query. An
				// absent projectID yields "taskid=null".
				String sPlanFlag = dbm.executeQueryString("select ctlstat from tk_baseinfo where taskid="
						+ (prjIdValue == null ? null : Long.valueOf(prjIdValue.toString().trim())));
				outData.put("ctlstat", sPlanFlag);
			}
			
			//判断成本计划/实际是否可维护/可查看
			String prjtype="";
			// projectType is optional, and an absent value becomes empty. An empty type fails
			// every type check below, so it skips both the permission lookup and the attachment
			// count.
			if(inData.get("projectType")==null)
	        {
				prjtype="";
	        }
			else
			{
				 prjtype=(String)inData.get("projectType");
		    }
			// setDBM gives the checker this request's dbm before the getAccessLevel calls below.
			AccessChecker checker=AccessChecker.getInstance();
			checker.setDBM(dbm);	
			// The real permission lookup runs only for project-level ("true") screens with cost
			// type "成本" and project type "1" or "4". Every other combination gets the default
			// display flag for both plan and actual.
			if(sWbsType != null && sWbsType.equals("true") && sCostType.equals("成本") && (prjtype.equals("1") || prjtype.equals("4")))
			{
				// The user id here comes from the session's user info, while the attachment lookup
				// below reads userID from the request map.
				int userid=Integer.parseInt(req.getUserInfo().getUserID());
				HashMap param = new HashMap();
                // The "project" key scopes the access check to this project. new Long throws if
                // projectID is not numeric.
                param.put("project",new Long(inData.get("projectID")
                               .toString()));
                // Plan and actual each have their own access object id. Type "4" swaps in a second
                // pair, while type "1" keeps these defaults.
                int accessobj_plan=40301;
                int accessobj_actual=40415;
                if(prjtype.equals("4"))
                {
                	accessobj_plan=100301;
                    accessobj_actual=100415;
                }
                // getObjFlag gives the project's own level for an access object, and that level is
                // then capped by the user's level.
                AccessObjStatFlag flag=new AccessObjStatFlag();
                int per_plan=flag.getObjFlag(dbm,inData.get("projectID").toString(),accessobj_plan);

                // Each flag is the lower of the project's object flag and the user's access level.
                // Object flag 2 with user level 1 returns "1", and object flag 1 with user level 3
                // also returns "1".
                if(per_plan<=checker.getAccessLevel(userid,accessobj_plan,param,this.flowflag))
                {
                	 outData.put("planflag", String.valueOf(per_plan));
                }
                else
                {
                	 outData.put("planflag", String.valueOf(checker.getAccessLevel(userid,accessobj_plan,param,this.flowflag)));
                }
                
                // The actual-cost flag is capped the same way, using the actual access object id.
                int per_actual=flag.getObjFlag(dbm,inData.get("projectID").toString(),accessobj_actual);
                if(per_actual<=checker.getAccessLevel(userid,accessobj_actual,param,this.flowflag))
                {
                	 outData.put("actualflag", String.valueOf(per_actual));
                }
                else
                {
                	 outData.put("actualflag", String.valueOf(checker.getAccessLevel(userid,accessobj_actual,param,this.flowflag)));
                }

			}
			else
			{
				// Both flags get the same value outside the permission case.
				outData.put("planflag", String.valueOf(getDisplayFlag()));
				outData.put("actualflag", String.valueOf(getDisplayFlag()));
			}
			
			//显示附件数量
			String originalSystem="";
            // Attachments are counted only for project-level requests with a non-empty project
            // type; otherwise filesize is "0".
            if (sWbsType != null && sWbsType.equals("true")&&!prjtype.equals(""))
            {
            	// projectID is read through toString, so it may be any object here. userID must be
            	// a String that holds an int, for the parseInt below.
            	String sprjid=inData.get("projectID").toString();
   			    String userID=(String)inData.get("userID");		
			    String mark="1";
			
			    // The project type picks the mark passed to getObjectfiles: "0" gives "4", "1"
			    // gives "1" and "4" gives "6". Any other non-empty type keeps the default "1".
			    if(prjtype.equals("0"))
			    {
				   mark="4";
			    }
			    else if(prjtype.equals("1"))
			    {
				   mark="1";
			    }
			    else if(prjtype.equals("4"))
			    {
				   mark="6";
			    }
			    String basePath = "";
	            try {
	            	// A missing FileManagerPath setting is printed and leaves basePath empty, and
	            	// the file lookup then still runs with that empty base path.
	            	basePath = Environment.getInstance().getParameter("FileManagerPath")
	                        .getValue();
	            } catch (SystemConfigException e2) {
	                   e2.printStackTrace();
	            }
				FileManageDAO dao = new FileManageDAO();
			    // Object type "12" is used unless the cost type is "收益", which uses "13".
			    String objType=String.valueOf(12);
			    if(sCostType.equals("收益"))
			    {
				  objType="13";
			    }
			    originalSystem=dao.getProjectType(dbm,sprjid,objType,"1");
			    // Only the part before the first underscore is kept, so "X_Y" becomes "X". A
			    // result without an underscore is kept whole.
			    String[] projecttypes=originalSystem.split("_");
			    originalSystem=projecttypes[0];
			    
			    // Only the requested project's id is passed, with fixed values for the sub-project
			    // switch and the contract type.
			    String projectIds=sprjid;
			    String sSubProjectOnly="0";
			    String sContractTypeID="";
			    List fileList =dao.getObjectfiles(dbm,originalSystem,projectIds,sSubProjectOnly,mark,basePath,Integer.parseInt(userID),sContractTypeID);
			    // Only the number of matching files is returned, as a string.
			    outData.put("filesize", String.valueOf(fileList.size()));
            }
            else
            {
            	outData.put("filesize", String.valueOf(0));
            }
            
			
			// The map holds currentyear, fyList, allCategoryList, planflag, actualflag and
			// filesize, plus ctlstat for task-level requests.
			resp.setData(outData);
			resp.setRetMsg("");
			return resp;
		}

		else if (actionName.equals("getRefAccount"))  {
			// The (String) cast requires projectID to be a String here, unlike initPara, which
			// accepts any object.
			long projectID = Long.parseLong((String)inData.get("projectID"));

			List allValue = ((SystemPara) pm.getPara("SystemPara")).getAllValue();
			SystemInfo systemInfo = null;
			// The loop keeps only the last SystemInfo. An empty list leaves systemInfo null, and
			// the parse below then throws NullPointerException, which the catch reports.
			for (int i = 0; i < allValue.size(); i++) {
				systemInfo = (SystemInfo) allValue.get(i);
			}

			int level = 0;
			// Cost type "成本" takes the tree depth from costlevel, and any other cost type takes it
			// from benefitlevel.
			if(sCostType.equals("成本")){
			  level = Integer.parseInt(systemInfo.costlevel);
			}
			else{
			  level = Integer.parseInt(systemInfo.benefitlevel);	
			}

			List costRefList =null;
			HashMap outData=new HashMap();
			
			// wbstype picks the reference table, key column and budget table. A value other than
			// the three leaves costRefList null, and a missing wbstype throws on this equals call.
			if(sWbsType.equals("true"))
			{	
				costRefList = projectCostDAO.getProjectCostRefAccount(level,sCostTypeRef,projectID,"pj_financerefence","projectid","pj_financebudget");
			}
			else if(sWbsType.equals("false"))
			{
				costRefList = projectCostDAO.getProjectCostRefAccount(level,sCostTypeRef,projectID,"pj_financerefence","taskid","pj_financebudget");
			}
			else if(sWbsType.equals("dept"))
			{
				costRefList = projectCostDAO.getProjectCostRefAccount(level,sCostTypeRef,projectID,"dpt_financerefence","departmentid","dpt_departmentbudget");
			}
			// The level list is read for every wbstype and passed to FinanceXML together with the
			// references.
			List costList = projectCostDAO.getProjectCostLevel();

			FinanceXML financeXML = new FinanceXML();
			String xmlStr = "";
			// A type reference of "0" labels the tree "成本科目". Any other value, including an
			// unmatched empty one, labels it "财务科目".
			if (sCostTypeRef.equals("0"))
				xmlStr = financeXML.getAccountData(costList, costRefList, "成本科目");
			else
			    xmlStr = financeXML.getAccountData(costList, costRefList, "财务科目");

			outData.put("xmlStr",xmlStr);
			resp.setData(outData);
			resp.setRetMsg("项目引用信息查询成功");
			return resp;
		}

		else if (actionName.equals("changeRefAccount"))  {
			// changeRefAccount replaces the saved account references. In each branch, the old rows
			// for this id are deleted before the new list is added.
			long projectID = Long.parseLong((String)inData.get("projectID"));
			// costRefValue must be a List. addRefAccount receives it without projectID.
			List costRef = (List) inData.get("costRefValue");

			if(sWbsType.equals("true"))
			{	
				projectCostDAO.deleteRefenceAccount(sCostTypeRef,projectID,"pj_financerefence","projectid");
				projectCostDAO.addRefAccount(sCostTypeRef,costRef,"pj_financerefence","projectid","pj_financebudget");
			}
			else if(sWbsType.equals("false"))
			{
				projectCostDAO.deleteRefenceAccount(sCostTypeRef,projectID,"pj_financerefence","taskid");
				projectCostDAO.addRefAccount(sCostTypeRef,costRef,"pj_financerefence","taskid","pj_financebudget");
			}
			else if(sWbsType.equals("dept"))
			{
				projectCostDAO.deleteRefenceAccount(sCostTypeRef,projectID,"dpt_financerefence","departmentid");
				projectCostDAO.addRefAccount(sCostTypeRef,costRef,"dpt_financerefence","departmentid","dpt_departmentbudget");
			}

			// The DAO's getSqlBatch result runs here in one call, after both the delete step and
			// the add step of the chosen branch.
			dbm.executeBatch(projectCostDAO.getSqlBatch());
			HashMap outData=new HashMap();
			resp.setData(outData);
			resp.setRetMsg("项目["+projectID+"]科目设定信息设置成功");
			return resp;
		}

		else if (actionName.equals("getAccount"))  {
			// getAccount loads the account rows for one category and year, plus a totals row. All
			// three ids must arrive as numeric strings.
			int categoryid =  Integer.parseInt((String)inData.get("categoryid"));
			int currentyear = Integer.parseInt((String)inData.get("currentyear"));
			long projectID = Long.parseLong((String)inData.get("projectID"));

			// As in getRefAccount, the last SystemInfo supplies budgetlookaheadyears and
			// periodyear, and both are parsed from strings.
			List allValue = ((SystemPara) pm.getPara("SystemPara")).getAllValue();
			SystemInfo systemInfo = null;
			for (int i = 0; i < allValue.size(); i++) {
				systemInfo = (SystemInfo) allValue.get(i);
			}
			
			List allAccountList = null;
			// Built up front so that totalcost is a non-null empty VO when wbstype matches none of
			// the three values.
			ProjectCostVO projectCostVO =new ProjectCostVO();
			
			if(sWbsType.equals("true"))
			{
				// The detail list filters by sCostTypeRef, while the totals use sTotalCostTypeRef.
				// So the totals query gets "0" for every cost type other than "成本".
				allAccountList = projectCostDAO.getProjectCost(sCostTypeRef,currentyear,categoryid,projectID,new Integer(systemInfo.budgetlookaheadyears).intValue(),new Integer(systemInfo.periodyear).intValue(),"pj_financebudget","projectid","pj_financerefence");
				projectCostVO = projectCostDAO.getTotalCostList(sTotalCostTypeRef,currentyear,categoryid,projectID,new Integer(systemInfo.budgetlookaheadyears),new Integer(systemInfo.periodyear),"pj_financebudget","projectid","pj_financerefence");
			}
			else if(sWbsType.equals("false"))
			{
				allAccountList = projectCostDAO.getProjectCost(sCostTypeRef,currentyear,categoryid,projectID,new Integer(systemInfo.budgetlookaheadyears).intValue(),new Integer(systemInfo.periodyear).intValue(),"pj_financebudget","taskid","pj_financerefence");
				projectCostVO = projectCostDAO.getTotalCostList(sTotalCostTypeRef,currentyear,categoryid,projectID,new Integer(systemInfo.budgetlookaheadyears),new Integer(systemInfo.periodyear),"pj_financebudget","taskid","pj_financerefence");
			}
			else if(sWbsType.equals("dept"))
			{
				allAccountList = projectCostDAO.getProjectCost(sCostTypeRef,currentyear,categoryid,projectID,new Integer(systemInfo.budgetlookaheadyears).intValue(),new Integer(systemInfo.periodyear).intValue(),"dpt_departmentbudget","departmentid","dpt_financerefence");
				projectCostVO = projectCostDAO.getTotalCostList(sTotalCostTypeRef,currentyear,categoryid,projectID,new Integer(systemInfo.budgetlookaheadyears),new Integer(systemInfo.periodyear),"dpt_departmentbudget","departmentid","dpt_financerefence");
			}
			
			List costList = projectCostDAO.getProjectCostLevel();

			HashMap outData=new HashMap();
			// The request's year, category and id are echoed back as boxed numbers alongside the
			// two lists.
			outData.put("totalcost",projectCostVO);
			outData.put("currentyear",new Integer(currentyear));
			outData.put("categoryid",new Integer(categoryid));
			outData.put("projectid",new Long(projectID));
			outData.put("allAccountList", allAccountList);
			outData.put("costLevel", costList);

			resp.setData(outData);
			resp.setRetMsg("查询科目信息成功");
			return resp;
		}
        else if (actionName.equals("addAccount"))  {
			// addAccount saves the edited account rows for one category. Then, for project-level
			// requests only, it republishes the project's cost indicators.
			List accountList = (List) inData.get("accountList");
			int categoryid = Integer.parseInt((String)inData.get("categoryid"));
			if(sWbsType.equals("true"))
			{
	            projectCostDAO.addAccount(sCostTypeRef,accountList, categoryid,"pj_financebudget","projectid");
			}
			else if(sWbsType.equals("false"))
			{
				projectCostDAO.addAccount(sCostTypeRef,accountList, categoryid,"pj_financebudget","taskid");
			}
			else if(sWbsType.equals("dept"))
			{
				projectCostDAO.addAccount(sCostTypeRef,accountList, categoryid,"dpt_departmentbudget","departmentid");
			}

			// The batch runs before the publish call below, so publish is issued after the account
			// rows are written.
			dbm.executeBatch(projectCostDAO.getSqlBatch());
			//科目保存时发布指标信息
			
			long projectID=Long.parseLong(inData.get("projectID").toString());
			
			// projectID is parsed only after the batch has run, so a missing or non-numeric id
			// fails after the rows were already written.
			if(sWbsType.equals("true"))
			{
			    //发布成本科目指标
				ProjectIndicator pi = new ProjectIndicator(dbm);
		        // The long id goes back to an int through its string form, and Integer.parseInt
		        // throws NumberFormatException for ids outside the int range.
		        pi.publish(Integer.parseInt(String.valueOf(projectID)),ProjectIndicator.TYPE_COST);
			}
	
			HashMap outData=new HashMap();
			resp.setData(outData);
			resp.setRetMsg("维护科目信息成功");
			return resp;
		}
        else if (actionName.equals("delAccount"))  {

			// delAccount removes both the budget rows and the reference rows for this id and cost
			// type reference, then runs the batch.
			long projectID = Long.parseLong((String)inData.get("projectID"));
			if(sWbsType.equals("true"))
			{
				// In each branch, budget rows are deleted before reference rows, and both deletes
				// happen before the single executeBatch call.
				projectCostDAO.deleteAccount(sCostTypeRef,projectID,"pj_financebudget","projectid");
				projectCostDAO.deleteRefenceAccount(sCostTypeRef,projectID,"pj_financerefence","projectid");
			}
			else if(sWbsType.equals("false"))
			{
	            projectCostDAO.deleteAccount(sCostTypeRef,projectID,"pj_financebudget","taskid");
	            projectCostDAO.deleteRefenceAccount(sCostTypeRef,projectID,"pj_financerefence","taskid");
			}
			else if(sWbsType.equals("dept"))
			{
				projectCostDAO.deleteAccount(sCostTypeRef,projectID,"dpt_departmentbudget","departmentid");
				projectCostDAO.deleteRefenceAccount(sCostTypeRef,projectID,"dpt_financerefence","departmentid");
			}

			dbm.executeBatch(projectCostDAO.getSqlBatch());
			HashMap outData=new HashMap();
			resp.setData(outData);
			resp.setRetMsg("删除科目信息成功");
			return resp;
		}

		else if(actionName.equals("counthead")) 
		{
			// counthead recalculates cost only for category 14 or 15. Any other category id
			// computes nothing and still reports success. The project id is parsed as an int for
			// ComputeCostDAO.
			int lPrjID = Integer.parseInt((String)inData.get("projectID"));
			int accountid = Integer.parseInt((String)inData.get("categoryid"));
			String userID=(String)inData.get("userID");

			ProjectDAO projectDAO = new ProjectDAO();
			HashMap outData=new HashMap();
			int n=0;
			ComputeCostDAO computeCostDAO=new ComputeCostDAO();
			//计划费用
			if(accountid == 14)
			{
				computeCostDAO.computePlanCost(dbm,lPrjID,userID,sWbsType);
			}  
			//实际费用
			if(accountid == 15)
			{
				computeCostDAO.computeActualCost(dbm,lPrjID,userID,sWbsType);
			}

			resp.setData(outData);
			resp.setRetMsg("计算人头成本成功");
			return resp;

		}
		else if(actionName.equals("getAllCostAllocation"))
		{
			long lPrjID=Long.parseLong((String)inData.get("projectID"));

		} 

		else
		if(actionName.equals("getAccoutCostAllocation"))
		{
			long lFinaceTypeID=Long.parseLong((String)inData.get("financeTypeID"));
			long lPrjID=Long.parseLong((String)inData.get("projectID"));
		} 

		else
		if(actionName.equals("addAccountCostAllocation") || actionName.equals("delAccountCostAllocation")) 
		{
		}
		else if(actionName.equals("countcost"))
		{
            // countcost reads the key "costType", which is separate from the lower-case "costtype"
            // resolved at the top, and parses it as an int. ifAllFiscal is also parsed as an int
            // flag.
            long prjID = Long.parseLong((String)inData.get("projectID"));
            int year = Integer.parseInt((String)inData.get("fiscalYear"));
            int all = Integer.parseInt((String)inData.get("ifAllFiscal"));
            int type = Integer.parseInt((String)inData.get("costType"));
    		// The statistics list is returned unchanged under costlist, with no message set.
    		List alist = projectCostDAO.getProjectStatisticCost(prjID,year,all,type);
    		HashMap outData=new HashMap();
    		outData.put("costlist",alist);
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countcomparecost")) /*趋势图*/
		{
            long prjID = Long.parseLong((String)inData.get("projectID"));
            int year = Integer.parseInt((String)inData.get("fiscalYear"));
            int all = Integer.parseInt((String)inData.get("ifAllFiscal"));
            int type = Integer.parseInt((String)inData.get("costType"));
    		// The graph variant returns XML instead of the list, and a costType of 1 makes
    		// toCostXMLString prefix every line name.
    		List alist = projectCostDAO.getProjectStatisticCostGraph(prjID,year,all,type);
    		HashMap outData=new HashMap();
    		outData.put("costlist",toCostXMLString(alist,type));
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countmoney"))
		{
            long prjID = Long.parseLong((String)inData.get("projectID"));
            int year = Integer.parseInt((String)inData.get("fiscalYear"));
            int all = Integer.parseInt((String)inData.get("ifAllFiscal"));
    		// countmoney takes no cost type and returns the DAO's funding statistics list
    		// unchanged.
    		List alist = projectCostDAO.getProjectStatisticMoney(prjID,year,all);
    		HashMap outData=new HashMap();
    		outData.put("costlist",alist);
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countcomparemoney"))
		{
            long prjID = Long.parseLong((String)inData.get("projectID"));
            // rootprojectid is passed only to the graph query, alongside the project itself.
            long dProjectID = Long.parseLong((String)inData.get("rootprojectid"));
            int year = Integer.parseInt((String)inData.get("fiscalYear"));
            int all = Integer.parseInt((String)inData.get("ifAllFiscal"));
    		List alist = projectCostDAO.getProjectStatisticMoneyGraph(prjID,year,all,dProjectID);
    		HashMap outData=new HashMap();
    		outData.put("costlist",toMoneyXMLString(alist));
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countheadcost"))
		{
            long prjID = Long.parseLong((String)inData.get("projectID"));
            int type = Integer.parseInt((String)inData.get("fintype"));
            String rtype = (String)inData.get("restypeid");
            // A resource type of "0" becomes an empty string before the query, and a missing
            // restypeid throws on equals.
            if(rtype.equals("0")) rtype = "";
            int year = Integer.parseInt((String)inData.get("fiscalYear"));
    		List alist = projectCostDAO.getProjectStatisticHead(prjID,year,type,rtype);
    		HashMap outData=new HashMap();
    		outData.put("costlist",alist);
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countcompareheadcost"))
		{
            long prjID = Long.parseLong((String)inData.get("projectID"));
            int type = Integer.parseInt((String)inData.get("fintype"));
            String rtype = (String)inData.get("restypeid");
            if(rtype.equals("0")) rtype = "";
            int year = Integer.parseInt((String)inData.get("fiscalYear"));
    		List alist = projectCostDAO.getProjectStatisticHeadGraph(prjID,year,type,rtype);
    		HashMap outData=new HashMap();
    		outData.put("costlist",toHeadXMLString(alist,type,year));
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countresource"))
		{
            long prjID = Long.parseLong((String)inData.get("projectID"));
            int year = Integer.parseInt((String)inData.get("fiscalYear"));
            int rtype = Integer.parseInt((String)inData.get("restypeid"));
    		// The third argument is fixed at 0, and the resource type is parsed as an int.
    		List alist = projectCostDAO.getProjectStatisticResource(prjID,year,0,rtype);
    		HashMap outData=new HashMap();
    		outData.put("costlist",alist);
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countcompareresource"))
		{
            long prjID = Long.parseLong((String)inData.get("projectID"));
            long dProjectID = Long.parseLong((String)inData.get("rootprojectid"));
            int year = Integer.parseInt((String)inData.get("fiscalYear"));
            int rtype = Integer.parseInt((String)inData.get("restypeid"));
    		List alist = projectCostDAO.getProjectStatisticResourceGraph(prjID,year,0,rtype,dProjectID);
    		HashMap outData=new HashMap();
    		// toResourceXMLString needs the year to label the columns that follow the fiscal
    		// names.
    		outData.put("costlist",toResourceXMLString(alist,year));
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countdptcost"))
		{
            // The department variants mirror the project ones but key on deptid. Their resource
            // type is parsed as an int, so "0" reaches the DAO as 0 rather than as an empty
            // string.
            long dptID = Long.parseLong((String)inData.get("deptid"));
            int year = Integer.parseInt((String)inData.get("fiscalYear"));
            int all = Integer.parseInt((String)inData.get("ifAllFiscal"));
            int type = Integer.parseInt((String)inData.get("costType"));
    		List alist = projectCostDAO.getDeptStatisticCost(dptID,year,all,type);
    		HashMap outData=new HashMap();
    		outData.put("costlist",alist);
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countdptcomparecost")) /*趋势图*/
		{
            long dptID = Long.parseLong((String)inData.get("deptid"));
            int year = Integer.parseInt((String)inData.get("fiscalYear"));
            int all = Integer.parseInt((String)inData.get("ifAllFiscal"));
            int type = Integer.parseInt((String)inData.get("costType"));
    		List alist = projectCostDAO.getDeptStatisticCostGraph(dptID,year,all,type);
    		HashMap outData=new HashMap();
    		outData.put("costlist",toCostXMLString(alist,type));
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countdptmoney"))
		{
            long dptID = Long.parseLong((String)inData.get("deptid"));
            int year = Integer.parseInt((String)inData.get("fiscalYear"));
            int all = Integer.parseInt((String)inData.get("ifAllFiscal"));
    		List alist = projectCostDAO.getDeptStatisticMoney(dptID,year,all);
    		HashMap outData=new HashMap();
    		outData.put("costlist",alist);
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countdptcomparemoney"))
		{
            long dptID = Long.parseLong((String)inData.get("deptid"));
            int year = Integer.parseInt((String)inData.get("fiscalYear"));
            int all = Integer.parseInt((String)inData.get("ifAllFiscal"));
    		List alist = projectCostDAO.getDeptStatisticMoneyGraph(dptID,year,all);
    		HashMap outData=new HashMap();
    		outData.put("costlist",toMoneyXMLString(alist));
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countdptheadcost"))
		{
            long dptID = Long.parseLong((String)inData.get("deptid"));
            int type = Integer.parseInt((String)inData.get("fintype"));
            int rtype = Integer.parseInt((String)inData.get("restypeid"));
            int year = Integer.parseInt((String)inData.get("fiscalYear"));
    		List alist = projectCostDAO.getDeptStatisticHead(dptID,year,type,rtype);
    		HashMap outData=new HashMap();
    		outData.put("costlist",alist);
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countdptcompareheadcost"))
		{
            long dptID = Long.parseLong((String)inData.get("deptid"));
            int type = Integer.parseInt((String)inData.get("fintype"));
            int year = Integer.parseInt((String)inData.get("fiscalYear"));
    		// restypeid is parsed inline, and a non-numeric value throws before the query runs.
    		List alist = projectCostDAO.getDeptStatisticHeadGraph(dptID,year,type,Integer.parseInt((String)inData.get("restypeid")));
    		HashMap outData=new HashMap();
    		outData.put("costlist",toHeadXMLString(alist,type,year));
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countdptresource"))
		{
            long dptID = Long.parseLong((String)inData.get("deptid"));
            int year = Integer.parseInt((String)inData.get("fiscalYear"));
            int rtype = Integer.parseInt((String)inData.get("restypeid"));
    		List alist = projectCostDAO.getDeptStatisticResource(dptID,year,0,rtype);
    		HashMap outData=new HashMap();
    		outData.put("costlist",alist);
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countdptcompareresource"))
		{
            long dptID = Long.parseLong((String)inData.get("deptid"));
            int year = Integer.parseInt((String)inData.get("fiscalYear"));
            List alist = projectCostDAO.getDeptStatisticResourceGraph(dptID,year,0,Integer.parseInt((String)inData.get("restypeid")));
    		HashMap outData=new HashMap();
    		outData.put("costlist",toResourceXMLString(alist,year));
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countdptcostsimulation"))
		{
            long dptID = Long.parseLong((String)inData.get("deptid"));  /*departmentid*/
            int ptype = Integer.parseInt((String)inData.get("datatype"));  /*被测算数据类型*/
            int sorm = Integer.parseInt((String)inData.get("showtype")); /*0:FINANCEORDER pj_projecttree FINANCEORDER, 1:BACKID pj_projecttree ROOTID*/
            int ot = Integer.parseInt((String)inData.get("smlttypeid"));  /*基准类型 --预算*/
            int ut = Integer.parseInt((String)inData.get("uplttypeid")); /*基准类型 --计划，实际*/
            int fxld = Integer.parseInt((String)inData.get("fxld")); /*0:表示实际数据，1:表示系统日期*/
            int sy = Integer.parseInt((String)inData.get("startyear")); /*测算起始年*/
            int ey = Integer.parseInt((String)inData.get("endyear"));  /*测算结束年*/
    		// The project tree is loaded first because the simulated cost and income queries take
    		// it as input.
    		List projects = projectCostDAO.getDeptProjectTree(dptID,sorm);
    		List upltlist = null;
    		List oplist = null;
    		List smltlist = null;
    		// datatype picks which lists are filled: 0 gives the upper limit and simulated cost, 1
    		// gives simulated income, and 2 gives all three. Any other value returns only the
    		// project tree, with null lists.
    		if(ptype == 0)
    		{
        		upltlist = projectCostDAO.getDeptUpltCost(dptID,ut,fxld,sy,ey);
                oplist = projectCostDAO.getDeptSmltCost(dptID,projects,sorm,ot,fxld,sy,ey);
    		}
    		if(ptype == 1)
    		{
    			smltlist = projectCostDAO.getDeptSmltIncome(dptID,projects,sorm,ot,fxld,sy,ey);
    		}
    		if(ptype == 2)
    		{
        		upltlist = projectCostDAO.getDeptUpltCost(dptID,ut,fxld,sy,ey);
                oplist = projectCostDAO.getDeptSmltCost(dptID,projects,sorm,ot,fxld,sy,ey);
    			smltlist = projectCostDAO.getDeptSmltIncome(dptID,projects,sorm,ot,fxld,sy,ey);
    		}
    		HashMap outData=new HashMap();
    		outData.put("pjlist",projects);
    		outData.put("upltlist",upltlist);
    		outData.put("smltcostlist",oplist);
    		outData.put("smltincomelist",smltlist);
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countpjcostsimulation"))
		{
            long prjID = Long.parseLong((String)inData.get("projectid"));  /*projectid*/
            int ptype = Integer.parseInt((String)inData.get("datatype"));  /*被测算数据类型*/
            // The project variant always uses ordering 1, and showtype is not read here.
            int sorm = 1; /*0:FINANCEORDER pj_projecttree FINANCEORDER, 1:BACKID pj_projecttree ROOTID*/
            int ot = Integer.parseInt((String)inData.get("smlttypeid"));  /*基准类型 --预算*/
            int ut = Integer.parseInt((String)inData.get("uplttypeid")); /*基准类型 --计划，实际*/
            int fxld = Integer.parseInt((String)inData.get("fxld")); /*0:表示实际数据，1:表示系统日期*/
            int sy = Integer.parseInt((String)inData.get("startyear")); /*测算起始年*/
            int ey = Integer.parseInt((String)inData.get("endyear"));  /*测算结束年*/
            
    		List projects = projectCostDAO.getPjProjectTree(prjID,sorm);
    		List upltlist = null;
    		List oplist = null;
    		List smltlist = null;
    		// The same datatype choice as in the department version applies here, but against the
    		// project-tree queries.
    		if(ptype == 0)
    		{
           		upltlist = projectCostDAO.getPjUpltCost(prjID,ut,fxld,sy,ey);
                oplist = projectCostDAO.getPjSmltCost(prjID,projects,sorm,ot,fxld,sy,ey);
    		}
    		if(ptype == 1)
    		{
    			smltlist = projectCostDAO.getPjSmltIncome(prjID,projects,sorm,ot,fxld,sy,ey);
    		}
    		if(ptype == 2)
    		{
           		upltlist = projectCostDAO.getPjUpltCost(prjID,ut,fxld,sy,ey);
                oplist = projectCostDAO.getPjSmltCost(prjID,projects,sorm,ot,fxld,sy,ey);
    			smltlist = projectCostDAO.getPjSmltIncome(prjID,projects,sorm,ot,fxld,sy,ey);
    		}
    		HashMap outData=new HashMap();
    		outData.put("pjlist",projects);
    		outData.put("upltlist",upltlist);
    		outData.put("smltcostlist",oplist);
    		outData.put("smltincomelist",smltlist);
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countdptressimulation"))
		{
            long dptID = Long.parseLong((String)inData.get("deptid"));  /*departmentid*/
            int ptype = Integer.parseInt((String)inData.get("datatype"));  /*被测算数据类型*/
            int sorm = Integer.parseInt((String)inData.get("showtype")); /*0:FINANCEORDER pj_projecttree FINANCEORDER, 1:BACKID pj_projecttree ROOTID*/
            int ot = Integer.parseInt((String)inData.get("smlttypeid"));  /*测算类型*/
            int ut = Integer.parseInt((String)inData.get("uplttypeid")); /*上限类型*/
            int fxld = Integer.parseInt((String)inData.get("fxld")); /*0:表示实际数据，1:表示系统日期*/
            int sy = Integer.parseInt((String)inData.get("startyear")); /*测算起始年*/
            int ey = Integer.parseInt((String)inData.get("endyear"));  /*测算结束年*/
    		List projects = projectCostDAO.getDeptProjectTree(dptID,sorm);
    		// Resource simulation passes datatype into both queries instead of using it to choose
    		// lists, so upltlist and smltreslist are both always filled.
    		List upltlist = projectCostDAO.getDeptUpltRes(dptID,ptype,ut,fxld,sy,ey);
    		List tlist = projectCostDAO.getDeptSmltRes(dptID,projects,ptype,sorm,ot,fxld,sy,ey);
    		HashMap outData=new HashMap();
    		outData.put("pjlist",projects);
    		outData.put("upltlist",upltlist);
    		outData.put("smltreslist",tlist);
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countpjressimulation"))
		{
            long prjID = Long.parseLong((String)inData.get("projectid"));  /*projectid*/
            int ptype = Integer.parseInt((String)inData.get("datatype"));  /*被测算数据类型*/
            int sorm = 1; /*0:FINANCEORDER pj_projecttree FINANCEORDER, 1:BACKID pj_projecttree ROOTID*/
            int ot = Integer.parseInt((String)inData.get("smlttypeid"));  /*测算类型*/
            int ut = Integer.parseInt((String)inData.get("uplttypeid")); /*上限类型*/
            int fxld = Integer.parseInt((String)inData.get("fxld")); /*0:表示实际数据，1:表示系统日期*/
            int sy = Integer.parseInt((String)inData.get("startyear")); /*测算起始年*/
            int ey = Integer.parseInt((String)inData.get("endyear"));  /*测算结束年*/
            
    		List projects = projectCostDAO.getPjProjectTree(prjID,sorm);
    		List upltlist = projectCostDAO.getPjUpltRes(prjID,ptype,ut,fxld,sy,ey);
    		List tlist = projectCostDAO.getPjSmltRes(prjID,projects,ptype,sorm,ot,fxld,sy,ey);
    		HashMap outData=new HashMap();
    		outData.put("pjlist",projects);
    		outData.put("upltlist",upltlist);
    		outData.put("smltreslist",tlist);
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countdptpp"))
		{
            long dptID = Long.parseLong((String)inData.get("deptid"));
            int inc = Integer.parseInt((String)inData.get("incsub"));/*0 include sub*/
            int tp = Integer.parseInt((String)inData.get("showtype"));/*0 department 1 pjproject*/
            int vt = Integer.parseInt((String)inData.get("valtypeid"));
            int st = Integer.parseInt((String)inData.get("stattypeid"));
            int xa = Integer.parseInt((String)inData.get("xaxis"));
            int ya = Integer.parseInt((String)inData.get("yaxis"));
            int year = Integer.parseInt((String)inData.get("fiscalyear"));
    		// This call passes a third argument, incsub, unlike the two-argument form used by the
    		// simulation actions.
    		List projects = projectCostDAO.getDeptProjectTree(dptID,tp,inc);
    		List statlist = new ArrayList();
    		List costVOFinanceList =new ArrayList();
            // statlist and costVOFinanceList are filled in step with projects, so index i of each
            // list belongs to the same project when toPPXML pairs them.
            for(int i = 0;i < projects.size();i ++)
            {
      			long prjid = ((ProjectCostVO)projects.get(i)).projectId;
       			ProjectIndicatorVO alist = projectCostDAO.getProjectStat(prjid);
       			statlist.add(alist);
       			ProjectCostVO cvo = null;
       			// valtypeid is folded into the DAO's type and flag. Below 5 passes vt with flag 0,
       			// 5 to 9 passes vt-5 with flag 1, 10 to 19 passes vt with flag 0, and 20 to 29
       			// passes vt-10 with flag 1. So 7 gives (2, 1), 12 gives (12, 0) and 25 gives (15,
       			// 1). A value of 30 or more leaves cvo null, and the null is still added, which
       			// keeps the lists aligned.
       			if(vt < 5)
       			{
       			   cvo = projectCostDAO.getProjectCost(prjid,vt,0,0,year);
       			}
       			else if(vt < 10)
       			{
       			   cvo = projectCostDAO.getProjectCost(prjid,vt - 5,1,0,year);
       			}
       			else if(vt < 20)
       			{
       			   cvo = projectCostDAO.getProjectCost(prjid,vt,0,0,year);
       			}
       			else if(vt < 30)
       			{
       			   cvo = projectCostDAO.getProjectCost(prjid,vt - 10,1,0,year);
       			}
       			costVOFinanceList.add(cvo);
            }
    		HashMap outData=new HashMap();
    		outData.put("pjlist",projects);
    		// toPPXML receives the axis, statistic and value type choices together with the three
    		// aligned lists.
    		outData.put("xmlstr",projectCostDAO.toPPXML(xa,ya,st,vt,projects,statlist,costVOFinanceList));
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countpjdptpp"))
		{
			/*统计多项目*/
            int vt = Integer.parseInt((String)inData.get("valtypeid"));
            int st = Integer.parseInt((String)inData.get("stattypeid"));
            int xa = Integer.parseInt((String)inData.get("xaxis"));
            int ya = Integer.parseInt((String)inData.get("yaxis"));
            int year = Integer.parseInt((String)inData.get("fiscalyear"));
            
            // Every project is charted, and all departments and project statuses are loaded once
            // for the nine-argument toPPXML overload.
            List projects = projectCostDAO.getAllPjProjectTree();
            List dpts = projectCostDAO.getAllDepartmentTree();
            List status = projectCostDAO.getAllProjectStatus();
    		List statlist = new ArrayList();
    		List costVOFinanceList =new ArrayList();
            // Uses the same per-project loop and valtypeid mapping as countdptpp.
            for(int i = 0;i < projects.size();i ++)
            {
      			long prjid = ((ProjectCostVO)projects.get(i)).projectId;
       			ProjectIndicatorVO alist = projectCostDAO.getProjectStat(prjid);
       			statlist.add(alist);
       			ProjectCostVO cvo = null;
       			if(vt < 5)
       			{
       			   cvo = projectCostDAO.getProjectCost(prjid,vt,0,0,year);
       			}
       			else if(vt < 10)
       			{
       			   cvo = projectCostDAO.getProjectCost(prjid,vt - 5,1,0,year);
       			}
       			else if(vt < 20)
       			{
       			   cvo = projectCostDAO.getProjectCost(prjid,vt,0,0,year);
       			}
       			else if(vt < 30)
       			{
       			   cvo = projectCostDAO.getProjectCost(prjid,vt - 10,1,0,year);
       			}
       			costVOFinanceList.add(cvo);
            }
            HashMap outData=new HashMap();
    		outData.put("pjlist",projects);
    		outData.put("xmlstr",projectCostDAO.toPPXML(xa,ya,st,vt,projects,statlist,costVOFinanceList,status,dpts));
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countpjpp"))
		{
            long prjID = Long.parseLong((String)inData.get("projectid"));
            // The ordering is fixed at 1 for the single project's tree.
            int tp = 1;
            int vt = Integer.parseInt((String)inData.get("valtypeid"));
            int st = Integer.parseInt((String)inData.get("stattypeid"));
            int xa = Integer.parseInt((String)inData.get("xaxis"));
            int ya = Integer.parseInt((String)inData.get("yaxis"));
            int year = Integer.parseInt((String)inData.get("fiscalyear"));
    		List projects = projectCostDAO.getPjProjectTree(prjID,tp);
    		List statlist = new ArrayList();
    		List costVOFinanceList =new ArrayList();
            // Uses the same per-project loop and valtypeid mapping as countdptpp, over the
            // project's own tree.
            for(int i = 0;i < projects.size();i ++)
            {
      			long prjid = ((ProjectCostVO)projects.get(i)).projectId;
       			ProjectIndicatorVO alist = projectCostDAO.getProjectStat(prjid);
       			statlist.add(alist);
       			ProjectCostVO cvo = null;
       			if(vt < 5)
       			{
       			   cvo = projectCostDAO.getProjectCost(prjid,vt,0,0,year);
       			}
       			else if(vt < 10)
       			{
       			   cvo = projectCostDAO.getProjectCost(prjid,vt - 5,1,0,year);
       			}
       			else if(vt < 20)
       			{
       			   cvo = projectCostDAO.getProjectCost(prjid,vt,0,0,year);
       			}
       			else if(vt < 30)
       			{
       			   cvo = projectCostDAO.getProjectCost(prjid,vt - 10,1,0,year);
       			}
       			costVOFinanceList.add(cvo);
            }
    		HashMap outData=new HashMap();
    		outData.put("pjlist",projects);
    		outData.put("xmlstr",projectCostDAO.toPPXML(xa,ya,st,vt,projects,statlist,costVOFinanceList));
    		resp.setData(outData);
    		return resp;
		}
		else if(actionName.equals("countheads")) 
		{
			// original "1" picks the per-person methods, and any other value picks
			// computePersonWbs. A missing original throws when the category is 14 or 15.
			int lPrjID = Integer.parseInt((String)inData.get("projectID"));
			int accountid = Integer.parseInt((String)inData.get("categoryid"));
			String original=(String)inData.get("original");
			String userID=(String)inData.get("userID");
			
			HashMap outData=new HashMap();
			int n=0;
			ComputeCostDAO computeCostDAO=new ComputeCostDAO();
			
			//((附)计算人头:计划费用)
			if(accountid == 14)
			{
				// The last argument to computePersonWbs differs by category: "plancost" here and
				// "ACTUALCOST" under category 15.
				if(original.equals("1"))
					computeCostDAO.computePersonCost(dbm,lPrjID,userID);
				else
					computeCostDAO.computePersonWbs(dbm,lPrjID,userID,"plancost");
			} 
			
			//((附)计算人头:实际费用)
			if(accountid == 15)
			{
				
				if(original.equals("1"))
					computeCostDAO.computeActualPersonTimeSheet(dbm,lPrjID,userID);
				else
					computeCostDAO.computePersonWbs(dbm,lPrjID,userID,"ACTUALCOST");
			}

			 
			resp.setData(outData);
			resp.setRetMsg("计算人头成本成功");
			return resp;

		}
		// Reached when the action name matches no branch, or when its branch does not return.
		resp.setRetMsg("此命令不存在");
		resp.setFailFlag(true);
		}catch(Exception e){
			// The stack trace goes to the log, but the caller sees only the message, which can be
			// null for exceptions such as NullPointerException.
			log.error(e.getMessage(), e);
			resp.setRetMsg(e.getMessage());
			resp.setFailFlag(true);
		}

		// Shared exit for the failure paths; successful branches return earlier.
		return resp;
	}
	/**
	 * Builds chart XML with five lines, one for each ProjectCostVO in the array held by the first
	 * list entry, so that array must hold at least five elements. A type of 1 prefixes each line
	 * name with "汇总".
	 */
	public String toCostXMLString(List datalist,int type)
	{
		String prex = "";
		int dtlen = 5;
		String[] dtname = new String[] {"基准","计划","实际","初次基准","前次基准"};
		if(type == 1) 
	    {
	    	prex = "汇总";
	    }
		XMLUtils xMLUtils = new XMLUtils();
		org.jdom.Document document = xMLUtils.createDocument();
		org.jdom.Element root = new org.jdom.Element("GridReport");
		// The root attributes are the same fixed set in all four builders.
		root.setAttribute("AddUp","0");
		root.setAttribute("Associate","0");
		root.setAttribute("DisMode","0");
		root.setAttribute("Click","0");
		root.setAttribute("Legend","1");
		document.setRootElement(root);
		org.jdom.Element Title = new org.jdom.Element("Columns");
		root.addContent(Title);
		org.jdom.Element dataRegion = new org.jdom.Element("Lines");
		root.addContent(dataRegion);
		// An empty list gives a document whose Columns and Lines elements are both empty.
		if(datalist.size() <= 0) 
				return xMLUtils.getString(document);
		ProjectCostVO[] datavo = (ProjectCostVO[])datalist.get(0);
		// len counts the fiscal periods plus the before and after totals. Three fiscal names give
		// len 5: columns before, three periods and after, with Series indices 1 to 5.
		int len = datavo[0].fiscalname.length + 2;
		org.jdom.Element column = null;
		column = new org.jdom.Element("Column");
		column.setAttribute("Name","财年前累计");
		Title.addContent(column);
		// Column headers come from the first VO only, so every VO is assumed to share its fiscal
		// names.
		for(int i = 0;i < len - 2;i ++)
		{
			column = new org.jdom.Element("Column");
			column.setAttribute("Name",datavo[0].fiscalname[i]);
			Title.addContent(column);
		}
		column = new org.jdom.Element("Column");
		column.setAttribute("Name","财年后累计");
		Title.addContent(column);
		// Each line reads its values from datavo[i], so every element needs at least len - 2
		// financeNumberValue entries.
		for(int i = 0;i < dtlen;i ++)
		{
			column = new org.jdom.Element("Line");
			column.setAttribute("Name",prex + dtname[i]);
			dataRegion.addContent(column);
			Element value = new Element("Series");
			value.setAttribute("Index","1");
			value.setAttribute("Value",String.valueOf(datavo[i].previousTotalFinValue));
			column.addContent(value);
			for(int j = 0;j < len - 2;j ++) {
				Element valueg = new Element("Series");
				valueg.setAttribute("Index",String.valueOf(j+2));
				valueg.setAttribute("Value",String.valueOf(datavo[i].financeNumberValue[j]));
				column.addContent(valueg);
			}
			// The after-total sits at index len, one past the last fiscal period at len - 1.
			value = new Element("Series");
			value.setAttribute("Index",String.valueOf(len));
			value.setAttribute("Value",String.valueOf(datavo[i].postTotalFinValue));
			column.addContent(value);
		}
		return xMLUtils.getString(document);
	}
	/**
	 * Uses the same layout as toCostXMLString but with two unprefixed lines, so the first list
	 * entry must be an array of at least two VOs.
	 */
	public String toMoneyXMLString(List datalist)
	{
		int dtlen = 2;
		String[] dtname = new String[] {"可用资金","分配资金"};
		XMLUtils xMLUtils = new XMLUtils();
		org.jdom.Document document = xMLUtils.createDocument();
		org.jdom.Element root = new org.jdom.Element("GridReport");
		root.setAttribute("AddUp","0");
		root.setAttribute("Associate","0");
		root.setAttribute("DisMode","0");
		root.setAttribute("Click","0");
		root.setAttribute("Legend","1");
		document.setRootElement(root);
		org.jdom.Element Title = new org.jdom.Element("Columns");
		root.addContent(Title);
		org.jdom.Element dataRegion = new org.jdom.Element("Lines");
		root.addContent(dataRegion);
		if(datalist.size() <= 0) 
				return xMLUtils.getString(document);
		ProjectCostVO[] datavo = (ProjectCostVO[])datalist.get(0);
		int len = datavo[0].fiscalname.length + 2;
		org.jdom.Element column = null;
		column = new org.jdom.Element("Column");
		column.setAttribute("Name","财年前累计");
		Title.addContent(column);
		for(int i = 0;i < len - 2;i ++)
		{
			column = new org.jdom.Element("Column");
			column.setAttribute("Name",datavo[0].fiscalname[i]);
			Title.addContent(column);
		}
		column = new org.jdom.Element("Column");
		column.setAttribute("Name","财年后累计");
		Title.addContent(column);
		for(int i = 0;i < dtlen;i ++)
		{
			column = new org.jdom.Element("Line");
			column.setAttribute("Name",dtname[i]);
			dataRegion.addContent(column);
			Element value = new Element("Series");
			value.setAttribute("Index","1");
			value.setAttribute("Value",String.valueOf(datavo[i].previousTotalFinValue));
			column.addContent(value);
			for(int j = 0;j < len - 2;j ++) {
				Element valueg = new Element("Series");
				valueg.setAttribute("Index",String.valueOf(j+2));
				valueg.setAttribute("Value",String.valueOf(datavo[i].financeNumberValue[j]));
				column.addContent(valueg);
			}
			value = new Element("Series");
			value.setAttribute("Index",String.valueOf(len));
			value.setAttribute("Value",String.valueOf(datavo[i].postTotalFinValue));
			column.addContent(value);
		}
		return xMLUtils.getString(document);
	}
	
	
	/**
	 * Builds a per-resource chart from one ProjectCostVO. There is one line per resource name, and
	 * the columns are the average, each fiscal name, and then later years numbered from year + 1.
	 */
	public String toHeadXMLString(List datalist,int ftype,int year)
	{
		String[] dtname = new String[] {"基准","计划","实际","初次基准","前次基准"};
		XMLUtils xMLUtils = new XMLUtils();
		org.jdom.Document document = xMLUtils.createDocument();
		org.jdom.Element root = new org.jdom.Element("GridReport");
		root.setAttribute("AddUp","0");
		root.setAttribute("Associate","0");
		root.setAttribute("DisMode","0");
		root.setAttribute("Click","0");
		root.setAttribute("Legend","1");
		document.setRootElement(root);
		org.jdom.Element Title = new org.jdom.Element("Columns");
		root.addContent(Title);
		org.jdom.Element dataRegion = new org.jdom.Element("Lines");
		root.addContent(dataRegion);
		if(datalist.size() <= 0) 
				return xMLUtils.getString(document);
		ProjectCostVO datavo = (ProjectCostVO)datalist.get(0);
		int len = datavo.fiscalname.length;
		// postFinanceValue holds rlen averages, followed by rlen values for each later year, which
		// gives dvm/rlen - 1 later years. For example, 3 resources and 9 values give 2 later
		// years. No resource names at all make the division throw ArithmeticException.
		int dvm = datavo.postFinanceValue.length;
		int rlen = datavo.resourcename.length;
		int dvnlen = dvm/rlen - 1;
		org.jdom.Element column = null;
		column = new org.jdom.Element("Column");
		column.setAttribute("Name","平均");
		Title.addContent(column);
		for(int i = 0;i < len;i ++)
		{
			column = new org.jdom.Element("Column");
			column.setAttribute("Name",datavo.fiscalname[i]);
			Title.addContent(column);
		}
		for(int i = 0;i < dvnlen;i ++)
		{
			column = new org.jdom.Element("Column");
			column.setAttribute("Name",String.valueOf(year + i + 1));
			Title.addContent(column);
		}
		for(int i = 0;i < rlen;i ++)
		{
			column = new org.jdom.Element("Line");
			column.setAttribute("Name",datavo.resourcename[i]);
			dataRegion.addContent(column);
			Element value = new Element("Series");
			value.setAttribute("Index","1");
			value.setAttribute("Value",String.valueOf(datavo.postFinanceValue[i]));
			column.addContent(value);
			// financeNumberValue is stored period by period, with the resources inside each
			// period, so resource i in period j is at rlen*j + i. With 3 resources, resource 1 in
			// period 2 is at index 7.
			for(int j = 0;j < len;j ++) {
				Element valueg = new Element("Series");
				valueg.setAttribute("Index",String.valueOf(j+2));
				valueg.setAttribute("Value",String.valueOf(datavo.financeNumberValue[rlen*j + i]));
				column.addContent(valueg);
			}
			
			// Later-year values use the same stride after the block of averages. With 3 resources,
			// resource 1 in year + 1 is at index 4 and goes to Series index len + 2.
			for(int j = 1;j <= dvnlen;j ++) {
				Element valueg = new Element("Series");
				valueg.setAttribute("Index",String.valueOf(len+j+1));
				valueg.setAttribute("Value",String.valueOf(datavo.postFinanceValue[rlen*j + i]));
				column.addContent(valueg);
			}
		}
		return xMLUtils.getString(document);
	}
	/**
	 * Produces two lines, available and allocated, from the first two VOs of the first list entry.
	 * Each VO's postFinanceValue starts with the average and then holds one value per later year.
	 */
	public String toResourceXMLString(List datalist,int year)
	{
		int dtlen = 2;
		String[] dtname = new String[] {"可用资源","分配资源"};
		XMLUtils xMLUtils = new XMLUtils();
		org.jdom.Document document = xMLUtils.createDocument();
		org.jdom.Element root = new org.jdom.Element("GridReport");
		root.setAttribute("AddUp","0");
		root.setAttribute("Associate","0");
		root.setAttribute("DisMode","0");
		root.setAttribute("Click","0");
		root.setAttribute("Legend","1");
		document.setRootElement(root);
		org.jdom.Element Title = new org.jdom.Element("Columns");
		root.addContent(Title);
		org.jdom.Element dataRegion = new org.jdom.Element("Lines");
		root.addContent(dataRegion);
		if(datalist.size() <= 0) 
				return xMLUtils.getString(document);
		ProjectCostVO[] datavo = (ProjectCostVO[])datalist.get(0);
		int len = datavo[0].fiscalname.length;
		// The number of later years comes from the first VO only. A postFinanceValue of length 3
		// gives the columns year + 1 and year + 2.
		int dvnlen = datavo[0].postFinanceValue.length - 1;
		org.jdom.Element column = null;
		column = new org.jdom.Element("Column");
		column.setAttribute("Name","平均");
		Title.addContent(column);
		for(int i = 0;i < len;i ++)
		{
			column = new org.jdom.Element("Column");
			column.setAttribute("Name",datavo[0].fiscalname[i]);
			Title.addContent(column);
		}
		for(int i = 0;i < dvnlen;i ++)
		{
			column = new org.jdom.Element("Column");
			column.setAttribute("Name",String.valueOf(year + i + 1));
			Title.addContent(column);
		}
		for(int i = 0;i < dtlen;i ++)
		{
			column = new org.jdom.Element("Line");
			column.setAttribute("Name",dtname[i]);
			dataRegion.addContent(column);
			Element value = new Element("Series");
			value.setAttribute("Index","1");
			// Index 0 is the average, so later years are read from index 1 upward and placed after
			// the fiscal columns at len + j + 1.
			value.setAttribute("Value",String.valueOf(datavo[i].postFinanceValue[0]));
			column.addContent(value);
			for(int j = 0;j < len;j ++) {
				Element valueg = new Element("Series");
				valueg.setAttribute("Index",String.valueOf(j+2));
				valueg.setAttribute("Value",String.valueOf(datavo[i].financeNumberValue[j]));
				column.addContent(valueg);
			}
			
			for(int j = 1;j <= dvnlen;j ++) {
				Element valueg = new Element("Series");
				valueg.setAttribute("Index",String.valueOf(len+j+1));
				valueg.setAttribute("Value",String.valueOf(datavo[i].postFinanceValue[j]));
				column.addContent(valueg);
			}
		}
		return xMLUtils.getString(document);
	}

    /**
     * Opens its own DBManager connection and repeats the department cost simulation with fixed
     * inputs. The finally block closes the connection even when a query throws.
     */
    public static void main(String[] args) {
		int projectID = 1030;
		DBManager dbm1 = new DBManager();
        try {
        	dbm1.newConnection();
			ProjectCostDAO projectCostDAO = new ProjectCostDAO(dbm1);

			int ot = 0;
			int ut = 0;

			int fxld = 0; /*0:表示实际数据，1:表示系统日期*/
			int sy = 2006; /*测算起始年*/
			int ey = 2008; /*测算结束年*/
    		int ptype = 0;  /*被测算数据类型*/
            int sorm = 0; /*0-FINANCEORDER, 1-BACKID*/
            // projectID is passed as the department id to the department queries.
            List prjs = projectCostDAO.getDeptProjectTree(projectID,sorm);
    		List upltlist = null;
    		List oplist = null;
    		List smltlist = null;
    		if(ptype == 0)
    		{
        		upltlist = projectCostDAO.getDeptUpltCost(projectID,ut,fxld,sy,ey);
                oplist = projectCostDAO.getDeptSmltCost(projectID,prjs,sorm,ot,fxld,sy,ey);
    		}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally
		{
            dbm1.closeConnection();
		}

    }
}
