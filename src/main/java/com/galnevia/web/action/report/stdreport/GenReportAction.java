/*
 * Serves a Struts request for a project-status distribution report. execute copies filter
 * parameters into a map with setData, passes the map to genReportService through TranUtil, and
 * takes the JSON fragment from the reply. returnData then either wraps that fragment as grid data
 * for the page or exports it to Excel: getData turns it into rows, and getExelName writes them
 * under the columns from getExcelTitles. setRequest must run first, because getExelName reads the
 * template parameters from the per-thread request. Subclasses reuse this path by overriding
 * setData, returnData and genChart.
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.utils.exportExcelUtil.ExportExByTemplate;
import com.galnevia.business.utils.exportExcelUtil.ExportExcelUtil;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GenReportAction extends InitSifterAcion{
	/**
	 * 当前请求，供导出excel时读取模板参数
	 */
	protected HttpServletRequest request;
	/**
	 * Per-thread copy of the request, filled by setRequest. getExelName reads excelTemplate, xAxis
	 * and yAxis from here, so on a thread where it was never set the export takes the plain,
	 * non-template path.
	 */
	protected final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) {
		setRequest(req);
		//获取当前用户信息
		UserInfo uinfo = (UserInfo)req.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		HashMap hm = new HashMap();
		//设置字符集
		setCharSet(req);
		
		//取得请求方法
		String themethod = req.getParameter("themethod");
		//统一的返回记录数
		int totalProperty = 2;
		
		CommandResponse response_c = null;//统一的响应信息
		String ret = null;//统一的结果输出类型
		try{
			// A missing themethod parameter throws here and ends in the catch below as an error
			// forward. Any name other than defaultProjectStateReport returns null and writes
			// nothing.
			if(themethod.equalsIgnoreCase("defaultProjectStateReport")){
				setData(hm, req);
				response_c = tran.doProcess(hm, "defaultProjectStateReport", "genReportService", uinfo);
				if (isError(response_c, req)){
	                return mapping.findForward("error");
	            }
				ret = (String)response_c.getData().get("jsonStr");
				//统一设置数据输出
				returnData(req,response,ret,totalProperty);
				return null;
			}else{
				return null;
			}		
		}catch(Exception e){
			//异常的话提示
			req.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
	
	
	/**
	 * @param request
	 * @param response
	 * @param jsonStr
	 * @param totalProperty
	 * @throws IOException 
	 * 单台数据返回
	 */
	protected void returnData(HttpServletRequest request,
			HttpServletResponse response, String jsonStr,int totalProperty) throws IOException {
		// A dumpExcel value of "0" sends grid JSON, and any other value exports to Excel. For
		// example, totalProperty 2 with {stat:'a'},{stat:'b'} gives
		// {'successProperty':true,'totalProperty':'2',root:[{stat:'a'},{stat:'b'}]}. The count is
		// the value passed in, not the number of rows.
		if(request.getParameter("dumpExcel").equals("0")){
			//需要将数据设置成jason格式
			Write2Page("{'successProperty':true,'totalProperty':'"+totalProperty+"',"+"root:["+
					jsonStr+"]}", response);			
		}else{
			//需要导出excel文件
			dumpExcel(getExcelTitles(),jsonStr,  response);
		}
	}
	/**
	 * Does nothing here; MilestoneDevAction overrides it to draw a chart with ChartTool.
	 */
	protected void genChart(HttpServletRequest request,String jsonStr) {
	}


	/**
	 * @param excelvo
	 * @param jsonStr
	 * @param response
	 */
	protected void dumpExcel(ExportExcelUtilVO excelvo, String jsonStr,
			HttpServletResponse response) {
		String exelName = getExelName(excelvo,getData(jsonStr));
		// Line breaks are removed before writing so the JSON reply stays on one line.
		String ret = "{'success':true,'fileName':'"+exelName+"'}";
		System.out.println(ret);
		try {
			response.getWriter().write(ret.replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * @param hm
	 * @param req
	 * 设置请求参数信息
	 */
	protected void setData(HashMap hm, HttpServletRequest req) {
		//正常数据设置
		//管辖
		String did = req.getParameter("departmentid").equals("")?null:req.getParameter("departmentid");
		// An empty departmentid becomes null, and containsub is passed only when a department is
		// chosen, so departmentid "" gives null for both keys. A missing departmentid parameter
		// throws in the line above.
		String subdep = did==null?null:req.getParameter("containsub");//是否包含下属部门
		String status = req.getParameter("projectstatus");
		// projecttype becomes null when it is absent or empty, while status, stime and etime go
		// into the map as received.
		String projecttype =req.getParameter("projecttype")==null?null:req.getParameter("projecttype").equals("")?null:req.getParameter("projecttype");
		String stime = req.getParameter("stime");
		String etime = req.getParameter("etime");
		hm.put("departmentid",did);
		hm.put("containsub",subdep);
		hm.put("projectstatus",status);
		hm.put("projecttype",projecttype);
		hm.put("stime",stime);
		hm.put("etime",etime);			
	}

	protected ExportExcelUtilVO getExcelTitles(){
		ExportExcelUtilVO ret = new ExportExcelUtilVO();
		//设置默认的excelName
		ret.setFilename("项目分布状态");
		// type and display are paired by index, so they must stay the same length. Names are
		// upper-cased to STAT, NUM and SCALE to match the keys that getData produces.
		String[] type = {"stat",
	"num",
	"scale"};
		String[] display = {
	"项目状态",
	"项目数",
	"所占比例"};
		for (int i = 0;i<type.length;i++){
			ExportExcelTitleVO one = new ExportExcelTitleVO();
			one.setName(type[i].toUpperCase());
			one.setDisplayName(display[i]);
			ret.getTitleVOList().add(one);
		}
		return ret;
	}
	protected Vector getData(String jsonStr1){
		Vector ret = new Vector();
		// The fragment is wrapped so it parses as one array. Keys are upper-cased ("num" becomes
		// "NUM"), every value is read as a string, &nbsp; becomes a space and the entities the
		// grid's JSON carries (&lt; &amp; ...) become their characters again.
		JSONArray array = JSONObject.fromObject("{root:["+jsonStr1+"]}").getJSONArray("root");
		for(int i = 0;i<array.size();i++){
			JSONObject one = array.getJSONObject(i);
			Iterator itor = one.keys();
			Hashtable h = new Hashtable();
			while(itor.hasNext()){
				String key = (String)itor.next();
				h.put(key.toUpperCase(), StringEscapeUtils.unescapeHtml(one.getString(key).replaceAll("&nbsp;", " ")));
			}
			ret.add(h);
		}		
		return ret;
	}
	protected String getExelName(ExportExcelUtilVO excelvo,Vector data){
		HttpServletRequest request = currentRequest.get();
		try {
			//在控制器这层加入模板文件的判定
			if(request!=null && request.getParameter("excelTemplate")!=null && !request.getParameter("excelTemplate").equals("")){
				String template = request.getParameter("excelTemplate");
				if(!isRelativeTemplatePath(template)){
					throw new IllegalArgumentException("invalid excelTemplate: " + template);
				}
				String conix = request.getParameter("xAxis");
				String coniy = request.getParameter("yAxis");
				ExportExcelUtilVO[] p = new ExportExcelUtilVO[1];
				p[0] = excelvo;
				Vector[] v = new Vector[1];
				v[0] = data;
				return new ExportExByTemplate().export(p, v, template, conix, coniy);
				
			}else{
				return new ExportExcelUtil().exportExcel(excelvo, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	protected void setRequest(HttpServletRequest request) {
		this.request = request;
		currentRequest.set(request);
	}
	
	/**
	 * Rejects absolute names, names starting with a slash or backslash, names containing a colon,
	 * and any name with a segment exactly equal to .. after splitting on both separators. For
	 * example, tpl/report.xls passes and ../report.xls fails.
	 */
	private static boolean isRelativeTemplatePath(String name) {
		if (new File(name).isAbsolute() || name.startsWith("/") || name.startsWith("\\") || name.indexOf(':') >= 0) {
			return false;
		}
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}
}
