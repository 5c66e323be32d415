/*
 * Serves budget-officer report requests: service picks a builder by action name, and each builder
 * reads string parameters from the request map, turns a project or department id into a filter
 * condition, configures a report object and has it generate against the dbm handle from the base
 * class. Every builder serialises its report with getJSonResult over a hand-built list of field
 * names and returns it under "jsonStr". The two plan builders also query the DAO for year data and
 * add a year configuration string. Builders receive the response as well, so they can set its fail
 * flag and message without throwing, and service stores whatever map they return.
 */
package com.galnevia.report.standard.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.report.condition.DeptCondition;
import com.galnevia.report.condition.ProjectCondition;
import com.galnevia.report.finance.CapitationPlan;
import com.galnevia.report.finance.PeriodCapitationPlan;
import com.galnevia.report.finance.PeriodProjectCostReport;
import com.galnevia.report.finance.ProjectCostPlan;
import com.galnevia.report.finance.ProjectCostReport;
import com.galnevia.report.org.BudgetSumReportV2;
import com.galnevia.report.result.inf.IResult;
import com.galnevia.report.standard.dao.BudgetManagerReportDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Title:预算专员报表服务
 */
public class BudgetManagerReportService extends AbstractService{

  private static ILogger log = LoggerManager.getInstance().create(BudgetManagerReportService.class.getName());
  
  public BudgetManagerReportService() {
    super();
  }

  /**
   * Dispatches on the action name. An unknown action returns an empty response without the fail
   * flag. Exceptions reaching the catch set the fail flag and message. The report builders catch
   * their own errors, set the fail flag and message, and return a partial or empty map. The
   * user id is parsed before the try, so a non-numeric id propagates instead.
   */
  public CommandResponse service(Command command) throws CommandException {
    // The cast sits outside the try, so a command that is not a CommandRequest throws
    // ClassCastException to the caller instead of setting the fail flag.
    CommandRequest request = (CommandRequest) command;
    CommandResponse response = new CommandResponse();
    String actionName = request.getActionName();
    HashMap map = request.getData();
    int userID = Integer.parseInt(request.getUserInfo().getUserID());
    
    // One DAO is built per call, but only the four lookup actions below use it; the two plan
    // builders create their own.
    BudgetManagerReportDAO dao = new BudgetManagerReportDAO();
    try{
    	// A null action name throws NullPointerException here, inside the try, so it ends in the
    	// catch with the fail flag set and usually a null message.
    	if (actionName.equals("initProjectCostReport")) {
    		response.setData(getProjectCostReportDate(map, response));
    		return response;
    	}else if(actionName.equals("initProjectCostPlan")){
    		response.setData(getProjectCostPlanDate(map, response));
    		return response;
    	}
    	else if(actionName.equals("initPeriodProjectCostReport")){
    		response.setData(getPeriodProjectCostReportDate(map, response));
    		return response;
    	}
    	else if(actionName.equals("initCapitationPlan")){
    		response.setData(getCapitationPlanDate(map, response));
    		return response;
    	}
    	else if(actionName.equals("initPeriodCapitationPlan")){
    		response.setData(getPeriodCapitationPlanDate(map, response));
    		return response;
    	}
    	else if(actionName.equals("initBudgetSumReport")){
    		response.setData(getBudgetSumReportDate(map, response));
    		return response;
    	}
    	else if(actionName.equals("initFeeSumReport")){
    		response.setData(getFeeSumReportDate(map, response));
    		return response;
    	}
    	else if(actionName.equals("initProjectCostReportCon")){
    		// The lookup actions hand the DAO result straight to setData, while the report actions
    		// pass the map built by a builder method.
    		response.setData(dao.getCostType(dbm));
    		return response;
    	}
    	else if(actionName.equals("initProjectCostReportCon1")){
    		response.setData(dao.getprojectCostType(dbm));
    		return response;
    	}
    	else if(actionName.equals("initProjectCostReportCon2")){
    		response.setData(dao.getresource(dbm));
    		return response;
    	}
    	else if(actionName.equals("getDeptObj")){
    		response.setData(dao.getDeptObj(dbm));
    		return response;
    	}
    	return response;
    }catch (Exception e){
    	// The message comes from the exception as is and may be null, so callers should test the
    	// fail flag rather than the message.
    	response.setRetMsg(e.getMessage());  
        response.setFailFlag(true);
        return response;
    }
  }


  /**
   * projectid that is null, blank, "0" or "-1" adds no ID filter. Any other value must parse as an
   * integer, or the catch sets the fail flag. The raw string is still passed to the report.
   */
  public HashMap getProjectCostReportDate(HashMap map,CommandResponse response){
	  HashMap retMap = new HashMap();
	  try {
		String costtypeid = (String)map.get("costtypeid");
		String projectid = (String)map.get("projectid");
		String DumpExcel = (String)map.get("dumpExcel");
		String amount = (String)map.get("amount");
		
		ProjectCostReport report = new ProjectCostReport();
		ProjectCondition con = new ProjectCondition();
		if (! (projectid == null || projectid.trim().length() == 0 || "0".equals(projectid) ||
				"-1".equals(projectid))) {
			con.addCondition("ID", Integer.valueOf(projectid));
		}
		report.addCondition(con);
		report.setPorjectID(projectid);
		report.setDumpExcel(DumpExcel);
		report.setCosttypeid(costtypeid);
		report.setAmount(amount);
		
	    IResult result = report.genReport(dbm);
	    // Field names handed to getJSonResult for this report; the period builders spell the
	    // budget keys in lower case and add objtype, so lists cannot be copied between methods
	    // unchanged.
	    List rowStyles = new ArrayList();
	    rowStyles.add("type");
	    rowStyles.add("firstbaseBudget");
	    rowStyles.add("lastbaseBudget");
	    rowStyles.add("baseBudget");
	    rowStyles.add("budget");
	    rowStyles.add("baseMinusBud");
	    rowStyles.add("fee");
	    rowStyles.add("budMinusFee");
	    rowStyles.add("isChartData");
	    rowStyles.add("isSpace");
	    
	    retMap.put("jsonStr", result.getJSonResult(rowStyles));
	  } catch (Exception e) {
		e.printStackTrace();
		response.setRetMsg(e.getMessage());
		response.setFailFlag(true);
	}
	return retMap;
	  
  }
  
  /**
   * Builds the project cost plan using the same projectid filter rule as getProjectCostReportDate,
   * plus year data from the DAO. All four map entries are put only after every query and the
   * report succeed, so any failure leaves the returned map empty and sets the fail flag.
   */
  public HashMap getProjectCostPlanDate(HashMap map,CommandResponse response){
	  HashMap retMap = new HashMap();
	  try {
		String projectid = (String)map.get("projectid");
		String DumpExcel = (String)map.get("dumpExcel");
		String dataclass = (String)map.get("dataclass");
		String financeyear = (String)map.get("financeyear");
		String amount = (String)map.get("amount");
		String costtypeid = (String)map.get("costtypeid");
		
		BudgetManagerReportDAO gen = new BudgetManagerReportDAO();
		
		ProjectCostPlan plan = new ProjectCostPlan();
		
		ProjectCondition con = new ProjectCondition();
		if (! (projectid == null || projectid.trim().length() == 0 || "0".equals(projectid) ||
				"-1".equals(projectid))) {
			con.addCondition("ID", Integer.valueOf(projectid));
		}
		plan.addCondition(con);
		plan.setProjectid(projectid);//预算项目ID
		plan.setAmount(amount);
		plan.setCosttypeid(costtypeid);//预算类型
		plan.setDataclass(dataclass);//数据口径
		plan.setFinanceyear(financeyear);//会计年
		plan.setDumpExcel(DumpExcel);
		  
		// Number of revolution columns, read before the report runs; it decides how many
		// revolutionN keys are added to rowStyles below.
		int rNumber=gen.getrevolution(dbm);
		  
		// The list supplies the yearconfig entries and the vector supplies the year entries of the
		// string built next; the vector is also returned on its own.
		List list=gen.getyear(dbm,projectid);
		Vector vector=gen.getyearconfig(dbm,financeyear,projectid);
		int projectyear = gen.projectyear(dbm, financeyear, projectid);
		// With list ["2020","2021"] and vector ["2021"] this builds
		// {'success':true,yearconfig:[{year:'2020'},{year:'2021'}],year:[{name:'2021',value:'2021'}]};
		// values are appended without escaping, and empty inputs give empty brackets.
		StringBuffer yearconfig = new StringBuffer();
		yearconfig.append("{'success':true,yearconfig:[");
		for (int i = 0; i < list.size(); i++) {
			yearconfig.append("{year:'");
			yearconfig.append(list.get(i));
			yearconfig.append("'}");
			if (i != list.size() - 1) {
				yearconfig.append(",");
			}
		}
		yearconfig.append("],");
		yearconfig.append("year:[");
		for (int i = 0; i < vector.size(); i++) {
			yearconfig.append("{name:'");
			yearconfig.append(vector.get(i));
			yearconfig.append("',");

			yearconfig.append("value:'");
			yearconfig.append(vector.get(i));
			yearconfig.append("'}");

			if (i != vector.size() - 1) {
				yearconfig.append(",");
			}
		}
		yearconfig.append("]}");
		
	    IResult result = plan.genReport(dbm);
	    List rowStyles = new ArrayList();
	    rowStyles.add("type");
	    rowStyles.add("id");
	    rowStyles.add("_id");
	    rowStyles.add("_parent");
	    rowStyles.add("_is_leaf");
	    rowStyles.add("Calendaryeartotal");
	    rowStyles.add("Cumulativefiscalyear");
	    rowStyles.add("fiscalyeartotal");
	    // With rNumber 3 this adds revolution0 to revolution2, then always five nextrevolution
	    // keys, so the list ends with 8 + 3 + 5 + 1 = 17 names.
	    for (int i = 0; i < rNumber; i++) {
	    	rowStyles.add("revolution" + i);
	    }
	    for (int i = 0; i < 5; i++) {
	    	rowStyles.add("nextrevolution" + i);
	    }
	    rowStyles.add("Cumulativefiscalyear2");
	    
	    retMap.put("jsonStr", result.getJSonResult(rowStyles));
	    // json2 holds the StringBuffer itself, not a String, and projectyear is stored as an
	    // autoboxed Integer.
	    retMap.put("json2", yearconfig);
	    retMap.put("yearconfig", vector);
	    retMap.put("projectyear", projectyear);
	  } catch (Exception e) {
		e.printStackTrace();
		response.setRetMsg(e.getMessage());
		response.setFailFlag(true);
	}
	return retMap;
	  
  }
  
  /**
   * Same flow as getProjectCostReportDate but with no costtype-independent extras and no year
   * data, so only "jsonStr" is returned.
   */
  public HashMap getPeriodProjectCostReportDate(HashMap map,CommandResponse response){
	  HashMap retMap = new HashMap();
	  try {
		String projectid = (String)map.get("projectid");
		String DumpExcel = (String)map.get("dumpExcel");
		String amount = (String)map.get("amount");
		String costtypeid = (String)map.get("costtypeid");
		
		// The projectid rule matches the other project builders: null, blank, "0" or "-1" adds no
		// ID condition, and any other non-integer value ends in the catch.
		PeriodProjectCostReport report = new PeriodProjectCostReport();
		ProjectCondition con = new ProjectCondition();
		if (! (projectid == null || projectid.trim().length() == 0 || "0".equals(projectid) ||
				"-1".equals(projectid))) {
			con.addCondition("ID", Integer.valueOf(projectid));
		}
		report.addCondition(con);
		report.setAmount(amount);
		report.setCosttypeid(costtypeid);
		report.setDumpExcel(DumpExcel);
		report.setProjectid(projectid);
		
	    IResult result = report.genReport(dbm);
	    // These keys add objtype and use lower-case firstbasebudget, lastbasebudget and
	    // basebudget, unlike the list in getProjectCostReportDate.
	    List rowStyles = new ArrayList();
	    rowStyles.add("type");
	    rowStyles.add("id");
	    rowStyles.add("_id");
	    rowStyles.add("_parent");
	    rowStyles.add("objtype");
	    rowStyles.add("_is_leaf");
	    rowStyles.add("firstbasebudget");
	    rowStyles.add("lastbasebudget");
	    rowStyles.add("basebudget");
	    rowStyles.add("budget");
	    rowStyles.add("baseMinusBud");
	    rowStyles.add("fee");
	    rowStyles.add("budMinusFee");
	    
	    retMap.put("jsonStr", result.getJSonResult(rowStyles));
	  } catch (Exception e) {
		e.printStackTrace();
		response.setRetMsg(e.getMessage());
		response.setFailFlag(true);
	}
	return retMap;
	  
  }
  
  /**
   * Mirrors getProjectCostPlanDate step for step with a CapitationPlan, returning the same four
   * keys built the same way, so changes to one usually belong in both.
   */
  public HashMap getCapitationPlanDate(HashMap map,CommandResponse response){
	  HashMap retMap = new HashMap();
	  try {
		String projectid = (String)map.get("projectid");
		String DumpExcel = (String)map.get("dumpExcel");
		String amount = (String)map.get("amount");
		String dataclass = (String)map.get("dataclass");
		String financeyear = (String)map.get("financeyear");
		String costtypeid = (String)map.get("costtypeid");
		
		BudgetManagerReportDAO gen = new BudgetManagerReportDAO();
		
		CapitationPlan plan = new CapitationPlan();
		ProjectCondition con = new ProjectCondition();
		if (! (projectid == null || projectid.trim().length() == 0 || "0".equals(projectid) ||
				"-1".equals(projectid))) {
			con.addCondition("ID", Integer.valueOf(projectid));
		}
		plan.addCondition(con);
		plan.setAmount(amount);
		plan.setDumpExcel(DumpExcel);
		plan.setProjectid(projectid);
		plan.setFinanceyear(financeyear);
		plan.setCosttypeid(costtypeid);
		plan.setDataclass(dataclass);
		
		// The DAO queries run before genReport, so a failure in any of them skips report
		// generation and returns an empty map.
		int rNumber=gen.getrevolution(dbm);
		  
		List list=gen.getyear(dbm,projectid);
		Vector vector=gen.getyearconfig(dbm,financeyear,projectid);
		int projectyear = gen.projectyear(dbm,financeyear,projectid);
		StringBuffer yearconfig = new StringBuffer();
		yearconfig.append("{'success':true,yearconfig:[");
		for (int i = 0; i < list.size(); i++) {
			yearconfig.append("{year:'");
			yearconfig.append(list.get(i));
			yearconfig.append("'}");
			if (i != list.size() - 1) {
				yearconfig.append(",");
			}
		}
		yearconfig.append("],");
		
		yearconfig.append("year:[");
		for (int i = 0; i < vector.size(); i++) {
			yearconfig.append("{name:'");
			yearconfig.append(vector.get(i));
			yearconfig.append("',");

			yearconfig.append("value:'");
			yearconfig.append(vector.get(i));
			yearconfig.append("'}");

			if (i != vector.size() - 1) {
				yearconfig.append(",");
			}
		}
		yearconfig.append("]}");
		
	    IResult result = plan.genReport(dbm);
	    List rowStyles = new ArrayList();
	    rowStyles.add("type");
	    rowStyles.add("id");
	    rowStyles.add("_id");
	    rowStyles.add("_parent");
	    rowStyles.add("_is_leaf");
	    rowStyles.add("Calendaryeartotal");
	    rowStyles.add("Cumulativefiscalyear");
	    rowStyles.add("fiscalyeartotal");
	    // The column list depends on rNumber exactly as in getProjectCostPlanDate, giving 8 +
	    // rNumber + 5 + 1 names.
	    for (int i = 0; i < rNumber; i++) {
	    	rowStyles.add("revolution" + i);
	    }
	    for (int i = 0; i < 5; i++) {
	    	rowStyles.add("nextrevolution" + i);
	    }
	    rowStyles.add("Cumulativefiscalyear2");
	    
	    retMap.put("jsonStr", result.getJSonResult(rowStyles));
	    retMap.put("json2", yearconfig);
	    retMap.put("yearconfig", vector);
	    retMap.put("projectyear", projectyear);
	  } catch (Exception e) {
		e.printStackTrace();
		response.setRetMsg(e.getMessage());
		response.setFailFlag(true);
	}
	return retMap;
	  
  }

  /**
   * Mirrors getPeriodProjectCostReportDate with a PeriodCapitationPlan, using the same projectid
   * rule and the same thirteen field names.
   */
  public HashMap getPeriodCapitationPlanDate(HashMap map,CommandResponse response){
	  HashMap retMap = new HashMap();
	  try {
		String projectid = (String)map.get("projectid");
		String DumpExcel = (String)map.get("dumpExcel");
		String amount = (String)map.get("amount");
		String costtypeid = (String)map.get("costtypeid");
		
		PeriodCapitationPlan plan = new PeriodCapitationPlan();
		ProjectCondition con = new ProjectCondition();
		if (! (projectid == null || projectid.trim().length() == 0 || "0".equals(projectid) ||
				"-1".equals(projectid))) {
			con.addCondition("ID", Integer.valueOf(projectid));
		}
		plan.addCondition(con);
		plan.setAmount(amount);
		plan.setDumpExcel(DumpExcel);
		plan.setProjectid(projectid);
		plan.setCosttypeid(costtypeid);
		  
	    IResult result = plan.genReport(dbm);
	    List rowStyles = new ArrayList();
	    rowStyles.add("type");
	    rowStyles.add("id");
	    rowStyles.add("_id");
	    rowStyles.add("_parent");
	    rowStyles.add("objtype");
	    rowStyles.add("_is_leaf");
	    rowStyles.add("firstbasebudget");
	    rowStyles.add("lastbasebudget");
	    rowStyles.add("basebudget");
	    rowStyles.add("budget");
	    rowStyles.add("baseMinusBud");
	    rowStyles.add("fee");
	    rowStyles.add("budMinusFee");
	    
	    retMap.put("jsonStr", result.getJSonResult(rowStyles));
	  } catch (Exception e) {
		e.printStackTrace();
		response.setRetMsg(e.getMessage());
		response.setFailFlag(true);
	}
	return retMap;
	  
  }
  
  /**
   * departmentid that is null, blank or "0" adds no department filter. Otherwise containsub must
   * be present, and costtype is always required; a missing value ends in the catch, which sets the
   * fail flag.
   */
  public HashMap getBudgetSumReportDate(HashMap map,CommandResponse response){
	  HashMap retMap = new HashMap();
	  try {
		String costtype = (String)map.get("costtype");
		String uncosttype = (String)map.get("uncosttype");
		String monthList = (String)map.get("monthList");
		String departmentid = (String)map.get("departmentid");
		String containsub = (String)map.get("containsub");
		
		// The fee report below differs from this one only in this constructor argument; both share
		// the condition and costtype handling.
		BudgetSumReportV2 report = new BudgetSumReportV2(45);

		report.setUncosttype(uncosttype);//费用类型
		DeptCondition con = new DeptCondition();
		if (! (departmentid == null || departmentid.trim().length() == 0 || "0".equals(departmentid))) {
			// Integer.valueOf runs while the query string is built, so a non-numeric departmentid
			// throws before any query is sent and ends in the catch.
			String sequencekey = dbm.executeQueryString("select dd.sequencekey from dpt_department dd where dd.departmentid = "+Integer.valueOf(departmentid));
			con.addCondition("DEPTID", Integer.valueOf(departmentid));
			// INCSON is true only when containsub is exactly "1"; any other present value gives
			// false.
			con.addCondition("INCSON", containsub.equals("1"));//是否含所有子部门
			// The sequence key read above is stored as SEQKEY next to DEPTID, so the department
			// filter carries both the id and its key.
			con.addCondition("SEQKEY", sequencekey);
		}
		report.addCondition(con);
		report.setMonthList(monthList);
		
		// For "010,020,030" every "010," is removed, giving UNPcostTypeID "020,030" with no
		// PcostType set; "020,030" keeps its value and sets PcostType "0"; a short "010" gives
		// UNPcostTypeID "0"; a short "020" sets both to "0".
		if(costtype.length()>3){
			if(costtype.contains("010,")){
				report.setUNPcostTypeID(costtype.replace("010,", ""));//类别
			}else{
				report.setPcostType("0");//类别
				report.setUNPcostTypeID(costtype);//类别
			}
		}else{
			if(costtype.contains("010")){
				report.setUNPcostTypeID("0");//类别
			}else{
				report.setPcostType("0");//类别
				report.setUNPcostTypeID("0");//类别
			}
		}
		
	    IResult result = report.genReport(dbm);
	    // Twelve month keys plus two flag keys; the list does not vary with monthList.
	    List rowStyles = new ArrayList();
	    rowStyles.add("type");
	    rowStyles.add("month1");
	    rowStyles.add("month2");
	    rowStyles.add("month3");
	    rowStyles.add("month4");
	    rowStyles.add("month5");
	    rowStyles.add("month6");
	    rowStyles.add("month7");
	    rowStyles.add("month8");
	    rowStyles.add("month9");
	    rowStyles.add("month10");
	    rowStyles.add("month11");
	    rowStyles.add("month12");
	    rowStyles.add("isChartData");
	    rowStyles.add("isSpace");
	    
	    retMap.put("jsonStr", result.getJSonResult(rowStyles));
	  } catch (Exception e) {
		e.printStackTrace();
		response.setRetMsg(e.getMessage());
		response.setFailFlag(true);
	}
	return retMap;
	  
  }
  
  /**
   * Same parameter rules as getBudgetSumReportDate: departmentid null, blank or "0" adds no
   * filter, otherwise containsub is needed, and costtype is always required.
   */
  public HashMap getFeeSumReportDate(HashMap map,CommandResponse response){
	  HashMap retMap = new HashMap();
	  try {
		String costtype = (String)map.get("costtype");
		String uncosttype = (String)map.get("uncosttype");
		String monthList = (String)map.get("monthList");
		String departmentid = (String)map.get("departmentid");
		String containsub = (String)map.get("containsub");
		
		BudgetSumReportV2 report = new BudgetSumReportV2(46);

		report.setUncosttype(uncosttype);//费用类型
		DeptCondition con = new DeptCondition();
		if (! (departmentid == null || departmentid.trim().length() == 0 || "0".equals(departmentid))) {
			// The query string is built with the parsed integer, so a non-numeric departmentid
			// fails here before the DEPTID condition is added.
			String sequencekey = dbm.executeQueryString("select dd.sequencekey from dpt_department dd where dd.departmentid = "+Integer.valueOf(departmentid));
			con.addCondition("DEPTID", Integer.valueOf(departmentid));
			con.addCondition("INCSON", containsub.equals("1"));//是否含所有子部门
			con.addCondition("SEQKEY", sequencekey);
		}
		report.addCondition(con);
		report.setMonthList(monthList);
		
		// Same costtype mapping as the budget sum builder, for example "010,040" becomes
		// UNPcostTypeID "040" with PcostType left unset.
		if(costtype.length()>3){
			if(costtype.contains("010,")){
				report.setUNPcostTypeID(costtype.replace("010,", ""));//类别
			}else{
				report.setPcostType("0");//类别
				report.setUNPcostTypeID(costtype);//类别
			}
		}else{
			if(costtype.contains("010")){
				report.setUNPcostTypeID("0");//类别
			}else{
				report.setPcostType("0");//类别
				report.setUNPcostTypeID("0");//类别
			}
		}
		
	    IResult result = report.genReport(dbm);
	    List rowStyles = new ArrayList();
	    rowStyles.add("type");
	    rowStyles.add("month1");
	    rowStyles.add("month2");
	    rowStyles.add("month3");
	    rowStyles.add("month4");
	    rowStyles.add("month5");
	    rowStyles.add("month6");
	    rowStyles.add("month7");
	    rowStyles.add("month8");
	    rowStyles.add("month9");
	    rowStyles.add("month10");
	    rowStyles.add("month11");
	    rowStyles.add("month12");
	    rowStyles.add("isChartData");
	    rowStyles.add("isSpace");
	    
	    // Only "jsonStr" is returned; when anything above throws, the map stays empty and the
	    // response carries the fail flag and message.
	    retMap.put("jsonStr", result.getJSonResult(rowStyles));
	  } catch (Exception e) {
		e.printStackTrace();
		response.setRetMsg(e.getMessage());
		response.setFailFlag(true);
	}
	return retMap;
	  
  }
  
  
  
}
