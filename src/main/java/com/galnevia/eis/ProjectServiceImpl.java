/*
 * Exposes project data to an external XML interface. Each public method takes a project code or an
 * XML request, resolves codes to numeric IDs through eisUtilsService commands, runs one or more
 * TranUtil commands, and returns either a built XML document or a single result element whose type
 * is success or fail. Every method acts as the fixed user "1", set on a fresh UserInfo that is
 * paired with a fresh TranUtil on each call. The helpers getProjectIdByCode and getIdByCode return
 * either the ID or a ready-made fail element, and callers tell the two apart by testing the
 * returned string against a digits-only pattern. Write methods parse their input with parseXml,
 * check every date against a YYYY-MM-DD shape and stop at the first field that fails.
 */
package com.galnevia.eis;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.ProjectStatusPara;
import com.galnevia.parameter.ProjectStatusParaInfo;
import com.galnevia.process.org.vo.RoleSummaryVO;
import com.galnevia.process.resource.vo.ProjectResAssignmentVO;
import com.galnevia.process.resource.vo.ProjectResRequestVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.resource.vo.TraitVO;
import com.galnevia.process.wbs.project.vo.ProjectAccessVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ProjectServiceImpl implements IProjectService {

	/**
	 * Shared by all instances and named after this class, so its entries can be filtered by class
	 * name.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			ProjectServiceImpl.class.getName());

	/**
	 * 解析XML文本，不加载外部实体和外部DTD
	 */
	private static Document parseXml(String text) throws DocumentException {
		// The three features are set before read, so entity references and the external DTD are
		// not resolved while the text is parsed; a parser that does not support one of them makes
		// setFeature throw SAXException.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// Wrapping the SAXException lets callers handle a setup failure and malformed input in
			// the same DocumentException catch.
			throw new DocumentException(e.getMessage(), e);
		}
		// The whole string is parsed in memory, and malformed text surfaces here as
		// DocumentException.
		return reader.read(new StringReader(text));
	}

	/**
	 * Resolves a project code to its ID through the getProjectid command. On success it returns
	 * the ID string. On a command exception, or when the ID is missing or "0", it logs the problem
	 * and returns a fail result element instead. Callers test the returned string with the
	 * digits-only pattern, which an XML string starting with "<" never passes.
	 */
	private String getProjectIdByCode(String code, TranUtil tranUtil,
			UserInfo userInfo) {
		HashMap paraMap = new HashMap();
		paraMap.put("projectcode", code);
		CommandResponse cr = null;
		try {
			cr = tranUtil.doProcess(paraMap, "getProjectid", "eisUtilsService",
					userInfo);
		} catch (CommandException e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"exception:" + e.getMessage()
					+ "\"/>";
		}

		// The command reports an unknown code either by leaving out projectid or by returning "0",
		// and both cases fall into the not-found branch below.
		String id = (String) (cr.getData().get("projectid") == null ? null
				: cr.getData().get("projectid"));
		if (id == null || (id.trim()).equals("0")) {
			log.error("[接口调用异常][项目不存在][" + code + "]");
			return "<result type=\"fail\" msg=\"error:[项目不存在][" + code + "]\"/>";
		}
		return id;
	}

	/**
	 * 获取用户、职位、等ID
	 * 
	 * @param code
	 * @param tranUtil
	 * @param userInfo
	 * @param para
	 * @return
	 */
	private String getIdByCode(String code, TranUtil tranUtil,
			UserInfo userInfo, String para) {
		HashMap paraMap = new HashMap();
		paraMap.put("code", code);
		CommandResponse cr = null;
		try {
			// The command name is built from para, so para "User" calls getUserid. The code is
			// sent under the key code, and the result comes back under id.
			cr = tranUtil.doProcess(paraMap, "get" + para + "id",
					"eisUtilsService", userInfo);
		} catch (CommandException e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"exception:" + e.getMessage()
					+ "\"/>";
		}

		String id = (String) (cr.getData().get("id") == null ? null : cr
				.getData().get("id"));
		// This follows the same contract as getProjectIdByCode: a missing or "0" id produces a
		// fail element that callers detect with the digits-only check.
		if (id == null || (id.trim()).equals("0")) {
			log.error("[接口调用异常][" + para + "不存在][" + code + "]");
			return "<result type=\"fail\" msg=\"error；[" + para + "不存在][" + code
					+ "]\"/>";
		}
		return id;
	}

	/**
	 * Checks both codes first, then resolves the project ID and passes the employee code and
	 * project ID to the delappointedResource command. It returns a success element only when that
	 * command neither throws nor sets its fail flag.
	 */
	public String delappointedResource(String employeecode, String projectcode) {
		if (projectcode == null || projectcode.equals("")) {
			log.error("[接口调用异常][项目编号不能为空]");
			return "<result type=\"fail\" msg=\"项目编号不能为空\"/>";
		}

		if (employeecode == null || employeecode.equals("")) {
			log.error("[接口调用异常][用户编号不能为空]");
			return "<result type=\"fail\" msg=\"用户编号不能为空\"/>";
		}

		log.info("[接口输入参数][delappointedResource][" + employeecode + ","
				+ projectcode + "]");

		// 固定的用户ID
		String user_id = "1";

		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = new UserInfo();
		userInfo.setUserID(user_id);

		String id = getProjectIdByCode(projectcode, tranUtil, userInfo);
		// A fail element from the lookup is passed back to the caller unchanged.
		if (!id.matches("\\d*")) {
			return id;
		}

		HashMap paraMap = new HashMap();
		paraMap.put("employeecode", employeecode);
		paraMap.put("projectID", id);
		CommandResponse cr = null;
		try {
			cr = tranUtil.doProcess(paraMap, "delappointedResource",
					"eisUtilsService", userInfo);
		} catch (CommandException e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"" + e.getMessage() + "\"/>";
		}
		// A command can return normally and still report failure; getFailFlag covers that case,
		// and its message is returned to the caller.
		if (cr.getFailFlag()) {
			return "<result type=\"fail\" msg=\"" + cr.getRetMsg() + "\"/>";
		}

		return "<result type=\"success\" msg=\"\"/>";
	}

	/**
	 * Reads a projects/project element with user children and resolves each user's employeecode to
	 * a user ID. It then checks and converts that user's dates and percent into a
	 * ProjectResAssignmentVO, and submits the whole list in one addpjreslist call. The first user
	 * that fails a check ends the method with a fail element before anything is submitted.
	 */
	@Override
	public String appointedResource(String input) {
		log.info("[接口输入参数][appointedResource][" + input + "]");

		String user_id = "1";
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = new UserInfo();
		userInfo.setUserID(user_id);

		Document document;
		try {
			document = parseXml(input);
		} catch (DocumentException e) {
			e.printStackTrace();
			log.error("[接口调用异常][" + e.getMessage() + "]");
			// The result is built with dom4j, so the exception message is escaped as an attribute
			// value rather than concatenated into the markup.
			return DocumentHelper.createElement("result").addAttribute("type", "fail")
					.addAttribute("msg", String.valueOf(e.getMessage())).asXML();
		}
		// Only the first project element under projects is used; any others are ignored.
		Element projectEle = (Element) document
				.selectSingleNode("//projects/project");

		String projectCode = projectEle.attributeValue("code");
		String projectID = getProjectIdByCode(projectCode, tranUtil, userInfo);

		if (!projectID.matches("\\d*")) {
			return projectID;
		}

		ArrayList reqList = new ArrayList();
		// Each user child becomes one assignment in reqList.
		Iterator users = projectEle.elementIterator("user");
		while (users.hasNext()) {
			Element userEle = (Element) users.next();
			// A user that cannot be resolved returns its fail element at once, so no request is
			// sent for any of the users.
			String id = getIdByCode(userEle.attributeValue("employeecode"),
					tranUtil, userInfo, "User");
			if (!id.matches("\\d*")) {
				return id;
			}

			String forecastStartDate = userEle
					.attributeValue("forecastStartDate");
			String forecastEndDate = userEle.attributeValue("forecastEndDate");
			String planStartDate = userEle.attributeValue("planStartDate");
			String planEndDate = userEle.attributeValue("planEndDate");
			String startDate = userEle.attributeValue("startDate");
			String endDate = userEle.attributeValue("endDate");
			String actualStartDate = userEle.attributeValue("actualStartDate");
			String actualEndDate = userEle.attributeValue("actualEndDate");

			String assignmentpercent = userEle
					.attributeValue("assignmentpercent");
			String remark = userEle.attributeValue("remark");

			java.util.Date date = new java.util.Date();
			String datestr = date.toLocaleString();
			String userID = userInfo.getUserID();

			// 时间格式验证
			if (forecastStartDate != null
					&& !forecastStartDate.equals("")
					&& !Pattern.matches(
							"^(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])$",
							forecastStartDate)) {
				// This branch is reached when a non-empty value fails the shape check. The pattern
				// checks only the shape: four digits, a month of 0x or 10 to 12, and a day of 0x,
				// 1x, 2x, 30 or 31. Each of the eight date attributes gets the same check with its
				// own message.
				log.error("[接口调用异常][预测开始日期格式不正确,格式应为YYYY-MM-DD]");
				return "<result type=\"fail\" msg=\"预测开始日期格式不正确,格式应为YYYY-MM-DD\"/>";
			}

			if (forecastEndDate != null
					&& !forecastEndDate.equals("")
					&& !Pattern.matches(
							"^(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])$",
							forecastEndDate)) {
				log.error("[接口调用异常][预测结束日期格式不正确,格式应为YYYY-MM-DD]");
				return "<result type=\"fail\" msg=\"预测结束日期格式不正确,格式应为YYYY-MM-DD\"/>";
			}

			if (planStartDate != null
					&& !planStartDate.equals("")
					&& !Pattern.matches(
							"^(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])$",
							planStartDate)) {
				log.error("[接口调用异常][计划开始日期格式不正确,格式应为YYYY-MM-DD]");
				return "<result type=\"fail\" msg=\"计划开始日期格式不正确,格式应为YYYY-MM-DD\"/>";
			}

			if (startDate != null
					&& !startDate.equals("")
					&& !Pattern.matches(
							"^(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])$",
							startDate)) {
				log.error("[接口调用异常][修正开始日期格式不正确,格式应为YYYY-MM-DD]");
				return "<result type=\"fail\" msg=\"修正开始日期格式不正确,格式应为YYYY-MM-DD\"/>";
			}

			if (planEndDate != null
					&& !planEndDate.equals("")
					&& !Pattern.matches(
							"^(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])$",
							planEndDate)) {
				log.error("[接口调用异常][计划结束日期格式不正确,格式应为YYYY-MM-DD]");
				return "<result type=\"fail\" msg=\"计划结束日期格式不正确,格式应为YYYY-MM-DD\"/>";
			}

			if (endDate != null
					&& !endDate.equals("")
					&& !Pattern.matches(
							"^(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])$",
							endDate)) {
				log.error("[接口调用异常][修正结束日期格式不正确,格式应为YYYY-MM-DD]");
				return "<result type=\"fail\" msg=\"修正结束日期格式不正确,格式应为YYYY-MM-DD\"/>";
			}

			if (actualStartDate != null
					&& !actualStartDate.equals("")
					&& !Pattern.matches(
							"^(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])$",
							actualStartDate)) {
				log.error("[接口调用异常][实际开始日期格式不正确,格式应为YYYY-MM-DD]");
				return "<result type=\"fail\" msg=\"实际开始日期格式不正确,格式应为YYYY-MM-DD\"/>";
			}

			if (actualEndDate != null
					&& !actualEndDate.equals("")
					&& !Pattern.matches(
							"^(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])$",
							actualEndDate)) {
				log.error("[接口调用异常][实际结束日期格式不正确,格式应为YYYY-MM-DD]");
				return "<result type=\"fail\" msg=\"实际结束日期格式不正确,格式应为YYYY-MM-DD\"/>";
			}

			// The VO is filled only after all eight dates have passed, so a rejected user never
			// reaches reqList.
			ProjectResAssignmentVO pv = new ProjectResAssignmentVO();
			// A missing remark is stored as an empty string rather than null.
			pv.remark = remark == null ? "" : remark;

			// Pattern.matches needs the whole string to match one alternative. "50" matches the
			// digits-only branch and "12.5" matches the second branch, while "12." or "abc" match
			// neither and are rejected.
			String patternStr = "^(\\d+)|(\\d+(\\.?)\\d+)$";
			if (!Pattern.matches(patternStr, assignmentpercent)) {
				log.error("[接口调用异常][投入百分比必须为数字]");
				return "<result type=\"fail\" msg=\"投入百分比必须为数字\"/>";
			}
			pv.userid = Integer.parseInt(id);
			// The percent is stored as given, so "12.5" becomes 12.5; no range is enforced here.
			pv.percent = Double.parseDouble(assignmentpercent);

			// Each empty date becomes null in the VO, and every other value is converted with the
			// yyyy-MM-dd pattern. If any conversion throws, the exception is logged, this user is
			// left out of reqList, and the loop moves on to the next user.
			try {
				if (forecastEndDate.equals(""))
					pv.forecastenddate = null;
				else
					pv.forecastenddate = DateUtil.convertStringToDate(
							"yyyy-MM-dd", forecastEndDate);
				if (forecastStartDate.equals(""))
					pv.forecaststartdate = null;
				else
					pv.forecaststartdate = DateUtil.convertStringToDate(
							"yyyy-MM-dd", forecastStartDate);
				if (actualEndDate.equals(""))
					pv.actualenddate = null;
				else
					pv.actualenddate = DateUtil.convertStringToDate(
							"yyyy-MM-dd", actualEndDate);
				if (actualStartDate.equals(""))
					pv.actualstartdate = null;
				else
					pv.actualstartdate = DateUtil.convertStringToDate(
							"yyyy-MM-dd", actualStartDate);

				if (planEndDate.equals(""))
					pv.planenddate = null;
				else
					pv.planenddate = DateUtil.convertStringToDate("yyyy-MM-dd",
							planEndDate);
				if (planStartDate.equals(""))
					pv.planstartdate = null;
				else
					pv.planstartdate = DateUtil.convertStringToDate(
							"yyyy-MM-dd", planStartDate);
				if (startDate.equals(""))
					pv.modifystartdate = null;
				else
					pv.modifystartdate = DateUtil.convertStringToDate(
							"yyyy-MM-dd", startDate);
				if (endDate.equals(""))
					pv.modifyenddate = null;
				else
					pv.modifyenddate = DateUtil.convertStringToDate(
							"yyyy-MM-dd", endDate);
				reqList.add(pv);
			} catch (Exception e) {
				log.error("[接口调用异常][" + e.getMessage() + "]");
			}
		}

		// The project ID and the fixed user ID are sent with the list to addpjreslist.
		HashMap paraMap = new HashMap();
		paraMap.put("projectID", new Long(projectID));
		paraMap.put("userID", user_id);
		paraMap.put("reslist", reqList);

		CommandResponse cr = null;
		try {
			// This put replaces the entry set above with a value parsed from the trimmed string.
			paraMap.put("projectID", new Long(projectID.trim()));
			cr = tranUtil.doProcess(paraMap, "addpjreslist", "eisUtilsService",
					userInfo);
		} catch (CommandException e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"" + e.getMessage() + "\"/>";
		}
		if (cr.getFailFlag()) {
			return "<result type=\"fail\" msg=\"" + cr.getRetMsg() + "\"/>";
		}

		return "<result type=\"success\" msg=\"\"/>";
	}

	/**
	 * Resolves the project code and fetches its resource requests with getpjreslist. Every
	 * assignment of every request is then flattened into a user element under projects/project.
	 * The attribute names are the same ones appointedResource reads, so the output has the shape
	 * of that method's input.
	 */
	@Override
	public String getAppointedResource(String projectcode) {
		log.info("[接口输入参数][getAppointedResource][" + projectcode + "]");
		String user_id = "1";

		if (projectcode == null || projectcode.equals("")) {
			log.error("[接口调用异常][项目编号不能为空]");
			return "<result type=\"fail\" msg=\"项目编号不能为空\"/>";
		}

		HashMap paraMap = new HashMap();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = new UserInfo();
		userInfo.setUserID(user_id);

		String projectID = getProjectIdByCode(projectcode, tranUtil, userInfo);

		// Unlike the other methods, this one replaces any lookup failure with a generic not-found
		// element instead of passing the helper's message through.
		if (!projectID.matches("\\d*")) {
			log.error("[接口调用异常][项目不存在]");
			return "<result type=\"fail\" msg=\"项目不存在\"/>";
		}

		paraMap.put("projectID", new Long(projectID.trim()));
		CommandResponse cr = null;
		try {
			cr = tranUtil.doProcess(paraMap, "getpjreslist",
					"eisUtilsService", userInfo);
		} catch (CommandException e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"" + e.getMessage() + "\"/>";
		}

		// Each entry is a request whose reslist holds its assignments. The nested loops below emit
		// one user element per assignment, so a request with no assignments adds nothing.
		ArrayList reqlist = (ArrayList) cr.getData().get("reslist");// 需求对象集合

		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("projects");
		Element project = root.addElement("project").addAttribute("code",
				projectcode);
		for (int i = 0; i < reqlist.size(); i++) {
			ProjectResRequestVO prq = (ProjectResRequestVO) reqlist.get(i);
			List assignmentlist = prq.reslist;// 分配情况
			for (int j = 0; j < assignmentlist.size(); j++) {
				ProjectResAssignmentVO assignment = (ProjectResAssignmentVO) assignmentlist
						.get(j);
				// Dates are formatted back to day form, and the percent is written with
				// Double.toString, so 50 comes out as "50.0".
				project.addElement("user")
						.addAttribute("employeecode", assignment.employeecode)
						.addAttribute("forecastStartDate",
								DateUtil2.getDateDayFormat(
										assignment.forecaststartdate, ""))
						.addAttribute("forecastEndDate",
								DateUtil2.getDateDayFormat(
										assignment.forecastenddate, ""))
						.addAttribute("assignmentpercent",
								Double.toString(assignment.percent))
						.addAttribute("remark", assignment.remark)
						.addAttribute("planStartDate",
								DateUtil2.getDateDayFormat(
										assignment.planstartdate, ""))
						.addAttribute("planEndDate",
								DateUtil2.getDateDayFormat(
										assignment.planenddate, ""))
						.addAttribute("actualStartDate",
								DateUtil2.getDateDayFormat(
										assignment.actualstartdate, ""))
						.addAttribute("actualEndDate",
								DateUtil2.getDateDayFormat(
										assignment.actualenddate, ""))
						.addAttribute("startDate",
								DateUtil2.getDateDayFormat(
										assignment.modifystartdate, ""))
						.addAttribute("endDate",
								DateUtil2.getDateDayFormat(
										assignment.modifyenddate, ""));
			}
		}
		// The document is serialized whole, including the XML declaration that dom4j adds.
		return document.asXML();
	}

	/**
	 * Looks up one project by code through the initProjectProperty command and returns it as a
	 * projects/project XML document. The document holds the name, type, status, department, parent
	 * code, remark, role holders, characteristics and key dates.
	 */
	@Override
	public String getProjects(String projectcode) {
		log.info("[接口输入参数][getProjects][" + projectcode + "]");
		String user_id = "1";
		/**
		 * 输入projectcode：可以为多个，只取第一个
		 */
		if (projectcode == null || projectcode.equals("")) {
			log.error("[接口调用异常][项目编号不能为空]");
			return "<result type=\"fail\" msg=\"项目编号不能为空]\"/>";
		}
		// Only the first comma-separated code is used. "A,B" reads A, while ",B" leaves an empty
		// first code that the check below rejects.
		String projcode[] = projectcode.split(",");
		String code = projcode[0];
		if (code == null || code.equals("")) {
			log.error("[接口调用异常][项目编号不能为空]");
			return "<result type=\"fail\" msg=\"项目编号不能为空]\"/>";
		}

		HashMap paraMap = new HashMap();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = new UserInfo();
		userInfo.setUserID(user_id);

		/**
		 * 准备参数，先得到项目的id。
		 */
		HashMap pm = new HashMap();
		// The project ID is fetched here rather than through getProjectIdByCode because this
		// method also needs the type value from the same response.
		pm.put("projectcode", code);
		CommandResponse cr = null;
		try {
			cr = tranUtil.doProcess(pm, "getProjectid", "eisUtilsService",
					userInfo);
		} catch (CommandException e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"" + e.getMessage() + "\"/>";
		}

		String projectid = (String) (cr.getData().get("projectid") == null ? null
				: cr.getData().get("projectid"));
		// A missing type defaults to "1" before it is passed to initProjectProperty.
		String type = (String) (cr.getData().get("type") == null ? "1" : cr
				.getData().get("type"));
		if (projectid == null || (projectid.trim()).equals("0")) {
			log.error("[接口调用异常][项目不存在][" + code + "]");
			return "<result type=\"fail\" msg=\"[项目不存在][" + code + "]\"/>";
		}

		paraMap.put("projectID", projectid);
		paraMap.put("type", type);
		// parentProjectID is always sent as "0", together with the project ID and type.
		paraMap.put("parentProjectID", "0");
		CommandResponse cr2 = null;
		try {
			cr2 = tranUtil.doProcess(paraMap, "initProjectProperty",
					"projectProcessService_project_property", userInfo);
		} catch (CommandException e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"" + e.getMessage() + "\"/>";
		}
		HashMap tmpMap = cr2.getData();
		ProjectVO obj = (ProjectVO) tmpMap.get("project");

		if (projectid == null || (projectid.trim()).equals("0")) {
			return "<result type=\"fail\" msg=\"error:[项目不存在][" + code + "]\"/>";
		}
		// 用户角色信息
		HashMap userMap = (HashMap) tmpMap.get("userName");
		// 项目和角色
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("projects");
		Element project = root.addElement("project").addAttribute("code",
				obj.projectcode);
		project.addElement("name").addText(obj.projectname);
		ParameterManager pmm = ParameterManager.getInstance();
		DictionaryPara dicpara = (DictionaryPara) pmm
				.getPara("DictionaryPara");

		// projecttype is read from the response map, not from the ProjectVO.
		project.addElement("projecttype").addText(
				tmpMap.get("projecttype").toString());
		ProjectStatusPara pspara = (ProjectStatusPara) pmm
				.getPara("ProjectStatusPara");
		List statusAll = pspara.getAllValue();
		// One projectstatus element is added for each parameter entry whose ID equals the
		// project's current status, so a status with no matching entry leaves the element out.
		for (int i = 0; i < statusAll.size(); i++) {
			ProjectStatusParaInfo ps = (ProjectStatusParaInfo) statusAll.get(i);
			if (obj.currentstatus == ps.projectstatusid) {
				project.addElement("projectstatus").addText(ps.statusname);
			}

		}
		project.addElement("department").addText(obj.departmentcode);
		project.addElement("parentprojectcode").addText(
				obj.parentprojectcode == null ? "" : obj.parentprojectcode);
		project.addElement("remark").addText(obj.remark);
		Element roles = project.addElement("roles");
		// Every role in accessList is listed. userMap, keyed by the role ID as a string, supplies
		// the user code of whoever holds the role, and a role with no holder gets an empty
		// usercode.
		List roleList = (List) tmpMap.get("accessList");
		if (roleList != null && roleList.size() > 0) {
			for (int j = 0; j < roleList.size(); j++) {
				RoleSummaryVO acc = (RoleSummaryVO) roleList.get(j);
				ProjectAccessVO accvo = (ProjectAccessVO) userMap.get(String
						.valueOf(acc.getRoleID()));
				if (accvo != null) {
					roles.addElement("role")
							.addAttribute("rolename", acc.getRoleName())
							.addAttribute(
									"usercode",
									accvo.getUsercode() == null ? "" : accvo
											.getUsercode());
				} else {
					roles.addElement("role").addAttribute(
							"rolename",
							acc.getRoleName()).addAttribute("usercode", "");
				}
			}
		}
		// 描述
		List characList = (List) tmpMap.get("traitInfoList");
		// 特性和描述
		Element characs = project.addElement("characs");
		// Each trait becomes a key/value charac element, and a null value is written as an empty
		// string.
		if (characList != null && characList.size() > 0) {
			for (int j = 0; j < characList.size(); j++) {
				TraitVO charac = (TraitVO) characList.get(j);
				characs.addElement("charac").addAttribute("key", charac.getName())
						.addAttribute("value", charac.getValue() == null ? "" : charac.getValue());
			}
		}
		// The required and planned dates are formatted directly, while the actual dates below fall
		// back to empty text when they are unset.
		project.addElement("requirestartdate").addText(
				DateUtil2.getDateDayFormat(obj.requirestartdate));
		project.addElement("requireenddate").addText(
				DateUtil2.getDateDayFormat(obj.requireenddate));
		project.addElement("planstartdate").addText(
				DateUtil2.getDateDayFormat(obj.planstartdate));
		project.addElement("planenddate").addText(
				DateUtil2.getDateDayFormat(obj.planenddate));
		if (obj != null && obj.actualstartdate != null)
			project.addElement("actualstartdate").addText(
					DateUtil2.getDateDayFormat(obj.actualstartdate));
		else
			project.addElement("actualstartdate").addText("");
		if (obj != null && obj.actualenddate != null)
			project.addElement("actualenddate").addText(
					DateUtil2.getDateDayFormat(obj.actualenddate));
		else
			project.addElement("actualenddate").addText("");

		return document.asXML();
	}

	/**
	 * Parses a projects/project request and checks its dates. It then resolves role holders and
	 * characteristics through eisUtilsService. Finally it runs preUpdateProject, followed by
	 * either addProjectProperty or changeProjectProperty on projectProcessService. Each stage
	 * returns a fail element on error, so a later stage runs only after the earlier ones succeed.
	 */
	@Override
	public String updateProjects(String input) {
		log.info("[接口输入参数][updateProjects][" + input + "]");
		/**
		 * 去除input字符串中特殊字符串
		 */
		 input=EisUtils.legalXMLStr(input);
		String user_id = "1";
		/**
		 * 准备变量
		 */
		HashMap paraMap = new HashMap();
		// hmMap carries the raw status, type, department and parent code text. parameter collects
		// the VO, that map, the role list and the characteristic list for the update commands.
		HashMap hmMap = new HashMap();
		HashMap parameter = new HashMap();
		ProjectVO pwbsvo = new ProjectVO();

		/**
		 * 准备上下文
		 */
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = new UserInfo();
		userInfo.setUserID(user_id);

		/**
		 * 解析XML
		 */
		Document document;
		try {
			document = parseXml(input);
		} catch (DocumentException e) {
			e.printStackTrace();
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return DocumentHelper.createElement("result").addAttribute("type", "fail")
					.addAttribute("msg", String.valueOf(e.getMessage())).asXML();
		}
		Element projectEle = (Element) document
				.selectSingleNode("//projects/project");
		// The name and remark are passed through EisUtils.legalVpStr, while the code attribute is
		// taken as given and must not be empty.
		pwbsvo.projectname = EisUtils.legalVpStr(projectEle.elementText("name"));
		pwbsvo.projectcode = projectEle.attributeValue("code");
		if (pwbsvo.projectcode == null || pwbsvo.projectcode.equals("")) {
			log.error("[接口调用异常][项目编号不能为空]");
			return "<result type=\"fail\" msg=\"项目编号不能为空\"/>";
		}
		pwbsvo.remark = EisUtils.legalVpStr(projectEle.elementText("remark"));
		// These four values are forwarded as raw element text, not resolved to IDs here; a missing
		// element gives null.
		hmMap.put("status", projectEle.elementText("projectstatus"));
		hmMap.put("type", projectEle.elementText("projecttype"));
		hmMap.put("department", projectEle.elementText("department"));
		hmMap.put("parentprojectcode", projectEle
				.elementText("parentprojectcode"));
		// Each date element is optional. If it is absent or empty, the VO field stays unset; if it
		// fails the YYYY-MM-DD shape check, a fail element is returned; if it passes, it is
		// converted with midnight appended. A ParseException from any conversion ends the method
		// with its message.
		try {
			/**
			 * 非法日期验证
			 */
			if(projectEle.elementText("planstartdate") != null && !projectEle.elementText("planstartdate").equals(""))
				if(Pattern.matches("^(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])$", projectEle.elementText("planstartdate")))
					pwbsvo.planstartdate = DateUtil.convertStringToDate(projectEle.elementText("planstartdate")
							+ " 00:00:00");
				else{
					log.error("[接口调用异常][计划开始日期格式不正确,格式应为YYYY-MM-DD]");
					return "<result type=\"fail\" msg=\"计划开始日期格式不正确,格式应为YYYY-MM-DD\"/>";
				}
				
			

			if(projectEle.elementText("planenddate") != null && !projectEle.elementText("planenddate").equals(""))
				if(Pattern.matches("^(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])$", projectEle.elementText("planenddate")))
					pwbsvo.planenddate = DateUtil.convertStringToDate(projectEle.elementText("planenddate")
							+ " 00:00:00");
				else{
					log.error("[接口调用异常][计划结束日期格式不正确,格式应为YYYY-MM-DD]");
					return "<result type=\"fail\" msg=\"计划结束日期格式不正确,格式应为YYYY-MM-DD\"/>";
				}
			
			

			if(projectEle.elementText("requirestartdate") != null && !projectEle.elementText("requirestartdate").equals(""))
				if(Pattern.matches("^(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])$", projectEle.elementText("requirestartdate")))
					pwbsvo.requirestartdate = DateUtil.convertStringToDate(projectEle.elementText("requirestartdate")
							+ " 00:00:00");
				else{
					log.error("[接口调用异常][要求开始日期格式不正确,格式应为YYYY-MM-DD]");
					return "<result type=\"fail\" msg=\"要求开始日期格式不正确,格式应为YYYY-MM-DD\"/>";
				}
				
			
			
			if(projectEle.elementText("requireenddate") != null && !projectEle.elementText("requireenddate").equals(""))
				if(Pattern.matches("^(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])$", projectEle.elementText("requireenddate")))
					pwbsvo.requireenddate = DateUtil.convertStringToDate(projectEle.elementText("requireenddate")
							+ " 00:00:00");
				else{
					log.error("[接口调用异常][要求结束日期格式不正确,格式应为YYYY-MM-DD]");
					return "<result type=\"fail\" msg=\"要求结束日期格式不正确,格式应为YYYY-MM-DD\"/>";
				}
				
			
			
			if(projectEle.elementText("actualstartdate") != null && !projectEle.elementText("actualstartdate").equals(""))
				if(Pattern.matches("^(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])$", projectEle.elementText("actualstartdate")))
					pwbsvo.actualstartdate = DateUtil.convertStringToDate(projectEle.elementText("actualstartdate")
							+ " 00:00:00");
				else{
					log.error("[接口调用异常][实际开始日期格式不正确,格式应为YYYY-MM-DD]");
					return "<result type=\"fail\" msg=\"实际开始日期格式不正确,格式应为YYYY-MM-DD\"/>";
				}
			
			
			if(projectEle.elementText("actualenddate") != null && !projectEle.elementText("actualenddate").equals(""))
				if(Pattern.matches("^(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])$", projectEle.elementText("actualenddate")))
					pwbsvo.actualenddate = DateUtil.convertStringToDate(projectEle.elementText("actualenddate")
							+ " 00:00:00");
				else{
					log.error("[接口调用异常][实际结束日期格式不正确,格式应为YYYY-MM-DD]");
					return "<result type=\"fail\" msg=\"实际结束日期格式不正确,格式应为YYYY-MM-DD\"/>";
				}
			
		} catch (ParseException e) {
			e.printStackTrace();
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"exception:" + e.getMessage()
					+ "\"/>";
		}
		// 用户id
		pwbsvo.modifyperson = Integer.parseInt(user_id);
		// The VO's type is always set to 1, independent of the projecttype element, which is sent
		// separately in hmMap.
		pwbsvo.type = 1;
		parameter.put("project", pwbsvo);
		parameter.put("hmproject", hmMap);

		log.debug("项目[" + pwbsvo.projectname + "]执行完非法校验");
		// 角色匹配
		List accessList = new ArrayList();
		Element roles = projectEle.element("roles");
		// This stays an empty list when there is no roles element or no role has a user code, so
		// accessList is always present in parameter.
		ArrayList roleList = new ArrayList(0);
		if (roles != null) {
			Iterator rolesIte = roles.elementIterator("role");
			while (rolesIte.hasNext()) {
				ProjectAccessVO pa = new ProjectAccessVO();
				Element roleEle = (Element) rolesIte.next();
				// Roles without a user code are skipped and never sent for matching.
				if (roleEle.attributeValue("usercode") != null
						&& !roleEle.attributeValue("usercode").equals("")) {
					pa.setRolename(roleEle.attributeValue("rolename"));
					pa.setUsercode(roleEle.attributeValue("usercode"));
					pa.setAccessType(1);
					pa.setModifyPerson(Integer.parseInt(user_id));
					accessList.add(pa);
				}
			}
			if (accessList.size() > 0) {
				tranUtil = new TranUtil();
				paraMap = new HashMap();
				paraMap.put("roleList", accessList);
				// The getRoleID command turns the role name and user code pairs into its own
				// roleList, which replaces the empty default.
				paraMap.put("roletypeid", "4");
				CommandResponse roleRes = null;
				log.debug("项目[" + pwbsvo.projectname + "]开始执行角色匹配");
				try {
					roleRes = tranUtil.doProcess(paraMap, "getRoleID",
							"eisUtilsService", userInfo);
				} catch (Exception e) {
					log.error("[接口调用异常][" + e.getMessage() + "]");
					return "<result type=\"fail\" msg=\"" + e.getMessage()
							+ "\"/>";
				}
				if (roleRes.getFailFlag()) {
					log.error("[接口调用异常][<result type=\"fail\" msg=\""
							+ roleRes.getRetMsg() + "\"/>]");
					return "<result type=\"fail\" msg=\"" + roleRes.getRetMsg()
							+ "\"/>";
				}
				roleList = (ArrayList) roleRes.getData().get("roleList");
			}
		}
		parameter.put("accessList", roleList);
		log.debug("项目[" + pwbsvo.projectname + "]执行完角色匹配");
		// 特性匹配
		Element characs = projectEle.element("characs");
		// Only non-empty values become TeamCharacVO entries. Unlike the role step, getCharacList
		// is called even when no entry qualifies, as long as a characs element exists.
		ArrayList characList = new ArrayList();
		if (characs != null) {
			Iterator characsIte = characs.elementIterator("charac");
			List characTeamList = new ArrayList();
			while (characsIte.hasNext()) {
				TeamCharacVO tc = new TeamCharacVO();
				Element charEle = (Element) characsIte.next();
				if (charEle.attributeValue("value") != null
						&& !charEle.attributeValue("value").equals("")) {
					// 代号
					tc.setName(charEle.attributeValue("key"));
					// 输入值
					tc.setStringValue(charEle.attributeValue("value"));
					// 修正人
					tc.setModifyPerson(Integer.parseInt(user_id));
					characTeamList.add(tc);
				}
			}

			tranUtil = new TranUtil();
			paraMap = new HashMap();
			paraMap.put("teamCharacList", characTeamList);
			// modulename
			paraMap.put("modulename", "PJ");
			CommandResponse characRes = null;
			log.debug("项目[" + pwbsvo.projectname + "]开始执行特性匹配");
			try {
				characRes = tranUtil.doProcess(paraMap, "getCharacList",
						"eisUtilsService", userInfo);
			} catch (Exception e) {
				log.error("[接口调用异常][" + e.getMessage() + "]");
				return "<result type=\"fail\" msg=\"" + e.getMessage() + "\"/>";
			}
			log.debug("项目[" + pwbsvo.projectname + "]执行完特性匹配");
			// Any entry in errorList stops the update, and only the first message is returned.
			List characErrorList = (ArrayList) characRes.getData().get(
					"errorList");
			characList = (ArrayList) characRes.getData().get("characList");

			if (characErrorList != null && characErrorList.size() > 0) {
				log.error("[接口调用异常][<result type=\"fail\" msg=\""
						+ characErrorList.get(0).toString() + "\"/>]");
				return "<result type=\"fail\" msg=\""
						+ characErrorList.get(0).toString() + "\"/>";
			}
		}
		// paraMap here is whichever map was created last: the characteristic map if there was one,
		// otherwise the role map, otherwise the initial empty map. projectValue is added to it, so
		// earlier keys such as teamCharacList stay in the map sent to both update commands.
		parameter.put("projectCharacList", characList);
		paraMap.put("projectValue", parameter);

		CommandResponse cr2 = null;
		try {
			cr2 = tranUtil.doProcess(paraMap, "preUpdateProject",
					"eisUtilsService", userInfo);
		} catch (CommandException e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"" + e.getMessage() + "\"/>";
		}

		if (cr2.getFailFlag()) {
			return "<result type=\"fail\" msg=\"" + cr2.getRetMsg() + "\"/>";
		}
		String ntableName = "";
		// pwbsvo reaches preUpdateProject by reference inside parameter, and its projectid after
		// that call picks the command: zero selects addProjectProperty, and any other value
		// selects changeProjectProperty.
		if (pwbsvo.projectid == 0) {
			ntableName = "addProjectProperty";
		} else {
			ntableName = "changeProjectProperty";
		}

		log.debug("项目[" + pwbsvo.projectname + "]执行完项目更新前初始化,离开接口层,进入产品" + "projectProcessService."
				+ ntableName + "处理");
		try {
			// The same paraMap is reused and is now sent to projectProcessService.
			cr2 = tranUtil.doProcess(paraMap, ntableName, "projectProcessService",
					userInfo);
		} catch (Exception e) {
			log.error("[接口调用异常][" + e.getMessage() + "]");
			return "<result type=\"fail\" msg=\"exception:" + e.getMessage()
					+ "\"/>";
		}
		if (cr2.getFailFlag()) {
			return "<result type=\"fail\" msg=\"" + cr2.getRetMsg() + "\"/>";
		}

		// Success is reported only after both update commands have run without setting a fail
		// flag.
		return "<result type=\"success\" msg=\"\"/>";
	}

}
