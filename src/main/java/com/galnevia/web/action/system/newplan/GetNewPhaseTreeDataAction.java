/*
 * Serves a Struts request for a plan tree of one project. It reads project, filter and
 * quick-search parameters, turns each advanced filter into an SQL fragment keyed by a left-hand
 * prefix, and passes them to the "getPhaseTreeData" operation of "newphaseManageService" through
 * TranUtil. The reply, a project-level PhaseVO plus a prebuilt JSON string of child phases, is
 * written straight to the response as a single-quoted JSON-like tree. The phasestatus filter goes
 * to parseMultSelCondition, owner goes to parseSelObjCondition with parseObjCondition and
 * isIncludeSql, and other fields go to EntityUtils. Any failure is written instead as an
 * _errMessage payload.
 */
package com.galnevia.web.action.system.newplan;

import com.galnevia.web.action.phase.GetPhaseTreeDataAction;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 计划树入口方法
 */
public class GetNewPhaseTreeDataAction extends Action {
	
	/**
	 * Writes the tree or the error payload to the response itself and then returns the forward
	 * named by an empty string.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		// The session's userInfo supplies the user ID for owner and generic filter parsing and
		// identifies the caller to the service.
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String fromType = request.getParameter("fromType");
		if(null==fromType){
			fromType="";
		}
		String projectid = request.getParameter("projectID");
		String workItemID = request.getParameter("workItemID");
		// rk defaults to "1", which selects the output branch that wraps the children in a project
		// root node; bj defaults to "0" and is only passed through to the service.
		String rk = request.getParameter("rk")==null 
		? "1" 
				: request.getParameter("rk");
		String bj = request.getParameter("bj")==null ? "0" : request.getParameter("bj");
		// 设置查询条件
		String searchByFilterid = request.getParameter("searchByFilterid");		
		String quickSearchText = request.getParameter("quickSearchText");		
		// A missing filter id becomes "-1" and missing quick-search text becomes empty, so the
		// like-filter below is skipped.
		if(null==searchByFilterid){
			searchByFilterid = "-1";
		}
		if(null==quickSearchText){
			quickSearchText="";
		}
		//设置高级查询
		HashMap params = new HashMap();
		params.put("projectID", projectid);
		params.put("workItemID", workItemID);
		params.put("searchByFilterid", searchByFilterid);
		params.put("fromType", fromType);
		params.put("rk", rk);
		params.put("bj", bj);
		

		
		if (null == projectid || "".equals(projectid)) {
			projectid = "0";
		}
		
		// 查询“未启用”条件
		StringBuffer phaseConStatusBuffer = new StringBuffer();
		// Builds one OR of per-type clauses: for each phaseorstep value (0 to 3, 151 to 155),
		// phasestatus must not be among the WORKPROCESS_STAT statids with flag 2 for the paired
		// objectid.
		phaseConStatusBuffer.append("((phaseorstep = 0  and phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 21 and flag = 2)) or");
		phaseConStatusBuffer.append("(phaseorstep = 1  and phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 22 and flag = 2)) or");
		phaseConStatusBuffer.append("(phaseorstep = 2  and phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 23 and flag = 2)) or");
		phaseConStatusBuffer.append("(phaseorstep = 3  and phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 24 and flag = 2)) or");
		
		phaseConStatusBuffer.append("(phaseorstep = 151  and phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 151 and flag = 2)) or");
		phaseConStatusBuffer.append("(phaseorstep = 152  and phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 152 and flag = 2)) or");
		phaseConStatusBuffer.append("(phaseorstep = 153  and phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 153 and flag = 2)) or");
		phaseConStatusBuffer.append("(phaseorstep = 154  and  phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 154 and flag = 2)) or");
		phaseConStatusBuffer.append("(phaseorstep = 155  and phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 155 and flag = 2)))");
		

		StringBuffer phaseConStatusBufferIn = new StringBuffer();
		// Same pairs with "in" instead of "not in"; parseMultSelCondition receives the first
		// buffer as sql833 and this one as sql834.
		phaseConStatusBufferIn.append("((phaseorstep = 0  and phasestatus  in (select statid from WORKPROCESS_STAT where objectid = 21 and flag = 2)) or");
		phaseConStatusBufferIn.append("(phaseorstep = 1  and phasestatus  in (select statid from WORKPROCESS_STAT where objectid = 22 and flag = 2)) or");
		phaseConStatusBufferIn.append("(phaseorstep = 2  and phasestatus  in (select statid from WORKPROCESS_STAT where objectid = 23 and flag = 2)) or");
		phaseConStatusBufferIn.append("(phaseorstep = 3  and phasestatus  in (select statid from WORKPROCESS_STAT where objectid = 24 and flag = 2)) or");
		phaseConStatusBufferIn.append("(phaseorstep = 151  and phasestatus in (select statid from WORKPROCESS_STAT where objectid = 151 and flag = 2)) or");
		phaseConStatusBufferIn.append("(phaseorstep = 152  and phasestatus in (select statid from WORKPROCESS_STAT where objectid = 152 and flag = 2)) or");
		phaseConStatusBufferIn.append("(phaseorstep = 153  and phasestatus in (select statid from WORKPROCESS_STAT where objectid = 153 and flag = 2)) or");
		phaseConStatusBufferIn.append("(phaseorstep = 154  and phasestatus in (select statid from WORKPROCESS_STAT where objectid = 154 and flag = 2)) or");
		phaseConStatusBufferIn.append("(phaseorstep = 155  and phasestatus in (select statid from WORKPROCESS_STAT where objectid = 155 and flag = 2)))");

		StringBuffer rtnSb = new StringBuffer();
		DBManager dbManager = null;
		try {
			// The connection is opened before filter parsing because parseSelObjCondition and
			// EntityUtils run queries through dbManager; the finally block closes it.
			dbManager = new DBManager();
			dbManager.newConnection();
			// fieldName, fieldType and fieldValue are parallel lists split on ";;;", so index i of
			// each describes one filter.
			String fieldNames = request.getParameter("fieldName");
			String fieldTypes = request.getParameter("fieldType");
			String fieldValues = request.getParameter("fieldValue");

			// searchCondition maps a left-hand prefix (a column name, or "(" for grouped
			// predicates) to the rest of the predicate; a later filter with the same key replaces
			// an earlier one.
			Hashtable searchCondition = new Hashtable();
			// 父表要关联的对象
			Hashtable outSide4SimpObj = new Hashtable();
			if(null!=fieldNames){
				String[] fieldNameArr = fieldNames.split(";;;"); 
				String[] fieldTypeArr = fieldTypes.split(";;;"); 
				// Limit -1 keeps trailing empty values so indexes stay aligned, e.g. "x;;;" gives
				// ["x",""]; the name and type splits drop trailing empty entries.
				String[] fieldValueArr = fieldValues.split(";;;", -1); 

				for (int i = 0; i < fieldNameArr.length; i++) {
					String fieldName = fieldNameArr[i];
					String fileType = fieldTypeArr[i];
					String fieldValue = fieldValueArr[i];


					// An empty value means the filter was left unset, so it adds nothing.
					if (!fieldValue.equals("")) {
						if (fieldName.equals("phasestatus")) {//计划的状态“未启用”和其他状态
							String[] sCon = parseMultSelCondition(fieldName, fileType, fieldValue, phaseConStatusBuffer.toString(), phaseConStatusBufferIn.toString());
							if (sCon != null)
								searchCondition.put(sCon[0], sCon[1]);

						}else if(fieldName.equals("owner")){
							// Owner values can name the current user or departments, which
							// parseSelObjCondition resolves to IDs with database lookups.
							String[] sCon = parseSelObjCondition(dbManager, new Integer(userInfo.getUserID()), fieldName, fileType, fieldValue);
							if (sCon != null){
								searchCondition.put(sCon[0], sCon[1]);
							}

						}else{
							String[] sCon = EntityUtils.getSearchConditionSQL(
									dbManager, new Integer(userInfo.getUserID()),
									fieldName, fileType, fieldValue);
							// A null result from EntityUtils means the field yields no condition
							// and is skipped.
							if (sCon == null) {
								continue;
							}
							// 保存父表要关联的对象
							if (fieldName.equals("principal")) {
								// Principal conditions go only to outSide4SimpObj and never reach
								// searchCondition.
								outSide4SimpObj.put(sCon[0], sCon[1]);
								continue;
							}
							String key = sCon[0];
							String value = sCon[1];

							//需同步出现最低层级的计划
							if (fieldName.equals("assigntoid") || fieldName.equals("code")) {
								// Restricts matches to rows whose phaseorstep is outside 0 to 3,
								// the same restriction the owner parser adds.
								value += " and phaseorstep not in (0,1,2,3) ";
							}
							searchCondition.put(key, value);
						}
					}
				}

			}

			// 模糊查询
			if (null != request.getParameter("quickSearchText") && !quickSearchText.equals("")) {
				// The key opens a parenthesis that the value closes; single quotes in the text are
				// doubled so they stay inside the literal.
				String key = "(phasename";
				String value = " like '%" + quickSearchText.replace("'", "''") + "%' )";
				searchCondition.put(key, value);
			}

			params.put("searchCondition", searchCondition);
			params.put("outSide4SimpObj", outSide4SimpObj);

			// A null reply, a fail flag or an exception flag each becomes an Exception carrying
			// retMsg, which the generic catch turns into the error payload.
			CommandResponse resp = tranUtil.doProcess(params,
					"getPhaseTreeData", "newphaseManageService", userInfo);
			if(null==resp){
				throw new Exception("没有完成调用");
			}
			if(resp.getFailFlag()){
				throw new Exception("调用错误信息!"+resp.getRetMsg());
			}
			if(resp.getIsException()){
				throw new Exception("调用错误信息!"+resp.getRetMsg());
			}
			HashMap<String, Object> retData = resp.getData();
			String projectName=(String)retData.get("projectName");
			List<PhaseVO> task=new ArrayList<PhaseVO>();
			// The service returns the project-level PhaseVO, the project name, a default start
			// date and the children already serialised as phaseListJsonStr.
			PhaseVO prvo = (PhaseVO) retData.get("phaseVO");
			String dfstdt = (String)retData.get("defaltstartdate");
			String phaseListJsonStr = (String)retData.get("phaseListJsonStr");
			// The project node is relabelled as the root: named after the project, parent -1
			// (printed as _parent null), id 0 (printed as _id 1) and phaseorstep 4, which keeps
			// its workload visible and gives it no state name.
			prvo.phasename = projectName;
			prvo.parentphaseid = -1L;
			prvo.phaseid=0L;
			prvo.phaseorstep = 4;
			// task only ever holds this one node, so the loop below emits a single node whose
			// children are phaseListJsonStr.
			task.add(0, prvo);


			StringBuffer currentPhasenodes = new StringBuffer();
			// With rk "1", rtnSb opens a root object with a children array and currentPhasenodes
			// supplies the project node plus the closing "]}"; both are joined at the end.
			// Otherwise the root takes phaseListJsonStr directly as its children and
			// currentPhasenodes stays empty.
			if("1".equals(rk)){
				rtnSb.append("{'name':'root',");
				rtnSb.append("'expanded':true,");
				rtnSb.append("'leaf':false,");
				rtnSb.append("'children':[");
				for (int i = 0; i < task.size(); i++) {
					PhaseVO element = task.get(i);
					// An id or parent id of 0 is printed as 1, so the root's id 0 becomes _id 1.
					String idstr = element.phaseid==0?"1":(String.valueOf(element.phaseid));
					String parentidstr = element.parentphaseid==0?"1":String.valueOf(element.parentphaseid);

					// Packs five flags joined by "-", e.g. scheduleIndicator 2, currentphase 1,
					// completeFlag 0, attachFlag 0, processFlag 1 gives '2-1-0-0-1'.
					currentPhasenodes.append("{"
					+"'falg':'[1]-[2]-[3]-[4]-[5]',".replace("[1]", String.valueOf(element.scheduleIndicator)).replace("[2]", String.valueOf(element.currentphase)).replace("[3]", String.valueOf(element.completeFlag)).replace("[4]", String.valueOf(element.attachFlag)).replace("[5]", String.valueOf(element.processFlag)));
					currentPhasenodes.append("'phaseID':'" + element.phaseid + "',");
					// Text fields go through GetPhaseTreeDataAction.toJsString before being placed
					// inside single quotes; numeric fields are printed as they are.
					currentPhasenodes.append("'phaseName':'" + GetPhaseTreeDataAction.toJsString(element.phasename) + "',");
					currentPhasenodes.append("'sequencekey':'" + element.sequencekey + "',");
					currentPhasenodes.append("'phaseorstep':'" + element.phaseorstep + "',");
					currentPhasenodes.append("'methodtemplateid':'" + element.methodtemplateid + "',");
					currentPhasenodes.append("'phaseStat':'" + getStateName(element) + "',");
					currentPhasenodes.append("'phaseType':'" + GetPhaseTreeDataAction.toJsString(element.phasetypename) + "',");
					// Workload is shown only for phaseorstep 0 or 4; any other type gets an empty
					// value.
					if(element.phaseorstep != 0 && element.phaseorstep != 4){
						currentPhasenodes.append("'phaseWorkload':'',");
					}else{
						currentPhasenodes.append("'phaseWorkload':'" + element.planworkload + "',");
					}
					// The first node's percent is printed as it is; later nodes are scaled by 100,
					// e.g. 0.35 becomes 35.0.
					if(i==0){
						currentPhasenodes.append("'completePercent':'" + element.completepercent + "',");
					}else{
						currentPhasenodes.append("'completePercent':'" + element.completepercent*100.0 + "',");
					}
					// Each date is empty when the field is an empty string and otherwise
					// reformatted by DateUtil.interceptDate.
					if (element.planstartdate.equals("")) {
						currentPhasenodes.append("'planStartDate':'',");
					} else {
						currentPhasenodes.append("'planStartDate':'" + new DateUtil().interceptDate(element.planstartdate)+ "',");
					}
					if (element.planenddate.equals("")) {
						currentPhasenodes.append("'planEndDate':'',");
					} else {
						currentPhasenodes.append("'planEndDate':'" + new DateUtil().interceptDate(element.planenddate) + "',");
					}
					if (element.forecastdate.equals("")) {
						currentPhasenodes.append("'forecastDate':'',");
					} else {
						currentPhasenodes.append("'forecastDate':'" + new DateUtil().interceptDate(element.forecastdate) + "',");
					}
					if (element.forecastenddate.equals("")) {
						currentPhasenodes.append("'forecastEndDate':'',");
					} else {
						currentPhasenodes.append("'forecastEndDate':'" + new DateUtil().interceptDate(element.forecastenddate)+ "',");
					}
					if (element.actualstartdate.equals("")) {
						currentPhasenodes.append("'actualStartDate':'',");
					} else {
						currentPhasenodes.append("'actualStartDate':'" + new DateUtil().interceptDate(element.actualstartdate)+ "',");
					}
					if (element.acutalenddate.equals("")) {
						currentPhasenodes.append("'actualEndDate':'',");
					} else {
						currentPhasenodes.append("'actualEndDate':'" + new DateUtil().interceptDate(element.acutalenddate)+ "',");
					}

					currentPhasenodes.append("'description':'" + GetPhaseTreeDataAction.toJsString(element.description) + "',");
					currentPhasenodes.append("'defaltstartdate':'" + dfstdt + "',");

					currentPhasenodes.append("'_id':"+idstr+",");
					// Only a parent id of -1, as set on the root, prints null; any other parent
					// prints as a number.
					currentPhasenodes.append("'_parent':"+(element.parentphaseid==-1?"null":parentidstr)+",");
					currentPhasenodes.append("'_is_leaf':false,");

					currentPhasenodes.append("'leaf':false,'expanded':true,");

					currentPhasenodes.append("'iconCls':'project_icon',");
					currentPhasenodes.append("'children':" + phaseListJsonStr + "}");
				}
				currentPhasenodes.append("]}");
			}else{
				rtnSb.append("{'name':'root',");
				rtnSb.append("'expanded':true,");
				rtnSb.append("'leaf':false,");
				rtnSb.append("'children':" + phaseListJsonStr + "}");
			}
			rtnSb.append(currentPhasenodes.toString());
		}catch(CommandException ce){
			// CommandException and any other exception both produce successProperty true with a
			// root array holding one _errMessage entry.
			rtnSb.append("{successProperty:true,root:[{_errMessage:'" + GetPhaseTreeDataAction.toJsString(ce.getMessage())+ "'}]}");
		}catch(Exception e){
			e.printStackTrace();
			rtnSb.append("{successProperty:true,root:[{_errMessage:'" + GetPhaseTreeDataAction.toJsString(e.getMessage())+ "'}]}");
		}finally{
			// The finally block closes the connection on both success and failure.
			dbManager.closeConnection();
		}
		try {
			// Carriage returns and newlines are stripped so the payload is written as one line.
			response.getWriter().write(rtnSb.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
	

	/*
	 * 取得计划状态名称
	 */
	private String getStateName(PhaseVO element){
		// Chooses a display label from phaseorstep and phasestatus. Types 0 and 1 have three
		// labels (status 1, status 2, anything else), and types 2 and 3 have two (status 1 or
		// not). Any other type, such as the root's 4, gets an empty string; e.g. type 3 with
		// status 1 gives the completed label.
		String stateName = "";
		if (element.phaseorstep == 0) {
			stateName = "未启用";
			if (element.phasestatus == 1) {
				stateName = "启用";
			} else if (element.phasestatus == 2) {
				stateName = "关闭";
			}
		} else if (element.phaseorstep == 1) {
			stateName = "未启动";
			if (element.phasestatus == 1) {
				stateName = "启动";
			} else if (element.phasestatus == 2) {
				stateName = "完成";
			}
		} else if (element.phaseorstep == 3) {
			stateName = "未完成";
			if (element.phasestatus == 1) {
				stateName = "已完成";
			}
		} else if (element.phaseorstep == 2) {
			stateName = "未提交";
			if (element.phasestatus == 1) {
				stateName = "已提交";
			}
		}
		return stateName;
	}

	/**
	 * Parses a phasestatus filter value of the form "type_values" and returns key "(" with a body
	 * closed by ")", or null to drop the filter. sql833 is the not-in status clause and sql834 the
	 * in clause built in execute.
	 */
	public String[] parseMultSelCondition(String fieldName, String fileType, String fieldValue, String sql833, String sql834) {
		// The "_Temp" suffix ensures tmps[1] exists, e.g. "5" splits to ["5","Temp"].
		String[] tmps = (fieldValue + "_Temp").split("_");
		// A non-numeric type gives null from parseInt, and unboxing it into int throws, which
		// execute reports as the error payload.
		int type = parseInt(tmps[0]);
		String sql = "";
		if (type == 1) {// 条件启用或关闭符合时sql
			String selValue= tmps[1];
			boolean isNone = selValue.contains("null");//无
			boolean isInner = selValue.contains("832");//内部
			boolean isAllFrom = selValue.contains("833,834");
			boolean isAllTo = selValue.contains("834,833");
			// A selection containing 832, or 833 and 834 next to each other in either order,
			// returns null, so no status condition is added.
			if(isInner||isAllFrom | isAllTo){
				return null;
			}
			
			if(selValue.length()>0){
				
				// Each value adds one conjunct and " 1=1)" ends the chain, e.g. "1_833" gives
				// "<sql833> and  1=1)". "1_null" alone gives " 1=2 and  1=1)", which never
				// matches.
				String[] vals = selValue.split(",");
				if (vals.length == 1 && "null".equals(vals[0])) {
					sql += " 1=2 and ";
				} else {
					for (int i = 0; i < vals.length; i++) {
						if ("null".equals(vals[i])) {
							sql += " 1=2 or ";
						}
						if ("833".equals(vals[i])) {
							sql += sql833 + " and ";
						}
						if ("834".equals(vals[i])) {
							sql += sql834 + " and ";
						}
					}
				}
				sql+=" 1=1)";
			}else{
				if(!isNone){//null
					return null;
				}
				sql+=" 1=2)";
				
			}
			fieldName = "(";

		}else if(type == 2){//多选
			// Single value: null never matches, 832 drops the filter, 833 gives the not-in clause,
			// 834 gives the in clause, and any other value leaves an empty body.
			if ("null".equals(tmps[1])) {
				sql += " 1=2)";
			}else if ("832".equals(tmps[1])){//内部
				return null;
			}else if ("833".equals(tmps[1])) {
				sql += sql833 + ")";
			}else if ("834".equals(tmps[1])) {
				sql += sql834 + ")";
			} 
			fieldName = "(";
		
		}else if (type == 3) {//等于
			// Here null drops the filter, 832 never matches, 833 gives the in clause and 834 gives
			// the not-in clause.
			if ("null".equals(tmps[1])) {
				return null;
			}else if ("832".equals(tmps[1])){//内部
				sql += " 1=2)";
			}else if ("833".equals(tmps[1])) {
				sql += sql834 + ")";
			}else if ("834".equals(tmps[1])) {
				sql += sql833 + ")";
			} 
			fieldName = "(";
		
		
		}else if(type == 4){//不等于
			// Type 4 never matches; types 5 and 6 drop the filter, and any other type returns the
			// unchanged field name with an empty body.
			sql += " 1=2)";
			fieldName = "(";
		}else if(type == 5){//不为空
			return null;
		}else if(type == 6){//为空
			return null;
		}
		// The third element is always empty here; execute reads only the first two.
		return new String[] { fieldName, sql, "" };
	}

	// 解析条件中的数字
	protected Integer parseInt(String s, Integer d) {
		// Any parse failure, including null input, returns the default d.
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return d;
		}
	}
	// 解析条件中的数字
	protected Integer parseInt(String s) {
		return parseInt(s, null);
	}
	
	protected String[] parseSelObjCondition(DBManager dbManager,
			Integer userId, String fieldName, String fileType, String fieldValue)
			throws SQLException, Exception {
			// The value has the form "type_branch_value", e.g. "1_2_1" splits to
			// ["1","2","1","Temp"]. Types 1 to 4 read tmps[2], so they need all three parts.
			String[] tmps = (fieldValue + "_Temp").split("_");
			int type = parseInt(tmps[0]);
			String sql = "";
			String relFieldValueSql = null;
			// Every returned predicate ends by excluding phaseorstep 0 to 3; type 7 returns null
			// so no owner filter is added.
			if (type == 1) { //等于(直接选择)
				int branch = parseInt(tmps[1]);
					String[] parsedValues = parseObjCondition(branch, tmps[2], userId, dbManager);
					String values = parsedValues[0];
					// The resolved IDs are quoted one by one with single quotes doubled and the
					// trailing comma removed, e.g. "12,15" becomes "'12','15'".
					String[] dks = values == null ? new String[0] : values.split(",");
					String valueArrs = "";
					for (int i = 0; i < dks.length; i++) {
						valueArrs += "'" + dks[i].replace("'", "''") + "'" + ",";
					}
					if (valueArrs.length() > 0) {
						valueArrs = valueArrs.substring(0,valueArrs.length() - 1);
					}
					// parsedValues[1] is non-null only for branch 4, so only that branch fills the
					// third element.
					relFieldValueSql = fromArr(parsedValues, 1);
					if (branch == 4) {
						// Branch 4 requires the owner and the quoted value to differ from '0' and
						// checks membership through isIncludeSql.
						sql += " <>'0' "+" and "+ valueArrs + "<>'0' "+" and "+ isIncludeSql(valueArrs,fieldName) + " and phaseorstep not in (0,1,2,3) ";
					} else {// 1组织 2个人
						if (null != values) {
							sql = " in (" + valueArrs + ") and phaseorstep not in (0,1,2,3) ";
						} else {
							// When no IDs resolve, the key gains "(" and the body "is null and
							// 1=2)" closes it, so nothing matches.
							sql = " is null and 1=2) and phaseorstep not in (0,1,2,3) ";
							fieldName = "(" + fieldName;
						}
					}
			} else if (type == 2) { //不等于（直接选择）
				int branch = parseInt(tmps[1]);
					String[] parsedValues = parseObjCondition(branch, tmps[2], userId, dbManager);
					String values = parsedValues[0];
					String[] dks = values == null ? new String[0] : values.split(",");
					String valueArrs = "";
					for (int i = 0; i < dks.length; i++) {
						valueArrs += "'" + dks[i].replace("'", "''") + "'" + ",";
					}
					if(valueArrs.length() > 0){
						valueArrs = valueArrs.substring(0,valueArrs.length() - 1);
					}
					relFieldValueSql = fromArr(parsedValues, 1);
					if (branch == 4) {
						sql += " <>'0' "+" and "+ valueArrs + "<>'0' "+" and not "+ isIncludeSql(valueArrs,fieldName) + " and phaseorstep not in (0,1,2,3) ";
					} else {// 1组织 2个人
						if (null != values) {
							sql = " not in (" + valueArrs + ") and phaseorstep not in (0,1,2,3) ";
						} else {
							sql = " is null and 1=2) and phaseorstep not in (0,1,2,3) ";
							fieldName = "(" + fieldName;
						}
					}
			} else if (type == 3) {// 等于-当前用户 or 等于-当前用户所在部门

				int branch = parseInt(tmps[1]);
				String[] parsedValues = parseObjCondition(branch, tmps[2], userId, dbManager);
				String values = parsedValues[0];
				String[] dks = values == null ? new String[0] : values.split(",");
				String valueArrs = "";
				for (int i = 0; i < dks.length; i++) {
					valueArrs += "'" + dks[i].replace("'", "''") + "'" + ",";
				}
				if(valueArrs.length() > 0){
					valueArrs = valueArrs.substring(0,valueArrs.length() - 1);
				}
				relFieldValueSql = fromArr(parsedValues, 1);
				if (null != values) {//当前用户或当前用户所在部门
					// Compares the owner with "=" to the quoted value list, after excluding '0' on
					// both sides.
					sql = " <>'0' "+" and "+ valueArrs + "<>'0' "+" and "+  fieldName + "=" + valueArrs + " and phaseorstep not in (0,1,2,3) ";
				} else {
					sql = " is null and 1=2) and phaseorstep not in (0,1,2,3) ";
					fieldName = "(" + fieldName;
				}
			} else if (type == 4) {// 不等于-当前用户 or 不等于-当前用户所在部门

				int branch = parseInt(tmps[1]);
				String[] parsedValues = parseObjCondition(branch, tmps[2], userId, dbManager);
				String values = parsedValues[0];
				String[] dks = values == null ? new String[0] : values.split(",");
				String valueArrs = "";
				for (int i = 0; i < dks.length; i++) {
	
					valueArrs += "'" + dks[i].replace("'", "''") + "'" + ",";
				}
				if(valueArrs.length() > 0){
					valueArrs = valueArrs.substring(0,valueArrs.length() - 1);
				}
				relFieldValueSql = fromArr(parsedValues,1);
				if (null != values) {//当前用户或当前用户所在部门
					// The key gains "(" so the group matches rows where the owner differs from the
					// value, or where exactly one of the two is null or '0'.
					sql = "!=" + valueArrs 
					+ " or (("+fieldName+" is not null and "+ fieldName +"!='0')"
					+ " and ("+ valueArrs + " is null or "+ valueArrs +"='0')"
					+ ")" + " or "
					+ "(("+fieldName+" is null or "+fieldName+"='0')"
							+ " and ("+ valueArrs + " is not null and "+ valueArrs +" !='0')"
							+ "))" + " and phaseorstep not in (0,1,2,3) ";
					fieldName = "(" + fieldName;
				} else {//空
					// No resolved value gives "= 1 and 1=2)", which never matches.
					sql = " = 1 and 1=2) and phaseorstep not in (0,1,2,3)";
					fieldName = "(" + fieldName;
				}
			} else if (type == 5) {
				// Type 5 matches an owner that is null, 0 or empty; type 6 matches an owner that
				// is neither null nor 0.
				sql = " is null or " + fieldName + "=0 or " + fieldName + "='') and phaseorstep not in (0,1,2,3) ";
				fieldName = "(" + fieldName;
			}else if (type == 6) {
				sql = " is not null and " + fieldName + "<>0) and phaseorstep not in (0,1,2,3) ";
				fieldName = "(" + fieldName;
			}else if (type == 7) {
				return null;
			}
			return new String[] { fieldName, sql,relFieldValueSql==null?"":relFieldValueSql.toString() };
	}
	// 解析对象查询条件，获取IDs
		protected String[] parseObjCondition(int branch, String value, Integer userId, DBManager dbManager) throws SQLException, Exception {
			// Returns {IDs as a comma list, related value}. Branch 1 passes the value through,
			// branch 2 with value "1" gives the current user, and branch 3 with values 2 to 5
			// resolves departments. Any unmatched case returns {null, null}.
			if (branch == 1) {// 按职员、按部门
				return new String[] { value, null };
			} else if (branch == 2) {// 我
				if ("1".equals(value))
					return new String[] { String.valueOf(userId), null };
			} else if (branch == 3) {// 自己部门
				if ("2".equals(value)) {
					String getAttachDptSql = "select attachdepartmentid from org_userinfo where userid="+userId;
					int deptid = dbManager.executeQueryInt(getAttachDptSql);
					// A department id of 0 from executeQueryInt is treated as the user having no
					// department.
					if(deptid==0){
						return new String[] { null, null };
					}else{
						return new String[] { deptid+"" , null };
					}
				} 
				
				// 上级部门
				else if ("3".equals(value)) {
					String getLeaderIDSql = "select sequencekey from dpt_department where departmentid = (select attachdepartmentid from org_userinfo where userid = "
							+ userId + ")";
					String sequencekey = dbManager.executeQueryString(getLeaderIDSql);
					if (sequencekey == null || "".equals(sequencekey)) {
						return new String[] { null, null };
					}
					
					StringBuffer str = new StringBuffer();
					// Collects each 4-character prefix shorter than the key as a superior
					// department key, e.g. a 12-character key gives prefixes of lengths 4 and 8. A
					// key of 4 characters or fewer gives none, and the method returns {null,
					// null}.
					for (int i = 4; i < sequencekey.length(); i += 4){
						str.append(sequencekey.substring(0, i) + ",");
					}
					if (str.length() == 0) {
						return new String[] { null, null };
					}
					str.deleteCharAt(str.length() - 1);
					Vector vcDepID = dbManager.executeQueryVector3LowerCase("select departmentid from dpt_department where sequencekey in ("+ str + ")");
					StringBuffer deptIds = new StringBuffer();
					for (int i = 0; i < vcDepID.size(); i++) {
						Hashtable tempHt = (Hashtable) vcDepID.get(i);
						deptIds.append(tempHt.get("departmentid") + ",");
					}
					if (deptIds.length() == 0) {
						return new String[] { null, null };
					}
					deptIds.deleteCharAt(deptIds.length() - 1);
					return new String[] { deptIds.toString(), null };
				} 
				else if ("4".equals(value)) {// 下级部门
					String getLeaderIDSql = "select sequencekey from dpt_department where departmentid = (select attachdepartmentid from org_userinfo where userid = "
							+ userId + ")";
					String sequencekey = dbManager.executeQueryString(getLeaderIDSql);
					if (sequencekey == null || "".equals(sequencekey)) {
						return new String[] { null, null };
					}
					// Lower departments are those whose sequencekey starts with the user's
					// department key, excluding that department itself.
					Vector vcDepID = dbManager.executeQueryVector3LowerCase("select departmentid from dpt_department where sequencekey like '"+ sequencekey + "%' and sequencekey <> '" + sequencekey + "'");
					StringBuffer deptIds = new StringBuffer();
					for (int i = 0; i < vcDepID.size(); i++) {
						Hashtable tempHt = (Hashtable) vcDepID.get(i);
						deptIds.append(tempHt.get("departmentid") + ",");
					}
					if (deptIds.length() == 0) {
						return new String[] { null, null };
					}
					deptIds.deleteCharAt(deptIds.length() - 1);
					return new String[] { deptIds.toString(), null };
				}else if ("5".equals(value)) {//合作部门
					String getDeptSeqKey =  "select sequencekey from dpt_department where departmentid in (select departmentid from org_userworkdepartment where userid ="
					+ userId + ")";
					Vector vcDepIDs = dbManager.executeQueryVector3LowerCase(getDeptSeqKey);
					// The " 1=2 " seed keeps the OR chain valid when the user has no work
					// departments; the query then finds no IDs and returns {null, null}.
					StringBuffer strSql = new StringBuffer(" 1=2 ");
					for (int i = 0; i < vcDepIDs.size(); i++) {
						Hashtable tempHt = (Hashtable) vcDepIDs.get(i);
						strSql.append(" or sequencekey like '"+tempHt.get("sequencekey") + "%' " );
					}
					Vector vcDepID = dbManager.executeQueryVector3LowerCase("select departmentid from dpt_department where "+strSql.toString());
					StringBuffer deptIds = new StringBuffer();
					for (int i = 0; i < vcDepID.size(); i++) {
						Hashtable tempHt = (Hashtable) vcDepID.get(i);
						deptIds.append(tempHt.get("departmentid") + ",");
					}
					if (deptIds.length() == 0) {
						return new String[] { null, null };
					}
					deptIds.deleteCharAt(deptIds.length() - 1);
					return new String[] { deptIds.toString(), null };
				} 
			}else if (branch == 4) {
					// "_" separates parts of the filter value, so an underscore inside the
					// reference travels as the VPTOKENUnderLine token and is restored here.
					if (value.contains("VPTOKENUnderLine")) {
						value = value.replaceAll("VPTOKENUnderLine", "_");
					}
					// Keeps the text after the first ".", e.g. "t.col" gives "col"; with no "."
					// the whole string is kept.
					String relFieldValue = value.substring(value.indexOf(".") + 1);
					return new String[] { relFieldValue, relFieldValue };
			}
			return new String[] { null, null };
		}

		protected String isIncludeSql(String entityIds,String writerIds){
			// Builds a check that entityIds is one item of the comma-separated writerIds: the
			// whole list, the first item, the last item or a middle item. A literal "null" becomes
			// an is-null test.
			if("null".equals(writerIds)){
				return entityIds +" is null";
			}else{
				return "("+entityIds + " like " + writerIds + " or "+entityIds+" like concat("+writerIds+", ',%') or "+entityIds+" like concat('%,', "+writerIds+") or "+entityIds+" like concat('%,', concat("+writerIds+", ',%'))"+")";
			}
		}

		// 返回数组指定下标，越界返回空串
		protected String fromArr(String[] arr, int i) {
			// Returns arr[i] when the index exists and an empty string otherwise.
			if (arr.length > i) {
				return arr[i];
			}
			return "";
		}

}
