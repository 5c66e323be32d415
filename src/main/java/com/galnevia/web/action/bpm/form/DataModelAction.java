/*
 * Serves browser requests that list, read, save, delete and check the fields of a flow's data
 * model, along with the select options of a field. Most handlers copy request parameters into a
 * HashMap and pass it to TranUtil.doProcess with an operation name, "dataModelService" and the
 * session's "userInfo". They then check the CommandResponse with isError and print a JSON-like
 * text reply straight to the response. checkFieldIsExist is different: it queries DataModelDao
 * over its own DBManager connection. saveFieldInfo gets its value object from
 * wrapReqestToEntityFieldVO, which decodes and normalises the submitted form.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.bpm.form.dao.DataModelDao;
import com.galnevia.bpm.form.vo.DataModelFieldSelectVO;
import com.galnevia.bpm.form.vo.DataModelFieldVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

/**
 * Struts picks the handler method by name from the request parameter set in this action's mapping,
 * so each public method here is one endpoint.
 */
public class DataModelAction extends DispatchAction {
	private static ILogger log = LoggerManager.getInstance().create(
			DataModelAction.class.getName());

	/**
	 * Replies with every field of a flow from the service's "list" entry; failures forward to the
	 * "error" page instead of returning JSON.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward getFieldList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		// The session's user object is passed on as found; it is not checked for null here.
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String flowId = request.getParameter("flowid");
		String entityid = request.getParameter("entityid");
		String optionVal = request.getParameter("optionVal");

		HashMap data = new HashMap();
		data.put("flowid", flowId);
		data.put("entityid", entityid);
		data.put("optionVal", optionVal);

		try {
			// The three request values travel to the service only through this map, under the same
			// keys as the request parameters.
			CommandResponse response1 = tranUtil.doProcess(data,
					"getFieldList", "dataModelService", userInfo);
			// 将异常，失败，或非成功的状态转向到错误信息处理
			if (this.isError(response1, request))
				return mapping.findForward("error");
			response1.getData();

			HashMap data2 = response1.getData();
			// If the service returns no "list", list.size() below throws and the catch block
			// forwards to "error".
			List<DataModelFieldVO> list = (List<DataModelFieldVO>) data2
					.get("list");
			net.sf.json.JSONArray jsonArray = net.sf.json.JSONArray
					.fromObject(list);

			// Keys are unquoted, object-literal style; for two fields this prints
			// {totalProperty:2,successProperty:true,root:[{...},{...}]}.
			String dbsJson = "{totalProperty:" + list.size()
					+ ",successProperty:true,root:" + jsonArray + "}";
			// Write2Page closes the writer, so nothing else can be printed after this.
			this.Write2Page(dbsJson, response);
		} catch (Exception e) {
			// e.getMessage() may be null, which makes the message end in "null".
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("");

	}

	/**
	 * Fetches one field, identified by flowid and fieldName, and replies in the same envelope as
	 * getFieldList.
	 */
	public ActionForward getDataModelFieldInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String flowId = request.getParameter("flowid");
		String fieldName = request.getParameter("fieldName");

		HashMap data = new HashMap();
		data.put("flowid", flowId);
		data.put("fieldName", fieldName);

		try {
			CommandResponse response1 = tranUtil.doProcess(data,
					"getDataModelFieldInfo", "dataModelService", userInfo);
			// 将异常，失败，或非成功的状态转向到错误信息处理
			if (this.isError(response1, request))
				return mapping.findForward("error");

			response1.getData();
			HashMap data2 = response1.getData();
			DataModelFieldVO dbVo = (DataModelFieldVO) data2.get("dbVo");

			// json-lib wraps a single bean in a one-element array, so root keeps the array shape
			// that getFieldList uses and totalProperty is fixed at 1.
			net.sf.json.JSONArray jsonArray = net.sf.json.JSONArray
					.fromObject(dbVo);

			String dbsJson = "{totalProperty:" + 1
					+ ",successProperty:true,root:" + jsonArray + "}";
			this.Write2Page(dbsJson, response);
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("");

	}
/*
 * 用于在选择下拉值时获取下拉的key,名称
 */
	public ActionForward getDataModelFieldSelect(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Only CommandException is caught here; any other exception leaves the method, and no JSON
		// is written.
		HttpSession session = request.getSession();
		TranUtil ioUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		HashMap data = new HashMap();

		try {
			String msg = "";
			JSONArray jsonArray = null;
			CommandResponse resp = null;
			String flowid = request.getParameter("flowid");

			String fieldName = request.getParameter("fieldName");
			// If either parameter is missing, the service is skipped and root becomes a
			// one-element array holding an empty DataModelFieldSelectVO.
			if (null == flowid || null == fieldName) {

				jsonArray = JSONArray.fromObject(new DataModelFieldSelectVO());

			} else {
				data.put("flowid", flowid);
				data.put("fieldName", fieldName);

				resp = ioUtil.doProcess(data, "getDataModelFieldSelect",
						"dataModelService", userInfo);
				if (this.isError(resp, request))
					throw new CommandException(String.valueOf(request.getAttribute("errorMessage")));

				HashMap data2 = resp.getData();
				List<DataModelFieldSelectVO> list = (List<DataModelFieldSelectVO>) data2
						.get("list");

				jsonArray = JSONArray.fromObject(list);
				// An empty option list is replaced by the same single empty placeholder, so root
				// always has at least one element.
				if (jsonArray.toString().equals("[]")) {
					jsonArray = JSONArray
							.fromObject(new DataModelFieldSelectVO());
				}

			}
			// totalProperty is 1 whatever the size; three options give totalProperty:1 with a
			// three-element root.
			String dbsJson = "{totalProperty:" + 1
					+ ",successProperty:true,root:" + jsonArray + "}";
			// Unlike Write2Page, this prints without closing the writer.
			response.getWriter().print(dbsJson);
		} catch (CommandException e) {

			JSONObject result = new JSONObject();
			result.put("msg", String.valueOf(e.getMessage()));
			result.put("error", Boolean.TRUE);
			response.getWriter().print(result.toString());
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

	/**
	 * 单条或多条删除选中的值
	 */
	public ActionForward deleteFieldInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		// Deletes the fields named in the "<p>"-separated selectList parameter in one service
		// call.
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap data = new HashMap();

		try {
			String selectList = URLDecoder.decode(request
					.getParameter("selectList"), "UTF-8");

			List list = new ArrayList();

			if (null != selectList && !selectList.trim().equals("")) {
				// For example "age<p>name" gives the two entries "age" and "name"; a blank
				// selectList sends an empty list.
				String[] selectListAll = selectList.split("<p>");

				for (int i = 0; i < selectListAll.length; i++) {
					list.add(selectListAll[i]);

				}
			}

			data.put("fieldList", list);
			CommandResponse resp = tranUtil.doProcess(data, "deleteFieldInfo",
					"dataModelService", userInfo);
			// A failed call replies with success false and the stored error message, not with a
			// forward.
			if (this.isError(resp, request)) {
				JSONObject result = new JSONObject();
				result.put("success", Boolean.FALSE);
				result.put("msg", String.valueOf(request.getAttribute("errorMessage")));
				result.put("error", Boolean.TRUE);
				response.getWriter().print(result.toString());
				return null;
			}
			String count = (String) resp.getData().get("count");
			// Success is reported as {'success':true} with single-quoted keys, not as a serialized
			// JSONObject.
			response.getWriter().print("{'success':true}");
			return null;
		} catch (CommandException e) {

			JSONObject result = new JSONObject();
			result.put("success", Boolean.FALSE);
			result.put("msg", String.valueOf(e.getMessage()));
			result.put("error", Boolean.TRUE);
			response.getWriter().print(result.toString());
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 保存字段信息
	 */
	public ActionForward saveFieldInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Saves one field built from the submitted form; any exception, parsing errors included,
		// becomes a JSON reply with success false.
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap data = new HashMap();
		try {
			DataModelFieldVO vo = wrapReqestToEntityFieldVO(request);

			data.put("fieldVO", vo);
			CommandResponse resp = tranUtil.doProcess(data, "saveFieldInfo",
					"dataModelService", userInfo);
			String count = (String) resp.getData().get("count");
			JSONObject result = new JSONObject();
			result.put("success", Boolean.TRUE);
			// String.valueOf turns a null property into the text "null" in the reply.
			result.put("flowid", String.valueOf(vo.getFlowid()));
			result.put("fieldName", String.valueOf(vo.getFieldName()));
			result.put("displayName", String.valueOf(vo.getDisplayName()));

			response.getWriter().print(result.toString());
		} catch (Exception e) {

			JSONObject result = new JSONObject();
			result.put("success", Boolean.FALSE);
			result.put("msg", String.valueOf(e.getMessage()));
			result.put("error", Boolean.TRUE);
			response.getWriter().print(result.toString());
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 检查字段的name和displayName是否已存在
	 */
	public ActionForward checkFieldIsExist(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap data = new HashMap();
		// This handler opens its own database connection, and the finally block closes it on every
		// path.
		DBManager mg = new DBManager();
		try {
			String flowid = request.getParameter("flowid");// 流程id
			String fieldName = URLDecoder.decode(request
					.getParameter("fieldName"), "UTF-8");// 字段名
			// Both names are decoded on each call, so both parameters must be sent even though
			// only one is compared.
			String displayName = URLDecoder.decode(request
					.getParameter("displayName"), "UTF-8");// 字段显示名
			String type = request.getParameter("type");// 类型,0代表检查字段名,1代表检查字段显示名

			mg.newConnection();
			DataModelDao formDao = new DataModelDao(mg);
			int count = -1;
			// Only "0" checks the field name; any other type value checks the display name, and a
			// missing type throws and is reported as an error.
			if (type.equals("0")) {
				count = formDao.isFieldExist(flowid, fieldName);
			} else {
				count = formDao.isFieldDisplayNameExist(flowid, displayName);
			}
			// count is whatever the DAO returns; the -1 start value is always overwritten before
			// it is printed.
			response.getWriter().print("{count:" + count + ",success:true}");

		} catch (Exception e) {

			JSONObject result = new JSONObject();
			result.put("msg", String.valueOf(e.getMessage()));
			result.put("error", Boolean.TRUE);
			response.getWriter().print(result.toString());
			e.printStackTrace();
		} finally {
			mg.closeConnection();
		}
		return null;

	}

	/**
	 * 将提交的request转换成DataModelFieldVO
	 * 
	 * @param request
	 * @return DataModelFieldVO
	 * @throws UnsupportedEncodingException
	 */
	private DataModelFieldVO wrapReqestToEntityFieldVO(HttpServletRequest request)
			throws UnsupportedEncodingException {

		// Every parameter except frameSrc and clickFnBody is URL-decoded as UTF-8 before use.
		DataModelFieldVO vo = new DataModelFieldVO();

		String fieldName = URLDecoder.decode(request
				.getParameter("fieldName"), "UTF-8");
		String displayName = URLDecoder.decode(request
				.getParameter("displayName"), "UTF-8");
		String flowid = URLDecoder.decode(request.getParameter("flowid"),
				"UTF-8");

		String description = URLDecoder.decode(request
				.getParameter("description"), "UTF-8");

		String dataType = URLDecoder.decode(request
				.getParameter("dataType"), "UTF-8");
		String defaultVal = URLDecoder.decode(request
				.getParameter("defaultVal"), "UTF-8");

		String displayRownum1 = URLDecoder.decode(request
				.getParameter("displayRownum1"), "UTF-8");
		String displayRownum2 = URLDecoder.decode(request
				.getParameter("displayRownum2"), "UTF-8");
		String displayRownum3 = URLDecoder.decode(request
				.getParameter("displayRownum3"), "UTF-8");
		String displayRownum4 = URLDecoder.decode(request
				.getParameter("displayRownum4"), "UTF-8");

		String frameSrc = request.getParameter("frameSrc");

		String selectList = URLDecoder.decode(request
				.getParameter("selectList"), "UTF-8");

		// Options are separated by "<p>". Each option is comma-separated: index 1 is the stored
		// value and index 2 the label, and index 0 is ignored.
		String[] selectList2 = selectList.split("<p>");

		List<DataModelFieldSelectVO> fiedSelectModelList = new ArrayList<DataModelFieldSelectVO>();
		if (selectList != null && selectList.trim().length() > 0) {

			for (int i = 0; i < selectList2.length; i++) {
				DataModelFieldSelectVO seVO = new DataModelFieldSelectVO();
				// For "x,A,Apple<p>y,B,Banana" the options are A/Apple and B/Banana; an option
				// with fewer than three parts throws ArrayIndexOutOfBoundsException.
				seVO.setInputVal(selectList2[i].split(",")[1]);
				seVO.setDisplayVal(selectList2[i].split(",")[2]);
				seVO.setFlowid(flowid);
				seVO.setFieldName(fieldName);
				fiedSelectModelList.add(seVO);
			}
		}

		vo.setFlowid(flowid);
		vo.setFieldName(fieldName);
		// Fields saved through this form always get system type "0".
		vo.setSysType("0");
		vo.setDataType(dataType);
		vo.setDescription(description);
		vo.setDisplayName(displayName);
		vo.setFieldSelectList(fiedSelectModelList);
		// Spring's RequestUtils falls back to "" when clickFnBody is absent.
		vo.setClickFnBody(RequestUtils.getStringParameter(request, "clickFnBody", ""));

		// Each of the data types 1, 12, 30 and 32 reads its own row-count input. A blank input, or
		// any other type, gives "1"; for example type 30 with displayRownum3 " " stores "1".
		if (dataType.equals("1")) {
			if (displayRownum1.trim().equals("")) {
				vo.setDisplayRownum("1");
			} else {
				vo.setDisplayRownum(displayRownum1);
			}

		} else if (dataType.equals("12")) {
			if (displayRownum2.trim().equals("")) {
				vo.setDisplayRownum("1");
			} else {
				vo.setDisplayRownum(displayRownum2);
			}

		} else if (dataType.equals("30")) {

			if (displayRownum3.trim().equals("")) {
				vo.setDisplayRownum("1");
			} else {
				vo.setDisplayRownum(displayRownum3);
			}

		} else if (dataType.equals("32")) {
			if (displayRownum4.trim().equals("")) {
				vo.setDisplayRownum("1");
			} else {
				vo.setDisplayRownum(displayRownum4);
			}

		} else {
			vo.setDisplayRownum("1");
		}

		// 默认值为空时置为0的字段类型
		List<String> isSetZeroFieldTypeList = new ArrayList<String>();
		isSetZeroFieldTypeList.add("2");
		isSetZeroFieldTypeList.add("4");
		isSetZeroFieldTypeList.add("11");
		isSetZeroFieldTypeList.add("12");
		isSetZeroFieldTypeList.add("15");
		isSetZeroFieldTypeList.add("16");

		// For types 2, 4, 11, 12, 15 and 16, an empty default becomes "0"; type "4" with
		// defaultVal "" stores "0".
		if (isSetZeroFieldTypeList.contains(dataType)) {
			if (defaultVal == null || defaultVal.equals("")) {
				defaultVal = "0";
			}
		}

		// For type 32 the raw, undecoded frameSrc is stored as the default, and defaultVal is
		// ignored.
		if (dataType.equals("32")) {
			vo.setDefaultVal(frameSrc);
		} else {
			vo.setDefaultVal((defaultVal == null) ? "" : defaultVal);
		}

		return vo;

	}

	/**
	 * 检查 CommandResponse是否正常,如匹配规则则设置错误信息到Request中
	 * 
	 * @param_ response
	 * @param_ request
	 * @return 是否有错误
	 */
	private boolean isError(CommandResponse response, HttpServletRequest request) {

		// The checks run in order (null response, fail flag, exception flag), and the isErr guard
		// keeps only the first message. The guard also stops the later checks from dereferencing a
		// null response.
		boolean isErr = false;
		if ((isErr == false) && (response == null)) {
			request.setAttribute("errorMessage", "没有完成调用");
			isErr = true;
		}

		if ((isErr == false) && (response.getFailFlag())) {
			request.setAttribute("errorMessage", "调用错误信息!"
					+ response.getRetMsg());
			isErr = true;
		}
		if ((isErr == false) && (response.getIsException())) {
			request.setAttribute("errorMessage", "调用异常信息!"
					+ response.getRetMsg());
			isErr = true;
		}

		return isErr;
	}

	/**
	 * 输出结果到页面
	 * 
	 * @param_ rs
	 * @param_ response
	 * @throws IOException
	 */
	private void Write2Page(String rs, HttpServletResponse response)
			throws IOException {
		// Closing the writer ends the response body; callers must not write to it afterwards.
		PrintWriter errWriter = response.getWriter();
		errWriter.write(rs);
		errWriter.close();
	}

}
